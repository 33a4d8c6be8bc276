/*
 * Compares the size of each of the six intro videos on the device with the Content-Length the
 * server reports, and broadcasts one state per video within the app, running as JobIntentService
 * work. App.ISO3_CODE is read once, so all six lookups use the same language. All six requests
 * finish before the comparison step starts.
 */
package org.teltevik.IntroGlobal.Service;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;

public class VideoVersionJobChecker extends JobIntentService {

    public static final int JOB_ID = 1003;

    /**
     * Every enqueue for this class must use this same JOB_ID, since JobIntentService requires one
     * id per service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoVersionJobChecker.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        int[] compareResult = new int[6];
        String lang = App.ISO3_CODE;

        int[] videoFilesSizeInDevice = Common.getVideoFilesSizeInDevice(lang);
        int[] videoFilesSizeInServer = new int[6];

        HttpURLConnection connection = null;

        // Videos are numbered 1 to 6 in the URL and stored at index i - 1.
        for (int i = 1; i <= 6; i++) {
            try {
                String videoFileUrl = Common.getVideoFileUrl(lang, i);
                URL url = new URL(videoFileUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");

                connection.connect();

                int responseCode = connection.getResponseCode();
                //OK
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Only the header is used, and the body is never read. An unknown length reads
                    // as -1 and is therefore treated as a failed lookup.
                    videoFilesSizeInServer[i - 1] = connection.getContentLength();
                }
                //NOT OK
                else {
                    videoFilesSizeInServer[i - 1] = -1;
                }
            } catch (IOException e) {
                // A failed request marks only this video as -1; the loop goes on to the next one.
                e.printStackTrace();
                videoFilesSizeInServer[i - 1] = -1;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        for (int i = 0; i < 6; i++) {
            int deviceSize = videoFilesSizeInDevice[i];
            int serverSize = videoFilesSizeInServer[i];

            // A failed server lookup is checked first, so device 0 with server -1 gives
            // FAIL_TO_GET_DATA, not NO_VIDEO_IN_DEVICE. Device 0 with server 500 gives
            // NO_VIDEO_IN_DEVICE, and 1000 against 1200 gives NEED_UPDATE.
            if (serverSize == -1) {
                compareResult[i] = Constants.FileState.FAIL_TO_GET_DATA;
            } else if (deviceSize == 0) {
                compareResult[i] = Constants.FileState.NO_VIDEO_IN_DEVICE;
            } else if (deviceSize == serverSize) {
                compareResult[i] = Constants.FileState.EQUAL;
            } else {
                compareResult[i] = Constants.FileState.NEED_UPDATE;
            }
        }

        // Index 0 of the array holds the state of video 1; only receivers registered in this
        // process get the broadcast.
        Intent compareResultIntent = new Intent();
        compareResultIntent.setAction(Constants.Intent.Action.VIDEO_VERSION_CHECK_COMPLETE);
        compareResultIntent.putExtra(Constants.Intent.Extra.VIDEO_COMPARING_RESULT, compareResult);

        LocalBroadcastManager.getInstance(VideoVersionJobChecker.this).sendBroadcast(compareResultIntent);

        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
