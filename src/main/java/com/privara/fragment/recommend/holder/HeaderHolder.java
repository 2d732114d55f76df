/*
 * Drives the list header that shows up to three round game images and opens an ad link when
 * tapped. bindView must run first: it finds the header inside the given content view, sets the
 * click listener, frames the images and creates the GameListLoader callback, and both reload and
 * setHeaderAlpha use the fields it sets. Each reload asks the loader for game records and fills
 * the images from the first three results. setHeaderAlpha fades the header and hides it once it is
 * almost transparent.
 */
package com.privara.fragment.recommend.holder;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.libs.utils.ViewUtils;
import com.privara.libs.view.RoundImage;
import com.privara.game.state.GameRecord;
import com.privara.module.advert.AdLinkRouter;
import com.privara.module.game2.GameListLoader;

import java.util.List;

public class HeaderHolder implements View.OnClickListener {
    private Activity activity;
    private View headerView;

    private ImageLoader imageLoader;
    private GameListLoader callback;

    private RoundImage img1;
    private RoundImage img2;
    private RoundImage img3;

    public HeaderHolder(Activity activity) {
        this.activity = activity;
    }

    public View bindView(View contentView) {
        headerView = contentView.findViewById(R.id.rl_header);
        headerView.setOnClickListener(this);
        // 赋值头像
        img1 = (RoundImage) headerView.findViewById(R.id.riv1);
        img2 = (RoundImage) headerView.findViewById(R.id.riv2);
        img3 = (RoundImage) headerView.findViewById(R.id.riv3);
        // Each round image gets a white frame dp2px(2) pixels wide.
        img1.setFrame(ViewUtils.dp2px(2), Color.WHITE);
        img2.setFrame(ViewUtils.dp2px(2), Color.WHITE);
        img3.setFrame(ViewUtils.dp2px(2), Color.WHITE);
        // 初始化ImageLoader
        imageLoader = ImageLoader.getInstance();
        callback = new GameListLoader() {
            @Override
            protected void onResult(List<GameRecord> result) {
                int size = result.size();
                // Only the first three records are used. Slots beyond the result count turn
                // INVISIBLE rather than GONE, so the row keeps its width. With two results, img1
                // and img2 show and img3 is hidden.
                img1.setVisibility(size > 0 ? View.VISIBLE : View.INVISIBLE);
                img2.setVisibility(size > 1 ? View.VISIBLE : View.INVISIBLE);
                img3.setVisibility(size > 2 ? View.VISIBLE : View.INVISIBLE);
                if (size > 0) {
                    imageLoader.displayImage(result.get(0).getGameInfo().getImageUrl(), img1);
                }
                if (size > 1) {
                    imageLoader.displayImage(result.get(1).getGameInfo().getImageUrl(), img2);
                }
                if (size > 2) {
                    imageLoader.displayImage(result.get(2).getGameInfo().getImageUrl(), img3);
                }
            }

            @Override
            protected void onFailure(int errorNo, String errorMessage) {
                // A failed load hides all three images instead of keeping the previous ones.
                img1.setVisibility(View.INVISIBLE);
                img2.setVisibility(View.INVISIBLE);
                img3.setVisibility(View.INVISIBLE);
            }
        };
        return headerView;
    }

    public void reload() {
        callback.load(false, false);
    }

    public void setHeaderAlpha(float alpha) {
        headerView.setAlpha(alpha);
        // Below 0.05 the header leaves the layout and no longer takes taps. For example, alpha
        // 0.03 gives GONE, while 0.05 or above gives VISIBLE.
        if (alpha < 0.05f) {
            headerView.setVisibility(View.GONE);
        } else {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        AdLinkRouter.dispatchAdLink(activity, 29, "");
    }
}
