/*
 * Fills four text views from the intent's string extras, the type and rating behind their labels,
 * then plays the url in a VideoView with a MediaController for pausing and seeking.
 */
package com.zalratix.jmg.employee;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Shows a video's title, type, rating and intro from the extras, and plays its url.
 */
public class MediaPlayDetailsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play_details);
        // Every extra is read as a String, so senders must put the rating as text; getStringExtra
        // gives null for an extra of another type, and the label would then end in null.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.titles)).setText(intent.getStringExtra("titles"));
        ((TextView) findViewById(R.id.type)).setText("类型：" + intent.getStringExtra("type"));
        ((TextView) findViewById(R.id.rating)).setText("评分：" + intent.getStringExtra("rating"));
        ((TextView) findViewById(R.id.intro)).setText(intent.getStringExtra("intro"));
        VideoView videoView = findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(intent.getStringExtra("url")));
        // Called before the video is prepared; VideoView keeps the request and begins playback
        // once preparation finishes.
        videoView.start();
    }
}
