/*
 * Each screen becomes the host activity's current fragment when it resumes, so the latest screen
 * shown is the one asked about the back key. Subclasses override handleBackPressed to keep that
 * key, and use goBack, close and stringIsEmpty for navigation and form checks.
 */
package com.DraleVik.module;

import android.app.Activity;
import android.app.Fragment;
import android.text.TextUtils;

import com.DraleVik.dialog.ToastUtils;

/**
 * A screen of the SDK's activities. On show it registers itself with its FragmentHost, which
 * then offers it the back key first.
 */
public abstract class BackHandlingFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() instanceof FragmentHost) {
            ((FragmentHost) getActivity()).setFragment(this);
        }
    }

    /**
     * True when this screen consumed the back key.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Back one screen: pops the back stack, or closes the activity on its first screen.
     */
    public void goBack() {
        // With no entries left, this is the activity's first screen, so going back ends the
        // activity. getActivity is null once the fragment is detached, and then nothing happens.
        if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void close(Activity activity) {
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * True when the text is empty; the message is then shown as a toast.
     */
    protected boolean stringIsEmpty(String text, String message) {
        if (TextUtils.isEmpty(text)) {
            ToastUtils.show(getActivity(), message);
            return true;
        }
        return false;
    }
}
