// Stand-in for the preview screen of ZoomPreviewPicture (com.previewlibrary), which no registry serves: a full-screen pager of the images, opened by GPreviewBuilder.
package com.previewlibrary;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.IZoomMediaLoader;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the images one per page on black, swiped sideways, each with a spinner until the loader
 * reports it ready or failed. Options come from GPreviewBuilder through the arguments.
 */
public class PreviewFragment extends DialogFragment {

    static final String TAG = "gpreview";
    static final String KEY_DATA = "imagePaths";
    static final String KEY_INDEX = "position";
    static final String KEY_SINGLE_FLING = "isSingleFling";
    static final String KEY_DRAG = "isDrag";
    static final String KEY_TYPE = "type";

    private List<IThumbViewInfo> images = new ArrayList<>();
    private TextView indicator;
    private boolean numberIndicator;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        ArrayList<IThumbViewInfo> data = args.getParcelableArrayList(KEY_DATA);
        if (data != null) {
            images = data;
        }
        int start = Math.max(0, Math.min(args.getInt(KEY_INDEX), images.size() - 1));
        final boolean singleFling = args.getBoolean(KEY_SINGLE_FLING);
        final boolean drag = args.getBoolean(KEY_DRAG);
        numberIndicator = GPreviewBuilder.IndicatorType.Number.name().equals(args.getString(KEY_TYPE));

        FrameLayout root = new FrameLayout(requireContext());
        root.setBackgroundColor(Color.BLACK);

        ViewPager pager = new ViewPager(requireContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup pagerView, int position) {
                View page = makePage(images.get(position), singleFling, drag);
                pagerView.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup pagerView, int position, @NonNull Object object) {
                pagerView.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        indicator = new TextView(requireContext());
        indicator.setTextColor(Color.WHITE);
        indicator.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = (int) (30 * getResources().getDisplayMetrics().density);
        root.addView(indicator, lp);

        pager.setCurrentItem(start, false);
        showIndicator(start);
        return root;
    }

    private void showIndicator(int position) {
        if (numberIndicator && !images.isEmpty()) {
            indicator.setText((position + 1) + "/" + images.size());
            indicator.setVisibility(View.VISIBLE);
        } else {
            indicator.setVisibility(View.GONE);
        }
    }

    private View makePage(IThumbViewInfo info, boolean singleFling, boolean drag) {
        FrameLayout page = new FrameLayout(requireContext());
        final ImageView image = new ImageView(requireContext());
        // Each page is a plain ImageView fitted to the screen, with no pinch or double-tap zoom,
        // unlike the library, whose preview images can be zoomed.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ProgressBar spinner = new ProgressBar(requireContext());
        page.addView(spinner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        String url = info.getUrl();
        if (loader != null && url != null) {
            MySimpleTarget target = new MySimpleTarget() {
                @Override
                public void onResourceReady() {
                    spinner.setVisibility(View.GONE);
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    spinner.setVisibility(View.GONE);
                    if (errorDrawable != null) {
                        image.setImageDrawable(errorDrawable);
                    }
                }
            };
            if (url.toLowerCase().endsWith(".gif")) {
                loader.displayGifImage(this, url, image, target);
            } else {
                loader.displayImage(this, url, image, target);
            }
        } else {
            spinner.setVisibility(View.GONE);
        }
        image.setOnTouchListener(new PageTouch(singleFling, drag));
        return page;
    }

    /** A tap closes the preview when singleFling is on; a drag down closes it when drag is on. */
    private class PageTouch implements View.OnTouchListener {
        private final boolean singleFling;
        private final boolean drag;
        private final int slop = ViewConfiguration.get(requireContext()).getScaledTouchSlop();
        private float downX;
        private float downY;
        private boolean moved;

        PageTouch(boolean singleFling, boolean drag) {
            this.singleFling = singleFling;
            this.drag = drag;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    moved = false;
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float dx = event.getRawX() - downX;
                    float dy = event.getRawY() - downY;
                    if (Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true;
                    }
                    if (drag && dy > 0 && dy > Math.abs(dx)) {
                        view.setTranslationY(dy);
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (!moved) {
                        if (singleFling) {
                            dismissAllowingStateLoss();
                        }
                    } else if (drag && view.getTranslationY() > view.getHeight() / 4f) {
                        dismissAllowingStateLoss();
                    } else {
                        view.setTranslationY(0);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    view.setTranslationY(0);
                    return true;
                default:
                    return false;
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null) {
            loader.onStop(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        IZoomMediaLoader loader = ZoomMediaLoader.getInstance().getLoader();
        if (loader != null && getContext() != null) {
            loader.clearMemory(getContext());
        }
    }
}
