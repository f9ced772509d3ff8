/*
 * Tests the SDK's smaller jobs as a game calls them: exit confirmation, the timed welcome cover,
 * config getters, the forum link, ads and sharing. Each test gets a fresh SDK and a GameActivity
 * set up by Robolectric. events collects listener calls as "kind:value" strings, so one
 * assertEquals checks both content and order.
 */
package com.DraleVik.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.DraleVik.common.ExitListener;
import com.DraleVik.common.IOnAdListener;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Issue 10: exit, splash, config getters, forum, ads and share, as a game calls them. */
@RunWith(RobolectricTestRunner.class)
public class MiscJobsTest {

    public static class GameActivity extends Activity {
    }

    private Activity activity;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    @Test
    public void exitReportsExitAndCancelReportsFail() {
        ExitListener listener = new ExitListener() {
            @Override
            public void ExitSuccess(String msg) {
                events.add("exit:" + msg);
            }

            @Override
            public void fail(String msg) {
                events.add("fail:" + msg);
            }
        };
        // The first exit dialog is cancelled and a second is confirmed. fail must come first with
        // "fail", then exit with "exit", and both dialogs end up dismissed.
        JoySdk.getInstance().exit(activity, listener);
        Dialog first = ShadowDialog.getLatestDialog();
        SdkTestSupport.click(first, "dialog_cancel");
        JoySdk.getInstance().exit(activity, listener);
        SdkTestSupport.click(ShadowDialog.getLatestDialog(), "dialog_exit");
        assertEquals(List.of("fail:fail", "exit:exit"), events);
        assertTrue(!first.isShowing() && !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void welcomeCoversTheWindowForThreeSecondsOncePerEnable() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The decor's child count before showWelcome is the baseline for seeing the cover view
        // added and removed.
        int before = decor.getChildCount();
        long[] removedAt = {0};
        decor.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Records the fake uptime when a child leaves the decor, so the test can check the
                // cover stayed for at least 3000 ms.
                removedAt[0] = SystemClock.uptimeMillis();
            }
        });
        long shownAt = SystemClock.uptimeMillis();
        // Splash must be enabled first; showWelcome then adds exactly one view to the decor.
        JoySdk.getInstance().setSplashEnabled(true);
        JoySdk.getInstance().showWelcome(activity);
        assertEquals(before + 1, decor.getChildCount());
        // Idling 3 s of fake time runs the delayed removal.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(before, decor.getChildCount());
        assertTrue(removedAt[0] - shownAt >= 3000);
        // A second showWelcome without enabling again adds nothing, so one enable allows one
        // showing.
        JoySdk.getInstance().showWelcome(activity);
        assertEquals(before, decor.getChildCount());
    }

    @Test
    public void configGettersReadMetaDataAndSdkVersionFallsBack() throws Exception {
        // The agent is read from manifest meta-data; getAppConfig with an empty key gives the
        // empty string.
        assertEquals("joy-agent", JoySdk.getInstance().getAgent(activity));
        assertEquals("", JoySdk.getInstance().getAppConfig(activity, ""));
        assertEquals("5.4.1", JoySdk.getInstance().getSdkVersion());
        // With the joySdkVersion meta-data removed, getSdkVersion returns 5.4 instead of 5.4.1.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("joySdkVersion");
        assertEquals("5.4", JoySdk.getInstance().getSdkVersion());
    }

    @Test
    public void forumSiteIsIoOnlyForIo() {
        // Only the site value "io" sends the forum to the io host, with lang en_US built from the
        // region "US"; "global" here goes to the cn host.
        JoySdk.getInstance().openForum(activity, "US", "io");
        Intent io = shadowOf(activity).getNextStartedActivity();
        JoySdk.getInstance().openForum(activity, "China", "global");
        Intent cn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, io.getAction());
        assertEquals("www.taptap.io", io.getData().getHost());
        assertEquals("en_US", io.getData().getQueryParameter("lang"));
        assertEquals("www.taptap.cn", cn.getData().getHost());
    }

    @Test
    public void rewardedAdReportsShowRewardCloseAndEmptyIdFails() {
        JoySdk.getInstance().setAdListener(activity, new IOnAdListener() {
            @Override
            public void onAdShow(Ad_Type type, String placementId) {
                events.add("show:" + placementId);
            }

            @Override
            public void onAdClose(Ad_Type type, String placementId) {
                events.add("close:" + placementId);
            }

            @Override
            public void onAdReward(String placementId) {
                events.add("reward:" + placementId);
            }

            @Override
            public void onAdFail(Ad_Type type, String placementId, String message) {
                events.add("fail:" + type);
            }
        });
        // A rewarded ad shows a dialog, and closing it reports show, reward and then close for the
        // same placement id.
        JoySdk.getInstance().showAd(activity, "r1", IOnAdListener.Ad_Type.Ad_Type_Inspire);
        SdkTestSupport.click(ShadowDialog.getLatestDialog(), "joy_ad_dialog_close");
        // An empty placement id fails at once with the ad type, with no dialog to close.
        JoySdk.getInstance().showAd(activity, "", IOnAdListener.Ad_Type.Ad_Type_Insert);
        assertEquals(List.of("show:r1", "reward:r1", "close:r1", "fail:Ad_Type_Insert"), events);
    }

    @Test
    public void shareToWeChatSendsToItsPackageAndTheResultReachesTheCallback() throws Exception {
        JoySdk.getInstance().share(activity, (platform, sent) -> events.add(platform + ":" + sent));
        // Tapping the weChat item starts an ACTION_SEND for result, aimed at one package, with
        // text that includes JoyGame.
        SdkTestSupport.click(ShadowDialog.getLatestDialog(), "id_share_to_weChat");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, started.intent.getAction());
        assertEquals("com.tencent.mm", started.intent.getPackage());
        assertTrue(started.intent.getStringExtra(Intent.EXTRA_TEXT).contains("JoyGame"));
        // The game's onActivityResult may reach a fresh SDK: the callback is kept statically.
        SdkTestSupport.freshSdk();
        // RESULT_OK with the started request code reaches the callback as platform weChat with
        // sent true.
        JoySdk.getInstance().onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        assertEquals(List.of("weChat:true"), events);
    }
}
