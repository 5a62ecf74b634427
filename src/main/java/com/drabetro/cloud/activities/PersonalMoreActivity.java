/*
 * Lets the user move service entries between a chosen grid and an others grid for one menu, and
 * keeps the split in the personalservice table. initData loads both lists by menu id and flag, and
 * afterViewInit shows them. Each accepted tap moves one entry, rebuilds both grids, rewrites every
 * row for the menu and posts "update_personal_service" on EventBus so listeners can reload.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.BaseActivity;
import com.drabetro.cloud.database.DatabaseHelper;
import com.drabetro.cloud.database.EntityDao;
import com.drabetro.cloud.entities.ServiceItemEntity;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class PersonalMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Stored in each row's flag column to record which list the entry belongs to.
     */
    private static final int CHOSEN = 2;
    private static final int OTHER = 3;
    private final List<ServiceItemEntity> chosen = new ArrayList<ServiceItemEntity>();
    private final List<ServiceItemEntity> others = new ArrayList<ServiceItemEntity>();
    private GridView chosenGrid;
    private GridView otherGrid;
    private EntityDao<ServiceItemEntity> serviceDao;
    private String menuId;
    /**
     * Cap from the "size" extra; 0 means no cap.
     */
    private int size;
    /**
     * Number of leading chosen entries that cannot be moved out.
     */
    private int fixedCount;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_more;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        menuId = getIntent().getStringExtra("strCatID");
        size = getIntent().getIntExtra("size", 0);
        fixedCount = getIntent().getIntExtra("remomodsize", 0);
        serviceDao = new EntityDao<ServiceItemEntity>(this);
        chosen.addAll(query(CHOSEN));
        others.addAll(query(OTHER));
    }

    /**
     * Selects rows by menu id and flag. List order follows the order the database returns.
     */
    private List<ServiceItemEntity> query(int flag) {
        return DatabaseHelper.getInstance(this).query(serviceDao, ServiceItemEntity.class, "personalservice",
                " where menuid=? and flag=?", new String[]{menuId, String.valueOf(flag)});
    }

    @Override
    protected void initView() {
        chosenGrid = findView(R.id.more_chosen);
        otherGrid = findView(R.id.more_others);
        chosenGrid.setOnItemClickListener(this);
        otherGrid.setOnItemClickListener(this);
    }

    @Override
    protected void afterViewInit() {
        showLists();
    }

    private void showLists() {
        chosenGrid.setAdapter(namesAdapter(chosen));
        otherGrid.setAdapter(namesAdapter(others));
    }

    /**
     * Grid positions equal list indices, which onItemClick relies on to remove the tapped entry.
     */
    private ArrayAdapter<String> namesAdapter(List<ServiceItemEntity> services) {
        List<String> names = new ArrayList<String>();
        for (ServiceItemEntity service : services) {
            names.add(service.getName());
        }
        return new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == chosenGrid) {
            // Leading entries are locked: with fixedCount 2, taps on positions 0 and 1 are
            // ignored.
            if (position < fixedCount) {
                return;
            }
            // The moved entry is appended to the end of the others list.
            others.add(chosen.remove(position));
        } else {
            // Chosen may hold at most size minus 1 entries. With size 8, adding is refused once
            // chosen has 7.
            if (size > 0 && chosen.size() >= size - 1) {
                showToast(R.string.personal_full);
                return;
            }
            chosen.add(others.remove(position));
        }
        showLists();
        save();
        EventBus.getDefault().post("update_personal_service");
    }

    /**
     * Replaces the whole stored state rather than updating one row.
     */
    private void save() {
        ServiceItemEntity owner = new ServiceItemEntity();
        // menuId must be numeric text, or Integer.parseInt throws NumberFormatException. The
        // delete receives an entity carrying only this menu id.
        owner.setMenuid(Integer.parseInt(menuId));
        DatabaseHelper.getInstance(this).delete(serviceDao, owner);
        // Reinserting in list order makes the next query's order follow the current lists.
        for (ServiceItemEntity service : chosen) {
            service.setFlag(CHOSEN);
            DatabaseHelper.getInstance(this).insert(serviceDao, service);
        }
        for (ServiceItemEntity service : others) {
            service.setFlag(OTHER);
            DatabaseHelper.getInstance(this).insert(serviceDao, service);
        }
    }
}
