/*
 * Robolectric tests that drive the account-centre screens against the test server returned by
 * SdkTestSupport.freshSdk. setUp creates a server user with an account and a password, then marks
 * it as the logged-in user in UserManager, GlobalConfig and JoySdk, so every screen opens for that
 * user. Each screen is BaseAccountActivity started with a showingType extra. The tests fill fields
 * and tap views by resource name, then idle the main thread until a toast, a finish or a callback
 * shows the result. Server-side effects are checked on the shared user object and in the server
 * log.
 */
package com.DraleVik.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.module.login.AccountPhoneActivity;
import com.DraleVik.module.user.fragment.account.BaseAccountActivity;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.DraleVik.user.UserManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    private JoyServer server;
    private JoyServer.User user;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        GlobalConfig.gameId = "1001";
        user = server.newUser();
        user.account = "player01";
        user.password = "old-pass";
        UserManager.getInstance().saveUser(user.account, user.uid, user.uid);
        GlobalConfig.account = user.account;
        GlobalConfig.userId = user.uid;
        JoySdk.loggedIn = true;
    }

    private static Activity screen(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads them.
        return Robolectric.buildActivity(BaseAccountActivity.class, intent).setup().get();
    }

    private static Activity screen(int showingType) {
        // showingType picks the page. The tests use 0 for the main page, 2 for the cards, 5 for
        // phone binding and 8 for the password change, as the view names they use show.
        return screen(new Intent().putExtra("showingType", showingType));
    }

    /** Taps the view, then idles until a new toast shows. */
    private static String tapForToast(Activity activity, String id) {
        // Counting toasts before the tap keeps an older toast from being taken as the answer; the
        // text returned is that of the latest toast.
        int toasts = ShadowToast.shownToastCount();
        SdkTestSupport.view(activity, id).performClick();
        SdkTestSupport.idleUntil(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void openUserCenterShowsTheAccountAndItsLogoutLogsOut() {
        List<Object> logouts = new ArrayList<>();
        // Any call of this listener counts as the logout having reached the game.
        JoySdk.getInstance().setUserApiListener(logouts::add);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        JoySdk.getInstance().openUserCenter(game);

        // openUserCenter starts the centre through an intent on the game activity. That same
        // intent then builds the screen, so its extras are the ones the SDK sent.
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(BaseAccountActivity.class.getName(), started.getComponent().getClassName());
        Activity centre = screen(started);
        assertEquals("当前账号: player01", ((TextView) SdkTestSupport.view(centre, "l_account_main_account")).getText().toString());
        // The real-name entry is visible here; realNameEntryHidesOnceVerified checks the opposite
        // case.
        assertEquals(View.VISIBLE, SdkTestSupport.view(centre, "l_account_main_real_name").getVisibility());

        SdkTestSupport.view(centre, "l_account_main_bind").performClick();
        // The bind entry opens the phone-binding page; -1 is only the fallback if the extra is
        // missing.
        assertEquals(5, shadowOf(centre).getNextStartedActivity().getIntExtra("showingType", -1));

        SdkTestSupport.view(centre, "l_account_main_logout").performClick();
        // Logout completes asynchronously, so the test idles until the listener fires before it
        // checks the activity and the login flags.
        SdkTestSupport.idleUntil(() -> !logouts.isEmpty());
        assertTrue(centre.isFinishing());
        assertFalse(JoySdk.loggedIn);
        assertFalse(UserManager.getInstance().getUser().isLogin());
    }

    @Test
    public void realNameEntryHidesOnceVerified() {
        GlobalConfig.realNameVerified = true;
        assertEquals(View.GONE, SdkTestSupport.view(screen(0), "l_account_main_real_name").getVisibility());
    }

    @Test
    public void changedPasswordLogsInByAccount() {
        Activity modify = screen(8);
        SdkTestSupport.type(modify, "l_account_modify_old", "wrong");
        SdkTestSupport.type(modify, "l_account_modify_new", "new-pass");
        // The old password is checked, and a refusal leaves the page open.
        assertEquals("原密码错误", tapForToast(modify, "l_account_modify_ensure"));
        assertFalse(modify.isFinishing());

        SdkTestSupport.type(modify, "l_account_modify_old", "old-pass");
        assertEquals("密码修改成功", tapForToast(modify, "l_account_modify_ensure"));
        assertTrue(modify.isFinishing());

        // The login page is opened with SHOW_PAGE 3 and the account passed in PASS_TEXT. Finishing
        // after the new password is entered shows that the server now accepts it.
        Activity login = Robolectric.buildActivity(AccountPhoneActivity.class, new Intent()
                .putExtra(AccountPhoneActivity.SHOW_PAGE, 3).putExtra(AccountPhoneActivity.PASS_TEXT, "player01")).setup().get();
        SdkTestSupport.type(login, "l_account_login_password", "new-pass");
        SdkTestSupport.view(login, "l_account_login_submit").performClick();
        // Finishing is the only sign of success here; no toast is checked.
        SdkTestSupport.idleUntil(login::isFinishing);
    }

    @Test
    public void phoneUserSetsAPasswordWithoutAnOldOne() {
        // With no stored password, the page needs no old one, so the test leaves that field empty.
        user.password = null;
        Activity modify = screen(8);
        SdkTestSupport.type(modify, "l_account_modify_new", "first-pass");
        assertEquals("密码修改成功", tapForToast(modify, "l_account_modify_ensure"));
        // The page changed the server's own user object, so reading that object back shows what
        // was sent.
        assertEquals("first-pass", user.password);
    }

    @Test
    public void bindPhoneRefusesAWrongCodeAndAPhoneOfAnotherUser() {
        Activity bind = screen(5);
        // When the screen is opened straight on the binding page, the form shows no back view.
        assertEquals(View.GONE, SdkTestSupport.view(bind, "l_account_form_back").getVisibility());
        SdkTestSupport.type(bind, "l_account_bind_phone", "13800000001");
        String code = server.sendSmsCode("13800000001");
        // Picks a code that surely differs from the one just sent, whatever the server generated.
        SdkTestSupport.type(bind, "l_account_bind_code", code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", tapForToast(bind, "l_account_bind_ensure"));
        assertFalse(bind.isFinishing());
        // A refused code leaves the user without a phone.
        assertNull(user.phone);

        // A second user already holds the other number, so binding it fails even with its correct
        // code.
        server.newUser().phone = "13800000002";
        SdkTestSupport.type(bind, "l_account_bind_phone", "13800000002");
        SdkTestSupport.type(bind, "l_account_bind_code", server.sendSmsCode("13800000002"));
        assertEquals("该手机号已绑定其他账号", tapForToast(bind, "l_account_bind_ensure"));

        SdkTestSupport.type(bind, "l_account_bind_phone", "13800000001");
        assertEquals("验证码已发送", tapForToast(bind, "l_account_bind_send"));
        // The send button asked the server for a fresh code, which the test reads back from
        // smsCodes.
        SdkTestSupport.type(bind, "l_account_bind_code", server.smsCodes.get("13800000001"));
        assertEquals("手机绑定成功", tapForToast(bind, "l_account_bind_ensure"));
        assertTrue(bind.isFinishing());
        assertEquals("13800000001", user.phone);
    }

    @Test
    public void addCardChecksTheLuhnDigitAndPopsBackOnSuccess() {
        Activity cards = screen(2);
        SdkTestSupport.view(cards, "l_account_entry_add").performClick();
        // Runs the pending fragment transaction, so the back stack count is current.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, cards.getFragmentManager().getBackStackEntryCount());

        // This card number differs from the accepted one only in its last digit, so its check
        // digit fails.
        SdkTestSupport.type(cards, "unioncardET", "4111111111111112");
        SdkTestSupport.type(cards, "userNameET", "张三");
        SdkTestSupport.type(cards, "idcardET", "11010519491231002X");
        SdkTestSupport.type(cards, "timeET", "12/30");
        SdkTestSupport.type(cards, "phoneET", "13800000001");
        // A rejected card keeps the add form on the back stack.
        assertEquals("银行卡号不正确", tapForToast(cards, "AddBtn"));
        assertEquals(1, cards.getFragmentManager().getBackStackEntryCount());

        // Now the card is valid, and the id number differs from the accepted one only in its last
        // character, which is refused.
        SdkTestSupport.type(cards, "idcardET", "110105194912310021");
        SdkTestSupport.type(cards, "unioncardET", "4111111111111111");
        assertEquals("身份证号不正确", tapForToast(cards, "AddBtn"));

        SdkTestSupport.type(cards, "idcardET", "11010519491231002X");
        assertEquals("银行卡添加成功", tapForToast(cards, "AddBtn"));
        // A successful add pops the form off the back stack after the toast, so the test idles
        // until that happens.
        SdkTestSupport.idleUntil(() -> cards.getFragmentManager().getBackStackEntryCount() == 0);
        // The server log line shows that the card was sent with the user's uid.
        assertTrue(server.log.contains("addUnionCard " + user.uid + " 4111111111111111"));
    }
}
