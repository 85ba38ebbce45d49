/*
 * Keeps the current language code in a static field, refreshes it on each received broadcast, then
 * notifies the one registered listener.
 */
package com.ixravio.falloutchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Locale;

public class LocaleChangeReceiver extends BroadcastReceiver{

	/**
	 * Set at class load from the default locale, e.g. "en".
	 */
	public static String LOCALE = Locale.getDefault().getLanguage();
	private static LocaleChangeListener listener;

	public static String getLocaleStr() {

		return LOCALE;
	}
	public static  void  setListener(LocaleChangeListener localeChangeListener){


		listener=localeChangeListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		LOCALE = Locale.getDefault().getLanguage();
		if(listener!=null){
			listener.onLocaleChanges();
		}
	}
}
