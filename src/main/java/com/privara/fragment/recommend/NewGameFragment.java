/*
 * Shows home games in two rows of two using RecommendPairHolder, and lets the header open the
 * new-game list. onActivityCreated wires the header, creates the callback and calls
 * requestHomeGames(4); onPageInit calls it again. On success, two holders share the delivered list
 * and bind rows 0 and 1 of the same layout, so items 0–3 are shown and any further items are
 * ignored. A header tap starts NewGameActivity with type 1 and pageIndex 2 and logs a module
 * click.
 */
package com.privara.fragment.recommend;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.privara.R;
import com.privara.activity.games.newgame.NewGameActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.model2.Item;
import com.privara.module.game.HomeGameScheduler;
import com.privara.tools.Analytics;

import java.util.List;

public class NewGameFragment extends BaseFragment implements View.OnClickListener {

    private View contentView;
    private HomeGameScheduler gameListLoader;

    private void initCallback(){
        this.gameListLoader=new HomeGameScheduler(){

            @Override
            protected void onSuccess(List<Item> items,boolean isLocal,boolean isTimeout) {
                // Both holders search the same contentView, and the row index picks ll_layout1 or
                // ll_layout2 and items 0–1 or 2–3.
                RecommendPairHolder holder1 =new RecommendPairHolder(getHostActivity(), contentView,items);
                RecommendPairHolder holder2 =new RecommendPairHolder(getHostActivity(), contentView,items);
                holder1.bindRow(0);
                holder2.bindRow(1);
            }
        };
    }

    private void initTitle(View contentView) {
        RelativeLayout title=(RelativeLayout)contentView.findViewById(R.id.rl_title);
        title.setOnClickListener(this);
    }

    @Override
    public void onPageInit() {
        // Needs gameListLoader, which onActivityCreated creates.
        this.gameListLoader.requestHomeGames(4);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fg_recommend_new_game, null);
        this.contentView=view;
        return this.contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTitle(contentView);
        // Creates gameListLoader, so it must precede requestHomeGames.
        initCallback();
        this.gameListLoader.requestHomeGames(4);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.rl_title:
                intent=new Intent(getHostActivity(),NewGameActivity.class);
                // The new-game screen is started with type 1 and pageIndex 2 as extras.
                intent.putExtra("type",1);
                intent.putExtra("pageIndex",2);
                getHostActivity().startActivity(intent);
                Analytics.trackModuleClick("新游表");
                break;
        }
    }

}
