/*
 * Runs once at process start, before any activity. It switches off debug logging, calls e.a with
 * an a_2 instance, sets up VolleyManager with the application context, then starts Parse and saves
 * the current installation in the background.
 */
package com.ixravio.falloutchat;

import android.app.Application;

import b.a.a.a.e;

import com.ixravio.falloutchat.network.VolleyManager;
import com.ixravio.falloutchat.util.Logger;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class APXApp extends Application {
	
	@Override
	public void onCreate() {
		Logger.setDebugMode(false);

        super.onCreate();
			e.a(this, new com.a.a.a_2());

        	
		VolleyManager.init(getApplicationContext());

        // Any exception from Parse setup is dropped, so start-up continues without it.
        try {
            Parse.initialize(this, getString(R.string.parse_app_id), getString(R.string.parse_app_secret));
            ParseInstallation.getCurrentInstallation().saveInBackground();
        } catch (Exception e) {
            // ignored
        }


	}

}
