// Stand-in for SimpleDialogFragments' SimpleDialog (eltos.simpledialogfragment, 3.x): a
// DialogFragment with a title, a message and buttons, whose result goes to the host activity's
// OnDialogResultListener.onResult with the dialog's tag.
package eltos.simpledialogfragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

public class SimpleDialog<This extends SimpleDialog<This>> extends DialogFragment {

    public interface OnDialogResultListener {
        int CANCELED = 0;
        int BUTTON_POSITIVE = DialogInterface.BUTTON_POSITIVE;
        int BUTTON_NEGATIVE = DialogInterface.BUTTON_NEGATIVE;

        boolean onResult(String dialogTag, int which, Bundle extras);
    }

    private int titleResourceId;
    private int messageResourceId;
    private int positiveButtonResourceId = android.R.string.ok;
    private int negativeButtonResourceId;

    public This title(int titleResourceId) {
        this.titleResourceId = titleResourceId;
        return self();
    }

    public This msg(int messageResourceId) {
        this.messageResourceId = messageResourceId;
        return self();
    }

    public This pos(int positiveButtonResourceId) {
        this.positiveButtonResourceId = positiveButtonResourceId;
        return self();
    }

    public This neg(int negativeButtonResourceId) {
        this.negativeButtonResourceId = negativeButtonResourceId;
        return self();
    }

    public This cancelable(boolean cancelable) {
        setCancelable(cancelable);
        return self();
    }

    @SuppressWarnings("unchecked")
    private This self() {
        return (This) this;
    }

    /** Shows the dialog; its result goes to the activity with this tag. */
    public void show(FragmentActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }

    /** The view shown under the message; none here. */
    protected View onCreateContentView(Bundle savedInstanceState) {
        return null;
    }

    /** Whether a press on the positive button closes the dialog with a result. */
    protected boolean acceptsPositiveButtonPress() {
        return true;
    }

    /** The extras handed to onResult with the given button. */
    protected Bundle onResult(int which) {
        return new Bundle();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        if (titleResourceId != 0) builder.setTitle(titleResourceId);
        if (messageResourceId != 0) builder.setMessage(messageResourceId);
        View content = onCreateContentView(savedInstanceState);
        if (content != null) builder.setView(content);
        // Set here and replaced on show, so that a refused press keeps the dialog open.
        builder.setPositiveButton(positiveButtonResourceId, null);
        if (negativeButtonResourceId != 0) {
            builder.setNegativeButton(negativeButtonResourceId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    callResultListener(OnDialogResultListener.BUTTON_NEGATIVE, new Bundle());
                }
            });
        }
        final AlertDialog dialog = builder.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (acceptsPositiveButtonPress()) {
                            callResultListener(OnDialogResultListener.BUTTON_POSITIVE, onResult(OnDialogResultListener.BUTTON_POSITIVE));
                            dismiss();
                        }
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        callResultListener(OnDialogResultListener.CANCELED, new Bundle());
    }

    /**
     * Only the host activity is asked, whereas the library also tries the target fragment and the
     * parent fragment first.
     */
    protected boolean callResultListener(int which, Bundle extras) {
        return getActivity() instanceof OnDialogResultListener
                && ((OnDialogResultListener) getActivity()).onResult(getTag(), which, extras);
    }
}
