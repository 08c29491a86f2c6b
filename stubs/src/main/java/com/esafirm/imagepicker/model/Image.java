// Stand-in for esafirm image-picker's Image (com.esafirm.android:image-picker, not served): a picked image file.
package com.esafirm.imagepicker.model;

public class Image {
    private final String path;

    public Image(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
