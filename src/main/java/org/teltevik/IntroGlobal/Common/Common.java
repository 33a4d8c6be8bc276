/*
 * Static helpers for the intro videos. They build local file names and server URLs from an ISO3
 * code and a video number, ask the server for a file's length, and measure the six local copies.
 * There is also a spinner dialog. getVideoFilesSizeInDevice looks under external storage plus
 * MOV_HOME using getVideoFileName, so local and server files share the intro_<code>0<n>.mp4 name.
 * Most paths here are relative to external storage; IMAGE_FILE_PATH already includes it.
 */
package org.teltevik.IntroGlobal.Common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class Common {
    /**
     * IMAGE_FILE_PATH is resolved once, when the class loads. The other paths start with a slash
     * so callers can append them straight to the external storage directory.
     */
    public static final String
            IMAGE_FILE_PATH = Environment.getExternalStorageDirectory() + "/data/churchofgod/intro/img/",
            MOV_HOME = "/data/churchofgod/intro/",
            MOV_TEMP = "/data/churchofgod/intro/tmps/",
            IMAGE_HOME = "/data/churchofgod/intro/img/",
            FILES_HOME = "/data/churchofgod/intro/files/",
            PLAY_STORE_INSTALL = "market://details?id=org.teltevik.IntroGlobal",
            Intro_Version = "Intro_Version.xml",
            NO_MEDIA = "/data/.nomedia",
            INTRO_GLOBAL_HOME = "/data/churchofgod/intro/";

    /**
     * 사용자의 기기에서 영상제목을 가져오기 위해 사용됩니다.
     * 결국 영상의 이름은 intro_[ISO3] 입니다.
     * ISO3 -> intro_eng
     *
     * @param iso3Code ISO3코드(String형태입니다. Eng나 Kor입니다.)
     * @param i        영상의 번호(1-6)
     * @return 예를 들어 intro_eng01.mp4와 같은 형식으로 반환합니다.
     */
    public static String getVideoFileName(String iso3Code, int i) {
        // A null code returns null instead of throwing.
        if (iso3Code == null) {
            return null;
        }

        // Example: "Eng" and 4 give "intro_" + "eng" + "0" + 4 + ".mp4", which is intro_eng04.mp4.
        // The padding is a fixed "0", so only numbers 1 to 9 keep two digits.
        return Constants.VIDEO_FILE_NAME + iso3Code.toLowerCase() + "0" + i + ".mp4";
    }

    /**
     * 영상서버의 주소중 영상이 있는 곳까지의 링크를 반환합니다.
     *
     * @param iso3Code ISO3 코드
     * @param i        영상파일의 번호
     * @return 예를 들어 http://vodm.intro-app.example/intro/intro_eng/binder_low/intro_eng04.mp4와 같은 형식으로 반환합니다.
     */
    public static String getVideoFileUrl(String iso3Code, int i) {
        if (iso3Code == null) {
            return null;
        }

        // On JELLY_BEAN and later, the file sits directly in the intro_<code> folder under
        // VODM_URL. Older versions get LOW_URL between the folder and the file name, for example
        // intro_eng/binder_low/intro_eng04.mp4.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            return Constants.VODM_URL + Constants.VIDEO_FILE_NAME + iso3Code.toLowerCase() + "/" + Constants.VIDEO_FILE_NAME + iso3Code.toLowerCase() + "0" + i + ".mp4";
        else
            return Constants.VODM_URL + Constants.VIDEO_FILE_NAME + iso3Code.toLowerCase() + Constants.LOW_URL + Constants.VIDEO_FILE_NAME + iso3Code.toLowerCase() + "0" + i + ".mp4";
    }

    /**
     * Makes a blocking network call, so Android requires it off the main thread. It returns the
     * value of getContentLength(), which is -1 when the server sends no length. It also returns -1
     * when any IOException is caught.
     */
    public static int getVideoSizeOnServer(String url) {

        URL urlDownload;
        HttpURLConnection connection = null;
        int fileSize = -1;

        try {
            urlDownload = new URL(url);
            connection = (HttpURLConnection) urlDownload.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // The length is read before disconnect(), while the response headers are still
            // available.
            fileSize = connection.getContentLength();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileSize;

    }

    /**
     * 기기에 저장된 영상들(1-6번)의 크기를 반환합니다. 파일이 없으면 0입니다.
     */
    public static int[] getVideoFilesSizeInDevice(String iso3Code) {
        // Slot i-1 holds video i, so index 0 is video 1 and index 5 is video 6.
        int[] videoFilesSize = new int[6];
        String videoFileName;
        File videoFile;

        for (int i = 1; i <= 6; i++) {
            videoFileName = getVideoFileName(iso3Code, i);
            // iso3Code must not be null, since File rejects a null child name with
            // NullPointerException.
            videoFile = new File(Environment.getExternalStorageDirectory() + MOV_HOME, videoFileName);

            if (videoFile.exists()) {
                // File.length() is a long; the int cast keeps sizes correct only below 2^31 bytes.
                videoFilesSize[i - 1] = (int) videoFile.length();
            } else {
                videoFilesSize[i - 1] = 0;
            }
        }
        return videoFilesSize;
    }

    /**
     * Builds the dialog and shows it before returning, so the caller gets a visible dialog and
     * must dismiss it. Because it is cancelable, the back key can also close it.
     */
    public static AlertDialog setProgressDialog(Context context, String replaceText) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setPadding(30, 30, 30, 30);
        layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layout.setLayoutParams(layoutParams);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        progressBar.setPadding(0, 0, 30, 0);
        // The progress bar reuses the layout's own params object, so both share the same size and
        // gravity settings.
        progressBar.setLayoutParams(layoutParams);

        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER;
        TextView tvText = new TextView(context);
        tvText.setText(replaceText);
        tvText.setTextColor(Color.BLACK);
        tvText.setTextSize(20);
        tvText.setLayoutParams(tvParams);
        layout.addView(progressBar);
        layout.addView(tvText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true);
        builder.setView(layout);
        AlertDialog dialog = builder.create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParam = new WindowManager.LayoutParams();
            // Runs after show(), so the attributes copied are those in effect once the dialog is
            // on screen. Only width and height are then replaced with WRAP_CONTENT, so the window
            // shrinks to the spinner and text.
            layoutParam.copyFrom(dialog.getWindow().getAttributes());
            layoutParam.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            layoutParam.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            dialog.getWindow().setAttributes(layoutParam);
        }

        return dialog;
    }
}
