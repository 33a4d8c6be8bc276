/*
 * Runs the same video downloads as queued work of a JobIntentService. enqueueWork hands an intent
 * to onHandleWork, which runs on the service's background worker and either starts a Downloader
 * thread for the requested video or interrupts and clears that video's slot. The slot array is
 * static, so a download started through one instance of the service can be cancelled through a
 * later one. Each Downloader checks mounted external storage and free space, then streams the file
 * over HTTP while a ProgressSender thread broadcasts the byte count each second. It ends with a
 * local result broadcast and, once all slots are empty, a stopSelf call.
 */
package org.teltevik.IntroGlobal.Service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.NetworkUtils;

public class VideoJobDownloader extends JobIntentService {

    /**
     * One slot per video number 1 to 6; video N uses slot N - 1, so a cancel request for the same
     * number finds its thread. The slots outlive the instance, which is destroyed each time its
     * queued work is done while the downloads go on.
     */
    private static Thread[] mDownloadThreads = new Thread[6];

    /**
     * JobIntentService requires every enqueueWork call for this class to use the same job id, and
     * this constant is that id.
     */
    public static final int JOB_ID = 1006;

    /**
     * Result codes carried in the DOWNLOADING_RESULT extra; NOT_ENOUGH_STORAGE_SPACE also carries
     * the server size and the free space.
     */
    public static final int DOWNLOADING_SUCCESS = 100;
    public static final int STOP_DOWNLOADING = 200;
    public static final int NOT_ENOUGH_STORAGE_SPACE = 300;
    public static final int NO_SD_CARD = 400;
    public static final int NO_INTERNET_CONNECTION = 500;

    private LocalBroadcastManager mBroadcastManager;

    /**
     * Entry point for callers. onHandleWork reads the IS_DOWNLOAD_SERVICE and VIDEO_NUMBER extras
     * from this intent.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoJobDownloader.class, JOB_ID, work);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The context is attached only now, so a field initializer can't get the instance.
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        Intent resultIntent = new Intent();

        // True starts a download. False, also the default when the extra is absent, cancels the
        // download of that video.
        boolean isDownloadService = intent.getBooleanExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, false);
        int videoNumber = intent.getIntExtra(Constants.Intent.Extra.VIDEO_NUMBER, -1);
        String iso3Code = App.ISO3_CODE;

        // Video numbers 1 to 6 map to slots 0 to 5, so video 6 uses slot 5.
        int threadIndex = videoNumber - 1;

        if (isDownloadService) {

            if (NetworkUtils.isConnected(this)) {
                Downloader downloader = new Downloader(iso3Code, videoNumber);

                // The copy runs on its own thread, so onHandleWork returns at once and the queue
                // can deliver a cancel intent while the download goes on.
                mDownloadThreads[threadIndex] = new Thread(downloader);
                mDownloadThreads[threadIndex].start();

            }
            else {
                // Without a network no thread starts, and the failure is reported at once on the
                // work thread.
                sendResultBroadcasting(resultIntent, NO_INTERNET_CONNECTION, iso3Code, videoNumber);
            }


        }
        else {
            if (mDownloadThreads[threadIndex] != null) {
                // The interrupt only sets the flag that the copy loop checks between chunks, and
                // that thread still sends its own STOP_DOWNLOADING result. The slot is cleared
                // first so the check below counts it as free.
                mDownloadThreads[threadIndex].interrupt();
                mDownloadThreads[threadIndex] = null;
            }
        }

        // stopSelf is reached only when all six slots are empty: the loop breaks at the first
        // occupied slot, and at i == 5 slot 5 has also been found empty.
        for (int i = 0; i < 6; i++) {

            if (mDownloadThreads[i] != null)
                break;

            if (i == 5) {
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Interrupts every download still held in a slot when the system stops the work; the end
        // of the queued work also destroys the service, and the downloads go on.
        for (Thread thread : mDownloadThreads) {

            if (thread != null && isStopped()) {
                thread.interrupt();
            }
        }

    }

    /**
     * One download attempt for one video, run on its own thread. It shares its byte counter with
     * the ProgressSender it starts.
     */
    protected class Downloader implements Runnable {

        private final String mISO3Code;
        private final int mVideoNumber;
        private int mProgress;
        /**
         * Bytes written so far; the download thread adds to it and the progress thread reads it
         * each second.
         */
        private int mCurrentFileSize;
        Thread mProgressSendingThread;

        private Downloader(String iso3Code, int videoNumber) {
            mISO3Code = iso3Code;
            mVideoNumber = videoNumber;

        }

        @Override
        public void run() {

            HttpURLConnection connection = null;
            int downloadingResult;
            String url;
            int serverFileSize = 0;
            File demoFile;

            Intent intent = new Intent();

            // Without MEDIA_MOUNTED the result is NO_SD_CARD and no file is touched.
            boolean sdCard = Environment.getExternalStorageState().contentEquals(Environment
                    .MEDIA_MOUNTED);

            // Check SD Card
            if (sdCard) {

                // Check storage space
                File storageDir = Environment.getExternalStorageDirectory();

                StatFs statFs = new StatFs(storageDir.getPath());
                long blockSize;
                long blockNumber;
                // API 18 and up provide long getters, and older ints are widened. The product is a
                // long because 4096-byte blocks times 1,000,000 free blocks is 4,096,000,000
                // bytes, more than an int holds.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSizeLong();
                    blockNumber = statFs.getAvailableBlocksLong();
                }
                else {
                    blockSize = statFs.getBlockSize();
                    blockNumber = statFs.getAvailableBlocks();
                }
                long availableMemory = blockSize * blockNumber;

                url = Common.getVideoFileUrl(mISO3Code, mVideoNumber);

                serverFileSize = Common.getVideoSizeOnServer(url);
                long remainingMemory = availableMemory - serverFileSize;

                // The test is strict: with 300,000,000 bytes free, a 300,000,000-byte file leaves
                // 0 and is refused.
                if (remainingMemory > 0) {

                    // Download video
                    demoFile = new File(Environment.getExternalStorageDirectory() + Common.MOV_HOME, Common.getVideoFileName(mISO3Code,
                            mVideoNumber));
                    // A copy left from an earlier run is deleted before the new one is written to
                    // the same path.
                    if (demoFile.exists()) {
                        demoFile.delete();
                        demoFile = new File(Environment.getExternalStorageDirectory() + Common.MOV_HOME, Common.getVideoFileName(mISO3Code,
                                mVideoNumber));
                    }

                    try {
                        URL textUrl = new URL(url);
                        connection = (HttpURLConnection) textUrl
                                .openConnection();
                        connection.setRequestMethod("GET");

                        connection.connect();

                        // expect HTTP 200 OK, so we don't mistakenly save error report
                        // instead of the file; any other answer ends as a stopped download
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                            throw new IOException("HTTP " + connection.getResponseCode());
                        }

                        InputStream inputStream = connection.getInputStream();
                        // Is -1 when no length is sent, and then only the end of the stream stops
                        // the loop.
                        int contentLength = connection.getContentLength();
                        FileOutputStream fos = new FileOutputStream(demoFile);

                        byte[] buffer = new byte[2048];
                        mCurrentFileSize = 0;

                        // Started after the counter reset, so the first report, one second later,
                        // counts from zero.
                        ProgressSender progressSender = new ProgressSender();
                        progressSender.setTotalFileSize(contentLength);
                        mProgressSendingThread = new Thread(progressSender);
                        mProgressSendingThread.start();

                        int read;
                        // Stops at the end of the stream or when the count equals the announced
                        // length. The read comes before the length test, so a chunk read once the
                        // count has reached the length is dropped.
                        while ((read = inputStream.read(buffer)) != -1 && contentLength != mCurrentFileSize) {
                            // A stop request interrupts this thread, which a socket read does not notice.
                            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException();
                            mCurrentFileSize += read;
                            fos.write(buffer, 0, read);
                        }
                        inputStream.close();

                        fos.flush();
                        fos.close();

                        downloadingResult = DOWNLOADING_SUCCESS;

                    }

                    catch (IOException e) {
                        // Every IOException lands here, the non-200 answer and the interrupt from
                        // the loop among them, and the partial file is deleted.
                        e.printStackTrace();
                        if (demoFile.exists()) {
                            demoFile.delete();
                        }

                        downloadingResult = STOP_DOWNLOADING;

                    }

                    finally {

                        // Runs whatever the try did. The interrupt wakes the sender from its sleep
                        // and ends its loop.
                        if (connection != null) {
                            connection.disconnect();

                        }
                        if (mProgressSendingThread != null) {
                            mProgressSendingThread.interrupt();
                        }
                    }

                }

                else {
                    // The two extras let the receiver compare the file size with the free space.
                    downloadingResult = NOT_ENOUGH_STORAGE_SPACE;
                    intent.putExtra(Constants.Intent.Extra.VIDEO_SIZE_OF_SERVER, serverFileSize);
                    intent.putExtra(Constants.Intent.Extra.AVAILABLE_STORAGE_MEMORY, availableMemory);
                }

            }
            else {
                downloadingResult = NO_SD_CARD;

            }

            sendResultBroadcasting(intent, downloadingResult, mISO3Code, mVideoNumber);

            // Slot of this video, the same mapping that onHandleWork used.
            int threadIndex = mVideoNumber - 1;

            // After a stop, the slot may already hold a new download of the same video.
            if (mDownloadThreads[threadIndex] == Thread.currentThread()) {
                mDownloadThreads[threadIndex] = null;
            }

            // Run on the download thread, so the last download to finish stops the service.
            for (int i = 0; i < 6; i++) {

                if (mDownloadThreads[i] != null)
                    break;

                if (i == 5) {
                    stopSelf();
                }
            }

        }

        /**
         * Broadcasts progress once a second until it is interrupted or has sent 100 percent.
         */
        private class ProgressSender implements Runnable {

            private int mTotalFileSize;
            /**
             * Reused for every report, and each send overwrites its three extras.
             */
            private Intent mProgressIntent = new Intent();


            private void setTotalFileSize(int totalSize) {
                mTotalFileSize = totalSize;
            }

            @Override
            public void run() {

                while (true) {
                    try {
                        if (Thread.currentThread().isInterrupted()) {
                            return;

                        }
                        Thread.sleep(1000);
                        // The percentage is truncated, so 1,000,000 of 3,000,000 bytes gives 33;
                        // 100 appears only when the count equals the total.
                        mProgress = (int) (100 * ((double) mCurrentFileSize / mTotalFileSize));

                        sendProgress(mProgressIntent, mProgress, mCurrentFileSize);

                        if (mProgress == 100) {

                            return;

                        }

                    }

                    catch (Exception e) {
                        // An interrupt during the sleep throws InterruptedException and clears the
                        // flag, so the loop usually ends here.
                        break;

                    }

                }

            }
        }

        /**
         * Called from the ProgressSender thread, sending through the outer service's manager.
         */
        private void sendProgress(Intent intent, int progress, int currentFileSize) {

            intent.setAction(Constants.Intent.Action.UPDATE_PROGRESS);
            intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, mVideoNumber);
            intent.putExtra(Constants.Intent.Extra.DOWNLOAD_PROGRESS, progress);
            intent.putExtra(Constants.Intent.Extra.CURRENT_FILE_SIZE, currentFileSize);

            mBroadcastManager.sendBroadcast(intent);

        }

    }

    /**
     * Carries the result code, ISO3 code and video number, plus any extras the caller already put
     * on the intent, to receivers in this process only.
     */
    protected void sendResultBroadcasting(Intent intent, int results, String isoCode, int videoNumber) {
        intent.setAction(Constants.Intent.Action.VIDEO_DOWNLOAD_COMPLETE);
        intent.putExtra(Constants.Intent.Extra.DOWNLOADING_RESULT, results);
        intent.putExtra(Constants.Intent.Extra.ISO3_CODE, isoCode);
        intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);
        mBroadcastManager.sendBroadcast(intent);

    }


}
