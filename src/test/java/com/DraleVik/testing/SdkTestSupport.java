/*
 * Lets every test start from a fresh SDK and a new JoyServer, log in a user, wait on the main
 * looper and find views by their id names. freshSdk must run first in each test. It restores
 * GlobalConfig's public static fields, stops the old login session, and clears the SDK, dialog and
 * login-screen static state. It then stops the previous server and starts a new one at
 * GlobalConfig.serverUrl. logIn uses the server that freshSdk stored, and idleUntil idles the
 * looper while request threads answer.
 */
package com.DraleVik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.LoginSession;
import com.DraleVik.dialog.MoreGameManager;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.polling.PollingManager;
import com.DraleVik.module.login.AccountPhoneActivity;
import com.DraleVik.module.login.LoginActivity;
import com.DraleVik.module.login.SwitchAccountActivity;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.user.OnLineUser;
import com.DraleVik.user.UserManager;

import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in at the manifest's address (a new one for each test),
 * a fresh SDK (Robolectric keeps the SDK's static state between tests), a logged-in user,
 * idling the main looper until an answer arrives, and finding views by their id names.
 */
public final class SdkTestSupport {

    /**
     * Holds the server started by the last freshSdk call, which the next call stops and replaces.
     */
    private static JoyServer server;
    /**
     * Holds the values of GlobalConfig's public static fields, taken on the first freshSdk call
     * and written back on every call.
     */
    private static final Map<Field, Object> defaults = new HashMap<>();

    private SdkTestSupport() {
    }

    /** A fresh server state and SDK: call first in each test (or its @Before). */
    public static JoyServer freshSdk() throws Exception {
        // The snapshot is taken only once, before any test has changed a field, so later calls
        // restore the starting values.
        if (defaults.isEmpty()) {
            for (Field field : GlobalConfig.class.getFields()) {
                // serverUrl and appKey are left out, so they are never overwritten and the server
                // always starts at the same serverUrl.
                if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("serverUrl") && !field.getName().equals("appKey")) {
                    defaults.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> entry : defaults.entrySet()) {
            entry.getKey().set(null, entry.getValue());
        }
        Field instance = JoySdk.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // the old instance's session timer would check its uid against the next test's stand-in
        Field session = JoySdk.class.getDeclaredField("loginSession");
        session.setAccessible(true);
        // Before the first SDK instance exists there is no session to stop.
        Object loginSession = instance.get(null) == null ? null : session.get(instance.get(null));
        if (loginSession != null) {
            Method stop = LoginSession.class.getDeclaredMethod("stop");
            stop.setAccessible(true);
            // The session is reached through the old instance, so it is stopped before that
            // instance is cleared below.
            stop.invoke(loginSession);
        }
        // Clears JoySdk's static instance field, so the old object is no longer reachable through
        // it.
        instance.set(null, null);
        JoySdk.loggedIn = false;
        // User, polling and online-time state are kept outside JoySdk, so each needs its own
        // reset.
        UserManager.getInstance().cleanUser();
        PollingManager.stop();
        OnLineUser.getInstance().resetAlreadySave();
        // DialogManager keeps its dialogs, their activity and its flag in static fields
        for (Field field : DialogManager.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                // Booleans become false and all other fields null; a non-final static field of any
                // other primitive type would make set throw IllegalArgumentException.
                field.set(null, field.getType() == boolean.class ? false : null);
            }
        }
        // the login screens keep their last activity, and MoreGameManager its games, in static fields
        LoginActivity.mLoginActivity = null;
        AccountPhoneActivity.mAccountPhoneActivity = null;
        SwitchAccountActivity.mSwitchActivity = null;
        Field moreGames = MoreGameManager.class.getDeclaredField("instance");
        moreGames.setAccessible(true);
        moreGames.set(null, null);
        // The previous server is stopped first so the new one can start at the same address.
        if (server != null) {
            server.stop();
        }
        // The data directory path is relative to the working directory the tests run in.
        server = new JoyServer(new File("stubs/server/data"));
        server.start(GlobalConfig.serverUrl);
        return server;
    }

    /** The activity's view with that id name. */
    public static <T extends View> T view(Activity activity, String id) {
        // The id is looked up by name through ResourceUtils, and the result is cast to whatever
        // type the caller expects; findViewById returns null when no view has that id.
        return activity.findViewById(ResourceUtils.getId(activity, id));
    }

    /** The dialog's view with that id name. */
    public static <T extends View> T view(Dialog dialog, String id) {
        // The lookup uses the dialog's own context.
        return dialog.findViewById(ResourceUtils.getId(dialog.getContext(), id));
    }

    /** Sets the text of the activity's EditText with that id name. */
    public static void type(Activity activity, String id, String text) {
        ((EditText) view(activity, id)).setText(text);
    }

    /** Clicks the dialog's view with that id name, then idles the main looper. */
    public static void click(Dialog dialog, String id) {
        view(dialog, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper, then builds and sets up the activity that the given one started next. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(Activity from) {
        // Idled first so a start posted to the main looper has happened before the intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            // Loads the class named in the intent's component and builds the activity with that
            // same intent, so its extras reach it; an unknown class name fails the test.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static JoyServer server() {
        return server;
    }

    /** A new user of the stand-in, logged in to game 1001 on channel "test". */
    public static JoyServer.User logIn() {
        // Needs the server from freshSdk; the saved user code is "code" plus the uid, matching the
        // userCode the tests put in their orders and role reports.
        JoyServer.User user = server.newUser();
        UserManager.getInstance().saveUser("player", user.uid, "code" + user.uid);
        JoySdk.loggedIn = true;
        GlobalConfig.gameId = "1001";
        GlobalConfig.channel = "test";
        return user;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall-clock time, 10,000 ms from now.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after each idle, so even an already-true condition idles
            // the looper once; idleUntil(() -> true) is a single idle pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            try {
                // The short sleep lets background threads answer between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
