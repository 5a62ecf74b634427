/*
 * Plain screen that lists the isforced notice only when the "startData" extra is present and its
 * is_force flag is set. In any other case the list is empty and the screen shows just its title.
 */
package com.drabetro.cloud.activities.consult;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.ConsultStartDataEntity;

import java.util.ArrayList;
import java.util.List;

public class MyConsultTwoActivity extends ConsultPlainActivity {

    @Override
    protected String getTitleText() {
        return "我的咨询";
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<String>();
        ConsultStartDataEntity startData = (ConsultStartDataEntity) getIntent().getSerializableExtra("startData");
        if (startData != null && startData.isIs_force()) {
            lines.add(getString(R.string.isforced));
        }
        return lines;
    }
}
