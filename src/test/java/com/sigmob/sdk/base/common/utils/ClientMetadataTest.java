/*
 * Robolectric tests of ClientMetadata, the singleton that reads device facts and drives download,
 * install and anti-fraud reporting through the SDK classes it calls. setUp clears the singleton
 * and sets a fixed ANDROID_ID, so each test builds a fresh instance with OAID support. Results are
 * read back from EventTracker and AdEventReporter, which keep what was reported. Some reports can
 * arrive off the main thread, so awaitEvent polls the tracker rather than reading it once. The
 * anti-fraud tests change the process-wide SDKConfig and switch anti-fraud off again in finally
 * blocks.
 */
package com.sigmob.sdk.base.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.WindowInsets;

import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.DownloadInfoHelper;
import com.sigmob.sdk.base.common.MessageCode;
import com.sigmob.sdk.base.common.SDKConfig;
import com.sigmob.sdk.base.common.event.EventTracker;
import com.sigmob.sdk.base.common.event.EventType;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.tracking.AdEventReporter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.Predicate;

/**
 * xhdpi is a density of 2 pixels per dp, so a 400 by 600 dp screen gives the 800 by 1200 pixel
 * display asserted below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h600dp-xhdpi")
public class ClientMetadataTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clearing the singleton field makes the next getInstance build a new object, so an app id
        // or device id cached by an earlier test cannot carry over.
        ClientMetadata.instance = null;
        // A non-empty ANDROID_ID makes MdidSdkHelper report OAID support. Without it the supplier
        // answers unsupported, and its ids are null.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5c1d2e3f4a5b6c7d");
    }

    @Test
    public void getInstanceReadsTheDevice() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        // The telephony network type is LTE while the active connection is Wi-Fi. The assertions
        // show getNetworkType maps LTE to MOBILE_4G and getActiveNetworkType reports the Wi-Fi
        // connection, so the two methods read different sources.
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        ClientMetadata metadata = ClientMetadata.getInstance(app, "app-1", null);

        // 400 dp by 600 dp at density 2 gives 800 by 1200 pixels.
        assertEquals(800, metadata.getDisplayWidth());
        assertEquals(1200, metadata.getDisplayHeight());
        assertEquals(NetworkType.MOBILE_4G, metadata.getNetworkType());
        assertEquals(NetworkType.WIFI, metadata.getActiveNetworkType());
        String deviceId = metadata.getDeviceId();
        assertNotNull(deviceId);
        // The second call returns the same object and keeps the first app id, "app-1", rather than
        // "app-2", so the arguments only take effect on the first call.
        assertSame(metadata, ClientMetadata.getInstance(app, "app-2", null));
        assertEquals(deviceId, metadata.getDeviceId());
        assertEquals("app-1", metadata.getAppId());
        assertTrue(ClientMetadata.getIdSupplier().isSupported());
        assertNotNull(ClientMetadata.getIdSupplier().getOAID());
    }

    @Test
    public void hasPermissionAnswersGrantedAndDenied() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);

        assertTrue(ClientMetadata.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        assertFalse(ClientMetadata.hasPermission(app, Manifest.permission.CAMERA));
    }

    @Test
    public void completedDownloadOfRecordedAdUnitIsReported() throws Exception {
        // The singleton is created before the completion broadcast is sent, so that ClientMetadata
        // is in place when onDownloadFinished is reached.
        ClientMetadata.getInstance(app, "app-1", null);
        BaseAdUnit adUnit = new BaseAdUnit();
        // This material id is what the download_end event must carry as material_id.
        adUnit.getMaterial().id = "material-7";
        File apk = new File(app.getCacheDir(), "game.apk");
        // A real three-byte file at the destination gives the finished download an existing local
        // file.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("https://ads.example/game.apk"))
                .setDestinationUri(Uri.fromFile(apk));
        // download enqueues the request and stores the ad unit under the returned id. The
        // completion receiver takes the ad unit back by that id, so the broadcast below must carry
        // this same id.
        long id = DownloadInfoHelper.download(app.getSystemService(DownloadManager.class), request, adUnit);
        // Marks the download successful in the shadow DownloadManager, which is the status
        // queryDownloadInfo reads back from the status column.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        // Runs the receiver on the paused main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Two records are checked. AdEventReporter must hold AD_DOWNLOAD_FINISH for this ad unit,
        // and the tracker must hold a download_end event with category "401" and the material id
        // in its extras.
        assertTrue(AdEventReporter.getReports().stream().anyMatch(r -> r.adUnit == adUnit && r.event == AdEvent.AD_DOWNLOAD_FINISH));
        // awaitEvent polls because the tracker event may be added off the main thread after idle
        // returns.
        EventTracker.Event end = awaitEvent(e -> e.adUnit == adUnit && e.event.equals(EventType.DOWNLOAD_END.getValue()));
        assertEquals("401", end.category);
        assertEquals("material-7", end.exts.get("material_id"));
    }

    @Test
    public void antiSpamEventReachesTrackerWithMotionData() {
        // This config object is shared by every test in the process. Anti-fraud is switched off
        // again in the finally block.
        SDKConfig.Config config = SDKConfig.sharedInstance().getSDKconfig();
        config.enable_anti_fraud = true;
        config.anti_fraud_events = Arrays.asList("click");
        // With motion_count at 2, the assertions below expect the single sensor event sent to
        // appear twice at the start of each axis array, as in "[1.5, 1.5".
        config.motion_count = 2;
        SensorManager sensorManager = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before toggleAntiFraud, because sendSensorEventToListeners reaches
        // only listeners that are already registered.
        shadowOf(sensorManager).addSensor(accelerometer);
        ClientMetadata metadata = ClientMetadata.getInstance(app, "app-1", null);
        try {
            // toggleAntiFraud acts on enable_anti_fraud. Called while the flag is true, it starts
            // sampling; the finally block calls it again with the flag false.
            metadata.toggleAntiFraud();
            shadowOf(sensorManager).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(accelerometer, new float[]{1.5f, 2.25f, 9.8f}).build());
            // Advancing the paused main looper by 1000 ms lets the timed sampling messages run. At
            // the 300 ms interval that spans three sampling steps, each holding the last sensor
            // value.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

            metadata.reportAntiSpamEvent("click");
            shadowOf(Looper.getMainLooper()).idle();

            EventTracker.Event event = awaitEvent(e -> "click".equals(e.event));
            // The interval is reported in milliseconds as the config value, 300 by default.
            assertEquals("300", event.exts.get("motion_interval"));
            // motion_before is Base64 without line wraps of a JSON-like text of the samples. The
            // accelerometer x of 1.5 and z of 9.8 are the values sent above.
            String motion = new String(Base64.decode(event.exts.get("motion_before"), Base64.NO_WRAP));
            assertTrue(motion, motion.contains("\"accelerometer\":{\"x\":[1.5, 1.5"));
            assertTrue(motion, motion.contains("\"z\":[9.8, 9.8"));
        } finally {
            config.enable_anti_fraud = false;
            metadata.toggleAntiFraud();
        }
    }

    @Test
    public void anEventWithALongIntervalLeavesOneSamplingChain() throws Exception {
        SDKConfig.Config config = SDKConfig.sharedInstance().getSDKconfig();
        config.enable_anti_fraud = true;
        config.anti_fraud_events = Arrays.asList("swipe");
        config.motion_count = 2;
        // 400 ms, longer than the default 300, is the case in which the test counts the push
        // messages left on the queue.
        config.motion_interval = 400;
        ClientMetadata metadata = ClientMetadata.getInstance(app, "app-1", null);
        try {
            metadata.toggleAntiFraud();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            metadata.reportAntiSpamEvent("swipe");
            shadowOf(Looper.getMainLooper()).idle();
            // Waits 600 ms of real time, longer than the 400 ms interval, before advancing the
            // looper clock by 6 seconds.
            Thread.sleep(600);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            awaitEvent(e -> "swipe".equals(e.event));

            // MessageQueue keeps its pending messages as a linked list that starts at mMessages
            // and continues through each Message's next field. Both are hidden framework fields,
            // so they are read by reflection to see what is still queued.
            Field head = MessageQueue.class.getDeclaredField("mMessages");
            Field next = Message.class.getDeclaredField("next");
            head.setAccessible(true);
            next.setAccessible(true);
            int pushes = 0;
            for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
                // Counts the SENSOR_EVENT_PUSH messages aimed at ClientMetadata's motion handler.
                // Exactly one means a single sampling chain keeps rescheduling itself, not two in
                // parallel.
                if (m.getTarget() == ClientMetadata.motionHandler && m.what == MessageCode.SENSOR_EVENT_PUSH.getCode()) {
                    pushes++;
                }
            }
            assertEquals(1, pushes);
        } finally {
            config.enable_anti_fraud = false;
            // Restores the default of 300, which the other anti-fraud test's "300" assertion
            // relies on.
            config.motion_interval = 300;
            metadata.toggleAntiFraud();
        }
    }

    @Test
    public void navigationBarHeightComesFromARectangularScreensInsets() {
        ClientMetadata metadata = ClientMetadata.getInstance(app, "app-1", null);
        // A bottom system-window inset of 48 pixels on a screen with no cutout is taken directly
        // as the navigation bar height.
        metadata.updateNavigationBarHeight(new WindowInsets.Builder().setSystemWindowInsets(Insets.of(0, 0, 0, 48)).build());
        assertEquals(48, metadata.getNavigationBarHeight());
    }

    /**
     * Polls the tracker every 20 ms for up to 5 seconds and returns the first matching event in
     * the order events were added. A timeout or an interrupted sleep fails the test with an
     * AssertionError. getEvents returns a copy, so events added by other threads cannot disturb
     * the loop.
     */
    private static EventTracker.Event awaitEvent(Predicate<EventTracker.Event> match) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            for (EventTracker.Event event : EventTracker.getInstance().getEvents()) {
                if (match.test(event)) {
                    return event;
                }
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("event not tracked");
    }
}
