/*
 * One Robolectric test of ExampleGameActivity starting without a network: its init shows the
 * network tip, and the test then taps both of the tip's buttons. Between the taps it changes the
 * state reported by the shadow ConnectivityManager. The same tip object serves both taps, and the
 * last step idles until the activity's reports list holds the init success line.
 */
package com.DraleVik.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class ExampleActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
    }

    @Test
    public void offlineInitShowsTheNetworkTipWhoseRetryRunsInitAgain() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network sends the activity's init into its offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        ExampleGameActivity activity = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        Dialog tip = ShadowDialog.getLatestDialog();
        // The tip is already showing once setup() returns, without any idling.
        assertTrue(tip.isShowing());
        TextView message = tip.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
        assertEquals("无法连接到网络，请检查网络设置", message.getText().toString());

        // a Wi-Fi network that is not connected: 设置 opens the Wi-Fi settings
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        tip.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure")).performClick();
        // getNextStartedActivity gives the intent the activity started, and its action shows which
        // settings screen opens.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // back online, 重试 runs init again and it reaches the game's listener
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tip.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel")).performClick();
        // Init runs again asynchronously, so the test idles until the game's reports contain the
        // success line.
        SdkTestSupport.idleUntil(() -> activity.reports.contains("initSuccess 初始化成功"));
    }
}
