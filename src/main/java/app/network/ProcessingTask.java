/*
 * Runs one ApiClient request on a background thread against the payee_details_url string resource,
 * optionally showing a progress dialog while it runs. Afterwards, on the main thread, it cancels
 * the dialog and reports through the callback. A non-empty body goes to onProcessComplete, and an
 * empty one goes to onErrorResponse with a fixed JSON error message. setCallback must be called
 * before the task finishes for any result to be delivered.
 */
package app.network;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ixrelor.mconnectuk.R;

public class ProcessingTask extends AsyncTask<Void, Void, String> {

    private Context context;
    private ProgressDialog progressDialog;
    private String body = null;
    /**
     * Any value other than 1 or 2 sends nothing, which leaves the result empty so the error
     * callback fires.
     */
    private int requestMethod = 1; // 1 = GET, 2 = POST
    private ApiClient client;
    private String token;
    private ResultCallback listener;
    /**
     * A nonzero value shows the dialog in onPreExecute, provided one was passed in.
     */
    private int showProgress;

    public interface ResultCallback {
        void onErrorResponse(int statusCode, String response);
        void onProcessComplete(int statusCode, Object response);
    }

    public ProcessingTask(Context context, int requestMethod, String body, int showProgress, ProgressDialog progressDialog, String token) {
        this.context = context;
        this.body = body;
        this.showProgress = showProgress;
        this.progressDialog = progressDialog;
        this.requestMethod = requestMethod;
        this.token = token;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Kept in a field because onPostExecute reads its status code.
        client = new ApiClient(context.getString(R.string.payee_details_url));
        String result = "";

        try {
            if (requestMethod == 2)
                result = client.request("POST", body, token);
            if (requestMethod == 1)
                result = client.request("GET", body, token);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (progressDialog != null) {
            progressDialog.cancel();
        }
        // ApiClient returns an empty string for failed connections and for HTTP error codes, so
        // both take the error path, with whatever status the client last recorded.
        if (result != null && result.length() != 0) {
            try {
                if (listener != null)
                    listener.onProcessComplete(client.getStatusCode(), (Object) result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (listener != null)
                listener.onErrorResponse(client.getStatusCode(), "{\"success\":false, \"message\":\" Something went wrong\"}");
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgress != 0 && progressDialog != null) {
            progressDialog.show();
        }
    }

    public void setCallback(ResultCallback listener) {
        this.listener = listener;
    }
}
