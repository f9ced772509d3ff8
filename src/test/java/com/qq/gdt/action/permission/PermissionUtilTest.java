/*
 * Checks the GDT permission helper under Robolectric. It confirms that the test app's manifest
 * declares the permissions the helper looks for, and that the phone-state check follows the shadow
 * application's grant and deny lists.
 */
package com.qq.gdt.action.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {

    @Test
    public void manifestDeclaresTheFourPermissions() {
        assertTrue(PermissionUtil.isManifestPermissionsDeclared(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void hasPermissionAnswersGrantedAndDenied() {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is denied first and then granted on the same shadow application.
        // hasPhoneStatePermissions answering false and then true shows it reads the current grant
        // state on every call.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        assertFalse(PermissionUtil.hasPhoneStatePermissions(app));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertTrue(PermissionUtil.hasPermission(app, Manifest.permission.READ_PHONE_STATE));
        assertTrue(PermissionUtil.hasPhoneStatePermissions(app));
    }
}
