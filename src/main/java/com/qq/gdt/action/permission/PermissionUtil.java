/*
 * Checks whether the permissions this code relies on are declared in the app's own manifest and
 * granted at runtime. isManifestPermissionsDeclared compares the package's requested-permission
 * list with the four entries of allPermissions. hasPhoneStatePermissions runs each phone-state
 * permission through hasPermission. hasPermission reaches ContextCompat.checkSelfPermission by
 * reflection, trying the support library first and AndroidX second, and reports granted when
 * neither class loads or the call throws.
 */
package com.qq.gdt.action.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;

public class PermissionUtil {
    /**
     * 只需联网的权限
     */
    private static String[] networkPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
    };

    /**
     * 需要读取获取设备信息的权限
     */
    private static String[] phoneStatePermissions = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * 全部权限
     */
    private static String[] allPermissions = new String[]{
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.READ_PHONE_STATE,
    };

    public static boolean isManifestPermissionsDeclared(Context context) {

        try {
            // GET_PERMISSIONS is needed for requestedPermissions to be filled in; any failure,
            // such as the package not being found, lands in the catch and gives false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS);

            String permissions[] = null;
            if (packageInfo != null) {
                permissions = packageInfo.requestedPermissions;
            }
            if (permissions != null && permissions.length > 0) {
                List<String> allPermissionList = Arrays.asList(allPermissions);
                List<String> declaredPermissionList = Arrays.asList(permissions);
                // Extra declared permissions do no harm, but every entry of allPermissions must
                // appear, so a manifest declaring INTERNET, ACCESS_NETWORK_STATE and
                // READ_PHONE_STATE but not ACCESS_WIFI_STATE gives false.
                if (declaredPermissionList.containsAll(allPermissionList)) {
                    return true;
                }
            }
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }

        return false;
    }

    /**
     * 是否已授予获取设备信息的权限
     * @return true:已授予；false:未授予
     */
    public static boolean hasPhoneStatePermissions(Context context) {
        // Stops at the first permission not granted; with READ_PHONE_STATE as the single entry,
        // the result equals hasPermission for that one permission.
        for (String permission : phoneStatePermissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    public static boolean hasPermission(Context context, String permission) {
        try {
            Class contextCompat = null;
            try {
                contextCompat = Class.forName("android.support.v4.content.ContextCompat");
            } catch (Exception e) {
                //Silence is golden
            }
            if (contextCompat == null) {
                try {
                    contextCompat = Class.forName("androidx.core.content.ContextCompat");
                } catch (Exception e) {
                    //Silence is golden
                }
            }
            if (contextCompat == null) {//都没有，作为低版本处理
                return true;
            }
            Method checkSelfPermissionMethod = contextCompat.getMethod("checkSelfPermission",
                    new Class[] {Context.class, String.class});
            // checkSelfPermission is static, hence the null receiver; the boxed Integer it returns
            // is unboxed by the cast.
            int result = (int)checkSelfPermissionMethod.invoke(null, new Object[] {context, permission});
            if (result == PackageManager.PERMISSION_GRANTED) {//权限已开启
                return true;
            }
            // Any result other than granted, including a permission declared but denied by the
            // user, logs this hint and returns false.
            Logger.warn("请在AndroidManifest.xml文件中添加:\n<uses-permission android:name=\"" + permission + "\" />");
            return false;
        } catch (Exception e) {
            Logger.exception("Exception while check has permission " + permission, e);
            // 反射链接失败，默认 true.
            return true;
        }
    }
}
