/*
 * Shows the strings from the "photos" extra in a ViewPager, one Glide-loaded ImageView per page,
 * and keeps a "current/total" indicator in step with the selected page.
 */
package com.talvifen.doorapp.view;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.talvifen.doorapp.R;

import java.util.ArrayList;

/**
 * 图片预览：左右滑动查看 "photos" 中的图片，点击图片关闭。
 */
public class PreviewPictureActivity extends BaseActivity {

    private ArrayList<String> mPhotos;
    private TextView tvIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 全屏黑底预览，不做状态栏适配
        if (savedInstanceState == null) {
            savedInstanceState = new Bundle();
        }
        // Set before super.onCreate because BaseActivity reads the flag from this bundle there; on
        // recreation it overwrites any restored value.
        savedInstanceState.putBoolean("IS_FIT_STATUS_BAR", false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ebei_activity_preview_picture);
        mPhotos = getIntent().getStringArrayListExtra("photos");
        if (mPhotos == null) {
            // A missing extra becomes an empty list, so the adapter reports zero pages and the
            // indicator stays blank.
            mPhotos = new ArrayList<>();
        }
        tvIndicator = findViewById(R.id.tv_indicator);
        ViewPager viewPager = findViewById(R.id.vp_picture);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mPhotos.size();
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is a plain ImageView created for its position; the view itself is
                // returned as the page key, which isViewFromObject compares by identity and
                // destroyItem removes.
                ImageView imageView = new ImageView(PreviewPictureActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping any image closes the preview.
                        finish();
                    }
                });
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(PreviewPictureActivity.this).load(mPhotos.get(position)).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // onPageSelected does not fire for the initial page, so the indicator is set once by hand.
        showIndicator(0);
    }

    private void showIndicator(int position) {
        // Position is zero-based: page 0 of 3 shows "1/3".
        tvIndicator.setText(mPhotos.isEmpty() ? "" : (position + 1) + "/" + mPhotos.size());
    }
}
