/*
 * Shows one image from a given location full-screen and lets the user replace or delete it on the
 * server. Launch extras supply the record key, the image location and a deletion flag; the flag
 * decides which of the retake and delete buttons appear. Retake goes through an action sheet, a
 * runtime permission check on Android 6.0 and later, then a single-photo picker started with
 * request code 2222. The picked photo is downscaled, saved to a temporary JPEG and re-uploaded
 * under the same record key. Delete and upload outcomes reach other screens through the notify
 * singletons, not through a result on this activity.
 */
package com.syremex.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.network.api.CommonApis;
import com.syremex.network.response.GyBaseResponse;
import com.syremex.notify.NotifyShowloadingChange;
import com.syremex.notify.NotifyUploadErrorChange;
import com.syremex.notify.NotifyWebRefreshChange;
import com.syremex.uploadimage.UploadApis;
import com.syremex.utils.FileUtils;
import com.syremex.utils.ImageUtils;
import com.syremex.utils.actionsheet.ActionSheet;
import com.syremex.utils.http.HttpCallback;
import com.polites.android.GestureImageView;

import java.io.File;
import java.util.ArrayList;

import me.iwf.photopicker.PhotoPickerActivity;
import me.iwf.photopicker.utils.PhotoPickerIntent;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ShowImageActivity extends BaseActivity {

    private LinearLayout mback;
    private GestureImageView imageView;
    private Button retake;
    private Button delete;
    private Button back;
    /**
     * Server-side record key; it is sent unchanged to both the delete call and the re-upload.
     */
    private String pk_phrec;
    private String imageUrl;
    private int canDel;
    //是否可删除 0 可删除  1不可删除  2都可不显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_image);

        mback = (LinearLayout) findViewById(R.id.titlebar_back);
        mback.setVisibility(View.VISIBLE);
        mback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("返回");

        pk_phrec = getIntent().getStringExtra("pk_phrec");
        imageUrl = getIntent().getStringExtra("imageurl");
        // A missing "candel" extra defaults to 0, so the delete button is shown and active unless
        // the caller says otherwise.
        canDel = getIntent().getIntExtra("candel", 0);

        initView();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void initView() {
        imageView = (GestureImageView) findViewById(R.id.image);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageOptions options = new ImageOptions.Builder().setImageScaleType(ImageView.ScaleType.FIT_CENTER).build();

        // Every terminal callback below clears the indicator, so it does not stay up whether the
        // load hits the cache, succeeds, fails or is cancelled.
        showLoading(true,true);
        x.image().loadFile(imageUrl, options, new Callback.CacheCallback<File>() {
            @Override
            public boolean onCache(File result) {
                showLoading(false,false);
                // The cached file is decoded at full size and displayed straight away.
                imageView.setImageBitmap(BitmapFactory.decodeFile(result.getAbsolutePath()));
                return false;
            }

            @Override
            public void onSuccess(File result) {
                showLoading(false,false);
                imageView.setImageBitmap(BitmapFactory.decodeFile(result.getAbsolutePath()));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                showLoading(false,false);
                // A failed load closes the screen instead of leaving an empty view with its
                // buttons.
                finish();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                showLoading(false,false);
            }

            @Override
            public void onFinished() {
                showLoading(false,false);
            }
        });
        retake = (Button) findViewById(R.id.retake);
        delete = (Button) findViewById(R.id.delete);
        // Must run after retake and delete are looked up, because flag 2 hides retake as well and
        // would otherwise touch a null field.
        setDelBtnStatus();
        back = (Button) findViewById(R.id.back);
        retake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImageType();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void selectImageType() {
        // Button indexes follow the titles: 0 opens the camera, 1 the gallery, and 2 just
        // dismisses the sheet. Below Android 6.0 permissions are granted at install, so the picker
        // starts directly; from 6.0 on, the permission helpers start it once the permission is
        // held.
        ActionSheet.createBuilder(ShowImageActivity.this, getSupportFragmentManager()).setOtherButtonTitles("拍照", "从相册中选择", "取消").setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
            @Override
            public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

            }

            @Override
            public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                switch (index) {
                    case 0:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            takeCamera();
                        } else {
                            requestReadExternalPermission(true);
                        }
                        break;
                    case 1:
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            takePhoto();
                        } else {
                            requestReadExternalPermission();
                        }
                        break;
                    case 2:
                        actionSheet.dismiss();
                        break;
                    default:
                        break;
                }
            }
        }).show();
    }

    public void setDelBtnStatus() {
        // Only flag 0 attaches a click listener, so with any other value the delete button does
        // nothing even where it is visible. A value outside 0–2 leaves both buttons as the layout
        // defines them.
        if (canDel == 1) {
            delete.setVisibility(View.INVISIBLE);
        } else if (canDel == 0) {
            delete.setVisibility(View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete(pk_phrec);
                }
            });
        } else if (canDel == 2) {
            retake.setVisibility(View.INVISIBLE);
            delete.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The screen closes and the web view is told to refresh only when the server reports success.
     * A failed or rejected delete leaves the screen open; a failed request says so.
     */
    public void delete(String pk_phrec) {
        CommonApis.deleteImage(pk_phrec, new HttpCallback<GyBaseResponse>() {
            @Override
            public void onSuccess(GyBaseResponse baseData) {
                if (baseData.isSuccess()) {
                    NotifyWebRefreshChange.getInstance().notify(true);
                    finish();
                }
            }

            @Override
            public void onFailed(GyBaseResponse failData, Throwable error) {
                Toast.makeText(ShowImageActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker result (2222) is handled, and a result without an intent is ignored.
        if (requestCode == 2222&&data!=null) {
            ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            ArrayList<Bitmap> tempBitmaps = new ArrayList<Bitmap>();
            // With one photo the decoded bitmap is turned upright by its stored rotation angle;
            // several photos would be decoded without rotation. The pickers ask for a count of 1,
            // so the single-photo branch is the usual path.
            if (photos.size() == 1) {
                int degree = getBitmapDegree(photos.get(0));
                tempBitmaps.add(rotateBitmapByDegree(BitmapFactory.decodeFile(photos.get(0)), degree));
            } else {
                for (String path : photos) {
                    tempBitmaps.add(BitmapFactory.decodeFile(path));
                }
            }
            ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
            ArrayList<String> files = new ArrayList<String>();
            int i=0;
            for (Bitmap b : tempBitmaps) {
                // A photo that fails to decode aborts the whole result: nothing is saved or
                // uploaded, not even bitmaps already processed.
                if (b == null) {
                    return;
                }
                float bitmapW = b.getWidth();
                float bitmapH = b.getHeight();
                // The longer side is capped at 1000 pixels and the other side is scaled to keep
                // the ratio, so 4000×3000 becomes 1000×750 and 1200×1600 becomes 750×1000. A
                // square 1500×1500 takes this width branch and becomes 1000×1000. Images with both
                // sides at or under 1000 are saved unscaled.
                if (bitmapW >= bitmapH && bitmapW > 1000.0F) {// 以宽度为标准缩放图片
                    bitmapH = 1000.0F * bitmapH / bitmapW;
                    bitmapW = 1000.0F;
                    Bitmap temp = ImageUtils.zoomImage(b, bitmapW, bitmapH);
                    bitmaps.add(temp);
                    // Files are named tempiamge0.jpg, tempiamge1.jpg and so on in bitmap order.
                    // The counter rises in every branch, so names never collide within one result.
                    files.add(FileUtils.saveBitmap(temp, "tempiamge" + i+".jpg"));
					i++;
                } else if (bitmapH > bitmapW && bitmapH > 1000.0F) {// 以高度为标准缩放图片
                    bitmapW = 1000.0F * bitmapW / bitmapH;
                    bitmapH = 1000.0F;
                    Bitmap temp = ImageUtils.zoomImage(b, bitmapW, bitmapH);
                    bitmaps.add(temp);
                    files.add(FileUtils.saveBitmap(temp, "tempiamge" + i+".jpg"));
					i++;
                } else {
                    bitmaps.add(b);
                    files.add(FileUtils.saveBitmap(b, "tempiamge" + i+".jpg"));
					i++;
                }
            }
			if(files.size()!=0){
            	// The waiting indicator is raised through the shared notifier, not on this screen,
            	// because onStarted closes this activity while the upload is still running. After
            	// that, the callbacks reach other screens only through the notifiers.
            	NotifyShowloadingChange.getInstance().notify(true);
				UploadApis.reUploadImage(pk_phrec,files, new Callback.ProgressCallback<String>() {
					@Override
					public void onWaiting() {

					}

					@Override
					public void onStarted() {
						finish();
					}

					@Override
					public void onLoading(long total, long current, boolean isDownloading) {

					}

					@Override
					public void onSuccess(String result) {
						showLoading(false,false);
						NotifyWebRefreshChange.getInstance().notify(true);
						NotifyShowloadingChange.getInstance().notify(false);
						// The temporary directory holding the saved JPEGs is removed only after a
						// successful upload; on error or cancel the files stay.
						FileUtils.deleteFile(new File(FileUtils.path + FileUtils.tempParentFile));
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						showLoading(false,false);
						NotifyShowloadingChange.getInstance().notify(false);
						// Besides dropping the indicator, an upload error is broadcast so that a
						// listening screen can report it.
						NotifyUploadErrorChange.getInstance().notify(true);
					}

					@Override
					public void onCancelled(CancelledException cex) {
						showLoading(false,false);
						NotifyShowloadingChange.getInstance().notify(false);
					}

					@Override
					public void onFinished() {
						showLoading(false,false);
						NotifyShowloadingChange.getInstance().notify(false);
					}
				});
			}
        }
    }

    //获取权限
    @SuppressLint("NewApi")
    public void requestReadExternalPermission(boolean camera) {
        // After an earlier denial, when the rationale should be shown, it is shown and the request
        // is made again.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {// 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {// 曾被拒绝, 先说明为何需要该权限
                Toast.makeText(this, "拍照需要相机权限", Toast.LENGTH_SHORT).show();
            }
            // Request code 1 asks for camera and storage together. The result handler checks only
            // the first entry, the camera grant, before opening the camera.
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        } else {
            // Only the camera permission is checked here; when it is already granted, the camera
            // opens without a storage check.
            takeCamera();
        }
    }

    //获取权限
    @SuppressLint("NewApi")
    public void requestReadExternalPermission() {
        if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {// 第一次请求权限时，用户如果拒绝，下一次请求shouldShowRequestPermissionRationale()返回true
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {// 曾被拒绝, 先说明为何需要该权限
                Toast.makeText(this, "选择照片需要存储权限", Toast.LENGTH_SHORT).show();
            }
            // Request code 0 is matched in onRequestPermissionsResult, which opens the gallery
            // picker once storage is granted.
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        } else {
            takePhoto();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // A denial, or an empty result array from an interrupted request, leaves the
                // screen as it was with no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                }
                break;
            }
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeCamera();
                }
                break;
            }
        }
    }

    public void takeCamera() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        // Both pickers allow a single photo and return to onActivityResult with request code 2222.
        // This one opens straight into the camera; takePhoto shows the gallery with no camera
        // tile.
        PhotoPickerIntent.setPhotoCount(intent, 1);
        PhotoPickerIntent.setShowCamera(intent, true);
        PhotoPickerIntent.setOpenCamera(intent, true);
        startActivityForResult(intent, 2222);
    }

    public void takePhoto() {
        Intent intent = new Intent(this, PhotoPickerActivity.class);
        PhotoPickerIntent.setPhotoCount(intent, 1);
        PhotoPickerIntent.setShowCamera(intent, false);
        PhotoPickerIntent.setOpenCamera(intent, false);
        startActivityForResult(intent, 2222);
    }
}
