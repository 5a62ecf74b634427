/*
 * List adapter showing each TvLivesDetailEntity.ContentItem as a tv_content_item row with its
 * title and time. setList swaps the backing list by reference and redraws, so later edits to that
 * list appear on the next redraw.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.TvLivesDetailEntity;

import java.util.List;

public class ContentItemAdapter extends BaseAdapter {
    private final Context context;
    private List<TvLivesDetailEntity.ContentItem> list;

    public ContentItemAdapter(Context context, List<TvLivesDetailEntity.ContentItem> list) {
        this.context = context;
        this.list = list;
    }

    public void setList(List<TvLivesDetailEntity.ContentItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates only when no recycled row is offered. Both text fields are set on every call,
        // so reused rows show the current item.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tv_content_item, parent, false);
        }
        TvLivesDetailEntity.ContentItem item = list.get(position);
        ((TextView) convertView.findViewById(R.id.content_title)).setText(item.getTitle());
        ((TextView) convertView.findViewById(R.id.content_time)).setText(item.getTime());
        return convertView;
    }
}
