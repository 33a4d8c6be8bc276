/*
 * Tests the app's start under Robolectric, each test on a new Host from OnHost with emptied
 * external storage. The first test drives each activity by hand rather than through Host.follow,
 * so every hand-over can be checked. With the permission granted, PermissionRequest passes to
 * Initialization, which lays out the database and folders and then starts MainActivity. Another
 * test shows the saved language code falling back to "Eng" when there is no network or the server
 * is stopped. The last test checks that a denied permission leaves PermissionRequest open with an
 * Exit or Settings dialog.
 */
package org.teltevik.IntroGlobal.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.teltevik.IntroGlobal.App;
import org.teltevik.IntroGlobal.Host;
import org.teltevik.IntroGlobal.OnHost;
import org.teltevik.IntroGlobal.R;
import org.teltevik.IntroGlobal.Screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start: permission request, Initialization, main screen. */
public class StartTest extends OnHost {

    @Test
    public void grantedPermissionGoesThroughInitializationToMainScreen() {
        // The grant must come before PermissionRequest is built. Without it the activity asks for
        // the permission, as in deniedPermissionShowsExitOrSettingsAndStops, and its first started
        // intent is the permission request, not Initialization.
        shadowOf(mHost.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // This is the launcher intent the package manager gives for the app, as the system
        // launcher would use it.
        Intent launch = mHost.app.getPackageManager().getLaunchIntentForPackage(mHost.app.getPackageName());

        PermissionRequest request = Robolectric.buildActivity(PermissionRequest.class, launch).setup().get();
        // getNextStartedActivity takes the intent off the queue of activities this request
        // started, so each hand-over is read once.
        Intent init = shadowOf(request).getNextStartedActivity();
        assertEquals(Initialization.class.getName(), init.getComponent().getClassName());
        assertTrue(request.isFinishing());

        // The controller is kept so the splash can be taken down at the end of the test, after its
        // text has been read.
        ActivityController<Initialization> splash = Robolectric.buildActivity(Initialization.class, init).setup();
        Initialization initialization = splash.get();
        // Host empties this external folder in its constructor, so these files and folders can
        // only come from this Initialization run.
        File home = Host.external("data/churchofgod/intro");
        assertTrue(new File(home, "files/introGlobal.db").length() > 0);
        assertTrue(new File(home, "img").isDirectory());
        assertTrue(new File(home, "tmps").isDirectory());
        // The .nomedia marker sits in data/, one level above the app's home folder.
        assertTrue(Host.external("data/.nomedia").exists());
        Intent main = shadowOf(initialization).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        MainActivity mainActivity = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        assertEquals("English", ((Button) mainActivity.findViewById(R.id.btn_lang_choice)).getText().toString());

        // After the splash is destroyed, its loading text is read, the main looper runs two
        // seconds of posted work, and the text is read again. Equal readings show that no callback
        // keeps animating the dots on the destroyed screen.
        splash.pause().stop().destroy();
        String loading = Screen.text(initialization, R.id.tv_loading);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals("the dots stop with the splash screen", loading, Screen.text(initialization, R.id.tv_loading));
    }

    @Test
    public void startWithoutTheLanguagesRowOfflineOrWithTheServerDownFallsBackToTheDeviceLanguage() throws Exception {
        // There are two passes: null gives no active network, and TYPE_MOBILE gives a network with
        // the server stopped.
        for (Integer network : new Integer[]{null, ConnectivityManager.TYPE_MOBILE}) {
            // Setting "Fra" in each pass means the later check for "Eng" can only pass if that
            // pass ran the fallback again.
            App.ISO3_CODE = "Fra";
            mHost.network(network);
            // The server is stopped only in the networked pass, so the app reaches the network and
            // still gets no languages row. It stays stopped until stopHost.
            if (network != null) mHost.stop();

            // launch grants the permission and follows every activity the app starts, then returns
            // the one left on top.
            Activity main = mHost.launch();

            assertTrue(main instanceof MainActivity);
            assertEquals("Eng", App.ISO3_CODE);
            assertEquals("English", ((Button) main.findViewById(R.id.btn_lang_choice)).getText().toString());
        }
    }

    @Test
    public void deniedPermissionShowsExitOrSettingsAndStops() {
        // Here no permission is granted, so PermissionRequest asks for it, with request code 1.
        PermissionRequest request = Robolectric.buildActivity(PermissionRequest.class).setup().get();
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        assertEquals(1, shadowOf(request).getLastRequestedPermission().requestCode);

        // Robolectric does not answer the permission request, so the denial is handed to the
        // activity directly.
        request.onRequestPermissionsResult(1, permissions, new int[]{PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Exit", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The only started intent is the system's permission request. After the denial nothing
        // else starts, and the activity stays open until a dialog button is pressed.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(request).getNextStartedActivity().getAction());
        assertNull(shadowOf(request).getNextStartedActivity());
        assertFalse(request.isFinishing());
    }
}
