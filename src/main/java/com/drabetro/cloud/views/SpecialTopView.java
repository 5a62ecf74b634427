/*
 * An image carousel with a title bar along the bottom, built on ChildViewPager and auto-advanced
 * by this view posting itself as a delayed Runnable. setSlideData copies the list, rebuilds all
 * pages, returns to the first one and restarts the timer; paging, by hand or by timer, updates the
 * title. Auto-advance is armed only with a positive interval and more than one slide. It is
 * cancelled on detach and re-armed on attach, and setInterval cancels any pending step first so
 * steps are never queued twice.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.SpecialSlideEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SpecialTopView extends RelativeLayout implements Runnable {
    private final ChildViewPager pager;
    private final TextView titleText;
    private final List<SpecialSlideEntity> slides = new ArrayList<SpecialSlideEntity>();
    private long interval;

    public SpecialTopView(Context context, String from) {
        super(context);
        // Defaults to 180 dp tall; a parent may replace these layout params when it adds the view.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (180 * getResources().getDisplayMetrics().density)));
        pager = new ChildViewPager(context);
        pager.setAdapter(new SlideAdapter());
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        titleText = new TextView(context);
        titleText.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleText.setBackgroundColor(getResources().getColor(R.color.color_88000000));
        titleText.setPadding(12, 6, 12, 6);
        titleText.setSingleLine(true);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        addView(titleText, lp);
    }

    public void setSingleTouchListener(ChildViewPager.OnSingleTouchListener listener) {
        pager.setOnSingleTouchListener(listener);
    }

    public void setSlideData(List<SpecialSlideEntity> list, long interval) {
        slides.clear();
        if (list != null) {
            slides.addAll(list);
        }
        pager.getAdapter().notifyDataSetChanged();
        // false jumps to the page without animation.
        pager.setCurrentItem(0, false);
        showTitle(0);
        setInterval(interval);
    }

    void setInterval(long interval) {
        this.interval = interval;
        removeCallbacks(this);
        // A single slide never advances, and an interval of zero or less turns auto-scrolling off.
        if (interval > 0 && slides.size() > 1) {
            postDelayed(this, interval);
        }
    }

    @Override
    public void run() {
        // Wraps to the first page: with 3 slides, page 2 goes to (2 + 1) % 3 = 0. Each step
        // schedules the next one.
        pager.setCurrentItem((pager.getCurrentItem() + 1) % slides.size());
        postDelayed(this, interval);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the timer that onDetachedFromWindow cancelled.
        setInterval(interval);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this);
        super.onDetachedFromWindow();
    }

    private void showTitle(int position) {
        // An empty slide list shows an empty title.
        titleText.setText(position < slides.size() ? slides.get(position).getTitle() : "");
    }

    private class SlideAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return slides.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // Marks every page as changed so that notifyDataSetChanged rebuilds all pages for new
            // slides.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView image = new ImageView(container.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader.getInstance().displayImage(slides.get(position).getThumb(), image);
            container.addView(image);
            return image;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
