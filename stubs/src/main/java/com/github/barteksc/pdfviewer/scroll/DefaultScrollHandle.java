// Stand-in for barteksc android-pdf-viewer's DefaultScrollHandle (not served): the stand-in PDFView
// scrolls with its own scroll bar, so this handle shows nothing.
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.view.View;

public class DefaultScrollHandle extends View implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
        super(context);
    }
}
