/*
 * Exit screen that offers a grid of other apps before the app closes. The grid is filled from
 * Splash1.moreAppList; when that list is empty the plain exit layout shows instead. Tapping a grid
 * item opens its link with a view intent. The exit button closes every activity in this task,
 * while the cancel and back buttons broadcast "ACTION_CLOSE" and close only this screen. The back
 * key is swallowed, so the buttons are the only way out.
 */
package videomedia.mp3merger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;

import videomedia.mp3merger.materialdesign.views.ButtonFlat;

public class Exit extends Activity
{

	ButtonFlat exitButton;
	ButtonFlat cancelButton;
	ImageView exitIcon;
	ImageView backButton;
	LinearLayout exitLayout;
	GridView appGrid;	
	AppListAdapter appAdapter;


	/**
	 * Left empty so the system back key does nothing on this screen.
	 */
	@Override
	public void onBackPressed() 
	{
	
	}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_layout);
	
		exitButton = (ButtonFlat) findViewById(R.id.set_exit);
		cancelButton = (ButtonFlat) findViewById(R.id.set_cancel);
		exitIcon = (ImageView) findViewById(R.id.iv_exit);
		backButton = (ImageView) findViewById(R.id.back);
		exitLayout =  (LinearLayout) findViewById(R.id.ll_exit);
		appGrid = (GridView) findViewById(R.id.gridView1);
		// Any exception here, such as from a null list, is swallowed, and both views keep the
		// visibility the layout gives them.
		try{
		if(Splash1.moreAppList.size()>=1){		
			appAdapter = new AppListAdapter(Exit.this,Splash1.moreAppList);
			appGrid.setAdapter(appAdapter);
			exitLayout.setVisibility(View.GONE);		
		}else{
			exitLayout.setVisibility(View.VISIBLE);
			appGrid.setVisibility(View.GONE);
		}
		}catch(Exception e){
			
		}
		
		
		appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        	{ 
        		
        		// The link is read from the item map under Splash1.appLinkKey. A missing key or no
        		// app able to open the link is swallowed, so the tap does nothing.
        		try{
        		
        			Uri uri = Uri.parse(Splash1.moreAppList.get(position).get(Splash1.appLinkKey).toString());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                
        		}catch(Exception e){        			
        		}
        	}
        });
		
	
	       exitButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            @SuppressLint("NewApi")
				public void onClick(View view) 
	            {
	            	
	            	try{
	            		
	            		// finishAffinity closes this activity and all activities below it in the
	            		// same task.
	            		finishAffinity();
	            		
	            	}catch(Exception e){		          				
	            		e.printStackTrace();
	            	}            	
	            }
	        });
	       
	       cancelButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view)
	            {
	            	
	            	
	            	try{	            		
	            		
	            		// Broadcast so other screens listening for "ACTION_CLOSE" can react before
	            		// this one finishes.
	            		Intent intent1 = new Intent("ACTION_CLOSE");
	            		sendBroadcast(intent1);
	            		
	            		finish();
	            		
					
	            	}catch(Exception e){		          				
	            		e.printStackTrace();
	            	}            	
	           
	            }
	        });
	       
	       backButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view)
	            {
	            	
	            	
	            	try{	            		
	            		
	            		Intent intent1 = new Intent("ACTION_CLOSE");
	            		sendBroadcast(intent1);
	            		
	            		finish();
	            		
	            		
	            	}catch(Exception e){		          				
	            		e.printStackTrace();
	            	}
	            		            	
	            	
	            }
	        });
	}
	
	
	
	/**
	 * Shows one row per map in the list, with the name and icon URL read under Splash1's key
	 * constants.
	 */
	public class AppListAdapter extends BaseAdapter{

		
		ArrayList<HashMap<String, String>> items;
		HashMap<String, String> currentItem = new HashMap<String, String>();       
	    LayoutInflater inflater;
	    Context context;
	    
	    public AppListAdapter(Context context,ArrayList<HashMap<String, String>> items){
	    	
	    	this.context = context;
	    	this.items = items;
	    	
	    }
	    
		@Override
		public int getCount() {
			
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			// Returns no item and id 0 for every row; the click listener reads from
			// Splash1.moreAppList by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		@SuppressLint("ViewHolder")
		@Override
		public View getView(final int position, View convertView, ViewGroup root) 
		{
			// A new row is inflated on every call and convertView is not reused.
			inflater = (LayoutInflater) this.context
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = inflater.inflate(R.layout.splash_adview_listitem, root, false);	 
	        try{
	        
	        	currentItem = items.get(position);	        
	        	String appicon = currentItem.get(Splash1.appIconKey);
	        
	        	TextView name = (TextView) view.findViewById(R.id.appname);		
	        	ImageView appIcon = (ImageView) view.findViewById(R.id.appicon);
	        
	        	name.setText(currentItem.get(Splash1.appNameKey));	        	
	        	// Glide loads the icon from the URL string asynchronously into the row's image
	        	// view.
	        	Glide.with(getApplicationContext()).load(appicon).into(appIcon);
	        	
	        }catch(Exception e){
	        	
	        }
			return view;	
			
		}
	}

	
	
}
