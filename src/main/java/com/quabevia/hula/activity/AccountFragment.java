/*
 * Shows the account tab: the user's phone number, the balance, an ad strip, a new-version marker,
 * and rows that open recharge, settings, about, balance detail, or account switching. The view is
 * inflated once and reused when the fragment's view is created again. onResume refreshes the phone
 * and the marker and calls refreshBalance. That method requests the balance through MoneyProtocol
 * only when OtherConfApp.moneyPojo is empty, and refreshBalanceView draws whatever is cached
 * there.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.base.BaseFragment;
import com.quabevia.hula.protocol.MoneyProtocol;
import com.quabevia.hula.protocol.pojo.MoneyPojo;
import com.quabevia.hula.view.AdsViewFliper;
import com.quabevia.hula.view.CircularProgressView;
import com.quabevia.zxt.R;

import java.io.File;

public class AccountFragment extends BaseFragment {

    /**
     * Cached across onCreateView calls, so the fields below keep pointing at the same views.
     */
    private View rootView;
    private CircularProgressView progressView;
    private TextView tvBalance, tvBalance2;
    private View newVersion;

    private AdsViewFliper adsview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still be attached to the previous container. Android refuses to add a
        // view that already has a parent, so it is detached first.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_slefinfo, null);
            TextView tvAccount = (TextView) rootView.findViewById(R.id.tv_account);
            tvAccount.setText(UserConfApp.getPhone(getActivity()));
            progressView = (CircularProgressView) rootView.findViewById(R.id.progress_view);
            tvBalance = (TextView) rootView.findViewById(R.id.tv_balance);
            tvBalance2 = (TextView) rootView.findViewById(R.id.tv_balance2);
            adsview=(AdsViewFliper)rootView.findViewById(R.id.vf_ads_account);
			// The ad strip is loaded with slot "009" and the hosting activity.
			adsview.initad("009", getActivity());

            newVersion = rootView.findViewById(R.id.iv_newtip);
            final int[] ids = { R.id.rl_recharge, R.id.rl_line_recharge, R.id.rl_set, R.id.rl_share, R.id.rl_about,
                      R.id.rl_info,R.id.rl_switch};
            for (int id : ids) {
                rootView.findViewById(id).setOnClickListener(this);
            }
            // Draws a balance already in OtherConfApp.moneyPojo right away, before any network
            // fetch.
            refreshBalanceView();
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((TextView) rootView.findViewById(R.id.tv_account)).setText(UserConfApp.getPhone(getActivity()));
        // Like the About screen, this only shows the marker. It is never hidden again here.
        if (OtherConfApp.haveNewVersion()) {
            newVersion.setVisibility(View.VISIBLE);
        }
        refreshBalance();
    }

    public boolean onBackPressedFragment() {
        getActivity().onBackPressed();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_recharge:
            gotoActivity(RechargeCardActivity.class);
            break;
        case R.id.rl_line_recharge:
            gotoActivity(RechargeActivity.class);
            break;
        case R.id.rl_set:
            gotoActivity(DialSetActivity.class);
            break;
        case R.id.rl_share:
        // The share row falls through to the About case, so both rows open AboutActivity and
        // shareMsg is not called from this switch.
        case R.id.rl_about:
            gotoActivity(AboutActivity.class);
            break;
        case R.id.rl_info:
            gotoActivity(BalanceActivity.class);
            break;
        case R.id.rl_switch:
            Intent intp=new Intent(getActivity(),LoginActivity.class);
            // The "isSwitch" extra tells LoginActivity to open in account-switch mode rather than
            // as a first login.
            intp.putExtra("isSwitch", true);
            gotoActivity(intp);
            break;
        default:
            break;
        }

    }

    private void refreshBalance() {
        // The balance is fetched once per cached value. After a success stores moneyPojo, later
        // resumes redraw nothing new until something clears that field.
        if (OtherConfApp.moneyPojo == null) {
            // The spinner animates only on HONEYCOMB and later, but each callback sets it to GONE
            // regardless of version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                progressView.setVisibility(View.VISIBLE);
                progressView.startAnimation();
            }
            new MoneyProtocol(UserConfApp.getUid(getActivity()), UserConfApp.getPwd(getActivity()),
                    new IProviderCallback<MoneyPojo>() {
                        @Override
                        public void onSuccess(MoneyPojo obj) {
                            progressView.setVisibility(View.GONE);
                            String reason = null;
                            if (obj != null) {
                                // An empty server msg gives a null reason. A code of 0 also clears
                                // it, so the stored balance is drawn without an error message.
                                reason = TextUtils.isEmpty(obj.msg) ? null : obj.msg;
                                if (obj.code == 0) {
                                    reason = null;
                                    OtherConfApp.moneyPojo = obj;
                                    refreshBalanceView();
                                }
                            } else {
                                reason = getString(R.string.net_request_err);
                            }
                            showToast(reason);
                        }

                        @Override
                        public void onFailed(int code, String msg, Object obj) {
                            if (code == NewPostEntityProvider.ERROR_NETWORK) {
                                showToast(R.string.net_error);
                            } else {
                                showToast(R.string.net_request_err);
                            }
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel() {
                            progressView.setVisibility(View.GONE);
                        }
                    }).send();
        }
    }

    private void refreshBalanceView() {
        if (OtherConfApp.moneyPojo != null) {
            // The same balance string is shown twice: with the currency suffix in tvBalance and
            // plain in tvBalance2. Both fade in with translucent_enter.
            tvBalance.setText(OtherConfApp.moneyPojo.balance + getString(R.string.selfinfo_yuan));
            tvBalance.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.translucent_enter));
            tvBalance2.setText(OtherConfApp.moneyPojo.balance);
            tvBalance2.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                    R.anim.translucent_enter));
        }
    }
    
    
    /**
     * 分享
     * 
     * @param activityTitle Activity的名字
     * @param msgTitle 消息标题
     * @param msgText 消息内容
     * @param imgPath 图片路径，不分享图片则传null
     */
    public void shareMsg(String activityTitle, String msgTitle, String msgText,
                         String imgPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // A null or empty path sends plain text. A path to a missing file or a directory sets no
        // MIME type and attaches nothing.
        if (imgPath == null || imgPath.equals("")) {
            intent.setType("text/plain"); // 纯文本
        } else {
            File f = new File(imgPath);
            if (f != null && f.exists() && f.isFile()) {
                intent.setType("image/jpg");
                Uri u = Uri.fromFile(f);
                intent.putExtra(Intent.EXTRA_STREAM, u);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, msgTitle);
        intent.putExtra(Intent.EXTRA_TEXT, msgText);
        // NEW_TASK allows the chooser to be started even when the fragment's context is not an
        // activity task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, activityTitle));
    }

	/**
	 * Always returns false, so callers that check it never treat the back press as handled here.
	 */
	public static boolean onBack() {
		return false;
	}
	
	@Override
	public void onDestroy() {
		// Frees the ad view before the fragment's own teardown.
		adsview.onDestroy();
		super.onDestroy();
	}

}
