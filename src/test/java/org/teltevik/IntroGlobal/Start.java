package org.teltevik.IntroGlobal;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.teltevik.IntroGlobal.Screen.*;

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
            Activity main = host.launch();
            StringBuilder screen = new StringBuilder("\n== " + main.getClass().getSimpleName() + " ==\n");
            screen.append("language button: ").append(text(main, R.id.btn_lang_choice)).append('\n');
            screen.append("header image set: ").append(((ImageView) main.findViewById(R.id.bg_header_view)).getDrawable() != null).append('\n');
            for (int number = 1; number <= 6; number++) {
                screen.append(number).append(". ").append(text(main, TITLES[number - 1]))
                        .append("  [state ").append(main.findViewById(ITEMS[number - 1]).getTag()).append("]\n");
            }
            AlertDialog dialog = dialog();
            screen.append("dialog: ").append(dialog == null ? "none" : message(dialog)).append('\n');
            System.out.println(screen);
        } finally {
            host.stop();
        }
    }
}
