/*
 * Implemented by an activity; BackHandlingFragment calls setFragment from its onResume.
 */
package com.DraleVik.module;

/**
 * An activity that hands its back key to the fragment on show.
 */
public interface FragmentHost {

    void setFragment(BackHandlingFragment fragment);
}
