/*
 * Shows the image URLs from the "photoList" extra in a swipeable pager and opens at the "index"
 * extra, which defaults to 0. The adapter builds one fit-centred ImageView per page on demand.
 * Each image is handed to the base class's imageLoader. Pages the pager discards are removed from
 * the container.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.base.ImageOptionsUtils;

import java.util.List;

public class PicPreviewActivity extends BaseActivity {
    private List<String> photos;
    private ViewPager pager;

    @Override
    protected int getLayoutId() {
        return R.layout.pic_preview_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        photos = getIntent().getStringArrayListExtra("photoList");
    }

    @Override
    protected void initView() {
        pager = findView(R.id.pic_preview_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageLoader.displayImage(photos.get(position), imageView, ImageOptionsUtils.getListOptions(1));
                // The view must be added to the container here; the pager does not add it itself.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    @Override
    protected void afterViewInit() {
        // Runs after the adapter is set, so the index refers to real pages. ViewPager clamps an
        // index beyond the last page to the last page.
        pager.setCurrentItem(getIntent().getIntExtra("index", 0));
    }
}
