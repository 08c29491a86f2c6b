/*
 * Button that, in each of its three constructors, replaces its typeface with the Signika regular
 * font returned by the application object.
 */
package fr.torrolix.grandlac.views.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import fr.torrolix.grandlac.App;

public class Button extends AppCompatButton {

    public Button(Context context) {
        super(context);
        // Skipped in the layout editor preview, where isInEditMode() is true, so the cast to App
        // in setTypeFace is never reached there.
        if (!isInEditMode())
            setTypeFace();
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            setTypeFace();
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode())
            setTypeFace();
    }

    private void setTypeFace() {
        // The application context must be an App instance, otherwise this cast throws
        // ClassCastException.
        setTypeface(((App) getContext().getApplicationContext()).getSignikaRegularFont());
    }
}
