/*
 * Shows a "logging in" dialog for an account and tells its listener about a timeout two seconds
 * after onCreate, unless the user has left the dialog first. The back key and the switch-account
 * button both report a cancel. The dismissed flag and the handler cleanup in onBackPressed and
 * onStop keep a late timeout from firing after that.
 */
package com.DraleVik.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.DraleVik.dialog.ResourceUtils;

public class AutoLoginDialog extends Dialog implements View.OnClickListener {

    public AutoLoginDialog(@NonNull Context context, int themeResId, AutoLoginListener listener) {
        super(context,themeResId);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Without an account the layout's own text stays in place.
     */
    public AutoLoginDialog(@NonNull Context context, int themeResId, String account, AutoLoginListener listener) {
        super(context,themeResId);
        this.context = context;
        this.account = account;
        this.listener = listener;
    }

    private Context context;

    private TextView accountText;
    private TextView switchAccountButton;
    private String account;
    private AutoLoginListener listener;
    private Handler handler;
    /**
     * Set once the dialog is left by the back key, onStop or the switch-account button; the
     * timeout callback checks it.
     */
    private boolean dismissed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(context).inflate(ResourceUtils.getResourceId(context, "joy_dialog_auto_login_k", "layout"), null);
        setContentView(view);
        accountText = view.findViewById(ResourceUtils.getId(context, "k_dialog_auto_login_account"));
        switchAccountButton = view.findViewById(ResourceUtils.getId(context, "k_dialog_auto_login_switch_account"));
        switchAccountButton.setOnClickListener(this);
        if (!TextUtils.isEmpty(account)){
            accountText.setText("账号 " + account + " 登录中...");
        }

        startTimeout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (handler != null){
            // A null token removes every pending message, so the timeout cannot arrive after the
            // cancel.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        listener.onCancel();
        dismissed = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        dismissed = true;
    }

    private void startTimeout(){
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // The switch-account click leaves the handler and its message in place, so this
                // flag is the only thing that stops the later timeout there.
                if (!dismissed){
                    listener.onTimeout();
                }
                return false;
            }
        });

        // The timeout fires 2000 ms after onCreate.
        handler.sendEmptyMessageDelayed(0,2000L);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtils.getResourceId(context,"k_dialog_auto_login_switch_account","id")){
//            切换账号
            listener.onCancel();
            dismissed = true;
        }
    }

    public interface AutoLoginListener{
        void onCancel();
        void onTimeout();
    }
}
