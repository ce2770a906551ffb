/*
 * Draws a progress arc with three centred texts. Each setter stores its value and calls
 * invalidate(), so the next onDraw repaints from the fields alone. onDraw paints the full track
 * first, then the finished arc over it from the same start angle, then the value text, the name
 * and the bottom sub text.
 */
package com.solnonia.vtlib.circularprogressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.solnonia.vtlib.R;

/**
 * A time-remaining clock: an open arc (270 degrees) filled in proportion to progress/max, with the
 * value text (and an optional suffix) in the middle, the clock's name (android:text in the layout)
 * under it and a sub text at the bottom. State 1 is an active clock; state 0 draws the value text
 * in the text color.
 */
public class ArcProgress extends View {
    /**
     * 270 of 360 degrees, leaving a 90-degree gap that onDraw's start angle puts at the bottom.
     */
    private static final float ARC_ANGLE = 270f;

    /**
     * Shared by the arcs and the texts, so onDraw resets style, color and size before each use.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int state = 1;
    private int max = 100;
    private int progress;
    private int finishedStrokeColor = Color.GREEN;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private int textColor = Color.DKGRAY;
    private String valueText = "";
    private String name = "";
    private String bottomSubtext = "";
    private String suffixText = "";
    private boolean suffixDisplay;

    public ArcProgress(Context context) {
        this(context, null);
    }

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress);
        CharSequence text = typedArray.getText(R.styleable.ArcProgress_android_text);
        // getText is null when the layout sets no android:text; name then stays empty.
        if (text != null) this.name = text.toString();
        typedArray.recycle();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Non-positive values are ignored, which keeps max above zero for the division in onDraw.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        // Caps at the current max: with max 100, setProgress(150) stores 100.
        this.progress = Math.min(progress, max);
        invalidate();
    }

    public void setFinishedStrokeColor(int color) {
        this.finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public String getValueText() {
        return valueText;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
        invalidate();
    }

    public String getName() {
        return name;
    }

    public String getBottomSubtext() {
        return bottomSubtext;
    }

    public void setBottomSubtext(String bottomSubtext) {
        this.bottomSubtext = bottomSubtext;
        invalidate();
    }

    public void setSuffixText(String suffixText) {
        this.suffixText = suffixText;
        invalidate();
    }

    public void setSuffixDisplay(boolean suffixDisplay) {
        this.suffixDisplay = suffixDisplay;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = DisplayUtils.dpToPx(getResources(), 4);
        // Inset by a full stroke width so the centred stroke and its round caps stay inside the
        // view.
        rect.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        // 270 - 135 = 135 degrees; angles run clockwise from 3 o'clock, so the arc starts lower
        // left and ends lower right.
        float startAngle = 270f - ARC_ANGLE / 2f;
        // Example: progress 50 of max 100 sweeps 50/100 * 270 = 135 degrees.
        float finishedSweep = progress / (float) max * ARC_ANGLE;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rect, startAngle, ARC_ANGLE, false, paint);
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(rect, startAngle, finishedSweep, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(DisplayUtils.spToPx(getResources(), 18));
        String text = suffixDisplay ? valueText + suffixText : valueText;
        // y is the baseline, so the value text sits just above the vertical centre.
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
        paint.setTextSize(DisplayUtils.spToPx(getResources(), 10));
        canvas.drawText(name, getWidth() / 2f, getHeight() / 2f + DisplayUtils.spToPx(getResources(), 14), paint);
        // Baseline two stroke widths above the bottom edge, inside the arc's open gap.
        canvas.drawText(bottomSubtext, getWidth() / 2f, getHeight() - stroke * 2, paint);
    }
}
