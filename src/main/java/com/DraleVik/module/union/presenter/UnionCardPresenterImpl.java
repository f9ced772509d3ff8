/*
 * Turns the card form into one account request and relays its outcome to the view. The constructor
 * registers the presenter with the view, so creating it is all the wiring needed. Every request
 * started by addUnionCard is added to one CompositeSubscription, which unsubscribe cancels as a
 * group.
 */
package com.DraleVik.module.union.presenter;

import android.app.Activity;

import com.DraleVik.module.union.contract.card.UnionCardPresenter;
import com.DraleVik.module.union.contract.card.UnionCardView;
import com.DraleVik.remote.bean.BaseResponse;
import com.DraleVik.remote.bean.UnionCardRequest;
import com.DraleVik.remote.http.callback.HttpCallbackWrapper;
import com.DraleVik.remote.http.callback.RequestCallback;
import com.DraleVik.remote.http.service.AccountApi;
import com.DraleVik.remote.http.service.ApiService;
import com.DraleVik.user.UserManager;

import rx.subscriptions.CompositeSubscription;

/**
 * Posts the card form's request for the logged-in user. The requests it starts are kept until
 * unsubscribe, so a closed form hears no late answer.
 */
public class UnionCardPresenterImpl implements UnionCardPresenter {

    private final UnionCardView view;
    /**
     * Not final: once unsubscribed, an RxJava CompositeSubscription at once unsubscribes anything
     * later added to it, so subscribe swaps in a fresh one.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public UnionCardPresenterImpl(UnionCardView view) {
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void addUnionCard(Activity activity, UnionCardRequest request) {
        // The request sends card number, holder name, ID card, expiry, mobile and type under the
        // logged-in user's uid.
        String uid = UserManager.getInstance().getUser().getUid();
        subscriptions.add(ApiService.getInstance().request(
                ApiService.getInstance().create(AccountApi.class).addUnionCard(uid, request.getCardNo(),
                        request.getUserName(), request.getIdCard(), request.getExpiry(), request.getMobile(),
                        request.getType()),
                new HttpCallbackWrapper<>(true, activity, new RequestCallback<BaseResponse<Object>>() {
                    @Override
                    public void onError(String message) {
                        view.showError(message);
                    }

                    @Override
                    public void onNext(BaseResponse<Object> data) {
                        // The response body is ignored; any successful answer shows the fixed
                        // "bank card added" text.
                        view.showSuccess("银行卡添加成功");
                    }
                })));
    }

    @Override
    public void subscribe() {
        // Only a cancelled composite is replaced, so calling subscribe while requests are running
        // keeps them.
        if (subscriptions.isUnsubscribed()) {
            subscriptions = new CompositeSubscription();
        }
    }

    @Override
    public void unsubscribe() {
        subscriptions.unsubscribe();
    }
}
