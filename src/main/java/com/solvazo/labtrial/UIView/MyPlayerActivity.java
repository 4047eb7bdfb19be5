/*
 * Makes a VideoView the whole screen, attaches a MediaController anchored to it and starts
 * playback at once from the file named by the intent extras.
 */
package com.solvazo.labtrial.UIView;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays a downloaded file: the folder comes in the extra "save_address1", the file name in "name".
 */
public class MyPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null folder extra makes the file name alone the path, resolved as relative.
        File file = new File(getIntent().getStringExtra("save_address1"), getIntent().getStringExtra("name"));

        VideoView videoView = new VideoView(this);
        setContentView(videoView);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoPath(file.getAbsolutePath());
        videoView.start();
    }
}
