/*
 * Renders news items from a caller-owned list into news_list_item rows, and PersonalAdapter builds
 * on it by reusing newsRow. Each row shows the title, tagged with the content id so
 * BrokeRecordUtil.markViewRead can later find and grey it, an info line built from the created
 * time and comment count, and a thumbnail only when listId is 1 and the item has one. A title
 * turns grey when the item is flagged read or its content id is in the application's read-id set.
 * clearData and appendData change the shared list in place and then redraw.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.NewItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {
    protected final Context context;
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected int listId;
    /**
     * Never replaced: the constructor's list is the one cleared and appended to, so the caller
     * sees these changes.
     */
    private final List<NewItem> list;

    public NewsListAdapter(Context context, List<NewItem> list, int listId) {
        this.context = context;
        this.list = list;
        this.listId = listId;
    }

    public List<NewItem> getList() {
        return list;
    }

    public void clearData() {
        list.clear();
        notifyDataSetChanged();
    }

    public void appendData(List<NewItem> items) {
        list.addAll(items);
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
        return newsRow(list.get(position), convertView, parent);
    }

    protected View newsRow(NewItem item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.news_list_item, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.news_title);
        title.setText(item.getTitle());
        title.setTag(R.id.read_id, item.getContentid());
        // The read-id set loads lazily, so binding the first row may trigger a database read.
        boolean read = item.getIsReaded() == 1 || ((CmsCloudApplication) context.getApplicationContext())
                .getAllReadStrings().contains(item.getContentid());
        title.setTextColor(context.getResources().getColor(read ? R.color.color_999999 : R.color.color_000000));
        ((TextView) convertView.findViewById(R.id.news_info)).setText(
                context.getString(R.string.news_info, item.getCreated() == null ? "" : item.getCreated(), item.getComments()));
        ImageView thumb = (ImageView) convertView.findViewById(R.id.news_thumb);
        if (listId == 1 && !TextUtils.isEmpty(item.getThumb())) {
            thumb.setVisibility(View.VISIBLE);
            imageLoader.displayImage(item.getThumb(), thumb);
        } else {
            thumb.setVisibility(View.GONE);
        }
        return convertView;
    }
}
