/*
 * An activity that lists the audio files in the AudioMerger folder on external storage and loads a
 * native ad only while a network is connected or connecting. onCreate fills the shared
 * AppData.filePathList and fileNames from that folder in the same order, then hands filePaths to
 * an AudioAdapter. The adapter takes its row count from its own list, but each row's name,
 * duration and size come from fileNames and AppData.filePathList at the same position. Rows offer
 * share and delete, and tapping a row opens the file by its MIME type. onCreate also deletes the
 * contents of the AudioCutter folder.
 */
package videomedia.mp3merger;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

public class MyCreation extends Activity {
    ListView listVideo;
    ImageView backButton;
    /**
     * Paths given to the adapter; their count sets how many rows the list shows.
     */
    ArrayList<String> filePaths = new ArrayList<String>();
    /**
     * Names shown in the rows, index-aligned with AppData.filePathList.
     */
    ArrayList<String> fileNames = new ArrayList<String>();
    File[] audioFiles;
    File audioFolder;
    File[] files;
    private String storagePath;
    private AudioAdapter adapter;
    String audioNames[];

    public String getFilePath(File file) {
        return file.getPath();
    }

    /**
     * Gives false when there is no active network, because getActiveNetworkInfo then returns null.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        return activeNetworkInfo != null &&
                activeNetworkInfo.isConnectedOrConnecting();
    }

    public String getFileName(File file) {
        return file.getName();
    }

    /**
     * getView reads fileNames and AppData.filePathList by row position, so both must be at least
     * as long as items.
     */
    public class AudioAdapter extends BaseAdapter {

        ArrayList<String> items;
        Context context;
        private LayoutInflater inflater = null;

        public AudioAdapter(Context context, ArrayList<String> arrayList) {
            this.context = context;
            items = arrayList;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        protected void showDeleteDialog(final int position) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyCreation.this);
            builder.setTitle("Delete");
            builder.setMessage("Do you want delete this item?");
            builder.setPositiveButton("YES", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {

                    // The path is looked up again through FormatUtils.getAudioList when YES is
                    // tapped, using the row position.
                    String path = FormatUtils.getAudioList(FormatUtils.audioPath).get(position);
                    File file = new File(path);
                    if (file.exists()) {
                        file.delete();
                    }
                    // Removing the same index from both lists keeps them aligned: deleting
                    // position 1 of [a, b, c] moves c to position 1 in each.
                    fileNames.remove(position);
                    AppData.filePathList.remove(position);
                    listVideo = (ListView) findViewById(R.id.listvideo);
                    // A new adapter over a fresh FormatUtils.getAudioList result makes the row
                    // count reflect the deletion.
                    adapter = new AudioAdapter(MyCreation.this, FormatUtils.getAudioList(FormatUtils.audioPath));
                    listVideo.setAdapter(adapter);
                    AudioAdapter.this.notifyDataSetChanged();

                }
            });
            builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            builder.show();
        }

        //share audio
        public void shareAudio(final String filename, String filePath) {
            // The file is scanned first so the callback receives a content Uri; the share intent
            // is built only inside that callback, once the Uri is known.
            MediaScannerConnection.scanFile(context,
                    new String[]{filePath}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        public void onScanCompleted(String path, Uri uri) {
                            Intent share = new Intent(Intent.ACTION_SEND);
                            share.setType("audio/*");
                            share.putExtra(Intent.EXTRA_SUBJECT, filename);
                            share.putExtra(Intent.EXTRA_TITLE, filename);
                            share.putExtra(Intent.EXTRA_STREAM, uri);
                            // If the task is reset, the activity chosen to share and anything
                            // above it are cleared from the task.
                            share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                            context.startActivity(Intent.createChooser(share, context.getString(R.string.app_dir)));

                        }
                    });
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            // The row position itself is returned as the item, not the path.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        //  row view of an audio file
        public View getView(final int position, View convertView, ViewGroup parent) {

            // convertView is not used, so each call inflates and wires up a new row.
            ViewHolder holder = new ViewHolder();

            View rowView;
            rowView = inflater.inflate(R.layout.audio_list, null);

            holder.nameView = (TextView) rowView.findViewById(R.id.vidName);
            holder.sizeView = (TextView) rowView.findViewById(R.id.vidSize);
            holder.durationView = (TextView) rowView.findViewById(R.id.duration);
            holder.shareButton = (ImageView) rowView.findViewById(R.id.share);
            holder.deleteButton = (ImageView) rowView.findViewById(R.id.delete);

            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty filename leaves the subject and title extras of the share intent
                    // empty.
                    shareAudio("", AppData.filePathList.get(position));

                }
            });
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDeleteDialog(position);

                }
            });

            holder.nameView.setText(fileNames.get(position));

            // If getDuration throws a NullPointerException, the duration field is hidden and the
            // row is still built.
            try {
                holder.durationView.setText(FormatUtils.getDuration(context,
                        AppData.filePathList.get(position)));
            } catch (NullPointerException e) {
                e.printStackTrace();
                holder.durationView.setVisibility(View.GONE);
            }

            // File.length returns 0 for a missing file, so such a row shows the formatted size of
            // 0.
            long audioSize = new File(AppData.filePathList.get(position)).length();
            holder.sizeView.setText(FormatUtils.formatSize(audioSize));

            return rowView;
        }

        public class ViewHolder {
            TextView nameView;
            TextView sizeView;
            TextView durationView;
            ImageView shareButton;
            ImageView deleteButton;
        }
    }

    /**
     * Without calling super, this activity is not finished directly; CLEAR_TOP brings an existing
     * Splash1 forward and finishes the activities above it.
     */
    @Override
    public void onBackPressed() {
        Intent back = new Intent(getApplicationContext(), Splash1.class);
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(back);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycreation);

        final LinearLayout adviewer = (LinearLayout) findViewById(R.id.adviewer);
        if (isNetworkAvailable()) {

            adviewer.setVisibility(View.VISIBLE);
            NativeExpressAdView adView1 = (NativeExpressAdView) findViewById(R.id.adView1);
            AdRequest adRequest = new AdRequest.Builder().build();

            // Start loading the ad.
            adView1.loadAd(adRequest);


        } else {
            adviewer.setVisibility(View.GONE);

        }

        //ad code finish here
        listVideo = (ListView) findViewById(R.id.listvideo);
        backButton = (ImageView) findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {

                Intent back = new Intent(getApplicationContext(),Splash1.class);
                back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(back);
            }
        });
        //  get audios from the AudioMerger folder
        storagePath = Environment.getExternalStorageDirectory().toString();
        audioFolder = new File(storagePath + "/AudioMerger");


        // File.length is also 0 when the folder does not exist, so that case shows the toast too.
        if (audioFolder.length() == 0) {
            Toast.makeText(getApplicationContext(), "No Audio", Toast.LENGTH_LONG).show();
        }

        // listFiles returns null if the folder is missing or not a directory; reading its length
        // then throws, the catch below takes it, and the lists stay empty.
        audioFiles = audioFolder.listFiles();

        // The static list is cleared so that its indices match the rows built from this scan.
        AppData.filePathList.clear();
        try {

            if (audioFiles.length > 0) {

                // Paths and names are added in the same pass so that index i of both refers to the
                // same file.
                for (File f : audioFiles) {
                    AppData.filePathList.add(getFilePath(f));
                    fileNames.add(getFileName(f));
                }
                audioNames = audioFolder.list();

                // Adds one path to filePaths for each file found by the first listing, taking the
                // j-th entry of a new listing each time.
                for (int j = 0; j <= audioFiles.length - 1; j++) {

                    files = audioFolder.listFiles();

                    filePaths.add(files[j].toString());
                }
            } else
                Toast.makeText(getBaseContext(), "No Audio", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The adapter is set even when filePaths is empty, in which case the list shows no rows.
        adapter = new AudioAdapter(MyCreation.this, filePaths);
        listVideo.setAdapter(adapter);

        File f = new File(Environment.getExternalStorageDirectory() + "/AudioCutter");

        // Only the direct children are deleted; File.delete does nothing for a subfolder that is
        // not empty.
        if (f.isDirectory()) {
            String[] children = f.list();
            for (int i = 0; i < children.length; i++) {
                new File(f, children[i]).delete();
            }
        }


        listVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);

                    File file = new File(AppData.filePathList.get(position));

                    // The extension is taken from the file Uri and mapped to a MIME type, for
                    // example song.mp3 gives mp3 and then audio/mpeg; an unknown extension gives a
                    // null type.
                    String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(
                            file).toString());
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                            extension);

                    intent.setDataAndType(Uri.fromFile(file), mimeType);
                    startActivity(intent);
                } catch (Exception ex) {
                    ex.getMessage();
                    Toast.makeText(getApplicationContext(), getString(R.string.no_app_to_open), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
