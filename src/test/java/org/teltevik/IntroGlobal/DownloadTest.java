/*
 * Tests downloading one video through the download services and stopping it. Screen helpers tap
 * items and dialog buttons and read each item's state and icon. Host.runWork starts the service
 * the app handed on, and Host.await polls while the app's own threads transfer the file. The item
 * states seen are 500 while downloading, 100 once the video is stored, and 300 when it is not. The
 * last test covers a file missing on the server, full storage and removed storage, each leaving
 * the item at 300.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.teltevik.IntroGlobal.Service.VideoJobDownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.teltevik.IntroGlobal.Screen.*;

/** Downloading one video with the VideoDownloader service (and its Job twin), and stopping it. */
public class DownloadTest extends OnHost {
    /**
     * The temporary folder is empty, so serving it gives a server with none of the videos.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

  @Test
    public void wifiDownloadShowsProgressThenLandsWithTheServersSize() throws Exception {
        mHost.network(ConnectivityManager.TYPE_WIFI);
        // The throttled link passes 256 bytes every 100 ms towards the app, so progress can be
        // seen before the file is complete. Without it, the download could finish before the
        // progress text is checked.
        mHost.slowDown();
        Activity main = mHost.launch();

        tap(main, 6);
        // The positive button of the download-or-stream dialog is Download.
        press(DialogInterface.BUTTON_POSITIVE);
        // State 500 is set as soon as Download is pressed, before any work has run.
        assertEquals(500, state(main, 6));
        assertEquals(R.drawable.ic_close, icon(main, 6));
        assertEquals(View.VISIBLE, main.findViewById(R.id.pb_sixth).getVisibility());

        // runWork only starts the service; the transfer goes on in the app's threads, which is why
        // the test waits with await.
        mHost.runWork();
        mHost.await(() -> !text(main, R.id.tv_sixth_progress).isEmpty());
        assertTrue(((ProgressBar) main.findViewById(R.id.pb_sixth)).getProgress() > 0);
        mHost.await(() -> state(main, 6) == 100);

        // The size is compared with the file the server sends from stubs/data, so the whole file
        // must have arrived.
        assertEquals(new File(Host.DATA, "intro/intro_eng/intro_eng06.mp4").length(), video("eng", 6).length());
        assertEquals(R.drawable.btn_arrow, icon(main, 6));
        assertEquals(View.GONE, main.findViewById(R.id.pb_sixth).getVisibility());
    }

    @Test
    public void mobileDownloadAsksFirstAndCanBeStopped() throws Exception {
        // With no mHost.network call, the active network is the runner's default, which this test
        // expects to be mobile, so the data-charge warning appears.
        mHost.slowDown();
        Activity main = mHost.launch();

        tap(main, 6);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You are on a mobile network. Data charges may apply. Continue?", message(dialog()));
        // The item stays at 300 while the warning is open, because no download has started yet.
        assertEquals(300, state(main, 6));
        press(DialogInterface.BUTTON_POSITIVE);
        mHost.runWork();
        // Waiting until the file exists makes sure the download is under way, so the next tap
        // offers to stop it rather than the download dialog.
        mHost.await(() -> video("eng", 6).exists());

        tap(main, 6);
        assertEquals("Stop downloading this video?", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // runWork delivers the stop request to the service. The item returns to 300 only after the
        // download thread has stopped.
        mHost.runWork();
        mHost.await(() -> state(main, 6) == 300);

        assertEquals("Download stopped.", ShadowToast.getTextOfLatestToast());
        // The partly written file is removed when the download stops.
        assertFalse(video("eng", 6).exists());
        assertEquals(R.drawable.btn_download, icon(main, 6));
    }

    @Test
    public void jobDownloaderStopsTheDownloadThatAnEarlierWorkItemStarted() throws Exception {
        mHost.slowDown();
        mHost.launch();
        List<Integer> results = new ArrayList<>();
        // The receiver records the DOWNLOADING_RESULT of each VIDEO_DOWNLOAD_COMPLETE broadcast,
        // or -1 when the extra is missing.
        LocalBroadcastManager.getInstance(mHost.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                results.add(intent.getIntExtra("DOWNLOADING_RESULT", -1));
            }
        }, new IntentFilter("VIDEO_DOWNLOAD_COMPLETE"));
        Intent work = new Intent(mHost.app, VideoJobDownloader.class).putExtra("VIDEO_NUMBER", 6);

        // Each work item goes to a new instance, as after the service was destroyed in between.
        mHost.handle(new Intent(work).putExtra("IS_DOWNLOAD_SERVICE", true));
        mHost.await(() -> video("eng", 6).exists());
        // The second item, without IS_DOWNLOAD_SERVICE, goes to a new instance yet stops the
        // download the first item started. The first result broadcast is STOP_DOWNLOADING, and it
        // is the only one when checked.
        mHost.handle(work);
        mHost.await(() -> !results.isEmpty());

        assertEquals(Collections.singletonList(VideoJobDownloader.STOP_DOWNLOADING), results);
        assertFalse(video("eng", 6).exists());
    }

    @Test
    public void withoutTheServersFileSpaceOrStorageNothingIsDownloaded() throws Exception {
        mHost.network(ConnectivityManager.TYPE_WIFI);
        Activity main = mHost.launch();

        // serve stops the previous server first, so the app now reaches a server without video 1.
        mHost.serve(mFolder.getRoot());
        tap(main, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        mHost.runWork();
        mHost.await(() -> state(main, 1) == 300);
        // await also returns after 10 s without the condition holding, so this assertion turns a
        // timeout into a failure.
        assertEquals(300, state(main, 1));
        assertEquals("Download stopped.", ShadowToast.getTextOfLatestToast());
        // Serving stubs/data again means the next case fails only for lack of space.
        mHost.serve(Host.DATA);

        // 100 blocks with 0 free and 0 available leave no room. Video 1 is 1000 bytes on the
        // server, so the app reports 1000 bytes against 0 free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
        tap(main, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        mHost.runWork();
        // Both sizes go through Formatter with the activity's context, so the expected text uses
        // the same size format the app shows.
        String full = "Not enough storage. Video size: " + Formatter.formatFileSize(main, 1000)
                + ", free space: " + Formatter.formatFileSize(main, 0);
        mHost.await(() -> full.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(full, ShadowToast.getTextOfLatestToast());
        assertEquals(300, state(main, 1));

        // The storage state alone is changed; the server and free space are as before.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        tap(main, 1);
        press(DialogInterface.BUTTON_POSITIVE);
        mHost.runWork();
        mHost.await(() -> "Please insert a memory card.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Please insert a memory card.", ShadowToast.getTextOfLatestToast());
        assertEquals(300, state(main, 1));
        assertFalse(video("eng", 1).exists());
        // No dialog is left open after any of the three failures.
        assertNull(dialog());
    }
}
