/*
 * Hosts the home screen: a tab bar and, for news, a swipeable pager of category pages with a strip
 * of page labels. initData reads tab and menu entries from the home_menus XML into parallel lists
 * and builds one fragment per entry. initView creates the labels and the pager, and afterViewInit
 * selects the first tab. As tabs and pages leave or come into view, their fragments are told
 * through onTabPauseFragment and onTabResumeFragment. onClick handles both bars, using the clicked
 * view's parent and its index tag.
 */
package com.drabetro.cloud.activities;

import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.consult.ConsultTwoTabFragment;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.BaseFragment;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.fragments.NewsItemFragment;
import com.drabetro.cloud.fragments.PersonalNewFragment;
import com.drabetro.cloud.fragments.TelevisionFragment;
import com.drabetro.cloud.views.SlideViewPager;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class HomeAppTabActivity extends BaseActivity {
    /**
     * tabNames, tabTypes, tabFragments and tabContents are parallel lists indexed by tab position.
     * A null fragment marks a news tab, whose content is the current pager page.
     */
    private final List<String> tabNames = new ArrayList<String>();
    private final List<String> tabTypes = new ArrayList<String>();
    private final List<BaseFragment> tabFragments = new ArrayList<BaseFragment>();
    private final List<View> tabContents = new ArrayList<View>();
    /**
     * pageNames and pages are parallel lists indexed by pager position and by the index tags on
     * the strip labels.
     */
    private final List<String> pageNames = new ArrayList<String>();
    private final List<BaseFragment> pages = new ArrayList<BaseFragment>();
    private LinearLayout tabBar;
    private LinearLayout pageStrip;
    private SlideViewPager newsPager;
    /**
     * Starts at -1, so the first selectTab has no previous tab to pause.
     */
    private int currentTab = -1;
    private int currentPage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_tab;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        XmlResourceParser parser = getResources().getXml(R.xml.home_menus);
        try {
            // Only start tags matter. Each tab or menu element adds exactly one entry to each of
            // its lists, which keeps the indices aligned.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                if ("tab".equals(parser.getName())) {
                    String type = parser.getAttributeValue(null, "type");
                    tabNames.add(name);
                    tabTypes.add(type);
                    if ("consult".equals(type)) {
                        tabFragments.add(new ConsultTwoTabFragment());
                    } else if ("personal".equals(type)) {
                        // Personal tabs need menuid and listid attributes.
                        tabFragments.add(withEntity(new PersonalNewFragment(), parser));
                    } else {
                        // Any other type is a news tab, which has no fragment of its own and shows
                        // the pager instead.
                        tabFragments.add(null);
                    }
                } else if ("menu".equals(parser.getName())) {
                    pageNames.add(name);
                    String catId = parser.getAttributeValue(null, "catid");
                    // Menus without catid become news lists. A menu with catid becomes a
                    // television list that receives the id and isReload set to false.
                    if (catId == null) {
                        pages.add(withEntity(new NewsItemFragment(), parser));
                    } else {
                        Bundle args = new Bundle();
                        args.putString("catID", catId);
                        args.putBoolean("isReload", false);
                        TelevisionFragment fragment = new TelevisionFragment();
                        fragment.setArguments(args);
                        pages.add(fragment);
                    }
                }
            }
        } catch (Exception e) {
            // A malformed menu file stops the activity from starting instead of leaving a partial
            // home screen.
            throw new IllegalStateException(e);
        } finally {
            parser.close();
        }
    }

    private static BaseFragment withEntity(BaseFragment fragment, XmlResourceParser parser) {
        MenuChildEntity entity = new MenuChildEntity();
        // Integer.parseInt throws on a missing or non-numeric attribute, and the catch in initData
        // turns that into IllegalStateException.
        entity.setMenuid(Integer.parseInt(parser.getAttributeValue(null, "menuid")));
        entity.setListid(Integer.parseInt(parser.getAttributeValue(null, "listid")));
        entity.setName(parser.getAttributeValue(null, "name"));
        Bundle args = new Bundle();
        args.putSerializable("entity", entity);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void initView() {
        tabBar = findView(R.id.home_tabbar);
        pageStrip = findView(R.id.home_page_strip);
        newsPager = findView(R.id.newscontainerpager);
        // Each tab is mapped to a container by its type, so every news tab maps to home_news.
        for (String type : tabTypes) {
            tabContents.add(findViewById("consult".equals(type) ? R.id.home_consult
                    : "personal".equals(type) ? R.id.home_personal : R.id.home_news));
        }
        addTabs(tabBar, tabNames);
        addTabs(pageStrip, pageNames);
        newsPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // The pager returns the fragment instances built in initData rather than creating
                // new ones.
                return pages.get(position);
            }

            @Override
            public int getCount() {
                return pages.size();
            }
        });
        newsPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // currentPage still holds the old page at this point, so that page is paused
                // before currentPage changes and the new page is resumed. Example: swiping from
                // page 0 to page 2 pauses page 0, marks label 2 and resumes page 2.
                switchFragment(pages.get(currentPage), false);
                currentPage = position;
                markSelected(pageStrip, position);
                switchFragment(pages.get(position), true);
            }
        });
        // The pager starts at page 0, so the strip is marked to match before any swipe.
        markSelected(pageStrip, 0);
    }

    @Override
    protected void afterViewInit() {
        selectTab(0);
    }

    private void addTabs(LinearLayout bar, List<String> names) {
        for (int i = 0; i < names.size(); i++) {
            TextView tab = new TextView(this);
            tab.setText(names.get(i));
            tab.setTextSize(16);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(0, 16, 0, 16);
            // onClick reads this index tag to decide which tab or page was tapped.
            tab.setTag(i);
            tab.setOnClickListener(this);
            // Zero width with weight 1 splits the bar evenly among the labels.
            bar.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void markSelected(LinearLayout bar, int index) {
        for (int i = 0; i < bar.getChildCount(); i++) {
            ((TextView) bar.getChildAt(i)).setTextColor(getResources()
                    .getColor(i == index ? R.color.color_2589ff : R.color.color_999999));
        }
    }

    /**
     * For a news tab this returns the pager page currently shown, so pausing or resuming a news
     * tab acts on that page.
     */
    private BaseFragment shownFragment(int tab) {
        BaseFragment fragment = tabFragments.get(tab);
        return fragment == null ? pages.get(currentPage) : fragment;
    }

    private static void switchFragment(BaseFragment fragment, boolean resume) {
        // Fragments whose view does not exist yet are skipped, since they are not on screen.
        if (fragment.getView() == null) {
            return;
        }
        if (resume) {
            fragment.onTabResumeFragment();
        } else {
            fragment.onTabPauseFragment();
        }
    }

    private void selectTab(int index) {
        // Selecting the current tab again does nothing, so repeated taps do not pause and resume
        // it.
        if (index == currentTab) {
            return;
        }
        if (currentTab >= 0) {
            switchFragment(shownFragment(currentTab), false);
        }
        currentTab = index;
        for (int i = 0; i < tabContents.size(); i++) {
            // Only the selected tab's container is made visible; the others are set gone.
            tabContents.get(i).setVisibility(i == index ? View.VISIBLE : View.GONE);
        }
        markSelected(tabBar, index);
        BaseFragment fragment = shownFragment(index);
        // A fragment that already has a view is resumed. A tab's own fragment without a view is
        // added to its container the first time. A news page without a view is left for the pager
        // to create.
        if (fragment.getView() != null) {
            fragment.onTabResumeFragment();
        } else if (tabFragments.get(index) != null) {
            getSupportFragmentManager().beginTransaction()
                    .add(tabContents.get(index).getId(), fragment).commit();
        }
    }

    /**
     * Changes only the tab bar; the page strip and pager keep their visibility.
     */
    public void setTabBarVisibility(int visibility) {
        tabBar.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The parent tells the two bars apart: tab labels select a tab, and strip labels move the
        // pager, whose page listener then updates the strip and the fragments.
        if (v.getParent() == tabBar) {
            selectTab(index);
        } else {
            newsPager.setCurrentItem(index);
        }
    }
}
