/*
 * Shows the plain consult screen titled with the broke_mine string and an empty list, so no rows
 * appear.
 */
package com.drabetro.cloud.activities.broken;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.activities.consult.ConsultPlainActivity;

import java.util.Collections;
import java.util.List;

public class BrokeMineActivity extends ConsultPlainActivity {

    @Override
    protected String getTitleText() {
        return getString(R.string.broke_mine);
    }

    @Override
    protected List<String> getLines() {
        return Collections.emptyList();
    }
}
