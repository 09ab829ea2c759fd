/*
 * Runs one download off the UI thread through AsyncTask. The dialog appears before the work
 * starts, bytes stream to a file in the background, and percent updates come back to the UI
 * thread. The result then decides between opening a viewer and showing an error. A null File is
 * the only signal for every failure and for cancellation.
 */
package utils;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.sellero.deliveryEmpire.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file, executed with {url, fileName}: shows the dialog's progress, saves the file
 * under that name in the app's download folder, then opens it in a viewer.
 */
public class DownloadFileAsyncTask extends AsyncTask<String, Integer, File> {

    private Context context;
    private ProgressDialog progressDialog;

    public DownloadFileAsyncTask(Context context, ProgressDialog progressDialog) {
        this.context = context;
        this.progressDialog = progressDialog;
    }

    @Override
    protected void onPreExecute() {
        progressDialog.show();
    }

    @Override
    protected File doInBackground(String... params) {
        HttpURLConnection connection = null;
        File file = null;
        try {
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            // Rejects any status outside 2xx by its hundreds digit, e.g. 404 / 100 = 4; the null
            // result later shows the connection error.
            if (connection.getResponseCode() / 100 != 2)
                return null;
            // This is -1 when the server sends no length; then no progress is published and the
            // dialog keeps the mode it was shown in.
            int length = connection.getContentLength();

            File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            // External app storage can be unavailable, which gives null, so the internal files
            // folder is the fallback.
            if (dir == null)
                dir = context.getFilesDir();
            dir.mkdirs();
            file = new File(dir, params[1]);

            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[4096];
                long total = 0;
                int count;
                // Checks for cancellation between chunks of up to 4096 bytes, so a cancel takes
                // effect within one read.
                while ((count = in.read(buffer)) != -1) {
                    if (isCancelled())
                        break;
                    out.write(buffer, 0, count);
                    total += count;
                    // Long arithmetic avoids int overflow on large files; e.g. 8192 of 20000 bytes
                    // gives 40.
                    if (length > 0)
                        publishProgress((int) (total * 100 / length));
                }
            } finally {
                out.close();
                in.close();
            }
            // A cancelled download leaves a partial file, so it is removed rather than returned.
            if (isCancelled()) {
                file.delete();
                return null;
            }
            return file;
        } catch (Exception e) {
            e.printStackTrace();
            // file is set only once the target is known, so a failure before that point has
            // nothing to remove.
            if (file != null)
                file.delete();
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // The first update switches the dialog to a 0..100 bar.
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after a cancel, so the dialog has to be
        // closed here as well.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(File file) {
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        if (file == null) {
            Toast.makeText(context, R.string.connection_error_string, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The type is always PDF, whatever the file name is.
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "No Application Available to View PDF", Toast.LENGTH_SHORT).show();
        }
    }
}
