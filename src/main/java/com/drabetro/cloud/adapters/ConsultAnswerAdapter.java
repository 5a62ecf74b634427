/*
 * List adapter over NewBrokeItem rows showing title, creation time and, when showStatus is set, a
 * status icon. Titles whose cid BrokeRecordUtil reports as recorded use color_999999, and the rest
 * use color_333333. Each title view carries its cid as a tag under read_id. clear and addData
 * change the caller's list in place and then redraw.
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
import com.drabetro.cloud.base.ActivityUtils;
import com.drabetro.cloud.database.BrokeRecordUtil;
import com.drabetro.cloud.entities.NewBrokeItem;

import java.util.List;

public class ConsultAnswerAdapter extends BaseAdapter {
    private Context context;
    private List<NewBrokeItem> list;
    private boolean showStatus;

    public ConsultAnswerAdapter(Context context, List<NewBrokeItem> list, boolean showStatus) {
        this.context = context;
        this.list = list;
        this.showStatus = showStatus;
    }

    /**
     * Empties the list passed to the constructor, so it must be modifiable, and the caller sees
     * the change.
     */
    public void clear() {
        list.clear();
        notifyDataSetChanged();
    }

    public void addData(List<NewBrokeItem> data) {
        list.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NewBrokeItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Text, colour, tag and icon visibility are all set on every
        // call, so no row keeps another item's state.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.consult_answer_item, parent, false);
        }
        NewBrokeItem item = getItem(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.consult_item_title);
        titleView.setText(item.getTitle());
        titleView.setTag(R.id.read_id, item.getCid());
        titleView.setTextColor(context.getResources().getColor(BrokeRecordUtil.isRecorded(context, item.getCid()) ? R.color.color_999999 : R.color.color_333333));
        ((TextView) convertView.findViewById(R.id.consult_item_time)).setText(item.getCreated());
        ImageView statusView = (ImageView) convertView.findViewById(R.id.consult_item_status);
        if (showStatus) {
            // The numeric status is turned into a string before the icon lookup.
            statusView.setImageResource(ActivityUtils.getConsultTwoTagIcon(item.getStatus() + ""));
            statusView.setVisibility(View.VISIBLE);
        } else {
            statusView.setVisibility(View.GONE);
        }
        return convertView;
    }
}
