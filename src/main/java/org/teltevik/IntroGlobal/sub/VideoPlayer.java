/*
 * Plays locally stored intro videos in order, from the number given in the intent through video 6,
 * skipping files that are absent. onCreate builds the playlist from external storage and starts it
 * by calling onCompletion directly; each completion then plays the next present file or finishes.
 * Pause and resume share the saved position and playing flag.
 */
package org.teltevik.IntroGlobal.sub;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.R;

public class VideoPlayer extends Activity implements MediaPlayer.OnCompletionListener {
    private VideoView mVideoView;
    /**
     * Index of the next playlist slot to examine, not of the video now playing.
     */
    private int mCurrentVideoIndex = 0;

    private boolean mIsPlayBeforePause = false;
    private int mPlayPosition = 0;

    private File[] mPlayList;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        try{
            super.onCreate(savedInstanceState);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            Intent intent = getIntent();

            int number = intent.getIntExtra(Constants.Intent.Extra.VIDEO_NUMBER, 0);
            String ISO3Code = App.ISO3_CODE;

            // Holds videos number through 6, so 7 - number slots: number 2 gives 5 slots, and the
            // default 0 gives 7. A number above 7 makes a negative size, whose exception ends the
            // activity in the catch below.
            mPlayList = new File[6 - (number - 1)];

            // i is the slot index while j is the video number.
            for (int i = 0, j = number; j <= 6; j++, i++) {
                String filename = Common.getVideoFileName(ISO3Code, j);
                File videoFile = new File(Environment.getExternalStorageDirectory() + Common.MOV_HOME, filename);
                if (videoFile.exists()) {
                    mPlayList[i] = videoFile;
                } else {
                    // A null slot marks a missing file that onCompletion skips.
                    mPlayList[i] = null;
                }
            }
            final MediaController controller = new MediaController(this);
            setContentView(R.layout.screen);
            mVideoView = findViewById(R.id.videoHolder);
            mVideoView.setMediaController(controller);
            mVideoView.requestFocus();
            mVideoView.setOnCompletionListener(this);
            // onCompletion starts looking at index 0, so the first present video plays, and the
            // activity closes when none is present.
            onCompletion(null);
        } catch (Exception e) {
            // Any failure during setup closes the activity.
            e.printStackTrace();
            finish();
        }
    }

    private void playVideo(File videoFile) {
        Uri uri = Uri.fromFile(videoFile);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPlayBeforePause = mVideoView.isPlaying();
        mPlayPosition = mVideoView.getCurrentPosition();

    }

    @Override
    public void onResume() {
        super.onResume();

        // The seek runs even when paused, so a paused video resumes from the same frame; it only
        // restarts if it was playing before.
        mVideoView.seekTo(mPlayPosition);
        if (mIsPlayBeforePause) {
            mVideoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.clearFocus();
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Skip over missing files and play the next available one
        for (int i = mCurrentVideoIndex; i < mPlayList.length; i++) {
            if (mPlayList[i] == null) {
                continue;
            }
            playVideo(mPlayList[i]);
            // The index moves past the chosen slot so the next completion continues from there.
            mCurrentVideoIndex = i + 1;
            return;
        }
        // Reached when no present file remains, including an empty or all-null playlist.
        finish();
    }
}
