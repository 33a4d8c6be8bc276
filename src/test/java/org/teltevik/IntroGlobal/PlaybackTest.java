/*
 * Tests streaming a video and playing the stored ones. VideoView completion is triggered by
 * calling its completion listener directly, and the VideoView shadow shows which address or file
 * is loaded. Streaming asks before each next video and closes after the sixth. The player goes
 * through the stored files in order without asking, skipping numbers that have no file.
 */
package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import org.teltevik.IntroGlobal.sub.IntroVideoStream;
import org.teltevik.IntroGlobal.sub.VideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.teltevik.IntroGlobal.Screen.*;

/** Streaming a video and playing the stored ones. */
public class PlaybackTest extends OnHost {

  @Test
    public void streamOffersTheNextVideoAndClosesAfterTheLast() throws Exception {
        mHost.network(ConnectivityManager.TYPE_WIFI);
        Activity main = mHost.launch();

        tap(main, 5);
        // The neutral button of the download-or-stream dialog is Stream, and follow then returns
        // the IntroVideoStream activity it started.
        press(DialogInterface.BUTTON_NEUTRAL);
        Activity stream = mHost.follow(main);
        assertTrue(stream instanceof IntroVideoStream);
        ShadowVideoView video = shadowOf((VideoView) stream.findViewById(R.id.videoHolder));
        assertEquals("http://vodm.intro-app.example/intro/intro_eng/intro_eng05.mp4", video.getVideoURIString());

        video.getOnCompletionListener().onCompletion(null);
        assertEquals("Play the next video?", message(dialog()));
        press(DialogInterface.BUTTON_POSITIVE);
        // Confirming loads video 6 into the same view, and the activity stays open.
        assertEquals("http://vodm.intro-app.example/intro/intro_eng/intro_eng06.mp4", video.getVideoURIString());
        assertFalse(stream.isFinishing());

        video.getOnCompletionListener().onCompletion(null);
        // Video 6 is the last, so its completion closes the stream without a dialog.
        assertTrue(stream.isFinishing());
    }

    @Test
    public void storedVideosPlayFromTheTappedOneSkippingMissingOnes() throws Exception {
        // Videos 2, 3 and 5 are stored with 2000, 3000 and 5000 bytes; numbers 1, 4 and 6 have no
        // file.
        for (int number : new int[]{2, 3, 5}) writeVideo("eng", number, 1000 * number);
        Activity main = mHost.launch();

        // Tapping a stored video opens the player directly, with no dialog.
        tap(main, 2);
        Activity player = mHost.follow(main);
        assertTrue(player instanceof VideoPlayer);
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoHolder));

        // Each completion moves on to the next stored file: from 3 it skips to 5, and after 5,
        // with 6 missing, the player finishes.
        for (int number : new int[]{2, 3, 5}) {
            assertEquals(android.net.Uri.fromFile(video("eng", number)).toString(), video.getVideoURIString());
            assertFalse(player.isFinishing());
            video.getOnCompletionListener().onCompletion(null);
        }
        assertTrue(player.isFinishing());

        // Starting at video 1, which has no file, shows that the player skips ahead to video 2.
        Activity fromMissing = mHost.start(new Intent(mHost.app, VideoPlayer.class).putExtra("VIDEO_NUMBER", 1));
        assertEquals("a missing first video is skipped too", android.net.Uri.fromFile(video("eng", 2)).toString(),
                shadowOf((VideoView) fromMissing.findViewById(R.id.videoHolder)).getVideoURIString());
    }
}
