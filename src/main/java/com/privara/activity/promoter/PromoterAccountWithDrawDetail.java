/*
 * Shows one withdrawal record carried in the launching Intent: amount, payout account, a fixed
 * type label, a status text chosen from the numeric status, creation time and request id.
 */
package com.privara.activity.promoter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.promoter.model.PromoterOrder;
import com.privara.base.activity.DataLoadActivity;

/**
 * 提现记录明细
 */
public class PromoterAccountWithDrawDetail extends DataLoadActivity {

    /**
     * PromoterOrder travels as a Serializable extra under "withdrawData", the key showDetail reads
     * back.
     */
    public static void start(Activity activity, PromoterOrder withdrawData) {
        Intent intent = new Intent(activity, PromoterAccountWithDrawDetail.class);
        intent.putExtra("withdrawData", withdrawData);
        activity.startActivity(intent);
    }

    private void showDetail() {
        showSearchText("交易详情");
        PromoterOrder withdrawData = (PromoterOrder) this.getIntent().getSerializableExtra("withdrawData");
        TextView tvWithdrawMoney = (TextView) findViewById(R.id.account_detail_withdraw_money);
        TextView tvPaymentAccount = (TextView) findViewById(R.id.account_detail_user);
        TextView tvAccountType = (TextView) findViewById(R.id.account_detail_type);
        TextView tvAccountState = (TextView) findViewById(R.id.account_detail_state);
        TextView tvPaymentTime = (TextView) findViewById(R.id.account_detail_time);
        TextView tvDealMoney = (TextView) findViewById(R.id.account_detail_deal_money);
        tvWithdrawMoney.setText(withdrawData.getWithdrawAmount());
        tvPaymentAccount.setText(withdrawData.getCreator());
        tvAccountType.setText("提现");
        // Status 0 shows the submitting text, 1 the success text and 2 the failure text; any other
        // value leaves the state view with its layout text.
        if (withdrawData.getStatus() == 0) {
            tvAccountState.setText("提现申请正在提交");
        } else if (withdrawData.getStatus() == 1) {
            tvAccountState.setText("提现申请提交成功");
        } else if (withdrawData.getStatus() == 2) {
            tvAccountState.setText("提现申请提交失败");
        }
        tvPaymentTime.setText(withdrawData.getCreateTime());
        tvDealMoney.setText(withdrawData.getRequestId());
        // This call replaces the creator text set above, so the account view ends up showing the
        // payout account.
        tvPaymentAccount.setText(withdrawData.getPayAccount());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.at_account_item_withdraw_detail);
        // showDetail must come after setContentView because it looks up views in that layout.
        showDetail();
    }
}
