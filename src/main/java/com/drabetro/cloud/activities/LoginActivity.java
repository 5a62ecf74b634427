/*
 * Posts the typed username and password as form fields to the server base URL plus "login". A JSON
 * reply with status 1 stores its "data" field under "account_info" and finishes with RESULT_OK, so
 * the caller can react to the sign-in. Any other status shows the server's "message". A transport
 * or HTTP failure shows the no-network string instead.
 */
package com.drabetro.cloud.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.base.AppConfig;
import com.drabetro.cloud.base.BaseActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseActivity {
    private EditText usernameView, passwordView;

    @Override
    protected int getLayoutId() {
        return R.layout.login_layout;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
    }

    @Override
    protected void initView() {
        usernameView = findView(R.id.login_username);
        passwordView = findView(R.id.login_password);
        findView(R.id.login_submit).setOnClickListener(this);
    }

    @Override
    protected void afterViewInit() {
    }

    @Override
    public void onClick(View v) {
        // Each click builds and sends a fresh request from the current field contents.
        RequestParams params = new RequestParams();
        params.put("username", usernameView.getText().toString());
        params.put("password", passwordView.getText().toString());
        new AsyncHttpClient().post(this, AppConfig.getServerUrl(this) + "login", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject answer = JSON.parseObject(responseString);
                // fastjson's getIntValue returns 0 when "status" is absent, so a reply without it
                // is handled as a failure.
                if (answer.getIntValue("status") == 1) {
                    // The "data" value is saved as its raw JSON text, not parsed.
                    XmlUtils.getInstance(activity).saveKey("account_info", answer.getString("data"));
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showToast(answer.getString("message"));
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showToast(R.string.nonet);
            }
        });
    }
}
