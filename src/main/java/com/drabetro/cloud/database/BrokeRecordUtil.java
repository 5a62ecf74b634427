/*
 * Read-state helpers: the database is the store and the application's read-id set is its in-memory
 * copy, so saving writes both and checks consult only the set.
 */
package com.drabetro.cloud.database;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.NewReadedItem;

public class BrokeRecordUtil {

    public static boolean isRecorded(Context context, String id) {
        return app(context).getAllReadStrings().contains(id);
    }

    public static void markViewRead(Context context, View row) {
        // Finds the title NewsListAdapter tagged with its content id, then greys it and records it
        // as read with type 1.
        TextView title = findTagged(row);
        if (title != null) {
            title.setTextColor(context.getResources().getColor(R.color.color_999999));
            saveReadItem(context, new NewReadedItem((String) title.getTag(R.id.read_id), 1));
        }
    }

    public static void saveReadItem(Context context, NewReadedItem item) {
        DatabaseHelper.getInstance(context).saveRead(item.getContentid(), item.getType());
        // If the set was not loaded yet, loading it already includes the new id, and the HashSet
        // ignores the repeated add.
        app(context).getAllReadStrings().add(item.getContentid());
    }

    private static CmsCloudApplication app(Context context) {
        return (CmsCloudApplication) context.getApplicationContext();
    }

    private static TextView findTagged(View view) {
        // Pre-order search: the view itself first, then each child in order, returning the first
        // tagged view, which must be a TextView.
        if (view.getTag(R.id.read_id) != null) return (TextView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTagged(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
