/*
 * Does the same work as the job-based reader, but as an IntentService started with startService,
 * which handles queued intents one at a time on its own worker thread. It downloads the language
 * JSON, parses it with Gson, and broadcasts LANGUAGES_INFORMATION_READING_COMPLETE with the parsed
 * Languages attached. It then upserts each entry into T_LANG_INFO and broadcasts
 * LANGUAGE_TABLE_UPDATE_COMPLETE. A non-OK response or an IOException still sends both actions,
 * with IS_SUCCESSFUL false.
 */
package org.teltevik.IntroGlobal.Service;

import android.app.IntentService;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.teltevik.IntroGlobal.POJO.LanguageInformation;
import org.teltevik.IntroGlobal.POJO.Languages;

public class LanguageInformationReader extends IntentService {

    /**
     * IntentService needs a name for its worker thread, passed here.
     */
    public LanguageInformationReader() {
        super("LanguageInformationReader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Fixed source address; nothing in the incoming intent is read.
        final String url = "http://content.example/Intro/T_LANG_INFO.json";
        HttpURLConnection conn = null;
        Intent BroadCastIntent = new Intent();

        try {
            conn = (HttpURLConnection)(new URL(url).openConnection());
            conn.setRequestMethod("GET");
            conn.connect();
            int resCode = conn.getResponseCode();
            // Any status other than 200 skips reading and sends both failure broadcasts.
            if (resCode == HttpURLConnection.HTTP_OK) {
                InputStream stream = conn.getInputStream();
                StringBuilder strRes = new StringBuilder();
                String readString;
                BufferedReader buffer = new BufferedReader(new InputStreamReader(stream));
                // Lines are appended without their terminators, which JSON tolerates since
                // whitespace between tokens does not matter.
                while ((readString = buffer.readLine()) != null) {
                    strRes.append(readString);
                }
                stream.close();

                // Field names in the JSON must match those in Languages and LanguageInformation
                // for Gson to fill them.
                Languages lang_info = new Gson().fromJson(strRes.toString(), Languages.class);

                //Parcelable 넘겨주기 준비
                Bundle bundle = new Bundle();
                bundle.putParcelable(Constants.Intent.Extra.LANGUAGE_DATA, lang_info);

                //LanguageInfo reading completed~!!!
                BroadCastIntent.setAction(Constants.Intent.Action.LANGUAGES_INFORMATION_READING_COMPLETE);
                BroadCastIntent.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, true);
                BroadCastIntent.putExtras(bundle);
                // Sent before the table update, so listeners get the list even while rows are
                // still being written.
                LocalBroadcastManager.getInstance(this).sendBroadcast(BroadCastIntent);

                SQLiteDatabase sqLiteDatabase;
                DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
                sqLiteDatabase = dataBaseHelper.openDB();

                // A single array is reused for each row; bound values are taken at each execSQL
                // call, and the eight slots follow the table's column order because VALUES names
                // no columns.
                String[] lang_values = new String[8];
                for(LanguageInformation item : lang_info.Languages) {
                    lang_values[0] = item.lang_id;
                    lang_values[1] = item.LANG_KOR;
                    lang_values[2] = item.LANG_ENG;
                    lang_values[3] = item.LANG_ETC;
                    lang_values[4] = item.SORT_SEQ;
                    lang_values[5] = item.SHORT_FILE_NM;
                    lang_values[6] = item.LANG_YN;
                    lang_values[7] = item.MEDIA_YN;
                    // If a row clashes with a unique key, SQLite replaces it, so rerunning the
                    // download refreshes entries rather than failing.
                    sqLiteDatabase.execSQL("INSERT OR REPLACE INTO T_LANG_INFO VALUES(?, ?, ?, ?, ?, ?, ?, ?)", lang_values);
                }

                //T_LANG_INFO 테이블 작업 완료 알림~!!!
                Intent UpdateDT = new Intent();
                UpdateDT.setAction(Constants.Intent.Action.LANGUAGE_TABLE_UPDATE_COMPLETE);
                UpdateDT.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, true);
                LocalBroadcastManager.getInstance(this).sendBroadcast(UpdateDT);
                sqLiteDatabase.close();
            } else {
                //LanguageInfo reading completed~!!!
                BroadCastIntent.setAction(Constants.Intent.Action.LANGUAGES_INFORMATION_READING_COMPLETE);
                // On a non-OK status both actions go out marked false, with no LANGUAGE_DATA extra
                // attached.
                BroadCastIntent.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(BroadCastIntent);

                //T_LANG_INFO 테이블 작업 완료 알림~!!!
                Intent UpdateDT = new Intent();
                UpdateDT.setAction(Constants.Intent.Action.LANGUAGE_TABLE_UPDATE_COMPLETE);
                UpdateDT.putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false);
                LocalBroadcastManager.getInstance(this).sendBroadcast(UpdateDT);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A failed read completes both steps too, as an unsuccessful answer does above.
            LocalBroadcastManager.getInstance(this).sendBroadcast(BroadCastIntent
                    .setAction(Constants.Intent.Action.LANGUAGES_INFORMATION_READING_COMPLETE).putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false));
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(Constants.Intent.Action.LANGUAGE_TABLE_UPDATE_COMPLETE)
                    .putExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false));
        } finally {
            // Releases the connection on every path, including after an IOException.
            if (conn != null) conn.disconnect();
        }
        stopSelf();


    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null means no client can bind; the service is only started.
        return null;
    }
}
