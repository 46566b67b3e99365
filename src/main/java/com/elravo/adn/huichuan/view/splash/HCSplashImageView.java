/*
 * Sizes an image view so that it keeps the aspect ratio of a bitmap it was given and covers the
 * whole space the parent measured, with one side allowed to grow past that space. setOriginBitmap
 * records the bitmap's pixel size and shows the bitmap, and onMeasure reads those two sizes on
 * every layout pass.
 */
package com.elravo.adn.huichuan.view.splash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

@SuppressLint("AppCompatCustomView")
public class HCSplashImageView extends ImageView {
    private int originHeight;
    private int originWidth;

    public HCSplashImageView(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float viewWidth = getMeasuredWidth();
        float viewHeight = getMeasuredHeight();
        float newViewWidth;
        float newViewHeight;
        // Cross-multiplying compares the bitmap ratio with the view ratio without dividing. For a
        // 1080x1920 view and a 1000x1000 bitmap, 1000*1920 > 1080*1000, so the height stays 1920
        // and the width becomes 1920*1000/1000 = 1920, which is wider than the view.
        if (originWidth * viewHeight > viewWidth * originHeight) {
            newViewWidth = viewHeight * originWidth / originHeight;
            newViewHeight = viewHeight;
        } else {
            newViewWidth = viewWidth;
            newViewHeight = viewWidth * originHeight / originWidth;
        }
        setMeasuredDimension((int) newViewWidth, (int) newViewHeight);
    }

    /**
     * The size must be stored before the bitmap is set, because setting it may trigger the measure
     * pass that reads these fields.
     */
    public void setOriginBitmap(@NonNull final Bitmap originBitmap) {
        originWidth = originBitmap.getWidth();
        originHeight = originBitmap.getHeight();
        setImageBitmap(originBitmap);
    }

    public HCSplashImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HCSplashImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
