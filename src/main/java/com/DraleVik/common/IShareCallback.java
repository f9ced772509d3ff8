/*
 * Callback the game implements to receive the outcome of each share attempt.
 */
package com.DraleVik.common;

/**
 * 分享结果回调。platform 为分享目标（qq、qqZone、weChat、moments、weiBo），
 * sent 为 true 表示分享已发出并从目标应用返回，false 表示未安装该应用、无法分享。
 */
public interface IShareCallback {
    void onShareResult(String platform, boolean sent);
}
