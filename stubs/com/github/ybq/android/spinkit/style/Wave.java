// Small replacement for SpinKit's Wave (see SpinKitDrawable in this folder): a row of five bars.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Draws five still bars, while SpinKit's Wave animates their heights.
 */
public class Wave extends SpinKitDrawable {
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float step = b.width() / 5f;
        for (int i = 0; i < 5; i++) {
            canvas.drawRect(b.left + step * i + step * 0.2f, b.top, b.left + step * (i + 1) - step * 0.2f, b.bottom, paint);
        }
    }
}
