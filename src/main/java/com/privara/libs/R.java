package com.privara.libs;

public final class R {
	public static final class anim {
		public static final int fade_in = 2130771968;
		public static final int fade_out = 2130771969;
		public static final int fade_scale_in = 2130771970;
		public static final int fade_scale_out = 2130771971;
		public static final int pushin_frombottom = 2130771972;
		public static final int pushin_frombottom_alpha = 2130771973;
		public static final int pushin_fromleft = 2130771974;
		public static final int pushin_fromright = 2130771975;
		public static final int pushin_fromtop = 2130771976;
		public static final int pushout_tobottom = 2130771977;
		public static final int pushout_tobottom_alpha = 2130771978;
		public static final int pushout_toleft = 2130771979;
		public static final int pushout_toright = 2130771980;
		public static final int pushout_totop = 2130771981;
		public static final int scale_alpha_in = 2130771982;
		public static final int scale_alpha_out = 2130771983;
		public static final int slide_in_from_bottom = 2130771984;
		public static final int slide_in_from_top = 2130771985;
		public static final int slide_out_to_bottom = 2130771986;
		public static final int slide_out_to_top = 2130771987;
	}

	public static final class attr {
		public static final int needPaddingOffset = 2130968593;
		public static final int ptrAdapterViewBackground = 2130968595;
		public static final int ptrAnimationStyle = 2130968596;
		public static final int ptrDrawable = 2130968597;
		public static final int ptrDrawableBottom = 2130968598;
		public static final int ptrDrawableEnd = 2130968599;
		public static final int ptrDrawableStart = 2130968600;
		public static final int ptrDrawableTop = 2130968601;
		public static final int ptrHeaderBackground = 2130968602;
		public static final int ptrHeaderSubTextColor = 2130968603;
		public static final int ptrHeaderTextAppearance = 2130968604;
		public static final int ptrHeaderTextColor = 2130968605;
		public static final int ptrListViewExtrasEnabled = 2130968606;
		public static final int ptrMode = 2130968607;
		public static final int ptrOverScroll = 2130968608;
		public static final int ptrRefreshableViewBackground = 2130968609;
		public static final int ptrRotateDrawableWhilePulling = 2130968610;
		public static final int ptrScrollingWhileRefreshingEnabled = 2130968611;
		public static final int ptrShowIndicator = 2130968612;
		public static final int ptrSubHeaderTextAppearance = 2130968613;
	}

	public static final class color {
		public static final int black = 2131034113;
		public static final int black_28 = 2131034117;
		public static final int camera_bg = 2131034146;
		public static final int gray_88c3 = 2131034206;
		public static final int gray_c3 = 2131034219;
		public static final int image_selector_acionbar_bg = 2131034247;
		public static final int image_selector_bg = 2131034248;
		public static final int image_selector_mask_bg = 2131034249;
		public static final int image_selector_title_bg = 2131034250;
		public static final int transparent = 2131034277;
		public static final int white = 2131034278;
	}

	public static final class dimen {
		public static final int header_footer_left_right_padding = 2131099657;
		public static final int header_footer_top_bottom_padding = 2131099658;
		public static final int indicator_corner_radius = 2131099659;
		public static final int indicator_internal_padding = 2131099660;
		public static final int indicator_right_padding = 2131099661;
	}

	public static final class drawable {
		public static final int ic_loading_down_tag = 2131165447;
		public static final int ic_loading_left_tag = 2131165448;
		public static final int ic_loading_right_tag = 2131165449;
		public static final int ic_loading_up_tag = 2131165450;
		public static final int indicator_arrow = 2131165597;
		public static final int indicator_bg_bottom = 2131165598;
		public static final int indicator_bg_top = 2131165599;
	}

	public static final class id {
		public static final int fl_inner = 2131230992;
		public static final int gridview = 2131231140;
		public static final int rlv = 2131231809;
		public static final int scrollview = 2131231818;
		public static final int tv_loading_hint = 2131232049;
		public static final int webview = 2131232226;
	}

	public static final class layout {
		public static final int pt_rotate_loadingheader = 2131362098;
	}

	public static final class string {
		public static final int app_name = 2131427338;
		public static final int pull_to_refresh_success = 2131427538;
	}

	public static final class styleable {
		public static final int[] PullToRefresh = new int[] {
			2130968593, 2130968595, 2130968596, 2130968597,
			2130968598, 2130968599, 2130968600, 2130968601,
			2130968602, 2130968603, 2130968604, 2130968605,
			2130968606, 2130968607, 2130968608, 2130968609,
			2130968610, 2130968611, 2130968612, 2130968613
		};
		public static final int PullToRefresh_needPaddingOffset = 0;
		public static final int PullToRefresh_ptrAdapterViewBackground = 1;
		public static final int PullToRefresh_ptrAnimationStyle = 2;
		public static final int PullToRefresh_ptrDrawable = 3;
		public static final int PullToRefresh_ptrDrawableBottom = 4;
		public static final int PullToRefresh_ptrDrawableEnd = 5;
		public static final int PullToRefresh_ptrDrawableStart = 6;
		public static final int PullToRefresh_ptrDrawableTop = 7;
		public static final int PullToRefresh_ptrHeaderBackground = 8;
		public static final int PullToRefresh_ptrHeaderSubTextColor = 9;
		public static final int PullToRefresh_ptrHeaderTextAppearance = 10;
		public static final int PullToRefresh_ptrHeaderTextColor = 11;
		public static final int PullToRefresh_ptrListViewExtrasEnabled = 12;
		public static final int PullToRefresh_ptrMode = 13;
		public static final int PullToRefresh_ptrOverScroll = 14;
		public static final int PullToRefresh_ptrRefreshableViewBackground = 15;
		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 16;
		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 17;
		public static final int PullToRefresh_ptrShowIndicator = 18;
		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 19;
	}
}
