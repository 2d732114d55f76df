/*
 * Shows the money ranking list in a fragment, above a header for the current user. The header
 * shows avatar, nickname, level, sex, balance and ranking position. fillUserHeader fills the
 * header from UserCenter and BalanceManager when the screen opens. It runs again whenever the
 * "moneyaccout" local broadcast arrives. The receiver is registered in onCreate and unregistered
 * in onDestroy, so updates reach the header only while the activity exists.
 */
package com.privara.activity.shop;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privara.R;
import com.privara.activity.CommonActivity;
import com.privara.activity.CommonTransActivity;
import com.privara.activity.community.adapter.CommunityTopicAdapter;
import com.privara.base.activity.BaseActivity;
import com.privara.fragment.rank.MoneyRankFragment;
import com.privara.libs.view.RoundImage;
import com.privara.module.mall2.BalanceManager;
import com.privara.module.user.User;
import com.privara.module.user.UserCenter;
import com.privara.tools.ActionReceiver;
import com.privara.tools.LocalBroadcastHelper;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * app风云榜
 */
public class RanksActivity extends BaseActivity {

    private View rankLayout;
    private RoundImage avatarImage;
    private ImageView sexTag;
    private ImageView levelTag;
    private TextView nameText;
    private TextView accountText;
    private TextView rankNumText;
    private TextView noRankText;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.at_moneyrank);
      rankLayout=findViewById(R.id.rl_rank);
       avatarImage = (RoundImage) findViewById(R.id.iv_avatar);
       sexTag=(ImageView)findViewById(R.id.iv_sextag);
       levelTag=(ImageView)findViewById(R.id.iv_lvltag);

      nameText=(TextView)findViewById(R.id.tv_name);
      accountText=(TextView)findViewById(R.id.tv_account);
      rankNumText=(TextView)findViewById(R.id.tv_sortnum);
      noRankText=(TextView)findViewById(R.id.tv_norank);
    TextView incomeBtn = (TextView)findViewById(R.id.tv_btn);

      // refreshListener is a field initialised when the object is constructed, so it is already
      // set when registered here.
      LocalBroadcastHelper.register(refreshListener, "moneyaccout");
      // The ranking list itself lives in MoneyRankFragment, placed in the fl_ranklist container.
      getSupportFragmentManager().beginTransaction().replace(R.id.fl_ranklist, new MoneyRankFragment()).commit();
      fillUserHeader();

      incomeBtn.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Opens CommonActivity with 19, the same target the exchange dialog's earn button
              // uses.
              CommonActivity.start(RanksActivity.this,19);
          }
      });
      avatarImage.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              // Tapping the avatar opens CommonTransActivity with 4.
              CommonTransActivity.start(RanksActivity.this,4);
          }
      });
  }

    private void fillUserHeader() {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        com.nostra13.universalimageloader.core.DisplayImageOptions imgOptions = ImageLoaderHelper.defaultOptions();
        final User user = UserCenter.getInstance().getCurrentUser();
        // With no logged-in user the whole header is hidden and nothing else is read.
        if (user != null) {
            rankLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(user.getAvatar(), avatarImage, imgOptions);
            nameText.setText(user.getNickName());
            CommunityTopicAdapter.setLevelIcon(levelTag,user.getLevelName());

            // Sex 1 shows the male icon, 2 the female icon; any other value hides the icon but
            // keeps its space.
            if (1 == user.getSex()) {
                sexTag.setVisibility(View.VISIBLE);
                sexTag.setImageResource(R.drawable.ic_sex_man);
            } else if (2 == user.getSex()) {
                sexTag.setVisibility(View.VISIBLE);
                sexTag.setImageResource(R.drawable.ic_sex_women);
            } else {
                sexTag.setVisibility(View.INVISIBLE);
            }
            accountText.setText(String.format("%d", BalanceManager.getInstance().getMoney()));
            int selectIndex = BalanceManager.getInstance().getSelectedIndex();
            // A positive index is shown as the rank, for example 3 shows "3"; zero or below shows
            // the no-rank text instead.
            if (selectIndex > 0) {
                noRankText.setVisibility(View.INVISIBLE);
                rankNumText.setVisibility(View.VISIBLE);
                rankNumText.setText(String.format("%d", selectIndex));
            } else {
                noRankText.setVisibility(View.VISIBLE);
                rankNumText.setVisibility(View.INVISIBLE);
            }
        }else{
            rankLayout.setVisibility(View.GONE);
        }
    }
    /**
     * The action string is ignored; every broadcast re-reads all header data.
     */
    private final ActionReceiver refreshListener = new ActionReceiver() {
        @Override
        public void onAction(String action) {
            fillUserHeader();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters before teardown so later broadcasts do not call fillUserHeader on a
        // destroyed activity.
        LocalBroadcastHelper.unregister(refreshListener);
        super.onDestroy();
    }
}
