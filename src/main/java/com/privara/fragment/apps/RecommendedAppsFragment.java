/*
 * Shows a horizontal row of at most four recommended games, each as a logo and a name.
 * onCreateView inflates the root and prepares the image loader. onActivityCreated finds the row
 * container, binds the root click, builds the RecommendGameScheduler and issues the first request.
 * onPageInit requests again. Each successful result rebuilds the row through showGames. A click on
 * the root or on any item opens GoodAppsActivity.
 */
package com.privara.fragment.apps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.more.GoodAppsActivity;
import com.privara.base.activity.BaseActivity;
import com.privara.base.fragment.BaseFragment;
import com.privara.game.state.Attachment;
import com.privara.libs.utils.ViewUtils;
import com.privara.module.advert.RecommendGameScheduler;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

public class RecommendedAppsFragment extends BaseFragment implements View.OnClickListener {
    private RecommendGameScheduler gameLoader;
    private LinearLayout gameContainer;
    /**
     * Holds the latest successful result, which is only passed straight to showGames.
     */
    private List<Attachment> games;
    private View rootView;

    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    private void addGameView(Attachment game, int index) {
        View fgView = LayoutInflater.from(getActivity()).inflate(R.layout.fg_benefit_game_pager_item, null);
        TextView nameText = (TextView) fgView.findViewById(R.id.text_game_name);
        ImageView logoImg = (ImageView) fgView.findViewById(R.id.image_game_icon);

        nameText.setVisibility(View.VISIBLE);

        nameText.setTextColor(getResources().getColor(R.color.black_404));

        nameText.setText(game.getPath());

        imageLoader.displayImage(game.getLabel(), logoImg, imageOptions);
        // The item is inflated without a parent, so its XML layout params are dropped. Width 0
        // with weight 1 makes the items split the row evenly: three games each get a third.
        LinearLayout.LayoutParams fgParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F);
        fgView.setLayoutParams(fgParams);

        fgView.setOnClickListener(this);
        // -1 equals View.NO_ID. The index tag is stored, but onClick reads neither the id nor the
        // tag.
        fgView.setId(-1);
        fgView.setTag(index);
        gameContainer.addView(fgView);
    }

    private void showGames(List<Attachment> data) {
        // Returns without touching any view when BaseActivity.isActivityAlive reports the host as
        // not alive.
        if (!BaseActivity.isActivityAlive(getActivity())) return;
        // Clearing first keeps a second result, for example from onPageInit after
        // onActivityCreated, from adding a duplicate row.
        gameContainer.removeAllViews();

        int size = 0;
        // An empty list leaves the row empty and leaves the parent's visibility as it was. With
        // data, rootView must have a ViewGroup parent, which is then shown.
        if ((size = data.size()) > 0) {
            // 此处显示整个cell
            ((ViewGroup) rootView.getParent()).setVisibility(View.VISIBLE);

            // Caps the row at four: six games show the first four, with indices 0 to 3.
            if (size <= 4) {
                for (int i = 0; i < size; i++) {
                    addGameView(data.get(i), i);
                }
            } else {
                for (int i = 0; i < 4; i++) {
                    addGameView(data.get(i), i);
                }
            }
        }
    }

    private void bindClickListeners() {
        rootView.setOnClickListener(this);
    }

    private void initGameLoader() {
        gameLoader = new RecommendGameScheduler() {
            @Override
            protected void onSuccess(List<Attachment> data, boolean isCache, boolean needRefresh) {
                games = data;
                showGames(games);
            }
        };

    }

    @Override
    public void onPageInit() {
        // Relies on gameLoader having been created in onActivityCreated().
        gameLoader.loadRecommendGames();

        super.onPageInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The image loader and options are set here, before onActivityCreated() starts the loader whose results
        // use them.
        rootView = inflater.inflate(R.layout.fg_recommended_apps, null);
        imageLoader = ImageLoader.getInstance();
        imageOptions = ImageLoaderHelper.stubImageRadiusOptions(-1, ViewUtils.dp2px(10.0F));
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // gameContainer has to be set before the loader starts, because showGames writes into it.
        gameContainer = (LinearLayout) rootView.findViewById(R.id.ll_content);
        bindClickListeners();

        initGameLoader();

        gameLoader.loadRecommendGames();
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the same screen, whichever view was tapped.
        Intent intent = new Intent(getActivity(), GoodAppsActivity.class);
        getActivity().startActivity(intent);
    }
}
