/*
 * Shows the login page as the only initial fragment, tagged "login", and decides what the back key
 * does. While that fragment is visible, back presses are swallowed; otherwise they go to the
 * BackHandlingFragment last given to setFragment. A static reference is set only while it is null,
 * so it holds the first instance created, and it is cleared on destroy.
 */
package com.DraleVik.module.login;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.KeyEvent;

import com.DraleVik.dialog.ActivityHelper;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.BaseActivity;
import com.DraleVik.module.FragmentHost;
import com.DraleVik.module.login.view.LoginFragment;
import com.DraleVik.module.point.PointManager;

public class LoginActivity extends BaseActivity implements FragmentHost{

  public static Activity mLoginActivity;
  private BackHandlingFragment backBaseFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.register(this);
    if (mLoginActivity == null) {
      mLoginActivity = this;
    }
    // A recreated activity keeps the fragment restored by super.onCreate.
    if (savedInstanceState == null) {
      Fragment fragment = new LoginFragment();
      // The "login" tag is what getVisibleFragment looks up later.
      getFragmentManager().beginTransaction().add(ResourceUtils.getResId(this, "contentFrame", "id"), fragment, "login").commit();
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
    if (mLoginActivity != null) mLoginActivity = null;
  }


  /**
   * Returns the tagged login fragment only while it is visible, else null, so the instanceof check
   * in onKeyDown is false when the fragment is hidden or missing.
   */
  public Fragment getVisibleFragment(){
    Fragment loginFragment = getFragmentManager().findFragmentByTag("login");
    if(loginFragment != null && loginFragment.isVisible()){
      return loginFragment;
    }
    return null;
  }

  @Keep
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {

      if(getVisibleFragment() instanceof LoginFragment){
        return true;
      }

      if (backBaseFragment != null) {
        if (backBaseFragment.handleBackPressed()) {
          return true;
        }

        backBaseFragment.goBack();
        return true;
      }else {
        return false;
      }

    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setFragment(BackHandlingFragment backBaseFragment) {
    this.backBaseFragment = backBaseFragment;
  }
}
