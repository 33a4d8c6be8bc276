package org.teltevik.IntroGlobal.Common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

/**
 * Opens the app database that Initialization copies from the assets to external storage. The
 * path does not depend on the context, so callers may pass null.
 */
public class DataBaseHelper {

    public DataBaseHelper(Context context) {
    }

    /**
     * Returns the writable database; the caller closes it.
     */
    public SQLiteDatabase openDB() {
        String path = Environment.getExternalStorageDirectory() + Common.FILES_HOME + Constants.INTRO_GLOBAL_DB_NM;
        return SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }
}
