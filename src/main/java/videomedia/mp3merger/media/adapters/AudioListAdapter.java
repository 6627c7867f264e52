/*
 * List adapter that shows each MediaItem's path, formatted duration and size. It keeps no filter
 * copy and inflates a new row on every getView call, ignoring convertView, so the ViewHolder is
 * only a local bundle of lookups.
 */
package videomedia.mp3merger.media.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import videomedia.mp3merger.FormatUtils;
import videomedia.mp3merger.R;
import videomedia.mp3merger.media.info.MediaItem;

public class AudioListAdapter extends BaseAdapter {

	Context context;
	ArrayList<MediaItem> items;
	/**
	 * Static and reassigned by every constructor, so all instances use the inflater from the most
	 * recently built adapter's context.
	 */
	private static LayoutInflater inflater = null;
 
	public AudioListAdapter(Context context, ArrayList<MediaItem> items) {
		this.context = context;
		this.items = items;
		
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	public MediaItem getAudioItem(int position){
		return this.items.get(position);
	}
	@Override
	public int getCount() { 
		return this.items.size();
	}
 
	@Override
	public Object getItem(int position) { 
		return this.getAudioItem(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder row = new ViewHolder();
		
		MediaItem item = getAudioItem(position);
		
		// Inflating with a null parent means the row root's XML layout params are not applied
		// against the list.
		View completeView =  inflater.inflate(R.layout.audio_item, null);
					
		
		row.title = (TextView) completeView.findViewById(R.id.txtName);
		row.size = (TextView) completeView.findViewById(R.id.txtSize);
		row.thumbnail = (ImageView) completeView.findViewById(R.id.imgVideo);
		row.duration = (TextView) completeView.findViewById(R.id.duration);
		// The path is shown as the title.
		row.title.setText(items.get(position).getPath());
		row.duration.setText(FormatUtils.formatDuration(items.get(position).getDuration()));

		// Any spaces in the text from formatSize are removed.
		row.size.setText(FormatUtils.formatSize(items.get(position).getSize()).replace(" ", ""));
		
		return completeView;
	}
	public class ViewHolder {
		TextView title;
		TextView size;
		ImageView thumbnail;
		TextView duration;
	}
}
