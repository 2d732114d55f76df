/*
 * Shows one video article in a ListView. The list header holds the embedded WebView video, cover,
 * info, intro, up and down buttons and a related-games block; the rows are comments; the footer
 * invites a new comment. onCreate wires every view from the inflated header and footer, registers
 * downloadReceiver and starts loadTask on a background thread. The bind methods then fill views
 * from article, games, commentsSource and commentCount, and because they touch views they must run
 * on the UI thread. Each resume after the first reruns loadTask with needRefresh false, so the
 * data refreshes but the video page is not reloaded.
 */
package com.privara.activity.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;
import com.privara.R;
import com.privara.activity.more.ShareActivity;
import com.privara.adapter.CommentAdapter;
import com.privara.base.activity.BaseActivity;
import com.privara.constants.AppConstants;
import com.privara.contacts.UserSession;
import com.privara.libs.model.ArticleItem;
import com.privara.libs.model.Comment;
import com.privara.libs.model.GameInfo;
import com.privara.libs.utils.ImageLoadListener;
import com.privara.libs.utils.ImageOptionsFactory;
import com.privara.libs.utils.ListUtils;
import com.privara.libs.view.BlocksClickRelativeLayout;
import com.privara.libs.view.VideoChromeClient;
import com.privara.libs.view.VideoEnabledWebView;
import com.privara.util.ImageUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({ "NewApi", "InlinedApi" }) 
public class VideoDetailActivity extends BaseActivity {
    private View headerView;
	private CommentAdapter commentAdapter;
	private ImageLoader cacheHelper;
    private BlocksClickRelativeLayout blocksLayout;
    // Decides the footer in bindComments; it is separate from article.getCommentCount(), which
    // fills the count label.
    int commentCount;
    private ImageView coverImage;
    ArticleItem article;
    private TextView commentCountText;
    // comments is the list handed to CommentAdapter and is refilled in place; commentsSource is
    // what bindComments copies from and must be set before it runs.
    List comments;
    List commentsSource;
    private RelativeLayout bottomBar;
    ImageView backgroundImage;
    private FrameLayout relatedFrame;
    private TextView infoText;
    private ListView listView;
    private View footerView;
    private TextView footerText;
    private ImageView footerIcon;
    private TextView introText;
    private FrameLayout videoContainer;
    // Related games as GameInfo items. Null or empty hides the related block, one item shows the
    // single layout, and two or more show up to four thumbnails.
    List games;
    String title;
    private LinearLayout multiLayout;
    private ImageView progressIcon;
    private TextView emptyText;
    private RelativeLayout singleLayout;
    private ImageView playIcon;
    private ImageView singleThumb;
    private TextView singleTitle;
    private TextView singleScore;
    private TextView singleCommentCount;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private VideoEnabledWebView webView;
    private TextView upText;
    private TextView authorText;
    private TextView downText;
    // Keeps the first onResume from starting a second load right after the one onCreate started.
    private boolean firstResume = true;
    private RelativeLayout headerRoot;
    // True for the first load and in loadVideo; later resumes set it false so bindVideoInfo does
    // not reload the video URL into the WebView.
    private boolean needRefresh = true;
    // Shared placeholder options for every related-game icon, in both the single layout and the
    // thumbnails.
    private DisplayImageOptions placeholderOptions = ImageOptionsFactory.create(R.drawable.group_image_default_small, 15);
    private final int MSG_DATA = 1;
    private final int MSG_IMAGE = 2;
    private final int MSG_COMMENTS = 3;
    
    // Bound to the thread that creates the activity, with messages going to
    // VideoDetailHandlerCallback.
    Handler handler = new Handler(new VideoDetailHandlerCallback(this));
    
    /** 视频数据加载任务 */
    Runnable loadTask = new VideoDetailLoadTask(this);
    /** 下载完成广播接收者 */
    BroadcastReceiver downloadReceiver=new DownloadCompleteReceiver(this);
	
	/**
	 * 加载数据
	 * @param vid   - 视频id
	 */
	private void loadVideo(int vid)
    {
	    // Switches the screen to another video. The video URL will be reloaded, a new ArticleItem
	    // replaces the old one, and commentAdapter is dropped so the next bindComments builds a
	    // fresh adapter instead of notifying the old one.
	    needRefresh=true;
        setVisibilities(View.GONE,View.VISIBLE,View.GONE);///< 设置界面显示
        ImageUtils.startLoading(backgroundImage);
        article = new ArticleItem(vid);
        commentAdapter= null;
        new Thread(loadTask).start();
    }
	
	/**
     * @param listVisibility - 列表显示状态
     * @param bottomVisibility - 底部栏显示状态
     * @param progressVisibility - 加载图标显示状态
     */
    private void setVisibilities(int listVisibility,int bottomVisibility, int progressVisibility)
    {
        listView.setVisibility(listVisibility);
        bottomBar.setVisibility(bottomVisibility);
        progressIcon.setVisibility(progressVisibility);
    }

    /**
     * 入口
     * 
     * @param currentActivity - 当前Activity,为跳转起始点
     * @param title - 视频标题
     * @param vid - 视频id
     * @param animeIn - 动画
     * @param animeOut - 动画
     */
    public static void launch(Activity currentActivity,int vid,String title,int type,int animeIn,int animeOut)
    {
        // A null currentActivity does nothing; the transition is overridden only when neither
        // animation id is -1.
        if(currentActivity!=null)
        {
            Intent intent = new Intent(currentActivity,VideoDetailActivity.class);
            intent.putExtra("vid", vid);    ///< 传入视频Id
            intent.putExtra("title", title);    ///< 传入视频标题
            intent.putExtra("type", type);     ///< 传入类型
            currentActivity.startActivity(intent);
            if (animeIn != -1 && animeOut != -1)
                currentActivity.overridePendingTransition(animeIn, animeOut);
        }
    }

    /**
     * 绑定视频信息
     */
    final void bindVideoInfo()
    {
        // Reads article and games only: article must already hold loaded data, while games may be
        // null.
        setTitleText(article.getTitle());		///< 设置视频title
        DisplayImageOptions options = ImageOptionsFactory.create(R.drawable.vide_image_default_middle);
        cacheHelper.displayImage(article.getImageUrl(), coverImage, options, new ImageLoadListener());
        infoText.setText(new StringBuilder(String.valueOf(article.getDate())).append(" | 浏览：").append(article.getViewCount()).toString());
        authorText.setText("小编："+article.getEditor());
        introText.setText("导语：" + article.getIntro());
        if(needRefresh)
        {
            // Reloads only when needRefresh is true, so refreshes on resume update texts and
            // counts but leave the loaded page in the WebView as it is.
            webView.loadUrl(article.getVideoUrl());
        }
        commentCountText.setText("（"+article.getCommentCount()+"）");
        // Null and empty lists both hide relatedFrame and set the empty text. A list of 3, for
        // example, takes the multi branch: three thumbnails are filled and the multi layout is
        // shown.
        if (games != null)
        {
            if (games.size() != 0)
            {
                if (games.size() > 1)
                {
                    bindThumbnails();
                    multiLayout.setVisibility(View.VISIBLE);
                    singleLayout.setVisibility(View.GONE);
                }
                else
                {
                    GameInfo game = (GameInfo) games.get(0);
                    cacheHelper.displayImage(game.getIconUrl(), singleThumb, placeholderOptions, new ImageLoadListener());
                    // The play button is shown and wired only for a playable game; otherwise it is
                    // hidden.
                    if (game.isPlayable())
                    {
                        playIcon.setVisibility(View.VISIBLE);
                        playIcon.setOnClickListener(new GamePlayClickListener(this, game));
                    }
                    else
                    {
                        playIcon.setVisibility(View.GONE);
                    }
                    singleTitle.setText(game.getName());
                    singleScore.setText(new StringBuilder(String.valueOf(game.getScore())).append("分").toString());
                    singleCommentCount.setText(new StringBuilder(String.valueOf(game.getCommentCount())).append("条评论").toString());
                    multiLayout.setVisibility(View.GONE);
                    singleLayout.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                relatedFrame.setVisibility(View.GONE); ///< 相关游戏没有时隐藏游戏模块
                emptyText.setText("暂无相关游戏。");
            }
                
        }
        else
        {
            relatedFrame.setVisibility(View.GONE); ///< 相关游戏没有时隐藏游戏模块
            emptyText.setText("暂无相关游戏。");
        }

        ///< 顶
        if (article.getUpState() > 0)
        {
            // Reached only when getUpState() is above 0; zero or less makes the button not
            // clickable and uses the other colour resource.
            upText.setOnClickListener(new VideoUpClickListener(this));
            upText.setTextColor(getResources().getColor(2130838126));
        }
        else
        {
            upText.setClickable(false);
            upText.setTextColor(getResources().getColor(2130838127));
        }
        
        ///< 踩
        if (article.getDownState() > 0)
        {
            // Same rule for the down button, driven by getDownState().
            downText.setOnClickListener(new VideoDownClickListener(this));
            downText.setTextColor(getResources().getColor(2130838126));
        }
        else
        {
            downText.setClickable(false);
            downText.setTextColor(getResources().getColor(2130838127));
        }
    }

    /**
     * 绑定评论信息
     */
    final void bindComments()
    {
        // The same list object is cleared and refilled rather than replaced, so the instance given
        // to CommentAdapter on the first bind is the one later refreshed by notifyDataSetChanged.
        if(comments == null)
            comments = new ArrayList();
        else
            ListUtils.clearList(comments);
        
        // Every entry of commentsSource is copied in order; a null commentsSource throws
        // NullPointerException here.
        for(Iterator iterator=commentsSource.iterator();iterator.hasNext();)
        {
            Comment comment = (Comment)iterator.next();
            comments.add(comment);
        }
        
        if(commentAdapter != null)
        {
        	commentAdapter.notifyDataSetChanged();
        }
        else
        {
            try
            {
                // If building the adapter fails, the error is printed and commentAdapter stays
                // null, so the next bindComments tries again.
                commentAdapter = new CommentAdapter(this, UserSession.getUserId(), comments, AppConstants.VIDEO_COMMENT_TYPE, 0, R.drawable.active_level_img);
                listView.setAdapter(commentAdapter);
                listView.setOnItemClickListener(new CommentItemClickListener(this));
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        
        // A commentCount of 0 or less shows only the write icon. From 1 to 3 the "撰写评论" text
        // shows; 5, for example, shows "看看其他玩家还说了啥". Every case uses WriteCommentClickListener.
        if(commentCount <= 0)
        {
            footerText.setVisibility(8);
            footerIcon.setVisibility(0);
            footerIcon.setOnClickListener(new WriteCommentClickListener(this));
        }
        else
        {
            footerText.setVisibility(0);
            footerIcon.setVisibility(8);
            footerText.setOnClickListener(new WriteCommentClickListener(this));
            if(commentCount <= 3)
                footerText.setText("撰写评论  >>");
            else
                footerText.setText("看看其他玩家还说了啥  >>");
        }
        // Sets the header count label again from article.getCommentCount(), so it matches the
        // article after comments are rebound.
        commentCountText.setText((new StringBuilder("（")).append(article.getCommentCount()).append("）").toString());
    }

    /**
     * 绑定相关游戏缩略图信息
     */
    private void bindThumbnails()
    {
        // games must be non-null. Only indexes 0 to 3 have thumbnail views, so with 6 games the
        // indexes 4 and 5 fall to default and are skipped.
        int size = games.size();
        for(int i=0;i<size;i++)
        {
            switch(i)
            {
                case 0:
                    cacheHelper.displayImage(((GameInfo)games.get(i)).getIconUrl(), thumb1, placeholderOptions, new ImageLoadListener());
                    break;
                case 1:
                    cacheHelper.displayImage(((GameInfo)games.get(i)).getIconUrl(), thumb2, placeholderOptions, new ImageLoadListener());
                    break;
                case 2:
                    cacheHelper.displayImage(((GameInfo)games.get(i)).getIconUrl(), thumb3, placeholderOptions, new ImageLoadListener());
                    break;
                case 3:
                    cacheHelper.displayImage(((GameInfo)games.get(i)).getIconUrl(), thumb4, placeholderOptions, new ImageLoadListener());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 绑定相关游戏单击事件
     */
    final void bindThumbnailClicks()
    {
        // games must be non-null. Binds clicks for the same first four games; singleLayout, which
        // bindVideoInfo shows for a single game, also opens the first game.
        int size = games.size();
        
        if(size > 0)
        {
            singleLayout.setOnClickListener(new RelatedGameClickListener(this,((GameInfo)games.get(0)).getGameId()));
            thumb1.setOnClickListener(new RelatedGameClickListener(this,((GameInfo)games.get(0)).getGameId()));
        }
        
        if(size > 1)
        {
            thumb2.setOnClickListener(new RelatedGameClickListener(this,((GameInfo)games.get(1)).getGameId()));
        }
        
        if(size > 2)
        {
            thumb3.setOnClickListener(new RelatedGameClickListener(this,((GameInfo)games.get(2)).getGameId()));
        }
        
        if(size > 3)
        {
            thumb4.setOnClickListener(new RelatedGameClickListener(this,((GameInfo)games.get(3)).getGameId()));
        }
    }

    @Override
    public void onRightButtonClick()
    {
        Intent intent = new Intent(this,ShareActivity.class);
        // The share screen receives share_type 10 and the article id as linkid.
        intent.putExtra("share_type", 10);
        intent.putExtra("linkid", article.getId());
        startActivity(intent);
        overridePendingTransition(R.anim.activity_go, R.anim.activity_turn);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videodetail);   ///< 载入界面
        titleBar.setRightButtonResource(2131099896);
        Intent intent = getIntent();
        // vid and type fall back to 0 when the extras are missing.
        article = new ArticleItem(intent.getIntExtra("vid", 0));
        article.setType(intent.getIntExtra("type", 0));
        setTitleText(intent.getStringExtra("title"));
        cacheHelper = ImageLoader.getInstance();///< 获取单例实例
        videoContainer = (FrameLayout)findViewById(R.id.videowebview_container);
        progressIcon = (ImageView)findViewById(R.id.videodetail_progress);
        listView = (ListView)findViewById(R.id.videolistview);
        headerView = LayoutInflater.from(this).inflate(R.layout.header_video_detail,null);
        headerRoot = (RelativeLayout)headerView.findViewById(R.id.headerroot);
        emptyText = (TextView)headerView.findViewById(R.id.video_empty_text);
        coverImage = (ImageView)headerView.findViewById(R.id.video_header_image);
        infoText = (TextView)headerView.findViewById(R.id.video_header_text_info);
        authorText = (TextView)headerView.findViewById(R.id.video_header_text_author);
        introText = (TextView)headerView.findViewById(R.id.video_header_text_intro);
        blocksLayout = (BlocksClickRelativeLayout)headerView.findViewById(R.id.video_related_blocks);
        webView = (VideoEnabledWebView)headerView.findViewById(R.id.videoWebView);
        upText = (TextView)headerView.findViewById(R.id.videodetail_up_btn);///< 顶
        downText = (TextView)headerView.findViewById(R.id.videodetail_down_btn);///< 踩
        commentCountText = (TextView)headerView.findViewById(R.id.comment_count_txt);
        relatedFrame = (FrameLayout)headerView.findViewById(R.id.video_related_game_frame);
        multiLayout = (LinearLayout)headerView.findViewById(R.id.video_related_mutil_container);
        thumb1 = (ImageView)headerView.findViewById(R.id.video_related_1);
        thumb2 = (ImageView)headerView.findViewById(R.id.video_related_2);
        thumb3 = (ImageView)headerView.findViewById(R.id.video_related_3);
        thumb4 = (ImageView)headerView.findViewById(R.id.video_related_4);
        singleLayout = (RelativeLayout)headerView.findViewById(R.id.video_related_single);
        singleThumb = (ImageView)headerView.findViewById(R.id.game_thumb);
        playIcon = (ImageView)headerView.findViewById(R.id.game_play_btn);
        singleTitle = (TextView)headerView.findViewById(R.id.game_title);
        singleScore = (TextView)headerView.findViewById(R.id.game_score);
        singleCommentCount = (TextView)headerView.findViewById(R.id.game_comment_count);
        // Header and footer are added before any adapter is set, since ListView on older platform
        // versions rejects header or footer views added after setAdapter.
        listView.addHeaderView(headerView);
        footerView = LayoutInflater.from(this).inflate(R.layout.list_item_video_footer,null);
        footerText = (TextView)footerView.findViewById(R.id.txt_video_note);
        footerIcon = (ImageView)footerView.findViewById(R.id.icon_write_comment);
        bottomBar = (RelativeLayout)findViewById(R.id.videodetail_bottom_bar);
        backgroundImage = (ImageView)findViewById(R.id.article_container_background);
        ImageUtils.startLoading(backgroundImage);
        listView.addFooterView(footerView);
        List views = new ArrayList();
        views.add(headerRoot);
        views.add(introText);
        views.add(upText);
        views.add(downText);
        views.add(listView);
        views.add(footerView);
        // The listed views, the container and the WebView are handed to VideoChromeClient, which
        // becomes the WebView's chrome client.
        VideoChromeClient vccc = new VideoChromeClient(views,videoContainer,null,webView);
        
        webView.setWebChromeClient(vccc);
        blocksLayout.setOnClickListener(new VideoBlocksClickListener(this));
        // Registered here and unregistered in onDestroy, so the two must stay paired:
        // unregistering a receiver that was never registered throws IllegalArgumentException.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); ///< 注册下载完成广播
        // First load; firstResume keeps the first onResume from starting another.
        new Thread(loadTask).start();
    }
    
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd("美女视频详情");
        MobclickAgent.onPause(this);
        // The WebView's public onPause is found with getMethod, which includes inherited methods,
        // and invoked through reflection; any failure is only printed.
        try
        {
            Class cls = webView.getClass();
            Method method;
            if(cls != null)
            {
                Class noparams[] = {};
                method = cls.getMethod("onPause",noparams);
                Object noargs[] = {};
                method.invoke(webView,noargs);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {

        super.onResume();
        MobclickAgent.onPageStart("美女视频详情");
        MobclickAgent.onResume(this);
        // The first resume follows onCreate, which already started loadTask; each later resume
        // reloads data on a new thread with needRefresh false.
        if(!firstResume)
        {
        	needRefresh = false;
            new Thread(loadTask).start();
        }
        
        firstResume=false;

        // Mirrors onPause by calling the WebView's public onResume through reflection, with errors
        // only printed.
        try
        {
            Class cls = webView.getClass();
            Method method;
            if(cls != null)
            {
                Class noparams[] = {};
                method = cls.getMethod("onResume",noparams);
                Object noargs[] = {};
                method.invoke(webView, noargs);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    
    }

    @Override
    protected void onDestroy()
    {
        unregisterReceiver(downloadReceiver);
        super.onDestroy();
    }

}
