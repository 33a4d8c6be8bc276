/*
 * Fetches the list of available languages and shows it for adding. onCreate starts the dot
 * animation, registers Receiver for LANGUAGES_INFORMATION_READING_COMPLETE and only then starts
 * LanguageInformationReader, so the result cannot arrive unheard. On success the received
 * Languages fill the RecyclerView through AddingLanguageAdapter and the loading views are hidden;
 * on failure a toast is shown and the screen closes.
 */
package org.teltevik.IntroGlobal.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import org.teltevik.IntroGlobal.Adapter.AddingLanguageAdapter;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.POJO.Languages;
import org.teltevik.IntroGlobal.R;
import org.teltevik.IntroGlobal.Service.LanguageInformationReader;

public class LanguageAddingActivity extends AppCompatActivity {

    /**
     * Drives the loading animation by reposting itself, and is dropped once the list is shown.
     */
    private Handler mHandler;
    private Receiver mReceiver;
    private TextView mTvLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_language_activity);

        setActionBar();

        mTvLoading = findViewById(R.id.tv_loading);

        // Animates the trailing dots of the loading text every 500 ms
        mHandler = new Handler(new Handler.Callback() {
            private StringBuilder mSb = new StringBuilder(getString(R.string.loading));

            @Override
            public boolean handleMessage(Message msg) {
                // With base text X the ticks show X., X.., X..., and then X. again once two dots
                // are removed.
                if (!mSb.toString().endsWith("...")) {
                    mSb.append(".");
                } else {
                    mSb.delete(mSb.length() - 2, mSb.length());
                }
                mTvLoading.setText(mSb);

                // The callback reposts through the field, so it must never run after the field is
                // set to null.
                mHandler.sendEmptyMessageDelayed(0, 500);

                return false;
            }
        });
        mHandler.sendEmptyMessageDelayed(0, 500);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.Intent.Action.LANGUAGES_INFORMATION_READING_COMPLETE);
        mReceiver = new Receiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        Intent intent = new Intent(this, LanguageInformationReader.class);
        startService(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // mHandler is null once the list has arrived; until then a tick is pending.
        if (mHandler != null) {
            mHandler.removeMessages(0);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
    }

    /**
     * Clears the Toolbar's own title and makes the layout's title view close this screen when
     * tapped.
     */
    private void setActionBar() {
        Toolbar mToolbar = findViewById(R.id.tb_select_language);
        mToolbar.setTitle(null);

        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        tvToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setSupportActionBar(mToolbar);
    }

    private class Receiver extends BroadcastReceiver {


        @Override
        public void onReceive(Context context, Intent intent) {
            String action = "";
            if (intent.getAction() != null) {
                action = intent.getAction();
            }
            switch (action) {
                case Constants.Intent.Action.LANGUAGES_INFORMATION_READING_COMPLETE:

                    // A missing IS_SUCCESSFUL extra counts as failure.
                    if (intent.getBooleanExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false)) {
                        RecyclerView recyclerView = findViewById(R.id.rv_language_list);
                        LinearLayoutManager manager = new LinearLayoutManager(LanguageAddingActivity.this);
                        recyclerView.setLayoutManager(manager);

                        Languages iLanguages = intent.getParcelableExtra(Constants.Intent.Extra.LANGUAGE_DATA);
                        // The rows come from iLanguages.Languages; the parcelable extra is read
                        // only on the success path.
                        AddingLanguageAdapter adapter = new AddingLanguageAdapter(LanguageAddingActivity.this, iLanguages.Languages);
                        recyclerView.setAdapter(adapter);

                        ProgressBar progressBar = findViewById(R.id.pb_loading);
                        // The pending tick is removed before the field is nulled; a tick left in
                        // the queue would reach mHandler.sendEmptyMessageDelayed through a null
                        // field and throw.
                        mHandler.removeMessages(0);
                        mHandler = null;
                        progressBar.setVisibility(View.GONE);
                        mTvLoading.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(LanguageAddingActivity.this, R.string.msg_fail_to_load_language_info, Toast.LENGTH_SHORT).show();
                        // After finish, onDestroy still stops the animation and unregisters the
                        // receiver.
                        finish();
                    }
                    break;
                default:
            }
        }
    }

}
