/*
 * Turns a JSON order from the caller into order fields for Vivo. It reads the user, price, order
 * number, notify URL and Base64-encoded item name, requires a notify URL, converts the price from
 * yuan to fen and fills a map with these plus a time stamp. Any failure, including exceptions
 * while parsing or decoding, is reported as code 1 through the callback.
 */
package com.jalveren.sdk.impl.ctrl;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.core.Controller;
import com.jalveren.sdk.core.SDKCallback;
import com.jalveren.sdk.util.AppUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class PayCtrl implements Controller {

    private static final String TAG = PayCtrl.class.getSimpleName();
    private static PayCtrl instance;

    private PayCtrl() {

    }

    public static PayCtrl getInstance() {
        if (instance == null){
            instance = new PayCtrl();
        }
        return instance;
    }

    @Override
    public void doCtrl(Activity activity, String params, SDKCallback callback) {
        Log.i(TAG,"vivo start pay params= "+params);
        String appId = AppUtil.getMetaData(activity, "vivo.appid").replace("appid=", "");
        try{

            JSONObject paramObj = JSON.parseObject(params);
            String userId = paramObj.getString("userId");
            float itemPrice = paramObj.getFloat("itemPrice");
            String orderNo = paramObj.getString("orderNo");
            String notifyUrl = paramObj.getString("notifyUrl");
            String itemName = paramObj.getString("itemName");
            // The item name is Base64-decoded and read with the platform default charset, UTF-8 on
            // Android; malformed input throws and lands in the catch.
            byte[] encodingBytes = Base64.decode(itemName, Base64.NO_WRAP);
            itemName = new String(encodingBytes);

            if (TextUtils.isEmpty(notifyUrl)) {
                callback.onResult("", 1, "vivo pay failed: notifyUrl is null");
                return;
            }

			// Points the notify URL at the order endpoint: a path ending in puvivoNotify now ends
			// in puvivoNotifyOrder.
			notifyUrl = notifyUrl.replace("puvivoNotify", "puvivoNotifyOrder");

			// itemPrice is in yuan and the amount in fen, so itemPrice 6.9 becomes "690".
			int price = Math.round(itemPrice * 100);
            // Rounding instead of a cast keeps a float product just under a whole number from
            // losing a fen.
            String orderAmount = String.valueOf(price);

            HashMap<String, String> cpOrderMap = new HashMap<String, String>();
            // orderNo fills both extInfo and cpOrderNumber, and the decoded item name fills both
            // orderDesc and orderTitle.
            cpOrderMap.put("extInfo", orderNo);
            cpOrderMap.put("notifyUrl", notifyUrl);
            cpOrderMap.put("orderAmount", orderAmount);
            cpOrderMap.put("orderDesc", itemName);
            cpOrderMap.put("orderTitle", itemName);
            cpOrderMap.put("cpOrderNumber", orderNo);
            // Order time is the device's local time as a 14-digit string.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            String orderDate = dateFormat.format(new Date());
            cpOrderMap.put("orderTime", orderDate);

        }catch (Exception e) {
            e.printStackTrace();
            callback.onResult("",1,"vivo pay failed: errmsg="+e.getMessage());
        }
    }

}
