/*
 * Forwards each scroll change to one optional listener, passing only the new vertical offset t,
 * after the ScrollView has handled the change itself. With no listener set, it behaves as a plain
 * ScrollView.
 */
package com.quabevia.hula.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its vertical scroll offset on every change.
 */
public class MyScrollView extends ScrollView {

    public interface OnScrollListener {
        void onScroll(int t);
    }

    private OnScrollListener mOnScrollListener;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(t);
        }
    }
}
