/*
 * Lays out services as a grid of text cells, four per row, followed by one extra cell for more
 * services. setServices rebuilds every row. Each cell carries its index as a tag, and onClick uses
 * it to choose between the service callback and the more callback.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.ServiceItemEntity;

import java.util.List;

public class PersonalView extends LinearLayout implements View.OnClickListener {

    public interface ServiceClickListener {
        void onServiceClick(View v, int postion, ServiceItemEntity entity);

        void onMoreClick();
    }

    private static final int COLUMNS = 4;
    private final ServiceClickListener listener;
    private List<ServiceItemEntity> services;

    public PersonalView(Context context, ServiceClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        this.listener = listener;
    }

    public void setServices(List<ServiceItemEntity> services) {
        this.services = services;
        removeAllViews();
        LinearLayout row = null;
        // Runs one past the end of the list to add the more cell: with 5 services, cells 0 to 3
        // fill the first row and cells 4 and 5 (the more cell) start the second.
        for (int i = 0; i <= services.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setWeightSum(COLUMNS);
                addView(row);
            }
            TextView cell = new TextView(getContext());
            cell.setText(i < services.size() ? services.get(i).getName() : getContext().getString(R.string.personal_more));
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(0, 24, 0, 24);
            cell.setTag(i);
            cell.setOnClickListener(this);
            // Zero width with weight 1 out of a weight sum of 4 gives each cell a quarter of the
            // row, even in a partly filled last row.
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Indexes past the last service belong to the more cell.
        if (position < services.size()) {
            listener.onServiceClick(v, position, services.get(position));
        } else {
            listener.onMoreClick();
        }
    }
}
