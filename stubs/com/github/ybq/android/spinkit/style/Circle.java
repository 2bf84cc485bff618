// Small replacement for SpinKit's Circle (see SpinKitDrawable in this folder): a ring of twelve dots.
package com.github.ybq.android.spinkit.style;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Dots never change size, whereas SpinKit's Circle scales each dot in turn.
 */
public class Circle extends SpinKitDrawable {
    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float radius = Math.min(b.width(), b.height()) / 2f;
        for (int i = 0; i < 12; i++) {
            double angle = Math.PI * i / 6;
            canvas.drawCircle(b.exactCenterX() + (float) Math.sin(angle) * radius * 0.8f,
                    b.exactCenterY() - (float) Math.cos(angle) * radius * 0.8f, radius * 0.15f, paint);
        }
    }
}
