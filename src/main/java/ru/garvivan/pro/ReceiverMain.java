/*
 * Routes each incoming broadcast by its action string: boot starts an autostart service, four
 * custom actions add the path from the "INTENT_CONTENT" extra to the exception or include lists,
 * one action checks and stores an activation key, and screen or unlock events ask two widgets to
 * refresh. At most one branch runs per broadcast, and the user-facing branches confirm with a
 * toast.
 */
package ru.garvivan.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import ru.dorrivex.activation.ApplicationActivation;
import ru.garvivan.pro.lib.SCPlib;

public class ReceiverMain extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {

			// Starting ServiceAutostart here lets the app's background work resume after the
			// device restarts.
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				context.startService(new Intent(context, ServiceAutostart.class));

			}

			else if (intent.getAction().equals("INTENT_SCP_ACTION_ADD_FILE_TO_EXCEPTIONS")) {
				String path = intent.getStringExtra("INTENT_CONTENT"); // data in intent extra
				// A missing or empty path is ignored silently, with no list change and no toast.
				if (path != null && path.length() > 0) {

					// The third argument marks the entry as a file; the folder branch passes
					// "folder" instead, while the include branches pass no kind.
					SCPlib.Exceptions.addException(context, path, "file");

					Toast toast = Toast.makeText(context, context.getString(R.string.str292), Toast.LENGTH_SHORT);
					toast.show();

				}

			}

			else if (intent.getAction().equals("INTENT_SCP_ACTION_ADD_FOLDER_TO_EXCEPTIONS")) {
				String path = intent.getStringExtra("INTENT_CONTENT"); // data in intent extra
				if (path != null && path.length() > 0) {

					SCPlib.Exceptions.addException(context, path, "folder");

					Toast toast = Toast.makeText(context, context.getString(R.string.str293), Toast.LENGTH_SHORT);
					toast.show();

				}

			}

			else if (intent.getAction().equals("INTENT_SCP_ACTION_ADD_FILE_TO_INCLUDES")) {
				String path = intent.getStringExtra("INTENT_CONTENT"); // data in intent extra
				if (path != null && path.length() > 0) {

					SCPlib.Includes.addInclude(context, path);

					Toast toast = Toast.makeText(context, context.getString(R.string.str294), Toast.LENGTH_SHORT);
					toast.show();

				}

			}

			else if (intent.getAction().equals("INTENT_SCP_ACTION_ADD_FOLDER_TO_INCLUDES")) {
				String path = intent.getStringExtra("INTENT_CONTENT"); // data in intent extra
				if (path != null && path.length() > 0) {

					// Same call as the file-include branch; only the toast text differs.
					SCPlib.Includes.addInclude(context, path);

					Toast toast = Toast.makeText(context, context.getString(R.string.str295), Toast.LENGTH_SHORT);
					toast.show();

				}

			}

			else if (intent.getAction().equals("INTENT_SCP_ACTION_INPUT_ACTIVATION_CODE")) {
				byte[] code = intent.getByteArrayExtra("ACTIVATION_CODE"); // activation code

				// A missing key extra does nothing at all, not even the failure toast.
				if (code != null) {
					ApplicationActivation aa = new ApplicationActivation(context);
					// The key is checked against the product's magic key and name, and only a
					// valid key is saved through setActivationCode.
					boolean result = aa.isKeyValid(code, ApplicationActivation.MAGIC_KEY_GARVIVAN_PRO, "GARVIVAN_PRO");
					if (result) {
						aa.setActivationCode(code);
						Toast toast = Toast.makeText(context, context.getString(R.string.str296), Toast.LENGTH_LONG);
						toast.show();
					} else {
						Toast toast = Toast.makeText(context, context.getString(R.string.str297), Toast.LENGTH_LONG);
						toast.show();
					}
				}

			}

			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				// Screen on, user present and screen off all send these same two refresh
				// broadcasts, so the widgets update at each display state change.
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO"));
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO"));
			}

			else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO"));
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO"));
			}

			else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_CLEANER_INFO"));
				context.sendBroadcast(new Intent("INTENT_SCP_ACTION_UPDATEWIDGET_FSSCANNER_INFO"));
			}

		}// if !null
	}// onrecieve

}// class
