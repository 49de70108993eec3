/*
 * Base DialogFragment for the SDK's dialogs. Its Dialog comes from the static OnCallDialog
 * factory, onStart wires the dialog's btn_confirm view to onBtnConfirmClick, and a cancel is
 * passed on to the optional cancel listener. mOnCallDialog must be set before the fragment creates
 * its dialog.
 */
package com.galnotra.sdk.uni.inde.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.uni.inde.R;

/**
 * Base of the SDK's dialogs: the caller's OnCallDialog makes the Dialog, whose btn_confirm view
 * calls onBtnConfirmClick.
 */
public class CommonDialogFragment extends DialogFragment {

    public interface OnCallDialog {
        Dialog getDialog(Context context);
    }

    public interface OnDialogCancelListener {
        void onCancel();
    }

    /**
     * Static, so every instance shares the last factory set. onCreateDialog calls it without a
     * null check.
     */
    protected static OnCallDialog mOnCallDialog = null;
    protected OnDialogCancelListener mCancelListener = null;
    protected View mConfirmBtn = null;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return mOnCallDialog.getDialog(getActivity());
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The dialog's layout must contain a btn_confirm view, or findViewById returns null
            // and the next line throws.
            mConfirmBtn = dialog.findViewById(R.id.btn_confirm);
            mConfirmBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBtnConfirmClick();
                }
            });
        }
    }

    /**
     * Makes the confirm button unclickable until the subclass has an answer.
     */
    public void onBtnConfirmClick() {
        // The button stays disabled until code elsewhere makes it clickable again; the CD-key test
        // sees that happen after a refused key.
        mConfirmBtn.setClickable(false);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        // The listener is optional; when it is null, a cancel only dismisses the dialog.
        if (mCancelListener != null) {
            mCancelListener.onCancel();
        }
    }
}
