/*
 * Shows a full-screen pager of images whose URL list and starting index arrive as the Intent
 * extras "imageUrls" and "currentPosition". onCreate reads them and closes at once if the list is
 * missing or empty. Otherwise it installs ImageViewerAdapter, jumps to the start page, and keeps
 * the position counter in step through a page callback.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.selvavio.andr.R;
import com.selvavio.andr.adapter.ImageViewerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ImageViewerActivity extends AppCompatActivity {

    private ViewPager2 viewPager;
    private TextView imageIndicator;
    private ImageView backButton;
    private List<String> imageUrls;
    private int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        viewPager = findViewById(R.id.view_pager);
        imageIndicator = findViewById(R.id.image_indicator);
        backButton = findViewById(R.id.back_button);

        Intent intent = getIntent();
        if (intent != null) {
            ArrayList<String> urls = intent.getStringArrayListExtra("imageUrls");
            // The start index defaults to 0 when the extra is absent.
            currentPosition = intent.getIntExtra("currentPosition", 0);
            if (urls != null) {
                imageUrls = urls;
            }
        }

        // Covers both a missing extra and an empty list, so the adapter is only ever built with at
        // least one URL.
        if (imageUrls == null || imageUrls.isEmpty()) {
            finish();
            return;
        }

        ImageViewerAdapter adapter = new ImageViewerAdapter(imageUrls);
        viewPager.setAdapter(adapter);
        // Passing false jumps straight to the page without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
        updateIndicator(currentPosition);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                updateIndicator(position);
            }
        });

        backButton.setOnClickListener(v -> finish());
    }

    private void updateIndicator(int position) {
        if (imageUrls != null && imageUrls.size() > 1) {
            // Shows a one-based count: position 0 of four images gives "1/4", and with a single
            // image the counter is hidden.
            imageIndicator.setText((position + 1) + "/" + imageUrls.size());
            imageIndicator.setVisibility(View.VISIBLE);
        } else {
            imageIndicator.setVisibility(View.GONE);
        }
    }
}
