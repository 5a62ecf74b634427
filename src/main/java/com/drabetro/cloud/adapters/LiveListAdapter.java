/*
 * Feeds a list view with live items: each row shows a thumbnail, a name and, for items whose live
 * type is not 1, a tappable listen label that reports that row's item to the registered
 * LiveItemListener. Rows are recycled through a ViewHolder kept in the view tag, so getView
 * inflates tv_live_item only when the list passes no convertView. setData swaps the whole backing
 * list and redraws, and a null list becomes an empty one so getCount never sees null. The listener
 * may be set at any time, because the click handler reads the field when tapped, not when the row
 * is bound.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    private final Context context;
    private final ImageLoader imageLoader;
    private List<TvLivesEntity.TvLiveItem> items;
    private LiveItemListener liveItemListener;

    public interface LiveItemListener {
        void onLiveItemClick(TvLivesEntity.TvLiveItem tvLiveItem);
    }

    /**
     * Items must not be null here: unlike setData, the constructor does not substitute an empty
     * list, and the list is kept as given.
     */
    public LiveListAdapter(Context context, List<TvLivesEntity.TvLiveItem> items, ImageLoader imageLoader) {
        this.context = context;
        this.items = items;
        this.imageLoader = imageLoader;
    }

    public void setLiveItemListener(LiveItemListener listener) {
        liveItemListener = listener;
    }

    public void setData(List<TvLivesEntity.TvLiveItem> data) {
        items = data != null ? data : new ArrayList<TvLivesEntity.TvLiveItem>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids move when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tv_live_item, parent, false);
            holder = new ViewHolder();
            holder.thumb = (ImageView) convertView.findViewById(R.id.live_thumb);
            holder.name = (TextView) convertView.findViewById(R.id.live_name);
            holder.listen = (TextView) convertView.findViewById(R.id.live_listen);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Final so the anonymous click listener captures the item bound to this row.
        final TvLivesEntity.TvLiveItem item = items.get(position);
        holder.name.setText(item.getName());
        imageLoader.displayImage(item.getThumb(), holder.thumb);
        // Type 1 hides the listen label; any other type shows it and binds a new click listener
        // for the current item, replacing one left by the view's previous row.
        if (item.getLive_type() == 1) {
            holder.listen.setVisibility(View.GONE);
        } else {
            holder.listen.setVisibility(View.VISIBLE);
            holder.listen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (liveItemListener != null) {
                        liveItemListener.onLiveItemClick(item);
                    }
                }
            });
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView thumb;
        TextView name;
        TextView listen;
    }
}
