/*
 * Prepares the app on its first screen and then hands off to MainActivity. onCreate starts a dot
 * animation on the loading text, registers a local receiver, creates the storage directories,
 * copies the bundled database when it is absent, creates a marker file and makes sure the language
 * table has a row for App.ISO3_CODE. Two flags record the setup and the language step.
 * goMainIntroGlobal leaves only once both are true, and it is called from onCreate and from the
 * receiver, so whichever step finishes last triggers the move.
 */
package org.teltevik.IntroGlobal.Activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.teltevik.IntroGlobal.Common.NetworkUtils;
import org.teltevik.IntroGlobal.R;
import org.teltevik.IntroGlobal.Service.LanguageInformationJobReader;
import org.teltevik.IntroGlobal.Service.LanguageInformationReader;

public class Initialization extends Activity {
    /**
     * Set directly by updateLanguageTable, or later by InitReceiver when the reader's broadcast
     * arrives.
     */
    private boolean mIsLanguageUpdateComplete = false;
    /**
     * Set only after all the synchronous setup steps in onCreate have run.
     */
    private boolean mIsInitializationComplete = false;

    private TextView mTvLoading;
    private Handler mHandler;
    private InitReceiver mReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initialization_activity);

        mTvLoading = findViewById(R.id.tv_loading);

        // Animates the trailing dots of the loading text every 500 ms
        mHandler = new Handler(new Handler.Callback() {
            private StringBuilder mSb = new StringBuilder(getString(R.string.loading));

            @Override
            public boolean handleMessage(Message msg) {
                // The text grows one dot per tick until it ends in "..." and then drops two dots,
                // so a base text X shows X., X.., X..., X., X.. and so on.
                if (!mSb.toString().endsWith("...")) {
                    mSb.append(".");
                } else {
                    mSb.delete(mSb.length() - 2, mSb.length());
                }
                mTvLoading.setText(mSb);

                // The handler reposts itself, so the animation keeps ticking every 500 ms until
                // onDestroy removes the pending tick.
                mHandler.sendEmptyMessageDelayed(0, 500);

                return false;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 500);

        // The receiver is registered before updateLanguageTable starts the reader, so the
        // completion broadcast cannot arrive unheard.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.Intent.Action.LANGUAGE_TABLE_UPDATE_COMPLETE);
        mReceiver = new InitReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        // The directories must exist before copyDatabase writes into the files directory, and the
        // database must exist before updateLanguageTable queries it.
        InitializeDir();
        createNoMedia();
        updateLanguageTable();

        mIsInitializationComplete = true;

        // If the language step already finished synchronously, this moves on at once; otherwise
        // nothing happens here and the receiver makes the same call later.
        goMainIntroGlobal();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        mHandler.removeMessages(0);
        // Matches the registration in onCreate, so a late broadcast no longer reaches this
        // activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Creates the four app directories under external storage when they are missing and then seeds
     * the database file; mkdirs also creates missing parents, and its result is ignored.
     */
    private void InitializeDir() {
        File dataDir = new File(Environment.getExternalStorageDirectory() + Common.INTRO_GLOBAL_HOME);
        File fileDir = new File(Environment.getExternalStorageDirectory() + Common.FILES_HOME);
        File imageDir = new File(Environment.getExternalStorageDirectory() + Common.IMAGE_HOME);
        File tmpDir = new File(Environment.getExternalStorageDirectory() + Common.MOV_TEMP);

        if (!dataDir.exists()) {
            dataDir.mkdirs();
        }
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        if (!tmpDir.exists()) {
            tmpDir.mkdirs();
        }

        // The bundled database is copied only when no file exists at this path, so an existing
        // database is never overwritten.
        File file = new File(Environment.getExternalStorageDirectory() + Common.FILES_HOME + Constants.INTRO_GLOBAL_DB_NM);
        if (!file.exists()) {
            copyDatabase(file);
        }
    }

    /**
     * Copies the database asset into the given file in 1024-byte chunks.
     */
    private void copyDatabase(File file) {
        try {
            AssetManager assetManager = getAssets();
            InputStream inputStream = assetManager.open(Constants.INTRO_GLOBAL_DB_NM);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            int length;
            // read returns -1 at end of stream, and each write uses only the length actually read,
            // so a short final chunk is not padded.
            while ((length = bufferedInputStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bufferedOutputStream.write(buffer, 0, length);
            }

            bufferedOutputStream.flush();
            fileOutputStream.close();
            bufferedOutputStream.close();
            inputStream.close();
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();

            // A failed copy deletes the partial file, so the existence check in InitializeDir
            // retries the copy on the next run instead of keeping a truncated database.
            file.delete();
        }
    }

    /**
     * Creates an empty file at the NO_MEDIA path once; a failure is only logged and does not stop
     * initialization.
     */
    private void createNoMedia() {
        File nomedia = new File(Environment.getExternalStorageDirectory() + Common.NO_MEDIA);
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The language step is done at once when T_LANG_INFO already has a row for App.ISO3_CODE.
     * Otherwise a reader is started and its broadcast finishes the step. Offline, ISO3_CODE falls
     * back to the locale default and the step is done at once.
     */
    private void updateLanguageTable() {
        DataBaseHelper dataBaseHelper = new DataBaseHelper(this);
        SQLiteDatabase db = dataBaseHelper.openDB();
        Cursor cursor = db.rawQuery("SELECT lang_id FROM T_LANG_INFO WHERE SHORT_FILE_NM = ?", new String[]{App.ISO3_CODE});
        // No row for the current code means the language data still has to be fetched.
        if (cursor.getCount() == 0) {
            if (NetworkUtils.isConnected(this)) {
                // From Android O on, the reader is enqueued through LanguageInformationJobReader;
                // below that it runs as a started service. After either start, InitReceiver waits
                // for LANGUAGE_TABLE_UPDATE_COMPLETE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent jobIntent = new Intent(Initialization.this, LanguageInformationJobReader.class);
                    LanguageInformationJobReader.enqueueWork(Initialization.this, jobIntent);
                } else {
                    Intent intent = new Intent(this, LanguageInformationReader.class);
                    startService(intent);
                }
            } else {
                setSelectedLanguageAsDefault();
                mIsLanguageUpdateComplete = true;
            }
        } else {
            mIsLanguageUpdateComplete = true;
        }
        // No branch returns early, so the cursor and database are closed on every path.
        cursor.close();
        db.close();
    }

    /**
     * Picks Korean when the device's default language has the same ISO3 code as Locale.KOREA and
     * English otherwise, like App's startup fallback; it changes only the in-memory App.ISO3_CODE.
     */
    private void setSelectedLanguageAsDefault() {
        if (Locale.getDefault().getISO3Language().toLowerCase()
                .equals(Locale.KOREA.getISO3Language().toLowerCase())) {
            App.ISO3_CODE = Constants.ISO3_KOREAN;
        } else {
            App.ISO3_CODE = Constants.ISO3_ENGLISH;
        }
    }

    private void goMainIntroGlobal() {
        if (mIsInitializationComplete && mIsLanguageUpdateComplete) {
            Intent intent = new Intent(Initialization.this, MainActivity.class);
            // If a MainActivity is already in the task, CLEAR_TOP removes the activities above it
            // and SINGLE_TOP hands it this intent instead of recreating it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            // Finishing keeps back from returning to the loading screen.
            finish();
        }
    }

    /**
     * Completes the language step when the update broadcast arrives, whether the update succeeded
     * or not.
     */
    private class InitReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A null action becomes the empty string because switching on a null String throws a
            // NullPointerException; it then falls to the default case.
            String action = "";
            if (intent.getAction() != null) {
                action = intent.getAction();
            }
            switch (action) {
                case Constants.Intent.Action.LANGUAGE_TABLE_UPDATE_COMPLETE:
                    mIsLanguageUpdateComplete = true;
                    // A missing extra reads as false, so both a failure and an absent flag fall
                    // back to the device-locale language.
                    if (!intent.getBooleanExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false)) {
                        setSelectedLanguageAsDefault();
                    }
                    goMainIntroGlobal();
                    break;
                default:
            }
        }
    }
}
