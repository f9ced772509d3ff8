/*
 * Account centre screen that routes each entry to BaseAccountActivity under its own showingType,
 * logs out through JoySdk, or closes. The state it reads comes from GlobalConfig: the account name
 * once, when the view is built, and the real-name flag on every resume.
 */
package com.DraleVik.module.user.fragment.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.sdk.JoySdk;

/**
 * The account centre: the current account and the entries to bind a phone, change the password,
 * add a bank card, verify the real name (while not verified) and log out.
 */
public class AccountMainFragment extends BackHandlingFragment implements View.OnClickListener {

    private View closeView;
    /**
     * Kept as a field so onResume can change its visibility after the view is built.
     */
    private View realNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "joy_frg_account_main"), container, false);

        TextView accountText = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_account"));
        // Read only here, so a change to GlobalConfig.account shows only when the view is built
        // again.
        accountText.setText("当前账号: " + GlobalConfig.account);

        realNameView = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_real_name"));
        closeView = view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_close"));
        realNameView.setOnClickListener(this);
        closeView.setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_bind")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_modify")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_card")).setOnClickListener(this);
        view.findViewById(ResourceUtils.getId(getActivity(), "l_account_main_logout")).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked on every show, so the entry goes once the real-name screen has verified the user.
        realNameView.setVisibility(GlobalConfig.realNameVerified ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceUtils.getId(getActivity(), "l_account_main_bind")) {
            // Each entry starts a new BaseAccountActivity with its own showingType extra: bind 5,
            // modify 8, card 2, real name 9. This activity is not finished, so onResume runs again
            // on return and reads the real-name flag anew.
            openAccountScreen(5);
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_main_modify")) {
            openAccountScreen(8);
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_main_card")) {
            openAccountScreen(2);
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_main_real_name")) {
            openAccountScreen(9);
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_main_logout")) {
            // Logout is sent to JoySdk first and the screen closes after it; nothing in this
            // method clears GlobalConfig.
            JoySdk.getInstance().sendMessage(JoySdk.MSG_LOGOUT, "logout");
            close(getActivity());
        } else if (id == ResourceUtils.getId(getActivity(), "l_account_main_close")) {
            close(getActivity());
        }
    }

    /**
     * The int goes in as the "showingType" extra, and no range check is done here.
     */
    private void openAccountScreen(int showingType) {
        Intent intent = new Intent(getActivity(), BaseAccountActivity.class);
        intent.putExtra("showingType", showingType);
        startActivity(intent);
    }
}
