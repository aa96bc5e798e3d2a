// Stand-in for PictureSelector (not served here): the chain create(activity).openGallery(mime)
// .maxSelectNum(1).compress(b).forResult(code) opens the system picker (ACTION_GET_CONTENT,
// image/*) for a result; one image is picked, as the app asks for no more. obtainMultipleResult(data)
// copies the returned image into the app's cache folder (LocalMedia.getPath) and, when compress(true)
// was asked, also writes a JPEG copy (quality 80, scaled down by powers of two until its longer side
// is at most 800 px) as the compressed path. The compress flag and the application Context are kept
// in statics, since the result Intent comes from the system picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    private static Context appContext;
    private static boolean compressRequested;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    /** Only images are offered (PictureMimeType.ofImage()). */
    public PictureSelector openGallery(int mimeType) {
        return this;
    }

    public PictureSelector maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelector compress(boolean compress) {
        compressRequested = compress;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intent, requestCode);
    }

    /** The picked image of a picker result; empty when it cannot be read. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<LocalMedia>();
        String name = "picked_" + System.currentTimeMillis();
        File file = new File(appContext.getCacheDir(), name);
        if (!copy(data.getData(), file)) {
            return result;
        }
        LocalMedia media = new LocalMedia();
        media.setPath(file.getAbsolutePath());
        if (compressRequested) {
            File small = new File(appContext.getCacheDir(), name + "_c.jpg");
            if (compressTo(file, small)) {
                media.setCompressPath(small.getAbsolutePath());
            }
        }
        result.add(media);
        return result;
    }

    private static boolean copy(Uri uri, File to) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = appContext.getContentResolver().openInputStream(uri);
            if (in == null) {
                return false;
            }
            out = new FileOutputStream(to);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
        }
    }

    private static boolean compressTo(File from, File to) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(from.getAbsolutePath(), options);
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > 800) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(from.getAbsolutePath(), options);
        if (bitmap == null) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(to);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
            bitmap.recycle();
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }
}
