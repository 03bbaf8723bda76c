package com.jalveren.proxy;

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
        public static final int jalveren_health_notice_land = 2130968583;
        public static final int jalveren_health_notice_port = 2130968584;
        public static final int jalveren_logo = 2130968585;
        public static final int jalveren_logo_anim = 2130968586;
        public static final int thumb_bg = 2130968587;
    }
	public static final class id {
		public static final int banhao = 2131034113;
		public static final int bianfeng = 2131034114;
		public static final int desc = 2131034115;
		public static final int dragBar = 2131034116;
        public static final int logo_gif = 2131034120;
        public static final int swipeCaptchaView = 2131034133;
    }
	public static final class layout {
		public static final int default_splash_view = 2131165184;
		public static final int default_splash_view_gif = 2131165185;
		public static final int default_splash_view_gif_review = 2131165186;
		public static final int default_splash_view_review = 2131165187;
		public static final int dialog = 2131165188;
    }
	public static final class mipmap {
		public static final int thumb = 2131230721;
		public static final int thumb_normal = 2131230722;
		public static final int thumb_press = 2131230723;
    }
	public static final class string {
		public static final int app_name = 2131296256;
		public static final int app_permission_cancel = 2131296258;
        public static final int app_permission_close = 2131296259;
        public static final int app_permission_force_set_hint = 2131296260;
        public static final int app_permission_set = 2131296261;
        public static final int app_permission_set_hint = 2131296262;
        public static final int done = 2131296264;
        public static final int go = 2131296265;
        public static final int next = 2131296274;
        public static final int proxyName = 2131296282;
        public static final int proxyVersion = 2131296283;
        public static final int sdkName = 2131296285;
        public static final int sdkVersion = 2131296287;
        public static final int search = 2131296288;
        public static final int send = 2131296289;
        public static final int test = 2131296294;
    }
	public static final class style {
		public static final int MyDialog = 2131361793;
    }
	public static final class styleable {
		public static final int GifTextureView_gifSource = 0;
		public static final int GifTextureView_isOpaque = 1;
		public static final int GifView_freezesAnimation = 0;
		public static final int GifView_loopCount = 1;
		public static final int SwipeCaptchaView_captchaHeight = 0;
        public static final int SwipeCaptchaView_captchaWidth = 1;
        public static final int SwipeCaptchaView_matchDeviation = 2;
        /** Attributes that can be used with a GifTextureView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #GifTextureView_gifSource com.jalveren.proxy:gifSource}</code></td><td></td></tr>
         <tr><td><code>{@link #GifTextureView_isOpaque com.jalveren.proxy:isOpaque}</code></td><td></td></tr>
         </table>
         @see #GifTextureView_gifSource
         @see #GifTextureView_isOpaque
         */
        public static final int[] GifTextureView = {
            0x7f010003, 0x7f010004
        };
        /** Attributes that can be used with a GifView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #GifView_freezesAnimation com.jalveren.proxy:freezesAnimation}</code></td><td></td></tr>
         <tr><td><code>{@link #GifView_loopCount com.jalveren.proxy:loopCount}</code></td><td></td></tr>
         </table>
         @see #GifView_freezesAnimation
         @see #GifView_loopCount
         */
        public static final int[] GifView = {
            0x7f010002, 0x7f010005
        };
        /** Attributes that can be used with a SwipeCaptchaView.
         <p>Includes the following attributes:</p>
         <table>
         <colgroup align="left" />
         <colgroup align="left" />
         <tr><th>Attribute</th><th>Description</th></tr>
         <tr><td><code>{@link #SwipeCaptchaView_captchaHeight com.jalveren.proxy:captchaHeight}</code></td><td></td></tr>
         <tr><td><code>{@link #SwipeCaptchaView_captchaWidth com.jalveren.proxy:captchaWidth}</code></td><td></td></tr>
         <tr><td><code>{@link #SwipeCaptchaView_matchDeviation com.jalveren.proxy:matchDeviation}</code></td><td></td></tr>
         </table>
         @see #SwipeCaptchaView_captchaHeight
         @see #SwipeCaptchaView_captchaWidth
         @see #SwipeCaptchaView_matchDeviation
         */
        public static final int[] SwipeCaptchaView = {
            0x7f010000, 0x7f010001, 0x7f010006
        };

    }
	public static final class xml {
        public static final int file_paths = 2131492864;
        public static final int network_security_config = 2131492865;
    }
}
