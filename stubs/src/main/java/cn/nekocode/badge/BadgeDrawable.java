// Stand-in for nekocode's BadgeDrawable (cn.nekocode:Badge, not served): a red rounded badge with a
// white number (type 1, the number badge, is the one drawn).
package cn.nekocode.badge;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * The Builder keeps only the number and ignores type(); height is 1.5 times the 12sp text size,
 * and width is at least that height, so the fill is a pill with red under centred white text, both
 * at the paint's alpha.
 */
public class BadgeDrawable extends Drawable {
    public static final int TYPE_NUMBER = 1;

    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int height;
    private final int width;

    private BadgeDrawable(int number) {
        text = String.valueOf(number);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, Resources.getSystem().getDisplayMetrics()));
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextAlign(Paint.Align.CENTER);
        height = (int) (paint.getTextSize() * 1.5f);
        width = Math.max(height, (int) (paint.measureText(text) + height * 0.6f));
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = new RectF(getBounds());
        int alpha = paint.getAlpha();
        paint.setColor(0xFFCC3333);
        paint.setAlpha(alpha);
        canvas.drawRoundRect(r, r.height() / 2, r.height() / 2, paint);
        paint.setColor(0xFFFFFFFF);
        paint.setAlpha(alpha);
        canvas.drawText(text, r.centerX(), r.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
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

    public static class Builder {
        private int number;

        public Builder type(int type) {
            return this;
        }

        public Builder number(int number) {
            this.number = number;
            return this;
        }

        public BadgeDrawable build() {
            return new BadgeDrawable(number);
        }
    }
}
