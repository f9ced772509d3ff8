/*
 * Opens one account screen, chosen by the "showingType" intent extra, inside a single container
 * view, and decides what the back key does on that screen. onCreate reads the extras and builds
 * the chosen fragment with its arguments. For some types it also sets the lockBack or finishOnBack
 * flag, and then it registers the activity with JoySdk. onKeyDown applies notAllowClose,
 * finishOnBack and lockBack in that order. After those it defers to whatever BackHandlingFragment
 * was last passed to setFragment.
 */
package com.DraleVik.module.user.fragment.account;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.view.KeyEvent;

import com.DraleVik.config.GlobalConfig;
import com.DraleVik.dialog.DialogManager;
import com.DraleVik.dialog.ResourceUtils;
import com.DraleVik.module.BackHandlingFragment;
import com.DraleVik.module.BaseActivity;
import com.DraleVik.module.FragmentHost;
import com.DraleVik.module.union.view.AccountEntryFragment;
import com.DraleVik.module.user.fragment.outside.OutsideCallFragment;
import com.DraleVik.sdk.JoySdk;

public class BaseAccountActivity extends BaseActivity implements FragmentHost {


	/**
	 * Set only for showingType 9; while true, the back key is always consumed.
	 */
	boolean lockBack = false;
	/**
	 * Set only for showingType 10; back then finishes the activity with no prompt.
	 */
	boolean finishOnBack = false;

	/**
	 * Read from the intent; it is checked before every other back rule and is also forwarded to
	 * the settings fragment.
	 */
	private boolean notAllowClose=false;


	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fragment fragment ;
		try {
		// A missing extra gives 0, the main account screen. Values with no case (1, 3, 4, 6, 7 and
		// so on) add no fragment, but the JoySdk registration below still runs.
		int showingType = getIntent().getIntExtra("showingType", 0);
		notAllowClose=getIntent().getBooleanExtra("notAllowClose", false);
		int containerId = ResourceUtils.getId(this, "l_account_base_fragment_host");
		switch (showingType) {
		
		case 0:
			fragment =new AccountMainFragment();
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);
			break;
		case 2:
			fragment =new AccountEntryFragment();
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);
			break;	
		// Types 5, 8 and 9 all pass "shouldShowBack" false to their fragment.
		case 5:
			fragment =new AccountBindFragment();
			Bundle bundle=new Bundle();
			bundle.putBoolean("shouldShowBack", false);
			fragment.setArguments(bundle);
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);

			break;

		case 8:
			fragment =new AccountModifyFragment();
			bundle=new Bundle();
			bundle.putBoolean("shouldShowBack", false);
			fragment.setArguments(bundle);
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);

			break;
			
		case	9:
			fragment =new AccountSettingFragment();
			bundle=new Bundle();
			bundle.putBoolean("shouldShowBack", false);
			bundle.putBoolean("notAllowClose", notAllowClose);

			fragment.setArguments(bundle);
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);
			lockBack = true;
			break;
			
		case	10:
			fragment =new OutsideCallFragment();
			bundle=new Bundle();
			// 是否能够关闭
			bundle.putInt("canClose", 0);
			// 标识界面是否由外部调用打开
			bundle.putBoolean("isOutsideCallThisPage", true);
			fragment.setArguments(bundle);
			addFragmentToAccountActivity(getFragmentManager(), fragment, containerId);
			finishOnBack = true;
			break;
			
		
			
		default:
			break;
		}
		// Inside the try, so any exception thrown earlier skips this registration and is only
		// printed.
		JoySdk.getInstance().setAccountActivity(this);
		}catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * 中心登陆界面关闭
	 */
	public void closeAccount(){
		finish();
	}

	@Override
	public int getContentViewId() {
		return ResourceUtils.getLayoutId(this, "joy_activity_account_base");
	}
	/**
	 * The back-handling fragment given through setFragment; null means back falls through to the
	 * superclass.
	 */
	private BackHandlingFragment fragment;
	
	@Override
	@Keep
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(notAllowClose){
				DialogManager.showConfirmTipCancelable(BaseAccountActivity.this, GlobalConfig.exitTip,null,"确定",false);
				return  true;
			}
			if(finishOnBack){
				finish();
				return  true;
            }
            if (lockBack) {
				// The exit tip appears only outside debug mode, with real-name required and
				// visitors disabled; otherwise the press is silently swallowed.
				if (!GlobalConfig.debugMode && GlobalConfig.realNameRequired && !GlobalConfig.visitorEnabled) {
					DialogManager.showConfirmTipCancelable(BaseAccountActivity.this, GlobalConfig.exitTip,null,"确定",false);
				}
                return true;
            }
			if (fragment == null) {
				return super.onKeyDown(keyCode, event);
			}
			// The fragment gets the first chance to handle back. If it declines, it is closed and
			// cleared, so the next press reaches the superclass.
			if (fragment.handleBackPressed()) {
				return true;
			}
			if (fragment != null) {
				fragment.close(this);
				fragment = null;
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}




	@Override
	public void setFragment(BackHandlingFragment fragment) {
		this.fragment = fragment;
	}

}
