/*
 * Runs the sample game end to end under Robolectric. A fresh SDK and test server are set up and
 * the game activity is created. Between simulated taps, the test waits on the game's reports list
 * and on the server's recorded SMS codes. The steps must run in this order: login needs init, the
 * code field needs the sent code, and pay needs a logged-in user id.
 */
package com.DraleVik.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (README): runs the example game under Robolectric with the SDK's manifest and
 * resources and the server stand-in running, plays a player's part on the SDK's screens (phone
 * login with the code the stand-in's SMS gateway sent, a payment, exit) and prints what the SDK
 * reports to the game's listeners. Not part of the test run: mvn -B test -Dtest=ExampleStart.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleStart {

    private static final String PHONE = "13800138000";

    @Test
    public void start() throws Exception {
        JoyServer server = SdkTestSupport.freshSdk();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        // The first report comes from init's callback, so any entry means init has finished,
        // whether it succeeded or failed.
        SdkTestSupport.idleUntil(() -> !game.reports.isEmpty());

        // init succeeded and the game called login: the player logs in by phone
        Activity login = SdkTestSupport.nextActivity(game);
        click(login, "l_login_phone");
        Activity page = SdkTestSupport.nextActivity(login);
        SdkTestSupport.type(page, "l_phone_login_phone", PHONE);
        click(page, "l_phone_login_send_code");
        // The code is sent asynchronously; reading smsCodes before the key appears would give
        // null.
        SdkTestSupport.idleUntil(() -> server.smsCodes.containsKey(PHONE));
        SdkTestSupport.type(page, "l_phone_login_code", server.smsCodes.get(PHONE));
        click(page, "l_phone_login_submit");
        SdkTestSupport.idleUntil(() -> game.reports.stream().anyMatch(r -> r.startsWith("loginSuccess")));

        // a payment: the billing stand-in leaves it unpaid, and the SDK tells the player so
        game.pay("r1", "600");
        int messageId = ResourceUtils.getId(game, "l_dialog_tip_message");
        // Waits until the latest dialog is the tip dialog, recognised by its message view, before
        // its text is read and printed.
        SdkTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(messageId) != null);
        System.out.println("[ExampleGame] the SDK shows: " + ((TextView) ShadowDialog.getLatestDialog().findViewById(messageId)).getText());

        // exit
        game.exit();
        // Confirms the exit dialog, which reaches ExitSuccess and finishes the game. Idling the
        // main looper lets the queued work run before the test ends.
        ShadowDialog.getLatestDialog().findViewById(ResourceUtils.getId(game, "dialog_exit")).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(Activity activity, String id) {
        SdkTestSupport.view(activity, id).performClick();
    }
}
