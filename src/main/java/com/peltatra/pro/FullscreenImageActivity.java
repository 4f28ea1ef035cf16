package com.peltatra.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peltatra.pro.utils.RetrofitManager;
import com.squareup.picasso.Picasso;

/**
 * Shows one uploaded image over the whole screen. The "filename" extra is its path on the server,
 * such as "/Uploads/...". A tap closes the screen.
 */
public class FullscreenImageActivity extends AppCompatActivity {

    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen_image);

        imageView = (ImageView) findViewById(R.id.imageview_fullscreen);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        String filename = getIntent().getStringExtra("filename");
        if (filename != null) {
            Picasso.with(this).load(RetrofitManager.getBaseUrl() + filename).into(imageView);
        }
    }
}
