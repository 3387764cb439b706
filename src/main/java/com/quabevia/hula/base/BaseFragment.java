/*
 * Base fragment giving subclasses shared helpers: a title bar with a title text and two optional
 * icon buttons found by fixed ids, activity launches followed by a right-to-left slide transition,
 * and toasts shown through TabToast. onResume and onPause report page start and end to
 * MobclickAgent under the runtime subclass's simple name, so each subclass is tracked as its own
 * page. onClick is an empty default for subclasses to override.
 */
package com.quabevia.hula.base;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quabevia.hula.view.TabToast;
import com.quabevia.zxt.R;
import com.umeng.analytics.MobclickAgent;

public class BaseFragment extends Fragment implements View.OnClickListener {

    public Dialog loadingDialog;

    /**
     * The view must contain tv_title, iv_title_left and iv_title_right, or findViewById returns
     * null and the next call throws. A zero icon hides that side with INVISIBLE, which keeps its
     * space so the title does not shift. Both icons share one listener, which must tell them apart
     * by view id.
     */
    protected void setTitle(View view, int resId, int resIdLeft, int resIdRight, View.OnClickListener clickListener) {
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        textView.setText(resId);
        if (resIdLeft != 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_title_left);
            imageView.setImageResource(resIdLeft);
            imageView.setOnClickListener(clickListener);
        } else {
            view.findViewById(R.id.iv_title_left).setVisibility(View.INVISIBLE);
        }

        if (resIdRight != 0) {
            ImageView imageView = (ImageView) view.findViewById(R.id.iv_title_right);
            imageView.setImageResource(resIdRight);
            imageView.setOnClickListener(clickListener);
        } else {
            view.findViewById(R.id.iv_title_right).setVisibility(View.INVISIBLE);
        }
    }

    protected void gotoActivity(Intent intent) {
        startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
    }

    /**
     * Both overloads call getActivity(), so they need the fragment to be attached to an activity.
     */
    protected void gotoActivity(Class<?> cls) {
        final Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
        this.getActivity().overridePendingTransition(R.anim.fling_in_right2left, R.anim.fling_out_right2left);
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // getClass() is resolved at runtime, so the subclass name is recorded, matching the name
        // opened by onPageStart in onResume.
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    /**
     * Null or empty text is dropped silently, while the int overload below has no such check.
     */
    public void showToast(String res) {
        if (!TextUtils.isEmpty(res)) {
            TabToast.makeText(getActivity(), res);
        }
    }

    public void showToast(int resId) {
        TabToast.makeText(getActivity(), resId);
    }
}
