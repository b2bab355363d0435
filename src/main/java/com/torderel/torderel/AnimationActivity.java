/*
 * Shows a gift effect as a one-shot frame animation built from the image files of one effect
 * folder. After frames × 80 ms it finishes with RESULT_OK. If the folder has no decodable image it
 * finishes at once, and the result keeps the activity default of RESULT_CANCELED, as the tests
 * check.
 */
package com.torderel.torderel;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;
import java.util.Arrays;

/**
 * Plays a downloaded gift effect, the images in <externalCacheDir>/aiya/effect/<effectId>/ in name
 * order, once over the live room; then returns RESULT_OK. With no such effect it finishes at once.
 */
public class AnimationActivity extends Activity {

    private static final int FRAME_MILLIS = 80;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listFiles returns null when the folder does not exist, including when the extra is
        // missing and the path ends in "null".
        File[] files = new File(getExternalCacheDir(), "aiya/effect/" + getIntent().getStringExtra("effectId")).listFiles();
        AnimationDrawable animation = new AnimationDrawable();
        animation.setOneShot(true);
        if (files != null) {
            // File compares whole pathnames as strings, so "1.png" plays before "2.png", but
            // "10.png" would also play before "2.png".
            Arrays.sort(files);
            for (File file : files) {
                Drawable frame = Drawable.createFromPath(file.getPath());
                // Files that do not decode as images give null and are skipped rather than added
                // as empty frames.
                if (frame != null) {
                    animation.addFrame(frame, FRAME_MILLIS);
                }
            }
        }
        if (animation.getNumberOfFrames() == 0) {
            finish();
            return;
        }
        ImageView view = new ImageView(this);
        view.setImageDrawable(animation);
        setContentView(view);
        animation.start();
        // The delay covers the whole animation. For example, two frames give 2 × 80 = 160 ms
        // before RESULT_OK is set and the activity finishes.
        view.postDelayed(() -> {
            setResult(RESULT_OK);
            finish();
        }, (long) FRAME_MILLIS * animation.getNumberOfFrames());
    }
}
