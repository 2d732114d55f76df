/*
 * Binds a list of ChatMessage items to chat rows by choosing one of seventeen row types per
 * message and handing row building to a ChatMessageViewHolder subclass. getItemViewType sorts each
 * message by body type, command subtype and sender side, and getView maps that type to a holder.
 * Each holder receives this adapter, so it can call back into loadAvatar, loadBubble, bindItem,
 * the copy and resend popups, deleteMessage and resend. The conversation-delegating calls need
 * setConversation first. Several image calls tag the ImageView with its list position so that late
 * asynchronous loads are dropped once the view has been reused for another row.
 */
package com.privara.module.chat;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.wellezo.activity.debug.DebugLogger;
import com.privara.R;
import com.privara.chat.ChatManager;
import com.privara.chat.conversation.Conversation;
import com.privara.chat.message.ChatMessage;
import com.privara.chat.message.body.CommandBody;
import com.privara.libs.base.adapter.Adapter;
import com.privara.libs.utils.DeviceUtils;
import com.privara.libs.utils.SystemUtils;
import com.privara.module.chat.data.ChatMessageViewHolder;
import com.privara.module.chat.data.LeftImageViewHolder;
import com.privara.module.chat.data.LeftRewardLinkViewHolder;
import com.privara.module.chat.data.LeftRewardViewHolder;
import com.privara.module.chat.data.LeftShareActsViewHolder;
import com.privara.module.chat.data.LeftShareGiftViewHolder;
import com.privara.module.chat.data.LeftTextHolder;
import com.privara.module.chat.data.MiChargeHolder;
import com.privara.module.chat.data.MiCommonPushHolder;
import com.privara.module.chat.data.MiGamePushHolder;
import com.privara.module.chat.data.MiGiftPushHolder;
import com.privara.module.chat.data.NoticeHolder;
import com.privara.module.chat.data.RightFrameHolder;
import com.privara.module.chat.data.RightImageHolder;
import com.privara.module.chat.data.RightShareActHolder;
import com.privara.module.chat.data.RightShareGiftHolder;
import com.privara.module.chat.data.RightSubmitWordHolder;
import com.privara.module.chat.data.RightTextHolder;
import com.privara.module.chat.data.SubmitImgsHolder;
import com.privara.module.user.UserCenter;
import com.privara.module.user.User;
import com.privara.module.user2.UserLoader;
import com.privara.tools.ToastUtils;
import com.privara.tools.image.ImageLoaderHelper;

/**
 * 消息列表匹配器。
 * 
 */
public abstract class ChatAdapter extends Adapter<ChatMessage> implements ChatEventListener {
	
	/**
	 * Row type ids serve both as getItemViewType results and as getView switch keys; they run from
	 * 0 to 16 and must stay below getViewTypeCount, because the list keeps its recycled views in
	 * one pool per type.
	 */
	private static final int VIEW_TYPE_UNKNOWN = 0;
	private static final int VIEW_TYPE_LEFT_TEXT = 1;
	private static final int VIEW_TYPE_RIGHT_TEXT = 2;
	private static final int VIEW_TYPE_LEFT_OTHER = 3;
	private static final int VIEW_TYPE_RIGHT_OTHER = 4;
    private static final int VIEW_TYPE_LEFT_IMAGE = 5;
    private static final int VIEW_TYPE_RIGHT_IMAGE = 6;
    private static final int VIEW_TYPE_LEFT_VOICE = 7;
    private static final int VIEW_TYPE_RIGHT_VOICE = 8;
    private static final int VIEW_TYPE_LEFT_LOCATION = 9;
    private static final int VIEW_TYPE_RIGHT_LOCATION = 10;
    private static final int VIEW_TYPE_LEFT_FILE = 11;
    private static final int VIEW_TYPE_RIGHT_FILE = 12;
    private static final int VIEW_TYPE_LEFT_VIDEO = 13;
    private static final int VIEW_TYPE_RIGHT_VIDEO = 14;
    private static final int VIEW_TYPE_LEFT_CARD = 15;
    private static final int VIEW_TYPE_RIGHT_CARD = 16;

	/**
	 * Target of deleteMessage, resend and isGroupChat; it stays null until setConversation runs.
	 */
	private Conversation conversation = null;
	/**
	 * Stays -1 until setGroupId; this class only stores and returns it.
	 */
	private int groupId = -1;
	/**
	 * Holds the popup most recently built by showPopup so the click and touch handlers can dismiss
	 * it; each showPopup call replaces it.
	 */
	private PopupWindow copyPopup = null;

    private ImageLoader imageLoader = null;
    private DisplayImageOptions defaultAvatarOptions = null;
    private DisplayImageOptions bubbleOptions = null;

    /**
     * A quarter of the screen width in pixels, set in the constructor and passed to the message
     * renderer by bindItem.
     */
    private int maxWidth = -1;
    private LayoutInflater inflater = null;

	protected ChatAdapter(Context context){
		super(context);

        // The shared ImageLoader is initialised with default settings from this adapter's context;
        // loadAvatar, loadUserAvatar and loadBubble all display through it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this.getContext()));
        defaultAvatarOptions = ImageLoaderHelper.stubImageOptions(R.drawable.ic_touxiang_default);

        // Bubble images use their own options; the second argument is 10 dp in pixels, which is 20
        // at density 2.0 and 30 at 3.0.
        bubbleOptions = ImageLoaderHelper.stubImageSizeOptions(-1,
                (int)(10 * DeviceUtils.getDensity()),
                0);

        final Resources res = this.getContext().getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // A screen 1080 pixels wide gives a maxWidth of 270.
        maxWidth = metrics.widthPixels / 4;
        inflater = LayoutInflater.from(context);
	}

	/**
	 * A message counts as ours if it is outgoing, sent from the current account, or sent from
	 * "localhost". getFromAddr() must not be null when the message is not outgoing.
	 */
	private boolean isFromMe(ChatMessage chatMessage){
		// With no current account, only the outgoing flag or a "localhost" sender can mark the
		// message as ours.
		String account = UserCenter.getInstance().getCurrentAccountOrSelf();
		return chatMessage.isSent()
                || (account != null && chatMessage.getFromAddr().equals(account))
				|| chatMessage.getFromAddr().equals("localhost");
	}

	/**
	 * Shows the given layout as a 50 by 30 dp popup anchored near view, dismissed by touches
	 * outside it or on its chat_copy_outrect child.
	 */
	private void showPopup(View view, RelativeLayout copyLayout){
		View layout = copyLayout;
        float density = this.getContext().getResources().getDisplayMetrics().density;
		copyPopup = new PopupWindow(this.getContext());

		// PopupWindow on older Android versions dismisses on outside touches only when it has a
		// background drawable, so an empty one is set.
		Drawable background = new BitmapDrawable();
        copyPopup.setBackgroundDrawable(background);
        copyPopup.setContentView(layout);
        copyPopup.setWidth((int) (50 * density));
        copyPopup.setHeight((int) (30 * density));
        copyPopup.setOutsideTouchable(true);
        copyPopup.setFocusable(true);
        layout.findViewById(R.id.chat_copy_outrect).setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				copyPopup.dismiss();
				// Returning false leaves the touch unconsumed, so the view's normal touch handling
				// still runs after the dismiss.
				return false;
			}
		});
        int[] location = new int[2];
        view.getLocationInWindow(location);

        int x = location[0];
        int y = location[1];
        int w = view.getWidth();
        WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        point.x = windowManager.getDefaultDisplay().getWidth();
        point.y = windowManager.getDefaultDisplay().getHeight();
        DebugLogger.logDebug("x:" + x + "  w:" + w + "  sw:" + point.x);
        // With BOTTOM|RIGHT gravity, the offsets count leftward from the right edge and upward
        // from the bottom edge. For example, a view at x 100, y 800 and 300 wide, on a 1080 by
        // 1920 screen, gives offsets 780 and 1120. That puts the popup's right edge at 300, two
        // thirds across the view, and its bottom at 800, the view's top.
        copyPopup.showAtLocation(view, Gravity.BOTTOM | Gravity.RIGHT, (-x - w * 2 / 3 + point.x), (point.y - y));
	}

    public Conversation getConversation() {
        return conversation;
    }

    public void loadAvatar(String url, ImageView imageView){
        imageLoader.displayImage(url, imageView, defaultAvatarOptions);

    }

    /**
     * The caller must have set avatarView's tag to an Integer position first, because the loaded
     * callback unboxes that tag.
     */
    public void loadUserAvatar(String nickname, final ImageView avatarView, final TextView nameView, int position){

        new UserLoader(){

            @Override
            public void onUserLoaded(User user, int position) {
                // The loader hands back the position it was given; if the row has since been
                // reused for another position, the tag differs and the result is dropped.
                if(((Integer) avatarView.getTag()) == position){
                    nameView.setText(user.getNickName());
                    imageLoader.displayImage(user.getAvatar(), avatarView, defaultAvatarOptions);
                }
            }

        }.loadByNickname(nickname, position);
    }

    /**
     * The click reads copyPopup when it fires, so it dismisses whichever popup showPopup built
     * most recently, normally this one.
     */
    public void showResendPopup(View view, final RightFrameHolder holder) {
        RelativeLayout copyLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.pp_chat_resend, null);
        TextView textView = (TextView)copyLayout.findViewById(R.id.tv_chat_resend);
        textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				holder.refreshStatus();
				copyPopup.dismiss();
			}
		});
		
		showPopup(view, copyLayout);
    }

    /**
     * Works like showResendPopup but uses the pp_chat_copy layout; tapping copies text to the
     * clipboard and shows a short toast before dismissing.
     */
    public void showCopyPopup(View view, final String text) {
		RelativeLayout copyLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.pp_chat_copy, null);
		TextView textView = (TextView)copyLayout.findViewById(R.id.tv_chat_copy);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//复制内容到剪贴板
                SystemUtils.copyStrToClipboard(getContext(), text);
				ToastUtils.showShort("内容已复制到粘贴板");
				copyPopup.dismiss();
				
			}
		});
		
		showPopup(view, copyLayout);
	}

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public void loadBubble(String url, ImageView imageView){
        imageLoader.displayImage(url, imageView, bubbleOptions);
    }

    /**
     * The position tag is set before rendering so that tag-checking loaders can tell whether the
     * view has been reused; the white background shows until the renderer fills the view, and
     * maxWidth is handed on as the size limit.
     */
    public void bindItem(int position, ImageView imageView){
        ChatMessage chatMessage = getItem(position);
        imageView.setTag(position);
        imageView.setBackgroundResource(R.color.white);
        ChatManager.getInstance().getMessageRenderer().showImage(imageView, chatMessage, getMaxWidth());
    }

    public boolean isGroupChat() {
        // conversation must have been set through setConversation before this or the other delegating
        // methods run.
        return conversation.isGroupChat();
    }

    protected int getGroupId() {
		return groupId;
	}

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
    
    public void deleteMessage(ChatMessage msg) {
		conversation.deleteMessage(msg);
	}
    
    public int getMaxWidth() {
        return maxWidth;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
	 * 重新发送消息
	 * @param msg
	 */
	public void resend(ChatMessage msg) {
		conversation.resendMessage(msg);
	}

    /**
     * Sets a loaded bitmap as the target's background only while the target's tag still equals the
     * position given at construction. A cancelled load resets the background to white, while start
     * and failure leave the view untouched.
     */
    class BubbleImageLoadListener implements ImageLoadingListener {

        private ImageView target = null;
        private int position = -1;

        public BubbleImageLoadListener(ImageView target, int position){
            this.target = target;
            this.position = position;
        }

        @Override
        public void onLoadingStarted(String s, View view) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if(((Integer)target.getTag()) == position)
                target.setBackgroundDrawable(new BitmapDrawable(loadedImage));
        }

        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingCancelled(String s, View view) {
            target.setBackgroundResource(R.color.white);
        }
    }

	@Override
	public int getItemViewType(int position) {
		ChatMessage chatMessage = this.getItem(position);
		int retType = VIEW_TYPE_UNKNOWN;

        // type 7 carries a command body
        if(7 == chatMessage.getBodyType()){
            CommandBody body = (CommandBody) chatMessage.getBody();
            switch (body.getSubType()){
                case 1:
                case 2:
                case 4:
                case 9:
                case 10:
                case 11:
                case 12:
                case 65538:
                    retType = isFromMe(chatMessage) ? VIEW_TYPE_RIGHT_VOICE : VIEW_TYPE_LEFT_VOICE;
                    break;

                case 3:
                case 65537:
                    retType = isFromMe(chatMessage) ? VIEW_TYPE_RIGHT_IMAGE : VIEW_TYPE_LEFT_IMAGE;
                    break;

                case 65539:
                case 65541:
                    retType = VIEW_TYPE_RIGHT_LOCATION;
                    break;

                case 65540:
                    retType = VIEW_TYPE_LEFT_LOCATION;
                    break;

                case 65542:
                case 65545:
                    retType = VIEW_TYPE_LEFT_FILE;
                    break;

                case 65543:
                    retType = VIEW_TYPE_RIGHT_FILE;
                    break;

                case 65544:
                    retType = VIEW_TYPE_LEFT_VIDEO;
                    break;

                case 65546:
                case 65547:
                case 65548:
                    retType = VIEW_TYPE_RIGHT_VIDEO;
                    break;

                case 65549:
                    retType = VIEW_TYPE_LEFT_CARD;
                    break;

                case 65550:
                    retType = VIEW_TYPE_RIGHT_CARD;
                    break;
            }
        }else {
            // Body type 4 maps to the OTHER pair and any other non-command body maps to the TEXT
            // pair, each sided by sender; a received type 4 gives LEFT_OTHER (3), which getView
            // builds as LeftImageViewHolder.
            retType = chatMessage.getBodyType() == 4
                    ? (isFromMe(chatMessage) ? VIEW_TYPE_RIGHT_OTHER : VIEW_TYPE_LEFT_OTHER)
                    : (isFromMe(chatMessage) ? VIEW_TYPE_RIGHT_TEXT : VIEW_TYPE_LEFT_TEXT);
        }


		return retType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ChatMessageViewHolder holder = null;
        // The tag is expected to be the holder that built convertView; because the list recycles
        // views per view type, a reused view comes from the same type as this position.
        if(convertView != null && convertView.getTag() != null) {
            holder = (ChatMessageViewHolder)convertView.getTag();
        }else {
            int typeValue = getItemViewType(position);
            DebugLogger.logDebug("type:" + typeValue + "  pos:" + position);
            // All 17 constants have a case here, so holder is set for every value getItemViewType
            // returns; a new type added there without a case here would leave holder null at the
            // return.
            switch (typeValue) {
                case VIEW_TYPE_UNKNOWN:
                    holder = new NoticeHolder();
                    break;
                case VIEW_TYPE_LEFT_TEXT:
                    holder = new LeftTextHolder();
                    break;
                case VIEW_TYPE_LEFT_IMAGE:
                    holder = new LeftShareGiftViewHolder();
                    break;
                case VIEW_TYPE_LEFT_LOCATION:
                    holder = new MiChargeHolder();
                    break;
                case VIEW_TYPE_LEFT_FILE:
                    holder = new MiGamePushHolder();
                    break;
                case VIEW_TYPE_LEFT_VIDEO:
                    holder = new LeftRewardViewHolder();
                    break;
                case VIEW_TYPE_LEFT_VOICE:
                    holder = new LeftShareActsViewHolder();
                    break;
                case VIEW_TYPE_LEFT_CARD:
                    holder = new MiCommonPushHolder();
                    break;
                case VIEW_TYPE_RIGHT_OTHER:
                    holder = new RightImageHolder();
                    break;

                case VIEW_TYPE_RIGHT_LOCATION:
                    holder = new MiGiftPushHolder();
                    break;
                case VIEW_TYPE_RIGHT_FILE:
                    holder = new RightSubmitWordHolder();
                    break;
                case VIEW_TYPE_RIGHT_TEXT:
                    holder = new RightTextHolder();
                    break;
                case VIEW_TYPE_RIGHT_IMAGE:
                    holder = new RightShareGiftHolder();
                    break;
                case VIEW_TYPE_RIGHT_VOICE:
                    holder = new RightShareActHolder();
                    break;
                case VIEW_TYPE_RIGHT_VIDEO:
                    holder = new SubmitImgsHolder();
                    break;
                case VIEW_TYPE_LEFT_OTHER:
                    holder = new LeftImageViewHolder();
                    break;
                case VIEW_TYPE_RIGHT_CARD:
                    holder = new LeftRewardLinkViewHolder();
                    break;
            }
        }

        // The holder gets this adapter and the position, and uses them to fetch the message and
        // call the loaders and popups above.
        return holder.getView(this, position);
    }

	@Override
	public int getViewTypeCount() {
		// Must match the number of row type constants, 0 to 16, so that every type getItemViewType
		// returns has a recycle pool.
		return 17;
	}

	/**
	 * Does nothing at this level; subclasses can override it.
	 */
	public void onEmpty() {
	}

}
