/*
 * Robolectric tests that launch the app through mHost and check what it builds from the served
 * data: the language shown, item titles on screen and in T_CHO_CONTENTS, item states and icons
 * from the sizes of local videos, the header image, and the version dialog. Each test first sets
 * up its input, either App.ISO3_CODE, videos written to storage, or a temporary folder handed to
 * mHost.serve, and then launches. Two tests then change the database or the language and start
 * MainActivity again through mHost.start and mHost.follow, to check what a second start repairs or
 * falls back to.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import org.teltevik.IntroGlobal.Activity.MainActivity;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.IntroGlobal.Screen.*;

/** The jobs that read from the server, against the stand-in of stubs/. */
public class ServerJobsTest extends OnHost {

  /**
   * A new empty folder for each test; handed to mHost.serve, it becomes the served data, holding
   * only what the test writes into it.
   */
  @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    @Test
    public void languageWithoutRowIsReadFromServerThenFilledFromIt() throws Exception {
        // Set before launch so the app starts on the French language.
        App.ISO3_CODE = "Fra";

        Activity main = mHost.launch();

        assertTrue(main instanceof MainActivity);
        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        // After launch the language table is expected to hold four rows, and the French titles are
        // expected under lang_id 3.
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "T_LANG_INFO"));
        db.close();
        assertEquals("Français", ((Button) main.findViewById(R.id.btn_lang_choice)).getText().toString());
        assertArrayEquals(numbered("Bienvenue"), titles(main));
        assertArrayEquals(numbered("Bienvenue"), storedTitles("3"));
        File image = Host.external("data/churchofgod/intro/img/bgtop_fra.png");
        // The header image saved on storage must have the same length as the file served from
        // Host.DATA.
        assertEquals(new File(Host.DATA, "Intro/TopImg/bgtop_fra.png").length(), image.length());
        // -1 means the drawable was not built from a resource, so the image came from the saved
        // file.
        assertEquals("the downloaded file, no resource", -1, shadowOf(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void itemStatesComeFromComparingStoredSizesWithTheServer() throws Exception {
        // Video 1 is 1000 bytes and video 2 is 10 bytes; videos 3 to 6 are missing.
        writeVideo("eng", 1, 1000);
        writeVideo("eng", 2, 10);

        Activity main = mHost.launch();

        // Expected mapping: video 1 gives 100 with the arrow icon, video 2 gives 200 with the
        // update icon, and each missing video gives 300 with the download icon.
        assertArrayEquals(new int[]{100, 200, 300, 300, 300, 300}, states(main));
        assertEquals(R.drawable.btn_arrow, icon(main, 1));
        assertEquals(R.drawable.btn_update, icon(main, 2));
        assertEquals(R.drawable.btn_download, icon(main, 3));
        assertArrayEquals(numbered("Welcome"), titles(main));
        assertArrayEquals(numbered("Welcome"), storedTitles("2"));
        assertNull("the app is not older than the server's version", ShadowDialog.getLatestDialog());

        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        // One stored title is cleared and MainActivity is started again, to check that the second
        // start writes it back.
        db.execSQL("UPDATE T_CHO_CONTENTS SET displayNo3 = NULL WHERE lang_id = 2");
        db.close();
        mHost.follow(mHost.start(new Intent(mHost.app, MainActivity.class)));
        assertArrayEquals("a missing stored title is filled in", numbered("Welcome"), storedTitles("2"));
    }

    @Test
    public void languageMissingFromTheServersListGetsTheFallbacksTitlesFromTheServer() {
        App.ISO3_CODE = "Deu";

        Activity main = mHost.launch();

        // Deu is expected to give way to Eng, and the English titles are shown.
        assertEquals("Eng", App.ISO3_CODE);
        assertArrayEquals(numbered("Welcome"), titles(main));
    }

    @Test
    public void newerVersionOnServerOffersTheStoreLink() throws Exception {
        File version = new File(mFolder.getRoot(), "Intro/VersionCheck/Intro_Version.xml");
        version.getParentFile().mkdirs();
        // This version file, with file_size 11, is the only file served, and it makes the app show
        // the update question.
        Files.write(version.toPath(), "<VERSION><file_size>11</file_size></VERSION>".getBytes());
        mHost.serve(mFolder.getRoot());

        mHost.launch();

        assertEquals("A new version is available. Update now?", message(dialog()));
        // The positive button is expected to start an activity whose data is the market link of
        // the app's package.
        press(Dialog.BUTTON_POSITIVE);
        Intent store = shadowOf(mHost.app).getNextStartedActivity();
        assertEquals("market://details?id=org.teltevik.IntroGlobal", store.getDataString());
    }

    @Test
    public void serverWithoutTheFilesLeavesTheAppOnWhatItHas() throws Exception {
        // The served folder is empty, so every request fails.
        mHost.serve(mFolder.getRoot());
        writeVideo("eng", 1, 10);

        Activity main = mHost.launch();

        assertArrayEquals(numbered("Introduction"), titles(main));
        // Even with nothing served, the 10-byte video 1 gives state 100; the others give 300.
        assertArrayEquals(new int[]{100, 300, 300, 300, 300, 300}, states(main));
        assertNull("a failed version check shows nothing", ShadowDialog.getLatestDialog());

        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        // A French language row is added directly, and the app is started again on Fra.
        db.execSQL("INSERT INTO T_LANG_INFO VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"3", "프랑스어", "French", "Français", "3", "Fra", "Y", "Y"});
        db.close();
        App.ISO3_CODE = "Fra";
        main = mHost.follow(mHost.start(new Intent(mHost.app, MainActivity.class)));

        // With nothing served, the header falls back to the English resource image and the English
        // titles stay.
        assertEquals(R.drawable.bgtop_eng, shadowOf(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable()).getCreatedFromResId());
        assertArrayEquals("English titles stand in", numbered("Introduction"), titles(main));
    }
}
