/*
 * Owns at most one daemon Timer: start cancels any running one, and each tick checks that its user
 * is still current before calling checkSession through ApiService. A FALSE answer that arrives
 * while its timer is still the current one ends the watch and notifies JoySdk.
 */
package com.DraleVik.dialog;

import com.DraleVik.common.JoyApplication;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.LoginApi;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.user.UserManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the logged-in session: every GlobalConfig.pollingPeriod seconds it asks the server
 * whether the login token is still valid. When the same account logged in elsewhere, it sends
 * MSG_SESSION_EXPIRED with the server's message and stops. It also stops once its user is no
 * longer the logged-in one. A period of 0 or less keeps no watch.
 */
public class LoginSession {

    private Timer timer;

    public void start(final LoginResult loginResult) {
        stop();
        int period = GlobalConfig.pollingPeriod;
        // The period is in seconds: 30 schedules the first check after 30000 ms and one every
        // 30000 ms after that, with none at start.
        if (period <= 0) {
            return;
        }
        // A daemon timer does not keep the process alive on its own.
        final Timer sessionTimer = new Timer(true);
        timer = sessionTimer;
        sessionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Compares against the live UserManager user, so once the current uid differs the
                // task cancels its own timer without a network call.
                if (!loginResult.getUserId().equals(UserManager.getInstance().getUser().getUid())) {
                    sessionTimer.cancel();
                    return;
                }
                ApiService.getInstance().request(ApiService.getInstance().create(LoginApi.class).checkSession(loginResult.getUserId(), loginResult.getLoginToken()),
                        new HttpCallbackWrapper<>(false, JoyApplication.getAppContext(), new RequestCallback<BaseResponse<Boolean>>() {
                    @Override
                    public void onError(String message) {
                        Logger.log("checkSession: " + message);
                    }

                    @Override
                    public void onNext(BaseResponse<Boolean> response) {
                        // Only an explicit FALSE ends the watch, while TRUE, null data or an error
                        // leave it running; the timer == sessionTimer test ignores replies for a
                        // timer that start has replaced, so a late answer for an old login cannot
                        // end a new session.
                        if (Boolean.FALSE.equals(response.getData()) && timer == sessionTimer) {
                            stop();
                            JoySdk.getInstance().sendMessage(JoySdk.MSG_SESSION_EXPIRED, response.getMsg());
                        }
                    }
                }));
            }
        }, period * 1000L, period * 1000L);
    }

    private void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
