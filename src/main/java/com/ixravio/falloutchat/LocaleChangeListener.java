/*
 * Callback that LocaleChangeReceiver calls after refreshing its language code.
 */
package com.ixravio.falloutchat;

public interface LocaleChangeListener {
	
	public void onLocaleChanges();

}
