/*
 * Binds two consecutive items from a shared list into the left and right cells of one of two rows
 * inside a root view, and opens the matching screen when a cell is tapped. bindRow stores the row
 * index, looks up that row's container and cell views, sets the image options and click listeners,
 * then fills the cells from items rowIndex*2 and rowIndex*2+1. A cell with no item is made
 * invisible. A tap opens an ad link when the item's sort value is positive, and otherwise opens
 * the game detail screen for the item's id. The context is cast to Activity on every tap, so it
 * must be an Activity.
 */
package com.privara.fragment.recommend;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privara.R;
import com.privara.activity.games.detail.GameDetailActivity;
import com.privara.libs.utils.ViewUtils;
import com.privara.model2.Item;
import com.privara.module.advert.AdLinkRouter;
import com.privara.tools.image.ImageLoaderHelper;

import java.util.List;

/**
 * 推荐页中一行左右两个游戏的数据绑定帮助类（显示类型）.
 */
class CategoryPairHolder implements View.OnClickListener {
    /**
     * Container searched for ll_layout1 or ll_layout2; it is shared with the other holder bound to
     * the same screen.
     */
    private final View rootView;
    private final Context context;
    private List<Item> games = null;
    /**
     * Picks the row container and the item pair: row 0 shows items 0 and 1, row 1 shows items 2
     * and 3.
     */
    private int rowIndex;
    private RelativeLayout leftLayout;
    private ImageView leftImage;
    private TextView leftTitle;
    private TextView leftType;
    private RatingBar leftScore;
    private TextView leftSize;
    private RelativeLayout rightLayout;
    private ImageView rightImage;
    private TextView rightTitle;
    private TextView rightType;
    private RatingBar rightScore;
    private TextView rightSize;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    public CategoryPairHolder(Context context, View rootView, List<Item> games) {
        this.rootView = rootView;
        this.context = context;
        this.games = games;
    }
    /**
     * Needs leftLayout and rightLayout already set by bindViews, otherwise setOnClickListener
     * fails on a null layout. Images are drawn with a 10dp corner radius.
     */
    private void initLoaders(){
        this.imageLoader = ImageLoader.getInstance();
        imageOptions=ImageLoaderHelper.stubImageRadiusOptions(-1,ViewUtils.dp2px(10));
        leftLayout.setOnClickListener(this);
        rightLayout.setOnClickListener(this);
    }
    /**
     * Returns null for a null list or an index at or past the end. A negative index is not
     * checked.
     */
    private Item getGame(int gameIndex) {
        return(games != null && gameIndex < games.size()) ? games.get(gameIndex) : null;
    }

    /**
     * Any rowIndex other than 0 maps to the second row container. The cell views are found inside
     * that container, so the same child ids can repeat in both rows.
     */
    private void bindViews() {
        View rowView;
        if (rowIndex==0){
            rowView=rootView.findViewById(R.id.ll_layout1);
        }else{
            rowView=rootView.findViewById(R.id.ll_layout2);
        }
        leftLayout = (RelativeLayout) rowView.findViewById(R.id.recommend_left_layout);
        leftImage = (ImageView) leftLayout.findViewById(R.id.recommend_game_img);
        leftTitle = (TextView) leftLayout.findViewById(R.id.recommend_game_title);
        leftType = (TextView) leftLayout.findViewById(R.id.recommend_game_type);
        leftScore = (RatingBar) leftLayout.findViewById(R.id.recommend_game_score);
        leftSize = (TextView) leftLayout.findViewById(R.id.recommend_game_language);
        rightLayout = (RelativeLayout) rowView.findViewById(R.id.recommend_right_layout);
        rightImage = (ImageView) rightLayout.findViewById(R.id.recommend_game_img);
        rightTitle = (TextView) rightLayout.findViewById(R.id.recommend_game_title);
        rightType = (TextView) rightLayout.findViewById(R.id.recommend_game_type);
        rightScore = (RatingBar) rightLayout.findViewById(R.id.recommend_game_score);
        rightSize = (TextView) rightLayout.findViewById(R.id.recommend_game_language);
        initLoaders();
    }

    /**
     * With 3 items and row 1, left is item 2; the check 3 < 3 fails, so right stays null and the
     * right cell is hidden. INVISIBLE keeps the hidden cell's space, so the left cell does not
     * move.
     */
    private void bindData() {
        Item left = getGame(rowIndex * 2);
        Item right = null;
        if (rowIndex * 2 + 1 < getGameCount()) {
            right = getGame(rowIndex * 2 + 1);
        }
        if (left != null) {
            leftLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(left.getImageUrl(), leftImage,imageOptions);
            leftTitle.setText(left.getName());
            leftType.setText("类型：" + left.getColor());
            // parseFloat throws on a null or non-numeric string, which would abort binding of the
            // rest of the row.
            leftScore.setRating(Float.parseFloat(left.getLink()));
            leftSize.setText("大小：" + left.getIcon());
        } else {
            leftLayout.setVisibility(View.INVISIBLE);
        }
        if (right != null) {
            rightLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(right.getImageUrl(), rightImage,imageOptions);
            rightTitle.setText(right.getName());
            rightType.setText("类型：" + right.getColor());
            rightScore.setRating(Float.parseFloat(right.getLink()));
            rightSize.setText("大小：" + right.getIcon());
        } else {
            rightLayout.setVisibility(View.INVISIBLE);
        }
    }


    private int getGameCount() {
        return(games == null) ? 0 : games.size();
    }


    /**
     * bindViews must run before bindData, because bindData writes into the views it finds. Each
     * call looks the views up again and registers this holder as their click listener.
     */
    public void bindRow(int rowIndex) {
        this.rowIndex = rowIndex;
        bindViews();
        bindData();
    }

    @Override
    public void onClick(View view) {
        Item item;
        switch (view.getId()) {
            case R.id.recommend_left_layout:
                item=getGame(rowIndex * 2);
                if (item != null) {
                    // A positive sort value routes through the ad-link dispatcher with the item's
                    // target; zero or negative opens the detail page by id.
                    if(item.getSort()>0){
                        AdLinkRouter.dispatchAdLink((Activity)context, item.getSort(), item.getTarget());
                    }else{
                        GameDetailActivity.startGameDetail((Activity) context, item.getId());
                    }
                }
                break;
            case R.id.recommend_right_layout:
                // Lets through an index equal to the count, but in that case getGame returns null
                // and the null check below skips the tap.
                if (rowIndex * 2 + 1 <= getGameCount()) {
                    item=getGame(rowIndex * 2 + 1);
                    if (item != null) {
                        if(item.getSort()>0){
                            AdLinkRouter.dispatchAdLink((Activity)context, item.getSort(), item.getTarget());
                        }else{
                            GameDetailActivity.startGameDetail((Activity) context, item.getId());
                        }
                    }
                }
                break;
        }
    }
}
