/*
 * Shows one earnings record handed over by start(): amount, type text, time and order id, each set
 * into its own TextView when the screen is created.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;

public class PromoterAccountEarningsDetail extends DataLoadActivity {

    /**
     * PromoterOrder travels in the Intent, so it must stay Serializable. The key "dividentData"
     * must match the read in showDetail.
     */
    public static void start(Activity activity, PromoterOrder dividentData) {
        Intent intent = new Intent(activity, PromoterAccountEarningsDetail.class);
        intent.putExtra("dividentData", dividentData);
        activity.startActivity(intent);
    }

    private void showDetail() {
        showSearchText("交易详情");
        // The screen depends on this extra; launched without it, dividentData is null and the
        // setText calls below throw.
        PromoterOrder dividentData = (PromoterOrder) this.getIntent().getSerializableExtra("dividentData");
        TextView tvDivdentMoney = (TextView) findViewById(R.id.account_detail_divident_money);
        TextView tvDvidentType = (TextView) findViewById(R.id.detail_divident_type);
        TextView tvDividentTime = (TextView) findViewById(R.id.detail_divident_time);
        TextView tvDetailDividentMoney = (TextView) findViewById(R.id.detail_divident_deal_money);
        tvDivdentMoney.setText(dividentData.getAmount());
        tvDvidentType.setText(dividentData.getTypeText());
        tvDividentTime.setText(dividentData.getTime());
        tvDetailDividentMoney.setText(dividentData.getOrderId());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_account_item_divident_detail);
        // showDetail must come after setContentView because it looks up views in that layout.
        showDetail();
    }
}
