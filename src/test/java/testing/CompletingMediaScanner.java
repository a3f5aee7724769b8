package testing;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * The device's media scanner: reports each scanned file back with its address, as Android does
 * once a file is indexed.
 */
@Implements(MediaScannerConnection.class)
public class CompletingMediaScanner {

    /**
     * Reports each path at once, before scanFile returns, with a file: address; the MIME types are
     * ignored, and a null callback means nothing is reported.
     */
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        if (callback != null) {
            for (String path : paths) {
                callback.onScanCompleted(path, Uri.fromFile(new File(path)));
            }
        }
    }
}
