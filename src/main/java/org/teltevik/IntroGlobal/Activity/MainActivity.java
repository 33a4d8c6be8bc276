/*
 * Runs the home screen, which lists six intro videos for the current language; each card's view
 * tag holds that video's Constants.FileState value. onCreate binds six-slot widget arrays,
 * registers MainReceiver with LocalBroadcastManager, then starts background work (enqueueWork on
 * Android O and later, startService before that) to load titles, the header image and video
 * versions. Those results come back as local broadcasts that MainReceiver turns into titles, icons
 * and tags. A tap on a card goes through running(), which picks local playback, a
 * download-or-stream dialog or a stop dialog from the tag. Starting and cancelling a download are
 * both requests to VideoDownloader, told apart by the IS_DOWNLOAD_SERVICE extra.
 */
package org.teltevik.IntroGlobal.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.Group;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.transitionseverywhere.TransitionManager;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Common.Common;
import org.teltevik.IntroGlobal.Common.Constants;
import org.teltevik.IntroGlobal.Common.DataBaseHelper;
import org.teltevik.IntroGlobal.Common.NetworkUtils;
import org.teltevik.IntroGlobal.R;
import org.teltevik.IntroGlobal.Service.AppVersionChecker;
import org.teltevik.IntroGlobal.Service.AppVersionJobChecker;
import org.teltevik.IntroGlobal.Service.TitleImageDownloader;
import org.teltevik.IntroGlobal.Service.TitleImageJobDownloader;
import org.teltevik.IntroGlobal.Service.VideoDownloader;
import org.teltevik.IntroGlobal.Service.VideoTitleJobLoader;
import org.teltevik.IntroGlobal.Service.VideoTitleLoader;
import org.teltevik.IntroGlobal.Service.VideoVersionChecker;
import org.teltevik.IntroGlobal.Service.VideoVersionJobChecker;
import org.teltevik.IntroGlobal.sub.IntroVideoStream;
import org.teltevik.IntroGlobal.sub.VideoPlayer;

/**
 * Registers itself as the click listener for all six card views, so onClick receives every card
 * tap and must map a view id back to a 1-based video number.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Language code of the videos on screen. It is copied from App.ISO3_CODE at construction and
     * re-read only in onActivityResult after a language change, so every query, file name and stop
     * request in this class uses this copy rather than the global.
     */
    private String mISO3Code;
    /**
     * Kept as a field so onDestroy can unregister the same instance that onCreate registered.
     */
    private MainReceiver mReceiver;
    /**
     * The six arrays below run in parallel, with one slot per card; video number n (1 to 6) lives
     * at index n - 1 in each. The group holds the progress bar and size text that are shown only
     * while a download runs.
     */
    private Group[] mGroupArray;
    /**
     * Each card's tag doubles as its state: an Integer from Constants.FileState, or null until
     * something sets it. onClick, running and both stopDownloading overloads read it.
     */
    private View[] mViewArray;
    private TextView[] mTvItemTitleArray;
    private ImageView[] mIvCheckArray;
    private ProgressBar[] mPbArray;
    private TextView[] mTvProgressArray;
    /**
     * Time of the first back press in a pending double-press exit. It starts at 0, so the very
     * first press always counts as a first press.
     */
    private long mBackPressStart;
    private boolean press_BACK;
    /**
     * Root passed to TransitionManager.beginDelayedTransition, so visibility and icon changes made
     * right after that call animate.
     */
    private ViewGroup mViewGroup;

    /**
     * The arrays are sized 6 to match the six cards in intro_main. onCreate fills every slot
     * before any other method indexes them.
     */
    public MainActivity(){ super(); this.mISO3Code = App.ISO3_CODE; press_BACK = false;
    this.mGroupArray = new Group[6]; this.mViewArray = new View[6]; this.mTvItemTitleArray = new TextView[6];
    this.mIvCheckArray = new ImageView[6]; this.mPbArray = new ProgressBar[6]; this.mTvProgressArray = new TextView[6];}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.intro_main);

        // Widgets Setting
        Toolbar toolbar = findViewById(R.id.tb_main);
        this.mViewGroup = findViewById(R.id.container);
        // All six slots of every array are filled here. Later code indexes them directly by video
        // number minus one, so a card added to the layout also needs an array slot and a case in
        // onClick.
        this.mGroupArray[0] = findViewById(R.id.group_first);
        this.mGroupArray[1] = findViewById(R.id.group_second);
        this.mGroupArray[2] = findViewById(R.id.group_third);
        this.mGroupArray[3] = findViewById(R.id.group_fourth);
        this.mGroupArray[4] = findViewById(R.id.group_fifth);
        this.mGroupArray[5] = findViewById(R.id.group_sixth);
        this.mViewArray[0] = findViewById(R.id.view_first);
        this.mViewArray[1] = findViewById(R.id.view_second);
        this.mViewArray[2] = findViewById(R.id.view_third);
        this.mViewArray[3] = findViewById(R.id.view_fourth);
        this.mViewArray[4] = findViewById(R.id.view_fifth);
        this.mViewArray[5] = findViewById(R.id.view_sixth);
        this.mTvItemTitleArray[0] = findViewById(R.id.tv_item_title_first);
        this.mTvItemTitleArray[1] = findViewById(R.id.tv_item_title_second);
        this.mTvItemTitleArray[2] = findViewById(R.id.tv_item_title_third);
        this.mTvItemTitleArray[3] = findViewById(R.id.tv_item_title_fourth);
        this.mTvItemTitleArray[4] = findViewById(R.id.tv_item_title_fifth);
        this.mTvItemTitleArray[5] = findViewById(R.id.tv_item_title_sixth);
        this.mIvCheckArray[0] = findViewById(R.id.iv_check_first);
        this.mIvCheckArray[1] = findViewById(R.id.iv_check_second);
        this.mIvCheckArray[2] = findViewById(R.id.iv_check_third);
        this.mIvCheckArray[3] = findViewById(R.id.iv_check_fourth);
        this.mIvCheckArray[4] = findViewById(R.id.iv_check_fifth);
        this.mIvCheckArray[5] = findViewById(R.id.iv_check_sixth);
        this.mPbArray[0] = findViewById(R.id.pb_first);
        this.mPbArray[1] = findViewById(R.id.pb_second);
        this.mPbArray[2] = findViewById(R.id.pb_third);
        this.mPbArray[3] = findViewById(R.id.pb_fourth);
        this.mPbArray[4] = findViewById(R.id.pb_fifth);
        this.mPbArray[5] = findViewById(R.id.pb_sixth);
        this.mTvProgressArray[0] = findViewById(R.id.tv_first_progress);
        this.mTvProgressArray[1] = findViewById(R.id.tv_second_progress);
        this.mTvProgressArray[2] = findViewById(R.id.tv_third_progress);
        this.mTvProgressArray[3] = findViewById(R.id.tv_fourth_progress);
        this.mTvProgressArray[4] = findViewById(R.id.tv_fifth_progress);
        this.mTvProgressArray[5] = findViewById(R.id.tv_sixth_progress);

        // Action Bar Registration
        setSupportActionBar(toolbar);

        // Click Listener Setting
        for (View view : this.mViewArray) view.setOnClickListener(this);

        // Register BroadCast Receiver on LocalBroadcastManager
        IntentFilter intentFilter = new IntentFilter();
        // Each action added here has a matching case in MainReceiver.onReceive; an action left out
        // of the filter would never reach the receiver.
        intentFilter.addAction(Constants.Intent.Action.APP_VERSION_CHECK_COMPLETE);
        intentFilter.addAction(Constants.Intent.Action.VIDEO_VERSION_CHECK_COMPLETE);
        intentFilter.addAction(Constants.Intent.Action.VIDEO_TITLE_DOWNLOAD_COMPLETE);
        intentFilter.addAction(Constants.Intent.Action.MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE);
        intentFilter.addAction(Constants.Intent.Action.VIDEO_DOWNLOAD_COMPLETE);
        intentFilter.addAction(Constants.Intent.Action.UPDATE_PROGRESS);
        // Registration happens before updateMainActivity starts the background loaders.
        // LocalBroadcastManager does not hold broadcasts for receivers registered later, so
        // completions sent early would otherwise be lost.
        mReceiver = new MainReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

        // Set Widgets Using Queried Data
        updateMainActivity();

        // App version check
        if(NetworkUtils.isConnected(this)){
            // The app version check runs only when NetworkUtils reports a connection. Its result
            // arrives as APP_VERSION_CHECK_COMPLETE and is handled by MainReceiver.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppVersionJobChecker.enqueueWork(this, new Intent(this, AppVersionJobChecker.class));
            }else startService(new Intent(this, AppVersionChecker.class));
        }
    }

    /**
     * Global Language Choice Button Update
     * Main Logo Image Update
     * Intro Video Title Update
     * Video State Check
     */
    private void updateMainActivity() {

        // Global Language Choice Button Update
        setLanguageButton();
        // Main Logo Image Update
        setTitleImage();
        // Intro Video Title Update
        updateVideoTitles();
        // Video State Check
        updateFileStateImages();
    }

    /**
     * Labels the language button with T_LANG_INFO.LANG_ETC for mISO3Code and wires the click that
     * opens LanguageSelectingActivity. If no row matches the code, the button text is left empty.
     */
    private void setLanguageButton(){

        // Choice Button Setting
        Button btnLangChoice = findViewById(R.id.btn_lang_choice);

        // Button Title Setting
        SQLiteDatabase database = new DataBaseHelper(null).openDB();
        // Stays empty when the query finds no row for mISO3Code.
        String textLangName = "";
        Cursor cursor = database.rawQuery("select LANG_ETC from T_LANG_INFO WHERE SHORT_FILE_NM = ?",
                new String[]{this.mISO3Code});
        // Only the first matching row is used; any further rows are ignored.
        if(cursor.moveToNext()){
            textLangName = cursor.getString(0);
        }
        cursor.close();
        btnLangChoice.setText(textLangName);

        // OnClickListener Setting
        btnLangChoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Becomes true if any card is tagged DOWNLOADING. Null tags (state not yet known)
                // are skipped before the int cast, which would otherwise fail on them.
                boolean boolVideoDownload = false;

                for(View view : mViewArray){
                    if(view.getTag() != null && (int) view.getTag() == Constants.FileState.DOWNLOADING){
                        boolVideoDownload = true;
                        break;
                    }
                }

                // While a download runs, the user has to confirm the language change. Confirming
                // sends stop requests for every active download before switching.
                if(boolVideoDownload){
                    new AlertDialog.Builder(MainActivity.this)
                            .setTitle(R.string.app_name)
                            .setMessage(R.string.msg_language_changing_when_downloading)
                            .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    stopDownloading();
                                    // Every card is marked LOADING before leaving, replacing
                                    // states that belonged to the previous language until a new
                                    // version-check result sets them again.
                                    for(int i = 0; i < 6; i++){
                                        mViewArray[i].setTag(Constants.FileState.LOADING);
                                    }
                                    Intent intent = new Intent(MainActivity.this, LanguageSelectingActivity.class);
                                    // The result is handled in onActivityResult under the
                                    // LANGUAGE_SELECTING_ACTIVITY request code, which decides
                                    // whether the whole screen or only the file states are
                                    // refreshed.
                                    startActivityForResult(intent, Constants.Activity.RequestCode.LANGUAGE_SELECTING_ACTIVITY);
                                }
                            })
                            .setNegativeButton(R.string.bt_cancel, null)
                            .show();

                }else{
                    // With no download running, the same reset and navigation happen without a
                    // prompt.
                    for(int i = 0; i < 6; i++){
                        mViewArray[i].setTag(Constants.FileState.LOADING);
                    }
                    Intent intent = new Intent(MainActivity.this, LanguageSelectingActivity.class);
                    startActivityForResult(intent, Constants.Activity.RequestCode.LANGUAGE_SELECTING_ACTIVITY);
                }
            }
        });
    }

    /**
     * Korean and English use bundled header drawables. Any other language uses a downloaded PNG
     * named MAIN_TITLE_IMAGE_NAME + lowercased code + ".png" under Common.IMAGE_FILE_PATH; for
     * code "FRA" that is MAIN_TITLE_IMAGE_NAME + "fra.png".
     */
    private void setTitleImage(){
        ImageView titleImageView = findViewById(R.id.bg_header_view);

        switch (this.mISO3Code){
            case Constants.ISO3_KOREAN:
                titleImageView.setImageResource(R.drawable.bgtop_kor);
                break;
            case Constants.ISO3_ENGLISH:
                titleImageView.setImageResource(R.drawable.bgtop_eng);
                break;
            default:
                String imageFileName = Constants.MAIN_TITLE_IMAGE_NAME + mISO3Code.toLowerCase() + ".png";
                File file = new File(Common.IMAGE_FILE_PATH + imageFileName);
                // When the file is missing, the view keeps its current image. The downloader is
                // started, and MainReceiver sets either the file or the English fallback once
                // MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE arrives.
                if(file.exists()){
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    titleImageView.setImageBitmap(bitmap);
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TitleImageJobDownloader.enqueueWork(this, new Intent(this, TitleImageJobDownloader.class));
                }else startService(new Intent(this, TitleImageDownloader.class));
                break;
        }
    }

    /**
     * Only starts the title loader, with no network check here. The six titles are applied when
     * VIDEO_TITLE_DOWNLOAD_COMPLETE arrives, falling back to the local database on failure.
     */
    private void updateVideoTitles(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VideoTitleJobLoader.enqueueWork(this, new Intent(this, VideoTitleJobLoader.class));
        }else startService(new Intent(this, VideoTitleLoader.class));
    }

    /**
     * Only starts the version checker. Card icons and tags change when
     * VIDEO_VERSION_CHECK_COMPLETE arrives in MainReceiver, not here.
     */
    private void updateFileStateImages(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VideoVersionJobChecker.enqueueWork(this, new Intent(this, VideoVersionJobChecker.class));
        }else startService(new Intent(this, VideoVersionChecker.class));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_activity_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    /**
     * Looks up the language label first because both menu items build their dialog title or
     * message from it.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        SQLiteDatabase database = new DataBaseHelper(null).openDB();
        String textLangName = "";
        Cursor cursor = database.rawQuery("select LANG_ETC from T_LANG_INFO WHERE SHORT_FILE_NM = ?",
                new String[]{this.mISO3Code});
        if(cursor.moveToNext()){
            textLangName = cursor.getString(0);
        }
        cursor.close();

        int id = item.getItemId();
        switch (id){
            case R.id.all_download:
                // Downloading everything is offered only when a connection exists; otherwise a
                // short network-error toast is shown.
                if(NetworkUtils.isConnected(this)){
                    String msgDownload = getString(R.string.tt_all) + " " + getString(R.string.msg_q_data_download)
                            + "\n\n" + getString(R.string.notify_network_charge);
                    new AlertDialog.Builder(this)
                            .setTitle(" [ " + textLangName + " ] " + getString(R.string.msg_VideoDownload))
                            .setMessage(msgDownload)
                            .setPositiveButton(getResources().getString(R.string.noti_all_download),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The no-argument overload starts downloads for all
                                            // six videos.
                                            downloadVideo();
                                        }
                            })
                            .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                            .show();
                }else Toast.makeText(this, getResources().getString(R.string.err_network), Toast.LENGTH_SHORT).show();
                break;

            case R.id.file_delete:
                // Lists files under the external storage directory plus Common.MOV_HOME whose
                // names start with VIDEO_FILE_NAME followed by the lowercased language code. This
                // prefix match only decides whether the delete dialog appears at all.
                String[] listFile = new File(Environment.getExternalStorageDirectory() +
                        Common.MOV_HOME).list(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        if(name.startsWith(Constants.VIDEO_FILE_NAME + mISO3Code.toLowerCase())) return true;
                        else return false;
                    }
                });

                // File.list returns null when the directory does not exist or cannot be read, so
                // both null and an empty result lead to the msg_pre_delete toast.
                if (listFile != null && listFile.length > 0){
                    new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.noti_confirm_delete))
                            .setMessage("[ " + textLangName + " ] " + getResources().getString(R.string.msg_q_confirm_delete))
                            .setPositiveButton(getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Stop requests go out for every card tagged DOWNLOADING
                                    // before the files are removed. deleteVideoFiles then resets
                                    // all six cards to NO_VIDEO_IN_DEVICE.
                                    stopDownloading();
                                    deleteVideoFiles();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                            .show();
                }else Toast.makeText(this, getResources().getString(R.string.msg_pre_delete), Toast.LENGTH_SHORT).show();

                break;
        }

        return false;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        stopDownloading();
    }

    @Override
    public void onClick(View v) {
        // A null tag means no state has been assigned to the card yet, so the tap is ignored
        // instead of reaching the int cast in running().
        if(v.getTag() == null) return;
        // Card ids and their iv_check ids map to the same 1-based number. For example, view_third
        // or iv_check_third calls running(3), which reads index 2.
        switch (v.getId()){
            case R.id.view_first:
            case R.id.iv_check_first:
                this.running(1); break;

            case R.id.view_second:
            case R.id.iv_check_second:
                this.running(2); break;

            case R.id.view_third:
            case R.id.iv_check_third:
                this.running(3); break;

            case R.id.view_fourth:
            case R.id.iv_check_fourth:
                this.running(4); break;

            case R.id.view_fifth:
            case R.id.iv_check_fifth:
                this.running(5); break;

            case R.id.view_sixth:
            case R.id.iv_check_sixth:
                this.running(6); break;
        }
    }

    /**
     * videoNumber must be 1 to 6. It reads the card's state from its tag and dispatches on it; a
     * state with no case here does nothing.
     */
    public void running(int videoNumber){
        int state = (int) mViewArray[videoNumber - 1].getTag();
        switch (state){
            case Constants.FileState.EQUAL:
                playVideoUsingLocalFile(videoNumber);
                break;

            case Constants.FileState.NEED_UPDATE:    //이전버전 동영상이 존재하는 경우
                // With a connection the user can download the newer version or stream it. Offline,
                // the older local file is played instead.
                if(NetworkUtils.isConnected(this)) {
                    showDialogForDownloadingOrStreaming(videoNumber);
                }else playVideoUsingLocalFile(videoNumber);

                break;

            case Constants.FileState.NO_VIDEO_IN_DEVICE:
                // Without a local file there is nothing to play offline, so only a
                // connect-to-network toast is shown.
                if(NetworkUtils.isConnected(this)) {
                    showDialogForDownloadingOrStreaming(videoNumber);
                }else Toast.makeText(this, getResources().getString(R.string.msg_inform_connect), Toast.LENGTH_LONG).show();

                break;

            case Constants.FileState.NO_VIDEO_IN_SERVER:
                // No server copy exists for this video, so a toast is shown and nothing is played.
                Toast.makeText(this, getString(R.string.msg_prev_version), Toast.LENGTH_LONG).show();
                break;

            case Constants.FileState.DOWNLOADING:
                // A tap on a card that is downloading offers to cancel that download.
                showDialogForStopDownloading(videoNumber);
                break;
        }
    }

    /**
     * Passes only the video number to VideoPlayer, so the player has to resolve the file itself.
     * It requires external storage to be in the MEDIA_MOUNTED state.
     */
    private void playVideoUsingLocalFile(int videoNumber){
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.contentEquals(Environment.MEDIA_MOUNTED)){
            Intent intent = new Intent(MainActivity.this, VideoPlayer.class);
            intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);
            startActivity(intent);
        }else Toast.makeText(this, getResources()
                .getString(R.string.msg_insert_sd_card), Toast.LENGTH_LONG).show();
    }

    /**
     * Offers three choices: download the file, play it as a stream, or cancel, which closes the
     * dialog with no action.
     */
    private void showDialogForDownloadingOrStreaming(int videoNumber){
        new AlertDialog.Builder(MainActivity.this)
                .setTitle(getResources().getString(R.string.noti))
                .setMessage(getResources().getString(R.string.msg_how_to_play))
                //다운로드 버튼
                .setPositiveButton(getResources().getString(R.string.bt_download),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                downloadVideo(videoNumber);
                            }
                        })
                //실재생버튼
                .setNeutralButton(getResources().getString(R.string.bt_real_play),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                playStreaming(videoNumber);
                            }
                        })
                //취소버튼
                .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                .show();
    }

    //다운로드 서비스 실행하는 기능
    private void downloadVideo(int videoNumber){
        // On a mobile connection the user must confirm first; on any other connection the same
        // steps run at once. Both paths show the card's progress group, switch its icon to
        // ic_close and tag it DOWNLOADING before starting VideoDownloader, so a tap during the
        // download reaches showDialogForStopDownloading.
        if(NetworkUtils.isMobileConnected(this)){
            new AlertDialog.Builder(MainActivity.this)
                    .setTitle(getResources().getString(R.string.noti))
                    .setMessage(getResources().getString(R.string.msg_network_playing))
                    .setPositiveButton(getResources().getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The transition begins before the visibility and icon changes so that
                            // those changes animate.
                            TransitionManager.beginDelayedTransition(mViewGroup);
                            //카드뷰 프로그래스바와 TEXT가 나오게
                            mGroupArray[videoNumber - 1].setVisibility(View.VISIBLE);
                            //이미지뷰를 취소버튼 이미지로
                            mIvCheckArray[videoNumber - 1].setImageResource(R.drawable.ic_close);
                            //버튼이 취소버튼처럼 동작하게(멈출수있게)
                            mViewArray[videoNumber - 1].setTag(Constants.FileState.DOWNLOADING);
                            //서비스 인텐트 전달과 시작
                            Intent serviceIntent = new Intent (MainActivity.this, VideoDownloader.class);
                            // IS_DOWNLOAD_SERVICE true asks VideoDownloader to download. The stop
                            // paths send the same service false along with the language code.
                            serviceIntent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, true);
                            serviceIntent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);
                            startService(serviceIntent);

                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                    .show();
        }else {
            // Same steps as the confirmed path above, run without a prompt when the connection is
            // not mobile.
            TransitionManager.beginDelayedTransition(mViewGroup);
            //카드뷰 프로그래스바와 TEXT가 나오게


            mGroupArray[videoNumber - 1].setVisibility(View.VISIBLE);

            //이미지뷰를 취소버튼 이미지로
            mIvCheckArray[videoNumber - 1].setImageResource(R.drawable.ic_close);

            //버튼이 취소버튼처럼 동작하게(멈출수있게)
            mViewArray[videoNumber - 1].setTag(Constants.FileState.DOWNLOADING);

            //서비스 인텐트 전달과 시작
            Intent serviceIntent = new Intent (this, VideoDownloader.class);
            serviceIntent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, true);
            serviceIntent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);
            //다운로드 서비스 실행
            startService(serviceIntent);
        }
    }

    /**
     * Starts all six downloads, with one VideoDownloader request per video numbered 1 to 6. On
     * mobile data it first shows the msg_warning_cellular confirmation.
     */
    private void downloadVideo(){
        if(NetworkUtils.isMobileConnected(this)){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.noti))
                    .setMessage(getResources().getString(R.string.msg_warning_cellular))
                    .setPositiveButton(getResources().getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TransitionManager.beginDelayedTransition(mViewGroup);
                            for(int i = 0; i < 6; i++) {
                                //카드뷰 프로그래스바와 TEXT가 나오게
                                mGroupArray[i].setVisibility(View.VISIBLE);
                                //이미지뷰를 취소버튼 이미지로
                                mIvCheckArray[i].setImageResource(R.drawable.ic_close);
                                //버튼이 취소버튼처럼 동작하게(멈출수있게)
                                mViewArray[i].setTag(Constants.FileState.DOWNLOADING);
                                //서비스 인텐트 전달과 시작
                                Intent intent = new Intent(MainActivity.this, VideoDownloader.class);
                                intent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, true);
                                // Loop index i is 0-based, and the service expects 1-based
                                // numbers, so i = 0 sends video 1.
                                intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, i + 1);
                                //다운로드 서비스 실행
                                startService(intent);
                            }
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                    .show();
        }else {
            TransitionManager.beginDelayedTransition(mViewGroup);
            // Same loop as the confirmed branch, run without a prompt when the connection is not
            // mobile.
            for(int i = 0; i < 6; i++) {
                //카드뷰 프로그래스바와 TEXT가 나오게
                mGroupArray[i].setVisibility(View.VISIBLE);
                //이미지뷰를 취소버튼 이미지로
                mIvCheckArray[i].setImageResource(R.drawable.ic_close);
                //버튼이 취소버튼처럼 동작하게(멈출수있게)
                mViewArray[i].setTag(Constants.FileState.DOWNLOADING);
                //서비스 인텐트 전달과 시작
                Intent intent = new Intent(this, VideoDownloader.class);
                intent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, true);
                intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, i + 1);
                //다운로드 서비스 실행
                startService(intent);
            }
        }
    }
    //스트리밍 재생 - 모바일 네트워크일 때 팝업 띄우는 기능
    public void playStreaming(int videoNumber){

        // The extra tells IntroVideoStream which of the six videos to stream. On mobile data
        // playback starts only after the user confirms.
        Intent intentStreaming = new Intent(this, IntroVideoStream.class);
        intentStreaming.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);  //어떤 인트로 영상비디오인지 구분해줌

        // 모바일 네트워크일 때
        if(NetworkUtils.isMobileConnected(this)){
            new AlertDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.noti))
                    .setMessage(getResources().getString(R.string.msg_network_playing))
                    .setPositiveButton(getResources().getString(R.string.bt_play), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(intentStreaming);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.bt_cancel),
                            null)
                    .show();
        }
        else startActivity(intentStreaming);
    }


    /**
     * Only a confirmation sends the stop request. The card state is left as DOWNLOADING until
     * MainReceiver handles the resulting broadcast.
     */
    private void showDialogForStopDownloading(int videoNumber){
        new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.noti))
                .setMessage(getResources().getString(R.string.msg_want_to_stop_downloading))
                .setPositiveButton(getResources().getString(R.string.bt_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        stopDownloading(videoNumber);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.bt_cancel), null)
                .show();
    }

    /**
     * This only requests a stop and changes no UI. MainReceiver resets the card if a
     * STOP_DOWNLOADING result arrives for this video number.
     */
    private void stopDownloading(int videoNumber){
        Intent intent = new Intent(this, VideoDownloader.class);
        intent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, false);
        intent.putExtra(Constants.Intent.Extra.ISO3_CODE, mISO3Code);
        intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, videoNumber);
        startService(intent);
    }

    /**
     * Sends one stop request for each card tagged DOWNLOADING. Cards with null or other tags are
     * skipped, so with no active downloads it sends nothing.
     */
    private void stopDownloading(){
        for(int i = 0; i < 6; i++){
            if(mViewArray[i].getTag() != null && (int) mViewArray[i].getTag() == Constants.FileState.DOWNLOADING){
                Intent intent = new Intent(this, VideoDownloader.class);
                intent.putExtra(Constants.Intent.Extra.IS_DOWNLOAD_SERVICE, false);
                intent.putExtra(Constants.Intent.Extra.ISO3_CODE, mISO3Code);
                intent.putExtra(Constants.Intent.Extra.VIDEO_NUMBER, i + 1);
                startService(intent);
            }
        }
    }

    public void onBackPressed() {
        // A second press counts only within 2000 ms of the first. For example, a first press at
        // t=10000 shows the toast; a press at 11500 (1500 ms later) exits, while one at 12500
        // (2500 ms later) clears the flag and starts over.
        if (System.currentTimeMillis() - this.mBackPressStart > 2000) {
            this.press_BACK = false;
        }

        if (!this.press_BACK) {
            this.press_BACK = true;
            this.mBackPressStart = System.currentTimeMillis();
            Toast.makeText(this, this.getResources().getString(R.string.msg_exit_back), Toast.LENGTH_LONG).show();
        }else{
            // Exit path: the activity is finished, the task is moved to the back, and then the
            // app's own process is killed.
            finish();
            moveTaskToBack(true);

            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Deletes the exact file names Common.getVideoFileName gives for videos 1 to 6 in mISO3Code,
     * skipping any that do not exist. It then resets every card to the download icon and
     * NO_VIDEO_IN_DEVICE and shows a toast with the language label.
     */
    public void deleteVideoFiles() {
        File file;
        for (int videoNumber = 1; videoNumber <= 6; videoNumber++) {
            file = new File(Environment.getExternalStorageDirectory() +
                    Common.MOV_HOME, Common.getVideoFileName(this.mISO3Code, videoNumber));
            if (file.exists()) {
                file.delete();
            }
        }

        // The progress groups are not hidden here, so only icons and tags change for all six
        // cards.
        TransitionManager.beginDelayedTransition(mViewGroup);
        for(int i = 0; i < 6; i++){
            mIvCheckArray[i].setImageResource(R.drawable.btn_download);
            mViewArray[i].setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);
        }

        // Stays empty if T_LANG_INFO has no row for the code, and the toast then shows "[  ]"
        // before the message.
        String textLangName = "";
        SQLiteDatabase database = new DataBaseHelper(this).openDB();
        Cursor cursor = database.rawQuery
                ("select LANG_ETC from T_LANG_INFO WHERE SHORT_FILE_NM = ?", new String[]{mISO3Code});
        if(cursor.moveToNext()) {
            textLangName = cursor.getString(0);
        }
        cursor.close();
        Toast.makeText(this, "[ " + textLangName + " ] " + getResources().getString(R.string.msg_ok_delete), Toast.LENGTH_SHORT).show();
    }

    //동영상 다운로드 cause에 의한 파일삭제
    public void deleteVideoFiles_cause(int videoNumber) {
        // Single-video form of deleteVideoFiles: it removes one file, resets only that card and
        // shows the same toast.
        File file = new File(Environment.getExternalStorageDirectory() +
                Common.MOV_HOME, Common.getVideoFileName(this.mISO3Code, videoNumber));
        if (file.exists()) {
            file.delete();
        }

        // Only the index videoNumber - 1 is reset; the other five cards keep their state.
        TransitionManager.beginDelayedTransition(mViewGroup);
        //다운받기 버튼으로 바꿈
        mIvCheckArray[videoNumber - 1].setImageResource(R.drawable.btn_download);
        //데이터 파일 삭제상태로 바꿈
        mViewArray[videoNumber - 1].setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);

        String textLangName = "";
        SQLiteDatabase database = new DataBaseHelper(this).openDB();
        Cursor cursor = database.rawQuery
                ("select LANG_ETC from T_LANG_INFO WHERE SHORT_FILE_NM = ?", new String[]{mISO3Code});
        if(cursor.moveToNext()) {
            textLangName = cursor.getString(0);
        }
        cursor.close();
        Toast.makeText(this, "[ " + textLangName + " ] " + getResources().getString(R.string.msg_ok_delete), Toast.LENGTH_SHORT).show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            // LANGUAGE_CHANGED and LANGUAGE_ADDED re-read App.ISO3_CODE and refresh the whole
            // screen. BACK_PRESSED only rechecks file states. Any other result code changes nothing.
            case Constants.Activity.RequestCode.LANGUAGE_SELECTING_ACTIVITY:
                switch (resultCode){
                    case Constants.Activity.ResultCode.LANGUAGE_CHANGED:
                        this.mISO3Code = App.ISO3_CODE;
                        updateMainActivity();
                        break;
                    case Constants.Activity.ResultCode.LANGUAGE_ADDED:
                        this.mISO3Code = App.ISO3_CODE;
                        updateMainActivity();
                        break;
                    case Constants.Activity.ResultCode.BACK_PRESSED:
                        updateFileStateImages();
                        break;
                }
                break;
        }
    }




    /**
     * Non-static inner class, so it can update the activity's widget arrays and mISO3Code
     * directly. LocalBroadcastManager delivers to it on the main thread, which makes these view
     * changes allowed.
     */
    private class MainReceiver extends BroadcastReceiver {

        /**
         * Holds the last toast from showToast so the next call can cancel it; repeated stop
         * results therefore replace one another instead of queuing.
         */
        private Toast mToast;

        @Override
        public void onReceive(Context context, Intent intent) {

            // A null action is mapped to "" because a switch on a null String throws
            // NullPointerException; an empty action matches no case.
            String actionString = (intent.getAction() != null) ? intent.getAction() : "";

            switch (actionString){

                case Constants.Intent.Action.VIDEO_VERSION_CHECK_COMPLETE:
                    // Video Version Checking With Server
                    TransitionManager.beginDelayedTransition(mViewGroup);
                    // Expected to hold at least six FileState values, where index i is video i +
                    // 1; the loop reads exactly six of them.
                    int[] fileStates = intent.getIntArrayExtra(Constants.Intent.Extra.VIDEO_COMPARING_RESULT);
                    // For each card the icon is chosen from the state, and then the tag is set
                    // from the same array entry, which may have been rewritten below.
                    for(int i = 0; i < 6; i++){
                        switch (fileStates[i]){
                            case Constants.FileState.EQUAL:
                                mIvCheckArray[i].setImageResource(R.drawable.btn_arrow);
                                break;

                            case Constants.FileState.NEED_UPDATE:
                                mIvCheckArray[i].setImageResource(R.drawable.btn_update);
                                break;

                            case Constants.FileState.NO_VIDEO_IN_DEVICE:
                                mIvCheckArray[i].setImageResource(R.drawable.btn_download);
                                break;

                            // Shows the same arrow as EQUAL, but the tag keeps NO_VIDEO_IN_SERVER,
                            // so a tap shows the msg_prev_version toast instead of playing.
                            case Constants.FileState.NO_VIDEO_IN_SERVER:
                                mIvCheckArray[i].setImageResource(R.drawable.btn_arrow);
                                break;

                            // A card still downloading keeps the cancel icon, so a tap continues
                            // to offer a stop.
                            case Constants.FileState.DOWNLOADING:
                                mIvCheckArray[i].setImageResource(R.drawable.ic_close);
                                break;

                            // The server result could not be obtained, so the state falls back to
                            // local evidence: an existing file is treated as EQUAL and playable,
                            // and a missing one becomes NO_VIDEO_IN_DEVICE.
                            case Constants.FileState.FAIL_TO_GET_DATA: // 파일 존재 여부 확인 필요
                                File videoFile = new File(Environment.getExternalStorageDirectory() +
                                        Common.MOV_HOME, Common.getVideoFileName(mISO3Code, i + 1));
                                if(videoFile.exists()) {
                                    mIvCheckArray[i].setImageResource(R.drawable.btn_arrow);
                                    fileStates[i] = Constants.FileState.EQUAL;
                                } else {
                                    mIvCheckArray[i].setImageResource(R.drawable.btn_download);
                                    fileStates[i] = Constants.FileState.NO_VIDEO_IN_DEVICE;
                                } break;
                        }
                        // The tag is set even for states that matched no case above; in that case
                        // the icon is left as it was.
                        mViewArray[i].setTag(fileStates[i]);
                    }
                    break;

                // Sent during a download. The video number is 1-based, the progress value goes to
                // the bar unchanged, and the byte count is formatted by Formatter.formatFileSize
                // into a readable size string.
                case Constants.Intent.Action.UPDATE_PROGRESS:
                    int videoNumber = intent.getIntExtra(Constants.Intent.Extra.VIDEO_NUMBER, -1);
                    // 다운로드 프로그래스바 완성치 지정
                    int barProgress = intent.getIntExtra(Constants.Intent.Extra.DOWNLOAD_PROGRESS, -1);
                    int currentFileSize = intent.getIntExtra(Constants.Intent.Extra.CURRENT_FILE_SIZE, -1);
                    mPbArray[videoNumber - 1].setProgress(barProgress);
                    mTvProgressArray[videoNumber - 1].setText(Formatter.formatFileSize(MainActivity.this, currentFileSize));
                    break;

                case Constants.Intent.Action.VIDEO_DOWNLOAD_COMPLETE:
                    // The 1-based VIDEO_NUMBER is converted to an array index here. From this
                    // point videoIndex is 0-based, including when it is passed to
                    // initProgress().
                    int videoIndex = intent.getIntExtra(Constants.Intent.Extra.VIDEO_NUMBER, -1) - 1;
                    // Selects one of the VideoDownloader outcome constants. A value matching none
                    // of them changes nothing for the card.
                    int downloadingResult = intent.getIntExtra(Constants.Intent.Extra.DOWNLOADING_RESULT, -1);
                    View itemView = mViewArray[videoIndex];
                    ImageView checkedView = mIvCheckArray[videoIndex];

                    switch (downloadingResult){
                        // Success makes the card playable: arrow icon, EQUAL tag, progress cleared
                        // and the progress group hidden.
                        case VideoDownloader.DOWNLOADING_SUCCESS:
                            checkedView.setImageResource(R.drawable.btn_arrow);
                            itemView.setTag(Constants.FileState.EQUAL);
                            initProgress(videoIndex);
                            // 다운받으면 카드뷰 프로그래스바가 안보이게
                            mGroupArray[videoIndex].setVisibility(View.GONE);
                            break;

                        // The progress is always cleared. The icon and tag are reset only if the
                        // group is still visible, so a card whose group was already hidden keeps
                        // its current state. The toast goes through showToast, so stopping several
                        // downloads in a row shows one message at a time.
                        case VideoDownloader.STOP_DOWNLOADING:
                            initProgress(videoIndex);
                            if(mGroupArray[videoIndex].getVisibility() != View.GONE) {
                                // 취소버튼 눌렀을때 카드뷰 프로그래스바와 TEXT가 안보이게
                                mGroupArray[videoIndex].setVisibility(View.GONE);
                                mIvCheckArray[videoIndex].setImageResource(R.drawable.btn_download);
                                mViewArray[videoIndex].setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);
                            }
                            showToast(getString(R.string.msg_video_download_stopped));
                            break;

                        // Each failure case below hides the progress group and returns the card to
                        // the download icon and NO_VIDEO_IN_DEVICE; they differ only in the toast
                        // shown.
                        case VideoDownloader.NO_INTERNET_CONNECTION:
                            TransitionManager.beginDelayedTransition(mViewGroup);
                            // 실패했을때 카드뷰 프로그래스바가 안보이게
                            mGroupArray[videoIndex].setVisibility(View.GONE);
                            checkedView.setImageResource(R.drawable.btn_download);
                            itemView.setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);
                            Toast.makeText(MainActivity.this, getResources()
                                    .getString(R.string.msg_inform_connect), Toast.LENGTH_LONG).show();
                            break;

                        // Same reset as the network failure, with a message asking for an SD card.
                        case VideoDownloader.NO_SD_CARD:
                            TransitionManager.beginDelayedTransition(mViewGroup);
                            // 메모리카드 없을때 실패했을때 카드뷰 프로그래스바가 안보이게
                            mGroupArray[videoIndex].setVisibility(View.GONE);
                            checkedView.setImageResource(R.drawable.btn_download);
                            itemView.setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);
                            Toast.makeText(MainActivity.this, getResources()
                                    .getString(R.string.msg_insert_sd_card), Toast.LENGTH_LONG).show();
                            break;

                        // The toast joins two formatted sizes: the server's file size, read as an
                        // int extra, and the available storage, read as a long extra.
                        case VideoDownloader.NOT_ENOUGH_STORAGE_SPACE:
                            TransitionManager.beginDelayedTransition(mViewGroup);
                            // 용량부족홛때 실패했을때 카드뷰 프로그래스바가 안보이게
                            mGroupArray[videoIndex].setVisibility(View.GONE);
                            checkedView.setImageResource(R.drawable.btn_download);
                            itemView.setTag(Constants.FileState.NO_VIDEO_IN_DEVICE);
                            String fileSize = Formatter.formatFileSize(MainActivity.this, intent.getIntExtra(Constants.Intent.Extra.VIDEO_SIZE_OF_SERVER, -1));
                            String availableSize = Formatter.formatFileSize(MainActivity.this, intent.getLongExtra(Constants.Intent.Extra.AVAILABLE_STORAGE_MEMORY, -1));
                            Toast.makeText(MainActivity.this, getResources()
                                    .getString(R.string.msg_err_insufficient1) + fileSize
                                    + getResources().getString(R.string.msg_sufficient) + availableSize, Toast.LENGTH_LONG).show();
                            break;
                    } break;
                // On success the six titles come straight from the VIDEO_TITLES extra. On failure
                // they are read from the local database for mISO3Code.
                case Constants.Intent.Action.VIDEO_TITLE_DOWNLOAD_COMPLETE:
                    // 네트워크 파일이 올바르게 다운로드된 경우
                    if(intent.getBooleanExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false)){
                        String[] itemTitleArray = intent.getStringArrayExtra(Constants.Intent.Extra.VIDEO_TITLES);
                        // 동영상 아이템 제목 값 설정
                        for(int i = 0; i < 6; i++){
                            mTvItemTitleArray[i].setText(itemTitleArray[i]);
                        }
                    }else{
                        // 실패한 경우에는 Local DataBase에서 제목 정보를 얻어와야 한다
                        String[] videoTitles = new String[6];
                        SQLiteDatabase database = new DataBaseHelper(null).openDB();
                        // Returns a single row of six display-name columns from T_CHO_CONTENTS for
                        // the language whose SHORT_FILE_NM matches the bound code; column i
                        // becomes the title of card i.
                        Cursor cursor = database.rawQuery
                                ("SELECT A.displayNo1, A.displayNo2," +
                                        "A.displayNo3, A.displayNo4, A.displayNo5, A.displayNo6 " +
                                        "FROM T_CHO_CONTENTS A " +
                                        "INNER JOIN T_LANG_INFO B ON " +
                                        "((select B.lang_id where SHORT_FILE_NM = ?) = A.lang_id)",
                                        new String[]{mISO3Code});
                        // With no row for the current language, the titles fall back to Korean
                        // when the device's ISO 639-2 language matches Locale.KOREA's code
                        // ("kor"), and to English otherwise.
                        if(cursor.getCount() != 0){
                            // 해당 언어에 맞는 쿼리 값을 받아왔을 때
                            cursor.moveToFirst();
                            for(int i = 0; i < 6; i++){
                                videoTitles[i] = cursor.getString(i);
                            }
                        }else{
                            // The first cursor is closed before it is replaced by the fallback
                            // query; the final close below then closes whichever cursor was
                            // assigned last.
                            cursor.close();
                            // 해당 언어에 맞는 쿼리 값이 없을 때 영어와 한국어 중 기기언어를 따라간다
                            String languageCode = Locale.getDefault().getISO3Language().toLowerCase();
                            String korCode = Locale.KOREA.getISO3Language().toLowerCase();

                            if(languageCode.equals(korCode)){
                                // 한국어일 때
                                cursor = database.rawQuery
                                        ("SELECT A.displayNo1, A.displayNo2," +
                                                "A.displayNo3, A.displayNo4, A.displayNo5, A.displayNo6 " +
                                                "FROM T_CHO_CONTENTS A " +
                                                "INNER JOIN T_LANG_INFO B ON " +
                                                "((select B.lang_id where SHORT_FILE_NM = ?) = A.lang_id)",
                                                new String[]{Constants.ISO3_KOREAN});
                                // The fallback reads the first row of the Korean query without
                                // checking the row count.
                                cursor.moveToFirst();
                                for(int i = 0; i < 6; i++){
                                    videoTitles[i] = cursor.getString(i);
                                }
                            }else{
                                // 영어일 때
                                cursor = database.rawQuery
                                        ("SELECT A.displayNo1, A.displayNo2," +
                                                "A.displayNo3, A.displayNo4, A.displayNo5, A.displayNo6 " +
                                                "FROM T_CHO_CONTENTS A " +
                                                "INNER JOIN T_LANG_INFO B ON " +
                                                "((select B.lang_id where SHORT_FILE_NM = ?) = A.lang_id)",
                                                new String[]{Constants.ISO3_ENGLISH});
                                // Same read for English, used for any device language other than
                                // Korean.
                                cursor.moveToFirst();
                                for(int i = 0; i < 6; i++){
                                    videoTitles[i] = cursor.getString(i);
                                }
                            }
                        }
                        // Both the cursor and the database are closed here, on this failure path
                        // only.
                        cursor.close();
                        database.close();

                        // 동영상 아이템 제목 값 설정
                        for(int i = 0; i < 6; i++){
                            mTvItemTitleArray[i].setText(videoTitles[i]);
                        }
                    }
                    break;
                // On success the downloaded PNG for mISO3Code is decoded and shown. On failure the
                // bundled English banner is used, whatever the current language is.
                case Constants.Intent.Action.MAIN_TOP_IMAGE_DOWNLOAD_COMPLETE:
                    // Set Title Image of Current Language
                    ImageView titleImageView = findViewById(R.id.bg_header_view);
                    if(intent.getBooleanExtra(Constants.Intent.Extra.IS_SUCCESSFUL, false)){
                        // 이미지 파일 설정
                        String imageFileName = Constants.MAIN_TITLE_IMAGE_NAME + mISO3Code.toLowerCase() + ".png";
                        File file = new File(Common.IMAGE_FILE_PATH + imageFileName);
                        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        titleImageView.setImageBitmap(bitmap);
                    }else{
                        // 이미지 파일 설정
                        titleImageView.setImageResource(R.drawable.bgtop_eng);
                    }
                    break;
                // NEWEST_VERSION does nothing, and OLD_VERSION offers to open
                // Common.PLAY_STORE_INSTALL with ACTION_VIEW. Any value matching neither constant,
                // including the -1 default, is ignored.
                case Constants.Intent.Action.APP_VERSION_CHECK_COMPLETE:
                    int compareResult = intent.getIntExtra(Constants.Intent.Extra.APP_VERSION_COMPARING_RESULT, -1);
                    switch (compareResult){
                        case AppVersionChecker.NEWEST_VERSION:
                            // 최신버전인 경우 아무것도 하지 않음
                            break;
                        case AppVersionChecker.OLD_VERSION:
                            // 버전 비교가 끝나고 최신버전이 아닐 경우 업데이트 창을 띄움
                            new AlertDialog.Builder(MainActivity.this)
                                    .setTitle(getResources().getString(R.string.app_name))
                                    .setMessage(getResources().getString(R.string.msg_q_update_app))
                                    .setPositiveButton(getResources().getString(R.string.bt_yes), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Common.PLAY_STORE_INSTALL));
                                            startActivity(intent);
                                        }
                                    })
                                    .setNegativeButton(getResources().getString(R.string.bt_no), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {}
                                    })
                                    .show();
                            break;
                    }
                    break;
            }
        }

        /**
         * Takes a 0-based index, not a video number. It resets the bar to 0 and clears the size
         * text.
         */
        private void initProgress(int index){
            mPbArray[index].setProgress(0);
            mTvProgressArray[index].setText("");
        }

        /**
         * Cancelling the previous toast before showing the new one keeps only the latest message
         * on screen.
         */
        private void showToast(String message){
            if(this.mToast != null) this.mToast.cancel();
            this.mToast = Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT);
            this.mToast.show();
        }
    }
}
