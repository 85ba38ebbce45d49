/*
 * Lists the bundled fonts, each tied to the path of its file under the app's assets; FontManager
 * passes that path to its typeface cache.
 */
package com.ixravio.falloutchat.util;

public enum FontType {
	PARATYPE_FUTURA_PT_COND_BOLD("fonts/ParaType - Futura PT Cond Bold.otf"),
	CENTURY_SCHOOLBOOK("fonts/ParaType - SchoolBook Regular.ttf"),
	PARATYPE_FUTURA_PT_BOLD("fonts/ParaType - Futura PT Bold.ttf"),
	PARATYPE_FUTURA_PT_Cond_Book_Oblique("fonts/ParaType - Futura PT Cond Book Oblique.ttf"),
    HOUSE_SLANT_REGULAR("fonts/HouseSlant-Regular.otf"),
    SOUTHERN_AIRE("fonts/Aring Typeface - SouthernAire.otf");

	public final String fileName;
	
	private FontType(String fileName) {
		this.fileName = fileName;
	}
}
