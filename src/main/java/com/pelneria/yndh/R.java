package com.pelneria.yndh;

public final class R {
	public static final class attr {
		public static final int captchaHeight = 2130771968;
		public static final int captchaWidth = 2130771969;
        public static final int freezesAnimation = 2130771970;
        public static final int gifSource = 2130771971;
        public static final int isOpaque = 2130771972;
        public static final int loopCount = 2130771973;
        public static final int matchDeviation = 2130771974;
    }
	public static final class bool {
		public static final int isOpenSplashAd = 2130837504;
		public static final int isThirdLogin = 2130837505;
    }
	public static final class color {
		public static final int black = 2130903040;
		public static final int gray = 2130903041;
		public static final int green = 2130903042;
		public static final int red = 2130903043;
		public static final int transparent = 2130903044;
		public static final int white = 2130903045;
    }
	public static final class drawable {
		public static final int bianfeng = 2130968576;
		public static final int dragbg = 2130968577;
		public static final int free_dialog_bg = 2130968578;
		public static final int jpush_ic_richpush_actionbar_back = 2130968579;
		public static final int jpush_ic_richpush_actionbar_divider = 2130968580;
		public static final int jpush_richpush_btn_selector = 2130968581;
		public static final int jpush_richpush_progressbar = 2130968582;
		public static final int jalveren_health_notice_land = 2130968583;
		public static final int jalveren_health_notice_port = 2130968584;
		public static final int jalveren_logo = 2130968585;
		public static final int jalveren_logo_anim = 2130968586;
		public static final int thumb_bg = 2130968587;
		public static final int welcome_bg = 2130968588;
    }
	public static final class id {
		public static final int actionbarLayoutId = 2131034112;
		public static final int banhao = 2131034113;
		public static final int bianfeng = 2131034114;
		public static final int desc = 2131034115;
		public static final int dragBar = 2131034116;
		public static final int fullWebView = 2131034117;
		public static final int imgRichpushBtnBack = 2131034118;
		public static final int imgView = 2131034119;
		public static final int logo_gif = 2131034120;
		public static final int popLayoutId = 2131034121;
		public static final int pushPrograssBar = 2131034122;
		public static final int push_notification_bg = 2131034123;
		public static final int push_notification_big_icon = 2131034124;
		public static final int push_notification_content = 2131034125;
		public static final int push_notification_date = 2131034126;
		public static final int push_notification_dot = 2131034127;
		public static final int push_notification_layout_lefttop = 2131034128;
		public static final int push_notification_small_icon = 2131034129;
		public static final int push_notification_title = 2131034130;
		public static final int push_root_view = 2131034131;
		public static final int rlRichpushTitleBar = 2131034132;
		public static final int swipeCaptchaView = 2131034133;
		public static final int tvRichpushTitle = 2131034134;
		public static final int wvPopwin = 2131034135;
    }
	public static final class integer {
		public static final int channelId = 2131099648;
		public static final int inOrOutInternet = 2131099649;
		public static final int payId = 2131099650;
		public static final int regId = 2131099651;
    }
	public static final class layout {
		public static final int default_splash_view = 2131165184;
		public static final int default_splash_view_gif = 2131165185;
		public static final int default_splash_view_gif_review = 2131165186;
		public static final int default_splash_view_review = 2131165187;
		public static final int dialog = 2131165188;
		public static final int jpush_popwin_layout = 2131165189;
		public static final int jpush_webview_layout = 2131165190;
		public static final int push_notification = 2131165191;
		public static final int welcome = 2131165192;
    }
	public static final class mipmap {
		public static final int ic_launcher = 2131230720;
		public static final int thumb = 2131230721;
		public static final int thumb_normal = 2131230722;
		public static final int thumb_press = 2131230723;
		public static final int yndh_baidu = 2131230724;
		public static final int yndh_icon = 2131230725;

	}
	public static final class string {
		public static final int app_name = 2131296256;
		public static final int app_name_yndh = 2131296257;
		public static final int app_permission_cancel = 2131296258;
		public static final int app_permission_close = 2131296259;
		public static final int app_permission_force_set_hint = 2131296260;
		public static final int app_permission_set = 2131296261;
		public static final int app_permission_set_hint = 2131296262;
		public static final int bannerCodeId = 2131296263;
		public static final int done = 2131296264;
		public static final int go = 2131296265;
		public static final int hours_ago = 2131296266;
		public static final int iapppayAppId = 2131296267;//爱贝支付
		public static final int iapppayAppvKey = 2131296268;//爱贝支付
		public static final int informationCodeId = 2131296269;
		public static final int just_now = 2131296270;
		public static final int loadModules = 2131296271;
		public static final int minutes_ago = 2131296272;
		public static final int moduleName = 2131296273;
		public static final int next = 2131296274;
		public static final int ocean_appId = 2131296275;
		public static final int oppoAppId = 2131296276;
		public static final int oppobannerCodeId = 2131296277;
		public static final int oppoinformationCodeId = 2131296278;
		public static final int opporewardCodeId = 2131296279;
		public static final int opposplashCodeId = 2131296280;
		public static final int pangolinAppId = 2131296281;
		public static final int proxyName = 2131296282;
		public static final int proxyVersion = 2131296283;
		public static final int rewardCodeId = 2131296284;
		public static final int sdkName = 2131296285;
		public static final int sdkTag = 2131296286;
		public static final int sdkVersion = 2131296287;
		public static final int search = 2131296288;
		public static final int send = 2131296289;
		public static final int splashCodeId = 2131296290;
		public static final int tencentAppId = 2131296291;
		public static final int tencentinformationCodeId = 2131296292;
		public static final int tencentrewardCodeId = 2131296293;
		public static final int test = 2131296294;
		public static final int toutiaoAppId = 2131296295;
		public static final int vivoAppId = 2131296296;//vivo
		public static final int vivobannerCodeId = 2131296297;//vivo
		public static final int vivoinformationCodeId = 2131296298;//vivo
		public static final int vivorewardCodeId = 2131296299;//vivo
		public static final int vivosplashCodeId = 2131296300;//vivo
		public static final int weixinAppId = 2131296301;//微信
		public static final int weixinAppSecret = 2131296302;//微信
		public static final int weixinLoginModuleName = 2131296303;//微信登录
		public static final int weixinLoginModuleVersion = 2131296304;//微信登录
	}
	public static final class style {
		public static final int App_NoTitleBar = 2131361792;
		public static final int MyDialog = 2131361793;
		public static final int MyDialogStyle = 2131361794;
    }
	public static final class styleable {
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;
		public static final int GifView_freezesAnimation = 0;
		public static final int GifView_loopCount = 1;
    	public static final int SwipeCaptchaView_captchaHeight = 0;
    	public static final int SwipeCaptchaView_captchaWidth = 1;
    	public static final int SwipeCaptchaView_matchDeviation = 2;
    	public static final int[] GifTextureView = { 2130771971, 2130771972 };
    	public static final int[] GifView = { 2130771970, 2130771973 };
    	public static final int[] SwipeCaptchaView = { 2130771968, 2130771969, 2130771974 };
    	
    }
	public static final class xml {
        public static final int file_paths = 2131492864;
        public static final int network_security_config = 2131492865;
    }
}
