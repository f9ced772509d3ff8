/*
 * Presenter half of the card form's contract; subscribe and unsubscribe bracket the form's
 * lifetime around addUnionCard.
 */
package com.DraleVik.module.union.contract.card;

import android.app.Activity;

import com.DraleVik.remote.bean.UnionCardRequest;

/**
 * Adds a bank card for the card form and reports the answer to its UnionCardView.
 */
public interface UnionCardPresenter {

    void addUnionCard(Activity activity, UnionCardRequest request);

    void subscribe();

    void unsubscribe();
}
