/*
 * Builds a one-field dialog that turns on debug mode through SettingUtility when the typed text
 * equals a fixed string, and otherwise only shows a toast; both paths close the dialog. The
 * factory keeps the context and the text field in fields so the button listener can read them
 * after createDebugDialog has returned.
 */
package com.evlazo.note.init;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.evlazo.note.R;
import com.evlazo.note.ink.setting.SettingUtility;

public class DebugDialogFactory {

	/**
	 * Both fields are overwritten on each createDebugDialog call, so a factory should back only
	 * one dialog at a time; the listener reads whichever values were set last.
	 */
	Context mContext;
	EditText passwordEt;

	public AlertDialog createDebugDialog(Context pContext) {

		this.mContext = pContext;

		LayoutInflater inflater = LayoutInflater.from(pContext);
		View dialogView = inflater.inflate(R.layout.vip_ipset_dialog, null);

		passwordEt = (EditText) dialogView.findViewById(R.id.vip_ip_addr_et);

		passwordEt.setText("");

		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setView(dialogView);
		builder.setTitle(R.string.dialog_debug_title);
		String buttonText = pContext.getResources().getString(
				R.string.dialog_ipset_button_name);
		builder.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (passwordEt.getText().toString().equals("debug_password")) {
							SettingUtility.setIsDebugMode(true);
							dialog.cancel();
							Toast.makeText(mContext,
									"welcome! enjoy it!",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(mContext,
									"passwor is not correct",
									Toast.LENGTH_SHORT).show();
							dialog.cancel();
						}
					}
				});

		return builder.create();
	}

}
