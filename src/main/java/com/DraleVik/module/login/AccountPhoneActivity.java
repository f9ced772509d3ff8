/*
 * Hosts either the phone login page or the account login page, chosen by the SHOW_PAGE extra,
 * inside the shared login layout from BaseActivity. onCreate picks and adds the fragment, and back
 * presses go to whichever BackHandlingFragment was last passed to setFragment. A static reference
 * to the running instance is kept from onCreate until onDestroy.
 */
package com.DraleVik.module.login;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.DraleVik.dialog.ActivityHelper;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.BaseActivity;
import com.DraleVik.module.FragmentHost;
import com.DraleVik.module.login.view.AccountLoginFragment;
import com.DraleVik.module.login.view.PhoneLoginFragment;
import com.DraleVik.module.point.PointManager;

public class AccountPhoneActivity extends BaseActivity implements FragmentHost {

  // 页面启动页标志
  public static final String SHOW_PAGE = "showPage";
  // 传递的用户名或手机号
  public static final String PASS_TEXT = "pass_text";

  public static Activity mAccountPhoneActivity;

  private BackHandlingFragment backBaseFragment;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    ActivityHelper.register(this);
    // Every new instance overwrites the static reference, and onDestroy sets it back to null.
    mAccountPhoneActivity = this;
    Bundle bundle = this.getIntent().getExtras();
    // A recreated activity keeps the fragment restored by super.onCreate.
    if (null != bundle && savedInstanceState == null) {
      // getInt yields 0 when SHOW_PAGE is absent, which falls to the default case and adds no
      // fragment; for example, showPage 3 with text "user1" adds an AccountLoginFragment whose
      // use_account_name argument is "user1".
      int showPage = bundle.getInt(SHOW_PAGE);
      String text = bundle.getString(PASS_TEXT);
      int contentFrame = ResourceUtils.getResId(this, "contentFrame", "id");
      switch (showPage) {
        case 2:
        PhoneLoginFragment fragmentPhone = new PhoneLoginFragment();
        // Arguments are attached only for non-empty text, so without PASS_TEXT the fragment gets
        // no arguments at all, including no canBackStack flag.
        if (!TextUtils.isEmpty(text)) {
          Bundle args = new Bundle();
          args.putString("use_mobile_num", text);
          args.putBoolean("canBackStack", true);
          fragmentPhone.setArguments(args);
        }
        addFragmentToActivity(this.getFragmentManager(), fragmentPhone, contentFrame);
        break;
        case 3:
          AccountLoginFragment fragmentAccount = new AccountLoginFragment();
          if (!TextUtils.isEmpty(text)) {
            Bundle args = new Bundle();
            args.putString("use_account_name", text);
            fragmentAccount.setArguments(args);
          }
          addFragmentToActivity(this.getFragmentManager(), fragmentAccount, contentFrame);
          break;
        default:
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
    if (mAccountPhoneActivity != null) mAccountPhoneActivity = null;
  }

  @Keep
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // With a registered fragment, back is always consumed: handleBackPressed runs first, and if it
    // returns false the fragment is sent back with goBack. Without one, the default key handling
    // runs.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      if (backBaseFragment != null) {
        if (backBaseFragment.handleBackPressed()) {
          return true;
        }
        if (backBaseFragment != null) {
          backBaseFragment.goBack();
          return true;
        }
      }else {
        return super.onKeyDown(keyCode, event);
      }
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public void setFragment(BackHandlingFragment backBaseFragment) {
    this.backBaseFragment = backBaseFragment;
  }
}
