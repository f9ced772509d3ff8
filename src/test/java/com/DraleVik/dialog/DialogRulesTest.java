/*
 * Robolectric tests of the tip and hide-float dialogs in DialogManager and of the request flows in
 * PermissionUtil. Every listener appends a word to events, and each test compares the whole list,
 * so a callback that fires twice, fires late or never fires makes the test fail. Dialogs are taken
 * from ShadowDialog.getLatestDialog and their views found by resource name. Permission answers are
 * delivered by calling JoySdk.onRequestPermissionsResult directly, and the shadow activity records
 * each request that was made.
 */
package com.DraleVik.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.DraleVik.sdk.JoySdk;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Issue 14: the DialogManager tips and the PermissionUtil flows, one test per rule. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    public static class GameActivity extends Activity {
    }

    private Activity activity;
    /**
     * Listener calls in the order they happened, shared by every listener within one test.
     */
    private final List<String> events = new ArrayList<>();

    private final DialogManager.TipListener tipListener = new DialogManager.TipListener() {
        @Override
        public void onTipEnsure() {
            events.add("ensure");
        }

        @Override
        public void onTipCancel() {
            events.add("cancel");
        }
    };

    private final PermissionUtil.PermissionListener permissionListener = new PermissionUtil.PermissionListener() {
        @Override
        public void onGranted() {
            events.add("granted");
        }

        @Override
        public void onDenied() {
            events.add("denied");
        }
    };

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    private String text(Dialog dialog, String idName) {
        return ((TextView) SdkTestSupport.view(dialog, idName)).getText().toString();
    }

    @Test
    public void tipButtonsCallTheirListenerOnceAndANewCallAfterACloseShowsTheNewMessage() {
        // An empty cancel text is expected to fall back to the default label checked below.
        DialogManager.showCallbackTip(activity, "第一条提示", tipListener, "获取", "", false);
        Dialog first = ShadowDialog.getLatestDialog();
        assertEquals("第一条提示", text(first, "l_dialog_tip_message"));
        assertEquals("获取", text(first, "l_dialog_tip_ensure"));
        assertEquals("取消", text(first, "l_dialog_tip_cancel"));
        SdkTestSupport.click(first, "l_dialog_tip_ensure");
        // The ensure button closes the dialog as well as calling the listener.
        assertFalse(first.isShowing());

        // Null labels are accepted, and the new call must build a new dialog rather than reuse the
        // closed one.
        DialogManager.showCallbackTip(activity, "第二条提示", tipListener, null, null, false);
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals("第二条提示", text(second, "l_dialog_tip_message"));
        SdkTestSupport.click(second, "l_dialog_tip_cancel");
        // Exactly one event per tap: closing the first dialog through ensure reported no cancel.
        assertEquals(List.of("ensure", "cancel"), events);
    }

    @Test
    public void aSharedTipClosedByTheBackKeyLetsTheNextCallShowItsOwnMessage() {
        DialogManager.showEmulatorTip(activity, "检测到模拟器", true);
        Dialog emulator = ShadowDialog.getLatestDialog();
        // cancel() is what the back key does; idling lets the dismiss handling run before the next
        // call.
        emulator.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // This call must neither reuse the cancelled emulator dialog nor show its message.
        DialogManager.showTipDialogDismissable(activity, "另一条提示", tipListener, "确定", "取消", true, false);
        Dialog dismissable = ShadowDialog.getLatestDialog();
        assertNotSame(emulator, dismissable);
        assertEquals("另一条提示", text(dismissable, "l_dialog_tip_message"));
        // Cancelling this dialog reports nothing to the tip listener, as the final list shows.
        dismissable.cancel();
        shadowOf(Looper.getMainLooper()).idle();

        DialogManager.showTipDialog(activity, "第三条提示", tipListener, "确定", "取消", true);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals("第三条提示", text(tip, "l_dialog_tip_message"));
        SdkTestSupport.click(tip, "l_dialog_tip_ensure");
        // Only the final tap produced an event, so neither back-key cancel called onTipCancel.
        assertEquals(List.of("ensure"), events);
    }

    /**
     * Each listener tags its events with a name, so the test can tell which showing answered.
     */
    private DialogManager.HideFloatListener hideFloat(final String name) {
        return new DialogManager.HideFloatListener() {
            @Override
            public void onHideFloatCancel() {
                events.add(name + " cancel");
            }

            @Override
            public void onHideFloatEnsure() {
                events.add(name + " ensure");
            }
        };
    }

    @Test
    public void hideFloatReportsACancelOnceAndEachShowingHasItsOwnActivityAndListener() {
        // A call with the application context rather than an activity produces no event.
        DialogManager.showHideFloat(activity.getApplicationContext(), hideFloat("app"));
        DialogManager.showHideFloat(activity, hideFloat("first"));
        // The latest dialog is the one from the activity call.
        SdkTestSupport.click(ShadowDialog.getLatestDialog(), "l_dialog_hide_float_cancel");
        DialogManager.showHideFloat(activity, hideFloat("second"));
        SdkTestSupport.click(ShadowDialog.getLatestDialog(), "l_dialog_hide_float_ensure");
        // The first showing reports only its cancel, and the second showing reports to its own
        // listener, not to the first one.
        assertEquals(List.of("first cancel", "second ensure"), events);
    }

    @Test
    public void aDeniedPermissionGoesIntoTheRationaleTipWhoseEnsureRequestsAgain() {
        String permission = Manifest.permission.CALL_PHONE;
        // Makes the shadow report that a rationale should be shown, which sends a denial into the
        // rationale tip.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        PermissionUtil.checkAndRequestPermission(activity, permission, "需要拨打电话权限", permissionListener);
        ShadowActivity.PermissionsRequest first = shadowOf(activity).getLastRequestedPermission();
        // checkAndRequestPermission uses request code 10, the code the single listener answers to.
        assertEquals(10, first.requestCode);

        JoySdk.getInstance().onRequestPermissionsResult(activity, 10, new String[]{permission}, new int[]{PackageManager.PERMISSION_DENIED});
        // Here a denial does not reach onDenied; it opens a tip showing the message that was
        // passed in.
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertEquals("需要拨打电话权限", text(rationale, "l_dialog_tip_message"));
        SdkTestSupport.click(rationale, "l_dialog_tip_ensure");
        ShadowActivity.PermissionsRequest second = shadowOf(activity).getLastRequestedPermission();
        // The ensure button makes a fresh request, again with code 10.
        assertNotSame(first, second);
        assertEquals(10, second.requestCode);

        JoySdk.getInstance().onRequestPermissionsResult(activity, 10, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the final grant is reported; the earlier denial left no event.
        assertEquals(List.of("granted"), events);
    }

    @Test
    public void requestCodeTenReachesTheSingleListenerAndOtherCodesTheMapListener() {
        // requestPermission also uses code 10 and the single listener, while the map call uses the
        // codes it is given.
        PermissionUtil.requestPermission(activity, Manifest.permission.READ_PHONE_STATE, permissionListener);
        Map<Integer, String> codes = new LinkedHashMap<>();
        codes.put(21, Manifest.permission.CALL_PHONE);
        PermissionUtil.requestPermissions(activity, codes, new PermissionUtil.RequestResultListener() {
            @Override
            public void onPermissionGranted(int requestCode) {
                events.add("map granted " + requestCode);
            }

            @Override
            public void onPermissionDenied(int requestCode) {
                events.add("map denied " + requestCode);
            }
        });
        JoySdk.getInstance().onRequestPermissionsResult(activity, 21, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The results come back in a different order from the requests and are still routed by
        // their codes.
        JoySdk.getInstance().onRequestPermissionsResult(activity, 10, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // an answered code is done with
        JoySdk.getInstance().onRequestPermissionsResult(activity, 21, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The map listener heard code 21 once; the later grant for 21 was dropped.
        assertEquals(List.of("map denied 21", "granted"), events);
    }

    @Test
    public void aBlockedPermissionWithoutASettingsTipIsReportedDenied() {
        // The rationale flag is left unset, so a denial goes straight to onDenied.
        PermissionUtil.checkAndRequestPermission(activity, Manifest.permission.CAMERA, "需要相机权限", permissionListener);
        JoySdk.getInstance().onRequestPermissionsResult(activity, 10, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("denied"), events);
    }
}
