package gr.zaltelin.di.madgik.gcubesearch.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online and shows the error dialogs of the app, one message per
 * error code.
 */
public class ConnectivityService {

	/**
	 * @return true when a network connection is up
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Shows the error dialog of the code on the activity. It may be called from a background
	 * thread: the dialog is posted to the activity's UI thread.
	 *
	 * @param close - when true, OK takes the user back one screen (the activity's onBackPressed)
	 */
	public static void showError(final int code, final Activity act, final boolean close) {
		act.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(act).setTitle("Error " + code).setMessage(message(code))
						.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (close)
									act.onBackPressed();
							}
						}).show();
			}
		});
	}

	private static int message(int code) {
		switch (code) {
		case 1: return R.string.error1;
		case 2: return R.string.error2;
		case 3: return R.string.error3;
		case 4: return R.string.error4;
		case 5: return R.string.error5;
		case 6: return R.string.error6;
		case 7: return R.string.error7;
		case 8: return R.string.error8;
		case 9: return R.string.error9;
		case 11: return R.string.error11;
		case 12: return R.string.error12;
		case 13: return R.string.error13;
		case 14: return R.string.error14;
		case 15: return R.string.error15;
		case 16: return R.string.error16;
		case 17: return R.string.error17;
		case 19: return R.string.error19;
		case 20: return R.string.error20;
		default: return R.string.error;
		}
	}
}
