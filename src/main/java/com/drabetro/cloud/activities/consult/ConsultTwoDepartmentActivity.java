/*
 * Plain screen with one line showing the "groupid" extra. A missing extra prints as the text null.
 */
package com.drabetro.cloud.activities.consult;

import java.util.Collections;
import java.util.List;

public class ConsultTwoDepartmentActivity extends ConsultPlainActivity {

    @Override
    protected String getTitleText() {
        return "部门";
    }

    @Override
    protected List<String> getLines() {
        return Collections.singletonList("部门编号：" + getIntent().getStringExtra("groupid"));
    }
}
