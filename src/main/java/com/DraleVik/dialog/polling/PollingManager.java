/*
 * A single daemon Timer, held in a static field, fires askPlayTime every period. start and stop
 * are synchronized on the class, so a restart cancels the old timer before the new one is stored.
 * Each tick reads the current user's uid and the game id, asks the play-time endpoint, and
 * forwards any non-empty answer. Errors are dropped, and the next tick asks again.
 */
package com.DraleVik.dialog.polling;

import android.text.TextUtils;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.RealNameApi;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.user.UserManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Asks the server every period how much play time the logged-in user has left. Once the server
 * says the time is up, each answer hands its tip to JoySdk.postToUi. One timer at a time.
 */
public class PollingManager {

    private static Timer timer;

    /**
     * Replaces a running timer; the first question goes out one period from now.
     */
    public static synchronized void start(int periodSeconds) {
        stop();
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                askPlayTime();
            }
        }, periodSeconds * 1000L, periodSeconds * 1000L);
    }

    /**
     * Harmless when nothing runs.
     */
    public static synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private static void askPlayTime() {
        // The uid is read afresh at every tick, so a change of user takes effect on the next
        // question.
        String uid = UserManager.getInstance().getUser().getUid();
        ApiService.getInstance().request(ApiService.getInstance().create(RealNameApi.class).playTime(uid, GlobalConfig.gameId),
                new HttpCallbackWrapper<>(false, JoyApplication.getAppContext(), new RequestCallback<BaseResponse<String>>() {
                    @Override
                    public void onError(String message) {
                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        if (!TextUtils.isEmpty(response.getData())) {
                            JoySdk.getInstance().postToUi(response.getData());
                        }
                    }
                }));
    }
}
