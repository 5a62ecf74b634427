/*
 * Sends every request through one shared AsyncHttpClient and turns each answer into a callback.
 * Public request methods build RequestParams with params, then go through get or post to request,
 * which adds the server url and attaches a handler. The handler checks status, parses data into
 * the target class (or into a list of it for the menu call) and calls onSuccess or onFailure. The
 * client is static and package-visible, so FileUploader posts through the same instance, and the
 * manager itself is a lazily created singleton.
 */
package com.drabetro.cloud.loader;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.FastJsonTools;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.entities.BaseResultEntity;
import com.drabetro.cloud.entities.BrokeDetailItem;
import com.drabetro.cloud.entities.ConsultDetailEntity;
import com.drabetro.cloud.entities.ConsultStartDataEntity;
import com.drabetro.cloud.entities.MenuChildEntity;
import com.drabetro.cloud.entities.MenuListEntity;
import com.drabetro.cloud.entities.NewsBrokeItemEntity;
import com.drabetro.cloud.entities.PersonalEntity;
import com.drabetro.cloud.entities.TvLivesDetailEntity;
import com.drabetro.cloud.entities.TvLivesEntity;
import com.drabetro.cloud.network.callback.ConsultDetailCallback;
import com.drabetro.cloud.network.callback.ConsultOperationCallback;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/** Every screen's server request: base url from AppConfig, answers {status, message, data} parsed into the entities. */
public class ConsultRequestManager {

    /**
     * Package-private so FileUploader can reuse this same client and its settings instead of
     * building its own.
     */
    static final AsyncHttpClient client = new AsyncHttpClient();
    private static ConsultRequestManager instance;

    /**
     * synchronized so two threads calling at the same moment cannot both see null and create two
     * instances.
     */
    public static synchronized ConsultRequestManager getInstance() {
        if (instance == null) {
            instance = new ConsultRequestManager();
        }
        return instance;
    }

    /**
     * Sends live/detail with id=liveId; the handle returned by get is dropped, so the caller has
     * nothing to cancel the request with.
     */
    public void requestDetail(Context context, ConsultApi.BrokeStatListener listener, int liveId) {
        get(context, "live/detail", params("id", liveId), TvLivesDetailEntity.class, listener);
    }

    public void requestBrokeDetail(Context context, String reportId, ConsultApi.BrokeDetailCallback callback) {
        get(context, "report/detail", params("reportid", reportId), BrokeDetailItem.class, callback);
    }

    /**
     * Fires a GET at the given url as is, with no server prefix, and discards the answer through
     * BlackholeHttpResponseHandler; no callback hears of success or failure.
     */
    public void requestStatUrl(Context context, RequestParams params, String url) {
        client.get(context, url, params, new BlackholeHttpResponseHandler());
    }

    /**
     * Sends four values; e.g. listType 1, size 20, page 2 and areaId 5 become list_type=1,
     * size=20, page=2 and areaid=5 on consult/list.
     */
    public void requestConsultList(Context context, int listType, int size, int page, int areaId, ConsultApi.ConsultDataCallback callback) {
        get(context, "consult/list", params("list_type", listType, "size", size, "page", page, "areaid", areaId), NewsBrokeItemEntity.class, callback);
    }

    public RequestHandle requestConsultDetail(Context context, String contentId, ConsultDetailCallback callback) {
        return get(context, "consult/detail", params("id", contentId), ConsultDetailEntity.class, callback);
    }

    /**
     * Posted rather than fetched; a null memberId reaches RequestParams as a null value, not as
     * the string "null".
     */
    public RequestHandle requestConsultOperation(Context context, String contentId, String operation, int type, String memberId, ConsultOperationCallback callback) {
        return post(context, "consult/operation", params("id", contentId, "operation", operation, "type", type, "memberid", memberId), BaseResultEntity.class, callback);
    }

    public RequestHandle requestConsultStartData(Context context, ConsultApi.ConsultStartCallback callback) {
        // Passes null params, so no query values are added to consult/start.
        return get(context, "consult/start", null, ConsultStartDataEntity.class, callback);
    }

    /**
     * The only call that sets list to true: its data is parsed with JSON.parseArray into a
     * List<MenuChildEntity>, which matches MenuListCallback2.
     */
    public RequestHandle requestConsultMenuList(Context context, ConsultApi.MenuListCallback2 callback) {
        return request(context, false, "consult/menus", null, MenuChildEntity.class, true, callback);
    }

    public void sendConsult(Context context, String title, String content, String memberId, String cid, String department,
                            String isPublic, String dataInfo, String longitude, String latitude, ConsultApi.SendConsultCallback callback) {
        // All ten values are strings passed through unchanged; the handle returned by post is
        // dropped.
        post(context, "consult/send", params("title", title, "content", content, "memberid", memberId, "cid", cid, "department", department,
                "is_public", isPublic, "data_info", dataInfo, "longitude", longitude, "latitude", latitude), BaseResultEntity.class, callback);
    }

    public RequestHandle requestMenuList(Context context, String menuId, int page, int size, MenuChildEntity menu, ConsultApi.MenuListCallback callback) {
        // menu must be non-null, because its listid is read while building the parameters; a null
        // menu throws before any request is sent.
        return get(context, "menu/list", params("menuid", menuId, "page", page, "size", size, "listid", menu.getListid()), MenuListEntity.class, callback);
    }

    public void requestPersonalData(Context context, ConsultApi.PersonalLoadCallback callback, String menuId) {
        get(context, "personal", params("menuid", menuId), PersonalEntity.class, callback);
    }

    public RequestHandle requestTvLives(Context context, ConsultApi.TvLivesCallback callback) {
        return get(context, "lives", null, TvLivesEntity.class, callback);
    }

    /**
     * Reads its arguments as alternating key, value pairs: keys must be Strings and the count must
     * be even, or the cast fails or pairs[i + 1] throws ArrayIndexOutOfBoundsException. Values are
     * turned into text with String.valueOf, e.g. params("page", 3) stores "3", while a null value
     * stays null.
     */
    static RequestParams params(Object... pairs) {
        RequestParams params = new RequestParams();
        for (int i = 0; i < pairs.length; i += 2) {
            params.put((String) pairs[i], pairs[i + 1] == null ? null : String.valueOf(pairs[i + 1]));
        }
        return params;
    }

    private RequestHandle get(Context context, String path, RequestParams params, Class<?> type, ConsultApi.Callback callback) {
        return request(context, false, path, params, type, false, callback);
    }

    private RequestHandle post(Context context, String path, RequestParams params, Class<?> type, ConsultApi.Callback callback) {
        return request(context, true, path, params, type, false, callback);
    }

    private RequestHandle request(Context context, boolean post, String path, RequestParams params, Class<?> type, boolean list, ConsultApi.Callback callback) {
        // Appends path directly to the server url with no separator added, then post chooses
        // client.post or client.get; the returned RequestHandle is what callers can use to cancel.
        String url = AppConfig.getServerUrl(context) + path;
        AsyncHttpResponseHandler handler = handler(type, list, callback);
        return post ? client.post(context, url, params, handler) : client.get(context, url, params, handler);
    }

    @SuppressWarnings("unchecked")
    private static TextHttpResponseHandler handler(final Class<?> type, final boolean list, final ConsultApi.Callback callback) {
        return new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String body) {
                Object result;
                try {
                    JSONObject json = JSON.parseObject(body);
                    // Any status other than 1 counts as a failure, including a missing status
                    // field, which getIntValue reads as 0; the server's message is passed on.
                    if (json.getIntValue("status") != 1) {
                        callback.onFailure(json.getString("message"));
                        return;
                    }
                    String data = json.getString("data");
                    // A missing data field gives onSuccess(null); otherwise list chooses
                    // parseArray for a list of type, and FastJsonTools.createJsonBean for a single
                    // bean.
                    result = data == null ? null : list ? JSON.parseArray(data, type) : FastJsonTools.createJsonBean(data, type);
                } catch (Exception e) {
                    callback.onFailure(e.getMessage());
                    return;
                }
                // Called outside the try, so an exception thrown by the callback itself is not
                // caught here and does not lead to a second, onFailure report.
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String body, Throwable error) {
                // Transport and HTTP errors arrive here; the callback gets the throwable's
                // message, or the bare status code as text, e.g. "404", when no throwable is
                // given.
                callback.onFailure(error != null ? error.getMessage() : String.valueOf(statusCode));
            }
        };
    }
}
