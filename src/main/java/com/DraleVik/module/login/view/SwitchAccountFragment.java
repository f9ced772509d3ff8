/*
 * One row is inflated for each cached offline user, in the order FileCacheUtil returns them, and
 * added to the list; an empty cache leaves only the other-account entry. A tap remembers the row's
 * account and sends a token login. The overridden onLoginRefused then uses that account to open
 * the account page after the toast.
 */
package com.DraleVik.module.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.FileCacheUtil;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.remote.bean.LoginResult;

/**
 * The users who logged in on this device: picking one logs it in with its stored token. When the
 * server no longer accepts that token, account login opens with the account filled in. The other
 * entry opens phone login for another account.
 */
public class SwitchAccountFragment extends LoginBaseFragment {

    /**
     * Set before every token login. Login is only sent from a row tap, so this is never null when
     * a refusal arrives.
     */
    private String pickedAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getLayout(activity, "joy_frg_switch_account"), container, false);
        LinearLayout userList = view.findViewById(ResourceUtils.getId(activity, "l_switch_account_users"));
        for (final LoginResult user : FileCacheUtil.getOfflineUsers()) {
            // Inflated with attachToRoot false so the row takes the list's layout params, then
            // added by addView.
            TextView item = (TextView) inflater.inflate(ResourceUtils.getLayout(activity, "joy_item_switch_account"), userList, false);
            item.setText(user.getAccount());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pickedAccount = user.getAccount();
                    login(loginApi().tokenLogin(GlobalConfig.gameId, user.getLoginToken()));
                }
            });
            userList.addView(item);
        }
        view.findViewById(ResourceUtils.getId(activity, "l_switch_account_other")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountPhone(activity, 2, null);
            }
        });
        return view;
    }

    @Override
    protected void onLoginRefused(Activity activity, String message) {
        super.onLoginRefused(activity, message);
        // Page 3 is account login, filled with the account whose token was refused.
        openAccountPhone(activity, 3, pickedAccount);
    }
}
