/*
 * Performs the same remote version comparison as AppVersionChecker, but as a JobIntentService:
 * work is queued with enqueueWork and runs on a background thread managed by the support library.
 * It fetches the XML and reads the file_size text as the server version. It compares that with the
 * second dot-separated part of the installed versionName and broadcasts one of three codes
 * locally, using the same action and extra key.
 */
package org.teltevik.IntroGlobal.Service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.StringTokenizer;

import org.teltevik.IntroGlobal.Common.Constants;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class AppVersionJobChecker extends JobIntentService {

    /**
     * JobIntentService needs the same job ID for every enqueue of this class, and another job
     * class in the app must not use 1002.
     */
    public final static int JOB_ID = 1002;
    public final static int NEWEST_VERSION = 100;
    public final static int OLD_VERSION = 200;
    public final static int FAIL_TO_GETTING_VERSION_INFO = 300;

    /**
     * Callers start the check through this method instead of startService. onHandleWork does not
     * read the intent's contents.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, AppVersionJobChecker.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Uses the same marker value: a serverVersion of -1 means nothing was parsed, and the
        // result ends as FAIL_TO_GETTING_VERSION_INFO.
        int comparingResult = NEWEST_VERSION;
        int myVersion = 0;
        int serverVersion = -1;
        int eventType = -1;
        boolean countingTag = false;
        XmlPullParserFactory factory;
        XmlPullParser xpp;
        URL checkUpdateFile;
        HttpURLConnection httpURLConnection = null;

        try {
            //xml 파일(업데이트 장부)파일이 있는 사이트 주소
            checkUpdateFile = new URL("http://updates.example/Intro/VersionCheck/Intro_Version.xml");

            //xml 파일을 읽기 위해서 Http 접속
            httpURLConnection = (HttpURLConnection)checkUpdateFile.openConnection();
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.connect();

            // Non-OK responses skip parsing, so the result becomes the failure code.
            if(httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK){

                //Xml 파서 생성
                factory = XmlPullParserFactory.newInstance();
                xpp = factory.newPullParser();
                xpp.setInput(httpURLConnection.getInputStream(), "UTF-8");

                //xml 데이터 읽기
                eventType = xpp.getEventType();

                // Only text between the file_size start and end tags is parsed, and a repeated
                // element overwrites the earlier value.
                while (eventType != XmlPullParser.END_DOCUMENT){
                    switch (eventType){
                        case XmlPullParser.START_TAG:
                            if (xpp.getName().equals("file_size"))
                                countingTag = true;
                            break;
                        case XmlPullParser.END_TAG:
                            if (xpp.getName().equals("file_size"))
                                countingTag = false;
                            break;
                        case XmlPullParser.TEXT:
                            if (countingTag)
                                serverVersion = Integer.valueOf(xpp.getText());
                            break;
                    }
                    eventType = xpp.next();
                }

                //현재 설치된 버전 읽기
                StringTokenizer tokenizer = new StringTokenizer(getPackageManager()
                        .getPackageInfo(getPackageName(), 0)
                        .versionName, ".");
                // Skips the first part of versionName. For "2.7.1", myVersion becomes 7, so a
                // server value of 8 reports OLD_VERSION and 7 or lower reports NEWEST_VERSION.
                tokenizer.nextToken();
                myVersion = Integer.parseInt(tokenizer.nextToken());
            }

            if (serverVersion == -1){
                comparingResult = FAIL_TO_GETTING_VERSION_INFO;
            }else if (myVersion < serverVersion) {
                comparingResult = OLD_VERSION;
            }

        }catch (IOException e){
            e.printStackTrace();
            // After a late failure, a positive server version that was already read reports
            // OLD_VERSION without comparing it to the installed version, because myVersion may
            // still be 0.
            if (serverVersion == -1){
                comparingResult = FAIL_TO_GETTING_VERSION_INFO;
            }else if (serverVersion > 0){
                comparingResult = OLD_VERSION;
            }
        }catch (XmlPullParserException e){
            e.printStackTrace();
            if (serverVersion == -1){
                comparingResult = FAIL_TO_GETTING_VERSION_INFO;
            }else if (serverVersion > 0){
                comparingResult = OLD_VERSION;
            }
        }catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            if (serverVersion == -1){
                comparingResult = FAIL_TO_GETTING_VERSION_INFO;
            }else if (serverVersion > 0){
                comparingResult = OLD_VERSION;
            }
        }finally {
            // Runs on success and on failure, so the connection is released before broadcasting.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        Intent returningResult = new Intent();
        returningResult.setAction(Constants.Intent.Action.APP_VERSION_CHECK_COMPLETE);
        returningResult.putExtra(Constants.Intent.Extra.APP_VERSION_COMPARING_RESULT, comparingResult);

        // LocalBroadcastManager delivers only to receivers registered in this process for
        // APP_VERSION_CHECK_COMPLETE.
        LocalBroadcastManager.getInstance(this).sendBroadcast(returningResult);

        stopSelf();
    }

    @Override
    public void onDestroy() {
        // Only hands off to JobIntentService's own cleanup, with no extra teardown.
        super.onDestroy();
    }
}
