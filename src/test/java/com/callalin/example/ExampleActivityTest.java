/*
 * One Robolectric test drives ExampleActivity through setup, then idles the main looper so posted
 * work runs. It checks that the chooser is showing with three buttons, clicks the first, idles
 * again, and expects the dialog gone and the shared session's type set to Google. It then polls
 * the log server, because logs go out on the library's own sender rather than on the main looper,
 * and finally destroys the activity so the server stops.
 */
package com.callalin.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;

import com.callalin.core.requestpostman.constants.NXToyLoginType;
import com.callalin.core.session.NXToySessionManager;
import com.callalin.npaccount.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import kr.co.callalin.toy.android.ui.auth.NXPLoginSelectDialog;

/** Runs the example host: the chooser shows, Google logs in, the log server gets the logs. */
@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Test
    public void exampleRuns() throws Exception {
        ActivityController<ExampleActivity> controller = Robolectric.buildActivity(ExampleActivity.class).setup();
        ExampleActivity activity = controller.get();
        // Runs the tasks posted up to one second ahead, such as the fragment transaction that
        // shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        NXPLoginSelectDialog dialog = (NXPLoginSelectDialog) activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG);
        assertTrue(dialog.getDialog().isShowing());
        LinearLayout buttons = dialog.getView().findViewById(R.id.midContainer);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            // Joins the button labels with commas, none after the last; the result is printed, not
            // asserted.
            shown.append(((Button) buttons.getChildAt(i)).getText()).append(i + 1 < buttons.getChildCount() ? ", " : "");
        }
        System.out.println("Login chooser shows: " + shown);
        assertEquals(3, buttons.getChildCount());

        buttons.getChildAt(0).performClick(); // Google comes first
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // findFragmentByTag gives null once the login has closed the chooser.
        assertNull(activity.getFragmentManager().findFragmentByTag(NXPLoginSelectDialog.TAG));
        assertEquals(NXToyLoginType.LoginTypeGoogle.getValue(), NXToySessionManager.getInstance().getSession().getType());

        String types = "";
        // Up to 150 rounds of 100 ms, about 15 s, stopping as soon as example_start is among the
        // received types.
        for (int i = 0; i < 150 && !types.contains("example_start"); i++) {
            Thread.sleep(100);
            StringBuilder taken = new StringBuilder();
            // Rebuilt each round from every log received so far.
            for (JsonObject log : activity.logServer.logs()) {
                taken.append(taken.length() == 0 ? "" : ", ").append(log.get("type").getAsString());
            }
            types = taken.toString();
        }
        System.out.println("Log server received: " + types);
        // initialize must be there too, sent because of the initialize call in onCreate.
        assertTrue(types.contains("initialize") && types.contains("example_start"));
        controller.destroy();
    }
}
