/*
 * The page offers two buttons that open AccountPhoneActivity on the phone page or the account
 * page. Each time its view is built, it reads the offline users kept by FileCacheUtil and, when
 * any exist, shows AutoLoginDialog for the first one. The dialog's timeout sends a token login
 * through LoginBaseFragment, and cancelling opens SwitchAccountActivity on page 1 to pick another
 * user.
 */
package com.DraleVik.module.login.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.login.SwitchAccountActivity;
import com.DraleVik.remote.bean.LoginResult;
import com.DraleVik.wight.AutoLoginDialog;

import java.util.List;

/**
 * The login page: phone login or account login. When a user logged in on this device before, it
 * first offers to log that user in again with the stored token.
 */
public class LoginFragment extends LoginBaseFragment {

    /**
     * Kept in a field so that the listener, which is created before the dialog is assigned, can
     * dismiss it when its callbacks fire later.
     */
    private AutoLoginDialog autoLoginDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getLayout(activity, "joy_frg_login"), container, false);
        view.findViewById(ResourceUtils.getId(activity, "l_login_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPhone(activity, 2, null);
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "l_login_account")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPhone(activity, 3, null);
            }
        });
        List<LoginResult> offlineUsers = FileCacheUtil.getOfflineUsers();
        // With no offline users, no dialog appears and the page waits for a button.
        if (!offlineUsers.isEmpty()) {
            showAutoLogin(activity, offlineUsers.get(0));
        }
        return view;
    }

    /**
     * Logs the last user in when the dialog times out; switching account opens the offline users.
     */
    private void showAutoLogin(final Activity activity, final LoginResult user) {
        autoLoginDialog = new AutoLoginDialog(activity, ResourceUtils.getResourceId(activity, "JoyGame_Dialog_theme", "style"), user.getAccount(), new AutoLoginDialog.AutoLoginListener() {
            @Override
            public void onCancel() {
                autoLoginDialog.dismiss();
                Intent intent = new Intent(activity, SwitchAccountActivity.class);
                intent.putExtra(SwitchAccountActivity.SHOW_PAGE, 1);
                activity.startActivity(intent);
            }

            @Override
            public void onTimeout() {
                autoLoginDialog.dismiss();
                // Uses the token saved with that user; a refused token only toasts the message and
                // leaves this page open.
                login(loginApi().tokenLogin(GlobalConfig.gameId, user.getLoginToken()));
            }
        });
        autoLoginDialog.show();
    }

    /**
     * The login page is the first screen: the back key does not close it.
     */
    @Override
    public boolean handleBackPressed() {
        return true;
    }
}
