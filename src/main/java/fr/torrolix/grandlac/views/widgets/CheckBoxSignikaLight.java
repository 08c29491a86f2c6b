/*
 * Check box with the Signika light typeface whose button image is the checkbox_selected drawable,
 * tinted by checked state. Any listener passed to setOnCheckedChangeListener is wrapped so the
 * tint is refreshed on each change before that listener runs.
 */
package fr.torrolix.grandlac.views.widgets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatCheckBox;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;

public class CheckBoxSignikaLight extends AppCompatCheckBox {

    /**
     * Applies the tint for the starting state, then installs the wrapper with no caller listener,
     * so the tint tracks changes even if nobody ever sets a listener.
     */
    private void init() {
        updateDrawable(isChecked());
        setOnCheckedChangeListener(null);
    }

    public CheckBoxSignikaLight(Context context) {
        super(context);
        if (!isInEditMode())
            setTypeFace();
        // Runs even in edit mode, unlike the typeface step above.
        init();
    }

    public CheckBoxSignikaLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setTypeFace();
        init();
    }

    public CheckBoxSignikaLight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setTypeFace();
        init();
    }

    /**
     * Loads the drawable again on each call and multiplies its colors by tickets_c3 when checked
     * or tickets_c2 when unchecked.
     */
    private void updateDrawable(boolean isChecked) {
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.checkbox_selected);
        if (isChecked) {
            drawable.setColorFilter(getContext().getResources().getColor(R.color.tickets_c3), PorterDuff.Mode.MULTIPLY);
        } else
            drawable.setColorFilter(getContext().getResources().getColor(R.color.tickets_c2), PorterDuff.Mode.MULTIPLY);

        setButtonDrawable(drawable);
    }

    @Override
    public void setOnCheckedChangeListener(@Nullable final OnCheckedChangeListener listener) {
        // Passing null still installs this wrapper, so the tint handling stays in place.
        super.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean state) {
                updateDrawable(state);
                if (listener != null)
                    listener.onCheckedChanged(compoundButton, state);
            }
        });
    }

    private void setTypeFace() {
        setTypeface(((App) getContext().getApplicationContext()).getSignikaLightFont());
    }
}
