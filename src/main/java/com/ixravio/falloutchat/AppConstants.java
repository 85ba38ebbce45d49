/*
 * Declares no fields or methods, only an empty public constructor.
 */
package com.ixravio.falloutchat;

public final class AppConstants {

	public AppConstants(){
		
	}
	
}
