/*
 * Shows placeholder ads and reports their life cycle to one replaceable IOnAdListener. Every show
 * call first passes the placement id through failIfEmpty, which reports onAdFail and stops the
 * call for a null or empty id. Banners are added to the activity's content view and kept in
 * bannerView, so the next banner replaces the last one. Interstitial and rewarded ads share
 * showDialogAd and differ only in text, cancelability and the reward callback. The listener may be
 * null, and every callback checks for that.
 */
package com.DraleVik.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.DraleVik.common.IOnAdListener;

/**
 * No ad network is named anywhere in this SDK, so no ad service is rebuilt here. This AdManager
 * only shows a plain placeholder ad for the placement id: a banner view at the bottom of the
 * activity, an interstitial dialog, or a rewarded dialog with a close button. It tells the
 * IOnAdListener when the ad shows, closes and, for the rewarded type, rewards. An empty placement
 * id is reported as a failure.
 */
public class AdManager {

    private IOnAdListener listener;
    /**
     * The banner added last, kept only so the next showBanner can take it off the screen first.
     */
    private View bannerView;

    public AdManager(Activity activity, IOnAdListener listener) {
        this.listener = listener;
    }

    public void setListener(IOnAdListener listener) {
        this.listener = listener;
    }

    /**
     * 横幅广告加在页面底部，点击关闭后移除。再次调用时替换上一个横幅。
     */
    public void showBanner(Activity activity, final String id) {
        if (failIfEmpty(IOnAdListener.Ad_Type.Ad_Type_Banner, id)) {
            return;
        }
        // Only a banner that is still attached is removed; one the user already closed has no
        // parent and is left alone.
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        // Inflating with a null parent leaves the banner detached, so its placement comes only
        // from the FrameLayout params given to addView below.
        final View banner = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_ad_banner"), null);
        ((TextView) banner.findViewById(ResourceUtils.getId(activity, "joy_ad_banner_text"))).setText("广告位 " + id + "（占位广告）");
        // The close click removes this banner, not bannerView, so the field can still point at a
        // detached view; the parent check in showBanner handles that case.
        banner.findViewById(ResourceUtils.getId(activity, "joy_ad_banner_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (banner.getParent() != null) {
                    ((ViewGroup) banner.getParent()).removeView(banner);
                }
                if (listener != null) {
                    listener.onAdClose(IOnAdListener.Ad_Type.Ad_Type_Banner, id);
                }
            }
        });
        // The content view is a FrameLayout, so these params stretch the banner across the full
        // width at the bottom, drawn over the game's own views.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(banner, params);
        bannerView = banner;
        // onAdShow is sent once the view has been attached, before it is drawn.
        if (listener != null) {
            listener.onAdShow(IOnAdListener.Ad_Type.Ad_Type_Banner, id);
        }
    }

    public void showInsert(Activity activity, String id) {
        showDialogAd(activity, IOnAdListener.Ad_Type.Ad_Type_Insert, id, "插屏广告", "关闭");
    }

    /**
     * 激励广告只能用关闭按钮关闭：先发放奖励，再报告关闭。
     */
    public void showInspire(Activity activity, String id) {
        showDialogAd(activity, IOnAdListener.Ad_Type.Ad_Type_Inspire, id, "激励广告", "领取奖励并关闭");
    }

    /**
     * Shared body of the interstitial and rewarded ads: builds a dialog from the ad layout, wires
     * the close button and the dismiss listener, shows it, then reports onAdShow.
     */
    private void showDialogAd(Activity activity, final IOnAdListener.Ad_Type type, final String id, String title, String closeText) {
        if (failIfEmpty(type, id)) {
            return;
        }
        View adView = LayoutInflater.from(activity).inflate(ResourceUtils.getLayout(activity, "joy_ad_dialog"), null);
        ((TextView) adView.findViewById(ResourceUtils.getId(activity, "joy_ad_dialog_text"))).setText(title + "\n广告位 " + id + "（占位广告）");
        TextView close = adView.findViewById(ResourceUtils.getId(activity, "joy_ad_dialog_close"));
        close.setText(closeText);
        final Dialog dialog = new Dialog(activity, ResourceUtils.getStyle(activity, "JoyGame_float_MyDialog"));
        dialog.setContentView(adView);
        dialog.setCanceledOnTouchOutside(false);
        // Only the rewarded ad ignores the back key, so its reward and close come only through the
        // button; back on an interstitial dismisses it and still reports onAdClose.
        dialog.setCancelable(type != IOnAdListener.Ad_Type.Ad_Type_Inspire);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For a rewarded ad, onAdReward runs before dismiss, so the game always hears of
                // the reward before the close.
                if (type == IOnAdListener.Ad_Type.Ad_Type_Inspire && listener != null) {
                    listener.onAdReward(id);
                }
                dialog.dismiss();
            }
        });
        // Reporting the close from the dismiss listener covers both the button and the back key,
        // so each shown dialog reports one close.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.onAdClose(type, id);
                }
            }
        });
        // onAdShow follows show(), so the game hears of the ad after the dialog window has been
        // added.
        dialog.show();
        if (listener != null) {
            listener.onAdShow(type, id);
        }
    }

    /**
     * Returns true when the caller must stop: for a null or "" id it reports onAdFail with the id
     * as given and a fixed message.
     */
    private boolean failIfEmpty(IOnAdListener.Ad_Type type, String id) {
        if (!TextUtils.isEmpty(id)) {
            return false;
        }
        if (listener != null) {
            listener.onAdFail(type, id, "广告位id为空");
        }
        return true;
    }
}
