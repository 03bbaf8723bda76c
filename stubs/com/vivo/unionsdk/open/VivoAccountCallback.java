/*
 * Stand-in for the vivo union SDK's account callback, which no registry serves.
 */
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String userName, String openId, String authToken);

    void onVivoAccountLogout(int errCode);

    void onVivoAccountLoginCancel();
}
