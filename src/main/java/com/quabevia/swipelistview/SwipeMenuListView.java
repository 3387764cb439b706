package com.quabevia.swipelistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows can be swiped left to show a menu made by the SwipeMenuCreator.
 * <p>
 * Each row is a horizontal container holding the adapter's row view, as wide as the list, and
 * the menu to its right. Dragging a row left scrolls its container over to the menu; at least half
 * the menu's width keeps it open when the finger lifts. A tap on a menu item reports it and closes
 * the row; a touch anywhere else closes an open row without a click.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private static final int STATE_NONE = 0;
    private static final int STATE_SWIPE = 1;
    private static final int STATE_CLOSE = 2;

    private final int mTouchSlop;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;

    private float mDownX;
    private float mDownY;
    private int mState = STATE_NONE;
    /** The row under the current touch, if any. */
    private MenuRow mTouchRow;
    /** The row whose menu is shown, if any. */
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mState = STATE_NONE;
            mTouchRow = null;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            if (position != INVALID_POSITION) {
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof MenuRow) {
                    mTouchRow = (MenuRow) child;
                }
            }
            // A touch on the open row's menu goes on to the menu item; any other touch closes it.
            if (mOpenRow != null
                    && (mTouchRow != mOpenRow || mDownX < mOpenRow.getRight() - mOpenRow.menuWidth)) {
                closeOpenRow();
                mState = STATE_CLOSE;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mState == STATE_CLOSE || startSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mState == STATE_CLOSE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mState = STATE_NONE;
            }
            return true;
        }
        startSwipe(ev);
        if (mState != STATE_SWIPE) {
            return super.onTouchEvent(ev);
        }
        if (action == MotionEvent.ACTION_MOVE) {
            int x = (int) (mDownX - ev.getX());
            mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.menuWidth)), 0);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (action == MotionEvent.ACTION_UP && mTouchRow.getScrollX() * 2 >= mTouchRow.menuWidth) {
                mTouchRow.scrollTo(mTouchRow.menuWidth, 0);
                mOpenRow = mTouchRow;
            } else {
                mTouchRow.scrollTo(0, 0);
            }
            mState = STATE_NONE;
        }
        return true;
    }

    /**
     * Starts a swipe when a row with a menu is dragged left past the touch slop, more sideways than
     * up or down. The list's own tap and scroll handling is then cancelled.
     */
    private boolean startSwipe(MotionEvent ev) {
        if (mState != STATE_NONE || ev.getActionMasked() != MotionEvent.ACTION_MOVE
                || mTouchRow == null || mTouchRow.menuWidth == 0) {
            return false;
        }
        float dx = mDownX - ev.getX();
        if (dx <= mTouchSlop || dx <= Math.abs(ev.getY() - mDownY)) {
            return false;
        }
        mState = STATE_SWIPE;
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void closeOpenRow() {
        if (mOpenRow != null) {
            mOpenRow.scrollTo(0, 0);
            mOpenRow = null;
        }
    }

    /**
     * A row container: the adapter's row view first, then the menu.
     */
    private static class MenuRow extends LinearLayout {
        int position;
        SwipeMenu menu;
        int menuWidth;

        MenuRow(Context context) {
            super(context);
        }
    }

    /**
     * Wraps the app's adapter: it hands out its counts, items and view types unchanged, and its
     * observers are the app adapter's, so the app's notifyDataSetChanged reaches the list.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = (MenuRow) convertView;
            View content = mAdapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = createRow();
            }
            if (row.getChildAt(0) != content) {
                if (row.getChildCount() > 1) {
                    row.removeViewAt(0);
                }
                row.addView(content, 0, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            if (row == mOpenRow) {
                mOpenRow = null;
            }
            row.scrollTo(0, 0);
            row.position = position;
            return row;
        }

        /**
         * Makes a row container holding only the menu; the row view goes in before it.
         */
        private MenuRow createRow() {
            Context context = getContext();
            final MenuRow row = new MenuRow(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.menu = new SwipeMenu();
            if (mMenuCreator != null) {
                mMenuCreator.create(row.menu);
            }
            LinearLayout menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            List<SwipeMenuItem> items = row.menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                TextView tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setBackground(item.getBackground());
                tv.setText(item.getTitle());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                tv.setTextColor(item.getTitleColor());
                tv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(row.position, row.menu, index);
                        }
                        if (mOpenRow == row) {
                            mOpenRow = null;
                        }
                        row.scrollTo(0, 0);
                    }
                });
                menuView.addView(tv, new LinearLayout.LayoutParams(item.getWidth(),
                        LinearLayout.LayoutParams.MATCH_PARENT));
                row.menuWidth += item.getWidth();
            }
            row.addView(menuView, new LinearLayout.LayoutParams(row.menuWidth,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
