/*
 * Drives the real-name flow after a login whose answer marks the user unverified: a forced or
 * skippable tip, the BaseAccountActivity real-name page opened with showingType 9, the ID number
 * checks, and play-time polling for a minor. Every callback the game would hear, real-name and
 * login alike, is appended to heard in arrival order, so each test compares the exact sequence.
 * login() is called in setUp with the listener, and the server's login answer arrives later
 * through sendMessage in loginUnverified.
 */
package com.DraleVik.realname;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.DraleVik.common.IRealNameCallback;
import com.DraleVik.common.LoginListener;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.module.user.fragment.account.BaseAccountActivity;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Real-name job: the tips after login, the real-name page and the play-time polling, through
 * JoySdk as a game meets them.
 */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    /**
     * Two ID numbers that the flow accepts; the tests expect code 0 for ADULT and code 1 for
     * MINOR.
     */
    private static final String ADULT = "11010519491231002X";
    private static final String MINOR = "110105201501010017";

    private JoyServer server;
    private JoyServer.User user;
    private Activity game;
    private final List<String> heard = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        GlobalConfig.gameId = "1001";
        // The tips are set to known texts so the tests can compare the dialogs' messages against
        // these fields.
        GlobalConfig.realNameTip = "请先完成实名认证";
        GlobalConfig.skippableRealNameTip = "是否进行实名认证？";
        user = server.newUser();
        // Sets the server user's login time to now; the polling test moves it back.
        user.loginAt = System.currentTimeMillis();
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Registered before login so the real-name result of the login answer has somewhere to go.
        JoySdk.getInstance().setRealNameCallback(game, new IRealNameCallback() {
            @Override
            public void realName(String uid, int code) {
                heard.add("realName " + uid + " " + code);
            }

            @Override
            public void notRealName(String uid) {
                heard.add("notRealName " + uid);
            }
        });
        // In these tests loginSuccess arrives only after the real-name step has ended, whichever
        // way it ends.
        JoySdk.getInstance().login(game, new LoginListener() {
            @Override
            public void loginSuccess(Object info) {
                heard.add("loginSuccess");
            }

            @Override
            public void fail(String msg) {
                heard.add("fail " + msg);
            }
        });
    }

    /** The server's login answer for an unverified user of a game that checks real names. */
    private void loginUnverified(String skippable) {
        // realNameState 1 with realNameCheck 0 makes the user unverified; realNameSkippable "0"
        // brings the forced tip and "1" the skippable one.
        String json = "{\"userId\":\"" + user.uid + "\",\"userCode\":\"c" + user.uid + "\",\"account\":\"joy" + user.uid
                + "\",\"loginToken\":\"t\",\"realNameState\":1,\"realNameCheck\":0,\"realNameSkippable\":\"" + skippable
                + "\",\"visitorState\":1,\"fastAuthState\":1}";
        JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGIN_RESULT, new Gson().fromJson(json, LoginResult.class));
        // The tip is shown only after the answer is handled on the main looper, so the looper is
        // idled until it shows.
        SdkTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Confirms the forced tip and opens the real-name page it asks for. */
    private BaseAccountActivity confirmForcedTip() {
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(GlobalConfig.realNameTip, ((TextView) SdkTestSupport.view(tip, "l_dialog_tip_two_message")).getText().toString());
        SdkTestSupport.view(tip, "l_dialog_tip_two_ensure").performClick();
        Intent intent;
        // Started activities are taken in order and skipped until the one that asks for the
        // real-name page with showingType 9.
        do {
            intent = shadowOf(game).getNextStartedActivity();
        } while (intent.getIntExtra("showingType", -1) != 9);
        assertTrue(intent.getBooleanExtra("notAllowClose", false));
        // Robolectric does not launch started activities, so the page is built from the intent
        // here.
        BaseAccountActivity page = Robolectric.buildActivity(BaseAccountActivity.class, intent).setup().get();
        // With notAllowClose set, the page's close button is hidden, so the forced page offers no
        // way out without verifying.
        assertEquals(View.GONE, SdkTestSupport.view(page, "l_real_name_close").getVisibility());
        return page;
    }

    private void submit(Activity page, String name, String idCard) {
        // type sets the field text directly, without key events.
        SdkTestSupport.type(page, "l_real_name_name", name);
        SdkTestSupport.type(page, "l_real_name_id_card", idCard);
        SdkTestSupport.view(page, "l_real_name_submit").performClick();
    }

    @Test
    public void forcedTipPageAndAdultNumberCompleteTheLogin() {
        loginUnverified("0");
        BaseAccountActivity page = confirmForcedTip();
        submit(page, "张三", ADULT);
        SdkTestSupport.idleUntil(() -> heard.size() >= 2);
        // completeLogin queues loginSuccess and reports the real-name result at once (its javadoc)
        assertEquals(List.of("realName " + user.uid + " 0", "loginSuccess"), heard);
        // The verified flag lives in GlobalConfig and the code lives on the server's user record;
        // a successful submit sets both.
        assertTrue(GlobalConfig.realNameVerified);
        assertEquals(0, user.realNameCode);
        // A successful submit finishes the page.
        assertTrue(page.isFinishing());
    }

    @Test
    public void skippableTipCancelCompletesLoginUnverified() {
        loginUnverified("1");
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(GlobalConfig.skippableRealNameTip, ((TextView) SdkTestSupport.view(tip, "l_dialog_tip_message")).getText().toString());
        SdkTestSupport.view(tip, "l_dialog_tip_cancel").performClick();
        SdkTestSupport.idleUntil(() -> heard.size() >= 2);
        assertEquals(List.of("notRealName " + user.uid, "loginSuccess"), heard);
        assertFalse(GlobalConfig.realNameVerified);
    }

    @Test
    public void badCheckDigitIsRefusedAndNothingReported() {
        loginUnverified("0");
        BaseAccountActivity page = confirmForcedTip();
        // An empty name is refused at once, so the toast is already there without idling.
        submit(page, "", ADULT);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        // This number differs from ADULT only in its last character, the check digit.
        submit(page, "张三", "110105194912310021");
        SdkTestSupport.idleUntil(() -> "身份证号码校验失败".equals(ShadowToast.getTextOfLatestToast()));
        // Nothing is heard, the flag and the server's code of -1 stay unchanged, and the page
        // stays open.
        assertTrue(heard.isEmpty());
        assertFalse(GlobalConfig.realNameVerified);
        assertEquals(-1, user.realNameCode);
        assertFalse(page.isFinishing());
    }

    @Test
    public void minorStartsPollingAndTimeUpShowsForcedTip() {
        // A period of 1 makes the polling come round quickly.
        GlobalConfig.pollingPeriod = 1;
        // The login time is moved back two hours, 2 × 3600 × 1000 = 7,200,000 ms, so the server
        // already counts that much play time.
        user.loginAt = System.currentTimeMillis() - 2 * 3600 * 1000L;
        loginUnverified("0");
        BaseAccountActivity page = confirmForcedTip();
        submit(page, "李四", MINOR);
        SdkTestSupport.idleUntil(() -> heard.size() >= 2);
        assertEquals(List.of("realName " + user.uid + " 1", "loginSuccess"), heard);
        // Each pass checks whether the latest showing dialog's message mentions 未成年人, since other
        // dialogs may come before the forced tip.
        SdkTestSupport.idleUntil(() -> {
            Dialog tip = ShadowDialog.getLatestDialog();
            View message = tip == null || !tip.isShowing() ? null : SdkTestSupport.view(tip, "l_dialog_tip_two_message");
            return message != null && ((TextView) message).getText().toString().contains("未成年人");
        });
        // The polling reached the server, which logged a playTime line for this uid.
        assertTrue(server.log.stream().anyMatch(line -> line.startsWith("playTime " + user.uid)));
    }
}
