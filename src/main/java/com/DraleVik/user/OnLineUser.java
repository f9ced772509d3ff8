/*
 * Keeps one shared record of the player's server and role and, once that record is saved, reports
 * online time to the server at a fixed interval. saveOnLineRoleInfo stores the fields and
 * schedules a SendTimeTask on a Timer, and each run calls sendOnLineTime, which reads those fields
 * back through getInstance() to build and sign the request. resetAlreadySave and shutDown cancel
 * the timer and clear the saved flag, so reports stop until the next save. A reply with code 1
 * makes the SDK send a logout message.
 */
package com.DraleVik.user;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.Logger;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.ParamEncryptor;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.config.ConfigReader;
import com.DraleVik.sdk.JoySdk;
import com.google.gson.Gson;

import java.util.Timer;
import java.util.TimerTask;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * 记录游戏服务器信息，定时上报在线时长
 **/
public class OnLineUser {

    private static OnLineUser onLineUser = null;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each building an instance.
     */
    public static OnLineUser getInstance(){
        if (onLineUser == null){
            synchronized (OnLineUser.class){
                if (onLineUser == null){
                    onLineUser = new OnLineUser();
                }
            }
        }
        return onLineUser;
    }

    /**
     * Collects every report request so shutDown can unsubscribe the ones still running.
     */
    private CompositeSubscription subscriptions = null;

    private OnLineUser(){
        subscriptions = new CompositeSubscription();
        // A timer and task are built up front so the first save can schedule straight away.
        timer = new Timer();
        alarmTask = new SendTimeTask();
    }

    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String userName;
    private Context context;

    public String getServerId() {
        return serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getUserName() {
        return userName;
    }

    public void setContext(Context context){
        this.context = context;
    }

    /**
     * Stores the role data that each report sends. The report timer starts only on the first save
     * after construction, reset or shutdown, and only when the configured interval is positive.
     * Later saves just replace the fields that the next report reads, never while it reads them.
     */
    public synchronized void saveOnLineRoleInfo(@NonNull String serverId,@NonNull String serverName,@NonNull String roleId,@NonNull String roleName,@NonNull String userName){
        this.serverId = serverId;
        this.serverName = serverName;
        this.roleId = roleId;
        this.roleName = roleName;
        this.userName = userName;

//        重置定时器
        if (!isAlreadySave && GlobalConfig.onlineIntervalMinutes > 0){
            // A cancelled Timer or TimerTask cannot be scheduled again, so after a reset or
            // shutdown has nulled both, fresh ones are built here.
            if (timer == null || alarmTask == null){
                timer = new Timer();
                alarmTask = new SendTimeTask();
            }
            // Delay and period are equal: with an interval of 5 minutes both are 5 * 60 * 1000 =
            // 300000 ms, so the first report comes one interval after the save, not at once.
            timer.schedule(alarmTask,GlobalConfig.onlineIntervalMinutes * 60 * 1000,GlobalConfig.onlineIntervalMinutes * 60 * 1000);
        }

        // Set even when the interval is zero or less, so no timer runs but sendOnLineTime still
        // accepts direct calls.
        isAlreadySave = true;
    }

    private boolean isAlreadySave = false;

    public boolean isAlreadySave(){
        return isAlreadySave;
    }

    public void resetAlreadySave(){
        isAlreadySave = false;
        if (timer != null || alarmTask != null){
            timer.cancel();
            timer = null;
            alarmTask.cancel();
            alarmTask = null;
        }
    }

    /**
     * Works like a reset, but also unsubscribes the requests still in flight. The composite stays
     * usable for the reports after the next save.
     */
    public void shutDown(){
        isAlreadySave = false;
        if (timer != null || alarmTask != null){
            timer.cancel();
            timer = null;
            alarmTask.cancel();
            alarmTask = null;
        }
        subscriptions.clear();
    }

    public synchronized void sendOnLineTime(){
        // After a reset or shutdown the flag is false, so a timer run that still arrives returns
        // without a request.
        if (!isAlreadySave)return;
        String uid =  UserManager.getInstance().getUser().getUid();
        // The parameters come from this instance's saved fields plus the uid, signed with the app
        // key joined to the channel.
        String sign = ParamEncryptor.encrypt(ConfigReader.buildOnlineTimeParams(getInstance(),uid),GlobalConfig.appKey + GlobalConfig.channel);
        // Both callbacks use the context given through setContext.
        Subscription subscription = ApiService.getInstance().reportOnlineTime(sign,uid,new HttpCallbackWrapper<String>(false,context,new RequestCallback<String>() {
            @Override
            public void onError(String errorMsg) {
                Logger.log("在线时长接口调用失败  === " + errorMsg);
                Toast.makeText(context,errorMsg,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(String data) {
                Logger.log("在线时长接口请求成功  " + data);
                BaseResponse response = new Gson().fromJson(data,BaseResponse.class);
                // Only code 1 leads to a logout message; any other code is just logged.
                if (response.getCode() == 1){
//                    需要登出
                    JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGOUT,"logout");
                }
            }
        }));
        subscriptions.add(subscription);

    }

    private Timer timer;
    private SendTimeTask alarmTask;

    /**
     * Runs on the Timer's thread and calls the synchronized send, so a report never reads the
     * fields while a save is writing them.
     */
    private class SendTimeTask extends TimerTask {

        @Override
        public void run() {
            sendOnLineTime();
        }
    }

}
