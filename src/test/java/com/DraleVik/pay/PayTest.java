/*
 * Places an order through JoySdk.pay against a fresh local JoyServer with a logged-in user, then
 * checks the server's record of the order and what reaches the payment callback. The first test
 * follows an order from the unfinished-payment tip to the callback, which fires only after the
 * server has the order marked paid and the tip is confirmed. The second checks that missing fields
 * stop the order before any request is made.
 */
package com.DraleVik.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.DraleVik.common.PaymentInfo;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.server.PayRoutes;
import com.DraleVik.testing.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private JoyServer server;
    private JoyServer.User user;
    private Activity activity;
    private final List<String> paid = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // freshSdk runs first because it resets the SDK's static state and starts the server that
        // logIn makes its new user on.
        server = SdkTestSupport.freshSdk();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        user = SdkTestSupport.logIn();
        // Registered after the reset, since freshSdk clears JoySdk's instance field; every order
        // id handed to the callback lands in paid.
        JoySdk.getInstance().setPaymentCallback(paid::add);
    }

    /**
     * Every field is filled, so the order passes the SDK's field checks, and the user code matches
     * the "code" plus uid that logIn saves.
     */
    private PaymentInfo order() {
        PaymentInfo info = new PaymentInfo();
        info.setUserCode("code" + user.uid);
        info.setRoleId("r1");
        info.setRoleName("勇者");
        info.setServerId("s1");
        info.setServerName("一区");
        info.setLevel("10");
        info.setVip("0");
        info.setCurrency("0");
        info.setBalance("0");
        info.setAmount("600");
        info.setProductName("60元宝");
        return info;
    }

    @Test
    public void anOrderReachesTheCallbackOnlyOnceBillingHasItPaid() {
        JoySdk.getInstance().pay(activity, order());
        // The tip appears only after the order request is answered, so the looper is idled until a
        // showing dialog has its message view.
        SdkTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && SdkTestSupport.view(ShadowDialog.getLatestDialog(), "l_dialog_tip_message") != null);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) SdkTestSupport.view(tip, "l_dialog_tip_message")).getText().toString().startsWith("支付未完成"));
        PayRoutes pay = PayRoutes.of(server);
        assertEquals(1, pay.orders.size());
        PayRoutes.Order order = pay.orders.values().iterator().next();
        assertEquals(user.uid, order.uid);
        assertEquals("600", order.amount);
        assertEquals("r1", order.roleId);
        assertFalse(order.paid);
        assertTrue(paid.isEmpty());

        // Marking the order paid on the server fires nothing by itself; the callback comes after
        // the tip's ensure button, exactly once, with the server's order id.
        pay.markPaid(order.orderId);
        SdkTestSupport.view(tip, "l_dialog_tip_ensure").performClick();
        SdkTestSupport.idleUntil(() -> !paid.isEmpty());
        assertEquals(List.of(order.orderId), paid);
    }

    @Test
    public void missingFieldsShowOneDialogNamingThemAllAndMakeNoOrder() throws Exception {
        PaymentInfo info = order();
        // A null and an empty string both count as missing, while Level stays set and so must not
        // be named.
        info.setRoleId(null);
        info.setVip("");
        JoySdk.getInstance().pay(activity, info);

        // There is no idling before this check, because the dialog is already shown when pay
        // returns.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog dialog = ShadowDialog.getLatestDialog();
        String message = ((TextView) SdkTestSupport.view(dialog, "l_dialog_tip_two_message")).getText().toString();
        assertTrue(message, message.contains("RoleId") && message.contains("Vip") && !message.contains("Level"));
        SdkTestSupport.view(dialog, "l_dialog_tip_two_ensure").performClick();
        // The sleep gives any request sent off the main thread time to arrive, and the always-true
        // condition then idles the looper once before the server is checked.
        Thread.sleep(200);
        SdkTestSupport.idleUntil(() -> true);
        assertTrue(PayRoutes.of(server).orders.isEmpty());
        assertTrue(paid.isEmpty());
    }
}
