package com.jalveren.sdk.impl;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class attr {
        public static final int captchaHeight=0x7f010000;
        public static final int captchaWidth=0x7f010001;
        public static final int matchDeviation=0x7f010006;
    }
    public static final class drawable {
        public static final int dragbg=0x7f040001;
        public static final int free_dialog_bg=0x7f040002;
        public static final int thumb_bg=0x7f04000b;
    }
    public static final class id {
        public static final int desc=0x7f050003;
        public static final int dragBar=0x7f050004;
        public static final int swipeCaptchaView=0x7f050015;
    }
    public static final class layout {
        public static final int dialog=0x7f070004;
    }
    public static final class mipmap {
        public static final int thumb=0x7f080001;
        public static final int thumb_normal=0x7f080002;
        public static final int thumb_press=0x7f080003;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int app_permission_cancel=0x7f090002;
        public static final int app_permission_close=0x7f090003;
        public static final int app_permission_force_set_hint=0x7f090004;
        public static final int app_permission_set=0x7f090005;
        public static final int app_permission_set_hint=0x7f090006;
        public static final int moduleName=0x7f090011;
        public static final int sdkName=0x7f09001d;
        public static final int sdkTag=0x7f09001e;
        public static final int sdkVersion=0x7f09001f;
    }
    public static final class style {
        public static final int MyDialog=0x7f0a0001;
    }
    public static final class styleable {
        /** 自定义View属性 
         */
        public static final int[] SwipeCaptchaView={
            0x7f010000, 0x7f010001, 0x7f010006
        };
        public static final int SwipeCaptchaView_captchaHeight=0;
        public static final int SwipeCaptchaView_captchaWidth=1;
        public static final int SwipeCaptchaView_matchDeviation=2;
    }
}
