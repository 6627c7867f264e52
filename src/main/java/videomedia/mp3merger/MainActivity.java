/*
 * Screen where the user builds and orders the list of audio files to merge, then starts the merge.
 * The list is a drag-and-drop view over AppData.selectedPaths, and its footer button opens
 * ListMusic to add files. With at least two files, the merge button builds a unique output name
 * and shows OutputNameDialog. The chosen name then launches AudioMerger with the paths, output and
 * summed durations. The static converter created here is shared with AudioMerger. handleIntent
 * probes AppData.lastOutputPath on a background thread and stores its parsed duration in a new
 * MediaItem.
 */
package videomedia.mp3merger;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;

import java.io.File;
import java.io.IOException;

import videomedia.mp3merger.ffmpeg.FFmpegRunner;
import videomedia.mp3merger.ffmpeg.MediaInfo;
import videomedia.mp3merger.utils.FileUtils;
import videomedia.mp3merger.utils.MediaUtils;
import videomedia.mp3merger.media.activity.AudioFetcher;
import videomedia.mp3merger.media.info.MediaItem;

public class MainActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener 
{
	 DynamicListView listView;
    LinearLayout mergeButton; 
    public static FFmpegRunner converter;    
    private String outputFile;     
    private ImageView backButton;
  
    private AudioListAdapter adapter;    

    /**
     * Creates the shared runner only once. If construction throws, the field stays null and a
     * later call tries again.
     */
    public static void initConverter(Context context)
    {       
        if (converter == null)
            try { converter = new FFmpegRunner(context); } catch (IOException e) { e.printStackTrace(); }      
    }
    
    /**
     * The dialog cannot be cancelled, so only the OK button closes it. finishOnDismiss decides
     * whether that press also closes this screen.
     */
    private void showErrorDialog(String message, boolean finishOnDismiss){
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
        builder.setMessage(message)
            .setPositiveButton(getString(R.string.ok), new DialogClickListener(finishOnDismiss))            
            .setCancelable(false);

        android.support.v7.app.AlertDialog dialog = builder.create();     
        dialog.show();
        
    }
    
    class DialogClickListener implements DialogInterface.OnClickListener
    {
        final boolean finishOnDismiss;
        
        DialogClickListener(boolean finish)
        {
            this.finishOnDismiss = finish;
        }

        public void onClick(DialogInterface dialog, int which){
            if (finishOnDismiss) finish();
        }
    }
    
    private MediaInfo audioInfo;
    private MediaItem mediaReader;
    /**
     * Called from onCreate with the launch intent and from onActivityResult with the picker's
     * result. A null intent does nothing. The file checked is always AppData.lastOutputPath, not
     * anything in the intent; a missing file shows a toast and skips the probe.
     */
    @SuppressWarnings("unused")
	private void handleIntent(Intent intent)
    {      
    	
    	if (intent  == null)
        {
          
            return;
        }
        mediaReader = new MediaItem();
        
        if (mediaReader != null)
        {
         
           String path = AppData.lastOutputPath;
           System.out.println("OUTPUT"+AppData.lastOutputPath);
            if (path == null || !(new File(path)).exists())
            {
                Toast.makeText(getApplicationContext(), getString(R.string.file_not_exist), Toast.LENGTH_LONG).show();
                return;
            }
            
            audioInfo = new MediaInfo(path);
            
            // Probing spawns the converter and waits for it, so it runs off the UI thread.
            new Thread(new MergeRunnable()).start();            
        }
    }

	private void setupList()
    {        
    	// The footer holds the add button, so it stays below the songs rather than acting as a
    	// row.
    	View footer = LayoutInflater.from(this).inflate(R.layout.d_list_footer, null); 
    	listView = (DynamicListView) findViewById(R.id.d_list);    
    			
    	 listView.addFooterView(footer);   
    	    	 
        mergeButton = (LinearLayout) findViewById(R.id.btn_merge);
        mergeButton.setOnClickListener(this);
        
        footer.findViewById(R.id.add_item).setOnClickListener(this);
      
        // The adapter is built over the shared AppData.selectedPaths list, so added and reordered
        // files are seen by the rest of the app.
        adapter = new AudioListAdapter(this,AppData.selectedPaths);
        listView.setAdapter(adapter);
        listView.enableDragAndDrop();
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is not a song and does not move.
                if (position < adapter.getCount()) listView.startDragging(position);
                return true;
            }
        });
    }

    /**
     * The "data" JSON only needs to be non-empty for AudioMerger to proceed; the merge itself uses
     * the "paths" list and "duration" sum. This screen finishes so back does not return to a stale
     * list.
     */
    private void startMerge()
    {
    	
           
        Intent intent = new Intent(this, AudioMerger.class);
        intent.putExtra("data", new com.google.gson.Gson().toJson(adapter.getPaths()));
        intent.putExtra("out", outputFile);
        intent.putExtra("duration", computeTotalDuration());
        intent.putStringArrayListExtra("paths", AppData.selectedPaths);
        
        startActivity(intent);
        finish();
        System.out.println("data");
    }

    private void buildOutputName()
    {

        // The base name is the saved-file prefix, an underscore and the current date as eight
        // digits in the audio directory with an mp3 extension; getUniqueFilePath turns it into the
        // path offered in the name dialog.
        outputFile = FileUtils.getUniqueFilePath(MediaUtils.audioDirectory,
        		getString(R.string.saved_file_prefix) + "_" + MediaUtils.formatTime("yyyyMMdd", System.currentTimeMillis()), "mp3");
      
    }

    private void showProgressDialog()
    {
        OutputNameDialog dlg = new OutputNameDialog(this, outputFile, new OutputNameListener());
        dlg.setCancelable(true);
        dlg.show();
    }

    class OutputNameListener implements OutputNameDialog.OutputNameCallback
    {

		/**
		 * The name from the dialog replaces the suggested output path before the merge starts.
		 */
		public void onNameChosen(String name) {
			
			outputFile = name;
			
			startMerge();			
		}        
    }
    
    class MergeRunnable implements Runnable
    {
        public void run()
        {
            try
            {
            	Log.i("DURATION1",""+mediaReader.getSize());
                // probeMedia blocks until the converter reports the file's details. Either checked
                // exception is shown as a read failure on the UI thread.
                audioInfo = converter.probeMedia(audioInfo);
                Log.i("DURATION2",""+audioInfo.durationText);

                runOnUiThread(new ShowResultRunnable());
            } catch (IOException e)
            {
                runOnUiThread(new ShowErrorRunnable());
            }
            catch (InterruptedException e)
            {
                runOnUiThread(new ShowErrorRunnable());
            }
        }

        class ShowErrorRunnable implements Runnable
        {
            public void run()
            {
                // Dialogs are built on the UI thread only.
                showErrorDialog(getString(R.string.read_file_failed), false);
            }
        }

        class ShowResultRunnable implements Runnable
        {
            public void run()
            {                
                // A file with no audio codec or a non-positive duration counts as unreadable.
                if (audioInfo.audioCodec == null || audioInfo.durationSeconds <= 0)
                {
                    showErrorDialog(getString(R.string.read_file_failed), false);                    
                }
                else
                {                    
                	 // The duration text is parsed with the same HH:mm:ss.SS pattern AudioMerger
                	 // uses for progress times.
                	 mediaReader.setSize(MediaUtils.parseTimeMillis("HH:mm:ss.SS", audioInfo.durationText));            
                	
                }
            }
        }
    }

    /**
     * Adds the durations in AppData.mediaDurations into a long; an empty list gives 0. AudioMerger
     * divides progress by this value.
     */
    private long computeTotalDuration() 
    {
        long result = 0;
        
        for(int i = 0; i < AppData.mediaDurations.size(); i++){        	
        	
            result += AppData.mediaDurations.get(i);
        }      
        return result;
    }   
  
    private void pickFiles()
    {
    	 Intent openIntent = new Intent(this, ListMusic.class);
    	        
        openIntent.setAction(AudioFetcher.GET_CONTENT_ACTION);
       		
		// Request code 300 is the one onActivityResult dispatches to handleIntent.
		startActivityForResult(openIntent, 300);
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {       
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK)
            return;
        
        switch (requestCode)
        {      
        case 300:
        	
        	handleIntent(data);
        	        	
            break;       
        }
    }

    @Override
    public void onClick(View view) 
    {
        switch (view.getId())
        {
        	case R.id.add_item:
            	
            	pickFiles(); 
            	break;
        	case R.id.btn_merge: 
        		
        		
                // A null path list does nothing, and fewer than two paths only shows a hint, since
                // a merge needs at least two inputs.
                if(adapter.getPaths()!=null){
                	if (adapter.getPaths().size() < 2){
              		  Toast.makeText(getApplicationContext(), getString(R.string.choose_files_to_merge), Toast.LENGTH_LONG).show();
              	  }
                	else{
           		 		final com.google.android.gms.ads.InterstitialAd interstitial = new com.google.android.gms.ads.InterstitialAd(this);
           		 
           		 		interstitial.setAdUnitId(AppData.interstitialAdUnitId);

           		 	// Create ad request.
           		 		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).addTestDevice("INSERT_YOUR_HASHED_DEVICE_ID_HERE").build();

           		 		// Begin loading your interstitial.
           		 		interstitial.loadAd(adRequest);
               		 
           		 		 if (interstitial.isLoaded()) {
           		 			 interstitial.show();
           		 		 }
                    	

                	// The ad loads asynchronously, so it is shown from onAdLoaded when loading
                	// finishes. The name dialog below opens regardless of the ad.
                	interstitial.setAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdLoaded() {
                           
                        	 if (interstitial.isLoaded()) {
               		 			 interstitial.show();
               		 		 }
                        	
                        }
                        
                        @Override
                        public void onAdFailedToLoad(int errorCode) 
                        {
                        }
                        
                    });	
                	
                	
                	
              		  buildOutputName();              		 
              		  showProgressDialog();
                	}                            	
                }             	
               break;
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
       
        if(AppData.shouldShowAds(this)){
			
        	AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppData.adUnitId);
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.adView);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
			
		}
            
        
        getSupportActionBar().hide();

        // The list is set up and the converter created before handleIntent, because the probe
        // thread uses the converter.
        setupList();

        initConverter(this);
        
        handleIntent(getIntent());
        backButton = (ImageView) findViewById(R.id.back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {            	
            	onBackPressed();
            }
        });
    }

	@Override
	protected void onResume(){
		super.onResume();
	}
}
