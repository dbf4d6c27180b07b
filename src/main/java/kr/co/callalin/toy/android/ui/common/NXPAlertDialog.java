/*
 * Builder makes the dialog at once and every setter changes that same instance, so create returns
 * it as is and one Builder yields one dialog. Each button wraps a View.OnClickListener in a
 * DialogInterface one, and AlertDialog closes itself after that call.
 */
package kr.co.callalin.toy.android.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/** An alert with a message and up to two buttons; a button runs its listener, then the alert closes. */
public class NXPAlertDialog extends AlertDialog {

    private NXPAlertDialog(Context context) {
        super(context);
    }

    /**
     * Adding the same which again replaces the button; a null listener gives a button that only
     * closes the dialog.
     */
    private void addButton(final int which, String text, final View.OnClickListener listener) {
        setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int button) {
                if (listener != null) {
                    // getButton passes the platform Button of that slot, so a listener written for
                    // views can be used as is.
                    listener.onClick(getButton(which));
                }
            }
        });
    }

    public static class Builder {
        private final NXPAlertDialog dialog;

        public Builder(Activity activity) {
            dialog = new NXPAlertDialog(activity);
        }

        public Builder setMessage(String message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setPositiveButton(String text, View.OnClickListener listener) {
            dialog.addButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, View.OnClickListener listener) {
            dialog.addButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public NXPAlertDialog create() {
            return dialog;
        }
    }
}
