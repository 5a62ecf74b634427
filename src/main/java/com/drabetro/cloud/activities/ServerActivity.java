/*
 * Hosts one fragment below a title bar. The fragment comes from a MenuEntity extra or, without
 * one, from the "classname" and "from" extras. Menu type "link" opens a LinkFragment on the menu
 * URL. Type "stream" opens a TelevisionFragment with isReload set. Type "app" with appid 10002
 * opens the ConsultTwoTabFragment. Without a menu, a named class is created by reflection; with no
 * class name, the "from" extra is opened as a link.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.entities.MenuEntity;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.fragments.TelevisionFragment;

public class ServerActivity extends BaseActivity {
    private View titleBar;
    private TextView titleText;
    private MenuEntity menu;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_server;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        menu = (MenuEntity) getIntent().getSerializableExtra("MenuEntity");
    }

    @Override
    protected void initView() {
        titleBar = findView(R.id.server_title_bar);
        titleText = findView(R.id.server_title);
    }

    @Override
    protected void afterViewInit() {
        // With no menu, the title comes from the "name" extra.
        titleText.setText(menu != null ? menu.getName() : getIntent().getStringExtra("name"));
        Fragment fragment = menu != null ? menuFragment() : classFragment();
        // Arguments are attached before the transaction, because a fragment's arguments cannot be
        // set once it has been added.
        if (fragment instanceof TelevisionFragment) {
            Bundle args = new Bundle();
            args.putBoolean("isReload", true);
            fragment.setArguments(args);
        }
        // Menus of any other type leave the content area empty and show only the title.
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().add(R.id.server_content, fragment).commit();
        }
    }

    private Fragment menuFragment() {
        if ("link".equals(menu.getType())) {
            return LinkFragment.newInstance(menu.getUrl());
        } else if ("stream".equals(menu.getType())) {
            return new TelevisionFragment();
        } else if ("app".equals(menu.getType()) && menu.getAppid() == 10002) {
            return new ConsultTwoTabFragment();
        }
        return null;
    }

    private Fragment classFragment() {
        String classname = getIntent().getStringExtra("classname");
        if (classname == null) {
            return LinkFragment.newInstance(getIntent().getStringExtra("from"));
        }
        try {
            // The class needs a public no-argument constructor or reflection fails, and that
            // failure is rethrown as IllegalArgumentException carrying the class name. A
            // non-Fragment class fails the cast with ClassCastException.
            return (Fragment) Class.forName(classname).newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(classname, e);
        }
    }

    public void setTabBarVisibility(int visibility) {
        titleBar.setVisibility(visibility);
    }
}
