/*
 * Builds and shows the SDK's modal prompts: a hide-float confirmation, a float menu, several text
 * tips with one or two buttons, a share sheet and an image dialog. Each kind inflates a layout
 * found by resource name, wraps it in a Dialog and caches both in static fields. A later call made
 * while those fields are set re-shows the cached dialog instead of building a new one. Button
 * handlers and dismiss listeners set the fields back to null, and that is what lets the next call
 * rebuild with its own message and listener. Some kinds share one pair of fields and so block one
 * another. Every show method shows its dialog only for an Activity that is not finishing, and
 * prints and swallows any exception.
 */
package com.DraleVik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.common.JoyApplication;

/**
 * Holds no instance state. Every dialog and its view live in static fields, so there is at most
 * one cached dialog of each kind per process. The show methods, click handlers and dismiss
 * listeners all read and write those same fields.
 */
public class DialogManager {

    /**
     * Reset to false by each showHideFloat call and set to true only by the ensure button. The
     * dismiss listener reads it to decide whether to report a cancel. It is public and keeps its
     * last value after the dialog closes, so after an ensure tap it stays true until the next
     * showHideFloat call.
     */
    public static boolean hideFloatConfirmed = false;
    /**
     * Both stay null until the first showHideFloat call and go back to null when the dialog they
     * hold is dismissed.
     */
    private static View hideFloatView;
    private static Dialog hideFloatDialog;

    /**
     * onHideFloatEnsure is called once per ensure click. onHideFloatCancel comes once from any
     * dismissal that was not confirmed, the cancel button's included.
     */
    public interface HideFloatListener {
        void onHideFloatCancel();

        void onHideFloatEnsure();
    }

    /**
     * 隐藏悬浮窗提示
     */
    public static void showHideFloat(@NonNull final Context context, @NonNull final HideFloatListener listener) {
        try {
            // Resetting here keeps a true left over from an earlier confirmed prompt from
            // suppressing the cancel report of this one.
            hideFloatConfirmed = false;
            // The view and dialog are kept until the prompt is dismissed, and re-shown only to the
            // Activity they were built for. Any other call builds them anew with its own context
            // and listener.
            if ((hideFloatView == null && hideFloatDialog == null) || hideFloatDialog.getOwnerActivity() != context) {
                // The layout, view ids and styles are found by their resource names through
                // ResourceUtils, so these strings must match the names used in the resources.
                hideFloatView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "joy_dialog_hide_float_view"), null, false);
                final TextView mCancel = hideFloatView.findViewById(ResourceUtils.getId(context, "l_dialog_hide_float_cancel"));
                final TextView mEnsure = hideFloatView.findViewById(ResourceUtils.getId(context, "l_dialog_hide_float_ensure"));
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clearing the flag makes the dismiss listener report this tap as a
                        // cancel.
                        hideFloatConfirmed = false;
                        // With a dialog, its dismiss listener reports the cancel.
                        if (listener != null && hideFloatDialog == null) {
                            listener.onHideFloatCancel();
                        }
                        // Dismissing goes through the dismiss listener, which calls
                        // onHideFloatCancel once and clears the cached fields.
                        if (hideFloatDialog != null) {
                            hideFloatDialog.dismiss();
                        }
                    }
                });
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Set before dismiss so that the dismiss listener, whenever it runs, sees
                        // a confirmed prompt and skips onHideFloatCancel. Trace: ensure tap, flag
                        // set to true, dialog dismissed, onHideFloatEnsure called, and the dismiss
                        // listener only clears the fields.
                        hideFloatConfirmed = true;
                        if (hideFloatDialog != null) {
                            hideFloatDialog.dismiss();
                        }
                        if (listener != null) {
                            listener.onHideFloatEnsure();
                        }
                    }
                });
                hideFloatDialog = new Dialog(context, ResourceUtils.getStyle(context, "JoyGame_float_MyDialog"));
                hideFloatDialog.setContentView(hideFloatView);
                Window window = hideFloatDialog.getWindow();
                // TYPE_APPLICATION makes this an ordinary application window of the owning
                // Activity rather than a system overlay.
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                // A dim amount of 0.6 darkens what lies behind the dialog by 60 percent. The float
                // menu uses a lighter 0.1.
                window.setDimAmount(0.6f);
                window.setWindowAnimations(ResourceUtils.getStyle(context, "JoyGame_float_animation"));
                hideFloatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Covers every dismissal that no ensure tap came before: the cancel
                        // button, the back key and dismissHideFloat.
                        if (listener != null && !hideFloatConfirmed) {
                            listener.onHideFloatCancel();
                        }
                        // The identity check stops a late callback from an older dialog from
                        // clearing fields that a newer call has since filled, for example after a
                        // rebuild for another Activity.
                        if (hideFloatDialog == dialogInterface) {
                            hideFloatDialog = null;
                            hideFloatView = null;
                        }
                    }
                });
            }
            // The dialog is shown only for a live Activity. Any other context still builds and
            // caches the dialog but never shows it, and the next call from an Activity builds
            // its own.
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                hideFloatDialog.show();
            }
        } catch (Exception e) {
            // Any exception, such as a resource name that does not resolve, is printed and
            // swallowed, so the caller sees a normal return and no dialog. The other show methods
            // handle exceptions the same way.
            e.printStackTrace();
        }
    }

    /**
     * True only while the cached dialog exists and is on screen. A dialog built for a non-Activity
     * context is cached but never shown, so for that dialog this returns false.
     */
    public static boolean isHideFloatShowing() {
        if (hideFloatDialog != null && hideFloatDialog.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * hideFloatConfirmed is false while the prompt is open, so closing it here goes through the
     * dismiss listener and reports onHideFloatCancel.
     */
    public static void dismissHideFloat() {
        if (hideFloatDialog != null && hideFloatDialog.isShowing()) {
            hideFloatDialog.dismiss();
        }
    }

    /**
     * Same lifecycle as the hide-float pair: showFloatMenu fills them, and the dismiss listener of
     * the dialog they hold clears them.
     */
    private static View floatMenuView;
    private static Dialog floatMenuDialog;

    /**
     * Each click method fires on every tap of its icon and leaves the menu open.
     * onFloatMenuDismiss fires once per dismissal, whatever closed the menu.
     */
    public interface FloatMenuListener {
        void onAccountClick();

        void onGiftBagClick();

        void onCustomServiceClick();

        void onExitClick();

        void onFloatMenuDismiss();
    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest value by adding 0.5
     * before the int cast. For example, 10 dip at density 2.75 gives 27.5 + 0.5 = 28.0, so 28.
     */
    private static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showFloatMenu(@NonNull final Context context, @NonNull final FloatMenuListener listener) {
        try {
            // This check uses "or", unlike the other dialogs, so a missing view or a missing
            // dialog alone rebuilds both, as does another Activity. The dismiss listener sets both
            // back to null, so each showing reads the account and version texts anew.
            if (floatMenuView == null || floatMenuDialog == null || floatMenuDialog.getOwnerActivity() != context) {
                floatMenuView = LayoutInflater.from(context).inflate(ResourceUtils.getLayout(context, "l_float_menu"), null, false);
                final ImageView mAccount = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_img_account"));
                final ImageView mGiftBag = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_img_gift_bag"));
                final ImageView mCustomService = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_img_custom_service"));
                final ImageView mExit = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_img_exit"));
                final FrameLayout mCloseLayout = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_close"));
                final TextView mAccountText = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_tv_account"));
                final TextView mVersion = floatMenuView.findViewById(ResourceUtils.getId(context, "l_float_menu_version"));
                // The account is read once, when the menu is built. A null account is concatenated
                // as the text null.
                mAccountText.setText("当前账号: " + GlobalConfig.account);

                // The version comes from manifest meta-data, read through the application context
                // rather than the passed context.
                final String version = AppUtils.getMetaData(JoyApplication.getAppContext(), "joySdkVersion");
                // An empty or missing meta-data value falls back to the fixed v5.4 label. Any
                // other value is shown with a v in front.
                if (!TextUtils.isEmpty(version)) {
                    mVersion.setText("v" + version);
                } else {
                    mVersion.setText("v5.4");
                }
                // These four icons only forward the tap. None of them dismisses the menu, so it
                // stays open unless something else closes it, for instance dismissFloatMenu.
                mAccount.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onAccountClick();
                        }
                    }
                });
                mCustomService.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onCustomServiceClick();
                        }
                    }
                });
                mExit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onExitClick();
                        }
                    }
                });
                mGiftBag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onGiftBagClick();
                        }
                    }
                });
                // The close area is the only control in the layout that dismisses the menu. This
                // dismissal, like an outside tap or the back key, ends in the dismiss listener and
                // onFloatMenuDismiss.
                mCloseLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (floatMenuDialog != null) {
                            floatMenuDialog.dismiss();
                        }
                    }
                });
                floatMenuDialog = new Dialog(context, ResourceUtils.getStyle(context, "JoyGame_float_MyDialog"));
                floatMenuDialog.setContentView(floatMenuView);
                // An outside tap closes the menu and, through the dismiss listener, clears the
                // cache and reports onFloatMenuDismiss.
                floatMenuDialog.setCanceledOnTouchOutside(true);
                Window window = floatMenuDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.1f);
                window.setWindowAnimations(ResourceUtils.getStyle(context, "JoyGame_float_animation"));
                floatMenuDialog.setOnDismissListener(
                        new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Same identity check as the hide-float prompt, so a late
                                // dismissal of an older menu leaves a newer one cached.
                                if (floatMenuDialog == dialog) {
                                    floatMenuDialog = null;
                                    floatMenuView = null;
                                }
                                // Called for every dismissal, including one from dismissFloatMenu,
                                // even when the closing dialog is no longer the cached one.
                                if (listener != null) {
                                    listener.onFloatMenuDismiss();
                                }
                            }
                        }
                );
            }
            if (context != null && context instanceof Activity && !((Activity) context).isFinishing()) {
                floatMenuDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 悬浮菜单是否正在显示
     */
    public static boolean isFloatMenuShowing() {
        // Returns false once the menu is dismissed, because the dismiss listener sets
        // floatMenuDialog to null.
        if (floatMenuDialog != null && floatMenuDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public static void dismissFloatMenu() {
        // The dismissal goes through the dismiss listener, so onFloatMenuDismiss is reported.
        if (floatMenuDialog != null && floatMenuDialog.isShowing()) {
            floatMenuDialog.dismiss();
        }
    }

    /**
     * Fields of the remaining prompts. tipView and tipDialog belong to showConfirmTip.
     * tipDialogView and tipDialogGeneric are shared by the emulator tip and both showTipDialog
     * variants. tipTwoView and tipTwoDialog are shared by the two single-button confirm tips. The
     * left-aligned and callback tips each have their own pair. Prompts with separate pairs can be
     * open at the same time.
     */
    private static View tipView;
    private static View tipDialogView;
    private static View tipTwoView;
    private static View leftAlignedTipView;
    private static View callbackTipView;
    private static Dialog tipDialog;
    private static Dialog tipDialogGeneric;
    private static Dialog tipTwoDialog;
    private static Dialog leftAlignedTipDialog;
    private static Dialog callbackTipDialog;

    /**
     * Clears the fields of the emulator and dismissable tips when their dialog closes without a
     * button, as by an outside touch or the back key, so the next call builds a new one.
     */
    private static final DialogInterface.OnDismissListener clearSharedTip = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            // Clears only when the closing dialog is still the cached one, so a shared tip built
            // after it survives its late dismissal.
            if (tipDialogGeneric == dialogInterface) {
                tipDialogGeneric = null;
                tipDialogView = null;
            }
        }
    };

    /**
     * Single callback: prompts that take this listener report a confirm only, never a cancel.
     */
    public interface ConfirmListener {
        void onConfirm();
    }

    /**
     * 支持一般的tip的弹出(点击两个按钮，都会关闭dialog)
     */
    public static void showConfirmTip(@NonNull final Activity activity, @NonNull final String message, @NonNull final ConfirmListener listener) {
        try {
            // Built only when no confirm tip is cached. If one is still open, a second call
            // ignores its own message and listener and re-shows the first. With message A open, a
            // call with B still shows A, and confirming calls the first listener.
            if (tipView == null && tipDialog == null) {
                tipView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip"), null);
                final TextView mMessage = tipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
                mMessage.setText(message);
                final TextView mCancel = tipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel"));
                final TextView mEnsure = tipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure"));
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tip is dismissed and the fields are cleared before the callback, so
                        // onConfirm can open a new confirm tip and get a freshly built one.
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                            tipDialog = null;
                            tipView = null;
                        }
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                // Cancel closes the tip without a callback, because ConfirmListener has no cancel
                // method.
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                            tipDialog = null;
                            tipView = null;
                        }
                    }
                });
                tipDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipDialog.setContentView(tipView);
                // Outside taps close the tip. The back key can close it too, since cancelable
                // keeps its default.
                tipDialog.setCanceledOnTouchOutside(true);
                Window window = tipDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // After an outside tap or the back key the fields are still set, and this
                        // clears them so the next call rebuilds. After a button tap it either
                        // finds them already cleared or clears them itself, so both orders leave
                        // them null.
                        if (tipDialog != null) {
                            tipDialog.dismiss();
                            tipDialog = null;
                            tipView = null;
                        }
                    }
                });
            }
            if (activity != null && !activity.isFinishing()) {
                tipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 模拟器弹窗提示，支持点击外就取消
     */
    public static void showEmulatorTip(@NonNull final Activity activity, @NonNull final String message, boolean isCancel) {
        try {
            // showEmulatorTip, showTipDialog and showTipDialogDismissable share these two fields.
            // While either field is set, any of the three only re-shows the existing dialog, and
            // its message, texts and listener stay as they were. The emulator tip has no button:
            // its dismiss listener clears the fields once an outside touch or the back key closes
            // it, and without isCancel it stays.
            if (tipDialogView == null && tipDialogGeneric == null) {
                tipDialogView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "l_dialog_tip_emulator"), null);
                final TextView mMessage = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_emulator_message"));
                mMessage.setText(message);
                tipDialogGeneric = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipDialogGeneric.setContentView(tipDialogView);
                // Turning on outside-touch cancel also turns on back-key cancel, so isCancel true
                // allows both ways of closing.
                if (isCancel) {
                    tipDialogGeneric.setCanceledOnTouchOutside(true);
                } else {
                    tipDialogGeneric.setCanceledOnTouchOutside(false);
                    tipDialogGeneric.setCancelable(false);
                }
                Window window = tipDialogGeneric.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                tipDialogGeneric.setOnDismissListener(clearSharedTip);
            }
            if (activity != null && !activity.isFinishing()) {
                tipDialogGeneric.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * onTipEnsure and onTipCancel come only from the two buttons. A dismissal by outside tap or
     * back key calls neither of them.
     */
    public interface TipListener {
        void onTipEnsure();

        void onTipCancel();
    }

    /**
     * 与模拟器提示共用同一个弹窗，已有弹窗时不再重复弹出
     */
    public static void showTipDialog(@NonNull final Activity activity, @NonNull final String message, @NonNull final TipListener listener,
                                     final String ensureText, final String cancelText, boolean isCancel) {
        try {
            if (tipDialogView == null && tipDialogGeneric == null) {
                tipDialogView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip"), null);
                final TextView mMessage = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
                mMessage.setText(message);
                final TextView mCancel = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel"));
                final TextView mEnsure = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure"));
                // A null or empty text keeps the button label defined in the layout.
                if (!TextUtils.isEmpty(ensureText)) {
                    mEnsure.setText(ensureText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    mCancel.setText(cancelText);
                }
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // onTipEnsure runs before the shared fields are cleared. A show call made
                        // from inside it therefore finds them set and only re-shows this dialog,
                        // which is then dismissed and cleared.
                        if (listener != null) {
                            listener.onTipEnsure();
                        }
                        if (tipDialogGeneric != null) {
                            tipDialogGeneric.dismiss();
                            tipDialogGeneric = null;
                            tipDialogView = null;
                        }
                    }
                });
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Here the order is reversed: the fields are cleared first, so a show call
                        // from inside onTipCancel builds a new dialog.
                        if (tipDialogGeneric != null) {
                            tipDialogGeneric.dismiss();
                            tipDialogGeneric = null;
                            tipDialogView = null;
                        }
                        if (listener != null) {
                            listener.onTipCancel();
                        }
                    }
                });
                tipDialogGeneric = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipDialogGeneric.setContentView(tipDialogView);
                if (isCancel) {
                    tipDialogGeneric.setCanceledOnTouchOutside(true);
                } else {
                    tipDialogGeneric.setCanceledOnTouchOutside(false);
                    tipDialogGeneric.setCancelable(false);
                }
                Window window = tipDialogGeneric.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                // After an outside tap or the back key the fields are still set. This listener
                // clears them so that any of the three shared-tip methods can build again.
                tipDialogGeneric.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (tipDialogGeneric != null) {
                            tipDialogGeneric.dismiss();
                            tipDialogGeneric = null;
                            tipDialogView = null;
                        }
                    }
                });
            }
            if (activity != null && !activity.isFinishing()) {
                tipDialogGeneric.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * dismissOnEnsure 为 false 时点击确认按钮不关闭弹窗
     */
    public static void showTipDialogDismissable(@NonNull final Activity activity, @NonNull final String message, @NonNull final TipListener listener,
                                     final String ensureText, final String cancelText, boolean isCancel, final boolean dismissOnEnsure) {
        try {
            if (tipDialogView == null && tipDialogGeneric == null) {
                tipDialogView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip"), null);
                final TextView mMessage = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
                mMessage.setText(message);
                final TextView mCancel = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel"));
                final TextView mEnsure = tipDialogView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure"));
                if (!TextUtils.isEmpty(ensureText)) {
                    mEnsure.setText(ensureText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    mCancel.setText(cancelText);
                }
                // As in showTipDialog, the ensure callback runs before any dismissal.
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTipEnsure();
                        }
                        // When dismissOnEnsure is false, the dialog stays open and cached, and
                        // onTipEnsure fires again on each tap. The cancel button clears the
                        // fields, and the dismiss listener does so for a back-key or
                        // outside-touch dismissal.
                        if (tipDialogGeneric != null && dismissOnEnsure) {
                            tipDialogGeneric.dismiss();
                            tipDialogGeneric = null;
                            tipDialogView = null;
                        }
                    }
                });
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tipDialogGeneric != null) {
                            tipDialogGeneric.dismiss();
                            tipDialogGeneric = null;
                            tipDialogView = null;
                        }
                        if (listener != null) {
                            listener.onTipCancel();
                        }
                    }
                });
                tipDialogGeneric = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipDialogGeneric.setContentView(tipDialogView);
                if (isCancel) {
                    tipDialogGeneric.setCanceledOnTouchOutside(true);
                } else {
                    tipDialogGeneric.setCanceledOnTouchOutside(false);
                    tipDialogGeneric.setCancelable(false);
                }
                Window window = tipDialogGeneric.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                tipDialogGeneric.setOnDismissListener(clearSharedTip);
            }
            if (activity != null && !activity.isFinishing()) {
                tipDialogGeneric.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击任一按钮后关闭弹窗并回调
     */
    public static void showCallbackTip(@NonNull final Activity activity, @NonNull final String message, @NonNull final TipListener listener,
                                       final String ensureText, final String cancelText, boolean isCancel) {
        try {
            // Has its own fields, so it can open while a shared tip or a confirm tip is showing. A
            // second call while it is cached re-shows the first one, with its original message and
            // listener.
            if (callbackTipView == null && callbackTipDialog == null) {
                callbackTipView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip"), null);
                final TextView mMessage = callbackTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
                mMessage.setText(message);
                final TextView mCancel = callbackTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel"));
                final TextView mEnsure = callbackTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure"));
                if (!TextUtils.isEmpty(ensureText)) {
                    mEnsure.setText(ensureText);
                }
                if (!TextUtils.isEmpty(cancelText)) {
                    mCancel.setText(cancelText);
                }
                // Ensure reports before closing and cancel closes before reporting. Both leave the
                // fields null.
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTipEnsure();
                        }
                        if (callbackTipDialog != null) {
                            callbackTipDialog.dismiss();
                            callbackTipDialog = null;
                            callbackTipView = null;
                        }
                    }
                });
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (callbackTipDialog != null) {
                            callbackTipDialog.dismiss();
                            callbackTipDialog = null;
                            callbackTipView = null;
                        }
                        if (listener != null) {
                            listener.onTipCancel();
                        }
                    }
                });
                callbackTipDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                callbackTipDialog.setContentView(callbackTipView);
                if (isCancel) {
                    callbackTipDialog.setCanceledOnTouchOutside(true);
                } else {
                    callbackTipDialog.setCanceledOnTouchOutside(false);
                    callbackTipDialog.setCancelable(false);
                }
                Window window = callbackTipDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                callbackTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears the fields when the tip closes by outside tap or back key, which
                        // only isCancel true allows.
                        if (callbackTipDialog != null) {
                            callbackTipDialog.dismiss();
                            callbackTipDialog = null;
                            callbackTipView = null;
                        }
                    }
                });
            }
            if (activity != null && !activity.isFinishing()) {
                callbackTipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 使用局部居左对齐，且默认不可点击外部和返回取消
     */
    public static void showLeftAlignedTip(@NonNull final Activity activity, @NonNull final String message, @NonNull final TipListener listener) {
        try {
            if (leftAlignedTipView == null && leftAlignedTipDialog == null) {
                leftAlignedTipView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip"), null);
                final TextView mMessage = leftAlignedTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_message"));
                // Left-aligns the message and centers it vertically, overriding the gravity set in
                // the layout.
                mMessage.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
                mMessage.setText(message);
                final TextView mCancel = leftAlignedTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_cancel"));
                final TextView mEnsure = leftAlignedTipView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_ensure"));
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onTipEnsure();
                        }
                        if (leftAlignedTipDialog != null) {
                            leftAlignedTipDialog.dismiss();
                            leftAlignedTipDialog = null;
                            leftAlignedTipView = null;
                        }
                    }
                });
                mCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (leftAlignedTipDialog != null) {
                            leftAlignedTipDialog.dismiss();
                            leftAlignedTipDialog = null;
                            leftAlignedTipView = null;
                        }
                        if (listener != null) {
                            listener.onTipCancel();
                        }
                    }
                });
                leftAlignedTipDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                leftAlignedTipDialog.setContentView(leftAlignedTipView);
                // Neither outside taps nor the back key close this tip, so only its two buttons
                // close it from the screen, and each such closing reports onTipEnsure or
                // onTipCancel.
                leftAlignedTipDialog.setCanceledOnTouchOutside(false);
                leftAlignedTipDialog.setCancelable(false);
                Window window = leftAlignedTipDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
                leftAlignedTipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (leftAlignedTipDialog != null) {
                            leftAlignedTipDialog.dismiss();
                            leftAlignedTipDialog = null;
                            leftAlignedTipView = null;
                        }
                    }
                });
            }
            if (activity != null && !activity.isFinishing()) {
                leftAlignedTipDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击按钮自动关闭弹窗，上层代码无需逻辑控制关闭弹窗
     */
    public static void showConfirmTipWithText(@NonNull final Activity activity, @NonNull final String message, @NonNull final ConfirmListener listener, final String ensureText) {
        try {
            // Shared with showConfirmTipCancelable. While either method has a cached tip, both
            // re-show it with its first message, button text, listener and cancel setting.
            if (tipTwoView == null && tipTwoDialog == null) {
                tipTwoView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip_two"), null);
                final TextView mMessage = tipTwoView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_message"));
                mMessage.setText(message);
                final TextView mEnsure = tipTwoView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_ensure"));
                if (!TextUtils.isEmpty(ensureText)) {
                    mEnsure.setText(ensureText);
                }
                // The tip is closed and the fields cleared first, then the confirm is reported, so
                // onConfirm can open a new single-button tip.
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tipTwoDialog != null) {
                            tipTwoDialog.dismiss();
                            tipTwoDialog = null;
                            tipTwoView = null;
                        }
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                // No dismiss listener is set. With cancel disabled, the ensure button is the only
                // way to close the tip, and it clears the fields itself.
                tipTwoDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipTwoDialog.setContentView(tipTwoView);
                tipTwoDialog.setCanceledOnTouchOutside(false);
                tipTwoDialog.setCancelable(false);
                Window window = tipTwoDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
            }
            if (activity != null && !activity.isFinishing()) {
                tipTwoDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击按钮自动关闭弹窗，上层代码无需逻辑控制关闭弹窗
     */
    public static void showConfirmTipCancelable(@NonNull final Activity activity, @NonNull final String message, @NonNull final ConfirmListener listener, final String ensureText, boolean isCancel) {
        try {
            if (tipTwoView == null && tipTwoDialog == null) {
                tipTwoView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_tip_two"), null);
                final TextView mMessage = tipTwoView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_message"));
                mMessage.setText(message);
                final TextView mEnsure = tipTwoView.findViewById(ResourceUtils.getId(activity, "l_dialog_tip_two_ensure"));
                if (!TextUtils.isEmpty(ensureText)) {
                    mEnsure.setText(ensureText);
                }
                mEnsure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tipTwoDialog != null) {
                            tipTwoDialog.dismiss();
                            tipTwoDialog = null;
                            tipTwoView = null;
                        }
                        if (listener != null) {
                            listener.onConfirm();
                        }
                    }
                });
                tipTwoDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                tipTwoDialog.setContentView(tipTwoView);
                // With isCancel true, an outside tap or the back key closes the tip, but no
                // dismiss listener clears the fields. The next call of either single-button method
                // then re-shows that same dialog, with its first message and listener.
                if (isCancel) {
                    tipTwoDialog.setCanceledOnTouchOutside(true);
                } else {
                    tipTwoDialog.setCanceledOnTouchOutside(false);
                    tipTwoDialog.setCancelable(false);
                }
                Window window = tipTwoDialog.getWindow();
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
            }
            if (activity != null && !activity.isFinishing()) {
                tipTwoDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * shareView doubles as the cache flag: showShareDialog rebuilds both fields whenever it is
     * null.
     */
    private static View shareView;
    private static Dialog shareDialog;
    /**
     * A tap on a share target calls its method and then closes the sheet.
     */
    public interface ShareListener {
        void onQqShare();
        void onQqZoneShare();
        void onWeChatShare();
        void onMomentsShare();
        void onWeiboShare();
    }

    /**
     * 分享弹窗
     */
    public static void showShareDialog(@NonNull final Activity activity, @NonNull final ShareListener listener) {
        try {
            // The @NonNull annotations are not enforced at run time, so null arguments are caught
            // here and nothing is shown.
            if (activity == null || listener == null) {
                return;
            }
            // Only the view is tested. A null view rebuilds the dialog as well, and a set view
            // re-shows the cached shareDialog with its first listener.
            if (shareView == null) {
                shareView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_share"),null);
                final FrameLayout mQqLayout = shareView.findViewById(ResourceUtils.getId(activity, "id_share_to_qq"));
                final FrameLayout mQqZoneLayout = shareView.findViewById(ResourceUtils.getId(activity, "id_share_to_qqZone"));
                final FrameLayout mWeChatLayout = shareView.findViewById(ResourceUtils.getId(activity, "id_share_to_weChat"));
                final FrameLayout mMomentsLayout = shareView.findViewById(ResourceUtils.getId(activity, "id_share_to_moments"));
                final FrameLayout mWeiboLayout = shareView.findViewById(ResourceUtils.getId(activity, "id_share_to_weiBo"));

                shareDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                shareDialog.setContentView(shareView);
                shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clears only the view. shareDialog keeps the closed dialog, and the null
                        // view is what makes the next call replace it.
                        if (shareView != null) {
                            shareView = null;
                        }
                        if (shareDialog != null) {
                            shareDialog.dismiss();
                        }
                    }
                });
                Window window = shareDialog.getWindow();
                // Anchors the sheet to the bottom of the screen.
                window.setGravity(Gravity.BOTTOM);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);

                // Each target gets the same dialog and listener. bindShareClick tells the targets
                // apart by view id when one is tapped.
                bindShareClick(mQqLayout, shareDialog, listener);
                bindShareClick(mQqZoneLayout, shareDialog, listener);
                bindShareClick(mWeChatLayout, shareDialog, listener);
                bindShareClick(mMomentsLayout, shareDialog, listener);
                bindShareClick(mWeiboLayout, shareDialog, listener);
            }
            if (activity != null && !activity.isFinishing()) {
                shareDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips binding when the view was not found in the layout or there is no dialog, leaving that
     * target without a click handler.
     */
    private static void bindShareClick(final View targetView, final Dialog dialog, final ShareListener listener) {
        if (targetView == null || dialog == null) {
            return;
        }
        targetView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click listener is set on targetView, so this id is its own. Each tap
                // resolves the five ids by name, and the first match picks the callback. An id
                // that matches none of them calls nothing but still clears the view and closes the
                // sheet below.
                int id = view.getId();
                if (id == ResourceUtils.getIdentifier(targetView.getContext(), "id_share_to_qq", "id")) {
                    if (listener != null) {
                        listener.onQqShare();
                    }
                } else if (id == ResourceUtils.getIdentifier(targetView.getContext(), "id_share_to_qqZone", "id")) {
                    if (listener != null) {
                        listener.onQqZoneShare();
                    }
                } else if (id == ResourceUtils.getIdentifier(targetView.getContext(), "id_share_to_weChat", "id")) {
                    if (listener != null) {
                        listener.onWeChatShare();
                    }
                } else if (id == ResourceUtils.getIdentifier(targetView.getContext(), "id_share_to_moments", "id")) {
                    if (listener != null) {
                        listener.onMomentsShare();
                    }
                } else if (id == ResourceUtils.getIdentifier(targetView.getContext(), "id_share_to_weiBo", "id")) {
                    if (listener != null) {
                        listener.onWeiboShare();
                    }
                }
                // Clearing shareView here makes the next showShareDialog build a new sheet, just
                // as the dismiss listener would.
                if (shareView != null) {
                    shareView = null;
                }
                // Closes the dialog bound at build time, which is the dialog this sheet belongs
                // to.
                dialog.dismiss();
            }
        });
    }

    /**
     * publicAccountView is the cache flag: the dialog is rebuilt whenever it is null.
     */
    private static View publicAccountView;
    private static Dialog publicAccountDialog;
    /**
     * 显示公众号图片
     */
    public static void showPublicAccountDialog(@NonNull final Activity activity, final Bitmap bitmap) {
        try {
            // Returns without showing anything when there is no image. The annotation on activity
            // does not stop a null at run time.
            if (activity == null || bitmap == null) {
                return;
            }
            // While the view is cached, a call with a different bitmap re-shows the first image,
            // and the save button keeps saving the first bitmap.
            if (publicAccountView == null) {
                publicAccountView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_dialog_public_account"), null);
                ImageView mImg = publicAccountView.findViewById(ResourceUtils.getId(activity, "id_dialog_public_account_img"));
                FrameLayout mSave = publicAccountView.findViewById(ResourceUtils.getId(activity, "id_dialog_public_account_save"));
                FrameLayout mClose = publicAccountView.findViewById(ResourceUtils.getId(activity, "id_dialog_public_account_close"));
                mImg.setImageBitmap(bitmap);
                mSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Saves the captured bitmap through ContextUtils, passing a fixed message
                        // saying the image was saved to the album, and leaves the dialog open.
                        ContextUtils.saveBitmapToGallery(activity, bitmap,"图片已保存到相册");
                    }
                });
                mClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the view before dismissing so that the next call rebuilds. The
                        // dismiss listener repeats the same clear.
                        if (publicAccountView != null) {
                            publicAccountView = null;
                        }
                        if (publicAccountDialog != null) {
                            publicAccountDialog.dismiss();
                        }
                    }
                });
                publicAccountDialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
                publicAccountDialog.setContentView(publicAccountView);
                // Outside taps are ignored, but the back key closes the dialog, and its dismiss
                // listener then clears the view.
                publicAccountDialog.setCanceledOnTouchOutside(false);
                publicAccountDialog.setCancelable(true);
                publicAccountDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        if (publicAccountView != null) {
                            publicAccountView = null;
                        }
                        if (publicAccountDialog != null) {
                            publicAccountDialog.dismiss();
                        }
                    }
                });
                Window window = publicAccountDialog.getWindow();
                // Centers the image dialog on screen, whereas the share sheet is anchored to the
                // bottom.
                window.setGravity(Gravity.CENTER);
                window.setType(WindowManager.LayoutParams.TYPE_APPLICATION);
                window.setDimAmount(0.6f);
            }
            if (activity != null && !activity.isFinishing()) {
                publicAccountDialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
