/*
 * Gets a photo from the camera or the gallery, crops it square, compresses it to a size limit and
 * returns the file path through an SDKCallback. pickPhoto records the callback and the limit, then
 * either requests camera permission or opens the gallery. The host activity must forward its
 * results to onActivityResult, which moves each pick to cropping and then to background
 * compression. The steps share static state (callback, maxSize, cameraUri, cropUri), so a new
 * pickPhoto replaces the callback of any pick still running.
 */
package com.jalveren.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jalveren.sdk.core.SDKCallback;
import com.soundcloud.android.crop.Crop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PhotoPicker {
	private static final String TAG = PhotoPicker.class.getSimpleName();
	private static SDKCallback callback;
	
	/**
	 * 压缩到多少kb以内
	 */
	private static int maxSize = 20;
	private static Uri cameraUri;
	private static Uri cropUri;

	public static void pickPhoto(final Activity activity, String args, Handler handler, SDKCallback cb) {
		callback = cb;
		JSONObject json = JSON.parseObject(args);
		final int photoType = json.getIntValue("photoType");
		int size = json.getIntValue("photoSize");
		if (size > 0)
			maxSize = size;
		switch (photoType) {
			case 1: // 相机
				// Only the CAMERA permission is requested here, with request code 20007; the
				// camera is not opened by this call.
				PermissionHelper.requestPermissions(activity, handler, new ArrayList<String>() {{add(Manifest.permission.CAMERA);}}.toArray(new String[0]), 20007);
				break;
			case 2: // 相册
				openGallery(activity);
				break;
			default:
				// A missing photoType reads as 0 and ends up here as failure 1.
				callback.onResult("", 1, "get photo failed: invalid photoType=" + photoType);
				break;
		}
	}
	
	public static void openGallery(final Activity activity) {
		try {
			Intent intent = new Intent();
			/* 开启Pictures画面Type设定为image */
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");
			/* 取得相片后返回本画面 */
			activity.startActivityForResult(intent, 10000);
		} catch (Exception e) {
			// Toasts are posted to the UI thread because this method can be called from another
			// thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "无法打开相册", Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	public static void openCamera(final Activity activity) {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The capture goes to a fixed file in the external cache. cameraUri is kept statically
			// because the result for 10001 is read from it rather than from the returned intent.
			File file = new File(activity.getExternalCacheDir(), "jalveren_photo.png");
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// 7.0之后版本，使用新的权限处理方式
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				cameraUri = FileProvider.getUriForFile(activity, activity.getPackageName().concat(".fileprovider"), file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			} else {
				// 7.0之前版本，使用原先的方式 Uri.fromFile()
				cameraUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
			}
			activity.startActivityForResult(intent, 10001);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult("", 1, "get photo failed: errmsg=" + e.getMessage());
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "打开相机失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	public static void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
		// A cancelled pick, photo or crop reports -101 and a failed one 1; other requests are not
		// the picker's.
		if (resultCode != Activity.RESULT_OK) {
			// Example: backing out of the gallery gives RESULT_CANCELED and code -101; any other
			// non-OK result gives 1.
			if (requestCode == 10000 || requestCode == 10001 || requestCode == Crop.REQUEST_CROP)
				callback.onResult("", resultCode == Activity.RESULT_CANCELED ? -101 : 1, "get photo failed: resultCode=" + resultCode);
			return;
		}
		switch (requestCode) {
			case 10000:
				// The gallery returns the chosen image as the intent's data URI.
				Uri sourceUri = data.getData();
				cropImage(activity, sourceUri);
				break;
			case 10001:
				cropImage(activity, cameraUri);
				break;
			case Crop.REQUEST_CROP:
				// Compression and the file write are handed to TaskExecutor.submit, and the
				// callback runs inside that task.
				TaskExecutor.submit(new Runnable() {
					
					@Override
					public void run() {
						// cropUri is read as a filesystem path, which works because cropImage ends
						// by setting it with Uri.fromFile.
						String path = compressImage(activity, cropUri.getPath(), activity.getExternalCacheDir().getAbsolutePath() + "/jalveren_photo_compress.png", maxSize);
						// An empty path means compression or the write failed, reported with code 1.
						if (TextUtils.isEmpty(path)) {
							callback.onResult("", 1, "get photo failed: compress image failed");
							return;
						}
						callback.onResult("", 0, path);
					}
				});
				break;
			default:
				break;
		}
	}

	private static void cropImage(final Activity activity, Uri sourceUri) {
		try {
			// The crop output is a fixed cache file, created if missing; a failure to create it is
			// only printed.
			File file = new File(activity.getExternalCacheDir().getAbsolutePath() + "/jalveren_photo_crop.png");
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				cropUri = FileProvider.getUriForFile(activity, activity.getPackageName().concat(".fileprovider"), file);
			} else {
				// 7.0之前版本，使用原先的方式 Uri.fromFile()
				cropUri = Uri.fromFile(file);
			}
			cropUri = Uri.fromFile(file);
			// The crop is forced to a square of at most 480 by 480, and its result arrives with
			// Crop.REQUEST_CROP.
			final Crop crop = Crop.of(sourceUri, cropUri).asSquare().withMaxSize(480, 480);
			crop.start(activity);
		} catch (Exception e) {
			e.printStackTrace();
			callback.onResult("", 1, "get photo failed: crop image failed");
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "保存图片失败", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
	
	/**
	 * 图片压缩
	 * 指定压缩图片存储路径，最终返回的就是该图片的存储路径
	 * 
	 * @param srcPath 源
	 * @param targetPath 压缩目标
	 * @param maxSize 图片压缩的大小限制(单位KB)
	 */
	private static String compressImage(final Activity activity, String srcPath, String targetPath, int maxSize) {
		try {
			BitmapFactory.Options newOpts = new BitmapFactory.Options();
			// With inJustDecodeBounds false, the full bitmap is decoded. If the file cannot be
			// decoded, bitmap is null, compress throws, and the method returns "".
			newOpts.inJustDecodeBounds = false;
			
			Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "开始压缩图片", Toast.LENGTH_SHORT).show();
				}
			});
			
			// 压缩图片流
			int options = 100;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)  
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			
			// 循环判断如果压缩后图片是否大于maxSize,大于继续压缩
			long beforeSize = baos.toByteArray().length / 1024;
			// Quality starts at 100 and drops by 5 per pass, down to 5 at the lowest. Size is
			// counted in whole KB by integer division, so a 20 KB limit accepts up to 21503 bytes.
			while (options > 5 && baos.toByteArray().length / 1024 > maxSize) {
				options -= 5;
				baos.reset();
				bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(activity, "压缩成功", Toast.LENGTH_SHORT).show();
				}
			});
			
			byte[] bytes = baos.toByteArray();
			long afterSize = bytes.length / 1024;
			Log.i(TAG, "图片压缩前后大小分别为：前="+ beforeSize + "kb， 后="+ afterSize + "kb");
			
			File targetFile = new File(targetPath);
			if (!targetFile.exists()) {
				targetFile.createNewFile();
			}
			// The stream is closed in finally even if the write throws, and that exception still
			// reaches the catch below.
			FileOutputStream fos = new FileOutputStream(targetFile);
			try {
				fos.write(bytes, 0, bytes.length);
				fos.flush();
			} finally {
				fos.close();
			}
			return targetFile.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(activity, "保存图片失败", Toast.LENGTH_LONG).show();
			}
		});
		// An empty path tells the caller that compression or the write failed; it reports this
		// with code 1.
		return "";
	}
}
