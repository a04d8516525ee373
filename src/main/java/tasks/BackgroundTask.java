package tasks;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;

import app.back.DeferredTask;
import app.events.ResultErrorTask;
import com.yhvpn.app.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;

/**
 * Runs a method-channel job off the UI thread and answers it on the UI thread. Kind 1 saves the
 * image file at path to the gallery under name, or under the file's own name when name is null.
 */
public final class BackgroundTask implements Runnable {
    public final MainActivity activity;
    public final String path;
    public final String name;
    public final MethodChannel.Result result;
    public final int kind;

    public BackgroundTask(MainActivity activity, String path, String name, MethodChannel.Result result, int kind) {
        this.activity = activity;
        this.path = path;
        this.name = name;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        try {
            File file = new File(path);
            String displayName = name != null ? name : file.getName();
            String mimeType = URLConnection.guessContentTypeFromName(displayName);
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, displayName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType != null ? mimeType : "image/jpeg");
            Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                throw new IOException("MediaStore refused the image");
            }
            try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
                Files.copy(file.toPath(), out);
            }
            activity.runOnUiThread(new DeferredTask(8, result, uri.toString()));
        } catch (Exception e) {
            activity.runOnUiThread(new ResultErrorTask(result, e, 0));
        }
    }
}
