package com.drabetro.cloud.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drabetro.cloud.TestServer;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.FileEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.PersonalEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.network.callback.ConsultDetailCallback;
import com.drabetro.cloud.network.callback.ConsultOperationCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConsultRequestManagerTest {

    private final ConsultRequestManager manager = ConsultRequestManager.getInstance();
    private Context context;
    private boolean done;
    private boolean progressed;
    private Object value;
    private String failure;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        TestServer.use(context);
    }

    @Test
    public void eachRequestGetsWhatItAsksForFromTheServer() throws Exception {
        MenuChildEntity menu = new MenuChildEntity();
        menu.setMenuid(101);
        menu.setListid(1);
        MenuListEntity news1 = news(menu, 1);
        MenuListEntity news2 = news(menu, 2);
        MenuListEntity news3 = news(menu, 3);
        assertNotNull(news1.getSlide());
        assertTrue(news1.getList().isNextpage() && news2.getList().isNextpage());
        assertFalse(news3.getList().isNextpage());
        assertEquals(41, news3.getList().getTotal());
        assertNotEquals(news1.getList().getLists().get(0).getContentid(), news2.getList().getLists().get(0).getContentid());

        manager.requestPersonalData(context, callback(ConsultApi.PersonalLoadCallback.class), "301");
        assertNotNull(this.<PersonalEntity>await().getMenu().getService().getServices().getService());
        TvLivesEntity lives = get(manager.requestTvLives(context, callback(ConsultApi.TvLivesCallback.class)));
        assertEquals("3", lives.getType());
        manager.requestDetail(context, callback(ConsultApi.BrokeStatListener.class), lives.getRadio().get(0).getId());
        assertFalse(this.<TvLivesDetailEntity>await().getList().isEmpty());

        BrokeDetailItem report = brokeDetail("1");
        assertEquals(5, report.getDatainfo().size());
        manager.requestStatUrl(context, null, report.getStat_url());
        assertTrue(TestServer.await(() -> brokeDetail("1").getPv() == report.getPv() + 1));

        ConsultStartDataEntity start = get(manager.requestConsultStartData(context, callback(ConsultApi.ConsultStartCallback.class)));
        assertTrue(start.isIs_force());
        manager.requestConsultMenuList(context, callback(ConsultApi.MenuListCallback2.class));
        assertEquals(2, this.<List<MenuChildEntity>>await().size());

        NewsBrokeItemEntity consults1 = consults(1);
        NewsBrokeItemEntity consults2 = consults(2);
        assertTrue(consults1.isNextpage() && consults1.getFlash() != null);
        assertFalse(consults2.isNextpage());
        assertNotEquals(consults1.getData().get(0).getCid(), consults2.getData().get(0).getCid());

        manager.requestConsultDetail(context, "999", callback(ConsultDetailCallback.class));
        assertNull(await());
        assertNotNull(failure);

        int digg = consultDetail("1").getDigg();
        manager.requestConsultOperation(context, "1", "digg", 0, "1", callback(ConsultOperationCallback.class));
        assertNotNull(await());
        assertEquals(digg + 1, consultDetail("1").getDigg());

        File image = File.createTempFile("consult", ".png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[4096]);
        out.close();
        FileUploader.upload("image", "image", image.getPath(), false, callback(FileUploader.UploadCallback.class), 1);
        FileEntity file = await();
        assertTrue(progressed);
        manager.sendConsult(context, "T", "C", "1", "2", "1", "1", "[{\"type\":\"image\",\"id\":\"" + file.getId() + "\"}]", null, null,
                callback(ConsultApi.SendConsultCallback.class));
        BaseResultEntity sent = await();
        assertEquals(sent.getMessage(), consults(1).getData().get(0).getCid());
        assertEquals(1, consultDetail(sent.getMessage()).getContents().getImage().size());
    }

    private MenuListEntity news(MenuChildEntity menu, int page) {
        return get(manager.requestMenuList(context, "101", page, 20, menu, callback(ConsultApi.MenuListCallback.class)));
    }

    private NewsBrokeItemEntity consults(int page) {
        manager.requestConsultList(context, 1, 15, page, 0, callback(ConsultApi.ConsultDataCallback.class));
        return await();
    }

    private ConsultDetailEntity consultDetail(String id) {
        return get(manager.requestConsultDetail(context, id, callback(ConsultDetailCallback.class)));
    }

    private BrokeDetailItem brokeDetail(String id) {
        manager.requestBrokeDetail(context, id, callback(ConsultApi.BrokeDetailCallback.class));
        return await();
    }

    /** A callback of the given type recording what the request manager hands it. */
    private <T> T callback(Class<T> type) {
        done = false;
        value = null;
        failure = null;
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onProgress")) {
                progressed = true;
            } else if (method.getName().equals("onSuccess")) {
                value = args[0];
                done = true;
            } else if (method.getName().equals("onFailure")) {
                failure = args == null ? "" : (String) args[0];
                done = true;
            }
            return null;
        }));
    }

    private <T> T get(Object handle) {
        assertNotNull(handle);
        return await();
    }

    @SuppressWarnings("unchecked")
    private <T> T await() {
        assertTrue(TestServer.await(() -> done));
        return (T) value;
    }
}
