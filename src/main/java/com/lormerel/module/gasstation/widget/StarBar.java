/*
 * Custom view that measures, draws and can edit a 0–5 score. onMeasure takes the height (14 dp
 * plus padding unless the parent fixes it) as the star side and makes the view wide enough for
 * five squares with 3 dp gaps. onDraw paints each star grey, then clips it to the scored share and
 * paints it again in amber. Touches, when enabled, map x to a star and go through setStarMark,
 * which clamps the score and redraws.
 */
package com.lormerel.module.gasstation.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Five stars showing a station's score from 0 to 5; a fractional score fills part of a star.
 * Only after setCanTouched(true) does a touch set the score (whole stars); until then touches
 * pass through, so the row it sits in stays clickable.
 */
public class StarBar extends View {

    private static final int STAR_COUNT = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();
    private final float density;
    private float starMark;
    private boolean canTouched;

    public StarBar(Context context) {
        this(context, null);
    }

    public StarBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * @param mark score, kept between 0 and 5
     */
    public void setStarMark(float mark) {
        // Clamping keeps onDraw's fill per star in range, e.g. 7 becomes 5 and -1 becomes 0.
        starMark = Math.max(0f, Math.min(STAR_COUNT, mark));
        invalidate();
    }

    public void setCanTouched(boolean canTouched) {
        this.canTouched = canTouched;
    }

    /**
     * Stars are squares whose side is the content height, so the width follows the height.
     */
    private float starSize() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float spacing() {
        return 3 * density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = resolveSize((int) (14 * density) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        int starSize = size - getPaddingTop() - getPaddingBottom();
        // E.g. at density 2 with no padding: height 28, width 5·28 + 4·6 = 164.
        int width = (int) (STAR_COUNT * starSize + (STAR_COUNT - 1) * spacing()) + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = starSize();
        // Nothing is drawn before layout, or when the padding leaves no height.
        if (size <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int i = 0; i < STAR_COUNT; i++) {
            float x = left + i * (size + spacing());
            buildStar(x, top, size);
            paint.setColor(0xFFDDDDDD);
            canvas.drawPath(starPath, paint);
            // Share of star i to fill: with score 3.4, stars 0–2 get 1, star 3 gets 0.4 and star 4
            // gets 0.
            float fill = Math.max(0f, Math.min(1f, starMark - i));
            if (fill > 0f) {
                // save and restore confine the clip to this star, so later stars are drawn whole.
                canvas.save();
                canvas.clipRect(x, top, x + size * fill, top + size);
                paint.setColor(0xFFFFB400);
                canvas.drawPath(starPath, paint);
                canvas.restore();
            }
        }
    }

    /** Five-pointed star in the square at (x, y) with the given side. */
    private void buildStar(float x, float y, float size) {
        starPath.reset();
        float cx = x + size / 2f;
        float cy = y + size / 2f;
        float outer = size / 2f;
        float inner = outer * 0.4f;
        // Ten points go round every 36 degrees from straight up (-90), alternating between the
        // outer and inner radius.
        for (int i = 0; i < 10; i++) {
            double angle = Math.toRadians(-90 + i * 36);
            float r = i % 2 == 0 ? outer : inner;
            float px = cx + (float) (r * Math.cos(angle));
            float py = cy + (float) (r * Math.sin(angle));
            if (i == 0) {
                starPath.moveTo(px, py);
            } else {
                starPath.lineTo(px, py);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canTouched) {
            return super.onTouchEvent(event);
        }
        float x = event.getX() - getPaddingLeft();
        // Star index plus one: with 14 px stars and 3 px gaps, x = 20 gives (int)(20/17) + 1 = 2.
        // Touches past the right end give 6, and far left of the padding give 0 or below, both
        // clamped by setStarMark.
        setStarMark((int) (x / (starSize() + spacing())) + 1);
        // Consuming the down event brings the move events too, so dragging across the bar updates
        // the score.
        return true;
    }
}
