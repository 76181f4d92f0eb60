/*
 * Collects form fields with addPostParam; once executed, it shows a ProgressDialog, sends the
 * fields as a UTF-8 POST body on a worker thread, then dismisses the dialog and calls one
 * HttpPostHandler method. The worker leaves its outcome in response and error, which AsyncTask
 * makes visible to onPostExecute; params and dialogMessage must be set before execute().
 */
package net.jp.kts.figure_counter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Posts form-encoded parameters to a url in the background while a progress dialog shows, then
 * hands the reply to the handler on the UI thread.
 */
public class HttpPostTask extends AsyncTask<Void, Void, Void> {

    public String dialogMessage;

    private Activity activity;
    private String url;
    private HttpPostHandler handler;
    private StringBuilder postBody = new StringBuilder();
    private ProgressDialog dialog;
    private String response;
    private String error;

    public HttpPostTask(Activity activity, String url, HttpPostHandler handler) {
        this.activity = activity;
        this.url = url;
        this.handler = handler;
    }

    /**
     * Encodes each name and value separately and joins pairs with '&': ("a b","1") then
     * ("c","x&y") gives a+b=1&c=x%26y.
     */
    public void addPostParam(String name, String value) {
        try {
            if (postBody.length() > 0) {
                postBody.append('&');
            }
            postBody.append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value, "UTF-8"));
        } catch (IOException e) {
            // Every Java platform supports UTF-8, so this only turns the checked exception into an
            // unchecked one.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage(dialogMessage);
        dialog.show();
    }

    @Override
    protected Void doInBackground(Void... unused) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(postBody.toString().getBytes("UTF-8"));
            out.close();
            // Any status but 200, even another 2xx, is a failure reported as, for example, "HTTP
            // 404", and the body is not read.
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                error = "HTTP " + status;
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            // Decoded as UTF-8 whatever charset the reply declares.
            response = body.toString("UTF-8");
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void unused) {
        // Dismissed before the handler runs, so any dialog or toast the handler shows appears
        // after it.
        dialog.dismiss();
        // Only error picks the branch; on failure response stays null.
        if (error == null) {
            handler.onPostCompleted(response);
        } else {
            handler.onPostFailed(error);
        }
    }
}
