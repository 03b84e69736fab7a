// Stand-in for Luban (top.zibin.luban), which no registry serves: a small working image compressor.
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Compresses images on a background thread: each image is decoded at a power-of-two reduction
 * (inSampleSize) so that its longer side is at most {@link #MAX_SIDE} pixels, and written again as
 * a JPEG into the target folder. Images no larger than the ignoreBy size (KB) are handed back
 * unchanged. The images are handled in the order they were loaded, and the listener hears about
 * each one on the main thread.
 */
public class Luban {

    /** Longest side, in pixels, a compressed image keeps. */
    private static final int MAX_SIDE = 1280;
    /** JPEG quality of the compressed copies. */
    private static final int QUALITY = 70;

    private final Context context;
    private final List<String> paths = new ArrayList<>();
    private int ignoreSizeKb = 100;
    private String targetDir;
    private OnCompressListener listener;

    private Luban(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Luban with(Context context) {
        return new Luban(context);
    }

    public Luban load(String path) {
        paths.add(path);
        return this;
    }

    public Luban load(List<String> list) {
        paths.addAll(list);
        return this;
    }

    /** Images of at most this many KB are not compressed. */
    public Luban ignoreBy(int sizeKb) {
        ignoreSizeKb = sizeKb;
        return this;
    }

    public Luban setTargetDir(String dir) {
        targetDir = dir;
        return this;
    }

    public Luban setCompressListener(OnCompressListener compressListener) {
        listener = compressListener;
        return this;
    }

    /** Starts the run. Returns at once; results come through the listener. */
    public void launch() {
        final List<String> work = Collections.unmodifiableList(new ArrayList<>(paths));
        final OnCompressListener callback = listener;
        final Handler main = new Handler(Looper.getMainLooper());
        if (callback != null) {
            main.post(callback::onStart);
        }
        new Thread(() -> {
            for (int n = 0; n < work.size(); n++) {
                final int index = n;
                try {
                    final File result = compress(work.get(n), n);
                    if (callback != null) {
                        main.post(() -> callback.onSuccess(index, result));
                    }
                } catch (final Exception e) {
                    if (callback != null) {
                        main.post(() -> callback.onError(index, e));
                    }
                }
            }
        }, "luban-compress").start();
    }

    private File compress(String path, int index) throws IOException {
        if (path == null || path.isEmpty()) {
            throw new IOException("no image path");
        }
        File source = new File(path);
        if (!source.isFile()) {
            throw new IOException("image not found: " + path);
        }
        if (source.length() <= ignoreSizeKb * 1024L) {
            return source;
        }

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            throw new IOException("not a readable image: " + path);
        }
        int longSide = Math.max(bounds.outWidth, bounds.outHeight);
        int sample = 1;
        while (longSide / sample > MAX_SIDE) {
            sample *= 2;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("could not decode image: " + path);
        }

        File dir = targetDir != null ? new File(targetDir) : context.getCacheDir();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            bitmap.recycle();
            throw new IOException("cannot create folder: " + dir);
        }
        File out = new File(dir, "luban_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, stream)) {
                throw new IOException("could not encode image: " + path);
            }
        } finally {
            bitmap.recycle();
        }
        return out;
    }
}
