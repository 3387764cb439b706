/*
 * An ImageView that only passes its two constructors through to ImageView.
 */
package com.quabevia.hula.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewClickEff extends ImageView {
    private String url;
    private boolean isAttachedToWindow;
    public ImageViewClickEff(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewClickEff(Context context) {
        super(context);
    }
}
