/*
 * A sample game activity that drives the SDK singleton the way a host game would. onCreate
 * registers the logout and payment callbacks and then starts init, and a successful init in turn
 * triggers login. pay builds a PaymentInfo for the SDK's current user, and exit asks the SDK to
 * confirm before finishing the activity. Each lifecycle and result hook is passed straight through
 * to JoySdk. Every callback goes through report, which prints the line and appends it to the
 * public reports list that ExampleStart polls to tell when a step has finished.
 */
package com.DraleVik.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.DraleVik.common.ExitListener;
import com.DraleVik.common.InitListener;
import com.DraleVik.common.LoginListener;
import com.DraleVik.common.LoginMessageInfo;
import com.DraleVik.common.PaymentInfo;
import com.DraleVik.sdk.JoySdk;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's part, as a game that carries the SDK writes it: init with its listener from its main
 * activity, login once init succeeds, pay and exit on the player's demand, and its lifecycle
 * forwarded to the SDK. Everything the SDK reports is printed and kept in reports.
 */
public class ExampleGameActivity extends Activity {

    /**
     * The game id and channel passed to init. InitTest shows that an id unknown to the server
     * makes init fail.
     */
    public static final String GAME_ID = "1001";
    public static final String CHANNEL = "joy-example";

    /**
     * Public so a test can poll it while idling the looper; an empty list means no SDK callback
     * has arrived yet.
     */
    public final List<String> reports = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The order is application setup first, then the listeners, then init.
        JoySdk.getInstance().initApplication(this);
        JoySdk.getInstance().setUserApiListener(obj -> report("onLogout " + obj));
        JoySdk.getInstance().setPaymentCallback(orderId -> report("paySuccess " + orderId));
        // Login is chained from initSuccess rather than called here, so it never runs before init
        // finishes or after init fails.
        JoySdk.getInstance().init(this, GAME_ID, CHANNEL, new InitListener() {
            @Override
            public void initSuccess(String msg) {
                report("initSuccess " + msg);
                login();
            }

            @Override
            public void fail(String msg) {
                report("initFail " + msg);
            }
        });
    }

    public void login() {
        JoySdk.getInstance().login(this, new LoginListener() {
            @Override
            public void loginSuccess(Object loginInfo) {
                // The cast assumes the SDK delivers a LoginMessageInfo; any other type would throw
                // ClassCastException inside the callback.
                LoginMessageInfo info = (LoginMessageInfo) loginInfo;
                report("loginSuccess " + info.getUserCode() + " " + info.getUserName());
            }

            @Override
            public void fail(String msg) {
                report("loginFail " + msg);
            }
        });
    }

    public void pay(String roleId, String amount) {
        PaymentInfo info = new PaymentInfo();
        // The user code comes from the SDK's current login, so pay is meant to follow
        // loginSuccess; ExampleStart waits for that report before paying.
        info.setUserCode(JoySdk.getInstance().getUserId(this));
        info.setRoleId(roleId);
        // Apart from the role id and the amount (600 in ExampleStart), every field is a fixed
        // sample value.
        info.setRoleName("勇者" + roleId);
        info.setServerId("s1");
        info.setServerName("一区");
        info.setLevel("10");
        info.setVip("0");
        info.setCurrency("0");
        info.setBalance("0");
        info.setAmount(amount);
        info.setProductName("元宝");
        JoySdk.getInstance().pay(this, info);
    }

    public void exit() {
        JoySdk.getInstance().exit(this, new ExitListener() {
            @Override
            public void ExitSuccess(String msg) {
                report("exit " + msg);
                // The activity finishes only on a confirmed exit; a cancel reports and leaves it
                // running.
                finish();
            }

            @Override
            public void fail(String msg) {
                report("exitCancel " + msg);
            }
        });
    }

    private void report(String line) {
        System.out.println("[ExampleGame] " + line);
        reports.add(line);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each hook calls super first and then forwards the same activity to the SDK.
        JoySdk.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        JoySdk.getInstance().onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        JoySdk.getInstance().onStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        JoySdk.getInstance().onDestroy(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        JoySdk.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        JoySdk.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
