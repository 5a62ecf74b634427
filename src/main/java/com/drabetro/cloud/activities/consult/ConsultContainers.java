/*
 * A fragment with a row of text tabs above a ViewPager, holding one ConsultListFragment page per
 * MenuChildEntity. setData swaps the menu list, and setCurrentPosition stores a position and
 * rebuilds. refresh recreates the tabs, notifies the adapter, moves the pager and recolours the
 * tabs. Swipes update currentPosition and the colours through the page listener. Calls made before
 * the views exist only store state, and it takes effect at the refresh in afterViewInit.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;

import java.util.ArrayList;
import java.util.List;

public class ConsultContainers extends BaseFragment {
    private List<MenuChildEntity> menus = new ArrayList<MenuChildEntity>();
    private int currentPosition;
    private LinearLayout tabLayout;
    private ViewPager pager;
    private FragmentPagerAdapter pagerAdapter;

    public void setData(List<MenuChildEntity> menus, ConsultStartDataEntity startData) {
        // The list is kept by reference, and startData is not stored.
        this.menus = menus;
    }

    public void setCurrentPosition(int position) {
        currentPosition = position;
        refresh();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.consult_containers;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView(View view) {
        tabLayout = findView(R.id.consult_tabs);
        pager = findView(R.id.consult_pager);
    }

    @Override
    protected void afterViewInit() {
        pagerAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page receives its menu entry under the "menuItem" argument key.
                ConsultListFragment fragment = new ConsultListFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("menuItem", menus.get(position));
                fragment.setArguments(bundle);
                return fragment;
            }

            @Override
            public int getCount() {
                return menus.size();
            }
        };
        pager.setAdapter(pagerAdapter);
        // Keeps currentPosition in step with swipes, so a later refresh restores the page the user
        // is on.
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                selectTab();
            }
        });
        refresh();
    }

    @Override
    public void onTabResumeFragment() {
        super.onTabResumeFragment();
        refresh();
    }

    private void refresh() {
        // Returns until the views exist; the stored position is applied by the refresh in
        // afterViewInit.
        if (pager == null) {
            return;
        }
        // Tabs are rebuilt from scratch so their count and order always match menus.
        tabLayout.removeAllViews();
        for (int i = 0; i < menus.size(); i++) {
            // The final copy gives each tab's click handler its own index, not the loop variable.
            final int position = i;
            TextView tab = new TextView(currentActivity);
            tab.setText(menus.get(i).getName());
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(30, 0, 30, 0);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabLayout.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // With FragmentPagerAdapter's default getItemPosition, pages already created keep their
        // fragments; the notification mainly updates the page count.
        pagerAdapter.notifyDataSetChanged();
        pager.setCurrentItem(currentPosition);
        selectTab();
    }

    /**
     * Colours come from the pager's current item, not currentPosition. With currentPosition 5 and
     * three menus, the pager clamps to page 2 and tab 2 is highlighted.
     */
    private void selectTab() {
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            ((TextView) tabLayout.getChildAt(i)).setTextColor(i == pager.getCurrentItem()
                    ? ActivityUtils.getThemeColor(currentActivity) : getResources().getColor(R.color.color_666666));
        }
    }
}
