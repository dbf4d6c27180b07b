/*
 * Subclasses supply only createView, and the fragment lifecycle wires it in: onAttach keeps the
 * application context, onCreate applies a theme from the arguments, onCreateDialog builds a Dialog
 * whose back key comes back to this fragment, and onCreateView returns the subclass's view. The
 * theme argument must be set before onCreate runs, since onCreateDialog reads it through getTheme.
 * One ProgressDialog, made on first use and not cancelable, is shared by showProgressDialog and
 * dismissProgressDialog, and runOnUiThread lets callbacks from other threads reach the views.
 */
package kr.co.callalin.toy.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the SDK's dialogs. The content is the view of createView(); the "android:theme"
 * argument is the dialog's theme; the back key comes to onBackPressed(), which closes the dialog.
 */
public abstract class NPDialogBase extends DialogFragment {
    /**
     * Argument key read in onCreate; its int value becomes the dialog's theme.
     */
    private static final String KEY_THEME = "android:theme";

    /**
     * Null until onAttach; the application context outlives the fragment's Activity.
     */
    protected Context applicationContext;
    private ProgressDialog progressDialog;

    /**
     * Ignores the activity and returns the same platform theme for every caller.
     */
    public static int getToyDefaultTheme(Activity activity) {
        return android.R.style.Theme_Material_Light_Dialog_NoActionBar;
    }

    public abstract View createView();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        applicationContext = context.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey(KEY_THEME)) {
            // STYLE_NO_TITLE with the given theme; without the key the fragment keeps
            // DialogFragment's default style.
            setStyle(STYLE_NO_TITLE, arguments.getInt(KEY_THEME));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getTheme returns the theme set by setStyle in onCreate, or the default when none was
        // set.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Subclasses can override onBackPressed to stay open or go back a step instead of
                // closing.
                NPDialogBase.this.onBackPressed();
            }
        };
        // Closing goes through onBackPressed only, so a touch outside does not drop the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Called each time the fragment's view is made, so createView must return a view that has
        // no parent yet.
        return createView();
    }

    public void runOnUiThread(Runnable runnable) {
        // On the main thread the runnable runs at once, inside this call; from any other thread it
        // is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public void showProgressDialog() {
        Activity activity = getActivity();
        // No Activity means the fragment is not attached and has no window to show in; a second
        // call while the dialog is showing does nothing.
        if (activity == null || isShowingProgressDialog()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(activity);
            // Not cancelable: back and outside touches leave it up until dismissProgressDialog.
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            // Dismissing keeps the instance, so the next showProgressDialog shows the same one
            // again.
            progressDialog.dismiss();
        }
    }

    public boolean isShowingProgressDialog() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void onBackPressed() {
        dismiss();
    }
}
