/*
 * Serves as the entry point a game calls: a main-thread singleton that runs initialization (a
 * network check, the phone-state permission, then InitParams), login with optional account and
 * real-name pre-checks, checks on payment and role data, the exit dialog, ads, sharing and the
 * TapTap forum. Other components report back by posting messages to the main-looper handler, which
 * updates the static login flags and GlobalConfig and calls the game's listeners. Once init
 * succeeds, a remote request fills GlobalConfig with TapTap and version settings, and login
 * handling later uses them to offer updates, force upgrades or exit. Login results then drive the
 * real-name callbacks and choose visitor or validity polling, both run through the one
 * PollingManager.
 */
package com.DraleVik.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.DraleVik.common.ExitListener;
import com.DraleVik.common.ExtraDataInfo;
import com.DraleVik.common.IOnAdListener;
import com.DraleVik.common.IPaymentCallback;
import com.DraleVik.common.IRealNameCallback;
import com.DraleVik.common.IRealNameCallbackAdapter;
import com.DraleVik.common.IShareCallback;
import com.DraleVik.common.InitListener;
import com.DraleVik.common.JoyApplication;
import com.DraleVik.common.LoginListener;
import com.DraleVik.common.LoginMessageInfo;
import com.DraleVik.common.PaymentInfo;
import com.DraleVik.common.ShakeSensorEventListener;
import com.DraleVik.common.UserApiListenerInfo;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ActivityHelper;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.MoreGameManager;
import com.DraleVik.dialog.LoginSession;
import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.OaidHelper;
import com.DraleVik.dialog.DataCollector;
import com.DraleVik.dialog.PermissionUtil;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ShareHelper;
import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.dialog.AdManager;
import com.DraleVik.dialog.polling.PollingManager;
import com.DraleVik.dialog.shake.ShakeHelper;
import com.DraleVik.module.core.AccountVerifier;
import com.DraleVik.module.core.ExtraDataReporter;
import com.DraleVik.module.core.InitParams;
import com.DraleVik.module.core.RealNameVerifier;
import com.DraleVik.module.login.LoginActivity;
import com.DraleVik.module.login.SwitchAccountActivity;
import com.DraleVik.module.pay.PaymentHandler;
import com.DraleVik.module.point.PointManager;
import com.DraleVik.module.user.fragment.account.BaseAccountActivity;
import com.DraleVik.module.user.fragment.account.MoreGameActivity;
import com.DraleVik.remote.config.ConfigReader;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.ParamEncryptor;
import com.DraleVik.remote.bean.AccountConfig;
import com.DraleVik.remote.bean.RealNameCheckResult;
import com.DraleVik.remote.bean.RemoteConfig;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.user.OnLineUser;
import com.DraleVik.user.UserManager;
import com.DraleVik.wight.JoyDialog;
import com.bytedance.applog.AppLog;
import com.taptap.sdk.TapTapSdk;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class JoySdk {

    /**
     * Lazily created by getInstance; the constructor is public, so further instances can still be
     * made directly.
     */
    private static JoySdk instance = null;

    /**
     * Set through setSplashEnabled and cleared by showWelcome after one display, so each enable
     * shows the overlay at most once.
     */
    private static boolean splashEnabled = false;

    /**
     * Set true in onLoginResult and false by the login-fail, logout and session-expired messages;
     * submitExtraData, getUserId, onResume and the visitor check all read it.
     */
    public static boolean loggedIn = false;

    //用户api的监听接口
    public static UserApiListenerInfo userApiListener;

    //Init api的监听接口
    public static InitListener initListener;

    /**
     * Static and replaced on each startLoginActivity, so only the most recent login caller
     * receives loginSuccess or fail.
     */
    private static LoginListener loginListener;

    /**
     * Registered with the accelerometer in initApplication and unregistered in onDestroy.
     */
    private ShakeSensorEventListener shakeListener;

    /**
     * Static while shakeListener is per instance; it stays null until initApplication has run.
     */
    private static SensorManager sensorManager;

    /**
     * The most recent activity passed to init, initWithListener, login or pay; dialogs and update
     * checks shown after login use it, so it may belong to a screen other than the one now in
     * front.
     */
    public Activity activity;

    /**
     * True while polling started by updateValidPolling for result code 1 is running; stopPolling
     * and updateValidPolling clear it when they call PollingManager.stop.
     */
    boolean validPollingActive;

    /**
     * True while polling started by startVisitorPolling is running; checked so that a second call
     * does not start it twice.
     */
    boolean visitorPollingActive;

    /**
     * 1 until a real-name result arrives (onRealNameResult sets 0); notifyNotRealName and
     * onLoginResult set it back to 1.
     */
    int realNameStatus;

    /**
     * Registered through setAccountActivity so that a session-expired message can close the
     * account page.
     */
    private BaseAccountActivity accountActivity;

    /**
     * Set from outside through setRemoteConfig; while it is null, login skips the account and
     * real-name pre-checks.
     */
    private RemoteConfig remoteConfig = null;

    /**
     * Built by onLoginResult and posted with MSG_LOGIN_SUCCESS by completeLogin; completeLogin
     * does nothing until both this and loginResult are set.
     */
    private LoginMessageInfo loginMessage = null;

    private LoginResult loginResult = null;

    /**
     * The adapter last given to requestRealName; onRealNameResult and notifyNotRealName notify it
     * as well as realNameCallback.
     */
    private IRealNameCallbackAdapter realNameAdapter = null;

    private IRealNameCallback realNameCallback = null;

    /**
     * Set to -1 at each login and to the reported code by onRealNameResult; requestRealName and
     * queryRealName return it when the user is already verified.
     */
    private int realNameCode;

    /**
     * Created on the first completeLogin and then reused, with start called again on every later
     * login.
     */
    private LoginSession loginSession;

    private IOnAdListener adListener = null;

    /**
     * Created when the remote config request in fetchRemoteConfig finishes, on success or error,
     * or lazily in showAd when a listener is already set.
     */
    private AdManager adManager = null;

    private ShareHelper shareHelper;

    private DataCollector dataCollector;

    private IPaymentCallback paymentCallback;

    /**
     * Message codes handled by handler.handleMessage; codes without a case (4 and 5 here) fall
     * through to default and are ignored.
     */
    public static final int MSG_INIT_SUCCESS = 0;

    public static final int MSG_INIT_FAIL = 1;

    public static final int MSG_LOGIN_SUCCESS = 2;

    public static final int MSG_LOGIN_FAIL = 3;

    public static final int MSG_UNUSED_4 = 4;

    public static final int MSG_UNUSED_5 = 5;

    public static final int MSG_LOGOUT = 6;

    public static final int MSG_VISITOR_CHECK = 7;

    public static final int MSG_SESSION_EXPIRED = 8;

    public static final int MSG_LOGIN_RESULT = 1001;

    public static final int MSG_CALLBACK = 1002;

    /**
     * Rebuilt by each exit call; the visitor-check message leaves the floating point hidden while
     * this dialog is showing.
     */
    private JoyDialog exitDialog;


    /**
     * Real-name status and code both start at 1 and polling flags start false, so nothing is
     * treated as verified before a login result arrives.
     */
    public JoySdk() {
        this.initCallback = null;
        this.loggedOut = false;
        this.validPollingActive = false;
        this.visitorPollingActive = false;
        this.realNameStatus = 1;
        this.realNameCode = 1;
    }

    /**
     * Called off the main thread, it only prints a stack trace and still returns the shared
     * instance.
     */
    public static JoySdk getInstance() {
        // 使用懒汉式单例模式
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            try {
                throw new Exception("The OkGameSDK 必须在主线程调用");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (instance == null) {
            synchronized (JoySdk.class) {
                // The second null check inside the lock keeps two threads that both passed the
                // first check from creating two instances.
                if (instance == null) {//多线程环境下，我们必须保证这个实例为空才去创建实例
                    instance = new JoySdk();
                }
            }
        }
        return instance;
    }

    /**
     * All listener callbacks run on the main looper. Each case swallows its own exceptions, so a
     * listener that throws ends that case silently; a null listener is skipped, and the rest of
     * the case still runs.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    // Runs the game's initSuccess, then starts the remote config request, then the
                    // secondary initCallback; all three share one try, so an exception in
                    // fetchRemoteConfig also skips onInitSuccess.
                    case MSG_INIT_SUCCESS:
                        try {
                            if (initListener != null) {
                                initListener.initSuccess((String) msg.obj);
                            }
                            fetchRemoteConfig(activity);
                            onInitSuccess((String) msg.obj);
                        } catch (Exception e) {
                        }
                        break;
                    case MSG_INIT_FAIL:
                        try {
                            initListener.fail((String) msg.obj);
                        } catch (Exception e) {
                        }
                        break;
                    // GlobalConfig.loginSucceeded is set only after loginSuccess returns normally;
                    // if the listener throws or is null, the flag stays as it was.
                    case MSG_LOGIN_SUCCESS:
                        try {
                            loginListener.loginSuccess(msg.obj);
                            GlobalConfig.loginSucceeded = true;
                        } catch (Exception e) {
                        }
                        break;
                    // Clears the logged-in state and cached user before notifying the listener, so
                    // the listener already sees a logged-out SDK.
                    case MSG_LOGIN_FAIL:
                        try {
                            loggedIn = false;
                            GlobalConfig.loginSucceeded = false;
                            UserManager.getInstance().cleanUser();
                            if (loginListener != null) {
                                loginListener.fail((String) msg.obj);
                            }
                            OnLineUser.getInstance().resetAlreadySave();
                        } catch (Exception e) {
                        }
                        break;
                    // loggedOut = true makes the next login open the account-switch page when
                    // cached offline users exist. cleanUser runs before onLogout.
                    case MSG_LOGOUT:
                        try {
                            GlobalConfig.hasLoggedOut = true;
                            GlobalConfig.loginSucceeded = false;
                            loggedIn = false;
                            loggedOut = true;
                            // 清理缓存用户
                            UserManager.getInstance().cleanUser();
                            if (userApiListener != null) {
                                userApiListener.onLogout(msg.obj);
                            }
                            OnLineUser.getInstance().resetAlreadySave();
                            // Stops whichever polling is active so no polling outlives the
                            // session.
                            stopPolling();
                        } catch (Exception e) {
                        }
                        break;
                    // Shows the floating point only for a logged-in user when neither the exit
                    // dialog nor the hide-float dialog is on screen, then resets
                    // hideFloatConfirmed so later resumes show the point again.
                    case MSG_VISITOR_CHECK:
                        if (loggedIn) {
                            if ((exitDialog == null || !exitDialog.isShowing()) && !DialogManager.isHideFloatShowing()) {
                                GlobalConfig.visitorCheckShown = true;
                                PointManager.getInstance().show();
                                DialogManager.hideFloatConfirmed = false;
                            }
                        }
                        break;
                    // Hides the float UI and closes the account page before posting MSG_LOGOUT;
                    // that logout runs on a later loop pass, while loggedIn is cleared right away.
                    case MSG_SESSION_EXPIRED:
                        PointManager.getInstance().hide();
                        DialogManager.dismissFloatMenu();
                        if (accountActivity != null) {
                            // 关闭账号管理界面
                            accountActivity.closeAccount();
                        }
                        ToastUtils.show(activity, (String) msg.obj);
                        JoySdk.this.sendMessage(MSG_LOGOUT, "logout");
                        loggedIn = false;
                        break;
                    case MSG_LOGIN_RESULT:
                        // Any object that is not a LoginResult is dropped without a callback.
                        if (msg.obj instanceof LoginResult) {
                            onLoginResult((LoginResult) msg.obj);
                        }
                        break;
                    case MSG_CALLBACK:
                        onCallbackMessage((String) msg.obj);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Sends the app's meta-data values for the seven listed keys, encrypted with appKey followed
     * by channel as key, to the report-log service. When the reply arrives, successful or not,
     * AdManager is created with the current adListener, so ads become usable only after this
     * request finishes.
     */
    private void fetchRemoteConfig(final Activity activity) {
        String appIdKey = "TapTapAppId";
        String tapLocalKey = "TapTapLocal";
        String tapSiteKey = "TapTapSite";
        String tapUpdateCodeKey = "TapTapUpdateVersionCode";
        String tapUpdateWebsiteKey = "TapTapUpdateWebsite";
        String topOnKey = "TopOnDebug";
        String indeConfigKey = "IndeConfig";
        String jsonCfg = ConfigReader.buildParams(activity.getApplicationContext(), appIdKey, tapLocalKey, tapSiteKey, tapUpdateCodeKey, tapUpdateWebsiteKey, topOnKey, indeConfigKey);
        // 发起盗版网络监测日志接口
        final String postReportLogStr = ParamEncryptor.encrypt(jsonCfg,GlobalConfig.appKey + GlobalConfig.channel);
        // The callback runs after this method has returned; GlobalConfig is filled only at that
        // point, so code reading the TapTap fields before the reply sees their earlier values.
        final Subscription reportLogSubscription = ApiService.getInstance().reportLog(postReportLogStr, new HttpCallbackWrapper<>(false, activity.getApplicationContext(), new RequestCallback<String>() {
            @Override
            public void onError(String message) {
                Log.e("TapTap-Param", "onError: reportLog,message is[ " + message + " ]");
                adManager = new AdManager(activity,adListener);
            }

            @Override
            public void onNext(String response) {
                Log.i("TapTap-Param", "reportLog - onNext: [ " + response + " ]");
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // The Data field holds a JSON string, which is parsed again into
                        // jsonObject1.
                        String jsonData = jsonObject.getString("Data");
                        JSONObject jsonObject1 = new JSONObject(jsonData);
                        // TapTapAppId is read without a presence check; if it is absent, getString
                        // throws JSONException and none of the later keys are read, though the
                        // catch still lets AdManager be created.
                        String appId = jsonObject1.getString("TapTapAppId");
                        if (!TextUtils.isEmpty(appId)) {
                            GlobalConfig.tapTapAppId = appId;
                        }
                        // contains tests the raw Data text, so a key name that appears anywhere in
                        // it passes; getString then throws if the key is not a top-level field,
                        // which ends parsing at that point.
                        if (jsonData.contains("TapTapUpdateVersionCode")) {
                            String updateCode = jsonObject1.getString("TapTapUpdateVersionCode");
                            if(!TextUtils.isEmpty(updateCode)){
                                GlobalConfig.tapTapUpdateVersionCode = updateCode;
                            }
                        }
                        if (jsonData.contains("TapTapUpdateWebsite")) {
                            String webSite = jsonObject1.getString("TapTapUpdateWebsite");
                            if(!TextUtils.isEmpty(webSite)){
                                GlobalConfig.tapTapUpdateWebsite = webSite;
                            }
                        }
                        if (jsonData.contains("TapTapLocal")) {
                            String tapLocal = jsonObject1.getString("TapTapLocal");
                            if(!TextUtils.isEmpty(tapLocal)){
                                GlobalConfig.tapTapLocal = tapLocal;
                            }
                        }
                        if (jsonData.contains("TapTapSite")) {
                            String tapSite = jsonObject1.getString("TapTapSite");
                            if(!TextUtils.isEmpty(tapSite)){
                                GlobalConfig.tapTapSite = tapSite;
                            }
                        }
                        if (jsonData.contains("TopOnDebug")) {
                            String topOn = jsonObject1.getString("TopOnDebug");
                            if(!TextUtils.isEmpty(topOn)){
                                // "0" switches TopOnDebug on; any other non-empty value switches
                                // it off, and an empty value leaves it unchanged.
                                if("0".equals(topOn)){
                                    GlobalConfig.topOnDebug = true;
                                }else{
                                    GlobalConfig.topOnDebug = false;
                                }
                            }
                        }
                        // IndeConfig is itself a JSON string; it is parsed into an object and
                        // passed on with the raw Data text, whose contains checks guard the keys
                        // read in checkFormalVersion.
                        String indeConfigValue = jsonObject1.getString("IndeConfig");
                        Log.i("独立游戏配置参数","indeConfig: " + indeConfigValue);
                        JSONObject indeConfig = new JSONObject(indeConfigValue);
                        if(indeConfig != null){
                            checkFormalVersion(jsonData,indeConfig);
                        }
                    }catch (JSONException jsonException){
                        jsonException.printStackTrace();
                    }
                }

                adManager = new AdManager(activity,adListener);
            }
        }));
        CompositeSubscription compositeSubscription = new CompositeSubscription();
        compositeSubscription.add(reportLogSubscription);
   }

    /**
     * Copies the death version into GlobalConfig and compares the app's signing SHA-1 with the
     * list in Sha1. A match sets notFormal false and a mismatch sets it true, with the value also
     * saved under "notFormal" so showIllegalUseDialog can use it on later launches before this
     * request returns.
     */
    private void checkFormalVersion(String jsonData,JSONObject indeConfigObject) throws JSONException {
        String deathVersionSha1Key = "DeathVersionCode";
        if (jsonData.contains(deathVersionSha1Key)) {
            String demoVersionCode = indeConfigObject.getString(deathVersionSha1Key);
            if(!TextUtils.isEmpty(demoVersionCode)){
                GlobalConfig.deathVersionCode = demoVersionCode;
            }
        }
        String sha1PublicKey = "Sha1";
        // This is a substring test, so "Sha1Slat" alone also satisfies it; getString then throws
        // if the Sha1 field itself is absent.
        if (jsonData.contains(sha1PublicKey)) {
            if (jsonData.contains("Sha1Slat")){
                String sha1Slat = indeConfigObject.getString("Sha1Slat");
                if(!TextUtils.isEmpty(sha1Slat)){
                    GlobalConfig.sha1Salt = sha1Slat;
                }
            }
            String sha1List = indeConfigObject.getString(sha1PublicKey).trim();
            if(!TextUtils.isEmpty(sha1List)){
                String curSha1 = AppUtils.getSignatureSha1(JoyApplication.getAppContext());
                // A comma-separated list is checked entry by entry, ignoring case; entries are not
                // trimmed, so "AA, BB" holds " BB" with a leading space. Example: list "AA,BB"
                // with current "bb" finds a match and notFormal becomes false.
                if(sha1List.contains(",")){
                    String[] sha1Array = sha1List.split(",");
                    boolean contain = false;
                    for(String sha1:sha1Array){
                        if(curSha1.equalsIgnoreCase(sha1)){
                            contain = true;
                            break;
                        }
                    }
                    if(contain){
                        //包含值
                        GlobalConfig.notFormal = false;
                        FileCacheUtil.put(JoyApplication.getAppContext(),"notFormal",Boolean.valueOf(false));
                    }else{
                        //不包含值
                        GlobalConfig.notFormal = true;
                        FileCacheUtil.put(JoyApplication.getAppContext(),"notFormal",Boolean.valueOf(true));
                    }
                }else{
                    // A single value must equal the current SHA-1 ignoring case; for example "AA"
                    // against "aa" counts as a match.
                    if(sha1List.equalsIgnoreCase(curSha1)){
                        GlobalConfig.notFormal = false;
                        FileCacheUtil.put(JoyApplication.getAppContext(),"notFormal",Boolean.valueOf(false));
                    }else{
                        GlobalConfig.notFormal = true;
                        FileCacheUtil.put(JoyApplication.getAppContext(),"notFormal",Boolean.valueOf(true));
                    }
                }
            }
        }else{
            // With no Sha1 key, only the saved flag is reset to false; GlobalConfig.notFormal
            // keeps its current value. An empty Sha1 list writes nothing at all.
            FileCacheUtil.put(JoyApplication.getAppContext(),"notFormal",Boolean.valueOf(false));
        }
    }

    /**
     * Versions are compared as Double, so "12" against installed 11 shows the dialog. Decimal
     * strings compare numerically: "1.10" is 1.1, which is lower than "1.9". Cancel does nothing,
     * and confirm does nothing when no website is set.
     */
    public void checkAppUpdate(final Activity activity){
        if (activity == null) {
            return;
        }
        if(TextUtils.isEmpty(GlobalConfig.tapTapUpdateVersionCode)){
            Log.i("checkAppUpdate"," have no update now !!");
            return;
        }
        // A non-numeric update code makes Double.valueOf throw NumberFormatException; when called
        // from onLoginResult, that ends the login handling in the handler's catch.
        Double curVersionCode = Double.valueOf(AppUtils.getVersionCode(activity.getApplicationContext()));
        Double updateVersionCode = Double.valueOf(GlobalConfig.tapTapUpdateVersionCode);
        if(updateVersionCode <= curVersionCode){
            Log.i("checkAppUpdate"," thia app is lasted version !!");
            return;
        }
        boolean installTapTap = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which leaves
            // installTapTap false; a null return is also treated as not installed.
            PackageInfo taptapPackageInfo = activity.getApplicationContext().getPackageManager().getPackageInfo("com.taptap", 0);
            if (null != taptapPackageInfo) {
                installTapTap = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            Log.w("joy-TapTap", "手机检测没有TapTap应用，无影响！");
        }
        final boolean finalInstallTapTap = installTapTap;
        DialogManager.showCallbackTip(activity, "全新版本已发布，请更新后进入游戏", new DialogManager.TipListener() {

            @Override
            public void onTipEnsure() {
                if (TextUtils.isEmpty(GlobalConfig.tapTapUpdateWebsite)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GlobalConfig.tapTapUpdateWebsite));
                    if (finalInstallTapTap) {
                        // 已安装 TapTap 时交由 TapTap 打开
                        intent.setPackage("com.taptap");
                    }
                    activity.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTipCancel() {
            }
        }, "确定", "取消", false);
    }

    //检查死亡版本
    private void checkDeathVersion(final Activity activity){
        if (activity == null) {
            return;
        }
        if(TextUtils.isEmpty(GlobalConfig.deathVersionCode)){
            Log.i("checkDeathVersionSha1"," have no update now !!");
            showIllegalUseDialog();
            return;
        }
        Float curVersionCode = Float.valueOf(AppUtils.getVersionCode(activity.getApplicationContext()));
        Float deathVersionCode = Float.valueOf(GlobalConfig.deathVersionCode);
        if(deathVersionCode < curVersionCode){
            Log.i("checkDeathVersionSha1"," thia app is lasted version !!");
            showIllegalUseDialog();
            return;
        }
        DialogManager.showCallbackTip(activity, "请更新至官方最新版本", new DialogManager.TipListener() {
            @Override
            public void onTipEnsure() {
                try {
                    // The update page opens only when a website is set, but the process exits
                    // either way.
                    if(!TextUtils.isEmpty(GlobalConfig.tapTapUpdateWebsite)){
                        Uri uri = Uri.parse(GlobalConfig.tapTapUpdateWebsite);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        activity.startActivity(intent);
                    }
                    exitProcess();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onTipCancel() {
                exitProcess();
            }
        }, "确定", "取消", false);
    }

    /**
     * Shows the dialog if either the in-memory flag or the flag saved by an earlier run is set;
     * its only button ends the process. It uses the activity field rather than a parameter.
     */
    private void showIllegalUseDialog(){
        boolean illegalUse = FileCacheUtil.getBoolean(JoyApplication.getAppContext(),"notFormal",false);
        if(GlobalConfig.notFormal || illegalUse){
            DialogManager.showConfirmTipCancelable(activity, "检测到游戏被非法盗用，请重新下载正版", new DialogManager.ConfirmListener() {
                @Override
                public void onConfirm() {
                    exitProcess();
                }
            }, "确定", false);
        }
    }

    /**
     * Finishes every tracked activity before killing the process; System.exit follows killProcess.
     */
    final void exitProcess(){
        ActivityHelper.finishAll();
        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * @description 发送消息
     */
    public void sendMessage(int msgType) {
        // obtainMessage takes a Message from the global pool; every message is handled on the main
        // looper in the order it was sent.
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        handler.sendMessage(msg);
    }

    public void sendMessage(int msgType, Object obj) {
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    /**
     * Handler.sendMessageAtTime takes an absolute SystemClock.uptimeMillis() time, so the delay in
     * milliseconds is added to the current one.
     */
    public void sendMessageAtTime(int msgType, Object obj, int delay) {
        Message msg = handler.obtainMessage();
        msg.what = msgType;
        msg.obj = obj;
        handler.sendMessageAtTime(msg, SystemClock.uptimeMillis() + delay);
    }

    /**
     * Both polling kinds run through the same PollingManager; each active flag is cleared before
     * its stop call, so a second stopPolling does nothing.
     */
    private void stopPolling(){
        if(validPollingActive){
            validPollingActive = false;
            PollingManager.stop();
        }
        if(visitorPollingActive){
            visitorPollingActive = false;
            PollingManager.stop();
        }
    }

    /**
     * @description 初始化sdk
     */
    public void init(final Context context, String joyGameId, String joyChannel, final InitListener listener) {
        //把activity附上全局的值供页面跳转使用
        activity = (Activity) context;
        initListener = listener;
        // 检查网络是否连接
        if (!AppUtils.isNetworkConnected(context.getApplicationContext())) {
            DialogManager.showTipDialogDismissable(activity, "无法连接到网络，请检查网络设置", new DialogManager.TipListener() {

                @Override
                public void onTipEnsure() {
                    if (AppUtils.getNetworkType(context).contains("WIFI")) {
                        activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        activity.startActivity(new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS));
                    }
                }

                @Override
                public void onTipCancel() {
                    init(context, joyGameId, joyChannel, listener);
                }
            }, "设置", "重试", false, false);
        } else {
            // With a network, init goes on to the permission step, which ends in InitParams.start
            // or in an MSG_INIT_FAIL message.
            checkPermissionsThen(new InitParams(context, joyGameId, joyChannel));

        }
    }

    /**
     * Initialization starts only after READ_PHONE_STATE is available on phone devices. If the
     * request is denied, InitParams.start never runs, and fail is reported instead.
     */
    private void checkPermissionsThen(final InitParams initParams) {
        // Devices without runtime permissions, and apps where supportsAndroidQTargeting returns
        // true, start at once without asking for the phone-state permission.
        if (PermissionUtil.supportsRuntimePermissions(activity)) {
            // 如果是手机就要先获取电话权限然后再获取设备信息进行初始化
            if (!PermissionUtil.supportsAndroidQTargeting(activity)) {
                // 再检测下是否有此权限
                if (!PermissionUtil.hasPermission(activity, "android.permission.READ_PHONE_STATE")) {
                    PermissionUtil.requestPermission(activity, "android.permission.READ_PHONE_STATE", new PermissionUtil.PermissionListener() {

                        @Override
                        public void onGranted() {
                            initParams.start();
                        }

                        @Override
                        public void onDenied() {
                            sendMessage(MSG_INIT_FAIL, "未获取手机状态权限，初始化失败");
                        }
                    });
                } else {
                    initParams.start();
                }
            } else {
                initParams.start();
            }
        } else {
            // 如果不是手机的话直接进行初始化，不用申请电话权限
            initParams.start();
        }
    }

    /**
     * Unlike init, this skips the network check and takes the game id and channel from
     * GlobalConfig instead of parameters.
     */
    public void initWithListener(final Context context, final InitListener listener) {
        //把activity附上全局的值供页面跳转使用
        activity = (Activity) context;

        initListener = listener;

        //申请权限

        checkPermissionsThen(new InitParams(context,GlobalConfig.gameId, GlobalConfig.channel));
    }

    /**
     * Invoked from the MSG_INIT_SUCCESS case after the main initListener, so a component can
     * observe init without replacing the game's listener.
     */
    public void onInitSuccess(String info) {
        if (initCallback != null) {
            initCallback.initSuccess(info);
        }
    }

    /**
     * A null argument is ignored, so this setter cannot clear a listener once set.
     */
    public void setInitListener(InitListener initListener) {
        if (initListener != null) {
            initCallback = initListener;
        }
    }

    private InitListener initCallback;

    /**
     * Set by MSG_LOGOUT and never cleared here; once true, each later login while logged out opens
     * the account-switch page when cached offline users exist.
     */
    private boolean loggedOut;

    /**
     * @description 用户登录
     */
    public void login(Activity activity, LoginListener loginListener) {
        loginWithCheck(activity, loginListener);
    }

    /**
     * Stores the activity and listener for later callbacks, then opens SwitchAccountActivity (page
     * 1) after a logout with cached users, or LoginActivity otherwise;
     * overridePendingTransition(0, 0) turns off the transition animation.
     */
    private void startLoginActivity(Activity activity, LoginListener loginListener) {
        try {
            Intent mIntent = null;
            this.activity = activity;
            JoySdk.loginListener = loginListener;
            if (!loggedIn && loggedOut) {
                List offLineUsers = FileCacheUtil.getOfflineUsers();
                if (offLineUsers != null && offLineUsers.size() > 0) {
                    mIntent = new Intent(activity, SwitchAccountActivity.class);
                    mIntent.putExtra("showPage", 1);
                } else {
                    mIntent = new Intent(activity, LoginActivity.class);
                }
            } else {
                mIntent = new Intent(activity, LoginActivity.class);
            }
            activity.startActivity(mIntent);
            activity.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An AutoCheck value of "0" or an empty one skips account verification; any other value runs
     * AccountVerifier, and only the reply "success" continues. Any other reply leaves login
     * unstarted and sends no callback to the listener.
     */
    private void loginWithCheck(final Activity activity, final LoginListener loginListener) {
        if (remoteConfig == null) {
            startLoginActivity(activity, loginListener);
            return;
        }
        AccountConfig accountConfig = remoteConfig.getAccountConfig();
        String openAutoCheck = accountConfig.getAutoCheck();
        if (!TextUtils.isEmpty(openAutoCheck)) {
            if (openAutoCheck.equals("0")) {
                loginAfterCheck(activity, loginListener);
            } else {
                AccountVerifier accountVerifier = new AccountVerifier(activity);
                accountVerifier.verify(accountConfig, new AccountVerifier.AccountVerifyCallback() {
                    @Override
                    public void onResult(String response) {
                        if (response != null && "success".equals(response)) {
                            loginAfterCheck(activity, loginListener);
                        }
                    }
                });
            }
        } else {
            loginAfterCheck(activity, loginListener);
        }
    }

    /**
     * Reached only when remoteConfig is non-null, because both callers check it first. A pre-check
     * state of 0 runs RealNameVerifier, and the login page opens only when it replies "success".
     */
    private void loginAfterCheck(final Activity activity, final LoginListener loginListener) {
        RealNameCheckResult realNameCheckResult = remoteConfig.getRealNameCheckResult();
        if (realNameCheckResult != null && realNameCheckResult.getState() == 0) {
            RealNameVerifier realNameVerifier = new RealNameVerifier(activity);
            realNameVerifier.verify(realNameCheckResult.getCheckData(), new RealNameVerifier.RealNameVerifyCallback() {
                @Override
                public void onResult(String check) {
                    if (check != null && "success".equals(check)) {
                        startLoginActivity(activity, loginListener);
                    }
                }
            });
        } else {
            startLoginActivity(activity, loginListener);
        }
    }

    public void setRemoteConfig(RemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    public void setAccountActivity(BaseAccountActivity accountActivity) {
        this.accountActivity = accountActivity;
    }

    /**
     * @description 调用支付
     */

    public void pay(Activity activity, PaymentInfo paymentInfo) {
        // The activity is stored before validation, so later SDK dialogs use it even when payment
        // is rejected.
        this.activity = activity;
        if (paymentInfo == null) {
            ToastUtils.show(activity, "充值接口 PaymentInfo 对象不能为null ");
            return;
        }
        boolean hasError = validatePaymentInfo(activity, paymentInfo);
        if (hasError) {
            return;
        }
        PaymentHandler paymentHandler = new PaymentHandler(activity);
        paymentHandler.pay(activity, paymentInfo);
    }
    /**
     * Checks nine required fields and collects one line for each missing field into a single
     * dialog. Example: empty RoleId and Vip give the header, two request lines and the closing
     * retry line. The buffer always holds the header, so the dialog shows whenever any field is
     * missing.
     */
    private boolean validatePaymentInfo(Activity activity, PaymentInfo paymentInfo) {
        boolean hasError = false;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("充值接口参数缺失:\n ");
        if (TextUtils.isEmpty(paymentInfo.getUserCode())) {
            stringBuffer.append("请传入用户ID(UserCode)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getRoleId())) {
            stringBuffer.append("请传入角色id(RoleId)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getRoleName())) {
            stringBuffer.append("请传入角色名(RoleName)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getServerId())) {
            stringBuffer.append("请传入区服id(ServerId)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getServerName())) {
            stringBuffer.append("请传入区服名称(ServerName)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getLevel())) {
            stringBuffer.append("请传入角色等级(Level),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getVip())) {
            stringBuffer.append("请传入vip等级(Vip),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getCurrency())) {
            stringBuffer.append("请传入元宝余额(Currency),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(paymentInfo.getBalance())) {
            stringBuffer.append("请传入游戏币余额(Balance),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (hasError) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append("请补全参数后重试");
                DialogManager.showConfirmTipWithText(activity, stringBuffer.toString(), null, "确定");
            }
        }
        return hasError;
    }

    /**
     * @description 退出sdk
     */
    public void exit(final Activity activity, final ExitListener exitListener) {
        if (!DialogManager.hideFloatConfirmed) {
            PointManager.getInstance().hide();
        }
        exitDialog = new JoyDialog(activity, ResourceUtils.getResourceId(activity, "JoyGame_Dialog_theme", "style"), new JoyDialog.JoyDialogClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (v.getId() == ResourceUtils.getResourceId(activity, "dialog_exit", "id")) {
                        // When the AppLog SDK is enabled, clearing its user ID first stops later
                        // events being tied to the user who is leaving.
                        if (GlobalConfig.appLogEnabled){
                            AppLog.setUserUniqueID(null);
                        }
                        stopPolling();
                        OnLineUser.getInstance().shutDown();
                        // exitListener.ExitSuccess runs after polling stops and online tracking
                        // shuts down; the SDK itself does not end the process here.
                        exitListener.ExitSuccess("exit");
                    } else if (v.getId() == ResourceUtils.getResourceId(activity, "dialog_cancel", "id")) {
                        exitListener.fail("fail");
                        if (loggedIn && !DialogManager.hideFloatConfirmed) {
                            PointManager.getInstance().show();
                        }
                    }

                    // Dismissing after either button lets the dismiss listener below restore the
                    // point for a logged-in user.
                    exitDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        exitDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (loggedIn && !DialogManager.hideFloatConfirmed) {
                    PointManager.getInstance().show();
                }
            }
        });
        if (activity != null) {
            if (!activity.isFinishing()) {
                exitDialog.show();
            }
        }
    }



    /**
     * 设置游戏用户系统监听接口
     */
    public void setUserApiListener(UserApiListenerInfo listener) {
        userApiListener = listener;
    }

    /**
     * 上传玩家进入服务器职位等信息
     */
    public void submitExtraData(final Activity activity, final ExtraDataInfo extraDataInfo) {
        if (activity == null) {
            return;
        }
        if (extraDataInfo == null) {
            ToastUtils.show(activity, "玩家信息接口 ExtraDataInfo 对象不能为null ");
            return;
        }
        if (!loggedIn) {
            return;
        }
        if (TextUtils.isEmpty(extraDataInfo.getScene_Id())) {
            DialogManager.showConfirmTipWithText(activity, "玩家信息接口未传入 scene_id，请确保传入正确的场景。", null, "确定");
            return;
        }
        boolean isGameScene = false;
        if (extraDataInfo.getScene_Id().equals("enterServer")
                || extraDataInfo.getScene_Id().equals("createRole")
                || extraDataInfo.getScene_Id().equals("levelUp")
                ) {
            isGameScene = true;
        }
        if (isGameScene) {
            boolean hasError = validateExtraData(activity, extraDataInfo);
            if (hasError) {
                return;
            }
        }
        if (TextUtils.isEmpty(extraDataInfo.getPower())) {
            extraDataInfo.setPower("0");
        }
        ExtraDataReporter extraDataReporter = new ExtraDataReporter();
        extraDataReporter.report(activity, extraDataInfo);
        // Online time tracking starts only on enterServer and only when a positive interval is
        // configured, and it records the current user's name with the role.
        if (extraDataInfo.getScene_Id().equals("enterServer") && GlobalConfig.onlineIntervalMinutes > 0) {
            // 开启在线时长统计
            // 首先设置 context
            OnLineUser user = OnLineUser.getInstance();
            user.setContext(activity);
            user.saveOnLineRoleInfo(extraDataInfo.getServerId(), extraDataInfo.getServerName(), extraDataInfo.getRoleId(), extraDataInfo.getRoleName(), UserManager.getInstance().getUser().getUserName());
        }
    }

    /**
     * Works like validatePaymentInfo, with UserCode and Scene_Id in place of the payment fields.
     */
    private boolean validateExtraData(Activity activity, ExtraDataInfo extraDataInfo) {
        boolean hasError = false;
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append("玩家信息接口参数缺失:\n");
        if (TextUtils.isEmpty(extraDataInfo.getUserCode())) {
            stringBuffer.append("请传入用户ID(UserCode)");
            stringBuffer.append("\n");
            hasError = true;
        }
        if (TextUtils.isEmpty(extraDataInfo.getScene_Id())) {
            stringBuffer.append("请传入场景id(Scene_Id)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getRoleId())) {
            stringBuffer.append("请传入角色id(RoleId)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getRoleName())) {
            stringBuffer.append("请传入角色名(RoleName)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getServerId())) {
            stringBuffer.append("请传入区服id(ServerId)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getServerName())) {
            stringBuffer.append("请传入区服名称(ServerName)");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getLevel())) {
            stringBuffer.append("请传入角色等级(Level),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getVip())) {
            stringBuffer.append("请传入vip等级(Vip),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getCurrency())) {
            stringBuffer.append("请传入元宝余额(Currency),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (TextUtils.isEmpty(extraDataInfo.getBalance())) {
            stringBuffer.append("请传入游戏币余额(Balance),无则传入默认值 0");
            hasError = true;
            stringBuffer.append("\n");
        }
        if (hasError) {
            if (!TextUtils.isEmpty(stringBuffer.toString())) {
                stringBuffer.append("请补全参数后重试");
                DialogManager.showConfirmTipWithText(activity, stringBuffer.toString(), null, "确定");
            }
        }
        return hasError;
    }

    public void resetOnlineSave(){
        OnLineUser.getInstance().resetAlreadySave();
    }

    public void setSplashEnabled(boolean isEnabled) {
        splashEnabled = isEnabled;
    }

    /**
     * Lays the welcome layout over the window's decor view for 3000 ms and then removes it. The
     * alpha stays at 1 from start to end, so the animation only serves as a timer, and the empty
     * click listener takes taps so they do not reach the game views underneath.
     */
    public void showWelcome(Activity context) {
        if (splashEnabled) {
            final ViewGroup decorView = (ViewGroup) context.getWindow().getDecorView();
            final ViewGroup mWelcome = (ViewGroup) context.getLayoutInflater().inflate(ResourceUtils.getResourceId(context, "joy_welcome", "layout"), null);
            decorView.addView(mWelcome);
            mWelcome.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            AlphaAnimation animation = new AlphaAnimation(1f, 1f);
            animation.setDuration(3000);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mWelcome.clearAnimation();
                    decorView.removeView(mWelcome);
                }
            });
            mWelcome.startAnimation(animation);
            //不在运行
            splashEnabled = false;
        }
    }

    public String getAgent(final Activity activity) {
        return AppUtils.getMetaData(activity, "joyAgent");
    }

    /**
     * Returns "" for an empty key without reading the meta-data.
     */
    public String getAppConfig(final Context context,String key) {
        if(TextUtils.isEmpty(key)){
            return "";
        }
        return AppUtils.getMetaData(context, key);
    }

    /**
     * Falls back to "5.4" when the joySdkVersion meta-data is missing or empty.
     */
    public String getSdkVersion(){
        String versionName = AppUtils.getMetaData(JoyApplication.getAppContext(), "joySdkVersion");
        if(!TextUtils.isEmpty(versionName)){
            return versionName;
        }
        return "5.4";
    }

    /**
     * Reads the login state held by UserManager rather than the loggedIn flag, so the two can
     * differ, for example after MSG_SESSION_EXPIRED and before MSG_LOGOUT runs.
     */
    public boolean isLogin2() {
        return UserManager.getInstance().getUser().isLogin();
    }

    private void onCallbackMessage(String content) {
    }

    /**
     * Runs the update and death-version checks first, then resets real-name state and maps each
     * 0-valued server flag to true in GlobalConfig. It saves the user under the nickname, or the
     * account when no nickname is set, and then decides how login finishes. Example: check 0,
     * state 1 and skippable "1" show the skippable tip; check 0 with state 0 completes as verified
     * with the server's code; any other check value completes as verified with code 0.
     */
    private void onLoginResult(final LoginResult loginResult) {
        if (loginResult != null) {
            checkAppUpdate(activity);
            checkDeathVersion(activity);

            realNameStatus = 1;
            // -1 marks that no real-name result has arrived yet; updateValidPolling takes no
            // action for it.
            realNameCode = -1;
            visitorPollingActive = false;
            validPollingActive = false;
            int realNameState = loginResult.getRealNameState();
            if (realNameState == 0) {
                GlobalConfig.realNameVerified = true;
            } else {
                GlobalConfig.realNameVerified = false;
            }
            int visitorState = loginResult.getVisitorState();
            if (visitorState == 0) {
                GlobalConfig.visitorEnabled = true;
            } else {
                GlobalConfig.visitorEnabled = false;
            }
            int fastAuth = loginResult.getFastAuthState();
            if ( fastAuth == 0 ){
                GlobalConfig.fastAuthEnabled = true;
                GlobalConfig.fastAuthData = loginResult.getFastAuthData();
            } else {
                GlobalConfig.fastAuthEnabled = false;
            }

            if (TextUtils.isEmpty(loginResult.getNickName())) {
                UserManager.getInstance().saveUser(loginResult.getAccount(), loginResult.getUserId(), loginResult.getUserCode());
            } else {
                UserManager.getInstance().saveUser(loginResult.getNickName(), loginResult.getUserId(), loginResult.getUserCode());
            }
            GlobalConfig.account = loginResult.getAccount();
            GlobalConfig.userCode = loginResult.getUserCode();
            GlobalConfig.userId = loginResult.getUserId();
            GlobalConfig.appPackage = loginResult.getAppPackage();

            // The floating point is prepared for this activity before loggedIn turns true, so
            // later resumes and visitor checks can show it.
            PointManager.getInstance().init(activity);
            LoginMessageInfo loginMessage = new LoginMessageInfo();
            loginMessage.setUserCode(loginResult.getUserCode());
            if (TextUtils.isEmpty(loginResult.getNickName())) {
                loginMessage.setUserName(loginResult.getAccount());
            } else {
                loginMessage.setUserName(loginResult.getNickName());
            }
            loginMessage.setLoginToken(loginResult.getLoginToken());
            this.loginMessage = loginMessage;
            this.loginResult = loginResult;

            loggedIn = true;
            GlobalConfig.hasLoggedOut = false;
            boolean realNameRequired = loginResult.getRealNameCheck() == 0;
            GlobalConfig.realNameRequired = realNameRequired;
            if (realNameRequired) {
                if (!GlobalConfig.realNameVerified) {
                    final String realNameSkippable = loginResult.getRealNameSkippable();
                    if (!realNameSkippable.equals("1")) {
                        GlobalConfig.realNameSkippable = false;
                    } else {
                        GlobalConfig.realNameSkippable = true;
                    }
                    if (activity != null) {
                        if (GlobalConfig.realNameSkippable) {
                            showRealNameTip(GlobalConfig.skippableRealNameTip, true);
                        } else {
                            showRealNameTip(GlobalConfig.realNameTip, false);
                        }
                    } else {
                        // Without an activity for the dialog, login completes as not verified with
                        // code 1.
                        completeLogin(false, 1);
                    }
                } else {
                    completeLogin(true, loginResult.getRealNameCode());
                }
            } else {
                // 该游戏不需要实名认证
                completeLogin(true, 0);
            }
        }
    }

    /**
     * Needs both loginMessage and loginResult, which only onLoginResult sets. Called on the main
     * thread, the posted MSG_LOGIN_SUCCESS is handled after this method returns, so the real-name
     * callbacks and polling below run before the game's loginSuccess.
     */
    public void completeLogin(boolean realNameVerified, int resultCode) {
        if (loginMessage != null && loginResult != null) {
            sendMessage(MSG_LOGIN_SUCCESS, loginMessage);
            if (loginSession == null) {
                loginSession = new LoginSession();
            }
            loginSession.start(loginResult);
            if (realNameVerified) {
                onRealNameResult(resultCode);
            } else {
                notifyNotRealName();
            }
        }
    }

    /**
     * When the user is not yet verified, opens the real-name page (type 9), which can be closed
     * only when real name is not required. Otherwise the adapter gets the stored code at once. The
     * adapter is kept either way and also receives later results.
     */
    public void requestRealName(Activity activity, IRealNameCallbackAdapter realNameCallbackAdapter) {
        this.realNameAdapter = realNameCallbackAdapter;
        if (!GlobalConfig.realNameVerified) {
            Intent intent = new Intent(activity, BaseAccountActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("showingType", 9);
            if (GlobalConfig.realNameRequired) {
                intent.putExtra("notAllowClose", true);
            } else {
                intent.putExtra("notAllowClose", false);
            }
            activity.startActivity(intent);
        } else {
            if (realNameAdapter != null) {
                realNameAdapter.realName(UserManager.getInstance().getUser().getUid(), this.realNameCode);
            }
        }
    }

    public void setRealNameCallback(Activity activity, IRealNameCallback callback) {
        realNameCallback = callback;
    }

    /**
     * In the skippable variant, cancel completes the login as not verified, which may start
     * visitor polling. The forced variant has only a confirm button, and its page has no close.
     */
    private void showRealNameTip(String message, boolean showCancel) {
        // Both variants open the real-name page (type 9); the forced one also passes
        // notAllowClose.
        if (showCancel) {
            DialogManager.showTipDialog(activity, message, new DialogManager.TipListener() {
                @Override
                public void onTipEnsure() {
                    Intent intent = new Intent(activity, BaseAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("showingType", 9);
                    activity.startActivity(intent);
                }
                @Override
                public void onTipCancel() {
                    completeLogin(false, 1);
                }
            }, "确定", "取消", false);
        } else {
            DialogManager.showConfirmTipCancelable(activity, message, new DialogManager.ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(activity, BaseAccountActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("showingType", 9);
                    intent.putExtra("notAllowClose", true);
                    activity.startActivity(intent);
                }
            }, "确定", false);
        }
    }

    /**
     * Always shows the forced variant, posted to the stored activity's UI thread; with no stored
     * activity nothing happens.
     */
    public void postToUi(final String message) {
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    showRealNameTip(message, false);
                }
            });
        }
    }

    public void setRealNameStatus(int realNameStatus) {
        this.realNameStatus = realNameStatus;
    }

    public int getRealNameStatus() {
        return realNameStatus;
    }

    public void setRealNameCode(int realNameCode) {
        this.realNameCode = realNameCode;
    }

    public int getRealNameCode() {
        return realNameCode;
    }

    /**
     * Marks real name as pending, tells both callbacks with the current uid, then may start
     * visitor polling.
     */
    public void notifyNotRealName() {
        realNameStatus = 1;
        if (realNameCallback != null) {
            realNameCallback.notRealName(UserManager.getInstance().getUser().getUid());
        }
        if (realNameAdapter != null) {
            realNameAdapter.notRealName(UserManager.getInstance().getUser().getUid());
        }
        startVisitorPolling();
    }

    /**
     * Visitor polling runs only if a period is set and real name is both required and skippable.
     * visitorPollingActive keeps repeated calls from starting it twice.
     */
    private void startVisitorPolling() {
        int period = GlobalConfig.pollingPeriod;
        // 开启访客轮询
        if (period > 0 && GlobalConfig.realNameRequired && GlobalConfig.realNameSkippable) {
            if (!visitorPollingActive) {
                Log.i("polling ....", "callVisitorPolling ");
                PollingManager.start(period);
                visitorPollingActive = true;
            }
        }
    }

    /**
     * Records the result as status 0 with its code, tells realNameCallback, updates polling, then
     * tells the adapter with the same code.
     */
    public void onRealNameResult(int resultCode) {
        realNameStatus = 0;
        realNameCode = resultCode;
        if (realNameCallback != null) {
            realNameCallback.realName(UserManager.getInstance().getUser().getUid(), resultCode);
        }
        updateValidPolling(resultCode);
        if (realNameAdapter != null) {
            realNameAdapter.realName(UserManager.getInstance().getUser().getUid(), realNameCode);
        }
    }

    /**
     * Works only when a polling period is set and real name is required. Visitor polling is
     * stopped first, since both kinds share PollingManager. Code 1 starts validity polling and
     * code 0 stops it; -1 and any other code leave it unchanged. Example: period 5 and code 1 call
     * PollingManager.start(5) once, and repeated calls do nothing while validPollingActive is
     * true.
     */
    private void updateValidPolling(int resultCode) {
        int period = GlobalConfig.pollingPeriod;
        if (period > 0 && GlobalConfig.realNameRequired) {
            Log.i("polling ....", "callValidMonitorPolling: " + resultCode);
            if (visitorPollingActive) {
                PollingManager.stop();
                visitorPollingActive = false;
            }
            switch (resultCode) {
                case -1:
                    break;
                case 0:
                    if (validPollingActive) {
                        PollingManager.stop();
                        validPollingActive = false;
                    }
                    break;
                case 1:
                    if (!validPollingActive) {
                        PollingManager.start(period);
                        validPollingActive = true;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Each callback copies one device ID into GlobalConfig for other components to read.
     */
    private final OaidHelper.OaidListener oaidListener
                            = new OaidHelper.OaidListener() {
        @Override
        public void onOaidSupport(@NonNull String oaid) {
            GlobalConfig.oaidSupport = oaid;
            Log.i("MiitHelper", "OnOAIDIsSupport: " + oaid);
        }

        @Override
        public void onOaidValid(@NonNull String oaid) {
            GlobalConfig.oaid = oaid;
            Log.i("MiitHelper", "OnOAIDValid: " + oaid);
        }

        @Override
        public void onVaidValid(@NonNull String vaid) {
            GlobalConfig.vaid = vaid;
            Log.i("MiitHelper", "OnVAIDValid: " + vaid);
        }

        @Override
        public void onAaidValid(@NonNull String aaid) {
            GlobalConfig.aaid = aaid;
            Log.i("MiitHelper", "OnAAIDValid: " + aaid);
        }
    };

    /**
     * Sets up the shake helper and registers the accelerometer listener at UI rate, and fetches
     * OAID-style IDs only when isRunningOnAndroidQ holds; each step has its own try, so a sensor
     * failure does not stop the ID fetch.
     */
    public void initApplication(final Activity activity) {
        ShakeHelper.init(activity);
        try {
            sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            shakeListener = new ShakeSensorEventListener();
            sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (PermissionUtil.isRunningOnAndroidQ(activity)) {
                OaidHelper helper = new OaidHelper(oaidListener);
                helper.fetchIds(activity.getBaseContext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStart(Activity activity) {
        //app开始的时候

    }

    /**
     * Hides the point unless hiding was confirmed and closes the float menu and hide-float dialog,
     * so none stay on screen while paused; onStop does the same.
     */
    public void onPause(Activity activity) {
        try {
            if (!DialogManager.hideFloatConfirmed) {
                PointManager.getInstance().hide();
            }
            DialogManager.dismissFloatMenu();
            DialogManager.dismissHideFloat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * PointManager is released before unregistering, so it is still released if unregistering
     * throws, for example when initApplication never ran and sensorManager is null.
     */
    public void onDestroy(Activity activity) {
        try {
            PointManager.getInstance().release(activity);
            sensorManager.unregisterListener(shakeListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The point is shown when the user is logged in, unless its hiding was confirmed.
     */
    public void onResume(Activity activity) {
        try {
            if (loggedIn && !DialogManager.hideFloatConfirmed) {
                PointManager.getInstance().show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop(Activity activity) {
        try {
            if (!DialogManager.hideFloatConfirmed) {
                PointManager.getInstance().hide();
            }
            DialogManager.dismissFloatMenu();
            DialogManager.dismissHideFloat();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onRestart(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    /**
     * Only the activity and request code go to ShareHelper, which is created on first use; the
     * result code and data are not passed on.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        try {
            if (shareHelper == null) {
                shareHelper = new ShareHelper();
            }
            shareHelper.onActivityResult(activity, requestCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void onWindowFocusChanged(boolean hasFocus) {
    }

    /**
     *开发者可以通过接口调用SDK的日志功能，进行相关日志的输出和查看
     */
    public void setDebugMode(boolean debugAble) {
        GlobalConfig.debugMode = debugAble;
    }

    /**
     * If AdManager already exists it gets the new listener at once; otherwise the listener is used
     * when AdManager is created.
     */
    public void setAdListener(Activity activity, IOnAdListener adListener) {
        this.adListener = adListener;
        if (adManager != null) {
            adManager.setListener(this.adListener);
        }
    }

    /**
     * When AdManager does not exist yet, it is created here only if a listener was set; without
     * one a toast asks for a restart and no ad is shown.
     */
    public void showAd(Activity activity, String id, IOnAdListener.Ad_Type adType) {
        if (adManager == null) {
            if (adListener == null) {
                ToastUtils.show(activity, "还未调用广告初始化，请重启游戏后再试");
                return;
            }
            adManager = new AdManager(activity, adListener);
        }
        switch (adType) {
            case Ad_Type_Banner:
                adManager.showBanner(activity, id);
                break;
            case Ad_Type_Insert:
                adManager.showInsert(activity, id);
                break;
            case Ad_Type_Inspire:
                adManager.showInspire(activity, id);
                break;
            default:
                break;
        }
    }

    public void startDataCollect() {
        if (dataCollector == null) {
            dataCollector = new DataCollector();
        }
        dataCollector.start();
    }

    public void setPaymentCallback(IPaymentCallback paymentCallback) {
        if (dataCollector == null) {
            dataCollector = new DataCollector();
        }
        this.paymentCallback = paymentCallback;
    }

    /**
     * Posts paySuccess to the stored activity's UI thread; nothing is sent when either the
     * activity or the callback is missing.
     */
    public void onPaySuccess(final String orderId) {
        if (activity != null && paymentCallback != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    paymentCallback.paySuccess(orderId);
                }
            });
        }
    }

    public void share(Activity activity, IShareCallback shareCallback) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }

        shareHelper.share(activity, shareCallback);
    }

    public void openShareDialog(Activity activity) {
        if (shareHelper == null) {
            shareHelper = new ShareHelper();
        }

        shareHelper.openShareDialog(activity);
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    public void openMoreGames(Activity activity) {
        // Load state 1 opens the list, 0 means still loading, and any other value means no games
        // are available.
        int status = MoreGameManager.getInstance(activity).getLoadState();
        if (status == 1) {
            activity.startActivity(new Intent(activity, MoreGameActivity.class));
        } else if (status == 0) {
            ToastUtils.show(activity, "更多游戏加载中，请稍后再试。");
        } else {
            ToastUtils.show(activity, "暂无更多游戏");
        }
    }

    /**
     * Values from the remote config override the arguments. For the locale, "US" selects Locale.US
     * and any other value, or none, selects Locale.CHINA. For the site, "io" selects io and any
     * other value selects cn; when both the remote value and the argument are empty, config.site
     * keeps its default.
     */
    public void openForum(Activity activity, String local, String site) {
        TapTapSdk.Config config = new TapTapSdk.Config();

        // 如果你的 app 是横屏，必须设置为横屏
        if(JoyApplication.isPortraitOrientation()){
            config.orientation = TapTapSdk.ORIENTATION_PORTRAIT;
        } else {
            config.orientation = TapTapSdk.ORIENTATION_LANDSCAPE;
        }

        // 设定默认语言 (可选)
        if (TextUtils.isEmpty(GlobalConfig.tapTapLocal)) {
            if (!TextUtils.isEmpty(local)) {
                if ("China".equals(local)) {
                    config.locale = Locale.CHINA;
                } else if ("US".equals(local)) {
                    config.locale = Locale.US;
                } else{
                    config.locale = Locale.CHINA;
                }
            } else {
                config.locale = Locale.CHINA;
            }
        } else {
            if("China".equals(GlobalConfig.tapTapLocal)){
                config.locale = Locale.CHINA;
            } else if ("US".equals(GlobalConfig.tapTapLocal)) {
                config.locale = Locale.US;
            } else {
                config.locale = Locale.CHINA;
            }
        }
        // 如果需要打开国际版，在域名设置参数 site 为 io
        if (TextUtils.isEmpty(GlobalConfig.tapTapSite)) {
            if (!TextUtils.isEmpty(site)) {
                if ("io".equals(site)) {
                    config.site = "io";
                } else {
                    config.site = "cn";
                }
            }
        } else {
            if ("io".equals(GlobalConfig.tapTapSite)) {
                config.site = "io";
            } else {
                config.site = "cn";
            }
        }
        // A null uri opens the forum without jumping to a specific page.
        config.uri = null; // 进去后不跳转！
        config.appid = GlobalConfig.tapTapAppId;

        TapTapSdk.openTapTapForum(activity, config);
    }

    /**
     * Opens the account page in its user-center mode (type 10).
     */
    public void openUserCenter(Activity activity) {
        Intent intent = new Intent(activity, BaseAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("showingType", 10);
        activity.startActivity(intent);
    }

    /**
     * Answers from the values in GlobalConfig without a request: code 0 when real name is not
     * required, the stored code when the user is verified, otherwise notRealName. A null adapter
     * makes it return at once.
     */
    public void queryRealName(Activity activity, IRealNameCallbackAdapter realNameCallbackAdapter) {
        if (realNameCallbackAdapter == null) {
            return;
        }
        if (GlobalConfig.realNameRequired) {
            if (!GlobalConfig.realNameVerified) {
                realNameCallbackAdapter.notRealName(UserManager.getInstance().getUser().getUid());
            } else {
                realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), realNameCode);
            }
        } else {
            realNameCallbackAdapter.realName(UserManager.getInstance().getUser().getUid(), 0);
        }

    }

    /**
     * Returns "" while the loggedIn flag is false, even if UserManager still holds a user.
     */
    public String getUserId(Activity activity) {

        if (loggedIn) {
            return UserManager.getInstance().getUser().getUid();
        } else {
            return "";
        }
    }

}
