/*
 * Shows one image full screen from the URI in the id_card_preview_uri extra and closes on a tap.
 * The URI is upgraded to HTTPS and loaded by Glide with disk and memory caching both off. The
 * window is marked secure, and the activity registers itself as current while resumed.
 */
package com.rennetra.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import app.util.AppUtils2;
import com.bumptech.glide.Glide;
import com.recode.woodruff.R;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImagePreviewActivity extends ScreenTimerActivity implements View.OnClickListener{

    private ImageView previewedImage;

    @Override
    public void onClick( View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            //Prevent screenshots in recent apps
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
        final LayoutInflater inflater =  LayoutInflater.from(this);
        setContentView(R.layout.image_perview);

        previewedImage = findViewById(R.id.previewed_image);
        previewedImage.setOnClickListener(this);

        Intent receivedIntent =	getIntent();
        String imageURI = receivedIntent.getStringExtra("id_card_preview_uri");

        // With both caches off, the image is fetched again on every open and is not kept on the
        // device.
        Glide
                .with(this)
                .load(AppUtils2.upgradeToHttps( imageURI))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(previewedImage);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
        // Clears the shared current-activity reference that onResume sets, if it still points here.
        if (ScreenTimerActivity.currentActivity == this) {
            ScreenTimerActivity.currentActivity = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on each resume so the shared reference tracks the screen in front.
        ScreenTimerActivity.currentActivity = this;
    }
}
