/*
 * Builds a dialog that asks for a user name, checks it, stores it on the shared user bean as
 * waiting for verification, saves the user and starts a login. It reuses the same layout and text
 * field id as the debug dialog. The context and field live in instance fields so the button
 * listener can reach them after createLoginDialog returns.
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
import com.evlazo.note.ink.bean.UserBean;
import com.evlazo.note.ink.util.GlobalContext;
import com.evlazo.note.network.operation.Login;

public class LoginDialogFactory {

	Context mContext;
	/**
	 * Like the context, this is reset on every createLoginDialog call, so one factory should back
	 * one dialog.
	 */
	EditText nameEt;

	public AlertDialog createLoginDialog(Context pContext) {

		this.mContext = pContext;

		LayoutInflater inflater = LayoutInflater.from(pContext);
		View dialogView = inflater.inflate(R.layout.vip_ipset_dialog, null);

		nameEt = (EditText) dialogView.findViewById(R.id.vip_ip_addr_et);

		nameEt.setText("");

		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		builder.setView(dialogView);
		builder.setTitle(R.string.title_vip_account_newFailed);
		String buttonText = pContext.getResources().getString(
				R.string.title_vip_account_newSuccess);
		builder.setPositiveButton(buttonText,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String name = nameEt.getText().toString();
						// Checks run in order: empty name, then the reserved name, then each
						// character; the first failure shows a toast and skips saving.
						if (!name.equals("")) {
							if (name.equals("ink")) {
								Toast.makeText(mContext,
										"can not name ink, please change",
										Toast.LENGTH_SHORT).show();
								return;
							}

							// only ASCII characters are accepted as a name
							for (int i = 0; i < name.length(); i++) {
								// A char above 127 is outside ASCII, so for example "abé" is
								// rejected at its third character.
								if (name.charAt(i) > 127 || name.charAt(i) < 0) {
									Toast.makeText(
											mContext,
											mContext.getResources()
													.getString(
															R.string.title_vip_account_newFailed_1),
											Toast.LENGTH_SHORT).show();
									return;
								}
							}

							 Toast.makeText(mContext,
							 mContext.getResources().getString(
							 R.string.login_name_saved),
							 Toast.LENGTH_SHORT).show();
							 
							dialog.cancel();

							// The name and the waiting state are set before saveUser so the saved
							// record holds both, and the login starts only after the save.
							GlobalContext.getInstance().getUserBean()
									.setName(name);
							GlobalContext.getInstance().getUserBean()
									.setVeritfied(UserBean.VAILFIED_WAITTING);
							GlobalContext.getInstance().getUserBean()
							.saveUser(mContext);
							new Login(null).startLogin(); 
							
						} else {
							Toast.makeText(
									mContext,
									mContext.getResources().getString(
											R.string.title_vip_account_newFailed),
									Toast.LENGTH_SHORT).show();
						}
					}
				});

		return builder.create();
	}

}
