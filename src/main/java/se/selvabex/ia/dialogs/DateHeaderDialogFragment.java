/*
 * Dialog with three choices, change date, time or location, that answers the caller by sending a
 * new Message to the Handler targeted by the Message given to newInstance. That Message travels in
 * the fragment arguments and is read back in onCreate, and tapping an item sends a reply whose
 * arg1 is the item's index.
 */
package se.selvabex.ia.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import androidx.fragment.app.DialogFragment;

import se.selvabex.ia.R;

public class DateHeaderDialogFragment extends DialogFragment{

	private Message msg;

	public static DateHeaderDialogFragment newInstance(Message msg) {
		DateHeaderDialogFragment f = new DateHeaderDialogFragment();

		Bundle args = new Bundle();
		args.putParcelable("msg", msg);
		f.setArguments(args);
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		msg = (Message) getArguments().get("msg");
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final CharSequence[] items = { getString(R.string.change_date),
				getString(R.string.change_time),
				getString(R.string.change_location) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// Indexes follow the items array: tapping the second entry (index 1) calls
				// editTime, and any index other than 0 or 1 goes to editLocation.
				if (item == 0)
					editDate();
				else if (item == 1)
					editTime();
				else
					editLocation();
			}
		});
		AlertDialog alert = builder.create();
		// Tapping outside closes the dialog without sending any reply.
		alert.setCanceledOnTouchOutside(true);
		return alert;
	}

	// arg1 of the reply tells the target handler which field to edit
	private void editDate() {
		// The reply only takes the target handler from msg, so arg1 is the one value it carries.
		Message answer = Message.obtain(msg.getTarget());
		answer.arg1 = 0;
		answer.sendToTarget();
	}

	private void editTime() {
		Message answer = Message.obtain(msg.getTarget());
		answer.arg1 = 1;
		answer.sendToTarget();
	}

	private void editLocation() {
		Message answer = Message.obtain(msg.getTarget());
		answer.arg1 = 2;
		answer.sendToTarget();
	}

	@Override
	public void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
	}

}
