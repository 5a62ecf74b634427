/*
 * Robolectric tests of DatabaseHelper's generic insert, query and delete calls through EntityDao,
 * using news items, service items and special slides. Each test inserts rows, runs the helper's
 * calls and reads titles or names back to see which rows a query or delete touched. The helper
 * comes from getInstance and is shared by both tests.
 */
package com.drabetro.cloud.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.ServiceItemEntity;
import com.drabetro.cloud.entities.SpecialSlideEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final DatabaseHelper db = DatabaseHelper.getInstance(context);

    /**
     * Sets only the fields the owner-based queries and deletes below read: title, menu and
     * personal id.
     */
    private NewItem news(String title, int menuID, String personalid) {
        NewItem item = new NewItem();
        item.setTitle(title);
        item.setMenuID(menuID);
        item.setPersonalid(personalid);
        return item;
    }

    private ServiceItemEntity service(String name, int menuid, int flag) {
        ServiceItemEntity item = new ServiceItemEntity();
        item.setName(name);
        item.setMenuid(menuid);
        item.setFlag(flag);
        return item;
    }

    /**
     * Titles in the order the query returned them, so list equality also checks row order.
     */
    private List<String> titles(List<NewItem> items) {
        String[] titles = new String[items.size()];
        for (int i = 0; i < titles.length; i++) titles[i] = items.get(i).getTitle();
        return Arrays.asList(titles);
    }

    @Test
    public void queryReadsBackTheStoredRowsOfOneOwnerInOrder() {
        EntityDao<NewItem> dao = new EntityDao<NewItem>(context);
        NewItem first = news("a", 101, null);
        first.setThumbs(Arrays.asList("x.jpg", "y.jpg"));
        first.setAppid(2);
        db.insert(dao, first);
        db.insert(dao, news("b", 101, null));
        db.insert(dao, news("c", 102, null));

        // The where fragment and its args select only the two menu 101 rows, in insert order; the
        // thumbs list and appid come back as stored.
        List<NewItem> rows = db.query(dao, NewItem.class, "news", " where menuID=?", new String[]{"101"});
        assertEquals(Arrays.asList("a", "b"), titles(rows));
        assertEquals(Arrays.asList("x.jpg", "y.jpg"), rows.get(0).getThumbs());
        assertEquals(2, rows.get(0).getAppid());

        EntityDao<ServiceItemEntity> services = new EntityDao<ServiceItemEntity>(context);
        db.insert(services, service("chosen", 301, 2));
        db.insert(services, service("other", 301, 3));
        // Both menuid and flag filter here, so only the flag 2 row of menu 301 is returned.
        List<ServiceItemEntity> chosen = db.query(services, ServiceItemEntity.class, " personalservice",
                " where menuid=? and flag=? ", new String[]{"301", "2"});
        assertEquals(1, chosen.size());
        assertEquals("chosen", chosen.get(0).getName());
    }

    @Test
    public void deleteRemovesOnlyTheRowsOfTheEntitysOwner() {
        EntityDao<NewItem> dao = new EntityDao<NewItem>(context);
        db.insert(dao, news("p1", 0, "301"));
        db.insert(dao, news("p2", 0, "302"));
        db.insert(dao, news("m1", 101, null));
        db.insert(dao, news("m2", 102, null));

        // For a news item with a personalid, delete removes only rows with that personalid,
        // leaving p2 and both menu rows.
        db.delete(dao, news("", 0, "301"));
        assertEquals(Arrays.asList("p2", "m1", "m2"), titles(db.query(dao, NewItem.class, "news", "", null)));
        // deleteByMenu removes the rows of the entity's menuID, here m1.
        db.deleteByMenu(dao, news("", 101, null));
        assertEquals(Arrays.asList("p2", "m2"), titles(db.query(dao, NewItem.class, "news", "", null)));
        // This form deletes by an explicit where clause and args.
        db.delete(dao, NewItem.class, "menuID=?", new String[]{"102"});
        assertEquals(Arrays.asList("p2"), titles(db.query(dao, NewItem.class, "news", "", null)));

        EntityDao<SpecialSlideEntity> slides = new EntityDao<SpecialSlideEntity>(context);
        SpecialSlideEntity slide = new SpecialSlideEntity();
        slide.setSpecialid("301");
        // One slide object is inserted twice with different specialid, giving two rows; deleting
        // with specialid 301 removes only that row.
        db.insert(slides, slide);
        slide.setSpecialid("302");
        db.insert(slides, slide);
        slide.setSpecialid("301");
        db.delete(slides, slide);
        assertEquals(0, db.query(slides, SpecialSlideEntity.class, "specialslides", " where specialid=?", new String[]{"301"}).size());
        assertEquals(1, db.query(slides, SpecialSlideEntity.class, "specialslides", " where specialid=?", new String[]{"302"}).size());

        EntityDao<ServiceItemEntity> services = new EntityDao<ServiceItemEntity>(context);
        db.insert(services, service("s1", 301, 2));
        db.insert(services, service("s2", 301, 3));
        db.insert(services, service("s3", 302, 2));
        // Deleting service (301, flag 2) removes both menu 301 rows, s1 with flag 2 and s2 with
        // flag 3, so this delete goes by menuid alone and only s3 of menu 302 remains.
        db.delete(services, service("", 301, 2));
        List<ServiceItemEntity> left = db.query(services, ServiceItemEntity.class, "personalservice", "", null);
        assertEquals(1, left.size());
        assertEquals("s3", left.get(0).getName());
    }
}
