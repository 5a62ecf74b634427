package com.drabetro.cloud.activities.consult;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.cytero.librarys.utils.BgTool;

import java.util.List;

public abstract class ConsultPlainActivity extends BaseActivity {

    protected abstract String getTitleText();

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
        TextView backView = findView(R.id.tx_indicatorright);
        backView.setOnClickListener(this);
        BgTool.setTextBgIcon(this, backView, R.string.txicon_top_back_48);
        ((TextView) findView(R.id.tx_indicatorcentra)).setText(getTitleText());
    }

    @Override
    protected void afterViewInit() {
        ((ListView) findView(R.id.consult_plain_list)).setAdapter(
                new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getLines()));
    }

    @Override
    public void onClick(View v) {
        finishActi(activity, 1);
    }
}
