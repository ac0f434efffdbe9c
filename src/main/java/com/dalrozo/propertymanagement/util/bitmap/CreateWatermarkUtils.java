package com.dalrozo.propertymanagement.util.bitmap;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Bitmap work for photos and share cards: scaling, a time/place badge stamped on a work photo,
 * merging a logo into a picture, JPEG output under a size limit, and saving to a file.
 */
public class CreateWatermarkUtils {

    /**
     * The bitmap as a JPEG of at most maxKb kilobytes: the quality drops step by step, then the
     * picture is made smaller. Null for a null bitmap.
     */
    public static ByteArrayOutputStream compressImageByte(Bitmap bitmap, int maxKb) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap current = bitmap;
        while (true) {
            // Nine tries per size, at quality 90, 80, …, 10.
            for (int quality = 90; quality >= 10; quality -= 10) {
                out.reset();
                current.compress(Bitmap.CompressFormat.JPEG, quality, out);
                // maxKb in bytes; for example, 200 kB is a limit of 204 800 bytes.
                if (out.size() <= maxKb * 1024) {
                    return out;
                }
            }
            // Below 16 px on a side the shrinking stops, and the quality-10 output is returned
            // even if over the limit.
            if (current.getWidth() < 16 || current.getHeight() < 16) {
                return out;
            }
            // Each round keeps 70% of each side, about half the pixels; 1000x800 becomes 700x560.
            current = resizeBitmap(current, current.getWidth() * 7 / 10, current.getHeight() * 7 / 10);
        }
    }

    /**
     * A copy of background with icon drawn in its bottom right corner, margin pixels from the
     * edges.
     */
    public static Bitmap mergeBitmap(Bitmap background, Bitmap icon, int margin) {
        // The copy is mutable and ARGB_8888 so a Canvas can draw on it; background is left
        // unchanged.
        Bitmap result = background.copy(Bitmap.Config.ARGB_8888, true);
        if (icon != null) {
            new Canvas(result).drawBitmap(icon, result.getWidth() - icon.getWidth() - margin,
                    result.getHeight() - icon.getHeight() - margin, null);
        }
        return result;
    }

    /**
     * The badge: a copy of base with the time in large type, then the date, the lift's
     * registration code, its address and a line saying who did what, each in white and shrunk
     * to the badge's width when too long.
     */
    public static Bitmap createWatermark(Bitmap base, String date, String time, String registerCode,
                                         String address, String text) {
        Bitmap result = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        int width = result.getWidth();
        float small = width / 12f;
        float y = drawLine(canvas, paint, time, width / 5f, small, width);
        for (String line : new String[]{date, registerCode, address, text}) {
            y = drawLine(canvas, paint, line, small, y + small * 0.4f, width);
        }
        return result;
    }

    /** Draws one line below top and returns the line's bottom. */
    private static float drawLine(Canvas canvas, Paint paint, String line, float size, float top, int width) {
        // A null line still takes its line's height, keeping the lines below in place.
        String s = line == null ? "" : line;
        float margin = width / 20f;
        paint.setTextSize(size);
        float measured = paint.measureText(s);
        if (measured > width - 2 * margin) {
            // The text is shrunk to fit between margins of width/20; for width 1000 the room is
            // 900, so text measuring 1200 at size 90 drops to 67.5.
            paint.setTextSize(size * (width - 2 * margin) / measured);
        }
        float bottom = top + paint.getTextSize();
        // The baseline sits at bottom minus descent so descenders stay inside the line.
        canvas.drawText(s, margin, bottom - paint.descent(), paint);
        return bottom;
    }

    /** The bitmap scaled to exactly width x height. */
    public static Bitmap resizeBitmap(Bitmap bitmap, int width, int height) {
        // Floored at 1 because createScaledBitmap rejects a zero width or height.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true);
    }

    /**
     * The bitmap scaled to width x height; when it lies the other way (landscape for a portrait
     * size or the reverse) it is turned a quarter first, so the picture is not squashed.
     */
    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        Matrix matrix = new Matrix();
        // The image is turned when the orientations differ; a square counts as not landscape on
        // either side.
        boolean turn = (bitmap.getWidth() > bitmap.getHeight()) != (width > height);
        int w = turn ? bitmap.getHeight() : bitmap.getWidth();
        int h = turn ? bitmap.getWidth() : bitmap.getHeight();
        if (turn) {
            matrix.postRotate(90);
        }
        // The scale uses the turned sizes; 4000x3000 to 1080x1920 turns, then scales by 1080/3000
        // = 0.36 and 1920/4000 = 0.48.
        matrix.postScale((float) width / w, (float) height / h);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * A copy of src with mark in its bottom left corner and, when given, title at the top left.
     */
    public static Bitmap watermarkBitmap(Bitmap src, Bitmap mark, String title) {
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        // For width 1080, the margin is 27 px.
        int margin = result.getWidth() / 40;
        if (mark != null) {
            canvas.drawBitmap(mark, margin, result.getHeight() - mark.getHeight() - margin, null);
        }
        if (!TextUtils.isEmpty(title)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            // The title is width/20 high with its top one margin from the edge.
            drawLine(canvas, paint, title, result.getWidth() / 20f, margin, result.getWidth());
        }
        return result;
    }

    /** Writes the bitmap to file as a JPEG and returns the file's path. */
    public static String saveBitmap(Bitmap bitmap, File file) throws IOException {
        // The stream is closed even when compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }
}
