/*
 * Draws, from the left padding across the width: the reached bar, a gap, the percent text, another
 * gap and the unreached bar up to the right padding. The bar length excludes the text width and
 * both gaps, so at 100 the text ends exactly at the right padding. setProgress clamps the value
 * and redraws, and the height is measured from the text's font.
 */
package com.soltator.accountmaster.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.soltator.accountmaster.pro.R;

/**
 * A horizontal bar with the percentage written where the filled part ends (0 to 100).
 */
public class NumberProgressBar extends View {

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float barHeight;
    private final float gap;
    private int progress;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        barHeight = 3 * density;
        gap = 4 * density;
        reachedPaint.setColor(ContextCompat.getColor(context, R.color.dialog_accent));
        unreachedPaint.setColor(ContextCompat.getColor(context, R.color.dialog_bar_unreached));
        textPaint.setColor(ContextCompat.getColor(context, R.color.dialog_accent));
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height comes from the text's line height plus padding, and the 3dp bar fits inside
        // it.
        int height = (int) (textPaint.descent() - textPaint.ascent()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = progress + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        // Example: width 300px, no padding, text 40px wide and a gap of 8px give barWidth 244. At
        // 50, reachedEnd is 122, the text spans 130 to 170, and the unreached bar runs from 178 to
        // 300.
        float barWidth = right - left - textWidth - 2 * gap;
        float centerY = getHeight() / 2f;
        float top = centerY - barHeight / 2;
        float bottom = centerY + barHeight / 2;

        float reachedEnd = left + barWidth * progress / 100f;
        if (progress > 0)
            canvas.drawRect(left, top, reachedEnd, bottom, reachedPaint);
        // At 0 there is no reached bar and no leading gap, so the text starts at the left padding.
        float textStart = progress > 0 ? reachedEnd + gap : left;
        // Shifting the baseline by minus half of (descent + ascent) centres the text vertically on
        // centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + gap;
        // At 100 unreachedStart equals right, so the unreached bar is skipped.
        if (unreachedStart < right)
            canvas.drawRect(unreachedStart, top, right, bottom, unreachedPaint);
    }
}
