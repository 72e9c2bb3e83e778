/*
 * Builds and sends a support form with name, email and message fields. getView must run before
 * send: it keeps the context, inflates the fields, creates the API client and a progress dialog,
 * and captures the network state. send checks the input and starts SendTask, which posts the
 * message in the background. On success SendTask toasts, clears the message and dismisses the host
 * dialog; on failure it shows an error toast.
 */
package cache.system.cleaner.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import cache.system.cleaner.R;
import cache.system.cleaner.utils.API;

public class SupportDialog {

    private EditText nameEdit;
    private EditText emailEdit;
    private EditText messageEdit;
    private ProgressDialog progressDialog;
    private NetworkInfo networkInfo;
    private DialogInterface dialog;
    private Context context;
    private API api;

    public View getView(final Context context) {
        this.context = context;
        View view = View.inflate(context, R.layout.support_dialog, null);
        nameEdit = (EditText) view.findViewById(R.id.name);
        emailEdit = (EditText) view.findViewById(R.id.email);
        messageEdit = (EditText) view.findViewById(R.id.message);
        api = new API(context);
        progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_DARK);
        progressDialog.setMessage(context.getString(R.string.sending));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(false);

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Network state is read only once, here, so internetEnabled reports connectivity as it was
        // when the form was built.
        networkInfo = connMgr.getActiveNetworkInfo();
        return view;
    }

    public void send(DialogInterface dialog) {
        // Kept so that SendTask can dismiss the host dialog after a successful send.
        this.dialog = dialog;
        final String name = nameEdit.getText().toString();
        final String email = emailEdit.getText().toString();
        final String message = messageEdit.getText().toString();

        // Checks run in the order name, email, message, and only the first failure is shown; an
        // empty name with a bad email shows only the name message.
        if (name.length() < 1) {
            Toast.makeText(context, R.string.check_name, Toast.LENGTH_LONG).show();
        } else if (!isValidEmail(email)) {
            Toast.makeText(context, R.string.check_email, Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(message)) {
            Toast.makeText(context, R.string.check_message, Toast.LENGTH_LONG).show();
        } else {
            // The progress dialog cannot be cancelled; onPostExecute dismisses it whatever the
            // outcome.
            progressDialog.show();
            new SendTask().execute();
        }
    }

    private class SendTask extends AsyncTask<Void, Void, Void> {

        /**
         * Field initialisers run when the task is built on the calling thread, so the texts are
         * read before doInBackground starts; the name gets a "[Cleaner] " prefix.
         */
        private final String name = "[Cleaner] " + nameEdit.getText().toString();
        private final String email = emailEdit.getText().toString();
        private final String message = messageEdit.getText().toString();
        private boolean isSended = false;

        @Override
        protected Void doInBackground(Void... params) {
            isSended = api.sendMessage(email, name, message);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Connectivity is checked before the send result, so with no network when the form was
            // built, the internet error toast is shown even if the send succeeded.
            if (internetEnabled()) {
                if (!isSended) {
                    Toast.makeText(context, R.string.error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, R.string.message_sent, Toast.LENGTH_LONG).show();
                    messageEdit.getText().clear();
                    SupportDialog.this.dialog.dismiss();
                }
            } else {
                Toast.makeText(context, R.string.toastInetError, Toast.LENGTH_LONG).show();
            }
            progressDialog.dismiss();
        }
    }

    private boolean internetEnabled() {
        return networkInfo != null && networkInfo.isConnected() && networkInfo.isAvailable();
    }

    public boolean isValidEmail(String target) {
        // A null target is rejected before matching, and the whole string must match Android's
        // email pattern.
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
