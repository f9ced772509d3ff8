/*
 * View half of the card form's contract, told the outcome of each add.
 */
package com.DraleVik.module.union.contract.card;

/**
 * The card form as its presenter sees it.
 */
public interface UnionCardView {

    void setPresenter(UnionCardPresenter presenter);

    void showSuccess(String message);

    void showError(String message);
}
