/*
 * Extends the news list with one extra row holding a PersonalView of services, placed at
 * servicePos, and with plain bold title rows for items that have no content id. The service row
 * index is servicePos clamped to the list size, or absent when servicePos is negative; getCount,
 * getItem and getItemViewType all derive from it, shifting news indexes after it by one. setData
 * replaces the list contents in place and redraws.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.ServiceItemEntity;
import com.drabetro.cloud.views.PersonalView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class PersonalAdapter extends NewsListAdapter {
    private static final int TYPE_NEWS = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_SERVICE = 2;
    private final PersonalView personalView;
    private List<ServiceItemEntity> services;
    private int servicePos;

    public PersonalAdapter(Context context, List<NewItem> list, int listId, ImageLoader imageLoader,
                           List<ServiceItemEntity> services, int servicePos, PersonalView.ServiceClickListener listener) {
        super(context, list, listId);
        this.imageLoader = imageLoader;
        this.services = services;
        this.servicePos = servicePos;
        // One PersonalView is built here and returned for the service row each time, so that row
        // is never inflated or recycled.
        personalView = new PersonalView(context, listener);
    }

    public void setData(Context context, List<NewItem> list, int listId, List<ServiceItemEntity> services, int servicePos) {
        getList().clear();
        getList().addAll(list);
        this.listId = listId;
        this.services = services;
        this.servicePos = servicePos;
        notifyDataSetChanged();
    }

    private int serviceRow() {
        // Clamped so a position past the end still puts the row last: with three news items and
        // servicePos 5, the row is at 3 and getCount is 4.
        return servicePos < 0 ? -1 : Math.min(servicePos, getList().size());
    }

    @Override
    public int getCount() {
        return getList().size() + (servicePos < 0 ? 0 : 1);
    }

    @Override
    public Object getItem(int position) {
        int row = serviceRow();
        if (position == row) {
            return services;
        }
        // With servicePos 1 and news a, b, c: position 0 gives a, 1 the services list, 2 gives b
        // and 3 gives c.
        return getList().get(row >= 0 && position > row ? position - 1 : position);
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == serviceRow()) {
            return TYPE_SERVICE;
        }
        // The service row is checked first because getItem returns the services list there, which
        // cannot be cast to NewItem.
        return TextUtils.isEmpty(((NewItem) getItem(position)).getContentid()) ? TYPE_TITLE : TYPE_NEWS;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        switch (getItemViewType(position)) {
            case TYPE_SERVICE:
                personalView.setServices(services);
                return personalView;
            case TYPE_TITLE:
                TextView title = convertView == null ? new TextView(context) : (TextView) convertView;
                title.setTypeface(Typeface.DEFAULT_BOLD);
                title.setPadding(16, 16, 16, 8);
                title.setText(((NewItem) getItem(position)).getTitle());
                return title;
            default:
                return newsRow((NewItem) getItem(position), convertView, parent);
        }
    }
}
