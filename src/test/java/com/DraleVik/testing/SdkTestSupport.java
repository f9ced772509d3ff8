package com.DraleVik.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.server.JoyServer;
import com.DraleVik.user.UserManager;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in at the manifest's address (one per test JVM, its
 * state cleared for each test), a fresh SDK, and idling the main looper until an answer arrives.
 */
public final class SdkTestSupport {

    private static JoyServer server;
    private static final Map<Field, Object> defaults = new HashMap<>();

    private SdkTestSupport() {
    }

    /** A fresh server state and SDK: call first in each test (or its @Before). */
    public static JoyServer freshSdk() throws Exception {
        if (defaults.isEmpty()) {
            for (Field field : GlobalConfig.class.getFields()) {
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
        instance.set(null, null);
        JoySdk.loggedIn = false;
        UserManager.getInstance().cleanUser();
        if (server != null) {
            server.stop();
        }
        server = new JoyServer(new File("stubs/server/data"));
        server.start(GlobalConfig.serverUrl);
        return server;
    }

    public static JoyServer server() {
        return server;
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the SDK");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
