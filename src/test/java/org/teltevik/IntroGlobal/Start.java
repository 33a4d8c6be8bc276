package org.teltevik.IntroGlobal;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): runs the app from its launcher activity against the stand-in server
 * of stubs/, with Robolectric as the Android host, and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Host host = new Host(Host.DATA);
        try {
            android.app.Activity main = host.launch();
            StringBuilder screen = new StringBuilder("\n== " + main.getClass().getSimpleName() + " ==\n");
            screen.append("language button: ").append(((Button) main.findViewById(R.id.btn_lang_choice)).getText()).append('\n');
            screen.append("header image set: ").append(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable() != null).append('\n');
            int[] titles = {R.id.tv_item_title_first, R.id.tv_item_title_second, R.id.tv_item_title_third,
                    R.id.tv_item_title_fourth, R.id.tv_item_title_fifth, R.id.tv_item_title_sixth};
            int[] items = {R.id.view_first, R.id.view_second, R.id.view_third, R.id.view_fourth, R.id.view_fifth, R.id.view_sixth};
            for (int i = 0; i < 6; i++) {
                View item = main.findViewById(items[i]);
                screen.append(i + 1).append(". ").append(((TextView) main.findViewById(titles[i])).getText())
                        .append("  [state ").append(item.getTag()).append("]\n");
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            screen.append("dialog: ").append(dialog != null && dialog.isShowing()
                    ? ((TextView) dialog.findViewById(android.R.id.message)).getText() : "none").append('\n');
            System.out.println(screen);
        } finally {
            host.stop();
        }
    }
}
