/*
 * Grid adapter for MediaInfo videos that uses the audio grid's two-list scheme: items is the
 * caller's list, which is shown and changed in place, while allItems is a private copy that filter
 * searches by title. Each cell shows a thumbnail, size, duration and title. The thumbnail comes
 * from the image file named by getArtist when that path exists, loaded with Universal Image
 * Loader; otherwise LocalImageView is given the video path. The photo view's tag records which
 * video a cell last loaded, so a recycled cell that shows the same video skips reloading.
 */
package videomedia.mp3merger.media.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import videomedia.mp3merger.FormatUtils;
import videomedia.mp3merger.R;
import videomedia.mp3merger.media.info.MediaInfo;
import videomedia.mp3merger.media.widgets.LocalImageView;

public class VideoGridAdapter extends BaseAdapter {

	Context context;
	ArrayList<MediaInfo> items;
	ArrayList<MediaInfo> allItems;
	LayoutInflater inflater;
	public VideoGridAdapter(Context context, ArrayList<MediaInfo> items, int width, int height) {
		super();
		
		this.context = context;
		this.items = items;
		this.allItems = new ArrayList<MediaInfo>();
		this.allItems.addAll(items); // copy from 'items'
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	/**
	 * Caches in memory and on disk, ignores EXIF orientation, and clears the view before loading
	 * so that a recycled cell does not keep showing its previous image meanwhile.
	 */
	private DisplayImageOptions createDisplayOptions() {
		return new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(false).resetViewBeforeLoading(true).build();
	}
	public ArrayList<MediaInfo> getItems() { 
		return this.items;
	}

	public MediaInfo getVideoItem(int position){
		return this.items.get(position);
	}
	
	public void filter(String query) {
		// A case-insensitive substring match on the title; an empty query keeps every item. When
		// allItems is empty, items stays as it is and no notification is sent.
		if (this.allItems.size() > 0) {
			this.items.clear(); // empty and copy from allItems
			
			Iterator<MediaInfo> iterator = this.allItems.iterator();
			while (iterator.hasNext()) {
				MediaInfo info = iterator.next();
				
				if(info.getTitle().toLowerCase().contains(query.toLowerCase())){
					this.items.add(info);
				}
			}
			
			this.notifyDataSetChanged();
		}
	}
	
	public void replaceItems(ArrayList<MediaInfo> items) {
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
		return this.getVideoItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View savedView, ViewGroup parent) { 
		final ViewHolder viewHolder;
		
		MediaInfo item = this.getVideoItem(position);
		if (savedView == null) {
			// Inflated with a null parent, so the cell root's XML layout params are not applied
			// against the grid.
			savedView = this.inflater.inflate(R.layout.video_grid_item, null, false);
				
			viewHolder = new ViewHolder();
			// Set only when a cell is first inflated, so on a recycled cell position and path
			// describe the first item that cell showed, not the current one.
			viewHolder.position = position;
			viewHolder.path = item.getPath();
			viewHolder.item = (RelativeLayout) savedView.findViewById(R.id.item);
			viewHolder.photo = (ImageView) savedView.findViewById(R.id.photo);
			viewHolder.thumbLocal = (LocalImageView) savedView.findViewById(R.id.local_photo);
			viewHolder.size = (TextView) savedView.findViewById(R.id.video_size);
			viewHolder.title = (TextView) savedView.findViewById(R.id.video_title);
			viewHolder.duration = (TextView) savedView.findViewById(R.id.video_duration);
			
			savedView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) savedView.getTag();
		}
				
		// Load the thumbnail only when the view shows another file
		if (item != null && (viewHolder.photo.getTag() == null || !viewHolder.photo.getTag().equals("file://" + item.getPath()))) {
			// getArtist is treated as a path to an image file; if it is empty or the file does not
			// exist, the cell falls back to LocalImageView.
			if (!TextUtils.isEmpty(item.getArtist()) && (new File(item.getArtist())).exists()) {
				viewHolder.thumbLocal.setVisibility(View.INVISIBLE);
				viewHolder.photo.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage("file://"+item.getArtist(), viewHolder.photo, this.createDisplayOptions());
			} else {
				viewHolder.thumbLocal.setVisibility(View.VISIBLE);
				viewHolder.photo.setVisibility(View.INVISIBLE);
				viewHolder.thumbLocal.setSource(item.getPath(), this.context);
			}
			viewHolder.photo.setTag("file://" + item.getPath());
		}
		
		// Fill in size, duration and title
		viewHolder.size.setText(FormatUtils.formatSize(item.getSize()).replace(" ", ""));
		viewHolder.duration.setText(FormatUtils.formatDuration(item.getDuration()));
		viewHolder.title.setText(item.getTitle());
		// Sets the duration background to alpha 70 of 255 on every bind.
		viewHolder.duration.getBackground().setAlpha(70);
		
		return savedView;
	}
	
	class ViewHolder {
		int position;
		String path;
		RelativeLayout item;
		ImageView photo;
		LocalImageView thumbLocal;
		TextView size;
		TextView title;
		TextView duration;
	}
}
