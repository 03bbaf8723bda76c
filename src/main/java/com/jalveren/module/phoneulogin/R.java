package com.jalveren.module.phoneulogin;

public final class R {
	public static final class attr {
        public static final int captchaHeight = 2130771968;
        public static final int captchaWidth = 2130771969;
        public static final int matchDeviation = 2130771974;
    }
	public static final class drawable {
		public static final int dragbg = 2130968577;
		public static final int free_dialog_bg = 2130968578;
		public static final int thumb_bg = 2130968587;       
    }
	public static final class id {
		public static final int desc = 2131034115;
		public static final int dragBar = 2131034116;
		public static final int swipeCaptchaView = 2131034133;
    }
	public static final class layout {
        public static final int dialog = 2131165188;
    }
	public static final class mipmap {
		public static final int thumb = 2131230721;
		public static final int thumb_normal = 2131230722;
		public static final int thumb_press = 2131230723;
    }
	public static final class string {
		public static final int app_name = 2131296256;
		public static final int sdkName = 2131296285;
		public static final int sdkVersion = 2131296287;
		public static final int app_permission_cancel = 2131296258;
		public static final int app_permission_close = 2131296259;
		
		public static final int app_permission_force_set_hint = 2131296260;
		public static final int app_permission_set = 2131296261;
		public static final int app_permission_set_hint = 2131296262;
		public static final int weixinLoginModuleName = 2131296303;
		public static final int weixinLoginModuleVersion = 2131296304;
    }
	public static final class style {
		public static final int MyDialog = 2131361793;
    }
	public static final class styleable {
		public static final int SwipeCaptchaView_captchaHeight = 0;
    	public static final int SwipeCaptchaView_captchaWidth = 1;
        public static final int SwipeCaptchaView_matchDeviation = 2;
        
        public static final int[] SwipeCaptchaView = { 0x7f010000, 0x7f010001, 0x7f010006 };

    }
}
