/*
 * Lists the names of the entries in the "MenuChildEntityListData" extra, in their stored order. A
 * missing extra or a null inner list gives an empty screen.
 */
package com.drabetro.cloud.activities.consult;

import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuChildEntityListData;

import java.util.ArrayList;
import java.util.List;

public class SearchConsultActivity extends ConsultPlainActivity {

    @Override
    protected String getTitleText() {
        return "查询";
    }

    @Override
    protected List<String> getLines() {
        List<String> lines = new ArrayList<String>();
        MenuChildEntityListData data = (MenuChildEntityListData) getIntent().getSerializableExtra("MenuChildEntityListData");
        if (data != null && data.getList() != null) {
            for (MenuChildEntity menu : data.getList()) {
                lines.add(menu.getName());
            }
        }
        return lines;
    }
}
