/*
 * Sets process-wide state at start: ISO3_CODE is read from shared preferences, falling back to
 * Korean when the device language matches Locale.KOREA and to English otherwise, and sContext
 * holds the application.
 */
package org.teltevik.IntroGlobal;

import android.app.Application;
import android.content.Context;

import java.util.Locale;

import org.teltevik.IntroGlobal.Common.Constants;

public class App extends Application {
    public static Context sContext;
    /**
     * Initialization may change this at runtime without writing it back to preferences.
     */
    public static String ISO3_CODE;

    @Override
    public void onCreate() {
        super.onCreate();
        ISO3_CODE = getSharedPreferences(Constants.INTRO_GLOBAL_PREFERENCES, MODE_PRIVATE)
                .getString(Constants.Preference.ISO3_CODE,
                        (Locale.getDefault().getISO3Language().equals(Locale.KOREA.getISO3Language()))
                                ? Constants.ISO3_KOREAN
                                : Constants.ISO3_ENGLISH);
        sContext = this;
    }

}
