/*
 * Posts the given map through StatsApi on ApiService's threads and only logs the outcome, so
 * nothing comes back to the caller.
 */
package com.DraleVik.stats;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.dialog.Logger;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.StatsApi;

import java.util.Map;

/**
 * 把下载统计上报给服务器。
 */
public class StatsReporter {

    public static void report(Map<String, String> data) {
        ApiService.getInstance().request(ApiService.getInstance().create(StatsApi.class).reportDownload(data),
                new HttpCallbackWrapper<>(false, JoyApplication.getAppContext(), new RequestCallback<BaseResponse<Object>>() {
                    @Override
                    public void onError(String msg) {
                        // A refused answer, with code not 0, also lands here, carrying the
                        // server's msg.
                        Logger.error("下载统计上报失败：" + msg);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> response) {
                        Logger.log("下载统计已上报");
                    }
                }));
    }
}
