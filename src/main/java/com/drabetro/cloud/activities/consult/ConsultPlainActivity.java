/*
 * Base screen showing a title and a plain text list, each supplied by a subclass. getTitleText is
 * read in initView. getLines is read once in afterViewInit and shown through a simple_list_item_1
 * ArrayAdapter, so later changes need a new adapter.
 */
package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;

import java.util.List;

public abstract class ConsultPlainActivity extends BaseActivity {

    protected abstract String getTitleText();

    /**
     * The returned list backs the adapter directly.
     */
    protected abstract List<String> getLines();

    @Override
    protected int getLayoutId() {
        return R.layout.consult_plain;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(getTitleText());
    }

    @Override
    protected void afterViewInit() {
        ((ListView) findView(R.id.consult_plain_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getLines()));
    }
}
