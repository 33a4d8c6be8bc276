/*
 * Lists the languages that have a row in T_CHO_CONTENTS and lets the user switch to one of them.
 * The constructor joins T_LANG_INFO with T_CHO_CONTENTS on lang_id. It reads each row's native
 * name, Korean name and SHORT_FILE_NM into a String array, then wraps each row in a LanguageInfo.
 * Binding puts a row's code on its container as the tag. onClick saves that tag as the ISO3 code
 * in preferences and App.ISO3_CODE, then finishes the host activity with LANGUAGE_CHANGED.
 */
package org.teltevik.IntroGlobal.Adapter;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.teltevik.IntroGlobal.Activity.LanguageSelectingActivity;
import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.teltevik.IntroGlobal.R;

public class SelectLanguageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private LanguageSelectingActivity mContext;
    private ArrayList<LanguageInfo> mLanguageList = new ArrayList<>();

    public SelectLanguageAdapter(Context context) {
        // The context must be a LanguageSelectingActivity, or the cast throws ClassCastException;
        // onClick sets its result and finishes it.
        mContext = (LanguageSelectingActivity) context;
        String[][] array;
        //language name(Origin), language name(Korean), ISO3 code
        SQLiteDatabase db = new DataBaseHelper(null).openDB();
        // The inner join keeps only languages with a T_CHO_CONTENTS row. A lang_id listed there
        // twice yields the same language twice. With no ORDER BY, rows come in whatever order
        // SQLite returns.
        Cursor cursor = db.rawQuery("select LANG_ETC, LANG_KOR, SHORT_FILE_NM from T_LANG_INFO A inner join T_CHO_CONTENTS B on (A.lang_id = B.lang_id);", null);
        // The array is sized from getCount() before reading, so each getPosition() value has a
        // slot. For example, three rows fill indexes 0, 1 and 2.
        array = new String[cursor.getCount()][3];
        while (cursor.moveToNext()) {
            array[cursor.getPosition()][0] = cursor.getString(0);
            array[cursor.getPosition()][1] = cursor.getString(1);
            array[cursor.getPosition()][2] = cursor.getString(2);
        }

        cursor.close();
        // The array order, which is also the cursor order, becomes the order of rows on screen.
        for (String[] a : array) {
            mLanguageList.add(new LanguageInfo(a[0], a[1], a[2]));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.language_list_row, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        LanguageInfo languageInfo = mLanguageList.get(position);
        viewHolder.mTvOrigin.setText(languageInfo.getOriginLanguageName());
        // Always shows the LANG_KOR column, whatever the device locale.
        viewHolder.mTvDevice.setText(languageInfo.getLanguageName());
        // The tag holds the code itself rather than the position, so onClick needs no list lookup.
        viewHolder.container.setTag(languageInfo.getISO3Code());

        // One listener, the adapter, serves every row.
        viewHolder.container.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mLanguageList.size();
    }

    @Override
    public void onClick(View v) {
        // String.valueOf turns the tag back into text; a null tag would be stored as the text
        // "null".
        mContext.getSharedPreferences(Constants.INTRO_GLOBAL_PREFERENCES, 0).edit().putString(Constants.Preference.ISO3_CODE, String.valueOf(v.getTag())).apply();
        App.ISO3_CODE = String.valueOf(v.getTag());
        // The starting activity can tell this result apart from LANGUAGE_ADDED and BACK_PRESSED.
        mContext.setResult(Constants.Activity.ResultCode.LANGUAGE_CHANGED);
        mContext.finish();
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout container;
        private TextView mTvOrigin;
        private TextView mTvDevice;

        private ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            mTvOrigin = v.findViewById(R.id.tv_origin);
            mTvDevice = v.findViewById(R.id.tv_device);
        }
    }

    /**
     * Immutable holder for one joined row: native name, Korean name and code, in the order the
     * query selects them.
     */
    private class LanguageInfo {
        private final String mOriginLanguageName;
        private final String mLanguageName;
        private final String mISO3Code;

        private LanguageInfo(String originLanguageName, String languageName, String ISO3Code) {
            mOriginLanguageName = originLanguageName;
            mLanguageName = languageName;
            mISO3Code = ISO3Code;
        }

        private String getOriginLanguageName() {
            return mOriginLanguageName;
        }

        private String getLanguageName() {
            return mLanguageName;
        }

        private String getISO3Code() {
            return mISO3Code;
        }
    }
}
