/*
 * Tests JoySdk.init against the test server. The cases are success with the game settings and
 * remote config, failure on a denied phone-state permission or an unknown game id, the update tip
 * for a higher version only, and the signing-certificate check that sets notFormal. Each test
 * starts from a fresh SDK and server and a plain Robolectric activity. The shared listener records
 * every callback into heard as "success msg" or "fail msg", so a test can assert the exact
 * sequence.
 */
package com.DraleVik.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.widget.TextView;

import com.DraleVik.common.InitListener;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.testing.SdkTestSupport;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    private JoyServer server;
    private Activity activity;
    private final List<String> heard = new ArrayList<>();
    private final InitListener listener = new InitListener() {
        @Override
        public void initSuccess(String msg) {
            heard.add("success " + msg);
        }

        @Override
        public void fail(String msg) {
            heard.add("fail " + msg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Init counts as done only when the reportLog request has reached the server and the TapTap
     * app id has been filled from its answer. Waiting for just one of these could check config
     * that is still being fetched.
     */
    private void initAndFetchRemoteConfig() {
        JoySdk.getInstance().init(activity, "1001", "test", listener);
        SdkTestSupport.idleUntil(() -> server.log.stream().anyMatch(l -> l.startsWith("reportLog")) && "joy-demo-taptap".equals(GlobalConfig.tapTapAppId));
    }

    @Test
    public void initReachesInitSuccessWithTheGameSettingsAndTheRemoteConfig() {
        // Registered before init, this listener still hears the success message alongside the
        // listener passed to init.
        List<String> second = new ArrayList<>();
        JoySdk.getInstance().setInitListener(new InitListener() {
            @Override
            public void initSuccess(String msg) {
                second.add(msg);
            }

            @Override
            public void fail(String msg) {
            }
        });
        initAndFetchRemoteConfig();

        assertEquals(List.of("success 初始化成功"), heard);
        assertEquals(List.of("初始化成功"), second);
        assertEquals("1001", GlobalConfig.gameId);
        assertEquals(60, GlobalConfig.pollingPeriod);
        assertEquals(5, GlobalConfig.onlineIntervalMinutes);
        assertEquals("请先完成实名认证", GlobalConfig.exitTip);
        // the encrypted manifest report reached the server, and its answer filled the TapTap values
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("reportLog") && l.contains("\"TapTapLocal\":\"China\"")));
        assertEquals("https://www.taptap.com/app/joy-demo", GlobalConfig.tapTapUpdateWebsite);
        assertEquals("cn", GlobalConfig.tapTapSite);
        assertEquals("0", GlobalConfig.deathVersionCode);
        assertFalse(GlobalConfig.topOnDebug);
    }

    @Test
    public void aDeniedPhoneStatePermissionReachesFail() {
        // The test sets targetSdkVersion 28 before init and then answers request code 10 with a
        // denial of READ_PHONE_STATE; a fail callback must follow.
        activity.getApplicationInfo().targetSdkVersion = 28;
        JoySdk.getInstance().init(activity, "1001", "test", listener);
        JoySdk.getInstance().onRequestPermissionsResult(activity, 10, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        SdkTestSupport.idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("fail 未获取手机状态权限，初始化失败"), heard);
    }

    @Test
    public void anUnknownGameReachesFail() {
        // Game id 9999 is not registered on the test server, so init fails with a message ending
        // in that id.
        JoySdk.getInstance().init(activity, "9999", "test", listener);
        SdkTestSupport.idleUntil(() -> !heard.isEmpty());
        assertEquals(List.of("fail 游戏不存在: 9999"), heard);
    }

    @Test
    public void onlyAHigherUpdateVersionShowsTheUpdateTip() {
        // An update version equal to the app's own must not show a dialog; only the later value 2
        // does, so the activity's version code must be below 2.
        GlobalConfig.tapTapUpdateVersionCode = AppUtils.getVersionCode(activity);
        JoySdk.getInstance().checkAppUpdate(activity);
        assertEquals(null, ShadowDialog.getLatestDialog());

        GlobalConfig.tapTapUpdateVersionCode = "2";
        JoySdk.getInstance().checkAppUpdate(activity);
        Dialog tip = ShadowDialog.getLatestDialog();
        TextView message = tip.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
        assertEquals("全新版本已发布，请更新后进入游戏", message.getText().toString());
    }

    @Test
    public void theSigningSha1MustStandInTheServersListIgnoringCase() {
        // Replaces the package's signatures with one fixed certificate so getSignatureSha1 returns
        // a known value for this run.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature("0102")};
        String sha1 = AppUtils.getSignatureSha1(activity);
        JsonObject indeConfig = server.game("1001").getAsJsonObject("remote").getAsJsonObject("IndeConfig");

        // The server's Sha1 field is a comma-separated list. The local SHA-1 is added lowercased
        // to show the match ignores case, and notFormal is then false both in GlobalConfig and in
        // the file cache.
        indeConfig.addProperty("Sha1", "AA:BB," + sha1.toLowerCase());
        initAndFetchRemoteConfig();
        assertFalse(GlobalConfig.notFormal);
        assertFalse(FileCacheUtil.getBoolean(activity, "notFormal", true));

        // Clearing tapTapAppId makes initAndFetchRemoteConfig wait for a new remote answer instead
        // of passing at once on the previous one.
        GlobalConfig.tapTapAppId = "";
        // With only a non-matching entry left, notFormal turns true and is cached as true. Each
        // getBoolean default is the opposite of the expected value, so a missing key fails the
        // assertion.
        indeConfig.addProperty("Sha1", "AA:BB");
        initAndFetchRemoteConfig();
        assertTrue(GlobalConfig.notFormal);
        assertTrue(FileCacheUtil.getBoolean(activity, "notFormal", false));
    }
}
