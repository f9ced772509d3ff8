package com.DraleVik.module.user.fragment.outside;

import com.DraleVik.module.user.fragment.account.AccountMainFragment;

/**
 * The account centre as the game opens it (JoySdk.openUserCenter).
 */
public class OutsideCallFragment extends AccountMainFragment {
}
