/*
 * Places an order and then follows it to payment. pay posts the role, server, amount and product
 * for the logged-in user, and takes the data of the server's answer as the order id. checkBilling
 * asks billing about that id. checkBilling calls itself again from its confirm dialog, so one
 * order can be queried any number of times until billing answers true. The only state kept is the
 * activity given to the constructor.
 */
package com.DraleVik.module.pay;

import android.app.Activity;

import com.DraleVik.common.PaymentInfo;
import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.ToastUtils;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.remote.http.service.PayApi;
import com.DraleVik.sdk.JoySdk;
import com.DraleVik.user.UserManager;

/**
 * 支付：为登录用户向服务器下单，再向计费查询订单是否已支付。已支付的订单交给
 * JoySdk.onPaySuccess；未支付时提示用户，确定后再查询一次。
 */
public class PaymentHandler {

    /**
     * checkBilling uses this activity for its toasts, its dialog and its request wrapper, while
     * pay's own callbacks use the activity passed to pay.
     */
    private final Activity activity;

    public PaymentHandler(Activity activity) {
        this.activity = activity;
    }

    public void pay(final Activity activity, PaymentInfo paymentInfo) {
        // getUser() is dereferenced with no null check, so pay needs a logged-in user.
        String uid = UserManager.getInstance().getUser().getUid();
        PayApi payApi = ApiService.getInstance().create(PayApi.class);
        ApiService.getInstance().request(payApi.createOrder(uid, GlobalConfig.gameId, GlobalConfig.channel, paymentInfo.getUserCode(),
                paymentInfo.getRoleId(), paymentInfo.getRoleName(), paymentInfo.getServerId(), paymentInfo.getServerName(),
                paymentInfo.getAmount(), paymentInfo.getProductName()),
                new HttpCallbackWrapper<BaseResponse<String>>(true, activity, new RequestCallback<BaseResponse<String>>() {
                    @Override
                    public void onError(String message) {
                        ToastUtils.show(activity, message);
                    }

                    @Override
                    public void onNext(BaseResponse<String> response) {
                        // The data of a successful order response is the order id handed to
                        // billing; a failed order only toasts and never reaches billing.
                        checkBilling(response.getData());
                    }
                }));
    }

    /**
     * 向计费查询订单状态
     */
    private void checkBilling(final String orderId) {
        PayApi payApi = ApiService.getInstance().create(PayApi.class);
        ApiService.getInstance().request(payApi.billing(orderId),
                new HttpCallbackWrapper<BaseResponse<Boolean>>(true, activity, new RequestCallback<BaseResponse<Boolean>>() {
                    @Override
                    public void onError(String message) {
                        ToastUtils.show(activity, message);
                    }

                    @Override
                    public void onNext(BaseResponse<Boolean> response) {
                        // Boolean.TRUE.equals treats a null data field like false, so a missing
                        // status falls through to the dialog instead of throwing.
                        if (Boolean.TRUE.equals(response.getData())) {
                            JoySdk.getInstance().onPaySuccess(orderId);
                            return;
                        }
                        // Not yet paid: the dialog asks the user to confirm once payment is done,
                        // and only confirming queries the same order id again.
                        DialogManager.showConfirmTip(activity, "支付未完成，如已完成支付请点击确定刷新订单状态", new DialogManager.ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                checkBilling(orderId);
                            }
                        });
                    }
                }));
    }
}
