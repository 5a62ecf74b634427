/*
 * Uploads one file and reports progress, then success or failure, through UploadCallback. upload
 * builds the form fields with ConsultRequestManager.params, attaches the file, and posts through
 * ConsultRequestManager's shared client to the upload path under AppConfig's server url, with the
 * application instance as the context. The handler forwards upload progress until the body is
 * fully written, then parses the answer. Every outcome, including a missing file, ends in exactly
 * one call to onSuccess or onFailure.
 */
package com.drabetro.cloud.loader;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cytero.librarys.utils.FastJsonTools;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.CmsCloudApplication;
import com.drabetro.cloud.entities.FileEntity;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;

import cz.msebera.android.httpclient.Header;

/** Multipart upload of one file to {server}upload; the server answers the stored file's FileEntity. */
public class FileUploader {

    public interface UploadCallback {
        void onSuccess(FileEntity fileEntity);

        /**
         * Called as (total, written, !quiet, path): length is the total byte count, progress is
         * the bytes written so far, and isRemainShow is true unless the upload was started quiet.
         */
        void onProgress(long length, long progress, boolean isRemainShow, String nextFile);

        void onFailure();
    }

    /**
     * A path with no readable file makes params.put throw FileNotFoundException, so onFailure runs
     * right away on the caller's thread and nothing is sent.
     */
    public static void upload(String type, String fileType, final String path, final boolean quiet, final UploadCallback callback, int transcodeVersion) {
        RequestParams params = ConsultRequestManager.params("type", type, "file_type", fileType, "version", transcodeVersion);
        try {
            params.put("file", new File(path));
        } catch (FileNotFoundException e) {
            callback.onFailure();
            return;
        }
        ConsultRequestManager.client.post(AppConfig.getServerUrl(CmsCloudApplication.getInstance()) + "upload", params, new AsyncHttpResponseHandler() {
            private boolean sent;

            @Override
            public void onProgress(long written, long total) {
                // After the body is sent, loopj reports the answer's download too: only the upload counts.
                if (!sent) {
                    // sent flips once written reaches total; e.g. with total 1000, the calls at
                    // 400 and at 1000 are both forwarded, and only reports after that are dropped.
                    sent = written >= total;
                    callback.onProgress(total, written, !quiet, path);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                FileEntity entity = null;
                try {
                    JSONObject json = JSON.parseObject(new String(body, "UTF-8"));
                    // Only status 1 yields an entity; any other status, or any exception while
                    // decoding or parsing, leaves entity null and ends in onFailure.
                    if (json.getIntValue("status") == 1) {
                        entity = FastJsonTools.createJsonBean(json.getString("data"), FileEntity.class);
                    }
                } catch (Exception e) {
                    entity = null;
                }
                if (entity == null) {
                    callback.onFailure();
                } else {
                    callback.onSuccess(entity);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                callback.onFailure();
            }
        });
    }
}
