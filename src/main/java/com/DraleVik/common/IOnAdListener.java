/*
 * Callback the game implements for ad events; AdManager calls it with the ad type and the
 * placement id it was given.
 */
package com.DraleVik.common;

/**
 * 广告回调。placementId 为游戏传入的广告位 id。
 */
public interface IOnAdListener {

    enum Ad_Type {
        Ad_Type_Banner,
        Ad_Type_Insert,
        Ad_Type_Inspire
    }

    void onAdShow(Ad_Type type, String placementId);

    void onAdClose(Ad_Type type, String placementId);

    /** 仅激励广告：看完后发放奖励 */
    void onAdReward(String placementId);

    void onAdFail(Ad_Type type, String placementId, String message);
}
