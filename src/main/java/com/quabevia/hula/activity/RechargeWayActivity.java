/*
 * Reads the package's id, price, account, detail text and allowed pay types from the starting
 * intent. It shows only the card rows whose constant is among those pay types, and forwards the
 * chosen card type with the package data to RechargeCardActivity.
 */
package com.quabevia.hula.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quabevia.hula.util.Constant;
import com.quabevia.zxt.R;

import java.util.Arrays;
import java.util.List;

/**
 * 充值方式界面. Lists the card payments that the package chosen in RechargeActivity takes and hands it
 * on to RechargeCardActivity.
 */
public class RechargeWayActivity extends BaseActivity {
    /**
     * These three are read from the intent only to be passed on in gotoCard.
     */
    private String goodsid;
    private double money;
    private String account;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_way);
        setTitle(R.string.recharge_way_title, R.drawable.ic_back, 0, this);

        Intent it = getIntent();
        goodsid = it.getStringExtra("goodsid");
        // A missing money extra gives 0, shown as "0.0元".
        money = it.getDoubleExtra("money", 0);
        account = it.getStringExtra("account");

        ((TextView) findViewById(R.id.tv_way_detail)).setText(it.getStringExtra("detail"));
        // Shown as RechargeCardActivity shows the amount, e.g. 10.0元.
        ((TextView) findViewById(R.id.tv_way_money)).setText(money + "元");

        // Only the ways that the package's comma-separated paytype lists are shown.
        List<String> ways = Arrays.asList(String.valueOf(it.getStringExtra("paytype")).split(","));
        // Matching is exact: with no paytype extra the list holds only "null" and every row is
        // hidden, and a space as in "a, b" hides the second way.
        showWay(R.id.rl_way_deyx, Constant.CARD_DEYX, ways);
        showWay(R.id.rl_way_cmcc, Constant.CMCC, ways);
        showWay(R.id.rl_way_unicom, Constant.UNICOM, ways);
    }

    private void showWay(int id, String way, List<String> ways) {
        View row = findViewById(id);
        row.setVisibility(ways.contains(way) ? View.VISIBLE : View.GONE);
        // The listener is set on hidden rows as well; a GONE view receives no taps.
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row passes its card constant and the string resource of its name; rows have no
        // other action.
        switch (v.getId()) {
        case R.id.rl_way_deyx:
            gotoCard(Constant.CARD_DEYX, R.string.card_deyx);
            break;
        case R.id.rl_way_cmcc:
            gotoCard(Constant.CMCC, R.string.card_cmcc);
            break;
        case R.id.rl_way_unicom:
            gotoCard(Constant.UNICOM, R.string.card_unicom);
            break;
        case R.id.iv_title_left:
            finish();
            break;
        }
    }

    /**
     * RechargeCardActivity reads these extras only when cardType is present.
     */
    private void gotoCard(String cardType, int cardname) {
        Intent intent = new Intent(this, RechargeCardActivity.class);
        intent.putExtra("cardType", cardType);
        // The string resource id is passed, not the text.
        intent.putExtra("cardname", cardname);
        intent.putExtra("account", account);
        intent.putExtra("goodsid", goodsid);
        intent.putExtra("money", money);
        gotoActivity(intent);
    }
}
