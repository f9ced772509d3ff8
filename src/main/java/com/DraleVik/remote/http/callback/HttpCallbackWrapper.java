/*
 * Subscriber adapter between ApiService.request and a RequestCallback. onStart may show a blocking
 * loading dialog, and onNext, onError and onCompleted each dismiss it before they report. The
 * dialog is the only mutable state and is set back to null after every dismissal, so later dismiss
 * calls do nothing.
 */
package com.DraleVik.remote.http.callback;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.DraleVik.dialog.AppUtils;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.wight.Loading.OkGameLoadingView;

import rx.Subscriber;

/**
 * Delivers a request's answer (on the thread ApiService observes on, the main thread) to a
 * RequestCallback. An answer whose code is not 0 is the server's refusal and goes to onError with
 * its message. With loading set, an OkGameLoadingView shows in a plain dialog while the request
 * runs.
 */
public class HttpCallbackWrapper<T> extends Subscriber<T> {

    private final boolean loading;
    private final Context context;
    private final RequestCallback<T> callback;
    /**
     * Non-null only while a dialog built by onStart may still be showing.
     */
    private Dialog loadingDialog;

    public HttpCallbackWrapper(boolean loading, Context context, RequestCallback<T> callback) {
        this.loading = loading;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void onStart() {
        // A Dialog needs an Activity window, so no dialog is built for an application context or a
        // finishing Activity, even when loading is true.
        if (loading && context instanceof Activity && !((Activity) context).isFinishing()) {
            OkGameLoadingView loadingView = new OkGameLoadingView(context);
            int size = AppUtils.dipToPx(context, 80);
            loadingDialog = new Dialog(context);
            loadingDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // The same dipToPx value is used for width and height, so the loading view is a
            // square.
            loadingDialog.setContentView(loadingView, new android.view.ViewGroup.LayoutParams(size, size));
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Back presses cannot close it; it stays until a terminal callback dismisses it.
            loadingDialog.setCancelable(false);
            loadingDialog.show();
            loadingView.startLoading();
        }
    }

    @Override
    public void onCompleted() {
        dismissLoading();
    }

    @Override
    public void onError(Throwable e) {
        dismissLoading();
        String message = e.getMessage();
        // A failure with a null or empty message gets a fixed network-error text, so the callback
        // never receives null from this path.
        callback.onError(message == null || message.isEmpty() ? "网络异常，请稍后再试" : message);
    }

    @Override
    public void onNext(T data) {
        // Dismissing here, and not only in onCompleted, closes the dialog before the callback runs
        // any UI of its own.
        dismissLoading();
        // Only a BaseResponse is checked: a raw String answer, such as the one reportLog or
        // reportOnlineTime returns, always reaches onNext.
        if (data instanceof BaseResponse && ((BaseResponse) data).getCode() != 0) {
            // The server's msg is passed as it is, null included.
            callback.onError(((BaseResponse) data).getMsg());
        } else {
            callback.onNext(data);
        }
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
    }
}
