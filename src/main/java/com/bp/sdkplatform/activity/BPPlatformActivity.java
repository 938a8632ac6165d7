/*
 * Hosts the platform pages inside a ViewFlipper driven by BPViewHelper. onCreate hands the flipper
 * to the helper and opens the page given by the "id" extra, defaulting to account management. Back
 * steps to the previous page. The activity also drives avatar picking for the user info page:
 * camera and gallery results go to a square crop, and the cropped bitmap, or the uncropped one
 * when no crop app exists, is passed to BPUserInfoView.dealPhoto.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPUserInfoView;
import com.bp.sdkplatform.view.BPViewHelper;

import java.io.File;

/**
 * 平台页面(账号管理、论坛、消息等)的宿主Activity
 */
public class BPPlatformActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);
		setContentView(MResource.findLayout(this, "bp_activity_platform"));
		ViewFlipper flipper = (ViewFlipper) findViewById(MResource.findViewId(this, "viewflipper"));
		// BPViewHelper.init must run before showNext so the helper has the flipper to switch.
		BPViewHelper.init(flipper, this);

		int id = getIntent().getIntExtra("id", BPViewHelper.VIEW_ID_ACC_MANAGER);
		BPViewHelper.showNext(id, this);
	}

	@Override
	public void onBackPressed() {
		// Back is handed entirely to BPViewHelper; the activity's own back handling is not called
		// here.
		BPViewHelper.showPrevious(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		BPUserInfoView userInfoView = (BPUserInfoView) BPViewHelper.getView(BPViewHelper.VIEW_ID_USER_INFO);
		// Results are ignored unless OK and the user info page exists, since every case below
		// writes into that page.
		if (resultCode != RESULT_OK || userInfoView == null) {
			return;
		}
		switch (requestCode) {
		case BPUserInfoView.MAKEPHOTO:
			// For MAKEPHOTO the image is taken from temp.jpg at the external storage root rather
			// than from the result intent.
			startPhotoZoom(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "/temp.jpg")), userInfoView);
			break;
		case BPUserInfoView.PHOTOZOOM:
			if (data != null && data.getData() != null) {
				userInfoView.getPictureSelect(data);
				startPhotoZoom(data.getData(), userInfoView);
			}
			break;
		case BPUserInfoView.PHOTOZOOM_RESULT:
			// The intent or its extras may be null when the crop app returns nothing; both are
			// checked before reading the "data" bitmap.
			Bundle extras = data == null ? null : data.getExtras();
			if (extras != null && extras.getParcelable("data") != null) {
				userInfoView.dealPhoto((Bitmap) extras.getParcelable("data"));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 裁剪图片；没有裁剪程序时直接使用原图
	 */
	private void startPhotoZoom(Uri uri, BPUserInfoView userInfoView) {
		// Requests a 1:1 crop scaled to 160 by 160 pixels, with the bitmap returned inline as the
		// "data" extra that the PHOTOZOOM_RESULT case reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 160);
		intent.putExtra("outputY", 160);
		intent.putExtra("return-data", true);
		try {
			startActivityForResult(intent, BPUserInfoView.PHOTOZOOM_RESULT);
		} catch (ActivityNotFoundException e) {
			Bitmap photo = null;
			try {
				photo = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			if (photo != null) {
				userInfoView.dealPhoto(photo);
			}
		}
	}
}
