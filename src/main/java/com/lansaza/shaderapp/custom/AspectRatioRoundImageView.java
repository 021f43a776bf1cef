/*
 * Rounded image view that keeps the width from the normal measure pass and replaces the height
 * with width times 1.7777778, giving a 9:16 portrait frame.
 */
package com.lansaza.shaderapp.custom;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class AspectRatioRoundImageView extends RoundedImageView {

    public AspectRatioRoundImageView(Context context) {
        super(context);
    }

    public AspectRatioRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioRoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        // Rounded to the nearest pixel, so a width of 540 gives a height of 960.
        int height = Math.round(width * 1.7777778f);
        setMeasuredDimension(width, height);
    }
}
