/*
 * Stand-in for the unavailable library com.haozhang.lib:slantedtextview, written from its
 * callers (EventListAdapter, AcceptRecuseActivity): a View that fills a slanted band across
 * its top-left corner with its colour and writes its text along the band. The text is also
 * the view's content description, so tools that read a screen can see it.
 */
package com.haozhang.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class SlantedTextView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();
    private int mSlantedBackgroundColor = Color.TRANSPARENT;
    private String mText = "";

    public SlantedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    public SlantedTextView setSlantedBackgroundColor(int color) {
        mSlantedBackgroundColor = color;
        invalidate();
        return this;
    }

    public SlantedTextView setText(String text) {
        mText = text == null ? "" : text;
        setContentDescription(mText);
        invalidate();
        return this;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // The band lies between the diagonal from top-right to bottom-left and a parallel line
        // nearer the top-left corner.
        float band = Math.min(w, h) * 0.35f;
        mPath.reset();
        mPath.moveTo(w, 0);
        mPath.lineTo(0, h);
        mPath.lineTo(0, h - band);
        mPath.lineTo(w - band, 0);
        mPath.close();
        mPaint.setColor(mSlantedBackgroundColor);
        canvas.drawPath(mPath, mPaint);

        if (mText.length() == 0) {
            return;
        }
        // Text runs along the band's middle line, shrunk until it fits that line.
        float midX = w - band / 2;
        float midY = h - band / 2;
        float lineLength = (float) Math.hypot(midX, midY) - band;
        float textSize = band * 0.6f;
        mTextPaint.setTextSize(textSize);
        float textWidth = mTextPaint.measureText(mText);
        if (textWidth > lineLength && lineLength > 0) {
            mTextPaint.setTextSize(textSize * lineLength / textWidth);
        }
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        float baseline = -(fm.ascent + fm.descent) / 2;
        float angle = (float) Math.toDegrees(Math.atan2(midY, midX));
        canvas.save();
        canvas.translate(midX / 2, midY / 2);
        canvas.rotate(-angle);
        canvas.drawText(mText, 0, baseline, mTextPaint);
        canvas.restore();
    }
}
