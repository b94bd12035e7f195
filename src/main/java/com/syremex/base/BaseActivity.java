/*
 * Base activity that collects common chores. It stores small values in a private preferences file
 * named "data" and keeps one progress dialog slot. It shows confirmation dialogs and hides the
 * soft keyboard when a touch lands outside the focused text field. It also launches a photo picker
 * or an image viewer for a result, giving each launch its own request code so onActivityResult can
 * tell them apart. Two EXIF helpers read a photo's stored rotation and rotate a bitmap by that
 * angle.
 */
package com.syremex.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.syremex.activity.MainActivity;
import com.syremex.activity.ShowImageActivity;
import com.syremex.utils.CustomDialog;

import java.io.IOException;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

public class BaseActivity extends FragmentActivity {
	
	/**
	 * Holds at most one dialog. Each show path either keeps a dialog already on screen or
	 * dismisses the old one before creating another.
	 */
	private ProgressDialog progressDialog;
	/**
	 * The no-argument constructor binds this handler to the looper of the thread that constructs
	 * the activity, so posted work runs there.
	 */
	private Handler handler = new Handler();
	
	/**
	 * 图片上传用的参数
	 */
	public int cameraType;
	public String cameraPkphhd;
	public int cameraUploadNumber;
	public int cameraCanSelectNumber;
	/**
	 * This field and the next two are filled by openImage with the same values it sends to the
	 * viewer as extras.
	 */
	public String cameraPkphrec;
	public String cameraImageUrl;
	public int cameraCandel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	public Handler getHandler() {
		return handler;
	}
	
	public void saveInt(String key, int value) {
		// All four accessors share the "data" file. commit writes synchronously before returning.
		SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		// A missing key yields 0, which cannot be told apart from a stored 0.
		return settings.getInt(key, 0);
	}

	public void saveString(String key, String value) {
		SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getString(String key) {
		SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
		// A missing key yields null. After clearUserinfo the stored value is "" instead.
		return settings.getString(key, null);
	}

	public void showLoading(boolean show) {
		// 此处不再显示加载框，只关闭已有的
		boolean showReal = false;
		// Since showReal is false, show is always false from here on. The early return is never
		// taken, and passing true only dismisses any open dialog.
		show = show && showReal;
		if(show && null != progressDialog && progressDialog.isShowing()){
			return;
		}
		if(null != progressDialog){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(show) {
			progressDialog = ProgressDialog.show(this, null, null);
		}
	}

	public void showLoading(boolean show, boolean loadingImage) {
		// Supplies the default image-loading message.
		showLoading(show, loadingImage, "图片加载中...");
	}
	public void showLoading(boolean show, boolean loadingImage, String msg) {
		// A dialog already on screen is kept, so a different msg does not replace its text.
		if(show && null != progressDialog && progressDialog.isShowing()){
			return;
		}
		if(null != progressDialog){
			progressDialog.dismiss();
			progressDialog = null;
		}
		if(show) {
			progressDialog = ProgressDialog.show(this, null, msg);
		}
	}
	
	public void showLoadingAsync(final boolean show) {
		// Posting lets other threads request the dialog. There is no early return here, so show
		// true replaces a visible dialog with a fresh one.
		handler.post(new Runnable() {

			@Override
			public void run() {
				if(null != progressDialog){
					progressDialog.dismiss();
					progressDialog = null;
				}
				if(show) {
					progressDialog = ProgressDialog.show(BaseActivity.this, null, null);
				}
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing before super keeps the dialog window from outliving the activity it belongs
		// to.
		if(null != progressDialog){
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onDestroy();
	}
	
	public void showDialog(Context context, String msg, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		CustomDialog.Builder mbuilder = new CustomDialog.Builder(context);
		// The title and button labels are fixed. This overload shows both buttons; the
		// three-argument and title overloads show only a positive button.
		mbuilder.setTitle("温馨提示");
		mbuilder.setMessage(msg);
		mbuilder.setPositiveButton("确定", ok);
		mbuilder.setNegativeButton("取消", cancel);
		mbuilder.create().show();
	}
	
	public void showDialog(Context context, String msg, String positive, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		CustomDialog.Builder mbuilder = new CustomDialog.Builder(context);
		mbuilder.setTitle("温馨提示");
		mbuilder.setMessage(msg);
		mbuilder.setPositiveButton(positive, ok);
		mbuilder.setNegativeButton("取消", cancel);
		mbuilder.create().show();
	}
	
	public void showDialog(Context context, String msg, DialogInterface.OnClickListener ok) {
		CustomDialog.Builder mbuilder = new CustomDialog.Builder(context);
		mbuilder.setTitle("温馨提示");
		mbuilder.setMessage(msg);
		mbuilder.setPositiveButton("确定", ok);
		mbuilder.create().show();
	}

	public void showDialog(Context context, String title, String msg, DialogInterface.OnClickListener ok) {
		CustomDialog.Builder mbuilder = new CustomDialog.Builder(context);
		mbuilder.setTitle(title);
		mbuilder.setMessage(msg);
		mbuilder.setPositiveButton("确定", ok);
		mbuilder.create().show();
	}
	
	public void hideSoftKeyboard(Context context, View editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the given view's window token with flags 0.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN is checked, so a gesture hides the keyboard at most once, at its start.
		// The event always continues to super, so the touch still reaches its target.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftKeyboard(BaseActivity.this, v);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 根据EditText所在坐标和用户点击的坐标相对比，来判断是否隐藏键盘，因为当用户点击EditText时没必要隐藏
	 *
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns false when nothing has focus or the focused view is not an EditText.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = {0, 0};
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch on the border counts as outside. Example:
			// left 100, top 200, width 300, height 50 give right 400 and bottom 250. A touch at
			// (150, 220) keeps the keyboard; one at (150, 300) hides it.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void openCamera(Context context, int type, String pk_phhd, int uploadNumber, int canSelectNumber) {
		openCamera(context, false, type, pk_phhd, uploadNumber, canSelectNumber);
	}

	public void openCamera(Context context, boolean showCamera, int type, String pk_phhd, int uploadNumber, int canSelectNumber) {
		this.cameraType = type;
		this.cameraPkphhd = pk_phhd;
		// The picker limit is the smaller of the two counts. For example, uploadNumber 3 and
		// canSelectNumber 5 give 3.
		int count = uploadNumber < canSelectNumber?uploadNumber:canSelectNumber;
		Intent intent = new Intent(context, PhotoPickerActivity.class);
		PhotoPickerIntent.setPhotoCount(intent, count);
		PhotoPickerIntent.setShowCamera(intent, showCamera);
		// Request code 1111 marks a multi-photo pick tied to cameraType and cameraPkphhd.
		startActivityForResult(intent, 1111);
	}
	
	public void openCamera(Context context) {
		openCamera(context, false);
	}
	
	public void openCamera(Context context, boolean showCamera) {
		Intent intent = new Intent(context, PhotoPickerActivity.class);
		// This path allows a single photo and uses request code 2222, leaving the camera fields
		// untouched.
		PhotoPickerIntent.setPhotoCount(intent, 1);
		PhotoPickerIntent.setShowCamera(intent, showCamera);
		startActivityForResult(intent, 2222);
	}
	
	public void openImage(String pk_phrec, String imageUrl, int canDel) {
		this.cameraPkphrec = pk_phrec;
		this.cameraImageUrl = imageUrl;
		this.cameraCandel = canDel;
		Intent intent = new Intent(this, ShowImageActivity.class);
		intent.putExtra("pk_phrec", this.cameraPkphrec);
		intent.putExtra("imageurl", this.cameraImageUrl);
		intent.putExtra("candel", this.cameraCandel);
		// Request code 9999 marks a return from the image viewer.
		startActivityForResult(intent, 9999);
	}

	/**
	 * 读取照片exif信息中的旋转角度
	 *
	 * @param path 照片路径
	 * @return 角度
	 */
	public int getBitmapDegree(String path) {
		int degree = 0;
		try {
			// 从指定路径下读取图片，并获取其EXIF信息
			ExifInterface exifInterface = new ExifInterface(path);
			// 获取图片的旋转信息
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three pure rotations map to an angle. Flipped, transposed or unknown
			// orientations, and any IOException, give 0.
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 将图片按照某个角度进行旋转
	 *
	 * @param bm     需要旋转的图片
	 * @param degree 旋转角度
	 * @return 旋转后的图片
	 */
	public static Bitmap rotateBitmapByDegree(Bitmap bm, int degree) {
		Bitmap returnBm = null;

		// 根据旋转角度，生成旋转矩阵
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		try {
			// 将原始图片按照旋转矩阵进行旋转，并得到新的图片
			returnBm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
		} catch (OutOfMemoryError e) {
		}
		// If createBitmap threw OutOfMemoryError, the input is returned unrotated and is not
		// recycled.
		if (returnBm == null) {
			returnBm = bm;
		}
		// createBitmap can hand back the source itself when nothing changes, for example at degree
		// 0. This check avoids recycling the bitmap being returned.
		if (bm != returnBm) {
			bm.recycle();
		}
		return returnBm;
	}

	public void clearUserinfo() {
		// Writes empty strings rather than removing the keys, so getString later returns "" rather
		// than null.
		saveString(MainActivity.NAME, "");
		saveString(MainActivity.ID, "");
		saveString(MainActivity.IDENTITYCARD, "");
	}

}
