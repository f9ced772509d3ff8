/*
 * Two requests come from one form. The send-code button checks only the phone, asks the server to
 * send a code and reports the outcome in a toast. The submit button checks the phone and then the
 * code, and hands a phone login request to LoginBaseFragment.login. Both read the fields afresh on
 * each click, so if the number is changed after the code is sent, the changed number is the one
 * used to log in.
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
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;

/**
 * Phone login: the server sends a code to the phone, and the phone with that code logs in. The
 * server creates the user on the first login of a phone. The argument "use_mobile_num" fills the
 * phone number.
 */
public class PhoneLoginFragment extends LoginBaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(ResourceUtils.getLayout(activity, "joy_frg_phone_login"), container, false);
        final EditText phoneText = view.findViewById(ResourceUtils.getId(activity, "l_phone_login_phone"));
        final EditText codeText = view.findViewById(ResourceUtils.getId(activity, "l_phone_login_code"));
        if (getArguments() != null) {
            // A missing key gives null, and that leaves the field empty.
            phoneText.setText(getArguments().getString("use_mobile_num"));
        }
        view.findViewById(ResourceUtils.getId(activity, "l_phone_login_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "l_phone_login_send_code")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only emptiness is checked; the number's format is left to the server, whose
                // error message sendCode shows.
                String phone = phoneText.getText().toString().trim();
                if (stringIsEmpty(phone, "请输入手机号")) {
                    return;
                }
                sendCode(activity, phone);
            }
        });
        view.findViewById(ResourceUtils.getId(activity, "l_phone_login_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneText.getText().toString().trim();
                String code = codeText.getText().toString().trim();
                // The phone is checked first, so with both fields empty only the phone prompt
                // appears.
                if (stringIsEmpty(phone, "请输入手机号")) {
                    return;
                }
                if (stringIsEmpty(code, "请输入验证码")) {
                    return;
                }
                login(loginApi().phoneLogin(GlobalConfig.gameId, phone, code));
            }
        });
        return view;
    }

    private void sendCode(final Activity activity, String phone) {
        // The reply's data is not used. Success is only announced, and the user then types the
        // received code into the code field, which submit reads.
        ApiService.getInstance().request(loginApi().sendCode(phone), new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<Object>>() {
            @Override
            public void onError(String message) {
                ToastUtils.show(activity, message);
            }

            @Override
            public void onNext(BaseResponse<Object> response) {
                ToastUtils.show(activity, "验证码已发送");
            }
        }));
    }
}
