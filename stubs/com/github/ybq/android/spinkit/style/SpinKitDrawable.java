// Small replacement for the SpinKit library's loading drawables (not served here): a still
// figure in one colour, drawn by Circle and Wave in this folder.
package com.github.ybq.android.spinkit.style;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

abstract class SpinKitDrawable extends Drawable {
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SpinKitDrawable() {
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
