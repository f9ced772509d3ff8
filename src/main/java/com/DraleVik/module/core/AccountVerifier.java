/*
 * Both checks before login, this account check and the real-name check of RealNameVerifier, go
 * through the static ask. On success the server call's data becomes one answer string, and on
 * failure the error message does. Any answer other than "success" opens a confirm dialog, and the
 * callback is always called afterwards, so the caller decides whether to go on.
 */
package com.DraleVik.module.core;

import android.app.Activity;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.remote.bean.AccountConfig;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.LoginApi;

import rx.Observable;

/**
 * Asks the server whether login may start under the init config's account check. The answer goes
 * to the callback: "success" lets login go on; any other answer is shown in the message dialog.
 */
public class AccountVerifier {

    private final Activity activity;

    public AccountVerifier(Activity activity) {
        this.activity = activity;
    }

    public void verify(AccountConfig accountConfig, AccountVerifyCallback callback) {
        // accountConfig must not be null; its auto-check value is sent together with the game id
        // that InitParams stored.
        ask(activity, ApiService.getInstance().create(LoginApi.class).accountVerify(GlobalConfig.gameId, accountConfig.getAutoCheck()), callback);
    }

    /**
     * Sends a check before login and hands its answer (the server's refusal message too) to the
     * callback, showing any answer other than "success".
     */
    static void ask(final Activity activity, Observable<BaseResponse<String>> check, final AccountVerifyCallback callback) {
        ApiService.getInstance().request(check, new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<String>>() {
            @Override
            public void onError(String message) {
                answer(message);
            }

            @Override
            public void onNext(BaseResponse<String> response) {
                answer(response.getData());
            }

            private void answer(String answer) {
                if (!"success".equals(answer)) {
                    // String.valueOf shows a null answer as the text null instead of failing; the
                    // dialog has one button and no listener.
                    DialogManager.showConfirmTipWithText(activity, String.valueOf(answer), null, "确定");
                }
                callback.onResult(answer);
            }
        }));
    }

    public interface AccountVerifyCallback {
        void onResult(String response);
    }
}
