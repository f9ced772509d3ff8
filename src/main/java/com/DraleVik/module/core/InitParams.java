/*
 * start is the entry point. It stores the game id and channel first, then sends the device report
 * built by ReportDataUtil plus the Android ID and the OAID. On success, the server's polling
 * period, online interval, tips, log switch and remote config are copied into shared state before
 * MSG_INIT_SUCCESS is sent, so whoever handles that message reads the new values. On failure, only
 * MSG_INIT_FAIL with the message is sent.
 */
package com.DraleVik.module.core;

import android.content.Context;
import android.provider.Settings;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.InitResult;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.JoyApi;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.util.ReportDataUtil;

import java.util.Map;

/**
 * Initialises the game with the server: the game id, channel and device data go up, the game's
 * settings come back into GlobalConfig and JoySdk, and the result reaches the InitListener.
 */
public class InitParams {

    private final Context context;
    private final String gameId;
    private final String channel;

    public InitParams(Context context, String gameId, String channel) {
        this.context = context;
        this.gameId = gameId;
        this.channel = channel;
    }

    public void start() {
        // These are stored before the request, so later calls that read GlobalConfig.gameId and
        // channel see them even when init fails.
        GlobalConfig.gameId = gameId;
        GlobalConfig.channel = channel;
        Map<String, String> params = ReportDataUtil.build(context);
        // String.valueOf sends the text null when no Android ID is available. oaid is sent as it
        // stands in GlobalConfig, so it must be set before start.
        params.put("deviceId", String.valueOf(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        params.put("oaid", GlobalConfig.oaid);
        ApiService.getInstance().request(ApiService.getInstance().create(JoyApi.class).init(params),
                new HttpCallbackWrapper<>(false, context, new RequestCallback<BaseResponse<InitResult>>() {
                    @Override
                    public void onError(String message) {
                        JoySdk.getInstance().sendMessage(JoySdk.MSG_INIT_FAIL, message);
                    }

                    @Override
                    public void onNext(BaseResponse<InitResult> response) {
                        InitResult result = response.getData();
                        GlobalConfig.pollingPeriod = result.getPollingPeriod();
                        GlobalConfig.onlineIntervalMinutes = result.getOnlineInterval();
                        GlobalConfig.realNameTip = result.getRealNameTip();
                        GlobalConfig.skippableRealNameTip = result.getSkippableRealNameTip();
                        GlobalConfig.exitTip = result.getExitTip();
                        GlobalConfig.appLogEnabled = result.isAppLog();
                        JoySdk.getInstance().setRemoteConfig(result.getRemoteConfig());
                        JoySdk.getInstance().sendMessage(JoySdk.MSG_INIT_SUCCESS, result.getMessage());
                    }
                }));
    }
}
