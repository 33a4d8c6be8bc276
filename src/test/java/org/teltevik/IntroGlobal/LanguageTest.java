/*
 * Tests changing to a stored language and adding one from the server's list. Host.follow moves
 * between MainActivity, LanguageSelectingActivity and LanguageAddingActivity, finishing each one
 * that is done and passing its result to the activity that asked for it. Each change is checked in
 * three places: the saved ISO3_CODE, the language button and the video titles on the main screen.
 * Adding a language is also tried with no network and with the server stopped.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import org.teltevik.IntroGlobal.Activity.LanguageAddingActivity;
import org.teltevik.IntroGlobal.Activity.LanguageSelectingActivity;
import org.teltevik.IntroGlobal.Activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.IntroGlobal.Screen.*;

/** Changing to a stored language and adding one from the server's list. */
public class LanguageTest extends OnHost {
    /**
     * Reads the code the app saved in INTRO_GLOBAL_PREFERENCES, or null if none was saved.
     */
    private String savedCode() {
        return mHost.app.getSharedPreferences("INTRO_GLOBAL_PREFERENCES", 0).getString("ISO3_CODE", null);
    }

    @Test
    public void changingLanguageSavesItAndRefreshesTheMainScreen() throws Exception {
        Activity main = mHost.launch();

        main.findViewById(R.id.btn_lang_choice).performClick();
        // follow starts the activity the button asked for and returns it, since it is then on top.
        Activity selecting = mHost.follow(main);
        assertTrue(selecting instanceof LanguageSelectingActivity);
        assertEquals("Kor and Eng", 2, ((RecyclerView) selecting.findViewById(R.id.rv_language_list)).getAdapter().getItemCount());

        tapRow(selecting, "한국어");
        // Getting the same main activity back shows that selecting finished and its result went to
        // the existing main screen, not to a new one.
        assertEquals(main, mHost.follow(selecting));

        assertEquals("Kor", savedCode());
        assertEquals("한국어", text(main, R.id.btn_lang_choice));
        // The titles are checked as a whole, so every item must be refreshed in the new language.
        assertArrayEquals(numbered("환영"), titles(main));
    }

    @Test
    public void addingLanguageOffersTheServersOthersAndTakesOneWithVideos() throws Exception {
        Activity main = mHost.launch();
        main.findViewById(R.id.btn_lang_choice).performClick();
        Activity selecting = mHost.follow(main);

        // With no network, the menu item only shows a toast and starts no activity.
        mHost.network(null);
        shadowOf(selecting).clickMenuItem(R.id.add_language);
        assertEquals("Please connect to the network.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mHost.app).getNextStartedActivity());

        mHost.network(ConnectivityManager.TYPE_MOBILE);
        mHost.stop();
        shadowOf(selecting).clickMenuItem(R.id.add_language);
        // The adding activity is started from the for-result intent, and the reference is kept so
        // its loading text can still be read after it closes.
        Activity failing = mHost.start(shadowOf(selecting).getNextStartedActivityForResult().intent);
        // The failed list load finishes the activity, and follow returns to selecting.
        assertEquals(selecting, mHost.follow(failing));
        assertEquals("Could not load the language list.", ShadowToast.getTextOfLatestToast());
        String loading = text(failing, R.id.tv_loading);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After two seconds of looper time the text is unchanged, so the dots do not keep running
        // on the closed screen.
        assertEquals("the dots stop with the screen", loading, text(failing, R.id.tv_loading));

        // serve starts a server again over stubs/data. The network is still mobile.
        mHost.serve(Host.DATA);
        shadowOf(selecting).clickMenuItem(R.id.add_language);
        Activity adding = mHost.follow(selecting);
        assertTrue(adding instanceof LanguageAddingActivity);
        assertEquals("Fra and Jpn, not yet in T_CHO_CONTENTS", 2, ((RecyclerView) adding.findViewById(R.id.rv_language_list)).getAdapter().getItemCount());
        assertEquals(View.GONE, adding.findViewById(R.id.pb_loading).getVisibility());

        tapRow(adding, "日本語");
        // An offered language without videos is refused with a toast, and the list stays open.
        assertEquals("No intro video in this language yet.", ShadowToast.getTextOfLatestToast());
        assertFalse(adding.isFinishing());

        tapRow(adding, "Français");
        // Choosing Français ends both the adding and the selecting activities, and follow hands
        // each result back until the main screen is on top.
        assertEquals(main, mHost.follow(adding));
        assertTrue(selecting.isDestroyed());
        assertEquals("Fra", savedCode());
        assertEquals("Français", text(main, R.id.btn_lang_choice));
        assertArrayEquals(numbered("Bienvenue"), titles(main));
        assertTrue(main instanceof MainActivity);
    }
}
