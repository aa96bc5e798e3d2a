/*
 * Resolves the "vid" extra to a local file or a stream URL and plays it in a VideoView with
 * standard media controls. A missing vid or a playback error only shows a tip dialog. Playback
 * pauses in onPause and is released in onDestroy.
 */
package com.vellador.jwzk.activity;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.vellador.jwzk.R;
import com.vellador.jwzk.base.MyAppConst;

import java.io.File;

/**
 * Plays the video given by the "vid" extra, titled by "title": the offline copy when one is kept,
 * otherwise the stream from MyAppConst.getVideoUrl.
 */
public class PlayerActivity extends BaseActivity {
    private VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        String vid = getIntent().getStringExtra("vid");
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView = findViewById(R.id.video_view);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and does not call a completion listener.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showTipDialog("视频播放失败");
                return true;
            }
        });
        // When vid is missing nothing is set on the view, but onPause and onDestroy still call the
        // VideoView.
        if (vid == null || vid.length() == 0) {
            showTipDialog("视频不存在");
            return;
        }
        // Uses the same path PolyvDownloadActivity keeps. Because a download is renamed into place
        // only when complete, an existing file should hold a finished copy.
        File file = PolyvDownloadActivity.videoFile(this, vid);
        if (file.exists()) {
            videoView.setVideoPath(file.getAbsolutePath());
        } else {
            videoView.setVideoURI(Uri.parse(MyAppConst.getVideoUrl(vid)));
        }
        // start may come before preparation ends; VideoView then begins playing once it is
        // prepared.
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is not resumed in any later lifecycle step, so returning to the screen leaves
        // the video paused until the controls are used.
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        videoView.stopPlayback();
        super.onDestroy();
    }
}
