/*
 * Wires a SeekBar to a SwipeCaptchaView: the bar's progress becomes the piece's position, and on
 * release the view's isMatch decides the outcome. A match reports code 0 to the callback and
 * dismisses the dialog. A miss reports code 1, shows a retry hint, draws a new gap and moves the
 * bar back to 0. setCallback must be called before the first release, since both branches call the
 * callback without a null check.
 */
package com.jalveren.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalveren.sdk.R;
import com.jalveren.sdk.core.SDKCallback;

/**
 * Slide captcha dialog: dragging the bar moves the piece; releasing it on the gap passes.
 */
public class CaptchaDialog extends Dialog {
    private SDKCallback callback;
    private SwipeCaptchaView swipeCaptchaView;
    private SeekBar dragBar;
    private TextView desc;

    public CaptchaDialog(Activity activity, int theme) {
        super(activity, theme);
    }

    /**
     * Sets the callback that hears the result.
     */
    public void setCallback(SDKCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog);
        setCanceledOnTouchOutside(false);
        swipeCaptchaView = findViewById(R.id.swipeCaptchaView);
        dragBar = findViewById(R.id.dragBar);
        desc = findViewById(R.id.desc);
        dragBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                swipeCaptchaView.setCurrentSwipeValue(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The maximum is set at each touch because the view's width is known only after
                // layout; width 600 and captchaWidth 110 give 490.
                seekBar.setMax(swipeCaptchaView.getMaxSwipeValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (swipeCaptchaView.isMatch()) {
                    callback.onResult("", 0, "captcha succ");
                    dismiss();
                    return;
                }
                callback.onResult("", 1, "captcha failed");
                desc.setText("Not matched, please try again");
                swipeCaptchaView.createCaptcha();
                // setProgress(0) triggers onProgressChanged, which moves the piece to 0 again.
                seekBar.setProgress(0);
            }
        });
    }
}
