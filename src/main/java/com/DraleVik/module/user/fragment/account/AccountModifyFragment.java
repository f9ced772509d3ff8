/*
 * Password-change form: the ensure button posts the old and the new password for the logged-in
 * user through submit, which closes the screen on success. Back and close are left to
 * AccountFormFragment.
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
import com.DraleVik.user.UserManager;

/**
 * Changes the logged-in user's password. A user created by phone login has none yet and leaves
 * the old password empty.
 */
public class AccountModifyFragment extends AccountFormFragment {

    private EditText oldPasswordEdit;
    private EditText newPasswordEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflateForm(inflater, container, "joy_frg_account_modify");
        oldPasswordEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_modify_old"));
        newPasswordEdit = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_modify_new"));
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_modify_ensure")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Every id other than ensure goes to the base class and returns, so the fields are read
        // only for ensure.
        if (view.getId() != ResourceUtils.getId(getActivity(), "l_account_modify_ensure")) {
            super.onClick(view);
            return;
        }
        String oldPassword = oldPasswordEdit.getText().toString().trim();
        String newPassword = newPasswordEdit.getText().toString().trim();
        // Only the new password is required; the old one is sent even when empty, so a blank old
        // password reaches the server as an empty string after trimming.
        if (stringIsEmpty(newPassword, "新密码不能为空")) {
            return;
        }
        String uid = UserManager.getInstance().getUser().getUid();
        submit(ApiService.getInstance().create(AccountApi.class).modifyPassword(uid, oldPassword, newPassword), "密码修改成功", true);
    }
}
