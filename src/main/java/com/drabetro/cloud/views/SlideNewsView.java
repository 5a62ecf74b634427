/*
 * Wraps a SpecialTopView carousel so it can be added as a list header and fed from SlideNewsEntity
 * data. setSlideData copies each item's title and thumbnail into carousel entries and hides the
 * carousel when there are none. The scroll interval is stored so every new data set keeps
 * auto-advancing at the same pace.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.entities.SlideNewsEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;

import java.util.ArrayList;
import java.util.List;

public class SlideNewsView extends FrameLayout {
    private final SpecialTopView topView;
    private SlideNewsEntity slideEntity;
    private long scrollInterval;

    public SlideNewsView(Context context, boolean banner) {
        super(context);
        topView = new SpecialTopView(context, "slide");
        topView.setVisibility(GONE);
        // The height is 120 dp for a banner and 180 dp otherwise, converted to pixels by screen
        // density; these layout params replace the ones the carousel sets itself.
        addView(topView, LayoutParams.MATCH_PARENT,
                (int) ((banner ? 120 : 180) * getResources().getDisplayMetrics().density));
    }

    public void addHeaderTo(ListView listView) {
        listView.addHeaderView(this);
    }

    public void setSingleTouchListener(ChildViewPager.OnSingleTouchListener listener) {
        topView.setSingleTouchListener(listener);
    }

    public void setScrollInterval(long interval) {
        scrollInterval = interval;
        topView.setInterval(interval);
    }

    public void setSlideData(ListView listView, SlideNewsEntity entity) {
        slideEntity = entity;
        List<SpecialSlideEntity> slides = new ArrayList<SpecialSlideEntity>();
        if (entity != null && entity.getLists() != null) {
            for (SlideNewItem item : entity.getLists()) {
                SpecialSlideEntity slide = new SpecialSlideEntity();
                slide.setTitle(item.getTitle());
                slide.setThumb(item.getThumb());
                slides.add(slide);
            }
        }
        // Null data or an empty list hides the carousel.
        topView.setVisibility(slides.isEmpty() ? GONE : VISIBLE);
        topView.setSlideData(slides, scrollInterval);
    }

    public SlideNewsEntity getSlideEntity() {
        return slideEntity;
    }

    public boolean getSlideCount() {
        // True when the stored entity has at least one slide.
        return slideEntity != null && slideEntity.getLists() != null && !slideEntity.getLists().isEmpty();
    }
}
