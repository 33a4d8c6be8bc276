/*
 * Streams a numbered intro video from a URL built from the app's ISO3 code, and after each one
 * ends offers to play the next number, up to video 6. onCreate reads the number from the intent,
 * shows a loading dialog until the player is prepared, and starts playback through playVideo.
 * onPause and onResume share the saved playing flag and position, and onDestroy stops playback.
 */
package org.teltevik.IntroGlobal.sub;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.R;

public class IntroVideoStream extends Activity {
    private VideoView mVideoView;
    /**
     * Both values are captured in onPause and read in onResume.
     */
    private boolean mIsPlayBeforePause = false;
    private int mCurrentPlayPosition;
    int mVideoNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A missing extra yields -1, which closes the activity before any layout is set.
        mVideoNumber = getIntent().getIntExtra(Constants.Intent.Extra.VIDEO_NUMBER, -1);
        final String ISO3Code = App.ISO3_CODE;

        if (mVideoNumber == -1) {
            finish();
            return;
        }
        setContentView(R.layout.screen);
        // Dismissed only by the prepared listener below, so it stays up while the stream loads.
        final AlertDialog dialog = Common.setProgressDialog(this, " Loading...  ");
        mVideoView = findViewById(R.id.videoHolder);
        final MediaController controller = new MediaController(this);
        mVideoView.setMediaController(controller);
        mVideoView.requestFocus();
        playVideo(ISO3Code, mVideoNumber);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                dialog.dismiss();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Numbers below 6 ask whether to go on: finishing video 5 offers video 6, while
                // finishing video 6 closes the activity.
                if (mVideoNumber < 6) {
                    new AlertDialog.Builder(IntroVideoStream.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.msg_do_you_want_to_play_the_next_video)
                            .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The pre-increment updates the field before use, so the next
                                    // completion checks the new number.
                                    playVideo(ISO3Code, ++mVideoNumber);
                                }
                            })
                            .setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                            .show();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPlayBeforePause = mVideoView.isPlaying();
        mCurrentPlayPosition = mVideoView.getCurrentPosition();

    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only when it was playing at pause time and has not already resumed, seeking
        // back to the saved position first.
        if (mIsPlayBeforePause && !mVideoView.isPlaying()) {
            mVideoView.seekTo(mCurrentPlayPosition);
            mVideoView.start();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mVideoView != null) {
            mVideoView.clearFocus();
            // Releases the player, and the null keeps the released view from being reused.
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    /**
     * The URL comes from Common for this code and number and is streamed straight from there.
     */
    private void playVideo(String ISO3Code, int videoNumber) {
        String videoUrl = Common.getVideoFileUrl(ISO3Code, videoNumber);
        Uri uri = Uri.parse(videoUrl);
        mVideoView.setVideoURI(uri);
        mVideoView.start();
    }
}
