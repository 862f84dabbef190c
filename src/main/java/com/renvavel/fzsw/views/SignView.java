package com.renvavel.fzsw.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;

/**
 * A week of sign-in days in a row; the days signed so far in the current week are marked.
 */
public class SignView extends LinearLayout {
    public static final int DAYS = 7;

    public SignView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < DAYS; i++) {
            TextView day = new TextView(context);
            day.setGravity(Gravity.CENTER);
            day.setPadding(0, 12, 0, 12);
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            params.setMargins(4, 0, 4, 0);
            addView(day, params);
        }
        setCheckedDays(0);
    }

    /** Marks the signed days: 1 to 7 fill the week, the 8th day starts a new one. */
    public void setCheckedDays(int days) {
        int inWeek = days <= 0 ? 0 : (days - 1) % DAYS + 1;
        for (int i = 0; i < DAYS; i++) {
            TextView day = (TextView) getChildAt(i);
            boolean signed = i < inWeek;
            day.setText("第" + (i + 1) + "天\n" + (signed ? "已签" : "未签"));
            day.setSelected(signed);
            day.setTextColor(getResources().getColor(signed ? R.color.white : R.color.color_9));
            day.setBackgroundColor(getResources().getColor(signed ? R.color.color_ff50 : R.color.color_f8));
        }
    }
}
