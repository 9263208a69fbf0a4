/*
 * An instance binds one context and one field for showing the keyboard. Hiding is static and needs
 * only a window token, so it works without an instance.
 */
package unnamed;

import android.content.Context;
import android.os.IBinder;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

/** Shows the soft keyboard for a field, or hides it for a window. */
public final class KeyboardUtils {
    public final Context context;
    public final TextView field;

    public KeyboardUtils(Context context, TextView field) {
        this.context = context;
        this.field = field;
    }

    /** Focuses the field and opens the keyboard on it. */
    public void showKeyboard() {
        // Focus comes first because the input method opens only for the view that has focus.
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing manager or a null token makes this do nothing instead of throwing.
        if (imm != null && windowToken != null) {
            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
