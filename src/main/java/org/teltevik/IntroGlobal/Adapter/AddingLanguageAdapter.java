/*
 * Shows the languages the user has not added yet and lets them pick one to add. The constructor
 * copies the given list and drops each entry whose lang_id has a row in T_CHO_CONTENTS. Binding
 * tags each row with its position, and onClick uses that tag to index the filtered list. For an
 * entry whose MEDIA_YN is "Y", it stores SHORT_FILE_NM as the ISO3 code in preferences and
 * App.ISO3_CODE, then finishes the host activity with LANGUAGE_ADDED. Any other entry gets a toast
 * and the activity stays open.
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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.teltevik.IntroGlobal.Activity.LanguageAddingActivity;
import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.teltevik.IntroGlobal.POJO.LanguageInformation;
import org.teltevik.IntroGlobal.R;

public class AddingLanguageAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private LanguageAddingActivity mContext;
    private List<LanguageInformation> mLanguages;
    /**
     * Computed once per adapter from the device's default locale. It is true when the three-letter
     * language code equals Korea's, and binding then shows the Korean name column instead of the
     * English one.
     */
    private final boolean mIsKorean = Locale.getDefault().getISO3Language().equals(Locale.KOREA.getISO3Language());

    public AddingLanguageAdapter(Context context, List<LanguageInformation> lists) {
        // The context must be a LanguageAddingActivity, or the cast throws ClassCastException;
        // onClick uses it to set the result and finish.
        mContext = (LanguageAddingActivity) context;
        // Works on a copy, so the removals below leave the caller's list unchanged.
        mLanguages = new ArrayList<>(lists);

        SQLiteDatabase db = new DataBaseHelper(mContext).openDB();
        Cursor cursor = db.rawQuery("select lang_id from T_CHO_CONTENTS;", null);
        while (cursor.moveToNext()) {
            // Each lang_id row removes at most one matching entry. The break leaves the for-each
            // right after remove, so the iterator never advances over the changed list. If two
            // entries shared a lang_id, one of them would stay listed.
            for (LanguageInformation languageInformation : mLanguages) {
                if (languageInformation.lang_id.equals(cursor.getString(0))) {
                    mLanguages.remove(languageInformation);
                    break;
                }
            }
        }
        db.close();
        cursor.close();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.language_list_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;

        // position indexes the filtered list, not the list passed to the constructor.
        LanguageInformation languageInformation = mLanguages.get(position);
        viewHolder.tvOrigin.setText(languageInformation.LANG_ETC);

        if (mIsKorean) {
            viewHolder.tvDevice.setText(languageInformation.LANG_KOR);
        } else {
            viewHolder.tvDevice.setText(languageInformation.LANG_ENG);
        }

        // The tag is the boxed position that onClick unboxes. The adapter itself is the single
        // listener for every row.
        viewHolder.container.setTag(position);
        viewHolder.container.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return mLanguages.size();
    }

    @Override
    public void onClick(View v) {
        int index = (int) v.getTag();
        LanguageInformation languageInformation = mLanguages.get(index);
        // The match is case-sensitive, so only exactly "Y" counts, and MEDIA_YN must not be null.
        if (languageInformation.MEDIA_YN.equals("Y")) {
            // apply() updates the in-memory preferences at once and writes to disk later. Setting
            // App.ISO3_CODE as well makes the new code visible in this process immediately.
            mContext.getSharedPreferences(Constants.INTRO_GLOBAL_PREFERENCES, 0).edit().putString(Constants.Preference.ISO3_CODE, languageInformation.SHORT_FILE_NM).apply();
            App.ISO3_CODE = languageInformation.SHORT_FILE_NM;

            mContext.setResult(Constants.Activity.ResultCode.LANGUAGE_ADDED);
            mContext.finish();
        } else {
            Toast.makeText(mContext, R.string.msg_no_intro, Toast.LENGTH_SHORT).show();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ConstraintLayout container;
        TextView tvOrigin;
        TextView tvDevice;

        private ViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.container);
            tvOrigin = v.findViewById(R.id.tv_origin);
            tvDevice = v.findViewById(R.id.tv_device);
        }
    }
}
