/*
 * Lists the device's audio in a ListView. Tapping an item passes it as Gson JSON to MusicEdit,
 * both as an intent extra and through AppData.selectedAudioJson, unless the activity was started
 * with AudioFetcher's pick action. On Android M and later, onCreate asks for any missing storage
 * and phone-state permissions through requestStoragePermissions. When reading is granted,
 * onRequestPermissionsResult rereads the audio into the same list the adapter holds. If both
 * storage permissions are refused, the user gets either a rationale dialog whose OK button asks
 * again or a toast pointing to settings.
 */
package videomedia.mp3merger.media.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import videomedia.mp3merger.AppData;
import videomedia.mp3merger.FormatUtils;
import videomedia.mp3merger.MusicEdit;
import videomedia.mp3merger.R;
import videomedia.mp3merger.media.adapters.AudioListAdapter;
import videomedia.mp3merger.media.info.MediaItem;

public class AudioActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult only acts when this
     * value comes back.
     */
    private static final int REQUEST_CODE = 1;

    private String permissionMessage = "Storage Permission required for this app";
    /**
     * Holds the phone-state check result; each call to requestStoragePermissions overwrites it.
     */
    private int permissionState;
    /**
     * This is the same list instance the adapter wraps, so the permission callback clears and
     * refills it in place and notifyDataSetChanged can show the new rows.
     */
    ArrayList<MediaItem> audios;
    ListView audioList;
    Intent editIntent;
    private AudioListAdapter adapter;
    ImageView backButton;

    /**
     * Intent action captured in onCreate and compared with AudioFetcher.GET_CONTENT_ACTION on
     * every tap.
     */
    private String action;

    /**
     * Both buttons share one listener, which tells them apart by its which argument.
     */
    private void showDialog(String msg, DialogInterface.OnClickListener listener) {

        AlertDialog.Builder builder = new AlertDialog.Builder(AudioActivity.this);

        builder.setMessage(msg).setPositiveButton("OK", listener).setNegativeButton("Cancel", listener).create().show();
    }

    // Requests every missing permission; returns true when nothing had to be requested
    private boolean requestStoragePermissions() {

        int readPermissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);

        int writePermissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);

        permissionState = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE);

        boolean permissionGiven = true;

        List<String> listPermissionsNeeded = new ArrayList<>();

        // Entries are added in the order write, phone state, read; for example, with only read
        // granted the request array is [WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE].
        if (writePermissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (readPermissionState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        // An empty list means all three permissions were already granted, so no request is made
        // and true is returned.
        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(AudioActivity.this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_CODE);
            permissionGiven = false;
        }

        return permissionGiven;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio);

        getSupportActionBar().hide();

        audioList = (ListView) findViewById(R.id.lstaudio);
        // Read before any permission is granted; without read access this may return no items
        // until the permission callback replaces them.
        audios = FormatUtils.getAudioList(this);
        adapter = new AudioListAdapter(this, audios);
        backButton = (ImageView) findViewById(R.id.back);

        action = getIntent().getAction();

        audioList.setAdapter(adapter);

        audioList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Gson gson = new Gson();
                // The item is serialized before the action check, but its JSON is only used when
                // the editor opens.
                String itemJson = gson.toJson(audios.get(position));

                // Opens the editor unless the activity was started to pick content
                if (action == null || !action.equals(AudioFetcher.GET_CONTENT_ACTION)) {
                    editIntent = new Intent(AudioActivity.this, MusicEdit.class);
                    // The same JSON travels both in this extra and in the shared AppData field.
                    editIntent.putExtra("filename", itemJson);
                    AppData.selectedAudioJson = itemJson;
                    startActivity(editIntent);
                }
            }
        });

        // Runtime permission requests exist only from Android M (API 23); on earlier versions
        // permissions are granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A false result means a request dialog was just launched, so the toast prompts the
            // user to answer it.
            if (!requestStoragePermissions())
                Toast.makeText(getApplicationContext(), "Set Permssion First !", Toast.LENGTH_SHORT).show();
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE: {
                // Storage entries default to PERMISSION_GRANTED, so a storage permission missing
                // from the result counts as granted.
                Map<String, Integer> perms = new HashMap<>();
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // An empty grantResults array means the request was interrupted, so nothing is
                // done.
                if (grantResults.length > 0) {
                    // Pairs each returned permission with its result; READ_PHONE_STATE also lands
                    // in the map, but no check reads it.
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);

                    // Once reading is allowed, the list read before the grant is read again.
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        audios.clear();
                        audios.addAll(FormatUtils.getAudioList(this));
                        adapter.notifyDataSetChanged();
                    }

                    // The code reacts only when both read and write are refused; refusing just one
                    // gives no message.
                    if (perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // True when the user refused earlier without choosing "don't ask again",
                        // so a dialog can explain; otherwise only the settings screen can grant
                        // access.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(AudioActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            showDialog(permissionMessage, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        // Cancel matches no case and does nothing.
                                        case Dialog.BUTTON_POSITIVE:
                                            requestStoragePermissions();
                                            break;
                                    }
                                }
                            });
                        } else
                            Toast.makeText(this, "Go to settings and enable permissions !", Toast.LENGTH_SHORT).show();
                    }
                }
            }
            break;
        }
    }
}
