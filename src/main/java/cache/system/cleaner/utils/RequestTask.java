/*
 * Runs API.getVersion on a background thread through AsyncTask. It then calls exactly one of the
 * listener's two methods on the main thread, depending on the response.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

/**
 * Fetches the version JSON off the main thread and hands it to the listener on the main thread.
 */
public class RequestTask extends AsyncTask<Void, Void, String> {

    public interface OnTaskListener {
        void onError();

        void onSuccess(String response);
    }

    private Context context;
    private OnTaskListener listener;

    public RequestTask(Context context, OnTaskListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected String doInBackground(Void... params) {
        // Whatever getVersion returns, including null, is passed straight to onPostExecute.
        return new API(context).getVersion();
    }

    @Override
    protected void onPostExecute(String response) {
        // Both a null and an empty response count as an error. The listener receives only
        // non-empty strings.
        if (TextUtils.isEmpty(response)) {
            listener.onError();
        } else {
            listener.onSuccess(response);
        }
    }
}
