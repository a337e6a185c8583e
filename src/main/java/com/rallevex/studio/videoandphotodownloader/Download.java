/*
 * Fetches one URL on a background thread into a new timestamp-named file. On the main thread it
 * then either reports failure or announces the saved path, refreshes the history list and, if
 * asked, passes the file on. doInBackground returns the saved File, or null on any failure, and
 * onPostExecute branches on that null. The two constructor flags fix the extension, the MIME type
 * and whether a share or repost follows the save.
 */
package com.rallevex.studio.videoandphotodownloader;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the url's bytes as a new .jpg or .mp4 in the download_path folder and refreshes History.
 * With isShare it then shares the file, or reposts it when MainFragment_1.isRepost is set.
 */
public class Download extends AsyncTask<Void, Void, File> {
    private final Activity activity;
    private final String url;
    private final boolean isImage, isShare;

    public Download(Activity activity, String url, boolean isImage, boolean isShare) {
        this.activity = activity;
        this.url = url;
        this.isImage = isImage;
        this.isShare = isShare;
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = new File(Environment.getExternalStorageDirectory(),
                activity.getString(R.string.download_path));
        // The extension comes only from isImage, not from the server's content type; the
        // millisecond name is what History and the tests order files by.
        File file = new File(dir, System.currentTimeMillis() + (isImage ? ".jpg" : ".mp4"));
        try {
            // The mkdirs result is ignored because an existing folder also returns false; a real
            // failure shows up when FileOutputStream throws.
            dir.mkdirs();
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                // Copies in 8 KB chunks. read may fill less than the buffer and returns -1 at end
                // of stream, so only n bytes are written each pass.
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // A failed or partial copy removes the file so that no truncated download stays in the
            // folder; deleting a file that was never created just returns false.
            file.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(File file) {
        if (file == null) {
            Toast.makeText(activity, R.string.save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(activity, activity.getString(R.string.saved, file.getPath()),
                Toast.LENGTH_SHORT).show();
        // Runs only after a complete save, so the refreshed list includes the new file.
        HistoryAdapter.update();
        if (isShare) {
            String type = isImage ? "image/*" : "video/*";
            // The static repost flag picks between sending straight to the repost path and
            // offering the system share chooser; both use the same type and path.
            if (MainFragment_1.isRepost) {
                HistoryAdapter.repost(type, file.getAbsolutePath());
            } else {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType(type);
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                activity.startActivity(Intent.createChooser(share, activity.getString(R.string.share)));
            }
        }
    }
}
