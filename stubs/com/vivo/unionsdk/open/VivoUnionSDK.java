/*
 * Stand-in for the vivo union SDK, a sign-in service that is not rebuilt here: a plain sign-in
 * dialog (account name, "Sign in", "Cancel") and a plain exit dialog ("Exit", "Cancel").
 */
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class VivoUnionSDK {
    private static String appId = "";
    private static VivoAccountCallback accountCallback = null;

    /**
     * Keeps the app id that sign-ins are made for.
     */
    public static void initSdk(Context context, String id, boolean debug) {
        appId = id;
    }

    /**
     * Keeps the callback that hears of sign-ins.
     */
    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    /**
     * Shows the sign-in dialog; the openId is derived from the app id and the account name.
     */
    public static void login(Activity activity) {
        final EditText nameField = new EditText(activity);
        nameField.setHint("account name");
        new AlertDialog.Builder(activity)
                .setTitle("Sign in")
                .setView(nameField)
                .setCancelable(false)
                .setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameField.getText().toString();
                        // Unlike the vivo service, no account is checked and any typed name, even
                        // empty, signs in; the openId is a name-based UUID of app id and name
                        // without dashes, so the same pair always gives the same id, and the token
                        // is a new random UUID each time.
                        String openId = UUID.nameUUIDFromBytes((appId + ":" + name).getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
                        accountCallback.onVivoAccountLogin(name, openId, UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLoginCancel();
                    }
                })
                .show();
    }

    /**
     * Shows the exit dialog.
     */
    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setCancelable(false)
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }
}
