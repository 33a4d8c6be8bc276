package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.teltevik.IntroGlobal.Activity.LanguageAddingActivity;
import org.teltevik.IntroGlobal.Activity.MainActivity;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that read from the server, against the stand-in of stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    static final int[] ITEMS = {R.id.view_first, R.id.view_second, R.id.view_third, R.id.view_fourth, R.id.view_fifth, R.id.view_sixth};
    static final int[] TITLES = {R.id.tv_item_title_first, R.id.tv_item_title_second, R.id.tv_item_title_third,
            R.id.tv_item_title_fourth, R.id.tv_item_title_fifth, R.id.tv_item_title_sixth};
    static final int[] CHECKS = {R.id.iv_check_first, R.id.iv_check_second, R.id.iv_check_third,
            R.id.iv_check_fourth, R.id.iv_check_fifth, R.id.iv_check_sixth};

    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Host mHost;

    @Before
    public void setUp() throws Exception {
        mHost = new Host(Host.DATA);
    }

    @After
    public void tearDown() {
        mHost.stop();
    }

    static void writeVideo(String iso3, int number, int size) throws IOException {
        File dir = Host.external("data/churchofgod/intro");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "intro_" + iso3 + "0" + number + ".mp4"))) {
            out.write(new byte[size]);
        }
    }

    static String[] titles(Activity main) {
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) titles[i] = ((TextView) main.findViewById(TITLES[i])).getText().toString();
        return titles;
    }

    static int[] states(Activity main) {
        int[] states = new int[6];
        for (int i = 0; i < 6; i++) states[i] = (int) main.findViewById(ITEMS[i]).getTag();
        return states;
    }

    static int icon(Activity main, int index) {
        return shadowOf(((ImageView) main.findViewById(CHECKS[index])).getDrawable()).getCreatedFromResId();
    }

    static String[] storedTitles(String langId) {
        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        Cursor cursor = db.rawQuery("SELECT displayNo1, displayNo2, displayNo3, displayNo4, displayNo5, displayNo6 FROM T_CHO_CONTENTS WHERE lang_id = ?", new String[]{langId});
        String[] titles = new String[6];
        cursor.moveToFirst();
        for (int i = 0; i < 6; i++) titles[i] = cursor.getString(i);
        cursor.close();
        db.close();
        return titles;
    }

    static String[] numbered(String word) {
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) titles[i] = word + " " + (i + 1);
        return titles;
    }

    @Test
    public void languageWithoutRowIsReadFromServerThenFilledFromIt() throws Exception {
        App.ISO3_CODE = "Fra";

        Activity main = mHost.launch();

        assertTrue(main instanceof MainActivity);
        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        assertEquals(4, DatabaseUtils.queryNumEntries(db, "T_LANG_INFO"));
        db.close();
        assertEquals("Français", ((Button) main.findViewById(R.id.btn_lang_choice)).getText().toString());
        assertArrayEquals(numbered("Bienvenue"), titles(main));
        assertArrayEquals(numbered("Bienvenue"), storedTitles("3"));
        File image = Host.external("data/churchofgod/intro/img/bgtop_fra.png");
        assertEquals(new File(Host.DATA, "Intro/TopImg/bgtop_fra.png").length(), image.length());
        assertEquals("the downloaded file, no resource", -1, shadowOf(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void itemStatesComeFromComparingStoredSizesWithTheServer() throws Exception {
        writeVideo("eng", 1, 1000);
        writeVideo("eng", 2, 10);

        Activity main = mHost.launch();

        assertArrayEquals(new int[]{100, 200, 300, 300, 300, 300}, states(main));
        assertEquals(R.drawable.btn_arrow, icon(main, 0));
        assertEquals(R.drawable.btn_update, icon(main, 1));
        assertEquals(R.drawable.btn_download, icon(main, 2));
        assertArrayEquals(numbered("Welcome"), titles(main));
        assertArrayEquals(numbered("Welcome"), storedTitles("2"));
        assertNull("the app is not older than the server's version", ShadowDialog.getLatestDialog());
    }

    @Test
    public void newerVersionOnServerOffersTheStoreLink() throws Exception {
        File version = new File(mFolder.getRoot(), "Intro/VersionCheck/Intro_Version.xml");
        version.getParentFile().mkdirs();
        Files.write(version.toPath(), "<VERSION><file_size>11</file_size></VERSION>".getBytes());
        mHost.serve(mFolder.getRoot());

        mHost.launch();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("A new version is available. Update now?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        mHost.runWork();
        Intent store = shadowOf(mHost.app).getNextStartedActivity();
        assertEquals("market://details?id=org.teltevik.IntroGlobal", store.getDataString());
    }

    @Test
    public void serverWithoutTheFilesLeavesTheAppOnWhatItHas() throws Exception {
        mHost.serve(mFolder.getRoot());
        writeVideo("eng", 1, 10);

        Activity main = mHost.launch();

        assertArrayEquals(numbered("Introduction"), titles(main));
        assertArrayEquals(new int[]{100, 300, 300, 300, 300, 300}, states(main));
        assertNull("a failed version check shows nothing", ShadowDialog.getLatestDialog());

        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        db.execSQL("INSERT INTO T_LANG_INFO VALUES(?, ?, ?, ?, ?, ?, ?, ?)", new String[]{"3", "프랑스어", "French", "Français", "3", "Fra", "Y", "Y"});
        db.close();
        App.ISO3_CODE = "Fra";
        main = mHost.follow(mHost.start(new Intent(mHost.app, MainActivity.class)));

        assertEquals(R.drawable.bgtop_eng, shadowOf(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable()).getCreatedFromResId());
        assertArrayEquals("English titles stand in", numbered("Introduction"), titles(main));
    }

    @Test
    public void languageAddingScreenListsTheLanguagesReadFromTheServer() throws Exception {
        mHost.launch();

        Activity adding = mHost.follow(mHost.start(new Intent(mHost.app, LanguageAddingActivity.class)));

        RecyclerView list = adding.findViewById(R.id.rv_language_list);
        assertEquals("Fra and Jpn, not yet in T_CHO_CONTENTS", 2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, adding.findViewById(R.id.pb_loading).getVisibility());
        assertNotEquals(null, list.getChildAt(0));
        assertEquals("Français", ((TextView) list.getChildAt(0).findViewById(R.id.tv_origin)).getText().toString());
    }
}
