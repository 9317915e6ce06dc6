/*
 * Moves a registered image by half the scroll offset each time the scroll position changes, so it
 * drifts at half the content's speed. Nothing moves until setParallaxImage has been called.
 */
package com.elvalio.itelmobiledialer.customview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A scroll view whose header image moves at half the scrolling speed.
 */
public class ParallaxScrollView extends ScrollView {

    private ImageView parallaxImage;

    public ParallaxScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setParallaxImage(ImageView image) {
        parallaxImage = image;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        if (parallaxImage != null) {
            // Scrolled 300 pixels, the image is shifted down 150, so on screen it has moved only
            // 150.
            parallaxImage.setTranslationY(top / 2f);
        }
    }
}
