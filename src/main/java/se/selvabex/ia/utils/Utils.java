/*
 * Shows a yes/no dialog that deletes the content at a Uri through the ContentResolver when the
 * user confirms. It then tells an optional listener which choice was made.
 */
package se.selvabex.ia.utils;

import android.content.Context;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import se.selvabex.ia.R;

public class Utils {
    public static void showDeleteConfirmation(final Context context, final Uri uri) {
        // Shows the same dialog with no listener, so only the deletion happens.
        showDeleteConfirmation(context, uri, null);
    }

    public static void showDeleteConfirmation(final Context context, final Uri uri, final ConfirmDialogListener confirmDialogListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.delete_confirmation_dialogue)
                .setPositiveButton(R.string.dialog_confirmation_positive_yes, (dialog, which) -> {
                    // Deletes on the UI thread, before onDialogConfirm runs, so the listener sees
                    // the content already gone.
                    context.getContentResolver().delete(uri, null, null);
                    if (confirmDialogListener != null) {
                        confirmDialogListener.onDialogConfirm();
                    }
                })
                .setNegativeButton(R.string.dialog_confirmation_negative_no, (dialog, which) -> {
                    if (confirmDialogListener != null) {
                        confirmDialogListener.onDialogCancel();
                    }
                })
                .setOnCancelListener(dialog -> {
                    if (confirmDialogListener != null) {
                        confirmDialogListener.onDialogCancel();
                    }
                });
        builder.create().show();
    }

    public interface ConfirmDialogListener {
        void onDialogConfirm();

        void onDialogCancel();
    }
}
