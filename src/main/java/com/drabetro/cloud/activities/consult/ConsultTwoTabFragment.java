/*
 * Hosts a two-tab consult screen inside a child FragmentManager. The consult tab shows a
 * ConsultContainers fragment fed by a built menu list, and the department tab shows a LinkFragment
 * with a fixed url. afterViewInit requests start data, and its success calls selectConsultTab,
 * which requests the menu list; the menu is built and the container shown only once both have
 * arrived. currentFragment tracks the visible child, so each switch hides it before showing the
 * next. A broadcast receiver and an EventBus subscription are registered in initData and released
 * in onDestroy; they reveal the first-use overlay or re-show the container.
 */
package com.drabetro.cloud.activities.consult;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.loader.ConsultApi;
import com.drabetro.cloud.loader.ConsultRequestManager;
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;
import com.drabetro.cloud.fragments.LinkFragment;
import com.drabetro.cloud.listener.LoginType;
import com.drabetro.cloud.views.LoadingView;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.DialogUtils;
import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.loopj.android.http.RequestHandle;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Every clickable view wired in initView reports to onClick, so a new clickable view needs both a
 * setOnClickListener call there and a case in the switch.
 */
public class ConsultTwoTabFragment extends BaseFragment {
    private LoadingView loadingView;
    private FragmentManager fragmentManager;
    private TextView consultTitleView, departmentTitleView;
    private RelativeLayout titleBgLayout;
    private TextView myConsultView, consultNotesView;
    /**
     * Overlay made visible when a "first_consult" broadcast arrives and hidden again when it is
     * tapped.
     */
    private View firstView;
    /**
     * Child last shown by showConsultContainer or switchTab. It is null until the first show, and
     * then the transaction only shows the new fragment without hiding anything.
     */
    private BaseFragment currentFragment;
    /**
     * Created empty in initData and filled on each successful menu load. It is passed to
     * SearchConsultActivity, so before the first load it carries no list.
     */
    private MenuChildEntityListData listData;
    /**
     * Set only by a successful start-data request. buildMenu and the menu callbacks depend on it,
     * and it is passed to MyConsultTwoActivity even if it is still null.
     */
    private ConsultStartDataEntity startData;
    /**
     * Created once, then cleared and refilled by every buildMenu call, so setData always receives
     * this same list instance.
     */
    private List<MenuChildEntity> menuList;
    /**
     * Handle of the start-data request, cancelled in onPause.
     */
    private RequestHandle request;
    /**
     * Handle of the menu request, cancelled only in onDestroy.
     */
    private RequestHandle menuRequest;

    /**
     * 是否是第一次咨询
     */
    private BroadcastReceiver consultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter built in registerReceiver adds only this action, so this is the one case
            // that reaches here.
            if (intent.getAction().equals("first_consult")) {
                firstView.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.first_view:
                firstView.setVisibility(View.GONE);
                break;
            case R.id.consult_tv_title:
                selectConsultTab();
                // selectConsultTab restyles the titles and starts a new menu request. switchTab
                // then shows the child tagged "0" with result 0.
                switchTab(0, 0);
                break;
            case R.id.department_tv_title:
                selectDepartmentTab();
                switchTab(1, 0);
                break;
            case R.id.government_my_consult:
                // checkLogin shows its own login prompt when it returns false, so nothing else
                // happens here. Passing false selects the MYNEWSBROKE login type.
                if (checkLogin(false)) {
                    intent = new Intent(currentActivity, MyConsultTwoActivity.class);
                    intent.putExtra("startData", startData);
                    startActivity(intent);
                    AnimationUtil.setAcitiityAnimation(currentActivity, 0);
                }
                break;
            case R.id.government_consult_notes:
                intent = new Intent(currentActivity, SearchConsultActivity.class);
                intent.putExtra("MenuChildEntityListData", listData);
                startActivity(intent);
                AnimationUtil.setAcitiityAnimation(currentActivity, 1);
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_consult2_new;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Pairs with unregister in onDestroy; the subscriber method is onEventMainThread(String).
        EventBus.getDefault().register(this);
        listData = new MenuChildEntityListData();
        // Uses the child manager so both tab fragments live in this fragment's brokentab_content
        // container.
        fragmentManager = getChildFragmentManager();
        // Registered on the activity and unregistered from it in onDestroy, so the receiver lives
        // as long as this fragment.
        registerReceiver();
    }

    @Override
    protected void initView(View view) {
        LinearLayout center_title_ll = findView(R.id.center_title_ll);
        // The cast requires the layout to give center_title_ll a GradientDrawable background;
        // setColor then fills that shape with the theme colour.
        GradientDrawable myShape = (GradientDrawable) center_title_ll.getBackground();
        myShape.setColor(ActivityUtils.getThemeColor(currentActivity));
        titleBgLayout = findView(R.id.rl_government_title_bg);
        titleBgLayout.setBackgroundColor(ActivityUtils.getThemeColor(currentActivity));
        consultTitleView = findView(R.id.consult_tv_title);
        departmentTitleView = findView(R.id.department_tv_title);
        myConsultView = findView(R.id.government_my_consult);
        consultNotesView = findView(R.id.government_consult_notes);
        consultTitleView.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        consultTitleView.setOnClickListener(this);
        departmentTitleView.setOnClickListener(this);
        myConsultView.setOnClickListener(this);
        consultNotesView.setOnClickListener(this);
        firstView = findView(R.id.first_view);
        firstView.setOnClickListener(this);
        loadingView = findView(R.id.loading_view);
        loadingView.setFailedClickListener(new LoadingView.OnFailedClickListener() {

            @Override
            public void onFailedClick() {
                // A retry after a failed load re-runs the whole start-data then menu sequence.
                afterViewInit();
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // The isLoading guard prevents a second start-data request while one is in flight, for
        // example when a retry is tapped during loading.
        if (!loadingView.isLoading()) {
            loadingView.startLoading();
            request = ConsultRequestManager.getInstance().requestConsultStartData(currentActivity, new ConsultApi.ConsultStartCallback() {
                @Override
                public void onFailure(String errorSr) {
                    loadingView.loadFailed();
                }


                @Override
                public void onSuccess(ConsultStartDataEntity entity) {
                    // A null entity is shown as no data, not as a failure. selectConsultTab starts
                    // the menu request before stopLoading runs, so the menu callbacks may later
                    // set the loading view again.
                    if (entity != null) {
                        startData = entity;
                        selectConsultTab();
                        loadingView.stopLoading();
                    } else {
                        loadingView.loadNoData();
                    }
                }
            });
        }
    }


    /**
     * Requests the consult menu list. On success, if start data is present, it builds the menu and
     * shows the container. The start-data request must finish first, because buildMenu reads
     * startData.
     */
    private void loadMenuData() {
        menuRequest = ConsultRequestManager.getInstance().requestConsultMenuList(currentActivity, new ConsultApi.MenuListCallback2() {
            @Override
            public void onFailure(String errorSr) {
                // On failure the built-in entries are still shown, so the list stays usable
                // without server categories. buildMenu reads startData, so without it the
                // start-data request, which loads the menu again, is left to show the state.
                if (startData != null) {
                    buildMenu(null);
                    showConsultContainer();
                }
            }

            @Override
            public void onSuccess(List<MenuChildEntity> entity) {
                if (entity != null) {
                    loadingView.stopLoading();
                    // The server list is stored here regardless of style, so search receives the
                    // full list even when style 0 leaves it out of the menu.
                    listData.setList(null);
                    listData.setList(entity);
                    if (startData != null) {
                        // Style 0 shows only the built-in entries; any other style appends the
                        // server categories after them.
                        if (startData.getStyle() == 0) {
                            buildMenu(null);
                        } else {
                            buildMenu(entity);
                        }
                        showConsultContainer();
                    } else {
                        loadingView.loadNoData();
                    }
                } else {
                    loadingView.loadNoData();
                }
            }

        });
    }

    /**
     * Rebuilds menuList as built-in entries followed by any server entries. The built-ins are
     * newest (list type 1), then forced (type 2) only when isIs_force is true, then rank (type 3);
     * all use site id 10118. For example, with is_force true and 4 server entries the list holds 7
     * items, types 1, 2 and 3 at positions 0 to 2 and the server items at 3 to 6.
     */
    private void buildMenu(List<MenuChildEntity> entity) {
        if (menuList == null) {
            menuList = new ArrayList<MenuChildEntity>();
        }
        menuList.clear();
        MenuChildEntity menuFirst = new MenuChildEntity();
        menuFirst.setName(getString(R.string.newest));
        menuFirst.setSiteid(10118);
        menuFirst.setList_type(1);
        menuList.add(0, menuFirst);
        if (startData.isIs_force()) {
            MenuChildEntity menuSecond = new MenuChildEntity();
            menuSecond.setName(getString(R.string.isforced));
            menuSecond.setSiteid(10118);
            menuSecond.setList_type(2);
            menuList.add(1, menuSecond);
        }
        MenuChildEntity menuThird = new MenuChildEntity();
        menuThird.setName(getString(R.string.rank));
        menuThird.setSiteid(10118);
        menuThird.setList_type(3);
        // The insert position depends on whether the forced entry was added, keeping rank right
        // after the last built-in entry: index 2 with is_force true, index 1 without it.
        menuList.add(startData.isIs_force() ? 2 : 1, menuThird);

        if (entity != null) {
            menuList.addAll(entity);
        }
    }

    /**
     * Set to -1 by onEventMainThread. Any non-zero value makes the next showConsultContainer call
     * pass it to the container and reset it to 0, instead of running a transaction.
     */
    private int pendingPosition = 0;

    /**
     * Looks up the container by its class-name tag or creates a new one. setData runs only when
     * the container is created here, so a container found by tag receives no new menu or start
     * data from this call.
     */
    private void showConsultContainer() {
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag(ConsultContainers.class.getName());
        if (baseFragment == null) {
            baseFragment = new ConsultContainers();
            ((ConsultContainers) baseFragment).setData(menuList, startData);
        }
        // With a pending position, the container gets that position and a resume call, and no add
        // or show transaction runs. After an EventBus event the value passed is -1.
        if (pendingPosition != 0) {
            ((ConsultContainers) baseFragment).setCurrentPosition(pendingPosition);
            baseFragment.onTabResumeFragment();
            pendingPosition = 0;
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Added only once under the class-name tag, so later calls find and reuse it.
            if (!baseFragment.isAdded()) {
                fragmentTransaction.add(R.id.brokentab_content, baseFragment, ConsultContainers.class.getName());
            }
            if (currentFragment == null) {
                fragmentTransaction.show(baseFragment);
            } else {
                fragmentTransaction.hide(currentFragment).show(baseFragment);
            }
            fragmentTransaction.commit();
            // currentFragment is updated right after commit, so the next switch hides this
            // fragment.
            currentFragment = baseFragment;
            currentFragment.onTabResumeFragment();
        }
    }


    //检查登录状态，从 XmlUtils 里面读取值key：account_info
    private boolean checkLogin(final boolean isFromAdd) {
        // A stored account with a non-empty member id counts as logged in. A missing value or a
        // parse exception falls through to the login prompt.
        try {
            final String userJson = XmlUtils.getInstance(currentActivity).getKeyStringValue("account_info", "");
            AccountEntity accountEntity = FastJsonTools.createJsonBean(userJson, AccountEntity.class);
            if (accountEntity != null && !StringUtils.isEmpty(accountEntity.getMemberid())) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Dialog alertDialog = DialogUtils.getInstance(currentActivity).createAlertDialog(null, getString(R.string.please_login), getString(R.string.login), null, new DialogUtils.OnAlertDialogListener() {
            @Override
            public void onPositiveClick(Dialog dialog, View view) {
                dialog.dismiss();
                // isFromAdd chooses ADDNEWSBROKE over MYNEWSBROKE; this fragment only ever passes
                // false.
                ActivityUtils.startLoginActivity(currentActivity, isFromAdd ? LoginType.ADDNEWSBROKE : LoginType.MYNEWSBROKE);
            }

            @Override
            public void onNegativeClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
        // Returns false as soon as the dialog is shown, without waiting for the user's choice.
        return false;
    }


    private void registerReceiver() {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("first_consult");
        currentActivity.registerReceiver(consultReceiver, myIntentFilter);
    }

    /**
     * Shows the child tagged "0" or "1", creating it on first use. Index 0 gets a
     * ConsultContainers with the result argument; any other index gets a LinkFragment with a url
     * argument. Arguments are set only on creation, so a later result value never reaches an
     * existing child. The "0" tag is separate from the class-name tag used by
     * showConsultContainer.
     */
    private void switchTab(int index, int result) {
        BaseFragment baseFragment = (BaseFragment) fragmentManager.findFragmentByTag(index + "");
        if (baseFragment == null) {
            if (index == 0) {
                baseFragment = new ConsultContainers();
                Bundle bundle = new Bundle();
                bundle.putInt("result", result);
                baseFragment.setArguments(bundle);
            } else {
                baseFragment = new LinkFragment();
                Bundle bundle = new Bundle();

                bundle.putString("url", "http://m.portal.example/bumen");
                baseFragment.setArguments(bundle);
            }
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (!baseFragment.isAdded()) {
            fragmentTransaction.add(R.id.brokentab_content, baseFragment, index + "");
        }
        if (currentFragment == null) {
            fragmentTransaction.show(baseFragment);
        } else {
            fragmentTransaction.hide(currentFragment).show(baseFragment);
        }
        fragmentTransaction.commit();
        currentFragment = baseFragment;
        // reloadData runs on every switch, including when an existing child is reused.
        currentFragment.reloadData();
    }

    /**
     * Highlights the consult title and shows the two consult actions. It then starts a fresh menu
     * request on every call, both after start-data success and on each tab tap.
     */
    private void selectConsultTab() {
        departmentTitleView.setBackground(null);
        departmentTitleView.setTextColor(getResources().getColor(R.color.color_ffffff));
        consultTitleView.setBackgroundResource(R.drawable.white_consult_header);
        consultTitleView.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        myConsultView.setVisibility(View.VISIBLE);
        consultNotesView.setVisibility(View.VISIBLE);
        loadMenuData();
    }

    /**
     * Mirrors selectConsultTab for the department tab, but hides the two consult-only actions and
     * starts no request.
     */
    private void selectDepartmentTab() {
        consultTitleView.setBackground(null);
        consultTitleView.setTextColor(getResources().getColor(R.color.color_ffffff));
        departmentTitleView.setBackgroundResource(R.drawable.white_consult_header);
        departmentTitleView.setTextColor(ActivityUtils.getThemeColor(currentActivity));
        myConsultView.setVisibility(View.GONE);
        consultNotesView.setVisibility(View.GONE);
    }

    /**
     * EventBus delivers any posted String here on the main thread. The content is ignored; the -1
     * sends showConsultContainer down its setCurrentPosition branch.
     */
    public void onEventMainThread(String event) {
        pendingPosition = -1;
        showConsultContainer();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only the start-data request is cancelled here; the menu request stays alive until
        // onDestroy.
        cancleApiRequest(currentActivity, request);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancleApiRequest(currentActivity, menuRequest);
        // Both listeners are released here, matching their registration in initData.
        EventBus.getDefault().unregister(this);
        currentActivity.unregisterReceiver(consultReceiver);
    }
}
