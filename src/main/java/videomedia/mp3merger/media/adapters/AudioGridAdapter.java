/*
 * Grid adapter over MediaItem entries that can be narrowed by a text filter and then restored. It
 * holds two lists: items, which is the caller's list, is shown and is changed in place by filter
 * and replaceItems; allItems, a private copy of everything, is what filter searches. Each cell
 * shows only the item's path as its title.
 */
package videomedia.mp3merger.media.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import videomedia.mp3merger.R;
import videomedia.mp3merger.media.info.MediaItem;

public class AudioGridAdapter extends BaseAdapter{
	
	Context context;
	ArrayList<MediaItem> items;
	ArrayList<MediaItem> allItems;
	LayoutInflater inflater; 
	
	public AudioGridAdapter(Context context, ArrayList<MediaItem> items, int width, int height) {
		super();
		
		this.context = context;
		// The caller's list object is kept, not copied, so filtering or replacing also changes the
		// list the caller passed in.
		this.items = items;
		this.allItems = new ArrayList<MediaItem>();
		this.allItems.addAll(items); // copy from 'items'
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public ArrayList<MediaItem> getItems() {
		return this.items;
	}

	public MediaItem getAudioItem(int position){
		return this.items.get(position);
	}
	
	public void filter(String query) {
		// A case-insensitive substring match on the path; for example, "Song" matches
		// "/sdcard/my_song.mp3", and an empty query matches every item. When allItems is empty,
		// nothing changes and no notification is sent.
		if (this.allItems.size() > 0) {
			this.items.clear(); // empty and copy from allItems
			
			Iterator<MediaItem> iterator = this.allItems.iterator();
			while(iterator.hasNext()) {
				MediaItem item = iterator.next();
				
				if (item.getPath().toLowerCase().contains(query.toLowerCase())) {
					this.items.add(item);
				}
			}
			this.notifyDataSetChanged();
		}
	}
	
	public void replaceItems(ArrayList<MediaItem> items) {
		this.items.clear();
		this.allItems.clear();
		this.items.addAll(items);
		// Both lists get the same entries, so a later filter searches the new set.
		this.allItems.addAll(items); // equally fill 'items' and 'allItems'
		
		this.notifyDataSetChanged();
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
	public View getView(int position, View savedView, ViewGroup parent) {	
		final ViewHolder viewHolder;
		
		MediaItem item = this.getAudioItem(position);
		// Inflates and looks up the child views only for a fresh cell; recycled cells reuse the
		// lookups stored in the tag.
		if (savedView == null) {
			final LayoutInflater inflater = LayoutInflater.from(this.context);	
			savedView = inflater.inflate(R.layout.audio_grid_item, parent, false);
				
			viewHolder = new ViewHolder();
			viewHolder.item = (RelativeLayout) savedView.findViewById(R.id.item);
			viewHolder.photo = (ImageView) savedView.findViewById(R.id.photo);
			viewHolder.titleView = (TextView) savedView.findViewById(R.id.tv_audio_title);

			savedView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) savedView.getTag();
		}
		
		//add the title
		viewHolder.titleView.setText(item.getPath());
		
		return savedView;
	}
	
	class ViewHolder {
		RelativeLayout item;
		ImageView photo;
		TextView titleView;
	}
}
