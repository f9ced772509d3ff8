/*
 * Base for the account forms. inflateForm wires the shared back and close controls, and onClick
 * handles them for subclasses that pass unknown ids up. submit runs a form's request and reports
 * the outcome by toast.
 */
package com.DraleVik.module.user.fragment.account;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;

import rx.Observable;

/**
 * What the bind-phone and change-password forms share: a back button that shows only when the
 * "shouldShowBack" argument asks for it, a close button, and a request whose refusal is toasted.
 */
abstract class AccountFormFragment extends BackHandlingFragment implements View.OnClickListener {

    protected View inflateForm(LayoutInflater inflater, ViewGroup container, String layoutName) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), layoutName), container, false);
        View back = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_form_back"));
        // With no arguments the back button is hidden. Arguments without the key show it, because
        // the default is true, and an explicit false hides it.
        back.setVisibility(getArguments() != null && getArguments().getBoolean("shouldShowBack", true) ? View.VISIBLE : View.GONE);
        back.setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_form_close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Subclasses call this for ids they do not handle; any other id is ignored here.
        int id = view.getId();
        if (id == ResourceUtils.getId(getActivity(), "l_account_form_back")) {
            goBack();
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_form_close")) {
            close(getActivity());
        }
    }

    /**
     * Sends the request with the loading view. Success toasts the text and, with closeOnSuccess,
     * closes the screen.
     */
    protected void submit(Observable<BaseResponse<Object>> request, final String successText, final boolean closeOnSuccess) {
        // Any request whose body the forms ignore fits here, since it is typed
        // BaseResponse<Object>; the success text comes from the caller, not from the server.
        ApiService.getInstance().request(request, new HttpCallbackWrapper<>(true, getActivity(), new RequestCallback<BaseResponse<Object>>() {
            @Override
            public void onError(String message) {
                ToastUtils.show(getActivity(), message);
            }

            @Override
            public void onNext(BaseResponse<Object> data) {
                ToastUtils.show(getActivity(), successText);
                // closeOnSuccess lets a step such as sending a code keep the form open, while
                // final actions close it.
                if (closeOnSuccess) {
                    close(getActivity());
                }
            }
        }));
    }
}
