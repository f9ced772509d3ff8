/*
 * Subclasses build a LoginApi request from their form and pass it to login. The server's answer
 * goes either to onLoginRefused, which subclasses may override, or to onLoginSuccess, which is
 * private and static so that every screen ends a login the same way. openAccountPhone starts
 * AccountPhoneActivity on a given page, which is how the screens move between phone login and
 * account login.
 */
package com.DraleVik.module.login.view;

import android.app.Activity;
import android.content.Intent;

import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.login.AccountPhoneActivity;
import com.DraleVik.module.login.LoginActivity;
import com.DraleVik.module.login.SwitchAccountActivity;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.LoginApi;
import com.DraleVik.sdk.JoySdk;

import rx.Observable;

/**
 * What the login screens share: the login request, and the one place a login succeeds.
 */
public abstract class LoginBaseFragment extends BackHandlingFragment {

    protected LoginApi loginApi() {
        return ApiService.getInstance().create(LoginApi.class);
    }

    /**
     * Sends the login request with the loading view; a refusal goes to onLoginRefused.
     */
    protected void login(Observable<BaseResponse<LoginResult>> request) {
        // The activity is captured when the request goes out, because getActivity returns null if
        // the fragment is detached before the answer arrives.
        final Activity activity = getActivity();
        ApiService.getInstance().request(request, new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<LoginResult>>() {
            @Override
            public void onError(String message) {
                onLoginRefused(activity, message);
            }

            @Override
            public void onNext(BaseResponse<LoginResult> response) {
                onLoginSuccess(response.getData());
            }
        }));
    }

    /**
     * Shows the server's message; the screen stays on its form.
     */
    protected void onLoginRefused(Activity activity, String message) {
        ToastUtils.show(activity, message);
    }

    /**
     * Keeps the user and token among the offline users, hands the result to JoySdk (which keeps
     * the user in UserManager and tells the game) and closes the login screens.
     */
    private static void onLoginSuccess(LoginResult loginResult) {
        // Saving comes first, so the cached user list already holds this login when JoySdk passes
        // the result on.
        FileCacheUtil.saveOfflineUser(loginResult);
        JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGIN_RESULT, loginResult);
        // The three login activities are reached through their static fields. Any that is not open
        // is null and is skipped, so this works from whichever screen the login came from.
        Activity[] loginActivities = {LoginActivity.mLoginActivity, AccountPhoneActivity.mAccountPhoneActivity, SwitchAccountActivity.mSwitchActivity};
        for (Activity loginActivity : loginActivities) {
            if (loginActivity != null) {
                loginActivity.finish();
            }
        }
    }

    /**
     * Opens phone login (page 2) or account login (page 3), the form filled with text.
     */
    protected void openAccountPhone(Activity activity, int page, String text) {
        Intent intent = new Intent(activity, AccountPhoneActivity.class);
        intent.putExtra(AccountPhoneActivity.SHOW_PAGE, page);
        // A null text leaves the form empty, as the login and switch pages pass it.
        intent.putExtra(AccountPhoneActivity.PASS_TEXT, text);
        activity.startActivity(intent);
    }
}
