/*
 * Sends one device report per start call: game id and channel from GlobalConfig plus the network
 * type, version code and OAID read at that moment. The result is only logged, and nothing is
 * retried or stored.
 */
package com.DraleVik.dialog;

import android.content.Context;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.PayApi;

/**
 * 设备数据采集：每次 start 把网络类型、版本号和 OAID 上报一次
 */
public class DataCollector {

    public void start() {
        Context context = JoyApplication.getAppContext();
        PayApi payApi = ApiService.getInstance().create(PayApi.class);
        // Values are read when start runs, so an OAID that arrives later is not in this report.
        ApiService.getInstance().request(payApi.collect(GlobalConfig.gameId, GlobalConfig.channel, AppUtils.getNetworkType(context),
                AppUtils.getVersionCode(context), GlobalConfig.oaid),
                new HttpCallbackWrapper<BaseResponse<Object>>(false, context, new RequestCallback<BaseResponse<Object>>() {
                    @Override
                    public void onError(String message) {
                        Logger.log("设备数据上报失败  === " + message);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        Logger.log("设备数据上报成功");
                    }
                }));
    }
}
