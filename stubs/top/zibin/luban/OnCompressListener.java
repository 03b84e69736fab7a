// Stand-in for OnCompressListener (top.zibin.luban), which no registry serves: the callbacks of a Luban compression run.
package top.zibin.luban;

import java.io.File;

/**
 * Callbacks of {@link Luban}, all delivered on the main thread. index is the position of the image
 * in the list that was loaded (0 for a single path).
 */
public interface OnCompressListener {

    /** The run is about to start. */
    void onStart();

    /** Image number index is done; file is the compressed copy (or the original if it was small). */
    void onSuccess(int index, File file);

    /** Image number index could not be read or written. */
    void onError(int index, Throwable e);
}
