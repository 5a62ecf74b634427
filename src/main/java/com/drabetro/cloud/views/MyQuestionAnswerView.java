/*
 * Shows one reply to a question as three stacked lines in different colours: the replying group's
 * name, the reply text and its creation time.
 */
package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cj.yun.dangyang.R;
import com.drabetro.cloud.entities.ConsultDetailEntity;

public class MyQuestionAnswerView extends LinearLayout {
    private TextView groupView, contentView, infoView;

    public MyQuestionAnswerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(0, 20, 0, 20);
        groupView = addText(R.color.color_2589ff);
        contentView = addText(R.color.color_333333);
        infoView = addText(R.color.color_999999);
    }

    private TextView addText(int colorRes) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(getResources().getColor(colorRes));
        addView(textView);
        return textView;
    }

    public void setData(ConsultDetailEntity detail, ConsultDetailEntity.ConsultReply reply, int rate,
                        String contentId, String memberId) {
        groupView.setText(reply.getGroup().getGroupname());
        contentView.setText(reply.getContent());
        // The satisfaction rating is appended only when positive; a rate of 0 shows just the time.
        infoView.setText(rate > 0 ? reply.getCreated() + "  满意度 " + rate : reply.getCreated());
    }
}
