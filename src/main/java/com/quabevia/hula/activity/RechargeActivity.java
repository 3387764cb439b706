/*
 * Shows the recharge screen: it fills the account field with the stored user id and builds one
 * tappable row per package from the goods JSON kept in OtherConfApp. Each row carries its goodsid,
 * price, name and paytype as a String[] tag, which onClick reads back by index to open
 * RechargeWayActivity. The failure link calls action(), which sends a ConfProtocol request and
 * then rebuilds the rows from the goods JSON stored in OtherConfApp. The loading dialog is the
 * inherited loadingDialog field, shown before the send and dismissed in every callback.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quabevia.framework.network.http.IProviderCallback;
import com.quabevia.framework.network.http.NewPostEntityProvider;
import com.quabevia.hula.app.OtherConfApp;
import com.quabevia.hula.app.UEManager;
import com.quabevia.hula.app.UserConfApp;
import com.quabevia.hula.protocol.ConfProtocol;
import com.quabevia.hula.protocol.pojo.ConfPojo;
import com.quabevia.hula.util.SystemUtil;
import com.quabevia.zxt.R;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 充值界面
 */
public class RechargeActivity extends BaseActivity {
    /**
     * Prefilled with the user id and re-set on every resume; it must hold at least 3 characters
     * before a package can be chosen.
     */
    private EditText accountEditText;// 充值账户

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle(R.string.recharge_title, R.drawable.ic_back, 0, this);
        accountEditText = (EditText) findViewById(R.id.et_account);
        accountEditText.setText(UserConfApp.getUid(this));
        findViewById(R.id.tv_tips).setOnClickListener(this);
        findViewById(R.id.tv_mealfail).setOnClickListener(this);
        // With no stored goods JSON, the layout's own contents of the package list are left as
        // they are.
        String str = OtherConfApp.getGoods(this);
        if (!TextUtils.isEmpty(str)) {
            initMeal(str);
        }
    }

    /**
     * 初始化套餐列表
     *
     * @param str
     */
    private void initMeal(String str) {
        // Parses the goods JSON and adds one inflated row per element. An exception, such as a
        // missing key or a non-array string, stops the loop, and rows added before it stay on
        // screen.
        LinearLayout llyt_meal = (LinearLayout) findViewById(R.id.llyt_meal);
        try {
            JSONArray array = new JSONArray(str);
            if (array == null || array.length() == 0) {
                return;
            }
            // Runs only after a non-empty array is parsed, so a refresh that returns an empty list
            // keeps the old rows.
            llyt_meal.removeAllViews();
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject object = array.getJSONObject(i);
                View view = RelativeLayout.inflate(this, R.layout.item_recharge_meal, null);
                TextView tv_money = (TextView) view.findViewById(R.id.tv_money);
                TextView tv_meal = (TextView) view.findViewById(R.id.tv_meal);
                TextView tv_des = (TextView) view.findViewById(R.id.tv_des);
                View v_line = view.findViewById(R.id.v_item_line);
                // Even and odd positions alternate between two price backgrounds: rows 0, 2, 4 use
                // bg_money1, and rows 1, 3 use bg_money2.
                if (i % 2 == 0) {
                    tv_money.setBackgroundResource(R.drawable.bg_money1);
                } else {
                    tv_money.setBackgroundResource(R.drawable.bg_money2);
                }
                // Hides the divider only under the last row, so a 3-item list shows lines under
                // rows 0 and 1.
                if (i == array.length() - 1) {
                    v_line.setVisibility(View.GONE);
                } else {
                    v_line.setVisibility(View.VISIBLE);
                }
                int money = object.getInt("price");
                // Integer division by 100 gives whole units, so a price of 3000 becomes "30" and
                // 1999 becomes "19".
                String smoney = (money / 100) + "";
                String mealDetail = object.getString("name");// 名称
                String moneyDetail = object.getString("des");// 描述
                String goodsid = object.getString("goodsid");// id
                String paytype = object.getString("paytype");
                tv_money.setText("￥" + smoney);
                tv_meal.setText(mealDetail);
                tv_des.setText(moneyDetail);
                view.setOnClickListener(this);
                // The index order goodsid, money, name, paytype is relied on by the default branch
                // of onClick.
                view.setTag(new String[] {goodsid, smoney, mealDetail, paytype});
                llyt_meal.addView(view);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Overwrites anything typed into the field with the stored uid each time the screen
        // returns, and moves the cursor to the end.
        accountEditText.setText(UserConfApp.getUid(this));
        accountEditText.setSelection(accountEditText.length());
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tips:
                Intent it = new Intent(this, WebViewActivity.class);
                it.putExtra("url", OtherConfApp.getExplainUrl(this));
                it.putExtra("title", R.string.explain_chongzi);
                gotoActivity(it);
                UEManager.onClickEvent("explaincz");// UE
                break;
            case R.id.tv_mealfail:
                action();
                break;
            case R.id.iv_title_left:
                finish();
                break;
            // Any clicked view without one of the ids above reaches this branch, which includes
            // the package rows whose listener is set in initMeal.
            default:
                if (accountEditText.length() < 3) {
                    Toast.makeText(
                            this,
                            accountEditText.length() == 0 ? getText(R.string.input_recharge_account) : getText(R.string.recharge_account_too_short),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                String[] datas = (String[]) v.getTag();
                Intent intc = new Intent(this, RechargeWayActivity.class);
                intc.putExtra("goodsid", datas[0]);
                // The price string from the tag, such as "30", is sent as a double of 30.0.
                intc.putExtra("money", Double.parseDouble(datas[1]));
                intc.putExtra("detail", datas[2]);
                intc.putExtra("paytype", datas[3]);
                intc.putExtra("account", accountEditText.getText().toString());
                gotoActivity(intc);
                UEManager.onClickEvent("recharge2", datas[1]);// UE
                break;
        }
    }

    /**
     * 刷新商品详情
     */
    private void action() {
        loadingDialog = SystemUtil.createLoadingDialog(this, getString(R.string.loading_goods_info));
        loadingDialog.show();
        ConfProtocol confProtocol = new ConfProtocol(UserConfApp.getUid(this), new IProviderCallback<ConfPojo>() {

            @Override
            public void onSuccess(ConfPojo obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                // Ignores the returned pojo and reads the goods JSON back from OtherConfApp, so
                // the refresh shows whatever that store holds after the request.
                String ar = OtherConfApp.getGoods(RechargeActivity.this);
                if (!TextUtils.isEmpty(ar)) {
                    initMeal(ar);
                    showToast(R.string.refresh_success);
                } else {
                    showToast(R.string.refresh_fail);
                }
            }

            @Override
            public void onFailed(int code, String msg, Object obj) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
                if (code == NewPostEntityProvider.ERROR_NETWORK) {
                    showToast(R.string.net_error);
                } else {
                    showToast(R.string.refresh_fail);
                }
            }

            @Override
            public void onCancel() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        });
        confProtocol.send();
    }

}
