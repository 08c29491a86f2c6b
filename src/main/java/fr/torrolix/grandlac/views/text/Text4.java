/*
 * Text view that, in each of its three constructors, replaces its typeface with the Lato black
 * font returned by the application object.
 */
package fr.torrolix.grandlac.views.text;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import fr.torrolix.grandlac.App;

public class Text4 extends AppCompatTextView {

    public Text4(Context context) {
        super(context);
        // Skipped in the layout editor preview, where isInEditMode() is true, so the cast to App
        // in setTypeFace is never reached there.
        if (!isInEditMode())
            setTypeFace();
    }

    public Text4(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setTypeFace();
    }

    public Text4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setTypeFace();
    }

    private void setTypeFace() {
        setTypeface(((App) getContext().getApplicationContext()).getLatoBlackFont());
    }
}
