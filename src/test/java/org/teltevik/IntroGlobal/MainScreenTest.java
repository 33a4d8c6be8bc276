/*
 * Tests taps, menu items and the back key on the main screen. Videos are written straight into
 * external storage with writeVideo, and the screen is read back through item states, icons,
 * dialogs and toasts. The all-download test confirms that the server's video n is 1000·n bytes,
 * which the other tests rely on.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Process;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.IntroGlobal.Screen.*;

/** Taps, menu items and the back key on the main screen. */
public class MainScreenTest extends OnHost {

  @Test
    public void tappingAnItemToUpdateOrDownloadOffersDownloadStreamOrCancel() throws Exception {
        // A 10-byte file for video 1, against 1000 bytes on the server, makes item 1 the update
        // case. Item 2 has no file at all, and both get the same dialog.
        writeVideo("eng", 1, 10);
        Activity main = mHost.launch();

        for (int number : new int[]{1, 2}) {
            tap(main, number);
            assertEquals("Download the video or stream it?", message(dialog()));
            assertEquals("Download", dialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
            assertEquals("Stream", dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
            // The negative button, Cancel, closes the dialog without starting anything.
            press(DialogInterface.BUTTON_NEGATIVE);
            assertNull(dialog());
        }

        // With no network, tapping a video that is not stored only shows a toast.
        mHost.network(null);
        tap(main, 2);
        assertEquals("Please connect to the network.", ShadowToast.getTextOfLatestToast());
        assertNull(dialog());
    }

    @Test
    public void allDownloadStartsSixDownloadsOnlyAfterTheMobileWarning() throws Exception {
        Activity main = mHost.launch();

        // The first positive press confirms downloading everything. The default mobile network
        // then brings a second warning.
        shadowOf(main).clickMenuItem(R.id.all_download);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You are on a mobile network. Downloading all videos may cost data charges. Continue?", message(dialog()));
        // No service is started until the mobile warning is confirmed.
        assertNull(shadowOf(mHost.app).peekNextStartedService());
        press(DialogInterface.BUTTON_POSITIVE);
        assertArrayEquals(new int[]{500, 500, 500, 500, 500, 500}, states(main));

        mHost.runWork();
        int[] played = {100, 100, 100, 100, 100, 100};
        // Each file must reach the server's size: for example, video 3 is 3000 bytes.
        mHost.await(() -> Arrays.equals(played, states(main)));

        assertArrayEquals(played, states(main));
        for (int number = 1; number <= 6; number++) {
            assertEquals(1000 * number, video("eng", number).length());
        }
    }

    @Test
    public void fileDeleteRemovesTheLanguagesVideosOrSaysThereAreNone() throws Exception {
        Activity main = mHost.launch();
        // With no videos stored, the delete menu only shows a toast and opens no dialog.
        shadowOf(main).clickMenuItem(R.id.file_delete);
        assertEquals("There are no videos to delete.", ShadowToast.getTextOfLatestToast());

        writeVideo("eng", 1, 1000);
        writeVideo("eng", 4, 10);
        // The French video checks that only the current language's videos are removed.
        writeVideo("fra", 1, 1007);
        shadowOf(main).clickMenuItem(R.id.file_delete);
        press(DialogInterface.BUTTON_POSITIVE);

        assertFalse(video("eng", 1).exists());
        assertFalse(video("eng", 4).exists());
        assertTrue("another language's video stays", video("fra", 1).exists());
        // All six items return to 300, including those that had no file.
        assertArrayEquals(new int[]{300, 300, 300, 300, 300, 300}, states(main));
        assertEquals(R.drawable.btn_download, icon(main, 1));
        assertEquals("[ English ] Videos deleted.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        Activity main = mHost.launch();

        // The first back press only shows the toast.
        main.onBackPressed();
        assertEquals("Press back again to exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        // No looper time passes between the two presses, so the second one falls within the two
        // seconds. It finishes the activity and kills the process.
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
