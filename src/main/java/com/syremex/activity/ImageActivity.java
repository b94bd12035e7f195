/*
 * Shows a single zoomable image whose location arrives in the "url" extra. The image is loaded to
 * a local File through the xUtils image loader and decoded into the GestureImageView. A loading
 * indicator is shown before the request and hidden again in every callback, and a load error
 * closes the screen.
 */
package com.syremex.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.polites.android.GestureImageView;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class ImageActivity extends BaseActivity {
	private GestureImageView imageView;
	private String imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image);
		imageUrl=getIntent().getStringExtra("url");
        LinearLayout back = (LinearLayout) findViewById(R.id.titlebar_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				onBackPressed();
            }
        });
        TextView backText = (TextView) findViewById(R.id.back_text);
        backText.setText("返回");
		imageView = (GestureImageView)findViewById(R.id.image);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageOptions options = new ImageOptions.Builder()
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.build();
		showLoading(true,true);
		// The cache and download callbacks decode the returned file into a bitmap in the same way.
		// onFinished hides the loader again, so it ends hidden whichever path ran.
		x.image().loadFile(imageUrl,options,new Callback.CacheCallback<File>(){
			@Override
			public boolean onCache(File result) {
				showLoading(false,false);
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
				// An image that cannot be loaded ends the screen rather than leaving an empty
				// viewer.
				finish();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				showLoading(false,false);
			}

			@Override
			public void onFinished() {
				showLoading(false,false);
			}
		});
    }

	@Override
	public void onBackPressed() {
		finish();
	}
}
