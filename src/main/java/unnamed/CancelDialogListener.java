/*
 * Forwards a dialog's cancel event to its DialogHost; the dialog argument is not used.
 */
package unnamed;

import android.content.DialogInterface;

public final class CancelDialogListener implements DialogInterface.OnCancelListener {
    public final DialogHost owner;

    public CancelDialogListener(DialogHost owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.owner.onDialogCancelled();
    }
}
