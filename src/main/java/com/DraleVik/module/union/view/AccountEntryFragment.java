/*
 * Bank-card entry screen with two controls: add pushes a UnionCardFragment into the account
 * activity's fragment host, and close hands the activity to the inherited close.
 */
package com.DraleVik.module.union.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;

/**
 * The bank-card screen: its add button shows the card form over it on the back stack, so the
 * form's back button and its success return here.
 */
public class AccountEntryFragment extends BackHandlingFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "joy_frg_account_entry"), container, false);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_entry_add")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_entry_close")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Ids are resolved by name through ResourceUtils on each click and compared with the
        // clicked view's id.
        if (id == ResourceUtils.getId(getActivity(), "l_account_entry_add")) {
            // add rather than replace leaves this screen in place beneath the form, and
            // addToBackStack lets a back press pop just the form.
            getFragmentManager().beginTransaction()
                    .add(ResourceUtils.getId(getActivity(), "l_account_base_fragment_host"), new UnionCardFragment())
                    .addToBackStack(null)
                    .commit();
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_entry_close")) {
            close(getActivity());
        }
    }
}
