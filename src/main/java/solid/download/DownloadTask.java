/*
 * The constructor checks the URL and makes the directory. doInBackground streams the response into
 * the target name plus ".part" and renames that to the target. onPostExecute or onCancelled then
 * reports the outcome. errorCode is written on the worker thread and read in onPostExecute, which
 * AsyncTask runs after the background work ends.
 */
package solid.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a URL in the background over the OkHttp client into a file of the directory (written
 * under a temporary name first, so a broken download leaves no file of that name), and tells the
 * listener on the main thread.
 */
public class DownloadTask extends AsyncTask<Void, Void, File> {
    private final String url;
    private final File file;
    private final DownloadListener listener;
    private final OkHttpClient client;
    private int errorCode;

    /**
     * @throws MalformedURLException when the URL is not one
     * @throws FileNotFoundException when the directory does not exist and cannot be made
     */
    public DownloadTask(Context context, String url, String dir, String fileName, DownloadListener listener,
            OkHttpClient client) throws MalformedURLException, FileNotFoundException {
        // Built only so a bad URL throws here; the object is dropped and the string is kept.
        new URL(url);
        File directory = new File(dir);
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new FileNotFoundException(dir);
        }
        this.url = url;
        this.file = new File(directory, fileName);
        this.listener = listener;
        this.client = client;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart(this);
    }

    @Override
    protected File doInBackground(Void... params) {
        File part = new File(file.getPath() + ".part");
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                // Any status outside 200 to 299 is reported as it is, for example 404; a 2xx reply
                // without a body reports its own 2xx code.
                errorCode = response.code();
                return null;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    // Checked between reads, so a cancel is seen only after the current read
                    // returns. Returning null then ends in onCancelled, not onPostExecute.
                    if (isCancelled()) {
                        return null;
                    }
                    out.write(buffer, 0, count);
                }
            }
            // A failed rename reports -1, the same as an I/O error.
            if (!part.renameTo(file)) {
                errorCode = -1;
                return null;
            }
            return file;
        } catch (IOException e) {
            errorCode = -1;
            return null;
        } finally {
            // Runs on every path. After a successful rename the .part name no longer exists, so
            // only a partial or unrenamed file is removed.
            part.delete();
        }
    }

    @Override
    protected void onPostExecute(File result) {
        if (result != null) {
            listener.onSuccess(this, result);
        } else {
            listener.onFailure(errorCode);
        }
    }

    @Override
    protected void onCancelled(File result) {
        listener.onCancel();
    }
}
