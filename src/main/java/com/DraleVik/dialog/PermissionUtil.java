/*
 * Requests Android runtime permissions one at a time and passes each result to listeners kept in
 * static fields, so the hosting activity must forward its onRequestPermissionsResult to this
 * class. Single requests share the fixed code 10 and one listener. Map-based requests store their
 * request code in a shared list and use one code-aware listener. checkAndRequestPermission ties
 * the pieces together: it checks whether runtime permissions apply and whether the permission is
 * already held, requests it, and on denial either shows a rationale dialog or a dialog that leads
 * to the app's settings page.
 */
package com.DraleVik.dialog;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.DraleVik.sdk.JoySdk;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PermissionUtil {
    /**
     * Results carrying this code go to the single-request branch, so a map request whose key is 10
     * is reported to singleRequestListener, not to multiRequestListener.
     */
    private static final int REQUEST_CODE = 10;
    /**
     * onRequestPermissionsResult:(申请权限是否通过之后的处理) 在活动的onRequestPermissionsResult调用此方法
     *
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_CODE) {
            // Only the first grant entry decides, which fits because every request here sends a
            // one-permission array. An empty array calls no listener.
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (singleRequestListener != null) {
                        singleRequestListener.onGranted();
                    }
                } else {
                    if (singleRequestListener != null) {
                        singleRequestListener.onDenied();
                    }
                }
            }
        } else {
            // A result with any other code is dropped when no map request has stored a code.
            if (pendingRequestCodes == null || pendingRequestCodes.isEmpty()) {
                return;
            }
            int size = pendingRequestCodes.size();
            for (int i = 0; i < size; i++) {
                // The first stored copy of the code answers this result and is removed, so a code
                // added twice fires the listener once per result, and an answered code no more.
                if (requestCode == pendingRequestCodes.get(i)) {
                    if (grantResults.length > 0) {
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            if (multiRequestListener != null) {
                                multiRequestListener.onPermissionGranted(pendingRequestCodes.get(i));
                            }
                        } else {
                            if (multiRequestListener != null) {
                                multiRequestListener.onPermissionDenied(pendingRequestCodes.get(i));
                            }
                        }
                    }
                    // Removing inside the loop is fine because the break follows at once, so no
                    // index is read after the shift.
                    pendingRequestCodes.remove(i);
                    break;
                }
            }
        }
    }
    /**
     * Only one listener is kept. A second single request sent before the first is answered
     * replaces it, and both results then reach the newer listener.
     */
    private static PermissionListener singleRequestListener = null;
    /**
     * Shared by every map request, so the latest call's listener receives the results of all codes
     * still pending.
     */
    private static RequestResultListener multiRequestListener = null;
    /**
     * 申请单个权限
     * @param act
     * @param permission  权限类型;比如读取电话状态READ_PHONE_STATE，拨打电话CALL_PHONE
     *                    读取网络状态ACCESS_NETWORK_STATE。。。等
     * @param listener 权限申请结果回调监听
     */
    public static void requestPermission(Activity act,String permission,
                                         final PermissionListener listener) {
        // The result comes back later through the activity callback, so storing the listener after
        // sending the request still sets it before it is read.
        ActivityCompat.requestPermissions(act, new String[]{permission},REQUEST_CODE);
        singleRequestListener = listener;
    }
    private static List<Integer> pendingRequestCodes = null;
    /**
     * 申请多个权限（只发起第一项的请求）
     * @param activity
     * @param requestCodes <请求码,权限>
     * @param listener
     */
    public static void requestPermissions(Activity activity,
                                          Map<Integer, String> requestCodes, RequestResultListener listener) {

        if (activity == null || requestCodes == null || requestCodes.isEmpty()) {
            return;
        }

        // Which entry comes first depends on the map type. With a LinkedHashMap of {1: CAMERA, 2:
        // CALL_PHONE}, only CAMERA is requested with code 1, and code 2 is neither stored nor
        // requested.
        Iterator<Map.Entry<Integer, String>> iterator = requestCodes.entrySet().iterator();
        // Created once and shared by all calls; each answered code is removed from it.
        if(pendingRequestCodes == null){
            pendingRequestCodes = new ArrayList<Integer>();
        }

        if (iterator.hasNext()) {
            Map.Entry<Integer, String> entry = iterator.next();
            // Unboxing the key throws NullPointerException for a null key.
            int requestCode = entry.getKey();
            pendingRequestCodes.add(requestCode);
            String permission = entry.getValue();
            ActivityCompat.requestPermissions(activity,new String[]{permission},requestCode);
        }
        // Set even when the code was already pending from an earlier call.
        multiRequestListener = listener;
    }
    /*** 功能描述：如果之前已经请求过权限，当在权限设置中禁用了对应的权限时候
     * 则请求该权限后，会直接走onDenied（）；请求弹框不会再弹出
     * @param activity 所在的活动
     * @param permissionMsg 权限提示消息
     * @param permission 权限名
     * @param listener 权限请求结果 */
    public static void requestPermissionWithRationale(final Activity activity, final String permissionMsg,
                                                      final String permission, final PermissionListener listener) {
        try {
            // Bad input returns without calling the listener, so the caller hears nothing.
            if (activity == null || TextUtils.isEmpty(permission)
                    || TextUtils.isEmpty(permissionMsg) || listener == null) {
                return;
            }
            // True after an earlier denial without "don't ask again". False when the permission
            // was never asked for or is blocked from further prompts, which leads to the settings
            // tip below.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                // Confirming asks again with the same listener, which becomes
                // singleRequestListener. Cancelling reports denial at once.
                DialogManager.showCallbackTip(activity, permissionMsg, new DialogManager.TipListener() {
                    @Override
                    public void onTipEnsure() {
                        // 继续申请权限
                        PermissionUtil.requestPermission(activity, permission, listener);
                    }
                    @Override
                    public void onTipCancel() {
                        listener.onDenied();
                    }
                }, "获取", "取消", false);
            } else {
                String tipMsg = "";
                if(permission.equals(Manifest.permission.READ_PHONE_STATE)){
                    tipMsg = "您已禁止手机状态权限授权，请前往应用权限中勾选允许电话权限后再试";
                }else if(permission.equals(Manifest.permission.CALL_PHONE)){
                    tipMsg = "您已禁止打电话，请先到手机应用中勾选允许权限后再试";
                }
                // Only READ_PHONE_STATE and CALL_PHONE get a settings tip. Any other permission
                // is reported denied at once.
                if (!TextUtils.isEmpty(tipMsg)) {
                    // A final copy is needed so the anonymous listener can read the message.
                    final String finalTip = tipMsg;
                    DialogManager.showTipDialogDismissable(activity, tipMsg, new DialogManager.TipListener() {
                        @Override
                        public void onTipEnsure() {
                            // Opening settings calls neither listener method, so the caller's
                            // listener gets no callback on this path.
                            openAppSettings(activity);
                        }

                        @Override
                        public void onTipCancel() {
                            // The cancel button is labelled "重试". For the phone-state tip,
                            // cancelling runs init again with the SDK's init listener. For the call
                            // tip, cancelling does nothing.
                            if(finalTip.contains("您已禁止手机状态")){
                                JoySdk.getInstance().initWithListener(activity, JoySdk.initListener);
                            }
                        }
                    }, "确定", "重试", false, false);
                } else {
                    listener.onDenied();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     *权限请求结果监听
     */
    public interface PermissionListener {
        void onGranted();
        void onDenied();
    }

    /**
     * 多个权限请求回调，按请求码区分
     */
    public interface RequestResultListener {
        void onPermissionGranted(int requestCode);
        void onPermissionDenied(int requestCode);
    }
    /**
     * openAppSettings:(打开当前应用设置界面)
     */
    private static void openAppSettings(Activity activity) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //判断手机系统的版本  即API大于9 就是安卓2.3或以上版本
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                // The "package" scheme URI points the details screen at this app's own entry.
                intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
                intent.setAction(Intent.ACTION_VIEW);
                // Used only at API 8 or lower, with an explicit component and extra instead of the
                // details action.
                intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
            } else {
                intent = new Intent(Settings.ACTION_SETTINGS);
            }
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * supportsRuntimePermissions:(判断是否有运行时权限)
     *
     * @param act
     * @return
     */
    public static boolean supportsRuntimePermissions(Activity act) {
        // Both the device and the app's target must be API 23 or higher. For example,
        // targetSdkVersion 22 on an API 29 device gives false, because permissions are then
        // granted at install.
        if (act != null
                && (act.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return true;
        }

        return false;
    }
    /**
     * supportsAndroidQTargeting:(判断是否Android Q)
     *
     * @param act
     * @return
     */
    public static boolean supportsAndroidQTargeting(Activity act) {
        // Same two-sided test as above, with API 29 for both the target and the device.
        if (act != null
                && (act.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        return false;
    }

    /**
     * isRunningOnAndroidQ:(判断是否运行在Android Q)
     *
     * @param act
     * @return
     */
    public static boolean isRunningOnAndroidQ(Activity act) {
        // The activity is only null-checked here: a null activity gives false even on API 29.
        if (act != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }

        return false;
    }
    /**
     * hasPermission:(判断是否获取了权限)
     *
     * @param act
     * @param permission
     * @return
     */
    public static boolean hasPermission(Activity act, String permission) {
        if (act == null || TextUtils.isEmpty(permission)) {
            return false;
        }

        // checkSelfPermission returns either granted or denied, so any value other than denied
        // counts as held.
        if (ContextCompat.checkSelfPermission(act, permission) == PackageManager.PERMISSION_DENIED) {
            return false;
        }
        return true;
    }
    /**
     * A null or empty argument returns without any callback, so the listener may never hear back.
     */
    public static void checkAndRequestPermission(final Activity activity, final String permission
            , final String message, final PermissionListener listener){

        if (activity == null || listener == null || TextUtils.isEmpty(permission) || TextUtils.isEmpty(message)) {
            return;
        }

        // Before runtime permissions, what the manifest declares counts as held, so success is
        // reported without asking.
        if (!supportsRuntimePermissions(activity)) {
            listener.onGranted();
        }else {
            if (hasPermission(activity,permission)) {
                listener.onGranted();
            } else {
                // Wraps the caller's listener so that a first denial is not reported directly but
                // goes to the rationale path.
                requestPermission(activity, permission, new PermissionListener() {
                    @Override
                    public void onGranted() {
                        listener.onGranted();
                    }
                    @Override
                    public void onDenied() {
                        // After a plain denial the rationale dialog offers one more request. After
                        // "don't ask again" only the phone-state and call permissions get a
                        // settings tip, and others are reported denied.
                        PermissionUtil.requestPermissionWithRationale(activity, message, permission, listener);
                    }
                });
            }
        }
    }
}
