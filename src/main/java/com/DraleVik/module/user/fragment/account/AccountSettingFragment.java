/*
 * Real-name screen that posts name and ID-card number and routes the outcome two ways. While a
 * login waits, the outcome goes into completeLogin; otherwise it goes to onRealNameResult or
 * notifyNotRealName. Submitting sets GlobalConfig.realNameVerified, which AccountMainFragment
 * reads on resume, and closing without submitting reports the user as not verified. loginWaiting
 * picks the route at the moment of the click or the answer, not when the page opened.
 */
package com.DraleVik.module.user.fragment.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.RealNameApi;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.user.UserManager;

/**
 * The real-name page: name and ID-card number go to the server, which answers 0 for an adult or 1
 * for a minor. While the login waits for this page, its result completes the login; later it is
 * an ordinary real-name result. The close control shows only when notAllowClose is false.
 */
public class AccountSettingFragment extends BackHandlingFragment implements View.OnClickListener {

    private EditText nameEdit;
    private EditText idCardEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "joy_frg_real_name"), container, false);
        nameEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_real_name_name"));
        idCardEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_real_name_id_card"));
        Button submit = view.findViewById(ResourceUtils.getId(getActivity(), "l_real_name_submit"));
        submit.setOnClickListener(this);
        View closeView = view.findViewById(ResourceUtils.getId(getActivity(), "l_real_name_close"));
        // No arguments, or no key, leave the page closable. When closing is not allowed the
        // control is hidden and also gets no listener.
        boolean notAllowClose = getArguments() != null && getArguments().getBoolean("notAllowClose", false);
        if (notAllowClose) {
            closeView.setVisibility(View.GONE);
        } else {
            closeView.setOnClickListener(this);
        }
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getId(getActivity(), "l_real_name_submit")) {
            submit();
        } else if (id == ResourceUtils.getId(getActivity(), "l_real_name_close")) {
            // 未认证就关闭
            if (loginWaiting()) {
                // A waiting login is completed as not verified, with 1 as the code; otherwise
                // JoySdk hears that the user left without verifying. The screen closes either way.
                JoySdk.getInstance().completeLogin(false, 1);
            } else {
                JoySdk.getInstance().notifyNotRealName();
            }
            close(getActivity());
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        String idCard = idCardEdit.getText().toString().trim();
        // Name is checked first and returns early, so an empty name stops the ID-card check from
        // running.
        if (stringIsEmpty(name, "姓名不能为空")) {
            return;
        }
        if (stringIsEmpty(idCard, "身份证号码不能为空")) {
            return;
        }
        String uid = UserManager.getInstance().getUser().getUid();
        ApiService.getInstance().request(ApiService.getInstance().create(RealNameApi.class).verify(uid, name, idCard),
                new HttpCallbackWrapper<>(true, getActivity(), new RequestCallback<BaseResponse<Integer>>() {
                    @Override
                    public void onError(String message) {
                        ToastUtils.show(getActivity(), message);
                    }

                    @Override
                    public void onNext(BaseResponse<Integer> response) {
                        // The answer is unboxed into an int. The flag below is set for every code,
                        // so 0 and 1 alike count as verified.
                        int code = response.getData();
                        // The flag is set before the result is reported, so anything the report
                        // triggers already sees the user as verified.
                        GlobalConfig.realNameVerified = true;
                        // A waiting login is completed as verified with the server's code; after
                        // login the code goes to onRealNameResult instead. Both paths then close
                        // the screen.
                        if (loginWaiting()) {
                            JoySdk.getInstance().completeLogin(true, code);
                        } else {
                            JoySdk.getInstance().onRealNameResult(code);
                        }
                        close(getActivity());
                    }
                }));
    }

    /**
     * This login's success has not been reported yet: it waits for this page.
     */
    private boolean loginWaiting() {
        // True when JoySdk reports a login that GlobalConfig has not yet marked successful; once
        // loginSucceeded is set, both close and submit take the after-login path.
        return JoySdk.loggedIn && !GlobalConfig.loginSucceeded;
    }
}
