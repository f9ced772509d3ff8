package com.DraleVik.module.user.fragment.outside;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DraleVik.module.user.fragment.account.AccountMainFragment;

/**
 * The account centre as the game opens it (JoySdk.openUserCenter). The "canClose" argument 0
 * keeps the close button; any other value hides it.
 */
public class OutsideCallFragment extends AccountMainFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if (getArguments() != null && getArguments().getInt("canClose", 0) != 0) {
            closeView.setVisibility(View.GONE);
        }
        return view;
    }
}
