/*
 * Lists the languages to choose from through SelectLanguageAdapter and lets the user open
 * LanguageAddingActivity from the menu. Leaving by back or by the toolbar title returns
 * BACK_PRESSED to the caller, while a LANGUAGE_ADDED result from the adding screen is passed up
 * and closes this screen too.
 */
package org.teltevik.IntroGlobal.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import org.teltevik.IntroGlobal.Adapter.SelectLanguageAdapter;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.NetworkUtils;
import org.teltevik.IntroGlobal.R;

public class LanguageSelectingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_language_activity);

        setActionBar();

        RecyclerView recyclerView = findViewById(R.id.rv_language_list);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        SelectLanguageAdapter adapter = new SelectLanguageAdapter(this);

        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.language_selecting_activity_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The adding screen opens only when NetworkUtils reports a connection; otherwise a long
        // toast asks the user to connect.
        if (item.getItemId() == R.id.add_language) {
            if (NetworkUtils.isConnected(this)) {
                Intent intent = new Intent(this, LanguageAddingActivity.class);
                // The request code is matched in onActivityResult.
                startActivityForResult(intent, Constants.Activity.RequestCode.LANGUAGE_ADDING_ACTIVITY);
            } else {
                Toast.makeText(this, getResources().getString(R.string.msg_inform_connect), Toast.LENGTH_LONG).show();
            }
        }

        // Returns false for every item, including the add item handled above.
        return false;
    }

    /**
     * Clears the Toolbar's own title and wires the separate title view to leave the screen.
     */
    private void setActionBar() {
        Toolbar mToolbar = findViewById(R.id.tb_select_language);
        mToolbar.setTitle(null);

        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);

        tvToolbarTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving by the title or by back returns BACK_PRESSED, which differs from the
                // LANGUAGE_ADDED passed up from the adding screen.
                setResult(Constants.Activity.ResultCode.BACK_PRESSED);
                finish();
            }
        });

        setSupportActionBar(mToolbar);
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        setResult(Constants.Activity.ResultCode.BACK_PRESSED);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only LANGUAGE_ADDED from the adding screen closes this screen and is forwarded. Any other
        // result keeps it open.
        if (requestCode == Constants.Activity.RequestCode.LANGUAGE_ADDING_ACTIVITY
                && resultCode == Constants.Activity.ResultCode.LANGUAGE_ADDED) {
            // Forwards the same code without a data intent.
            setResult(resultCode);
            finish();
        }
    }
}
