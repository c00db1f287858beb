/*
 * Hands out one cached fragment per FragmentFactoryType through a lazily created shared factory,
 * so repeated requests for the same type return the same fragment object rather than a new one.
 */
package com.galrotix.factory;

import com.galrotix.activity.MenuDrawerFragment;
import com.galrotix.activity.base.BaseFragment;
import com.galrotix.activity.home.HomeMainFragment;

public class FragmentFactory {

    public static enum FragmentFactoryType {
        HOME,
        MENU_DRAWER
    }

    private static final String TAG = FragmentFactory.class.getSimpleName();
    public static FragmentFactory instance;

    /**
     * The first call creates the shared factory; later calls reuse it together with the fragments
     * it has already cached.
     */
    public static <T extends BaseFragment> T createFragment(FragmentFactoryType type) {
        if (instance == null) {
            instance = new FragmentFactory();
        }

        return instance.getFragment(type);
    }

    private HomeMainFragment mHomeMainFragment;
    private MenuDrawerFragment mMenuDrawerFragment;

    private <T extends BaseFragment> T getFragment(FragmentFactoryType type) {
        BaseFragment fragment = null;
        // A null type throws NullPointerException here, because switching on a null enum fails.
        switch (type) {
            case HOME:
                if (mHomeMainFragment == null) {
                    mHomeMainFragment = new HomeMainFragment();
                }
                fragment = mHomeMainFragment;
                break;
            case MENU_DRAWER:
                if (mMenuDrawerFragment == null) {
                    mMenuDrawerFragment = new MenuDrawerFragment();
                }
                fragment = mMenuDrawerFragment;
                break;
        }

        // Unchecked cast: the caller's expected type must match the fragment for that type, or a
        // ClassCastException arises where the result is used.
        return (T) fragment;
    }

}
