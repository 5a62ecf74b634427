/*
 * Single-choice list adapter that shows DeptTypeEntitySort names and checks the row at
 * selectedPosition. setData supplies both the context and the list. Until it is called, getCount
 * returns 0, so no row is built without a context. selectedPosition starts at 0, so the first row
 * is checked at first.
 */
package com.drabetro.cloud.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.drabetro.cloud.entities.DeptTypeEntitySort;

import java.util.List;

public class DeptTypeAdapter extends BaseAdapter {
    private Context context;
    private List<DeptTypeEntitySort> list;
    private int selectedPosition;

    public void setData(Context context, List<DeptTypeEntitySort> list) {
        this.context = context;
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Redraws so the previous row is unchecked and the new one checked.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public DeptTypeEntitySort getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        }
        CheckedTextView textView = (CheckedTextView) convertView;
        textView.setText(getItem(position).getName());
        // Set on every bind, because a recycled row may still be checked from an earlier position.
        textView.setChecked(position == selectedPosition);
        return convertView;
    }
}
