/*
 * Hosts the account switching page when launched with SHOW_PAGE 1 and forwards back presses to the
 * BackHandlingFragment last given to setFragment. A static reference to the latest instance lasts
 * from onCreate until onDestroy.
 */
package com.DraleVik.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.KeyEvent;

import com.DraleVik.dialog.ActivityHelper;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.BaseActivity;
import com.DraleVik.module.FragmentHost;
import com.DraleVik.module.login.view.SwitchAccountFragment;
import com.DraleVik.module.point.PointManager;

public class SwitchAccountActivity extends BaseActivity implements FragmentHost {

  // 页面启动页标志
  public static final String SHOW_PAGE = "showPage";
  
  public static Activity mSwitchActivity;
  private BackHandlingFragment backBaseFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.register(this);
    mSwitchActivity = this;

    Bundle bundle = this.getIntent().getExtras();
    // A recreated activity keeps the fragment restored by super.onCreate.
    if (null != bundle && savedInstanceState == null) {
      // Only showPage 1 adds a fragment; any other value, including the 0 that getInt returns when
      // the extra is absent, leaves the content frame empty.
      int showPage = bundle.getInt(SHOW_PAGE);
      int contentFrame = ResourceUtils.getResId(this, "contentFrame", "id");
      switch (showPage) {
        case 1:
          addFragmentToActivity(this.getFragmentManager(), new SwitchAccountFragment(), contentFrame);
          break;
      }
    }
  }

  @Override
  public int getContentViewId() {
    return ResourceUtils.getResId(this, "joy_activity_login_base", "layout");
  }

  @Override
  protected void onResume() {
    super.onResume();
    PointManager.getInstance().refresh();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    if (mSwitchActivity != null) mSwitchActivity = null;
  }

  @Keep
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      // With a registered fragment, back is always consumed, by handleBackPressed or else by
      // goBack. Without one, false is returned and super.onKeyDown is skipped, so the default back
      // handling is not started.
      if (backBaseFragment != null) {
        if (backBaseFragment.handleBackPressed()) {
          return true;
        }
        if (backBaseFragment != null) {
          backBaseFragment.goBack();
          return true;
        }
      }else {
        return false;
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Replaces any earlier fragment; passing null sends later back presses to the no-fragment
   * branch.
   */
  @Override
  public void setFragment(BackHandlingFragment backBaseFragment) {
    this.backBaseFragment = backBaseFragment;
  }
}
