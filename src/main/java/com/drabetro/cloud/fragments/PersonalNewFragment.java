/*
 * Hosts a single PersonalFragment inside this fragment's container. It reuses the inner fragment
 * found by its tag, or creates one with this fragment's own arguments.
 */
package com.drabetro.cloud.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseFragment;

public class PersonalNewFragment extends BaseFragment {
    private FragmentManager fragmentManager;

    private BaseFragment currentFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.personal_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Uses the child fragment manager, so the inner fragment follows this fragment's view: a
        // recreated view gets it back in its new container.
        fragmentManager = getChildFragmentManager();
    }

    @Override
    protected void initView(View view) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The class name is the tag, so a fragment restored by the child manager is found again
        // instead of being duplicated.
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag(PersonalFragment.class.getName());
        if (baseFragment == null) {
            baseFragment = new PersonalFragment();
            baseFragment.setArguments(getArguments());
        }
        // It is added and committed only when it is not already attached, which prevents a second
        // add of the same fragment.
        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.personal_new, baseFragment, PersonalFragment.class.getName());
            fragmentTransaction.show(baseFragment).commit();
        }
        currentFragment = baseFragment;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void afterViewInit() {
    }
}
