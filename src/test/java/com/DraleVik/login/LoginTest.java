/*
 * Tests the login flow from JoySdk.login through the SDK's login activities to the game's
 * LoginListener, against the test server. Each test starts with a fresh SDK and server, game id
 * 1001 and a plain game activity. Helpers open the next started activity with a type check, wait
 * on toasts, run a full phone login and find the phone's user on the server. The cases are phone,
 * password and stored-token logins, a refused token, a session taken over by another device, a
 * server-refused auto-check, recreated screens and the loading animation's timing.
 */
package com.DraleVik.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DraleVik.common.LoginListener;
import com.DraleVik.common.LoginMessageInfo;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.module.login.AccountPhoneActivity;
import com.DraleVik.module.login.LoginActivity;
import com.DraleVik.module.login.SwitchAccountActivity;
import com.DraleVik.remote.bean.RemoteConfig;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.DraleVik.wight.Loading.OkGameLoadingView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Login job: JoySdk.login opens the login screens, and a phone, account or stored-token login
 * reaches the game's LoginListener.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private static final String PHONE = "13800000001";

    private JoyServer server;
    private Activity game;
    /**
     * Only successes are recorded and fail is ignored, so a refused login shows up as an empty
     * list plus a toast.
     */
    private final List<LoginMessageInfo> successes = new ArrayList<>();
    private final LoginListener listener = new LoginListener() {
        @Override
        public void loginSuccess(Object loginInfo) {
            successes.add((LoginMessageInfo) loginInfo);
        }

        @Override
        public void fail(String msg) {
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        // Set by hand because these tests never run init.
        GlobalConfig.gameId = "1001";
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the activity the previous one started and checks its class by name before casting, so
     * a wrong screen fails with a clear assertion instead of a ClassCastException.
     */
    private static <T extends Activity> T open(Activity from, Class<T> type) {
        Activity next = SdkTestSupport.nextActivity(from);
        assertEquals(type.getName(), next.getClass().getName());
        return type.cast(next);
    }

    /**
     * Polls until the newest toast has exactly this text.
     */
    private void waitForToast(String text) {
        SdkTestSupport.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** JoySdk.login, then phone login with the code the stand-in's SMS gateway sent. */
    private void phoneLogin() {
        JoySdk.getInstance().login(game, listener);
        LoginActivity login = open(game, LoginActivity.class);
        SdkTestSupport.view(login, "l_login_phone").performClick();
        AccountPhoneActivity page = open(login, AccountPhoneActivity.class);
        SdkTestSupport.type(page, "l_phone_login_phone", PHONE);
        SdkTestSupport.view(page, "l_phone_login_send_code").performClick();
        // The server holds the code once this toast appears, so waiting for it keeps the next line
        // from reading a null code.
        waitForToast("验证码已发送");
        SdkTestSupport.type(page, "l_phone_login_code", server.smsCodes.get(PHONE));
        SdkTestSupport.view(page, "l_phone_login_submit").performClick();
        SdkTestSupport.idleUntil(() -> successes.size() == 1);
        // A successful login finishes both the chooser screen and the phone page.
        assertTrue(login.isFinishing() && page.isFinishing());
    }

    private String uid() {
        // Finds the first server user whose phone matches; get throws if phone login has not
        // created one.
        return server.users.values().stream().filter(u -> PHONE.equals(u.phone)).findFirst().get().uid;
    }

    @Test
    public void phoneLoginReachesLoginSuccessWithTheUserId() {
        phoneLogin();
        assertEquals(uid(), successes.get(0).getUserCode());
        assertEquals(PHONE, successes.get(0).getUserName());
        assertEquals(uid(), JoySdk.getInstance().getUserId(game));
        assertTrue(JoySdk.getInstance().isLogin2());
    }

    @Test
    public void wrongPasswordIsRefusedAndTheListenerUncalled() {
        // Creates an account user directly on the server, without registration.
        JoyServer.User user = server.newUser();
        user.account = "player01";
        user.password = "right-pass";
        JoySdk.getInstance().login(game, listener);
        LoginActivity login = open(game, LoginActivity.class);
        SdkTestSupport.view(login, "l_login_account").performClick();
        AccountPhoneActivity page = open(login, AccountPhoneActivity.class);
        SdkTestSupport.type(page, "l_account_login_account", "player01");
        SdkTestSupport.view(page, "l_account_login_submit").performClick();
        // An empty password is refused with a toast and the page stays open.
        waitForToast("请输入密码");
        SdkTestSupport.type(page, "l_account_login_password", "wrong-pass");
        SdkTestSupport.view(page, "l_account_login_submit").performClick();
        waitForToast("账号或密码错误");
        assertTrue(successes.isEmpty());
        // A wrong password also keeps the page open, so the player can retry on the same screen,
        // as the next step does.
        assertFalse(page.isFinishing());

        SdkTestSupport.type(page, "l_account_login_password", "right-pass");
        SdkTestSupport.view(page, "l_account_login_submit").performClick();
        SdkTestSupport.idleUntil(() -> successes.size() == 1);
        assertEquals(user.uid, successes.get(0).getUserCode());
    }

    /** After a logout, JoySdk.login opens the offline users; the first one is this phone's. */
    private TextView switchEntry() {
        phoneLogin();
        // Sends the logout message and idles the main looper so the logout is handled before login
        // is called again. Afterwards login opens the switch list instead of the chooser.
        JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGOUT, "logout");
        shadowOf(Looper.getMainLooper()).idle();
        JoySdk.getInstance().login(game, listener);
        SwitchAccountActivity list = open(game, SwitchAccountActivity.class);
        // The switch list holds one TextView per offline user under l_switch_account_users; index
        // 0 is the phone just used.
        TextView entry = (TextView) ((LinearLayout) SdkTestSupport.view(list, "l_switch_account_users")).getChildAt(0);
        assertEquals(PHONE, entry.getText().toString());
        return entry;
    }

    @Test
    public void tokenLoginFromTheSwitchList() {
        TextView entry = switchEntry();
        entry.performClick();
        // Two successes: the original phone login and this token login.
        SdkTestSupport.idleUntil(() -> successes.size() == 2);
        assertEquals(uid(), JoySdk.getInstance().getUserId(game));
        assertTrue(((Activity) entry.getContext()).isFinishing());
    }

    @Test
    public void refusedTokenOpensAccountLoginWithTheAccount() {
        TextView entry = switchEntry();
        // Changing the server's stored token makes the kept token mismatch, so the token login is
        // refused.
        server.users.get(uid()).token = "replaced";
        entry.performClick();
        waitForToast("登录已失效，请重新登录");
        Intent intent = shadowOf((Activity) entry.getContext()).getNextStartedActivity();
        // The fallback opens AccountPhoneActivity on page 3 with the phone passed through
        // PASS_TEXT. successes stays at the one entry from the first login.
        assertEquals(3, intent.getIntExtra(AccountPhoneActivity.SHOW_PAGE, 0));
        assertEquals(PHONE, intent.getStringExtra(AccountPhoneActivity.PASS_TEXT));
        assertEquals(1, successes.size());
    }

    @Test
    public void aSecondLoginElsewhereExpiresTheSession() throws Exception {
        // A polling period of 1 makes the SDK's session check run soon enough for the test to see
        // it.
        GlobalConfig.pollingPeriod = 1;
        List<Object> logouts = new ArrayList<>();
        JoySdk.getInstance().setUserApiListener(logouts::add);
        phoneLogin();
        // Logging the same phone in through direct HTTP calls acts as a second device. The next
        // poll then makes the SDK call the user listener with "logout", show a toast and clear its
        // login state.
        post("sdk/sendCode", "phone=" + PHONE);
        post("sdk/phoneLogin", "gameId=1001&phone=" + PHONE + "&code=" + server.smsCodes.get(PHONE));
        SdkTestSupport.idleUntil(() -> logouts.size() == 1);
        assertEquals("logout", logouts.get(0));
        assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertFalse(JoySdk.getInstance().isLogin2());
    }

    /** Another device's request to the stand-in. */
    private static void post(String path, String form) throws Exception {
        // A form-encoded POST to the same base URL the SDK uses; the response is ignored.
        HttpRequest request = HttpRequest.newBuilder(URI.create(GlobalConfig.serverUrl + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    public void autoCheckRefusedByTheServerLeavesTheLoginPageUnopened() {
        // Every accountVerify call now throws a Refusal carrying a message, which the SDK shows in
        // the dialog whose message view is l_dialog_tip_two_message.
        server.route("/sdk/accountVerify", params -> {
            throw new JoyServer.Refusal("当前设备暂不允许登录");
        });
        // Remote config with autoCheck "1" makes login verify the account first, so the refusal
        // stops it before any screen opens.
        JoySdk.getInstance().setRemoteConfig(new Gson().fromJson("{\"accountConfig\":{\"autoCheck\":\"1\"}}", RemoteConfig.class));
        JoySdk.getInstance().login(game, listener);
        // The dialog may not exist yet and its message view may be missing, so both are
        // null-checked before the text is compared.
        SdkTestSupport.idleUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : SdkTestSupport.view(dialog, "l_dialog_tip_two_message");
            return message != null && dialog.isShowing() && "当前设备暂不允许登录".equals(message.getText().toString());
        });
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(successes.isEmpty());
    }

    @Test
    public void recreatedLoginScreensShowTheirPageOnce() {
        // Each screen is built, set up and then recreated. A screen that added its page again on
        // recreate would have two children in contentFrame.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ActivityController<AccountPhoneActivity> page = Robolectric.buildActivity(AccountPhoneActivity.class,
                new Intent().putExtra(AccountPhoneActivity.SHOW_PAGE, 3)).setup();
        ActivityController<SwitchAccountActivity> switcher = Robolectric.buildActivity(SwitchAccountActivity.class,
                new Intent().putExtra(SwitchAccountActivity.SHOW_PAGE, 1)).setup();
        login.recreate();
        page.recreate();
        switcher.recreate();
        assertEquals(1, ((ViewGroup) SdkTestSupport.view(login.get(), "contentFrame")).getChildCount());
        assertEquals(1, ((ViewGroup) SdkTestSupport.view(page.get(), "contentFrame")).getChildCount());
        assertEquals(1, ((ViewGroup) SdkTestSupport.view(switcher.get(), "contentFrame")).getChildCount());
    }

    /** The loading view that login requests show runs a whole cycle without holding the main thread. */
    @Test
    public void loadingViewCycleNeverBlocksTheMainThread() throws Exception {
        OkGameLoadingView loading = new OkGameLoadingView(game);
        game.setContentView(loading, new ViewGroup.LayoutParams(200, 200));
        loading.startLoading();
        // shape is private, so reflection reads which animation phase the view is in.
        Field shape = OkGameLoadingView.class.getDeclaredField("shape");
        shape.setAccessible(true);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        boolean openedK = false;
        long longest = 0;
        long end = System.currentTimeMillis() + 10000;
        // The loop stops once the animation has passed through POINT_TO_K and come back to
        // O_TO_POINT, one whole cycle. The 10 s deadline fails the test if the cycle never
        // completes.
        while (!(openedK && shape.get(loading) == OkGameLoadingView.LoadingShape.O_TO_POINT)) {
            assertTrue(System.currentTimeMillis() < end);
            long start = System.nanoTime();
            // Advances the looper by 10 ms of fake time and measures the real time that took; work
            // that sleeps or spins on the main thread shows up as a long step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            longest = Math.max(longest, (System.nanoTime() - start) / 1000000);
            loading.draw(canvas);
            openedK |= shape.get(loading) == OkGameLoadingView.LoadingShape.POINT_TO_K;
            Thread.sleep(5);
        }
        // No single 10 ms step may take 200 ms or more of real time.
        assertTrue("main thread held " + longest + " ms", longest < 200);
    }
}
