/*
 * Downloads the main title image for the current language into Common.IMAGE_FILE_PATH, then
 * reports the outcome with one local MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE broadcast. The file name is
 * built from Constants.MAIN_TITLE_IMAGE_NAME plus the lower-cased App.ISO3_CODE plus ".png", and
 * the same name is appended to the remote folder URL.
 */
package org.teltevik.IntroGlobal.Service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;

public class TitleImageDownloader extends IntentService {

    public TitleImageDownloader() {
        super("TitleImageDownloader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent resultIntent = new Intent();
        // For example, an ISO3_CODE of "KOR" gives the prefix followed by "kor.png", used both as
        // the remote name and the local file name.
        String title = Constants.MAIN_TITLE_IMAGE_NAME+ App.ISO3_CODE.toLowerCase()+".png";// 다운로드할 파일명
        final File file = new File(Common.IMAGE_FILE_PATH, title);
        // Starts true and is cleared on a non-OK status or any exception.
        boolean isSuccessful = true; //다운로드 성공 여부
        HttpURLConnection conn = null;
        try {
            URL url = new URL("http://content.example/Intro/TopImg/"+title);

            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.connect();
            int resCode = conn.getResponseCode();
            if (resCode == HttpURLConnection.HTTP_OK) {
                // Opening the stream truncates any existing image, so the old file is replaced
                // only once a 200 response has arrived; non-OK answers leave it untouched.
                FileOutputStream fos = new FileOutputStream(file); // local file명 포함 OutputStream open
                InputStream input = conn.getInputStream(); //UrL에서 inputStream으로 받아옴.
                int len;
                byte[] buf = new byte[2048];
                // read returns -1 at end of stream, and only len bytes are written because the
                // last chunk is usually shorter than 2048.
                while ((len = input.read(buf)) != -1) {
                    fos.write(buf, 0, len);
                }
                fos.flush();//버퍼의 남아있는 데이터를 모두 내보냄.
                fos.close(); //Stream Close
                input.close();
            } else {
                conn.disconnect();
                isSuccessful = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            //다운로드 중 에러 발생시 이전파일 삭제
            if (file.exists()) {
                file.delete();
            }
            isSuccessful = false; //다운로드 실패
        } finally {
            if (conn != null) conn.disconnect();
        }
        // The broadcast is sent on every path, after the connection is released, so listeners
        // always learn the outcome.
        resultIntent.setAction(Constants.Intent.Action.MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE);
        resultIntent.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, isSuccessful);
        LocalBroadcastManager.getInstance(this).sendBroadcast(resultIntent);

        stopSelf();
    }
}
