/*
 * Lists the audio files known to the media store and opens MusicEdit for the one tapped. The query
 * runs in loadMusicList, which onCreate and every onResume call, so the list is rebuilt each time
 * the screen returns. Mp3CursorAdapter renders the rows from the cursor. A tap records the file
 * path in AppData.selectedPath and passes it as the "filename" extra. A banner ad is added only
 * when a network connection is active.
 */
package videomedia.mp3merger;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import videomedia.mp3merger.media.info.MediaItem;

public class ListMusic extends Activity 
{
	ListView musicList;

	Cursor mediaCursor;
	ArrayList<MediaItem> musicItems;
	ImageView backButton;
	@Override
	public void onBackPressed() 
	{
		super.onBackPressed();
	}
	
	public boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager 
	          = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_control_main);	
		
		// Entering this screen puts the shared list mode back to 0 if it was 1.
		if(AppData.listMode==1){
			AppData.listMode=0;
		}
		
		if(this.isNetworkAvailable()){
			
			AdView adView = new AdView(this);
			adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(AppData.adUnitId);
            RelativeLayout layout = (RelativeLayout)findViewById(R.id.adView);
            layout.addView(adView);
            adView.loadAd(new AdRequest.Builder().build());
			
		}else{
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.adView);
			layout.setVisibility(View.GONE);
			
		}
				
		musicItems = new ArrayList<MediaItem>();		
		backButton = (ImageView) findViewById(R.id.back);
		
		backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) 
            {            	
            	onBackPressed();
            }
        });
		loadMusicList();
	}

	private void loadMusicList() 
	{
		String[] requestedColumns = new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
				MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.DATE_ADDED };

		// Queries all external audio rows, unfiltered and in default order. managedQuery ties the
		// cursor's lifecycle to this activity.
		mediaCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, requestedColumns, null, null, null);

	
		musicList = (ListView) findViewById(R.id.listView1);
		
		Mp3CursorAdapter musicAdapter = new Mp3CursorAdapter(this,this,R.layout.icon_music,mediaCursor);
		musicList.setAdapter(musicAdapter);
		musicList.setOnItemClickListener(itemClickListener);

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		loadMusicList();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		// The adapter's item is the cursor moved to the tapped row, so the DATA column read here
		// is that row's file path.
		public void onItemClick(AdapterView parent, View v, int position, long id)
		{
			Cursor cursor = (Cursor) parent.getItemAtPosition(position);
			String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
			Intent editIntent = new Intent(ListMusic.this, MusicEdit.class);
			editIntent.putExtra("filename", filePath);
			AppData.selectedPath = filePath;
			
			startActivity(editIntent);

		}

	};

}
