/*
 * Drives the floating point, the View kept in PointManager's private pointView field, which the
 * SDK puts on the game activity's decor view after a login. setUp adds a shadow accelerometer
 * before the activity's onCreate calls initApplication, then delivers a server login answer
 * through JoySdk.sendMessage. The tests click through the point's menu dialog to the account
 * centre, custom service, the hide prompt and the gift bag, and reach private fields by
 * reflection. A shake is simulated by sending accelerometer events and then idling the main
 * looper.
 */
package com.DraleVik.point;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.module.point.PointManager;
import com.DraleVik.module.user.fragment.account.BaseAccountActivity;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.DraleVik.wight.GiftBagRoleSelectDialog;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PointTest {

    /** A game activity: initApplication in onCreate, as the game does. */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            JoySdk.getInstance().initApplication(this);
        }
    }

    private JoyServer server;
    private GameActivity activity;
    private SensorManager sensors;
    private Sensor accelerometer;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        GlobalConfig.gameId = "1001";
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class);
        // controller.get() returns the activity before onCreate has run, so the accelerometer is
        // in place before initApplication runs.
        sensors = (SensorManager) controller.get().getSystemService(Context.SENSOR_SERVICE);
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        activity = controller.setup().get();
        // Login comes only after setup, so initApplication has already run in onCreate.
        login();
    }

    /** The server's login answer reaching the SDK, as the login screens deliver it. */
    private void login() {
        // Each call makes a new server user, so a second login() switches to another account with
        // a different uid.
        JoyServer.User user = server.newUser();
        user.account = "player" + user.uid;
        uid = user.uid;
        LoginResult result = new Gson().fromJson("{\"userId\":\"" + uid + "\",\"userCode\":\"c" + uid + "\",\"account\":\""
                + user.account + "\",\"loginToken\":\"t\",\"realNameCheck\":1,\"visitorState\":1,\"fastAuthState\":1}", LoginResult.class);
        // The activity is set on the SDK before the message is sent, so the login handling has
        // this game activity to work with.
        JoySdk.getInstance().activity = activity;
        JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGIN_RESULT, result);
        // Idling runs the queued login message on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void afterLoginThePointShowsAndItsMenuOpensTheAccountCentreAndCustomService() throws Exception {
        View point = point();
        assertEquals(View.VISIBLE, point.getVisibility());
        // The point is attached directly to the decor view, not to a layout inside it.
        assertSame(activity.getWindow().getDecorView(), point.getParent());

        Dialog menu = openMenu();
        // Opening the menu hides the point, and closing the menu shows it again.
        assertEquals(View.GONE, point.getVisibility());
        assertEquals("当前账号: player" + uid, ((TextView) SdkTestSupport.view(menu, "l_float_menu_tv_account")).getText().toString());
        SdkTestSupport.view(menu, "l_float_menu_img_account").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BaseAccountActivity.class.getName(), started.getComponent().getClassName());
        // The account button starts BaseAccountActivity with showingType 0 and closes the menu.
        assertEquals(0, started.getIntExtra("showingType", -1));
        assertFalse(menu.isShowing());
        assertEquals(View.VISIBLE, point.getVisibility());

        // The menu's account text follows the latest login answer, not the first one.
        login(); // another account
        menu = openMenu();
        assertEquals("当前账号: player" + uid, ((TextView) SdkTestSupport.view(menu, "l_float_menu_tv_account")).getText().toString());
        SdkTestSupport.view(menu, "l_float_menu_img_custom_service").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The custom service dialog is the latest one shown after the click, and its save button
        // answers with a toast.
        SdkTestSupport.view(ShadowDialog.getLatestDialog(), "id_dialog_public_account_save").performClick();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void hideFloatEnsureHidesThePointAndOnlyAShakeOnceASecondBringsItBack() throws Exception {
        View point = point();
        SdkTestSupport.view(exitPrompt(), "l_dialog_hide_float_cancel").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, point.getVisibility());

        SdkTestSupport.view(exitPrompt(), "l_dialog_hide_float_ensure").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, point.getVisibility());

        shake(0f, 0f, 9.8f); // holding the phone still is no shake
        assertEquals(View.GONE, point.getVisibility());
        // A strong x and y reading counts as a shake: it shows the point and clears
        // DialogManager.hideFloatConfirmed.
        shake(30f, 5f, 9.8f);
        assertEquals(View.VISIBLE, point.getVisibility());
        assertFalse(DialogManager.hideFloatConfirmed);

        SdkTestSupport.view(exitPrompt(), "l_dialog_hide_float_ensure").performClick();
        shake(30f, 5f, 9.8f); // within the second of the last shake
        assertEquals(View.GONE, point.getVisibility());
        // idleFor moves the main looper's clock forward by one second, so the next shake falls
        // outside that second and counts again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        shake(30f, 5f, 9.8f);
        assertEquals(View.VISIBLE, point.getVisibility());
    }

    @Test
    public void giftBagSendsTheReportedRoleOneGift() throws Exception {
        // One role on one server is stored under the logged-in uid in server.roles, as a reported
        // role would be.
        JoyServer.Role role = new JoyServer.Role();
        role.serverId = "s1";
        role.serverName = "一区";
        role.roleId = "r1";
        role.roleName = "勇者";
        List<JoyServer.Role> roles = new ArrayList<>();
        roles.add(role);
        server.roles.put(uid, roles);

        // The first claim sends the gift, and a second claim for the same role is refused with a
        // different toast.
        assertEquals("礼包已发放到 一区 的角色 勇者，请在游戏邮件中查收", claimFirstRole());
        assertEquals("角色 勇者 已领取过礼包", claimFirstRole());
    }

    /** Menu → gift bag → the first server → its first role → 领取; the answer's toast. */
    private String claimFirstRole() throws Exception {
        SdkTestSupport.view(openMenu(), "l_float_menu_img_gift_bag").performClick();
        SdkTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof GiftBagRoleSelectDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog gift = ShadowDialog.getLatestDialog();
        // The dialog's private roles list is kept here so the wait below can see roles arrive
        // after a server is picked.
        List<?> giftRoles = (List<?>) field(GiftBagRoleSelectDialog.class, "roles").get(gift);
        SdkTestSupport.view(gift, "k_dialog_gift_bag_select_sever_rl").performClick();
        pickFirst();
        // Roles for the picked server load asynchronously, so the role selector is clicked only
        // once the list has entries.
        SdkTestSupport.idleUntil(() -> !giftRoles.isEmpty());
        SdkTestSupport.view(gift, "k_dialog_gift_bag_select_role_rl").performClick();
        pickFirst();
        // Cleared so the wait below ends on the toast that answers this claim, not on an earlier
        // one.
        ShadowToast.reset();
        SdkTestSupport.view(gift, "k_dialog_gift_bag_select_ensure").performClick();
        SdkTestSupport.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private void pickFirst() {
        Dialog list = ShadowDialog.getLatestDialog();
        ListView listView = (ListView) SdkTestSupport.view(list, "k_dialog_server_or_role_listView");
        // Clicks row 0 of the latest dialog's list, passing no row view and an id of 0.
        listView.performItemClick(null, 0, 0);
    }

    private void shake(float x, float y, float z) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{x, y, z}).build());
        // Idled so anything the listener posts to the main looper runs before the test checks the
        // point.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog exitPrompt() throws Exception {
        SdkTestSupport.view(openMenu(), "l_float_menu_img_exit").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The hide prompt is the latest dialog after the exit button is clicked.
        return ShadowDialog.getLatestDialog();
    }

    private Dialog openMenu() throws Exception {
        // The menu shows synchronously on the click, with no idling between the click and the
        // isShowing check.
        point().performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu.isShowing());
        return menu;
    }

    private View point() throws Exception {
        // Read anew on each call from the PointManager singleton.
        return (View) field(PointManager.class, "pointView").get(PointManager.getInstance());
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones, and
        // setAccessible lets private fields be read.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
