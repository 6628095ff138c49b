/*
 * Shows one fragment at a time in a single container by hiding whichever fragment is visible, then
 * showing the fragment already registered under the requested tag or adding a new one under it.
 * New fragments come from the FragmentBuilder or from the caller, so each tag keeps one instance
 * that is reused and keeps its state while hidden. The switch methods differ in animation, in
 * whether the change is applied at once, and in whether it is recorded on the back stack that
 * popBackStack() unwinds.
 */
package com.app.pdfsign.utils.fragments;

import androidx.annotation.IdRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class FragmentNavigator {
    private final FragmentManager mFragmentManager;
    private final int mContainerView;
    private final FragmentBuilder mFragmentBuilder;

    public FragmentNavigator(FragmentManager fragmentManager, @IdRes int containerView, FragmentBuilder fragmentBuilder) {
        mFragmentManager = fragmentManager;
        mContainerView = containerView;
        mFragmentBuilder = fragmentBuilder;
    }

    /**
     * commitNow applies the switch before returning, so a following getCurrentFragment() already
     * sees the new fragment; commitNow cannot be combined with addToBackStack, so this variant
     * leaves no back-stack entry.
     */
    public void switchTo(String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        Fragment foundFragment = mFragmentManager.findFragmentByTag(tag);
        if (foundFragment == null) {
            // The builder is only asked when the tag is unknown, so it creates at most one
            // fragment per tag while that fragment stays in the manager.
            fragmentTransaction.add(mContainerView, mFragmentBuilder.getFragment(tag), tag);
        }
        else {
            fragmentTransaction.show(foundFragment);
        }

        fragmentTransaction.commitNow();
    }

    public void switchToBackStack(String tag) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                android.R.animator.fade_in, android.R.animator.fade_out);

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        Fragment foundFragment = mFragmentManager.findFragmentByTag(tag);
        if (foundFragment == null) {
            fragmentTransaction.add(mContainerView, mFragmentBuilder.getFragment(tag), tag);
        }
        else {
            fragmentTransaction.show(foundFragment);
        }

        // Recording the transaction lets popBackStack() reverse it, showing the hidden fragment
        // again; since commit() runs later, getCurrentFragment() may still return the old fragment
        // right after this call.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * The passed fragment is used only when no fragment has this tag yet; with animated false the
     * switch has no fade.
     */
    public void switchTo(Fragment fragment, String tag, boolean addToBackStack, boolean animated) {
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (animated) {
            fragmentTransaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out,
                    android.R.animator.fade_in, android.R.animator.fade_out);
        }

        Fragment currentFragment = getCurrentFragment();
        if (currentFragment != null) {
            fragmentTransaction.hide(currentFragment);
        }

        Fragment foundFragment = mFragmentManager.findFragmentByTag(tag);
        if (foundFragment == null) {
            fragmentTransaction.add(mContainerView, fragment, tag);
        }
        else {
            fragmentTransaction.show(foundFragment);
        }

        if (addToBackStack) {
            fragmentTransaction.addToBackStack(null);
        }

        fragmentTransaction.commit();
    }

    public void popBackStack() {
        mFragmentManager.popBackStack();
    }

    /**
     * Returns the first visible fragment in the manager's list order, or null when none is
     * visible; hidden fragments are skipped, which is how the hide/show switching marks the
     * current screen.
     */
    public Fragment getCurrentFragment() {
        List<Fragment> fragments = mFragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        return mFragmentManager.findFragmentByTag(tag);
    }

    public interface FragmentBuilder {
        Fragment getFragment(String tag);
    }
}
