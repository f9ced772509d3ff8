/*
 * Builds the real-name check request from the game id and the given data and hands it to
 * AccountVerifier.ask, so it shares that method's dialog and callback rules.
 */
package com.DraleVik.module.core;

import android.app.Activity;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.LoginApi;

/**
 * Asks the server to pass the init config's real-name check data before the login page opens.
 * "success" lets login go on; any other answer is shown in the message dialog.
 */
public class RealNameVerifier {

    private final Activity activity;

    public RealNameVerifier(Activity activity) {
        this.activity = activity;
    }

    public void verify(String checkData, RealNameVerifyCallback callback) {
        // Extending AccountVerifyCallback is what lets this callback be passed to ask unchanged.
        AccountVerifier.ask(activity, ApiService.getInstance().create(LoginApi.class).realNameCheck(GlobalConfig.gameId, checkData), callback);
    }

    /**
     * Gets the check's answer in onResult, as an account check's callback does.
     */
    public interface RealNameVerifyCallback extends AccountVerifier.AccountVerifyCallback {
    }
}
