/*
 * Gathers device, network, telephony, storage, battery and app details for an Android SDK through
 * one shared instance, and sends tracking events about downloads, installs, consent settings,
 * Wi-Fi and motion. getInstance builds the instance from the application context. The constructor
 * reads the stored user id and app label, starts the OAID lookup, creates the id provider,
 * registers the download, install and Wi-Fi receivers, and sets the emulator flag. Package-private
 * entry points such as onDownloadFinished and reportInstallFinish send events through
 * EventTracker, mostly on TaskExecutor. toggleAntiFraud starts or stops sensor sampling, which
 * onSensorChanged, motionHandler and reportAntiSpamEvent share through sensorValues and
 * motionList.
 */
package com.sigmob.sdk.base.common.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.Toast;

import com.bun.miitmdid.core.IIdentifierListener;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.supplier.IdSupplier;
import com.sigmob.sdk.base.tracking.AdEventReporter;
import com.sigmob.sdk.base.common.AdEvent;
import com.sigmob.sdk.base.common.DownloadInfoHelper;
import com.sigmob.sdk.base.common.MessageCode;
import com.sigmob.sdk.base.common.SDKConfig;
import com.sigmob.sdk.base.common.executor.TaskExecutor;
import com.sigmob.sdk.base.common.event.EventTracker;
import com.sigmob.sdk.base.common.event.EventType;
import com.sigmob.sdk.base.common.logging.SigmobLog;
import com.sigmob.sdk.base.models.BaseAdUnit;
import com.sigmob.sdk.base.models.SigmobError;
import com.sigmob.sdk.videoAd.InteractionType;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

public class ClientMetadata implements SensorEventListener, IdChangeListener {

    /**
     * Sentinel that getSubIdBySlotId returns when the hidden getSubId call yields nothing or
     * fails.
     */
    private static final int unknownValue = -1;

    /**
     * Bounds for the cache sizes worked out below: 30 MiB is 31,457,280 bytes and 100 MiB is
     * 104,857,600 bytes. getDiskCacheSize uses both disk bounds, and getLargeHeapSize uses the
     * memory bound.
     */
    private static final int MIN_DISK_CACHE_SIZE = 30 * 1024 * 1024;
    private static final int MIN_MEMORY_CACHE_SIZE = 30 * 1024 * 1024;
    private static final int MAX_DISK_CACHE_SIZE = 100 * 1024 * 1024;
    /**
     * Names of TelephonyManager methods that invokeTelephonyMethod looks up by reflection with one
     * int parameter, so it can call the per-slot or per-subscription overloads.
     */
    private static final String SIM_STATE_METHOD = "getSimState";
    private static final String IMEI_METHOD = "getImei";
    private static final String LINE1_NUMBER_METHOD = "getLine1Number";
    /**
     * Process-wide status string shared by every caller through the static accessors below. It
     * starts as "-1".
     */
    private static String deviceStatus = "-1";


    /**
     * Null and empty are both read back as "-1", so setDeviceStatus(null) or setDeviceStatus("")
     * has the same effect as the default.
     */
    public static String getDeviceStatus() {
        return TextUtils.isEmpty(deviceStatus) ? "-1" : deviceStatus;
    }

    public static void setDeviceStatus(String deviceStatus) {
        ClientMetadata.deviceStatus = deviceStatus;
    }


    /**
     * Consent "1" always allows. Consent "0" allows only when SDKConfig says the device is outside
     * the GDPR region. Any other value, such as "2", gives false.
     */
    public static boolean isGdprAllowed() {
        return getGdprConsent().equals("1") || (getGdprConsent().equals("0") && !SDKConfig.sharedInstance().is_gdpr_region());
    }

    /**
     * Returns one of the Surface.ROTATION_* constants, falling back to ROTATION_0 when the window
     * service is unavailable.
     */
    public static int getDisplayRotation(final Context context) {
        WindowManager windowManager = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        if (windowManager == null) {
            return Surface.ROTATION_0;
        } else {
            Display display = windowManager.getDefaultDisplay();
            return display.getRotation();
        }
    }

    /**
     * Set only inside the initOaid callback, so it stays null until that callback has run.
     */
    static IdSupplier idSupplier = null;
    /**
     * Created in the constructor with this instance as its change listener. getDeviceId reads its
     * current id.
     */
    private final IdInfoProvider idInfoProvider;

    public static IdSupplier getIdSupplier() {
        return idSupplier;
    }


    /**
     * Id changes are only logged here; nothing else in this class reacts to them.
     */
    @Override
    public void onIdChanged2(IdInfo oldId, IdInfo newId) {
        SigmobLog.d("onIdChanged() called with: oldId = [" + oldId + "], newId = [" + newId + "]");

    }

    /**
     * Cache for getMacAddress, filled on its first successful lookup and then returned without
     * touching the network interfaces again.
     */
    private String macAddress = null;


    /**
     * Volatile so that the double-checked reads in getInstance and peekInstance see a fully built
     * object.
     */
    static volatile ClientMetadata instance;

    /**
     * toggleAntiFraud overwrites this value from SDKConfig each time sampling starts, so a value
     * set here lasts only until then.
     */
    public void setMotionInterval(int motionInterval) {
        this.motionInterval = motionInterval;
    }

    /**
     * Turns the display rotation into a degree string, for example ROTATION_90 becomes "90". Gives
     * null when there is no window service or the rotation is unknown.
     */
    public String getRotationDegrees() {
        WindowManager windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);

        if (windowManager == null) {
            return null;
        }

        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_0:
                return "0";
            case Surface.ROTATION_90:
                return "90";
            case Surface.ROTATION_180:
                return "180";
            case Surface.ROTATION_270:
                return "270";
            default:
                return null;
        }
    }

    /**
     * Application context, so the long-lived singleton holds no Activity.
     */
    final Context appContext;
    private String appId;
    private final ConnectivityManager connectivityManager;

    public String getAppId() {
        return appId;
    }

    /**
     * Stores the id only when it is non-empty and differs from the current one ignoring case.
     * "Abc" followed by "abc" therefore changes nothing. The id is persisted under "uid", which
     * the constructor reads back. Failures, including a missing instance from peekInstance, are
     * logged and swallowed.
     */
    public void setUserId(String userId) {
        try {
            if (!TextUtils.isEmpty(userId) && (TextUtils.isEmpty(this.userId) || !userId.equalsIgnoreCase(this.userId))) {
                this.userId = userId;
                SharedPreferences.Editor editor = SharedPrefs.getPreferences(peekInstance().getContext()).edit();
                editor.putString("uid", userId);
                editor.apply();
            }
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
    }

    public String getUserId() {
        return userId;
    }

    private String userId;
    private final String packageName;
    private String appLabel;

    /**
     * The bottom system-window inset is only available from API 20. Older devices and a null
     * argument leave the stored height unchanged, and getNavigationBarHeight reports 0 until a
     * value arrives.
     */
    public void updateNavigationBarHeight(final WindowInsets windowInsets) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            if (windowInsets == null)
                return;

            bottomInset = windowInsets.getSystemWindowInsetBottom();
        }
    }

    public int getNavigationBarHeight() {
        return bottomInset;
    }

    private int bottomInset;

    /**
     * Process-wide switch. This class only exposes it through the two static accessors below.
     */
    private static boolean enabled = true;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean enabled) {
        ClientMetadata.enabled = enabled;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        SigmobLog.d(String.format("name :%s, accuracy %d", sensor.getName(), accuracy));
    }


    /**
     * Returns the path of the first removable storage volume, or null if none is found. Below API
     * 24 it calls the hidden getVolumeList and the StorageVolume getters by reflection. A failing
     * volume is skipped, while a failure of the lookup itself gives null.
     */
    public String getExternalStoragePath() {

        StorageManager storageManager = (StorageManager) appContext.getSystemService(Context.STORAGE_SERVICE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            try {
                Method getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
                Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
                Method getPath = storageVolumeClazz.getMethod("getPath");
                Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
                Object result = getVolumeListMethod.invoke(storageManager);
                final int length = Array.getLength(result);
                for (int i = 0; i < length; i++) {
                    try {

                        Object storageVolumeElement = Array.get(result, i);
                        Object removable = isRemovable.invoke(storageVolumeElement);
                        if (removable instanceof Boolean && (Boolean) removable) {
                            final Object path = getPath.invoke(storageVolumeElement);
                            if (path instanceof String)
                                return (String) path;
                        }

                    } catch (Throwable ignore) {
                    }
                }
            } catch (Throwable ignore) {
                return null;
            }

        } else {

            // From API 24 the volume list is public, but getPath is still called reflectively. A
            // volume whose path cannot be read is logged and the loop moves on.
            for (StorageVolume storageVolume : storageManager.getStorageVolumes()) {
                if (storageVolume.isRemovable()) {
                    try {
                        Method getPath = storageVolume.getClass().getMethod("getPath");
                        return (String) getPath.invoke(storageVolume);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
        return null;
    }


    /**
     * Defaults to "0", which isGdprAllowed treats as allowed only outside the GDPR region.
     */
    private static String gdprConsent = "0";

    public static String getGdprConsent() {
        return gdprConsent;
    }

    /**
     * Stores the consent value for the whole process and sends a GDPR event carrying the value
     * under user_consent.
     */
    public void setGdprConsent(String gdprConsent) {
        ClientMetadata.gdprConsent = gdprConsent;
        EventTracker.getInstance().track(null, "401", null, EventType.GDPR.getValue(), new HashMap<String, String>() {{
            put("user_consent", gdprConsent);
            put("sub_category", "consent");
        }});
    }

    private static int ageRestricted = 0;

    /**
     * The static field is assigned before the event map is built, so the event carries the new
     * value.
     */
    public void setAgeRestricted(int restricted) {
        ageRestricted = restricted;
        EventTracker.getInstance().track(null, "401", null, EventType.OCPPA.getValue(), new HashMap<String, String>() {{
            put("age_restricted", String.valueOf(ageRestricted));
        }});
    }

    public static int getAgeRestricted() {
        return ageRestricted;
    }

    private static int age = 0;

    /**
     * Shares the OCPPA event type with setAgeRestricted; only the map key tells the two events
     * apart.
     */
    public void setAge(int mAge) {
        age = mAge;
        EventTracker.getInstance().track(null, "401", null, EventType.OCPPA.getValue(), new HashMap<String, String>() {{
            put("age", String.valueOf(age));
        }});
    }

    public static int getAge() {
        return age;
    }

    /**
     * Both receivers are built in the constructor with this instance and registered by
     * registerReceivers.
     */
    private DownloadCompleteReceiver downloadCompleteReceiver;
    private AppInstallReceiver appInstallReceiver;

    /**
     * Sends the install-monitor event without an ad unit. The status string is passed through, and
     * "0" selects the error path in reportAppEventExt.
     */
    void reportInstallMonitor(Context context, PackageInfo packageInfo, String status) {
        reportAppEvent(null, EventType.APP_INSTALL_MONITOR.getValue(), packageInfo, status);
    }

    /**
     * Reports install completion for an ad unit, which must be non-null because its material is
     * read. If the ad uses the download-then-deep-link interaction, the deep link URL has its
     * macros expanded and is opened. Any failure in that step is only logged.
     */
    void reportInstallFinish(Context context, BaseAdUnit mAdUnit, PackageInfo packageInfo) {
        AdEventReporter.report(mAdUnit, AdEvent.AD_INSTALL_FINISH);
        reportAppEvent(mAdUnit, EventType.APP_INSTALL_END.getValue(), packageInfo, "1");

        if (mAdUnit.getMaterial().interaction_type == InteractionType.DownloadOpenDeepLinkType.getValue()) {
            try {
                String deepLinkUrl = mAdUnit.getMacroCommon().macroProcess(mAdUnit.getMaterial().deeplink_url);
                DeepLinkOpener.open(context, Uri.parse(deepLinkUrl));
                AdEventReporter.report(mAdUnit, AdEvent.AD_OPEN_DEEPLINK);
            } catch (Throwable throwable) {
                SigmobLog.e(throwable.getMessage());
            }
        }
    }

    /**
     * Builds and sends the event on a TaskExecutor thread, so callers never wait for tracking. The
     * extras carry the material id and, when package info is present, the apk version name and
     * code. Errors inside the task are logged and never reach the caller.
     */
    private void reportAppEventExt(final BaseAdUnit mAdUnit, final String event, final PackageInfo packageInfo,
                                   final String status, final String retry_step) {

        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {

                try {

                    EventTracker tracker = EventTracker.getInstance();

                    int errorCode = SigmobError.ERROR_SIGMOB_INSTALL_FAIL.getErrorCode();
                    String errorMessage = "error by install";
                    Map<String, String> exts_map = new HashMap<>();

                    if (mAdUnit != null) {
                        exts_map.put("material_id", mAdUnit.getMaterial().id);
                    }

                    if (packageInfo != null) {
                        exts_map.put("apk_version_name", packageInfo.versionName);

                        int apkVersionCode = packageInfo.versionCode;
                        // From API 28 the long version code is read and cast to int, which keeps
                        // only its low 32 bits.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            apkVersionCode = (int) packageInfo.getLongVersionCode();
                        }
                        exts_map.put("apk_version_code", String.valueOf(apkVersionCode));
                    }


                    // Status "0" marks a failure and goes through trackError with the install-fail
                    // code, for example "error by install|<code>". Any other status is tracked as
                    // a normal event. A null status throws inside the task and is only logged.
                    if (status.equals("0")) {
                        exts_map.put("error_message", errorMessage + "|" + errorCode);
                        tracker.trackError(mAdUnit, "9", errorCode,
                                null, event, exts_map);
                    } else {
                        tracker.track(mAdUnit, "401", packageInfo, event, exts_map);
                    }

                } catch (Throwable throwable) {
                    SigmobLog.e(throwable.getMessage());
                }
            }
        });

    }

    /**
     * Always passes "5" as the retry step to reportAppEventExt.
     */
    private void reportAppEvent(final BaseAdUnit mAdUnit, final String event, final PackageInfo packageInfo,
                                final String status) {
        reportAppEventExt(mAdUnit, event, packageInfo, status, "5");

    }

    /**
     * Parses an apk file on disk. The platform returns null when the file cannot be parsed, and
     * callers pass that null on.
     */
    private PackageInfo getPackageArchiveInfo(String path) {
        return appContext.getPackageManager().getPackageArchiveInfo(path, 0);
    }

    /**
     * Handles a finished download for an ad unit; a null ad unit ends the call at once. A
     * successful download with a file name is recorded, parsed as an apk and reported as download
     * end and install start. Every other outcome, including missing download info or a failed
     * status, shows a toast and reports an error.
     */
    void onDownloadFinished(Context context, long downloadId, final BaseAdUnit mAdUnit) {

        if (mAdUnit == null) {
            return;
        }
        DownloadManager dm = getDownloadManager();

        Map<String, Object> downloadInfo = DownloadInfoHelper.queryDownloadInfo(dm, downloadId);
        AdEventReporter.report(mAdUnit, AdEvent.AD_DOWNLOAD_FINISH);

        if (downloadInfo != null) {
            String fileName = (String) downloadInfo.get("fileName");
            // The status is unboxed from the info map, so the map is expected to hold an Integer
            // under "status".
            int status = (int) downloadInfo.get("status");
            Uri uri = (Uri) downloadInfo.get("uri");

            if (fileName != null && status == DownloadManager.STATUS_SUCCESSFUL) {
                try {

                    String path = ApkFileHelper.getFilePath(context, uri);
                    DownloadInfoHelper.recordDownloadFile(mAdUnit, path, uri, context);
                    PackageInfo packageInfo = getPackageArchiveInfo(path);
                    reportAppEvent(mAdUnit, EventType.DOWNLOAD_END.getValue(), packageInfo, "1");
                    AdEventReporter.report(mAdUnit, AdEvent.AD_INSTALL_START);
                    if (packageInfo != null) {
                        // One file per package name in the log directory, so a later download of
                        // the same package writes to the same path. It is only saved when the apk
                        // could be parsed.
                        String saveFilePath = new File(ApkFileHelper.getLogDir(), packageInfo.packageName + ".log").getAbsolutePath();
                        ApkFileHelper.saveAdUnit(mAdUnit, saveFilePath);
                    }

                    reportAppEvent(mAdUnit, EventType.APP_INSTALL_START.getValue(), packageInfo, "1");

                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                    // An exception anywhere in the success branch is reported as an install-start
                    // error with its message, followed by a failure event without package info.
                    reportInstallError(mAdUnit, EventType.APP_INSTALL_START.getValue(), SigmobError.ERROR_SIGMOB_INSTALL_FAIL.getErrorCode(), throwable.getMessage());
                    reportAppEvent(mAdUnit, EventType.APP_INSTALL_START.getValue(), null, "0");
                }
                // Returning here keeps the toast and the failure events below for downloads that
                // did not succeed.
                return;
            }
        }

        try {
            Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        // The same "download info is null" message is used when the info exists but the status is
        // not successful or the file name is missing.
        reportInstallError(mAdUnit, EventType.APP_INSTALL_START.getValue(), SigmobError.ERROR_SIGMOB_INSTALL_FAIL.getErrorCode(), "download info is null");
        reportAppEvent(mAdUnit, EventType.DOWNLOAD_END.getValue(), null, "0");
    }

    /**
     * Registered in the constructor for scan-results and Wi-Fi state broadcasts.
     */
    private WifiScanReceiver wifiScanReceiver;

    List<ScanResult> scanResults;

    long updateTime = 0L;

    /**
     * The real error code goes into sub_category as text, while trackError itself receives 0 as
     * the code.
     */
    private void reportInstallError(BaseAdUnit mAdUnit, String errorEvent, int errorCode, String errorMessage) {
        EventTracker tracker = EventTracker.getInstance();

        Map<String, String> exts_map = new HashMap<>();

        exts_map.put("sub_category", String.valueOf(errorCode));
        exts_map.put("error_message", errorMessage);
        tracker.trackError(mAdUnit, "9", 0,
                null, errorEvent, exts_map);
    }


    /**
     * Double-checked locking on the volatile field ensures that only one instance is ever built.
     * appId only takes effect on the first call; later calls return the existing instance
     * unchanged.
     */
    public static ClientMetadata getInstance(Context context, String appId, String extra_web_view_ua) {
        // The volatile field is read once into a local, so the common path, where the instance
        // already exists, takes no lock.
        ClientMetadata result = instance;
        if (result == null) {
            synchronized (ClientMetadata.class) {
                result = instance;
                if (result == null) {
                    result = new ClientMetadata(context);
                    instance = result;
                    instance.appId = appId;
                    // Requests one Wi-Fi scan when the instance is created. Results come back
                    // through the broadcast registered in the constructor.
                    instance.scanWifiList();

                }
            }
        }
        return result;
    }

    public static String getBoard() {
        return Build.BOARD;
    }

    /**
     * From API 21 the first entry of SUPPORTED_ABIS is the preferred ABI. Older devices use
     * CPU_ABI. Null is returned only when reading fails.
     */
    public static String getCpuAbi() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return Build.SUPPORTED_ABIS[0];
            }
            return Build.CPU_ABI;
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    /**
     * Returns total RAM in bytes from ActivityManager.MemoryInfo. Below API 16, without the
     * service, or on any error it returns 0.
     */
    public long getTotalMemory() {
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                return 0;
            }
            final ActivityManager activityManager = (ActivityManager) (appContext.getSystemService(Context.ACTIVITY_SERVICE));
            ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
            if (activityManager == null) {
                return 0;
            }
            activityManager.getMemoryInfo(memInfo);
            return memInfo.totalMem;
        } catch (Throwable error) {
            SigmobLog.e(error.getMessage());
        }
        return 0;
    }

    /**
     * On a CDMA phone with a ready SIM the SIM operator code is used. Every other case uses the
     * registered network's operator code. Null is returned only when there is no telephony
     * service.
     */
    public String getCarrierOperator() {
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA &&
                    telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                return telephonyManager.getSimOperator();
            } else {
                return telephonyManager.getNetworkOperator();
            }
        }
        return null;
    }

    /**
     * Each telephony getter in this group returns null when the service is missing or the call
     * throws.
     */
    public String getSimOperator() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getSimOperator();
        } catch (Throwable ignore) {
        }
        return null;

    }

    public String getNetworkCountryIso() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getNetworkCountryIso();
        } catch (Throwable ignore) {
        }
        return null;
    }

    public String getSimCountryIso() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getSimCountryIso();
        } catch (Throwable ignore) {
        }
        return null;
    }


    public String getNetworkOperatorName() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null) {
                return null;
            }
            return telephonyManager.getNetworkOperatorName();
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }

        return null;
    }

    public Context getContext() {
        return appContext;
    }

    // 2% of the total disk space, kept between the minimum and maximum cache sizes.
    public static long getDiskCacheSize(final File cacheDir, final long bufferSize) {
        long availableSpace = bufferSize;
        try {
            final StatFs stat = new StatFs(cacheDir.getAbsolutePath());
            // The block size is widened to long before the multiply, so large disks do not
            // overflow int; dividing by 50 takes 2%.
            availableSpace = stat.getBlockCount() * (long) stat.getBlockSize() / 50;
        } catch (final IllegalArgumentException e) {
            SigmobLog.d("Unable to calculate 2% of available disk space, defaulting to minimum");
        }
        availableSpace = Math.min(availableSpace, MAX_DISK_CACHE_SIZE);
        return Math.max(availableSpace, MIN_DISK_CACHE_SIZE);
    }

    /**
     * Package-private so the download path can query DownloadManager through the same application
     * context.
     */
    DownloadManager getDownloadManager() {
        return (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Below API 21 the answer is always true. From then on it only checks whether some activity
     * handles the usage-access settings intent, not whether access has been granted.
     */
    private boolean hasUsageAccess() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return true;
        }

        PackageManager packageManager = appContext.getPackageManager();
        Intent usageAccessIntent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        List<ResolveInfo> list = packageManager.queryIntentActivities(usageAccessIntent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }

    /**
     * Package broadcasts carry a package: data URI, so the install filter needs that scheme to
     * match them. Download-complete broadcasts have no data, which is why they get a separate
     * filter without a scheme. The failure action is added only from API 27.
     */
    private void registerReceivers() {


        final IntentFilter installerFilter = new IntentFilter();
        installerFilter.addAction(Intent.ACTION_INSTALL_PACKAGE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            installerFilter.addAction("android.intent.action.INSTALL_FAILURE");
        }

        installerFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        installerFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        installerFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        installerFilter.addDataScheme("package");

        final IntentFilter downloadFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);

        appContext.registerReceiver(downloadCompleteReceiver, downloadFilter);
        appContext.registerReceiver(appInstallReceiver, installerFilter);

    }

    /**
     * Wall-clock time minus time since boot. A change to the device clock moves the result.
     */
    public static long getBootTimeMillis() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }

    /**
     * Lists installed packages without extra flags. Any failure returns null rather than an empty
     * list.
     */
    public List<PackageInfo> getInstalledPackages2() {
        try {
            return appContext.getPackageManager().getInstalledPackages(0);
        } catch (Throwable throwable) {
            return null;
        }
    }

    /**
     * Reads Settings.Secure.ANDROID_ID and returns null if the lookup throws.
     */
    public final String getAndroidId() {
        String androidId = null;
        try {
            androidId = Settings.Secure.getString(
                    appContext.getContentResolver(), Settings.Secure.ANDROID_ID
            );

        } catch (Throwable er) {
            SigmobLog.e(er.getMessage());

        }
        return androidId;
    }

    /**
     * Looks up ContextCompat by reflection and calls its checkSelfPermission. The androidx class
     * is tried second, so it wins when both libraries are present; with neither, the answer is
     * false. Any reflective failure also gives false. The null checks run outside the try, so they
     * are not caught here.
     */
    public static boolean hasPermission(Context context, String permission) {

        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(permission);

        try {
            Class<?> clazz = null;

            try {
                clazz = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Throwable ignore) {
            }

            try {
                clazz = Class.forName("androidx.core.content.ContextCompat");
            } catch (Throwable ignore) {
            }
            if (clazz == null) {
                return false;
            }
            final ReflectMethod checkPermission = new ReflectMethod(clazz, "checkSelfPermission");

            checkPermission.addParam(Context.class, context);
            checkPermission.addParam(String.class, permission);

            Integer result = (Integer) checkPermission.execute();

            if (result != null && result == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

        } catch (Throwable er) {
            return false;
        }
        return false;
    }

    /**
     * Reads the hardware address of the interface named wlan0 (any case) and caches it. Each byte
     * is printed as two uppercase hex digits joined by colons, so bytes 0x0A, 0xB1 become "0A:B1".
     * A negative byte is printed unsigned. With no wlan0 the cached value, possibly null, is
     * returned.
     */
    public String getMacAddress() {
        try {

            if (!TextUtils.isEmpty(macAddress)) {
                return macAddress;
            }

            String interfaceName = "wlan0";
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {

                if (!intf.getName().equalsIgnoreCase(interfaceName))
                    continue;

                byte[] mac = intf.getHardwareAddress();
                // An interface without a hardware address ends the lookup with null, and nothing
                // is cached, so the next call tries again.
                if (mac == null) return null;

                StringBuilder buf = new StringBuilder();
                for (byte aMac : mac)
                    buf.append(String.format("%02X:", aMac));
                if (buf.length() > 0)
                    buf.deleteCharAt(buf.length() - 1);

                macAddress = buf.toString();
            }
            return macAddress;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Returns the BSSID of the current connection, or null when the service is missing or the call
     * throws.
     */
    public String getWifiBssid() {
        try {

            WifiManager wifiService = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            if (wifiService == null) {
                return null;
            }

            WifiInfo wifiInfo = wifiService.getConnectionInfo();

            return wifiInfo.getBSSID();
        } catch (Throwable e) {
        }
        return null;

    }

    /**
     * Below API 26 the SSID comes from WifiInfo exactly as the platform gives it. From API 26 it
     * comes from the Wi-Fi NetworkInfo extra info with one surrounding quote stripped from each
     * end, so "\"office\"" becomes office. A missing network info throws and ends in null.
     */
    public String getWifiSsid() {

        try {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {

                WifiManager wifiService = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wifiService == null) {
                    return null;
                }
                WifiInfo wifiInfo = wifiService.getConnectionInfo();

                return wifiInfo.getSSID();
            } else {
                NetworkInfo eventNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                String ssid = eventNetInfo.getExtraInfo();
                if (ssid.startsWith("\"")) {
                    ssid = ssid.substring(1, ssid.length());
                }
                if (ssid.endsWith("\"")) {
                    ssid = ssid.substring(0, ssid.length() - 1);
                }

                return ssid;

            }


        } catch (Throwable e) {
        }
        return null;

    }

    /**
     * Only starts a scan when the app holds CHANGE_WIFI_STATE, Wi-Fi is enabled and the configured
     * upload interval is at least 60. The startScan result is only logged. Any failure, including
     * a missing SDK config, is logged and swallowed.
     */
    @SuppressLint("MissingPermission")
    public void scanWifiList() {

        try {

            if (!hasPermission(appContext, Manifest.permission.CHANGE_WIFI_STATE)) {
                return;
            }
            WifiManager wifiService = (WifiManager) appContext.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean scanResult = false;
            if (wifiService != null) {

                if (wifiService.getWifiState() == WifiManager.WIFI_STATE_ENABLED && SDKConfig.sharedInstance().getSDKconfig().up_wifi_list_interval >= 60) {

                    scanResult = wifiService.startScan();
                    SigmobLog.i("scanResult " + scanResult);
                }
            }
        } catch (Throwable throwable) {
            SigmobLog.e("scanWifiList ", throwable);
        }
    }


    /**
     * Returns the existing instance or null and never creates one. The synchronized re-read covers
     * the case where another thread is still inside getInstance.
     */
    public static ClientMetadata peekInstance() {
        ClientMetadata result = instance;
        if (result == null) {
            synchronized (ClientMetadata.class) {
                result = instance;
            }
        }
        return result;
    }

    public LocationManager getLocationManager() {
        try {
            return (LocationManager) appContext.getSystemService(Context.LOCATION_SERVICE);
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;

    }

    private Location lastLocation;

    /**
     * With fine-location permission, the cached location is replaced by the passive provider's
     * last fix, even when that fix is null. Without permission, the value from setLastLocation is
     * returned. If the lookup throws, null is returned and the cache keeps its old value.
     */
    @SuppressLint("MissingPermission")
    public Location getLastLocation() {
        if (hasPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            try {
                lastLocation = getLocationManager().getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
            } catch (Throwable throwable) {
                return null;
            }
        }

        return lastLocation;
    }

    public void setLastLocation(final Location location) {
        this.lastLocation = location;
    }

    /**
     * Repeated keys are joined with commas, so ?a=1&a=2&b=3 gives {a="1,2", b="3"}. Key order
     * follows HashMap, not the URI.
     */
    public static Map<String, String> getQueryParameters(Uri uri) {
        UriPreconditions.checkNotNull(uri);

        final Map<String, String> queryParams = new HashMap<String, String>();
        for (String key : uri.getQueryParameterNames()) {
            queryParams.put(key, TextUtils.join(",", uri.getQueryParameters(key)));
        }

        return queryParams;
    }

    /**
     * A read-only mount reports a different state from MEDIA_MOUNTED, so it gives false.
     */
    public static boolean isExternalStorageMounted() {
        String extStorageState = Environment.getExternalStorageState();
        if (extStorageState.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * Calls getSimState(int) reflectively for the given slot and parses the result as an int.
     * Absent and unknown states mean no SIM. A failed reflective call gives false.
     */
    public boolean hasSimCard(int multiSimConfiguration) {
        boolean result = false;
        Object simState = invokeTelephonyMethod(SIM_STATE_METHOD, multiSimConfiguration);
        if (simState != null) {
            int simStateCode = Integer.parseInt(simState.toString());
            if (simStateCode != TelephonyManager.SIM_STATE_ABSENT && simStateCode != TelephonyManager.SIM_STATE_UNKNOWN) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Resolves a public method with one int parameter on the runtime TelephonyManager class. A
     * missing method, a missing service or an exception from the call all give null.
     */
    public Object invokeTelephonyMethod(String methodName, int multiSimConfiguration) {
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class telephonyManagerClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyManagerClass.getMethod(methodName, int.class);
            Object result = method.invoke(telephonyManager, multiSimConfiguration);
            if (result == null) {
                return null;
            }
            return result;
        } catch (Throwable t) {
        }
        return null;
    }

    /**
     * Calls the hidden SubscriptionManager.getSubId(int), which returns an int array, and uses its
     * first entry. A null result gives -1. An empty array or any reflective failure is logged and
     * also gives -1.
     */
    @SuppressLint("NewApi")
    public int getSubIdBySlotId(int slotid) {

        try {
            Object result = null;
            SubscriptionManager subscriptionManager = (SubscriptionManager) appContext.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

            Class subscriptionManagerClass = Class.forName(subscriptionManager.getClass().getName());
            Method method = subscriptionManagerClass.getMethod("getSubId", int.class);
            result = method.invoke(subscriptionManager, slotid);
            if (result == null) {
                return unknownValue;
            }
            SigmobLog.d("slotId:" + slotid + ";" + ((int[]) result)[0]);
            return ((int[]) result)[0];
        } catch (Throwable t) {
            SigmobLog.e("getSubidBySlotId: ", t);
        }
        return unknownValue;
    }


    /**
     * Requires READ_PHONE_STATE or the privileged variant. The slot must hold a SIM, and the slot
     * is mapped to a subscription id before getLine1Number(int) is called with that id. A -1
     * subscription id is still passed to the call.
     */
    public String getSimPhoneNumber(int slot) {
        if (!hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            if (!hasPermission(appContext, "android.permission.READ_PRIVILEGED_PHONE_STATE")) {
                SigmobLog.d("READ_PHONE_STATE permission has NOT been granted to getSimPhonenumber().");
                return null;
            }
        }
        if (hasSimCard(slot)) {
            int subid = getSubIdBySlotId(slot);
            return (String) invokeTelephonyMethod(LINE1_NUMBER_METHOD, subid);
        } else {
            return null;
        }
    }

    /**
     * Without a ConnectivityManager this reports true. With no active network, or without a
     * context, it reports false. Otherwise it reports whether the active network is available.
     */
    @SuppressLint({"MissingPermission"})
    public boolean isNetworkAvailable() {
        if (appContext != null) {
            ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return true;
            }
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (null != networkInfo) {
                return networkInfo.isAvailable();
            }
        }
        return false;

    }

    public static boolean isRooted() {
        String suPath = "/system/bin/su";
        String xbinSuPath = "/system/xbin/su";
        // Since && binds tighter than ||, each path must both exist and pass isExecutable; either
        // path on its own is enough.
        return new File(suPath).exists() && isExecutable(suPath) || new File(xbinSuPath).exists() && isExecutable(xbinSuPath);
    }

    // Reads the permission column of "ls -l" and treats an 's' or 'x' owner flag as executable.
    private static boolean isExecutable(String filePath) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("ls -l " + filePath);
            String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
            // In a listing such as "-rwsr-xr-x", index 0 is the file type and indexes 1 to 3 are
            // the owner's bits, so index 3 is 's' here. A line shorter than 4 characters or a
            // failed command gives false. The process is always destroyed.
            if (line != null && line.length() >= 4) {
                char flag = line.charAt(3);
                if (flag == 's' || flag == 'x') {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    @SuppressLint("MissingPermission")
    private ClientMetadata(final Context context) {

        // All later service lookups go through the application context, so the instance does not
        // keep the caller's context alive.
        appContext = context.getApplicationContext();
        connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Restores the user id that setUserId persisted under "uid"; it is null on first run.
        userId = SharedPrefs.getPreferences(appContext)
                .getString("uid", null);


        PackageManager pm = appContext.getPackageManager();
        ApplicationInfo ai;
        packageName = context.getPackageName();
        try {
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            ai = null;
        }

        if (ai != null) {
            try {
                // getApplicationLabel returns a CharSequence. A label that is not a String makes
                // the cast throw, and appLabel stays null.
                appLabel = (String) pm.getApplicationLabel(ai);
            } catch (Throwable throwable) {
                SigmobLog.e(throwable.getMessage());
            }
        }

        // The OAID lookup starts before the id provider is created; its result only reaches the
        // static idSupplier.
        initOaid(context);

        idInfoProvider = new IdInfoProvider(appContext, this);

        downloadCompleteReceiver = new DownloadCompleteReceiver(this);
        appInstallReceiver = new AppInstallReceiver(this);
        // Must run after both receivers are assigned, because registerReceivers registers these
        // fields directly.
        registerReceivers();

        wifiScanReceiver = new WifiScanReceiver(this);
        IntentFilter intentFilter = new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        appContext.registerReceiver(wifiScanReceiver, intentFilter);
        // The emulator check runs once per process. The flag keeps its "0" default unless this
        // check passes.
        if (isEmulator()) {
            emulatorFlag = "1";
        }
    }

    /**
     * Returns the init result code from MdidSdkHelper.InitSdk, or 0 when the call throws. The
     * supplier from the OnSupport callback is stored in the static idSupplier.
     */
    public int initOaid(final Context context) {
        int resultCode = 0;
        try {
            resultCode = MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean isSupport, IdSupplier supplier) {
                    idSupplier = supplier;
                }
            });
        } catch (Throwable throwable) {
            SigmobLog.w("init MdidHepler error", throwable);
        }


        return resultCode;
    }


    /**
     * Calls the hidden static SystemProperties.get(String) by reflection. The receiver argument is
     * ignored because the method is static. Any failure gives null.
     */
    public String getSystemProperty(String propName) {
        String value = null;

        try {
            Class systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getMethod("get", String.class);
            Object property = get.invoke(systemProperties, propName);
            if (property != null) {
                value = (String) property;
            }
        } catch (Throwable error) {
        }

        return value;
    }

    /**
     * "1" when the constructor found an emulator, otherwise "0".
     */
    private String emulatorFlag = "0";
    /**
     * Each path that exists adds 10 points to the isEmulator score, which on its own passes the
     * threshold.
     */
    final static String[] emulatorFiles = {

            "/system/lib/libdroid4x.so",
            "/system/bin/mount.vboxsf",
            "/system/lib/vboxguest.ko",
            "/etc/mumu-configs",
            "/system/lib/vboxsf.ko",
            "/system/lib/vboxvideo.ko",
            "/data/.bluestacks.prop",
            "/system/bin/microvirt-vbox-sf",
            "/system/lib/tboxsf.ko",
            "/system/bin/androVM-vbox-sf",
            "/system/bin/microvirtd",
            "/system/bin/windroyed",
            "/system/lib/libdroid4x.so",
    };

    // Scores suspicious build properties and known emulator files; a score above 3 counts as an emulator.
    public boolean isEmulator() {
        // Weak signs add 1 and strong signs add 10. Example: empty baseband, empty flavor, empty
        // board and empty platform give 4, which counts as an emulator, while three of them give
        // 3, which does not. The hardware check scores only a null value, not an empty one. An
        // exception keeps the score reached so far.
        int score = 0;
        try {

            String baseband = getSystemProperty("gsm.version.baseband");
            if (TextUtils.isEmpty(baseband) || baseband.contains("1.0.0.0")) {
                score++;
            }

            String flavor = getSystemProperty("ro.build.flavor");
            if (TextUtils.isEmpty(flavor)) {
                score++;
            } else {
                if (flavor.contains("vbox") || flavor.contains("sdk_gphone")) {
                    score += 10;
                }
            }

            String board = getSystemProperty("ro.product.board");
            if (TextUtils.isEmpty(board)) {
                score++;
            } else {
                if (board.contains("android") || board.contains("goldfish")) {
                    score += 10;
                }
            }

            String platform = getSystemProperty("ro.board.platform");
            if (TextUtils.isEmpty(platform) || platform.contains("android")) {
                score++;
            }

            String hardware = getSystemProperty("ro.hardware");
            if (null == hardware) {
                score++;
            } else {

                if (hardware.toLowerCase().contains("ttvm")) {
                    score += 10;
                } else if (hardware.toLowerCase().contains("nox")) {
                    score += 10;
                }
            }

            for (String path : emulatorFiles) {
                if (new File(path).exists()) {
                    SigmobLog.e("find emulator " + path);
                    score += 10;
                }
            }


        } catch (Throwable throwable) {

        }
        return score > 3;
    }

    public String getEmulatorFlag() {
        return emulatorFlag;
    }


    /**
     * Number of samples a report window needs. toggleAntiFraud replaces it from SDKConfig.
     */
    int motionCount = 50;
    static int motionQueueMax = 500;
    /**
     * Milliseconds between samples in the PUSH chain. It also decides which branch a BEGIN message
     * takes.
     */
    int motionInterval = 300;
    private SensorManager sensorManager;
    /**
     * Latest reading of each sensor, overwritten by onSensorChanged. Each PUSH copies it into a
     * new snapshot, so later readings do not change stored samples.
     */
    SensorSnapshot sensorValues = new SensorSnapshot();
    List<SensorSnapshot> motionList;
    /**
     * Keeps up to six fraction digits and drops trailing zeros, so 9.80665 stays "9.80665" and
     * 0.1234567 becomes "0.123457".
     */
    DecimalFormat decimalFormat = new DecimalFormat("#######.######");
    /**
     * Static and created inside toggleAntiFraud with the no-argument Handler constructor, so it
     * runs on the looper of the thread that enabled sampling.
     */
    static Handler motionHandler;




    /**
     * The values arrays are cloned because the platform may reuse SensorEvent objects after this
     * call returns. Other sensor types are ignored.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {

        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                sensorValues.accelerometer = event.values.clone();
                break;
            case Sensor.TYPE_GYROSCOPE:
                sensorValues.gyroscope = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                sensorValues.magneticField = event.values.clone();
                break;
            case Sensor.TYPE_GRAVITY:
                sensorValues.gravity = event.values.clone();
                break;
            case Sensor.TYPE_LIGHT:
                sensorValues.light = event.values.clone();
                break;
            case Sensor.TYPE_LINEAR_ACCELERATION:
                sensorValues.linearAcceleration = event.values.clone();
                break;
        }

    }

    /**
     * Does nothing while sampling is off, when sensorManager is null. Otherwise, for events that
     * SDKConfig accepts, it posts a BEGIN message carrying the action to motionHandler. The
     * AntiSpamEvent is sent without an ad unit.
     */
    public void reportAntiSpamEvent(String event) {

        if (sensorManager == null) {
            return;
        }

        if (SDKConfig.sharedInstance().filterAntiEvent(event)) {

            Message msg = new Message();
            AntiSpamEvent antiSpam = new AntiSpamEvent();
            antiSpam.action = event;
            msg.what = MessageCode.SENSOR_EVENT_BEGIN.getCode();
            msg.obj = antiSpam;

            motionHandler.sendMessage(msg);
        }

    }

    /**
     * Switches only on a mismatch between the current state and the config. If sampling is running
     * but anti-fraud is now disabled, listeners, pending messages and samples are dropped. If it
     * is stopped but now enabled, it starts. Calling again with unchanged config does nothing.
     */
    public void toggleAntiFraud() {

        try {
            if (sensorManager != null) {
                if (!SDKConfig.sharedInstance().enableAntiFraud()) {
                    sensorManager.unregisterListener(this);
                    motionHandler.removeCallbacksAndMessages(null);
                    motionList.clear();
                    sensorManager = null;
                }
            } else {
                if (SDKConfig.sharedInstance().enableAntiFraud()) {

                    SigmobLog.i("start anti spam motion");
                    // Sampling starts with an empty list and loads count, interval and queue limit
                    // from SDKConfig before any message is handled.
                    motionList = new ArrayList<>();
                    motionCount = SDKConfig.sharedInstance().getMotionCount();
                    motionInterval = SDKConfig.sharedInstance().getMotionInterval();
                    motionQueueMax = SDKConfig.sharedInstance().getMotionQueueMax();
                    sensorManager = (SensorManager) appContext.getSystemService(Context.SENSOR_SERVICE);

                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_NORMAL);

                    SigmobLog.d("光线传感器 ");

                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);

                    SigmobLog.d("加速传感器 ");
                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_NORMAL);

                    SigmobLog.d("磁场传感器 ");

                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_NORMAL);
                    SigmobLog.d("陀螺仪 ");

                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY), SensorManager.SENSOR_DELAY_NORMAL);
                    SigmobLog.d("重力传感器 ");

                    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), SensorManager.SENSOR_DELAY_NORMAL);

                    SigmobLog.d("线性加速器 ");
                    motionHandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {

                            // Each PUSH message copies the latest readings into motionList. The
                            // chain's own PUSH (arg1 0) reschedules itself after motionInterval
                            // ms, which keeps sampling running for as long as anti-fraud stays
                            // on; the extra PUSHes of a BEGIN (arg1 1) do not. The first PUSH is
                            // sent at the end of toggleAntiFraud.
                            if (msg.what == MessageCode.SENSOR_EVENT_PUSH.getCode()) {

                                motionList.add(new SensorSnapshot().setSensorSnapshot(sensorValues));
                                // Once the list holds motionCount entries, the loop walks it from
                                // the front with a 1-based index and removes an entry while that
                                // index is below the list's current excess over motionCount. The
                                // excess is recomputed after each removal.
                                if (motionList.size() >= motionCount) {

                                    Iterator<SensorSnapshot> iterator = motionList.iterator();
                                    int i = 0;
                                    while (iterator.hasNext()) {
                                        iterator.next();
                                        i++;
                                        if (i < motionList.size() - motionCount) {
                                            iterator.remove();
                                        }
                                    }
                                }
                                Message message = new Message();
                                message.what = MessageCode.SENSOR_EVENT_PUSH.getCode();

                                if (msg.arg1 == 0) {
                                    motionHandler.sendMessageDelayed(message, motionInterval);
                                }

                            } else if (msg.what == MessageCode.SENSOR_EVENT_BEGIN.getCode()) {

                                try {

                                    final AntiSpamEvent event = (AntiSpamEvent) msg.obj;
                                    final String action = event.action;

                                    // With fewer than motionCount samples, a worker thread waits
                                    // 500 ms and re-posts the same event. This repeats until the
                                    // window is full or sampling is switched off.
                                    if (motionList.size() < motionCount) {

                                        TaskExecutor.getInstance().submit(new Callable<Object>() {
                                            @Override
                                            public Object call() throws Exception {
                                                try {
                                                    Thread.sleep(500);
                                                } catch (InterruptedException e) {
                                                    e.printStackTrace();
                                                }
                                                Message message = new Message();
                                                message.what = MessageCode.SENSOR_EVENT_BEGIN.getCode();
                                                message.obj = event;
                                                motionHandler.sendMessage(message);
                                                return null;
                                            }

                                        });

                                    } else {

                                        // At intervals of 300 ms or less, the current samples are
                                        // reported at once as the before window with no after
                                        // window.
                                        if (motionInterval <= 300) {

                                            if (motionList.size() > 0) {
                                                // A copy, as the handler keeps changing motionList
                                                // while the report is built on another thread.
                                                final List<SensorSnapshot> before = new ArrayList<>(motionList);
                                                TaskExecutor.getInstance().submit(new Callable<Object>() {
                                                    @Override
                                                    public Object call() {
                                                        try {
                                                            reportMotionEvent(before, null, action, event.mAdUnit);
                                                        } catch (Throwable throwable) {
                                                            SigmobLog.e("antiSpam enableAntiFraud: ", throwable);
                                                        }
                                                        return null;
                                                    }
                                                });

                                            }

                                        } else {


                                            // At longer intervals, extra PUSH messages with arg1 1
                                            // are queued after 300 ms, motionCount of them at
                                            // motionInterval steps. After a fixed 5 s, the first
                                            // motionCount entries of motionList become the after
                                            // list, and the live list is sent as before.
                                            final List<SensorSnapshot> after = new ArrayList<>();

                                            TaskExecutor.getInstance().submit(new Callable<Object>() {
                                                @Override
                                                public Object call() {
                                                    try {
                                                        Thread.sleep(300);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                    for (int i = 0; i < motionCount; i++) {
                                                        Message message = new Message();
                                                        message.what = MessageCode.SENSOR_EVENT_PUSH.getCode();
                                                        message.arg1 = 1;
                                                        motionHandler.sendMessageDelayed(message, motionInterval * i);
                                                    }
                                                    motionHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            for (int i = 0; i < motionCount; i++) {
                                                                // Reads indexes 0 to motionCount-1 of the list as it
                                                                // stands on the handler thread after the 5 s delay.
                                                                after.add(motionList.get(i));
                                                            }

                                                            try {
                                                                reportMotionEvent(motionList, after, action, event.mAdUnit);
                                                            } catch (Throwable throwable) {
                                                                SigmobLog.e("antiSpam enableAntiFraud: ", throwable);
                                                            }

                                                        }
                                                    }, 5 * 1000);

                                                    return null;
                                                }

                                            });

                                        }

                                    }

                                } catch (Throwable throwable) {


                                }
                            }
                        }
                    };

                    // The first PUSH, with arg1 0, starts the self-rescheduling sampling chain.
                    Message msg = new Message();
                    msg.what = MessageCode.SENSOR_EVENT_PUSH.getCode();
                    motionHandler.sendMessage(msg);
                }

            }

        } catch (Throwable e) {
        }

    }


    /**
     * Returns its input unchanged. Every value in buildMotionJson goes through it.
     */
    String formatValue(String value) {
        return value;
    }

    /**
     * Gives an empty string, not encoded, for a null or empty list. Otherwise each axis becomes a
     * list of formatted numbers, with "0" where a sensor had no reading. For two gravity samples
     * the result looks like {"gravity":{"x":[0.1, 0.2],...},...}. The JSON is then Base64-encoded
     * without line breaks.
     */
    private String buildMotionJson(List<SensorSnapshot> motionList) {
        StringBuilder motionJsonBuilder = new StringBuilder();
        if (motionList == null || motionList.size() == 0) {
            return motionJsonBuilder.toString();
        }
        List<String> gx = new ArrayList<>();
        List<String> gy = new ArrayList<>();
        List<String> gz = new ArrayList<>();

        List<String> gyx = new ArrayList<>();
        List<String> gyy = new ArrayList<>();
        List<String> gyz = new ArrayList<>();

        List<String> gmx = new ArrayList<>();
        List<String> gmy = new ArrayList<>();
        List<String> gmz = new ArrayList<>();

        List<String> agx = new ArrayList<>();
        List<String> agy = new ArrayList<>();
        List<String> agz = new ArrayList<>();

        List<String> lax = new ArrayList<>();
        List<String> lay = new ArrayList<>();
        List<String> laz = new ArrayList<>();

        List<String> lightList = new ArrayList<>();


        for (int i = 0; i < motionList.size(); i++) {

            SensorSnapshot sensorInfo = motionList.get(i);

            // A reading needs at least three values to fill x, y and z; anything shorter counts as
            // missing.
            if (sensorInfo.gravity != null && sensorInfo.gravity.length > 2) {
                gx.add(formatValue(decimalFormat.format(sensorInfo.gravity[0])));
                gy.add(formatValue(decimalFormat.format(sensorInfo.gravity[1])));
                gz.add(formatValue(decimalFormat.format(sensorInfo.gravity[2])));
            } else {
                gx.add(formatValue("0"));
                gy.add(formatValue("0"));
                gz.add(formatValue("0"));
            }

            if (sensorInfo.gyroscope != null && sensorInfo.gyroscope.length > 2) {
                gyx.add(formatValue(decimalFormat.format(sensorInfo.gyroscope[0])));
                gyy.add(formatValue(decimalFormat.format(sensorInfo.gyroscope[1])));
                gyz.add(formatValue(decimalFormat.format(sensorInfo.gyroscope[2])));
            } else {
                gyx.add(formatValue("0"));
                gyy.add(formatValue("0"));
                gyz.add(formatValue("0"));
            }

            if (sensorInfo.magneticField != null && sensorInfo.magneticField.length > 2) {
                gmx.add(formatValue(decimalFormat.format(sensorInfo.magneticField[0])));
                gmy.add(formatValue(decimalFormat.format(sensorInfo.magneticField[1])));
                gmz.add(formatValue(decimalFormat.format(sensorInfo.magneticField[2])));
            } else {
                gmx.add(formatValue("0"));
                gmy.add(formatValue("0"));
                gmz.add(formatValue("0"));
            }


            if (sensorInfo.accelerometer != null && sensorInfo.accelerometer.length > 2) {
                agx.add(formatValue(decimalFormat.format(sensorInfo.accelerometer[0])));
                agy.add(formatValue(decimalFormat.format(sensorInfo.accelerometer[1])));
                agz.add(formatValue(decimalFormat.format(sensorInfo.accelerometer[2])));
            } else {
                agx.add(formatValue("0"));
                agy.add(formatValue("0"));
                agz.add(formatValue("0"));
            }

            if (sensorInfo.linearAcceleration != null && sensorInfo.linearAcceleration.length > 2) {
                lax.add(formatValue(decimalFormat.format(sensorInfo.linearAcceleration[0])));
                lay.add(formatValue(decimalFormat.format(sensorInfo.linearAcceleration[1])));
                laz.add(formatValue(decimalFormat.format(sensorInfo.linearAcceleration[2])));
            } else {
                lax.add(formatValue("0"));
                lay.add(formatValue("0"));
                laz.add(formatValue("0"));
            }

            // Light has a single value, so only index 0 is used.
            if (sensorInfo.light != null && sensorInfo.light.length > 0) {
                lightList.add(formatValue(decimalFormat.format(sensorInfo.light[0])));
            } else {
                lightList.add(formatValue("0"));
            }

        }

        motionJsonBuilder.append("{");

        // List.toString gives "[a, b]", and since the numbers are unquoted each list forms a JSON
        // array.
        String motion_gx = String.format("{%s}",
                String.format("\"x\":%s,\"y\":%s,\"z\":%s", gx.toString(), gy.toString(), gz.toString()));

        motionJsonBuilder.append(String.format("\"gravity\":%s", motion_gx));

        motionJsonBuilder.append(",");

        String motion_gyx = String.format("{%s}",
                String.format("\"x\":%s,\"y\":%s,\"z\":%s", gyx.toString(), gyy.toString(), gyz.toString()));

        motionJsonBuilder.append(String.format("\"gyroscope\":%s", motion_gyx));

        motionJsonBuilder.append(",");

        String motion_mgx = String.format("{%s}",
                String.format("\"x\":%s,\"y\":%s,\"z\":%s", gmx.toString(), gmy.toString(), gmz.toString()));

        motionJsonBuilder.append(String.format("\"magnetic_field\":%s", motion_mgx));
        motionJsonBuilder.append(",");
        motionJsonBuilder.append(String.format("\"light\":%s", lightList.toString()));
        motionJsonBuilder.append(",");

        String motion_gla = String.format("{%s}",
                String.format("\"x\":%s,\"y\":%s,\"z\":%s", lax.toString(), lay.toString(), laz.toString()));

        motionJsonBuilder.append(String.format("\"linear_acceleration\":%s", motion_gla));

        motionJsonBuilder.append(",");

        String motion_g = String.format("{%s}",
                String.format("\"x\":%s,\"y\":%s,\"z\":%s", agx.toString(), agy.toString(), agz.toString()));

        motionJsonBuilder.append(String.format("\"accelerometer\":%s", motion_g));

        motionJsonBuilder.append("}");

        return Base64.encodeToString(motionJsonBuilder.toString().getBytes(), Base64.NO_WRAP);

    }


    /**
     * The action name becomes the tracked event name. A null "after"
     * list becomes an empty motion_after value.
     */
    private void reportMotionEvent(List<SensorSnapshot> before, List<SensorSnapshot> after, String action, BaseAdUnit mAdUnit) {

        EventTracker tracker = EventTracker.getInstance();
        Map<String, String> exts_map = new HashMap<>();

        exts_map.put("motion_before", buildMotionJson(before));
        exts_map.put("motion_after", buildMotionJson(after));

        // Sends the interval in effect at report time, which toggleAntiFraud may have changed
        // since the samples were taken.
        exts_map.put("motion_interval", String.valueOf(motionInterval));
        tracker.track(mAdUnit, "101", null,
                action, exts_map);

    }

    /**
     * Takes both lists as ready-made strings and sends them under a fixed "wifi_list" event
     * without an ad unit.
     */
    void reportWifiList(String wifiList, String wifiMacList) {

        EventTracker tracker = EventTracker.getInstance();
        Map<String, String> exts_map = new HashMap<>();

        exts_map.put("wifi_id_list", wifiList);
        exts_map.put("wifi_mac_list", wifiMacList);

        tracker.track(null, "101", null, "wifi_list", exts_map);
    }


    public static String getDisplayVersion() {
        return Build.DISPLAY;
    }


    /**
     * Returns the SIM provider's name only when the SIM state is ready; otherwise null.
     */
    public String getSimOperatorName() {
        try {
            TelephonyManager telephonyManager =
                    (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null || telephonyManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                return null;
            }
            return telephonyManager.getSimOperatorName();
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    /**
     * Reads versionName of this app's own package and returns null if the lookup fails.
     */
    @SuppressLint("BadVersionNumber")
    private String getAppVersionName() {
        try {
            final String packageName = appContext.getPackageName();
            final PackageInfo packageInfo = appContext
                    .getPackageManager()
                    .getPackageInfo(packageName, 0);
            return packageInfo.versionName;
        } catch (Throwable throwable) {
            SigmobLog.d("Failed to retrieve PackageInfo#versionName.");
        }
        return null;
    }

    /**
     * LARGE and XLARGE screen layouts count as tablets; SMALL and NORMAL do not.
     */
    public boolean isTablet() {
        final Configuration configuration = appContext.getResources().getConfiguration();
        return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public String getDeviceType() {
        return isTablet() ? "pad" : "phone";
    }

    /**
     * Maps radio types to 2G, 3G or LTE. Every other type, including unknown ones, falls through
     * to the generic MOBILE value. UNKNOWN is used only when there is no telephony service.
     */
    public NetworkType getNetworkType() {
        final TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return NetworkType.UNKNOWN;
        }

        switch (telephonyManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NetworkType.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return NetworkType.MOBILE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
        }

        return NetworkType.MOBILE;
    }

    public int getOrientation() {
        return appContext.getResources().getConfiguration().orientation;
    }

    /**
     * Capacity percent divided by 100, so 73 becomes 0.73. Below API 21 or without the service the
     * result is 0.
     */
    public float getBatteryLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) {
                return 0;
            }
            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) / 100f;
        }

        return 0;
    }

    /**
     * Low means under 16 percent: 15 gives true and 16 gives false.
     */
    public boolean isLowBattery() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) {
                return false;
            }

            return batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY) < 16;
        }

        return false;
    }

    public int getChargingType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            BatteryManager batteryManager = (BatteryManager) appContext.getSystemService(Context.BATTERY_SERVICE);
            if (batteryManager == null) {
                return 0;
            }
            int status = 0;
            // The status property is only read from API 26. Below that, status stays 0 and the result
            // is 0.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                status = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_STATUS);
            }

            // Mapping: charging gives 2, discharging or not charging gives 1, full gives 3, and
            // any other status gives 0.
            switch (status) {

                case BatteryManager.BATTERY_STATUS_CHARGING:
                    return 2;
                case BatteryManager.BATTERY_STATUS_DISCHARGING:
                case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                    return 1;
                case BatteryManager.BATTERY_STATUS_FULL:
                    return 3;
                default:
                    return 0;
            }
        }

        return 0;
    }

    /**
     * Without ACCESS_NETWORK_STATE, and with no active network, -1 is passed to
     * NetworkType.fromAndroidNetworkType.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public NetworkType getActiveNetworkType() {
        int networkType = -1;

        if (hasPermission(appContext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            final NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            networkType = activeNetwork != null ? activeNetwork.getType() : -1;
        }
        return NetworkType.fromAndroidNetworkType(networkType);
    }

    /**
     * Needs READ_PHONE_STATE. From API 26 getImei is tried first. An empty result falls back to
     * getDeviceId, and if that throws, to getMeid. Older devices use getDeviceId directly.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImei() {
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return null;
        }

        if (hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            String imeiString = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiString = telephonyManager.getImei();

                if (TextUtils.isEmpty(imeiString)) {
                    try {

                        imeiString = telephonyManager.getDeviceId();

                    } catch (Throwable ignore) {
                        imeiString = telephonyManager.getMeid();
                    }
                }

            } else {
                imeiString = telephonyManager.getDeviceId();
            }

            return imeiString;
        }
        return null;
    }

    /**
     * Same fallback order as getImei, per slot. API 23 to 25 use getDeviceId(slot), and below API
     * 23 the slot is ignored.
     */
    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getImeiBySlot(int slot) {
        TelephonyManager telephonyManager =
                (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

        if (telephonyManager == null) {
            return null;
        }

        if (hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {
            String imeiString = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imeiString = telephonyManager.getImei(slot);

                if (TextUtils.isEmpty(imeiString)) {
                    try {

                        imeiString = telephonyManager.getDeviceId(slot);

                    } catch (Throwable ignore) {
                        imeiString = telephonyManager.getMeid(slot);
                    }
                }

            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imeiString = telephonyManager.getDeviceId(slot);
            } else {
                imeiString = telephonyManager.getDeviceId();
            }

            return imeiString;
        }
        return null;
    }

    /**
     * Density in dots per inch as a float, or 0 when resources cannot be read.
     */
    public float getDensityDpi() {
        try {
            return appContext.getResources().getDisplayMetrics().densityDpi;
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return 0;

    }

    /**
     * Same result as getCarrierOperator.
     */
    public String getOperator() {
        return getCarrierOperator();
    }

    public Locale getLocale() {
        try {

            // Uses the configuration's primary locale field, or null when resources cannot be
            // read.
            return appContext.getResources().getConfiguration().locale;
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public String getSimSerialNumber() {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null)
                return null;

            // Without READ_PHONE_STATE this falls through to null rather than calling the
            // telephony manager.
            if (hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {

                return telephonyManager.getSimSerialNumber();
            }

        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    @SuppressLint({"HardwareIds", "MissingPermission"})
    public String getSubscriberId() {
        try {

            TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);

            if (telephonyManager == null)
                return null;

            if (hasPermission(appContext, Manifest.permission.READ_PHONE_STATE)) {

                return telephonyManager.getSubscriberId();
            }

        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    public String getBluetoothName() {
        try {
            return Settings.Secure.getString(appContext.getContentResolver(), "bluetooth_name");
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    /**
     * From API 17 the name comes from Settings.Global DEVICE_NAME. Earlier versions use the
     * Bluetooth name setting.
     */
    public String getDeviceName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                return android.provider.Settings.Global.getString(appContext.getContentResolver(), Settings.Global.DEVICE_NAME);
            } catch (Throwable throwable) {
                SigmobLog.e(throwable.getMessage());
            }
            return null;
        } else {
            return getBluetoothName();
        }
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public int getDisplayWidth() {
        return DeviceUtils.getDisplayWidth(appContext);
    }

    public int getDisplayHeight() {
        if (appContext == null)
            return 0;

        return DeviceUtils.getDisplayHeight(appContext);
    }

    public DisplayMetrics getDisplayMetrics2() {
        try {
            return appContext.getResources().getDisplayMetrics();
        } catch (Throwable throwable) {
            SigmobLog.e(throwable.getMessage());
        }
        return null;
    }

    /**
     * True when any bit of requestedFlag is set in baseFlags.
     */
    private static boolean hasFlag(int baseFlags, int requestedFlag) {
        return (baseFlags & requestedFlag) != 0;
    }

    private static final AtomicInteger sequence = new AtomicInteger(1);

    /**
     * Returns the current value and moves the counter on with a compare-and-set retry, so
     * concurrent callers never get the same number. Values run from 1 to 16,777,215. After
     * 16,777,215 has been handed out the counter goes back to 1.
     */
    public static int nextSequenceNumber() {
        int current;
        int next;
        do {
            current = sequence.get();
            next = current + 1;
            if (next > 0xffffff) {
                next = 1;
            }
        } while (!sequence.compareAndSet(current, next));

        return current;
    }

    /**
     * Starts from the memory class in MB. When the app has the large-heap flag, it uses the large
     * memory class read by reflection. It returns one eighth of that in bytes, capped at 30 MiB. A
     * class of 128 gives 16,777,216 bytes, and 256 gives 31,457,280.
     */
    public static int getLargeHeapSize(final Context context) {
        final ActivityManager am = ((ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE));
        if (am == null) {
            return 0;
        }
        long memoryClass = am.getMemoryClass();

        try {
            final int FLAG_LARGE_HEAP = ApplicationInfo.class.getDeclaredField(
                    "FLAG_LARGE_HEAP").getInt(null);

            if (hasFlag(context.getApplicationInfo().flags, FLAG_LARGE_HEAP)) {
                final ReflectMethod getLargeMemoryClass = new ReflectMethod(am, "getLargeMemoryClass");
                memoryClass = (Integer) getLargeMemoryClass.execute();
            }
        } catch (Throwable throwable) {
            SigmobLog.d("Unable to reflectively determine large heap size.");
        }

        // The division happens before the MiB scaling, so a class of 100 gives 12 MiB, not 12.5
        // MiB.
        return (int) Math.min(MIN_MEMORY_CACHE_SIZE, memoryClass / 8 * 1024 * 1024);


    }

    public String getAppVersion() {
        return getAppVersionName();
    }

    public String getPackageName() {
        if (appContext == null)
            return null;
        return appContext.getPackageName();
    }

    /**
     * Returns the id that IdInfoProvider currently holds, which onIdChanged2 is notified about
     * when it changes.
     */
    public String getDeviceId() {

        return idInfoProvider.getIdInfo().id;
    }


    /**
     * Set once in the constructor; it is null when the label could not be read.
     */
    public String getAppLabel() {

        return appLabel;
    }

}
