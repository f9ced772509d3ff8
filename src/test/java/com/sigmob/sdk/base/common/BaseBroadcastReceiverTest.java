/*
 * Checks that a BaseBroadcastReceiver subclass receives broadcasts sent through the class's static
 * senders, extras included, and stops receiving them once unregistered. The receiver and both send
 * calls use the same id, 7, and the same action. Delivery goes through Robolectric's paused main
 * looper, so the test idles it after each send before asserting.
 */
package com.sigmob.sdk.base.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseBroadcastReceiverTest {

    /**
     * Records the "reward" extra of every intent it receives. It is built with id 7, the same id
     * the send calls below pass.
     */
    static class RewardReceiver extends BaseBroadcastReceiver {
        final List<String> rewards = new ArrayList<>();

        RewardReceiver() {
            super(7L);
        }

        @Override
        protected IntentFilter getIntentFilter() {
            return new IntentFilter("com.sigmob.reward");
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            rewards.add(intent.getStringExtra("reward"));
        }
    }

    @Test
    public void localBroadcastReachesRegisteredReceiverUntilUnregistered() {
        Context context = RuntimeEnvironment.getApplication();
        RewardReceiver receiver = new RewardReceiver();
        // registerReceiver is given the receiver to register as an argument, which here is the
        // same object.
        receiver.registerReceiver(receiver, context);

        BaseBroadcastReceiver.sendBroadcastWithExtras(context, 7L, Collections.singletonMap("reward", "金币"), "com.sigmob.reward");
        // Robolectric keeps the main looper paused, so idling it runs the pending onReceive before
        // the assertion reads the list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList("金币"), receiver.rewards);

        receiver.unregisterReceiver(receiver);
        BaseBroadcastReceiver.sendBroadcast(context, 7L, "com.sigmob.reward");
        shadowOf(Looper.getMainLooper()).idle();
        // The count stays at one because the second broadcast, sent after unregistering, never
        // reached onReceive.
        assertEquals(1, receiver.rewards.size());
    }
}
