/*
 * Wraps a single-line EditText and a red error TextView stacked in one vertical LinearLayout, and
 * exposes the calls a form needs on the field: input type, IME options, focus, hint, masking,
 * reading and writing text. Every text change of the field is passed on, with the same arguments,
 * to the listener set last by setListener, if any. getTextToBytes gives the text as UTF-8 bytes,
 * the form in which NPAccount.NXLogin takes its password.
 */
package kr.co.callalin.mdev.android.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.nio.charset.StandardCharsets;

/** A text field with its error line below it; the error line shows only while it has text. */
public class NXInputEditView extends LinearLayout {
    /**
     * Owned by this view and made in the constructor; every field call below is delegated to it.
     */
    private final EditText editText;
    private final TextView errorTextView;
    /**
     * Null until setListener; a change made while it is null goes to no one.
     */
    private NPTextChangedListener listener;

    /**
     * Gets the same four values as TextWatcher.onTextChanged: the text now, and that count
     * characters starting at start replaced before old ones.
     */
    public interface NPTextChangedListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public NXInputEditView(Context context) {
        this(context, null);
    }

    public NXInputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Vertical, so the child added first, the field, sits above the error line.
        setOrientation(VERTICAL);
        editText = new EditText(context);
        // Single line, so the text never breaks into several lines.
        editText.setSingleLine(true);
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        errorTextView = new TextView(context);
        errorTextView.setTextColor(Color.RED);
        // GONE rather than INVISIBLE, so the error line takes no height until setErrorMessage
        // gives it text.
        errorTextView.setVisibility(View.GONE);
        addView(errorTextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Read at each change, not captured when the watcher was made, so a listener set
                // later takes effect from the next edit.
                if (listener != null) {
                    listener.onTextChanged(s, start, before, count);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void setImeOption(int imeOptions) {
        editText.setImeOptions(imeOptions);
    }

    /** inputType is a text variation (or flags); the text class is added here. */
    public void setInputType(int inputType) {
        // Example: passing TYPE_TEXT_VARIATION_PASSWORD gives a text-class password field; passing
        // a value that already holds the text class sets those bits again, which the OR leaves
        // unchanged.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
    }

    public void setFocus() {
        editText.requestFocus();
    }

    /** Hides the typed characters, as for a password. */
    public void setTransformationMethod() {
        // Only masking is set here; this class has no call that turns it off again.
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public String getText() {
        // Copies the current content to a String, so later edits do not change the returned value.
        return editText.getText().toString();
    }

    public byte[] getTextToBytes() {
        // UTF-8 is fixed, so the bytes do not depend on the platform's default charset; for
        // example "é" gives two bytes.
        return getText().getBytes(StandardCharsets.UTF_8);
    }

    public void clearText() {
        // Goes through setText, so the watcher reports the clearing to the listener like any other
        // edit.
        editText.setText("");
    }

    public void setErrorMessage(String errorMessage) {
        errorTextView.setText(errorMessage);
        // Null and the empty string both hide the line, so either one clears an error that is
        // shown.
        errorTextView.setVisibility(errorMessage == null || errorMessage.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setEditorActionListener(TextView.OnEditorActionListener editorActionListener) {
        editText.setOnEditorActionListener(editorActionListener);
    }

    public void setListener(NPTextChangedListener listener) {
        // Only one listener is kept; a new one replaces the old, and null removes it.
        this.listener = listener;
    }
}
