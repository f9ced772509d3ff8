/*
 * Inflates the account form by resource name and fills the account from the arguments when they
 * are given. On submit it checks both fields before handing an account login request to
 * LoginBaseFragment.login, which closes the login screens on success and toasts a refusal. Back
 * leaves through goBack.
 */
package com.DraleVik.module.login.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ResourceUtils;

/**
 * Account login with the password the account set. The argument "use_account_name" fills the
 * account.
 */
public class AccountLoginFragment extends LoginBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getLayout(activity, "joy_frg_account_login"), container, false);
        final EditText accountText = view.findViewById(ResourceUtils.getId(activity, "l_account_login_account"));
        final EditText passwordText = view.findViewById(ResourceUtils.getId(activity, "l_account_login_password"));
        if (getArguments() != null) {
            // getString returns null when the key is missing, and that leaves the field empty.
            accountText.setText(getArguments().getString("use_account_name"));
        }
        view.findViewById(ResourceUtils.getId(activity, "l_account_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "l_account_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountText.getText().toString().trim();
                // The account is trimmed, but the password is sent exactly as typed, so spaces in
                // it count. Only the first empty field is reported, account before password.
                String password = passwordText.getText().toString();
                if (stringIsEmpty(account, "请输入账号")) {
                    return;
                }
                if (stringIsEmpty(password, "请输入密码")) {
                    return;
                }
                login(loginApi().accountLogin(GlobalConfig.gameId, account, password));
            }
        });
        return view;
    }
}
