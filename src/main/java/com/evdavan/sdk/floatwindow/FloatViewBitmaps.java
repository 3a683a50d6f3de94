package com.evdavan.sdk.floatwindow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Images of the float ball in its tucked-away look.
 */
public class FloatViewBitmaps {

    /** Makes the image shown after the ball moved. */
    public interface BitmapTransformer {
        Bitmap transform(Bitmap bitmap);
    }

    /**
     * Keeps only the half of the logo that faces the screen: the right half at the left edge, the
     * left half at the right edge; the other half is left transparent.
     */
    public static BitmapTransformer halfOf(final boolean leftEdge) {
        return new BitmapTransformer() {
            @Override
            public Bitmap transform(Bitmap bitmap) {
                int width = bitmap.getWidth();
                Bitmap half = Bitmap.createBitmap(width, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                int from = leftEdge ? width / 2 : 0;
                Rect kept = new Rect(from, 0, from + width / 2, bitmap.getHeight());
                new Canvas(half).drawBitmap(bitmap, kept, kept, null);
                return half;
            }
        };
    }
}
