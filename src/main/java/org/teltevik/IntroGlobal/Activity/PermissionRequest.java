/*
 * Gates startup on the external storage write permission before Initialization runs. Below Android
 * M, or when the permission is already held, it goes straight on. Otherwise it asks, and
 * onRequestPermissionsResult handles the answer: a grant continues, while a denial shows a dialog
 * whose two buttons both end the process, one directly and one after opening the app's settings
 * page.
 */
package org.teltevik.IntroGlobal.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;

import org.teltevik.IntroGlobal.R;

public class PermissionRequest extends Activity {

    /**
     * The single permission requested; it is the same one checked in onCreate.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Request code 1 is matched in onRequestPermissionsResult.
                requestPermissions(PERMISSIONS, 1);
            } else {
                goInit();
            }
        } else {
            goInit();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty result array, which Android reports when the request is interrupted, leaves
        // this screen open with nothing further happening.
        if (requestCode == 1 && grantResults.length > 0) {
            // A single denial shows the dialog and returns, so goInit runs only when every result
            // is granted.
            for (int result : grantResults) {
                if (result == PackageManager.PERMISSION_DENIED) {
                    mDialog = new AlertDialog.Builder(this)
                            .setTitle(getResources().getString(R.string.noti))
                            .setMessage(getResources().getString(R.string.msg_requestPermissions))
                            .setPositiveButton(getResources().getString(R.string.noti_exit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();
                                    PermissionRequest.this.finish();
                                    // Killing the process after finishing ensures no part of the
                                    // app keeps running.
                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.noti_settings), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mDialog.dismiss();

                                    // The settings screen is started from the application context,
                                    // which requires FLAG_ACTIVITY_NEW_TASK; the process is then
                                    // killed just as with the exit button.
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                                            .setData(Uri.parse("package:" + getApplicationContext().getPackageName()));
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);

                                    Process.killProcess(Process.myPid());
                                }
                            })
                            .setCancelable(false)
                            .show();
                    return;
                }
            }
            goInit();
        }
    }

    private void goInit() {
        // Finishing removes this screen, so back does not return to it.
        final Intent intent = new Intent(PermissionRequest.this, Initialization.class);
        startActivity(intent);
        finish();
    }
}
