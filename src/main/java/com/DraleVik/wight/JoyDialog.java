/*
 * Dialog that builds its layout in onCreate and sends both buttons' clicks to one listener, which
 * tells them apart by the View's id. It never dismisses itself, so the listener must call dismiss
 * to close it.
 */
package com.DraleVik.wight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.DraleVik.dialog.ResourceUtils;

/**
 * 退出确认弹窗：布局 joy_dialog_exit 中的 dialog_exit 与 dialog_cancel 的点击都交给监听处理，
 * 由监听决定是否关闭弹窗。
 */
public class JoyDialog extends Dialog {

    private final JoyDialogClickListener listener;

    public interface JoyDialogClickListener {
        void onClick(View v);
    }

    public JoyDialog(Activity activity, int themeResId, JoyDialogClickListener listener) {
        super(activity, themeResId);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is found by name through ResourceUtils, so renaming the resource breaks this
        // lookup.
        setContentView(ResourceUtils.getLayout(getContext(), "joy_dialog_exit"));
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the clicks do nothing and the dialog stays open.
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        };
        // findViewById returns null when the layout lacks the id, and setOnClickListener then
        // throws.
        findViewById(ResourceUtils.getId(getContext(), "dialog_exit")).setOnClickListener(clickListener);
        findViewById(ResourceUtils.getId(getContext(), "dialog_cancel")).setOnClickListener(clickListener);
    }
}
