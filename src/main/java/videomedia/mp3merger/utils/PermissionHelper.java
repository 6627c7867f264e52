/*
 * Checks a set of runtime permissions for an activity and shows a rationale dialog. The dialog's
 * continue button requests the permissions again, and its cancel button can close the activity.
 * setPermissions must be called before hasPermissions or any request.
 */
package videomedia.mp3merger.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;

import videomedia.mp3merger.R;

public class PermissionHelper
{

	Activity activity;
	String[] permissions;
	boolean finishOnDenied = false;

	public PermissionHelper(Activity activity)
	{
		this.activity = activity;
	}

	private void requestPermissions(int requestCode)
	{
		ActivityCompat.requestPermissions(activity, permissions, requestCode);
	}

	private void finishIfDenied()
	{

		if (finishOnDenied)
			activity.finish();
	}

	private void showRationaleDialog(String message, int requestCode)
	{
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

		dialog.setMessage(message)
				  .setPositiveButton(activity.getString(R.string.continueText), new RetryClickListener(requestCode))
				  .setNegativeButton(activity.getString(R.string.cancel), new FinishClickListener());

		AlertDialog alert = dialog.create();

		// The dialog is not cancelable, so the user must pick one of the two buttons.
		alert.setCancelable(false);
		alert.show();
	}


	class RetryClickListener implements DialogInterface.OnClickListener
	{
		final int requestCode;

		RetryClickListener(int requestCode)
		{
			this.requestCode = requestCode;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			dialog.dismiss();
			// The result arrives in the activity's onRequestPermissionsResult.
			requestPermissions(requestCode);
		}
	}

	class FinishClickListener implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// Leaves the activity open unless setFinishOnDenied(true) was called.
			finishIfDenied();
		}
	}

	public void showRationale(String message, int requestCode)
	{
		showRationaleDialog(message, requestCode);
	}

	public void setFinishOnDenied(boolean finishOnDenied)
	{
		this.finishOnDenied = finishOnDenied;
	}

	public void setPermissions(String[] permissions)
	{
		this.permissions = permissions;
	}

	public boolean hasPermissions()
	{
		// Below Android M, permissions are granted at install, so this always returns true there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			for (String permission : permissions)
			{
				if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
					return false;
			}
		}

		return true;
	}
}
