/*
 * Reports roles through JoySdk.submitExtraData and checks what the server's RoleRoutes record,
 * along with the online-time reporting that OnLineUser starts on an enterServer report. When the
 * server answers an online-time report for a logged-out user, the SDK notifies the user API
 * listener with "logout" and clears the login state. Reports are dropped while JoySdk.loggedIn is
 * false, and a levelUp with missing fields stops at a single dialog that names them.
 */
package com.DraleVik.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.DraleVik.common.ExtraDataInfo;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.server.RoleRoutes;
import com.DraleVik.testing.SdkTestSupport;
import com.DraleVik.user.OnLineUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoleDataTest {

    private JoyServer server;
    private JoyServer.User user;
    private Activity activity;
    private final List<Object> logouts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = SdkTestSupport.logIn();
        // Each online-time report carries this many minutes, so the first test expects exactly 5
        // on the server.
        GlobalConfig.onlineIntervalMinutes = 5;
        // Every logout notice the SDK sends lands in logouts.
        JoySdk.getInstance().setUserApiListener(logouts::add);
    }

    /**
     * Builds a complete role for the given scene; power is never set, and the report carries "0"
     * for it.
     */
    private ExtraDataInfo role(String scene) {
        ExtraDataInfo info = new ExtraDataInfo();
        info.setScene_Id(scene);
        info.setUserCode("code" + user.uid);
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setServerId("s1");
        info.setServerName("一区");
        info.setLevel("12");
        info.setVip("1");
        info.setCurrency("100");
        info.setBalance("200");
        return info;
    }

    private void enterServer() {
        JoySdk.getInstance().submitExtraData(activity, role("enterServer"));
        // The report is sent asynchronously, and the server records the role under the uid once it
        // arrives.
        SdkTestSupport.idleUntil(() -> server.roles.containsKey(user.uid));
    }

    @Test
    public void enterServerReportsTheRoleAndStartsOnlineTime() {
        enterServer();
        JoyServer.Role saved = server.roles.get(user.uid).get(0);
        // The fields are joined into one string so a single assertion shows every saved field.
        assertEquals("s1 一区 r1 勇者 12", saved.serverId + " " + saved.serverName + " " + saved.roleId + " " + saved.roleName + " " + saved.level);
        assertEquals("0", RoleRoutes.of(server).reports.get(0).get("power"));
        assertTrue(OnLineUser.getInstance().isAlreadySave());

        // Called directly instead of waiting for the timer, so one report goes out now.
        OnLineUser.getInstance().sendOnLineTime();
        SdkTestSupport.idleUntil(() -> RoleRoutes.of(server).onlineMinutes.containsKey(user.uid));
        assertEquals(5, (int) RoleRoutes.of(server).onlineMinutes.get(user.uid));
    }

    @Test
    public void anOnlineReportAnsweredWithCode1ReachesOnLogout() {
        enterServer();
        // The server marks the uid as logged out, so its answer to the next online report carries
        // code 1.
        RoleRoutes.of(server).logout(user.uid);
        OnLineUser.getInstance().sendOnLineTime();
        SdkTestSupport.idleUntil(() -> !logouts.isEmpty());
        // The listener gets "logout" exactly once.
        assertEquals(List.of("logout"), logouts);
        assertFalse(JoySdk.loggedIn);
        assertFalse(OnLineUser.getInstance().isAlreadySave());
    }

    @Test
    public void onlineReportsAreAnsweredAgainAfterAShutDown() {
        enterServer();
        // After shutDown, a new enterServer report starts reporting again, and the logout check
        // below shows those reports are still answered.
        OnLineUser.getInstance().shutDown();
        JoySdk.getInstance().submitExtraData(activity, role("enterServer"));
        SdkTestSupport.idleUntil(OnLineUser.getInstance()::isAlreadySave);
        RoleRoutes.of(server).logout(user.uid);
        OnLineUser.getInstance().sendOnLineTime();
        SdkTestSupport.idleUntil(() -> !logouts.isEmpty());
    }

    @Test
    public void nothingIsSentBeforeLogin() {
        // With loggedIn false, the first report is dropped, so only createRole reaches the server.
        JoySdk.loggedIn = false;
        JoySdk.getInstance().submitExtraData(activity, role("enterServer"));
        JoySdk.loggedIn = true;
        JoySdk.getInstance().submitExtraData(activity, role("createRole"));
        SdkTestSupport.idleUntil(() -> !RoleRoutes.of(server).reports.isEmpty());
        assertEquals(1, RoleRoutes.of(server).reports.size());
        assertEquals("createRole", RoleRoutes.of(server).reports.get(0).get("scene"));
        // createRole does not start online time; in these tests only enterServer does.
        assertFalse(OnLineUser.getInstance().isAlreadySave());
    }

    @Test
    public void levelUpMissingFieldsShowsOneDialogNamingThemAll() throws Exception {
        ExtraDataInfo info = role("levelUp");
        // Both null and "" count as missing, while RoleId stays set and must not be named.
        info.setLevel(null);
        info.setVip("");
        JoySdk.getInstance().submitExtraData(activity, info);

        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_message"));
        String text = message.getText().toString();
        assertTrue(text, text.contains("Level") && text.contains("Vip") && !text.contains("RoleId"));
        dialog.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_ensure")).performClick();
        // The sleep and one idle pass give a request sent off the main thread time to reach the
        // server before its reports are checked.
        Thread.sleep(200);
        SdkTestSupport.idleUntil(() -> true);
        assertTrue(RoleRoutes.of(server).reports.isEmpty());
    }
}
