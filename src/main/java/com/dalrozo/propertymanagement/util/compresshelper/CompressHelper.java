package com.dalrozo.propertymanagement.util.compresshelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Shrinks photos before upload: an image is decoded at most MAX_WIDTH x MAX_HEIGHT (keeping its
 * shape) and written as a JPEG of QUALITY to a new file in the app's cache folder; the original
 * stays as it is. getDefault gives the shared instance.
 */
public class CompressHelper {
    private static final int MAX_WIDTH = 720;
    private static final int MAX_HEIGHT = 960;
    private static final int QUALITY = 80;
    /**
     * Volatile, so a thread that skips the lock still sees a fully built instance.
     */
    private static volatile CompressHelper instance;
    private final File cacheDir;

    private CompressHelper(Context context) {
        cacheDir = new File(context.getCacheDir(), "compress");
    }

    public static CompressHelper getDefault(Context context) {
        if (instance == null) {
            synchronized (CompressHelper.class) {
                if (instance == null) {
                    // The application context keeps the shared instance from holding on to an
                    // activity.
                    instance = new CompressHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * The compressed copy; a file that can't be decoded as an image is copied unchanged, so the
     * result is always a new file the caller may delete (null when it can't be written).
     */
    public File compressToFile(File file) {
        Bitmap bitmap = compressToBitmap(file);
        // Made on each call, as the system may clear the cache folder.
        cacheDir.mkdirs();
        // A random name, so earlier results and parallel calls are not overwritten.
        File target = new File(cacheDir, UUID.randomUUID().toString() + ".jpg");
        try (OutputStream out = new FileOutputStream(target)) {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
                bitmap.recycle();
            } else {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            return target;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The image scaled down to fit MAX_WIDTH x MAX_HEIGHT, or null when it can't be decoded.
     */
    public Bitmap compressToBitmap(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the size; a file that is not an image leaves it at -1.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Doubles the power-of-two sample size while one more halving would still leave a side at
        // or above its limit: 4000x3000 stops at 4, giving 1000x750.
        options.inSampleSize = 1;
        while (options.outWidth / (options.inSampleSize * 2) >= MAX_WIDTH
                || options.outHeight / (options.inSampleSize * 2) >= MAX_HEIGHT) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap sampled = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (sampled == null) {
            return null;
        }
        // Exact fit after sampling, never enlarging: 1000x750 gives min(0.72, 1.28) = 0.72, so
        // 720x540.
        float scale = Math.min(1f, Math.min((float) MAX_WIDTH / sampled.getWidth(),
                (float) MAX_HEIGHT / sampled.getHeight()));
        if (scale >= 1f) {
            return sampled;
        }
        // The floor of 1 keeps a very thin image from rounding a side to 0, which
        // createScaledBitmap rejects.
        Bitmap scaled = Bitmap.createScaledBitmap(sampled, Math.max(1, Math.round(sampled.getWidth() * scale)),
                Math.max(1, Math.round(sampled.getHeight() * scale)), true);
        // createScaledBitmap may hand back its input; recycling that would ruin the result.
        if (scaled != sampled) {
            sampled.recycle();
        }
        return scaled;
    }
}
