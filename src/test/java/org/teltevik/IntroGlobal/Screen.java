/*
 * Static helpers for Robolectric tests that read and drive the app's screens. The four id arrays
 * are parallel, so index i always belongs to item number i + 1, and every number-based helper
 * subtracts one. Videos are written as zero-filled files of a chosen size on external storage, and
 * stored titles are read straight from the app's database. The dialog helpers depend on each
 * other: press needs a showing dialog, because dialog() returns null otherwise, and press then
 * runs the main looper so the click's effects can be asserted.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.teltevik.IntroGlobal.Common.DataBaseHelper;

import static org.robolectric.Shadows.shadowOf;

/** What the user sees and does on the app's screens, and the videos on storage. */
public class Screen {
    /**
     * Six rows, in screen order; an item number runs from 1 to 6 and picks the same position in
     * all four arrays.
     */
    public static final int[] ITEMS = {R.id.view_first, R.id.view_second, R.id.view_third, R.id.view_fourth, R.id.view_fifth, R.id.view_sixth};
    public static final int[] TITLES = {R.id.tv_item_title_first, R.id.tv_item_title_second, R.id.tv_item_title_third,
            R.id.tv_item_title_fourth, R.id.tv_item_title_fifth, R.id.tv_item_title_sixth};
    public static final int[] CHECKS = {R.id.iv_check_first, R.id.iv_check_second, R.id.iv_check_third,
            R.id.iv_check_fourth, R.id.iv_check_fifth, R.id.iv_check_sixth};
    public static final int[] PROGRESS = {R.id.tv_first_progress, R.id.tv_second_progress, R.id.tv_third_progress,
            R.id.tv_fourth_progress, R.id.tv_fifth_progress, R.id.tv_sixth_progress};

    /**
     * The number is appended after a literal "0", so item 1 in "eng" gives intro_eng01.mp4; only
     * single-digit numbers give two digits.
     */
    public static File video(String iso3, int number) {
        return Host.external("data/churchofgod/intro/intro_" + iso3 + "0" + number + ".mp4");
    }

    /**
     * The parent folders are made first because FileOutputStream fails if they are missing; the
     * content is all zeros, so only the length carries meaning.
     */
    public static void writeVideo(String iso3, int number, int size) throws IOException {
        video(iso3, number).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(video(iso3, number))) {
            out.write(new byte[size]);
        }
    }

    public static String[] titles(Activity main) {
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) titles[i] = ((TextView) main.findViewById(TITLES[i])).getText().toString();
        return titles;
    }

    public static int[] states(Activity main) {
        int[] states = new int[6];
        // Each row's tag holds its state as a boxed int; the tags are read in screen order.
        for (int i = 0; i < 6; i++) states[i] = (int) main.findViewById(ITEMS[i]).getTag();
        return states;
    }

    public static int state(Activity main, int number) {
        return (int) main.findViewById(ITEMS[number - 1]).getTag();
    }

    public static int icon(Activity main, int number) {
        // Gives the resource id the check drawable was built from; the tests compare it with
        // R.drawable ids and treat -1 as not built from a resource.
        return shadowOf(((ImageView) main.findViewById(CHECKS[number - 1])).getDrawable()).getCreatedFromResId();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String[] numbered(String word) {
        String[] titles = new String[6];
        for (int i = 0; i < 6; i++) titles[i] = word + " " + (i + 1);
        return titles;
    }

    public static String[] storedTitles(String langId) {
        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        // Takes the six display titles for one language id, in column order, so titles[i] matches
        // item i + 1.
        Cursor cursor = db.rawQuery("SELECT displayNo1, displayNo2, displayNo3, displayNo4, displayNo5, displayNo6 FROM T_CHO_CONTENTS WHERE lang_id = ?", new String[]{langId});
        String[] titles = new String[6];
        // Only the first matching row is read.
        cursor.moveToFirst();
        for (int i = 0; i < 6; i++) titles[i] = cursor.getString(i);
        // The cursor is closed before the database it reads from.
        cursor.close();
        db.close();
        return titles;
    }

    public static void tap(Activity main, int number) {
        main.findViewById(ITEMS[number - 1]).performClick();
    }

    /** The dialog on top, or null. */
    public static AlertDialog dialog() {
        // The latest dialog may already be dismissed, so it counts only while it is still showing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog on top; the main looper runs, nothing handed on yet. */
    public static void press(int which) {
        // With no dialog showing, dialog() is null and this throws NullPointerException.
        dialog().getButton(which).performClick();
        // Idling runs the tasks the click posted, such as starting an activity, so the caller's
        // assertions see them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of a language list that shows the given name. */
    public static void tapRow(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_language_list);
        // Only the rows the list currently has as children are searched.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.tv_origin)).getText().toString().equals(name)) {
                row.findViewById(R.id.container).performClick();
                return;
            }
        }
        // Fails the test with the missing name instead of returning quietly.
        throw new AssertionError("no row " + name);
    }
}
