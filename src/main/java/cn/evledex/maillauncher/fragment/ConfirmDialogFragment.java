package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * 显示一条提示信息的确认对话框
 */
public class ConfirmDialogFragment extends DialogFragment {

	private static final String KEY_MESSAGE = "message";

	/**
	 * Replaces any earlier arguments. Call it before the fragment is added, because setArguments
	 * rejects changes once the state is saved.
	 */
	public void setMessage(String message) {
		Bundle args = new Bundle();
		args.putString(KEY_MESSAGE, message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// If setMessage was never called, the dialog shows no message instead of failing.
		String message = getArguments() == null ? null : getArguments().getString(KEY_MESSAGE);
		return new AlertDialog.Builder(getActivity())
				.setMessage(message)
				.setPositiveButton("确定", null)
				.create();
	}
}
