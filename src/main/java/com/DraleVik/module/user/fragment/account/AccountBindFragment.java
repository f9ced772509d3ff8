/*
 * Phone-binding form with two actions on the same phone field. send asks for a code through the
 * login API, and ensure posts the phone and the code to the account API. Back and close fall
 * through to AccountFormFragment.
 */
package com.DraleVik.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.remote.http.service.AccountApi;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.LoginApi;
import com.DraleVik.user.UserManager;

/**
 * Binds a phone to the logged-in user with the code the server texts to it (login's sendCode).
 */
public class AccountBindFragment extends AccountFormFragment {

    private EditText phoneEdit;
    private EditText codeEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateForm(inflater, container, "joy_frg_account_bind");
        phoneEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_bind_phone"));
        codeEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_bind_code"));
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_bind_send")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_bind_ensure")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // The phone field is read on every click, back and close included; trimming turns a field
        // of only spaces into an empty string.
        String phone = phoneEdit.getText().toString().trim();
        int id = view.getId();
        if (id == ResourceUtils.getId(getActivity(), "l_account_bind_send")) {
            // Sending needs only the phone. closeOnSuccess is false, so the form stays open after
            // the code is sent and the code can be typed in.
            if (!stringIsEmpty(phone, "手机号码不能为空")) {
                submit(ApiService.getInstance().create(LoginApi.class).sendCode(phone), "验证码已发送", false);
            }
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_bind_ensure")) {
            String code = codeEdit.getText().toString().trim();
            // && short-circuits, so with the phone empty the code check never runs; a successful
            // bind closes the screen.
            if (!stringIsEmpty(phone, "手机号码不能为空") && !stringIsEmpty(code, "验证码不能为空")) {
                String uid = UserManager.getInstance().getUser().getUid();
                submit(ApiService.getInstance().create(AccountApi.class).bindPhone(uid, phone, code), "手机绑定成功", true);
            }
        } else {
            super.onClick(view);
        }
    }
}
