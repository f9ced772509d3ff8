/*
 * Sends and receives app-local broadcasts through LocalBroadcastManager without linking against
 * it, finding the class and calling its getInstance, sendBroadcast, registerReceiver and
 * unregisterReceiver methods by reflection. Each outgoing intent carries the sender's
 * broadcastIdentifier as a long extra plus any String values from a data map. A subclass supplies
 * the IntentFilter used at registration. registerReceiver stores the Context that
 * unregisterReceiver later needs, so registration must come first, and unregistering clears it so
 * a second call does nothing. When neither LocalBroadcastManager class loads, sends and
 * registrations do nothing.
 */
package com.sigmob.sdk.base.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sigmob.sdk.base.common.utils.Preconditions;
import com.sigmob.sdk.base.common.utils.ReflectMethod;

import java.util.Map;

public abstract class BaseBroadcastReceiver extends BroadcastReceiver {
    /**
     * Set by registerReceiver and cleared by unregisterReceiver; null means there is nothing to
     * unregister.
     */
    private Context context;

    public BaseBroadcastReceiver(long broadcastIdentifier) {
    }

    public static void sendBroadcast(Context context, long broadcastIdentifier,String action) {

        // A null map means the intent carries only its action and the broadcastIdentifier extra.
        sendBroadcastWithExtras(context,broadcastIdentifier,null,action);
    }

    public static void sendBroadcastWithExtras(Context context, long broadcastIdentifier,
                                               Map<String, Object> broadcastData,String action) {
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(action);

        Intent intent = new Intent(action);
        // Stored as a long, so receivers must read it with getLongExtra.
        intent.putExtra("broadcastIdentifier", broadcastIdentifier);

        if (broadcastData != null) {
            for (String key : broadcastData.keySet()) {
                try {
                    // Only String values are copied: any other type fails the cast and is skipped
                    // silently, so a map of a to "x" and b to 5 adds only a.
                    intent.putExtra(key, (String) broadcastData.get(key));
                } catch (Throwable t) {

                }
            }
        }

        // The manager is looked up again on every send; if none is found the intent is built but
        // never delivered.
        Object localBroadcastManager = getLocalBroadcastManager(context);
        if (localBroadcastManager != null) {
            ReflectMethod sendBroadcastMethod = new ReflectMethod(localBroadcastManager,"sendBroadcast");
            sendBroadcastMethod.addParameter(Intent.class, intent);
            try {
                sendBroadcastMethod.invoke();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    // Looks up LocalBroadcastManager via reflection; the AndroidX class wins when both are present.
    private static Object getLocalBroadcastManager(Context context) {
        Class localBroadcastManager = null;
        try {
            localBroadcastManager = Class.forName("android.support.v4.content.LocalBroadcastManager");
        } catch (Throwable ex) {

        }

        try {
            localBroadcastManager = Class.forName("androidx.localbroadcastmanager.content.LocalBroadcastManager");
        } catch (Throwable ex) {

        }

        Object manager = null;

        if(localBroadcastManager != null){
            ReflectMethod reflectMethod = new ReflectMethod(localBroadcastManager,"getInstance");
            // getInstance receives the application context instead of the caller's context.
            reflectMethod.addParameter(Context.class,context.getApplicationContext());
            try {
                // A failed invoke is printed and leaves manager null, which every caller treats as
                // no manager available.
                manager = reflectMethod.invoke();
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        return  manager;
    }

    protected abstract IntentFilter getIntentFilter();

    public void registerReceiver(BroadcastReceiver broadcastReceiver,Context context) {
        // Stored even when no manager is found, so unregisterReceiver will still try its own
        // lookup later.
        this.context = context;

        Object localBroadcastManager = getLocalBroadcastManager(context);
        if (localBroadcastManager != null) {
            ReflectMethod registerReceiverMethod = new ReflectMethod(localBroadcastManager,"registerReceiver");
            registerReceiverMethod.addParameter(BroadcastReceiver.class, broadcastReceiver);
            // getIntentFilter is called at each registration, so the subclass decides which
            // actions reach the receiver.
            registerReceiverMethod.addParameter(IntentFilter.class, getIntentFilter());
            try {
                registerReceiverMethod.invoke();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    public void unregisterReceiver(BroadcastReceiver broadcastReceiver) {
        // Without a prior registerReceiver, or with a null receiver, nothing happens and any
        // stored context is kept.
        if (context != null && broadcastReceiver != null) {

            Object localBroadcastManager = getLocalBroadcastManager(context);
            if (localBroadcastManager != null) {
                ReflectMethod unregisterReceiverMethod = new ReflectMethod(localBroadcastManager,"unregisterReceiver");
                unregisterReceiverMethod.addParameter(BroadcastReceiver.class, broadcastReceiver);
                try {
                    unregisterReceiverMethod.invoke();
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            }

            // Cleared after the attempt whether or not the reflective call succeeded.
            context = null;
        }
    }

    protected boolean checkBroadcastIdentifier(Intent intent) {
        Preconditions.checkNotNull(intent);
        long broadcastIdentifier = intent.getLongExtra("broadcastIdentifier", -1L);
        return true;
    }


}
