/*
 * Plain holder for one tip: the view the tip points at, the TipView page it belongs to, and the
 * tip and button text strings, set directly or through the four-argument constructor.
 */
package com.quabevia.hula.data;

import android.view.View;

import com.quabevia.hula.view.TipView;

public class TipInfo {
    public View goalView;
    public TipView.Page page;
    public String tipRes;
    public String btnRes;

    public TipInfo() {
    }

    public TipInfo(View goalView, TipView.Page page, String tipRes, String btnRes) {
        this.goalView = goalView;
        this.page = page;
        this.tipRes = tipRes;
        this.btnRes = btnRes;
    }
}
