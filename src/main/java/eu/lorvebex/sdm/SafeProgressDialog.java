package eu.lorvebex.sdm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A ProgressDialog that worker threads may update: message changes are posted to the UI thread,
 * and dismiss() tolerates a dialog that is not showing or whose window is already gone.
 */
public class SafeProgressDialog extends ProgressDialog {

    private final Handler ui = new Handler(Looper.getMainLooper());

    public SafeProgressDialog(Context context) {
        super(context);
    }

    /** Sets the message from any thread. */
    public void updateMessage(final CharSequence message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setMessage(message);
        } else {
            ui.post(new Runnable() {
                @Override
                public void run() {
                    setMessage(message);
                }
            });
        }
    }

    public void setMessageOnUi(CharSequence message) {
        updateMessage(message);
    }

    public void setStatus(CharSequence message) {
        updateMessage(message);
    }

    public void setStatusText(CharSequence message) {
        updateMessage(message);
    }

    public void setWorkingMessage(CharSequence message) {
        updateMessage(message);
    }

    /** One more item done. */
    public void incrementProgress() {
        incrementProgressBy(1);
    }

    /** An item passed over still counts toward the maximum. */
    public void skipItem() {
        incrementProgressBy(1);
    }

    public void setProgressValue(int value) {
        setProgress(value);
    }

    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // the window was already gone
        }
    }
}
