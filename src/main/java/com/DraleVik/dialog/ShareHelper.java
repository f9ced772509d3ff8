/*
 * Sharing runs in two halves. share() stores the game's callback and opens the platform picker.
 * Each picked platform index, 0 to 4, becomes an ACTION_SEND intent aimed at that platform's
 * package, with a request code of REQUEST_CODE_BASE plus the index. The game must forward its
 * onActivityResult here, where the code is turned back into the index and the platform name. When
 * the app is missing, the share ends at once with a toast and a false result.
 */
package com.DraleVik.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.DraleVik.common.IShareCallback;
import com.DraleVik.config.GlobalConfig;

/**
 * 分享：弹出 DialogManager 的分享弹窗，选中的目标以 ACTION_SEND 把分享文案（应用名与更新地址）
 * 发给该平台的应用，并等待其返回。回调保存在静态字段中，所以游戏在 onActivityResult 里新建的
 * ShareHelper 也能把结果转给 share() 传入的回调。
 */
public class ShareHelper {

    /** 各平台的请求码，下标与 PLATFORMS、PACKAGES 对应 */
    private static final int REQUEST_CODE_BASE = 0x5100;
    /**
     * The three arrays are read with the same index, so an entry added to one must be added to the
     * others at the same place; weChat and moments share one package.
     */
    private static final String[] PLATFORMS = {"qq", "qqZone", "weChat", "moments", "weiBo"};
    private static final String[] NAMES = {"QQ", "QQ空间", "微信", "朋友圈", "微博"};
    private static final String[] PACKAGES = {"com.tencent.mobileqq", "com.qzone", "com.tencent.mm", "com.tencent.mm", "com.sina.weibo"};

    private static IShareCallback shareCallback;

    public void share(Activity activity, IShareCallback callback) {
        shareCallback = callback;
        openShareDialog(activity);
    }

    public void openShareDialog(final Activity activity) {
        DialogManager.showShareDialog(activity, new DialogManager.ShareListener() {
            @Override
            public void onQqShare() {
                sendTo(activity, 0);
            }

            @Override
            public void onQqZoneShare() {
                sendTo(activity, 1);
            }

            @Override
            public void onWeChatShare() {
                sendTo(activity, 2);
            }

            @Override
            public void onMomentsShare() {
                sendTo(activity, 3);
            }

            @Override
            public void onWeiboShare() {
                sendTo(activity, 4);
            }
        });
    }

    /**
     * 只处理分享发起的请求码，其他请求码不做处理。
     */
    public void onActivityResult(Activity activity, int requestCode) {
        // For example, request code 0x5102 gives index 2, and the result goes out as weChat. Codes
        // from other requests fall outside 0 to 4 and are ignored, and the result passed is always
        // true.
        int index = requestCode - REQUEST_CODE_BASE;
        if (index >= 0 && index < PLATFORMS.length && shareCallback != null) {
            shareCallback.onShareResult(PLATFORMS[index], true);
        }
    }

    private void sendTo(Activity activity, int index) {
        String label = AppUtils.getApkName(activity);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(PACKAGES[index]);
        intent.putExtra(Intent.EXTRA_TEXT, "我正在玩《" + label + "》，快来一起玩吧！" + GlobalConfig.tapTapUpdateWebsite);
        try {
            activity.startActivityForResult(intent, REQUEST_CODE_BASE + index);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(activity, "未安装" + NAMES[index] + "，无法分享");
            if (shareCallback != null) {
                shareCallback.onShareResult(PLATFORMS[index], false);
            }
        }
    }
}
