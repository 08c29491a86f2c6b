// Stand-in for biz.kasual MaterialNumberPicker (not served): the framework NumberPicker set up by its
// Builder, with coloured text and separator lines.
package biz.kasual.materialnumberpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;

/**
 * Each Builder call acts at once on the one picker it creates, and build() returns that same
 * instance; a separator colour of 0 skips the bars, otherwise two bars one density unit thick are
 * drawn after the children, at the height's thirds.
 */
public class MaterialNumberPicker extends NumberPicker {
    private final Paint separator = new Paint();

    public MaterialNumberPicker(Context context) {
        super(context);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (separator.getColor() == 0) return;
        float third = getHeight() / 3f;
        float thickness = getResources().getDisplayMetrics().density;
        canvas.drawRect(0, third - thickness, getWidth(), third, separator);
        canvas.drawRect(0, 2 * third, getWidth(), 2 * third + thickness, separator);
    }

    private void setTextColorOfWheel(int color) {
        if (Build.VERSION.SDK_INT >= 29) setTextColor(color);
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof EditText) ((EditText) getChildAt(i)).setTextColor(color);
        }
    }

    public static class Builder {
        private final MaterialNumberPicker picker;

        public Builder(Context context) {
            picker = new MaterialNumberPicker(context);
        }

        public Builder minValue(int minValue) {
            picker.setMinValue(minValue);
            return this;
        }

        public Builder maxValue(int maxValue) {
            picker.setMaxValue(maxValue);
            return this;
        }

        public Builder defaultValue(int value) {
            picker.setValue(value);
            return this;
        }

        public Builder separatorColor(int color) {
            picker.separator.setColor(color);
            return this;
        }

        public Builder textColor(int color) {
            picker.setTextColorOfWheel(color);
            return this;
        }

        public Builder enableFocusability(boolean enable) {
            picker.setDescendantFocusability(enable ? ViewGroup.FOCUS_AFTER_DESCENDANTS : ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            return this;
        }

        public Builder wrapSelectorWheel(boolean wrap) {
            picker.setWrapSelectorWheel(wrap);
            return this;
        }

        public MaterialNumberPicker build() {
            return picker;
        }
    }
}
