/*
 * Decodes the image file named by the intent's thumbnail_path extra into the screen's ImageView
 * and finishes when the picture is tapped.
 */
package com.dradenix.mjweather.olympic.settings;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dradenix.mjweather.olympic.R;

/**
 * Shows the picture to be shared (extra "thumbnail_path") full size; a tap closes it.
 */
public class ShareScreenShotActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_shot);
        ImageView picture = (ImageView) findViewById(R.id.screenShot);
        // When the file is missing or is not an image, decodeFile gives null and the view stays
        // blank.
        picture.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("thumbnail_path")));
        picture.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                finish();
            }
        });
    }
}
