package com.quabevia.hula.view.imageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quabevia.hula.protocol.pojo.BusinessPojo;
import com.quabevia.zxt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image banner: one page per entry, one page shown at a time, with a row of dots at the bottom
 * marking the page shown. A tap on the page reports its index in the list that was set up.
 */
public class ImageIndicatorView extends FrameLayout {

    public interface OnItemClickListener {
        void OnItemClick(View v, int position);
    }

    private final List<ImageView> mPages = new ArrayList<ImageView>();
    private final LinearLayout mDotParent;
    private int mCurrent;
    private OnItemClickListener mOnItemClickListener;

    public ImageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDotParent = new LinearLayout(context);
        mDotParent.setOrientation(LinearLayout.HORIZONTAL);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Makes one page per entry, loading the entry's image URL (icon) with the given options.
     */
    public void setupLayoutByUrl(List<BusinessPojo> list, DisplayImageOptions options) {
        removeAllViews();
        mPages.clear();
        for (int i = 0; i < list.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.FIT_XY);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.OnItemClick(v, position);
                    }
                }
            });
            ImageLoader.getInstance().displayImage(list.get(i).icon, page, options);
            addView(page, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            mPages.add(page);
        }
    }

    /**
     * Shows the first page and the dots.
     */
    public void show() {
        mDotParent.removeAllViews();
        int size = (int) (6 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < mPages.size(); i++) {
            View dot = new View(getContext());
            dot.setBackgroundResource(R.drawable.sl_cb_dot);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            mDotParent.addView(dot, lp);
        }
        if (mDotParent.getParent() == null) {
            addView(mDotParent, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        showPage(0);
    }

    int getPageCount() {
        return mPages.size();
    }

    /**
     * Shows the page after the current one, going back to the first after the last.
     */
    void showNext() {
        if (mPages.size() > 0) {
            showPage((mCurrent + 1) % mPages.size());
        }
    }

    private void showPage(int index) {
        mCurrent = index;
        for (int i = 0; i < mPages.size(); i++) {
            mPages.get(i).setVisibility(i == index ? VISIBLE : GONE);
            mDotParent.getChildAt(i).setSelected(i == index);
        }
    }
}
