/*
 * Downloads the six localized intro-video titles for the current app language, passes them to
 * in-app listeners and caches them in the local database, running as JobIntentService work.
 * onHandleWork first maps App.ISO3_CODE to a lang_id, then fetches and parses the XML, broadcasts
 * the result through sendBroadcast and stores the titles through insertOrReplaceVideoTitles. The
 * title broadcast goes out before the database comparison, so listeners do not wait on the write.
 * A non-200 reply, an I/O error or a parse error each send a failure broadcast instead.
 */
package org.teltevik.IntroGlobal.Service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class VideoTitleJobLoader extends JobIntentService {

    public static final int JOB_ID = 1001;

    /**
     * Every enqueue for this class must use the same JOB_ID, since JobIntentService requires one
     * id per service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, VideoTitleJobLoader.class, JOB_ID, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        // Shared by every failure path; sendBroadcast adds only the action and a false success
        // flag, so listeners get no titles extra.
        Intent emptyIntent = new Intent();

        HttpURLConnection connection = null;

        try {
            DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
            SQLiteDatabase db = dataBaseHelper.openDB();
            String sql = "SELECT lang_id FROM T_LANG_INFO WHERE SHORT_FILE_NM = ?";
            Cursor cursor = db.rawQuery(sql, new String[]{App.ISO3_CODE});
            String lang_id;
            // A code with no row falls back by device locale: a Korean default locale selects
            // ISO3_KOREAN, any other selects ISO3_ENGLISH. The choice is written into the static
            // App.ISO3_CODE, so later readers of that field see the fallback too.
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                lang_id = cursor.getString(0);
                cursor.close();
            } else {
                cursor.close();
                if (Locale.getDefault().getISO3Language().toLowerCase().equals(Constants.ISO3_KOREAN.toLowerCase())) {
                    App.ISO3_CODE = Constants.ISO3_KOREAN;
                } else {
                    App.ISO3_CODE = Constants.ISO3_ENGLISH;
                }
                cursor = db.rawQuery(sql, new String[]{App.ISO3_CODE});
                cursor.moveToFirst();
                lang_id = cursor.getString(0);
                cursor.close();
            }

            // Named after the fallback, so the titles stored under lang_id are of its language.
            String xmlFileName = "lang_" + App.ISO3_CODE.toLowerCase() + ".xml";
            String xmlFileURL = "http://android1.videohost.example/Intro/LangDisplay/" + xmlFileName;
            URL url = new URL(xmlFileURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");

            connection.connect();

            int responseCode = connection.getResponseCode();
            //OK
            if (responseCode == HttpURLConnection.HTTP_OK) {

                XmlPullParserFactory xmlPullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = xmlPullParserFactory.newPullParser();
                xpp.setInput(connection.getInputStream(), "UTF-8");

                // Keeps at most six titles in document order, and the idx check ignores LIST tags
                // after the sixth. With only four LIST tags, slots 4 and 5 stay null; a LIST
                // without a TITLE attribute also leaves null.
                String[] videoTitles = new String[6];
                int idx = 0;
                int eventType = xpp.getEventType();

                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && xpp.getName().equals("LIST")
                            && idx < videoTitles.length) {
                        videoTitles[idx++] = xpp.getAttributeValue(null, "TITLE");
                    }

                    eventType = xpp.next();
                }

                Intent res = new Intent();
                res.putExtra(Constants.Intent.Extra.VIDEO_TITLES, videoTitles);

                sendBroadcast(res, true);

                sql = "SELECT displayNo1, displayNo2, displayNo3, displayNo4, displayNo5, displayNo6 FROM T_CHO_CONTENTS WHERE lang_id = ?";
                cursor = db.rawQuery(sql, new String[]{lang_id});

                // A stored row is rewritten as soon as one of its six columns differs from the
                // downloaded title; break only leaves the column loop for that row.
                // TextUtils.equals treats two nulls as equal, so null slots match null columns.
                // With no stored row the titles are inserted directly.
                if (cursor.getCount() != 0) {
                    while (cursor.moveToNext()) {
                        for (int i = 0; i < 6; i++) {
                            String title = cursor.getString(i);

                            if (!TextUtils.equals(title, videoTitles[i])) {

                                insertOrReplaceVideoTitles(db, lang_id, videoTitles);
                                break;
                            }
                        }
                    }
                } else {
                    insertOrReplaceVideoTitles(db, lang_id, videoTitles);
                }

                cursor.close();
            }
            //NOT OK
            else {
                // After the failure broadcast, any language other than Korean gets the six titles
                // stored under lang_id 2 copied into the row for its own lang_id.
                sendBroadcast(emptyIntent, false);

                if (!App.ISO3_CODE.equals(Constants.ISO3_KOREAN)) {
                    sql = "SELECT displayNo1, displayNo2, displayNo3, displayNo4, displayNo5, displayNo6 FROM T_CHO_CONTENTS WHERE lang_id = 2";
                    cursor = db.rawQuery(sql, null);

                    String[] videoTitles = new String[6];
                    cursor.moveToFirst();

                    for (int i = 0; i < 6; i++) {
                        videoTitles[i] = cursor.getString(i);
                    }

                    cursor.close();

                    insertOrReplaceVideoTitles(db, lang_id, videoTitles);
                }
            }
        } catch (IOException e) {
            // URL, network and parse failures all end in the same failure broadcast; the exception
            // is only printed.
            sendBroadcast(emptyIntent, false);
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            sendBroadcast(emptyIntent, false);
            e.printStackTrace();
        } finally {
            // connection stays null when the work fails before openConnection returns.
            if (connection != null) {
                connection.disconnect();
            }
        }

        stopSelf();
    }

    /**
     * Sets VIDEO_TITLE_DOWNLOAD_COMPLETE and the success flag, then delivers through
     * LocalBroadcastManager, so only receivers registered in this process get it. The boolean
     * parameter keeps this apart from Context.sendBroadcast(Intent, String).
     */
    private void sendBroadcast(Intent intent, boolean isSuccessful) {
        intent.setAction(Constants.Intent.Action.VIDEO_TITLE_DOWNLOAD_COMPLETE);
        intent.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, isSuccessful);
        LocalBroadcastManager.getInstance(VideoTitleJobLoader.this).sendBroadcast(intent);
    }

    /**
     * lang_id goes into the statement text, while the six titles are bound in order to the six
     * placeholders, so videoTitles must hold exactly six entries. INSERT OR REPLACE replaces a row
     * that conflicts on a unique key, and TIME_STAMP gets the local current time. The transaction
     * commits only if execSQL returns normally, and db is closed in finally either way.
     */
    private void insertOrReplaceVideoTitles(SQLiteDatabase db, String lang_id, String[] videoTitles) {
        String sql = "INSERT OR REPLACE INTO T_CHO_CONTENTS (lang_id, displayNo1, displayNo2, displayNo3, " +
                "displayNo4, displayNo5,displayNo6,TIME_STAMP,DEL_YN ) VALUES(" + lang_id + ", ?, ?, ?, ?, ?, ?, datetime('now', 'localtime'), 'N');";

        db.beginTransaction();

        try {
            db.execSQL(sql, videoTitles);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
