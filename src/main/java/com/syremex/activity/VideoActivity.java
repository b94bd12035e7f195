/*
 * Plays the video at the 'url' extra full screen with standard playback controls, and closes the
 * screen when playback completes.
 */
package com.syremex.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.syremex.R;
import com.syremex.base.BaseActivity;
import com.syremex.utils.LogUtil;

public class VideoActivity extends BaseActivity{
    private VideoView mVideoview;
    private String videoUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fullscreen flag is set before setContentView so the layout is sized without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video);
        videoUrl = getIntent().getStringExtra("url");
        LogUtil.e(videoUrl);
        initView();
    }
    private void initView(){
        mVideoview=(VideoView)findViewById(R.id.videoview);
        mVideoview.setMediaController(new MediaController(this));
        mVideoview.setVideoPath(videoUrl);
        mVideoview.requestFocus();
        // start may be called before preparing finishes; VideoView begins playback once the source
        // is prepared.
        mVideoview.start();
        mVideoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
        mVideoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Logs the view's size once the source is prepared.
                LogUtil.e("w="+mVideoview.getWidth());
                LogUtil.e("h="+mVideoview.getHeight());
            }
        });
    }
}
