/*
 * Scales ViewPager pages by their distance from the current position, so the centred page is drawn
 * largest and the neighbouring pages shrink and shift slightly toward the centre.
 */
package com.selvavio.andr.views;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

public class CardTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.7f;
    private static final float MAX_SCALE = 0.9f;

    @Override
    public void transformPage(@NonNull View view, float position) {
        if (position >= -1 && position <= 1) {
            // Position 0 gives 0.9, ±1 gives 0.7 and ±0.5 gives 0.8. Positions outside -1..1 take
            // the minimum scale in the else branch.
            float scaleFactor = MIN_SCALE + (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);
            view.setScaleX(scaleFactor);

            // The integer expression (1 + 1) / 2 is 1, so the shift is 2 × scaleFactor pixels. For
            // example, position 0.5 gives scale 0.8 and translationX -1.6, and position exactly 0
            // sets no translation.
            float nextItemVisibleOffset = (1 + 1) / 2;
            if (position > 0) {
                view.setTranslationX(-scaleFactor * nextItemVisibleOffset * 2);
            }else if(position < 0){
                view.setTranslationX(scaleFactor * nextItemVisibleOffset * 2);
            }

            view.setScaleY(scaleFactor);
        } else {
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
        }
    }
}
