/*
 * Paints a pill in one of two colours with a white knob at its left or right end, using mToggleOn
 * as the only state. performClick flips that state, redraws and calls the listener. setToggleOn
 * and setToggleOff redraw without calling it.
 */
package com.quabevia.hula.view.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch. A tap flips it and reports the new state; setToggleOn and setToggleOff only
 * change the state shown.
 */
public class ToggleButton extends View {

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }

    private static final int COLOR_ON = Color.parseColor("#4EBB7F");
    private static final int COLOR_OFF = Color.parseColor("#DADBDA");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private boolean mToggleOn;
    private OnToggleChanged mListener;

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that a tap reaches performClick, the one path from touch to a change of
        // state.
        setClickable(true);
    }

    public void setOnToggleChanged(OnToggleChanged listener) {
        mListener = listener;
    }

    public void setToggleOn() {
        mToggleOn = true;
        invalidate();
    }

    public void setToggleOff() {
        mToggleOn = false;
        invalidate();
    }

    @Override
    public boolean performClick() {
        mToggleOn = !mToggleOn;
        invalidate();
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
        // The base performClick also runs any plain OnClickListener, after the toggle listener has
        // seen the new state.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        mRect.set(0, 0, w, h);
        mPaint.setColor(mToggleOn ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // The ends are semicircles of radius h/2, and the knob is h/15 smaller: for h 30, the
        // radius is 15 and the knob is 13.
        float knob = radius - h / 15;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(mToggleOn ? w - radius : radius, radius, knob, mPaint);
    }
}
