package com.drabetro.cloud.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.cloud.entities.ConsultDetailEntity;

public class MyQuestionAnswerView extends LinearLayout {
    private TextView groupView, contentView, infoView;

    public MyQuestionAnswerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setPadding(0, 20, 0, 20);
        groupView = addText(0xff2589ff);
        contentView = addText(0xff333333);
        infoView = addText(0xff999999);
    }

    private TextView addText(int color) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(color);
        addView(textView);
        return textView;
    }

    public void setData(ConsultDetailEntity detail, ConsultDetailEntity.ConsultReply reply, int rate,
                        String contentId, String memberId) {
        groupView.setText(reply.getGroup().getGroupname());
        contentView.setText(reply.getContent());
        infoView.setText(rate > 0 ? reply.getCreated() + "  满意度 " + rate : reply.getCreated());
    }
}
