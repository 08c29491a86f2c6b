// Stand-in for esafirm image-picker's ImagePicker (com.esafirm.android:image-picker 1.x, not served):
// opens the system picker for images, and reads the picked images back from its result as files
// (file Uris as they are, content Uris copied to the cache).
package com.esafirm.imagepicker.features;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.esafirm.imagepicker.model.Image;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImagePicker {
    private static Context appContext;

    private final Activity activity;
    private final Fragment fragment;
    private boolean multi;

    private ImagePicker(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = (activity != null ? activity : fragment.getActivity()).getApplicationContext();
    }

    public static ImagePicker create(Activity activity) {
        return new ImagePicker(activity, null);
    }

    public static ImagePicker create(Fragment fragment) {
        return new ImagePicker(null, fragment);
    }

    public ImagePicker single() {
        multi = false;
        return this;
    }

    public ImagePicker multi() {
        multi = true;
        return this;
    }

    // The system picker has its own look, no camera entry and no count limit: these settings keep the chain.
    public ImagePicker limit(int count) {
        return this;
    }

    public ImagePicker showCamera(boolean show) {
        return this;
    }

    public ImagePicker theme(int theme) {
        return this;
    }

    public ImagePicker enableLog(boolean enable) {
        return this;
    }

    /**
     * Ignored; with multi off, the system picker already returns after a single pick.
     */
    public ImagePicker returnAfterFirst(boolean returnAfterFirst) {
        return this;
    }

    public void start(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multi);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    /** The picked images, or null without a result intent. */
    public static List<Image> getImages(Intent intent) {
        if (intent == null) return null;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = intent.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
        } else if (intent.getData() != null) {
            uris.add(intent.getData());
        }
        ArrayList<Image> images = new ArrayList<>();
        for (Uri uri : uris) {
            // Unlike the library, whose results already carry file paths, content Uris are copied
            // here. The copy uses the application context saved by the latest create call, and a
            // Uri that fails to copy is left out of the list.
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri);
            if (path != null) images.add(new Image(path));
        }
        return images;
    }

    private static String copyToCache(Uri uri) {
        ContentResolver resolver = appContext.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        try (InputStream in = resolver.openInputStream(uri)) {
            // The copy keeps the extension of the MIME type, for example image/png gives a .png
            // file, and falls back to jpg when no extension is known.
            File file = File.createTempFile("picked", "." + (ext != null ? ext : "jpg"), appContext.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
