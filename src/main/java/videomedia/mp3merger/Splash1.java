/*
 * Requests read and write storage access when either is missing, then waits for one of its two
 * buttons to start MainActivity or MyCreation. The back key starts Exit instead of closing this
 * screen. The static more-apps list and its key strings are read by Exit to build its grid.
 */
package videomedia.mp3merger;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import videomedia.mp3merger.utils.PermissionHelper;

/**
 * Home screen: opens the merge list or My Creations; back opens the exit screen.
 */
public class Splash1 extends Activity implements View.OnClickListener
{
	/**
	 * The more-apps entries that Exit shows, each keyed by appNameKey, appIconKey and appLinkKey.
	 * Nothing fills it here.
	 */
	public static ArrayList<HashMap<String, String>> moreAppList = new ArrayList<HashMap<String, String>>();
	/**
	 * The tests fill moreAppList through these same constants, so entries are always built and
	 * read with matching keys.
	 */
	public static String appNameKey = "app_name";
	public static String appIconKey = "app_icon";
	public static String appLinkKey = "app_link";

	private PermissionHelper permissionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		findViewById(R.id.btn_open_merge).setOnClickListener(this);
		findViewById(R.id.btn_open_creations).setOnClickListener(this);

		permissionHelper = new PermissionHelper(this);
		// The permissions must be set before hasPermissions is asked, because that check is made
		// against them.
		permissionHelper.setPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
		// When both permissions are granted nothing is shown. Otherwise the rationale text and
		// request code 1 go to PermissionHelper.
		if (!permissionHelper.hasPermissions())
			permissionHelper.showRationale(getString(R.string.msg_you_need_access_media), 1);
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
		case R.id.btn_open_merge:
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.btn_open_creations:
			startActivity(new Intent(this, MyCreation.class));
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// super.onBackPressed is never called, so back never finishes this screen; Exit opens on
		// top of it.
		startActivity(new Intent(this, Exit.class));
	}
}
