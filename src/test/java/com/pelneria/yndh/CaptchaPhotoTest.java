/*
 * Checks two game calls that are answered through dialogs and activity results: the slide captcha
 * and getPhoto. The captcha is driven through its seek bar's listener, with a drag simulated by
 * hand. getPhoto is followed from the gallery or camera intent, through the crop step, to the
 * compressed file on disk. Request codes tie each step together: 10000 for the gallery, 10001 for
 * the camera, 20007 for the camera permission and Crop.REQUEST_CROP for cropping.
 */
package com.pelneria.yndh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalveren.sdk.view.SwipeCaptchaView;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The slide captcha and the photo pick.
 */
public class CaptchaPhotoTest extends GameTestBase {

    @Test
    public void captchaPassesOnlyAtTheGap() {
        launchReady(true);
        gameCall("captcha", "{}");
        // The captcha call opens a plain Dialog, not an AlertDialog, so the generic latest dialog
        // is read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SwipeCaptchaView captcha = dialog.findViewById(R.id.swipeCaptchaView);
        SeekBar bar = dialog.findViewById(R.id.dragBar);
        // The test calls start and stop tracking itself around setProgress to make up one drag.
        // The result script arrives after the stop call.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();

        drag.onStartTrackingTouch(bar);
        assertTrue(bar.getMax() > 0);
        // Progress 0 leaves the piece at its start, away from the gap. The stop call reports
        // failure with code 1, keeps the dialog open and changes the hint text.
        bar.setProgress(0);
        drag.onStopTrackingTouch(bar);
        assertEquals("captcha failed", result("captcha").getString("msg"));
        assertEquals(1, result("captcha").getIntValue("code"));
        assertTrue(dialog.isShowing());
        assertEquals("Not matched, please try again", ((TextView) dialog.findViewById(R.id.desc)).getText().toString());

        drag.onStartTrackingTouch(bar);
        // Steps the progress one unit at a time until isMatch reports the piece at the gap. The
        // getMax bound ends the loop even if no position matches, and the success check then
        // fails.
        for (int progress = 0; progress <= bar.getMax() && !captcha.isMatch(); progress++) {
            bar.setProgress(progress);
        }
        drag.onStopTrackingTouch(bar);
        // Index 1 is the second captcha script. Success sends code 0 and closes the dialog.
        assertEquals(0, result("captcha", 1).getIntValue("code"));
        assertFalse(dialog.isShowing());
    }

    /** The next activity started for that request code. */
    private ShadowActivity.IntentForResult startedFor(int requestCode) {
        // Intents started for a result are queued in order. Each one taken is removed, so intents
        // with other codes are dropped and a later call cannot see the same intent again.
        ShadowActivity.IntentForResult started;
        do {
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode != requestCode);
        // The queue ran out before any intent with that code appeared.
        if (started == null) {
            throw new AssertionError("nothing started for " + requestCode);
        }
        return started;
    }

    @Test
    public void galleryPhotoIsCroppedAndCompressed() throws Exception {
        launchReady(true);
        // photoType 2 selects the gallery. With photoSize 30, the later size check allows up to
        // 30*1024+1023 = 31743 bytes, which is anything under 31 KB.
        gameCall("getPhoto", "{\"photoType\":2,\"photoSize\":30}");
        ShadowActivity.IntentForResult pick = startedFor(10000);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The result names a content uri as the picked image, and the app then starts the crop
        // activity.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/1")));

        ShadowActivity.IntentForResult crop = startedFor(Crop.REQUEST_CROP);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // An aspect of 1 and a max_x of 480 ask for a square crop no wider than 480 pixels.
        assertEquals(1, crop.intent.getIntExtra("aspect_x", 0));
        assertEquals(480, crop.intent.getIntExtra("max_x", 0));
        // No crop activity runs here, so the test writes a 480x480 PNG to the crop's output path
        // itself before reporting RESULT_OK.
        FileOutputStream out = new FileOutputStream(output.getPath());
        Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());

        // On success the msg field carries the path of the compressed file.
        String path = result("getPhoto").getString("msg");
        assertEquals(0, result("getPhoto").getIntValue("code"));
        assertTrue(path, path.endsWith("jalveren_photo_compress.png") && new File(path).exists());
        assertTrue(new File(path).length() <= 30 * 1024 + 1023);

        // The compressed file can't be written where a folder stands.
        new File(path).delete();
        // A directory now occupies the output path, so writing the compressed file fails. Calling
        // onActivityResult directly replays the crop result, and the second getPhoto script
        // reports the failure.
        new File(path).mkdir();
        activity.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_OK, new Intent());
        assertEquals("get photo failed: compress image failed", result("getPhoto", 1).getString("msg"));
    }

    @Test
    public void cameraNeedsItsPermission() {
        launchReady(true);
        gameCall("getPhoto", "{\"photoType\":1}");
        // The camera path asks for its own permission with code 20007. Refusing it sends a failure
        // script and shows the non-forced explanation dialog.
        answerPermissions(20007, false);
        assertEquals("get photo failed: permission denied by user", result("getPhoto").getString("msg"));
        AlertDialog explain = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(explain.isShowing());
        assertEquals(activity.getString(R.string.app_permission_set_hint), shadowOf(explain).getMessage().toString());

        gameCall("getPhoto", "{\"photoType\":1}");
        answerPermissions(20007, true);
        // Once the permission is granted, the camera starts with code 10001. Its output is a
        // FileProvider uri for a fixed file under the external cache.
        ShadowActivity.IntentForResult camera = startedFor(10001);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content://com.pelneria.yndh.fileprovider/external_cache/jalveren_photo.png", output.toString());
        // A cancelled capture is reported as code -101 in the second getPhoto script.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(-101, result("getPhoto", 1).getIntValue("code"));

        // Any photoType other than 1 or 2 gets the invalid-type message in the third script.
        gameCall("getPhoto", "{\"photoType\":3}");
        assertEquals("get photo failed: invalid photoType=3", result("getPhoto", 2).getString("msg"));

        // A granted chooser request opens the gallery.
        activity.onRequestPermissionsResult(20010, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(Intent.ACTION_PICK, startedFor(10000).intent.getAction());
    }
}
