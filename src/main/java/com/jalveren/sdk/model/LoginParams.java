/*
 * Builds login parameters as a fastjson JSONObject, so the object itself is the map that gets
 * serialized. The constructor seeds seven keys with empty strings. Each setter overwrites one key
 * with its argument passed through AppUtil.sanitize, so a key that is never set keeps "" rather
 * than being absent.
 */
package com.jalveren.sdk.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.util.AppUtil;

/**
 * 登陆参数信息
 */
public class LoginParams extends JSONObject {

    /**
     * 初始化基本信息
     */
    public LoginParams() {
        // Seeding the keys first fixes the key set: account and password have no setter in this
        // class and stay "" unless put directly.
        try {
            put("userId", "");
            put("userId2", "");
            put("account", "");
            put("password", "");
            put("nickname", "");
            put("headimgurl", "");
            put("access_token", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserId(String userId) {
        try {
            // Each setter's key string must match the one seeded in the constructor; a different
            // spelling would add an eighth key instead of replacing the seeded one.
            put("userId", AppUtil.sanitize(userId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserId2(String user2Id) {
        try {
            put("userId2", AppUtil.sanitize(user2Id));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setNickname(String nickname) {
        try {
            put("nickname", AppUtil.sanitize(nickname));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setHeadImgUrl(String headImgUrl) {
        try {
            put("headimgurl", AppUtil.sanitize(headImgUrl));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setAccessToken(String accessToken) {
        try {
            put("access_token", AppUtil.sanitize(accessToken));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
