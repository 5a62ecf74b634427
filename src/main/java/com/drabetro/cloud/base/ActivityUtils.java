/*
 * Static helpers shared by screens: the theme colour, a stored can_comment flag that defaults to
 * true, mappings from status strings to tag strings and icons, entity conversion, activity
 * launches, and a fire-and-forget integral report for the stored account.
 */
package com.drabetro.cloud.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.cj.yun.dangyang.R;
import com.cytero.librarys.utils.AnimationUtil;
import com.cytero.librarys.utils.FastJsonTools;
import com.cytero.librarys.utils.StringUtils;
import com.cytero.librarys.utils.XmlUtils;
import com.drabetro.cloud.activities.DetailNewsAudioActivity;
import com.drabetro.cloud.activities.LoginActivity;
import com.drabetro.cloud.entities.AccountEntity;
import com.drabetro.cloud.entities.NewItem;
import com.drabetro.cloud.entities.SlideNewItem;
import com.drabetro.cloud.listener.LoginType;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BlackholeHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class ActivityUtils {

    public static int getThemeColor(Context context) {
        return context.getResources().getColor(R.color.theme_color);
    }

    public static boolean isCanComment(Context context) {
        return XmlUtils.getInstance(context).getKeyBooleanValue("can_comment", true);
    }

    /**
     * Literal-first equals makes null acceptable; any status other than 1 to 5, null included,
     * gets broke_tag_check.
     */
    public static int getBrokeTagString(String status) {
        if ("1".equals(status)) return R.string.broke_tag_no;
        if ("2".equals(status)) return R.string.broke_tag_wait;
        if ("3".equals(status)) return R.string.broke_tag_ing;
        if ("4".equals(status)) return R.string.broke_tag_had;
        if ("5".equals(status)) return R.string.broke_tag_refused;
        return R.string.broke_tag_check;
    }

    /**
     * 0 and 1 share the in-progress icon; anything outside 0 to 3 falls through to the check icon.
     */
    public static int getConsultTwoTagIcon(String status) {
        if ("0".equals(status) || "1".equals(status)) return R.drawable.broke_deal_tag_ing_ver2;
        if ("2".equals(status)) return R.drawable.broke_deal_tag_no_ver2;
        if ("3".equals(status)) return R.drawable.broke_deal_tag_had_ver2;
        return R.drawable.broke_deal_tag_check_ver2;
    }

    public static NewItem slideNewItemToNewItem(SlideNewItem item) {
        // Round-trips through JSON, so only properties whose names also exist in NewItem carry
        // over; the rest keep NewItem defaults.
        return JSON.parseObject(JSON.toJSONString(item), NewItem.class);
    }

    public static void startNewsDetailActivity(Context context, int modeId, Intent intent, Bundle bundle, NewItem item, boolean animate) {
        intent.setClass(context, DetailNewsAudioActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
        // The transition runs only when asked for and when the context is an Activity, which the
        // animation call needs.
        if (animate && context instanceof Activity) AnimationUtil.setAcitiityAnimation((Activity) context, 0);
    }

    public static void startLoginActivity(Context context, LoginType type) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    public static void getIntegarl(Context context, String action) {
        // account_info holds the account as JSON; an empty value or an empty member id leaves no
        // one to credit, so nothing is sent.
        String json = XmlUtils.getInstance(context).getKeyStringValue("account_info", "");
        AccountEntity account = StringUtils.isEmpty(json) ? null : FastJsonTools.createJsonBean(json, AccountEntity.class);
        if (account == null || StringUtils.isEmpty(account.getMemberid())) return;
        RequestParams params = new RequestParams();
        params.put("uid", account.getMemberid());
        params.put("action", action);
        // Posts uid and action to the server URL plus integral; the blackhole handler discards the
        // response, so the caller never learns the outcome.
        new AsyncHttpClient().post(context, AppConfig.getServerUrl(context) + "integral", params, new BlackholeHttpResponseHandler());
    }
}
