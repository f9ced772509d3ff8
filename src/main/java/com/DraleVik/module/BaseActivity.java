package com.DraleVik.module;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.view.WindowManager;

import com.DraleVik.dialog.AppUtils;
import com.DraleVik.dialog.PermissionUtil;
import com.DraleVik.dialog.ResourceUtils;

import rx.subscriptions.CompositeSubscription;

/**
 * Base for full-screen, title-less activities; subclasses supply the layout through
 * getContentViewId.
 */
public abstract class BaseActivity extends FragmentActivity {

  protected CompositeSubscription mSubscription = null;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Window features must be requested before setContentView, otherwise the framework throws, so
    // this order is fixed.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    setContentView(getContentViewId());
    getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
    initData();
    // Created at the end of onCreate and cleared in onDestroy, so it exists between those two
    // callbacks.
    mSubscription = new CompositeSubscription();
  }

  public abstract int getContentViewId();

  private void initData() {

  }


  @Override
  protected void onResume() {
    super.onResume();

  }

  @Override
  protected void onPause() {
    super.onPause();
    // Zero resource ids turn off both the enter and exit animations of the pending transition.
    overridePendingTransition(0,0);
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // clear unsubscribes everything added so far but leaves the composite usable, unlike
    // unsubscribe.
    mSubscription.clear();
  }

  /**
   * Helper method to add a fragment to an activity.
   *
   * @param fragmentManager the fragment manager to perform the transaction from the activity.
   * @param fragment        to add to the activity.
   */
  public void addFragmentToActivity (FragmentManager fragmentManager, Fragment fragment, int containerId) {
    AppUtils.checkNotNull(fragmentManager);
    AppUtils.checkNotNull(fragment);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(containerId, fragment);
    transaction.commit();
  }

  public void replaceFragmentToActivity (FragmentManager fragmentManager, Fragment fragment, int containerId) {
    AppUtils.checkNotNull(fragmentManager);
    AppUtils.checkNotNull(fragment);
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.replace(containerId, fragment);
    transaction.commit();
  }
  /**
   * Helper method to add a fragment to an activity.
   *
   * @param fragmentManager the fragment manager to perform the transaction from the activity.
   * @param fragment        to add to the activity.
   */
  public void addFragmentToAccountActivity (FragmentManager fragmentManager, Fragment fragment, int containerId) {
    // Null checks run first so a bad argument fails before any transaction is started.
    AppUtils.checkNotNull(fragmentManager);
    AppUtils.checkNotNull(fragment);
    // fall back to the default account fragment host
    if(containerId <= 0)
      containerId = ResourceUtils.getResId(this,"l_account_base_fragment_host");
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    transaction.add(containerId, fragment);
    transaction.commit();
  }


  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // Forwarded after the framework handling so PermissionUtil sees every result delivered to this
    // activity.
    PermissionUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
  }
}
