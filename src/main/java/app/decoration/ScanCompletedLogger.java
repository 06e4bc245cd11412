/*
 * Logs, at verbose level, the path and content URI from each completed media scan callback.
 */
package app.decoration;

import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

public final class ScanCompletedLogger implements MediaScannerConnection.OnScanCompletedListener {
    @Override
    public void onScanCompleted(String path, Uri uri) {
        Log.v("Scan complete", "file " + path + " was scanned successfully: " + uri);
    }
}
