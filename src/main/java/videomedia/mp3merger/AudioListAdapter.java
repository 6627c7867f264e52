/*
 * Backs a reorderable list of audio file paths, where each row shows the file's name, its size on
 * disk and a duration looked up for that row. The adapter keeps the caller's list reference rather
 * than a copy, so swapItems reorders that same list and getPaths returns it in the new order. Row
 * ids come from the path hash codes and are declared stable, so an id follows its path through a
 * swap.
 */
package videomedia.mp3merger;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class AudioListAdapter extends BaseAdapter implements
        com.nhaarman.listviewanimations.util.Swappable {
    ArrayList<String> paths;
    LayoutInflater inflater;
    /**
     * Scratch value holding the size of whichever row getView bound most recently.
     */
    private long fileSize;
    Context context;

    public AudioListAdapter(Context context, ArrayList<String> audioItems) {
        this.context = context;
        this.paths = audioItems;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public ArrayList<String> getPaths() {
        return paths;
    }

    // Swaps two entries when the list is reordered
    @Override
    public void swapItems(int origin, int target) {
        // Either index outside 0..size-1 makes Collections.swap throw; the notify call then
        // redraws rows in the new order.
        Collections.swap(paths, origin, target);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int location) {
        return paths.get(location);
    }

    @Override
    public long getItemId(int position) {

        // An out-of-range position yields -1 instead of throwing, and two equal path strings get
        // the same id.
        return (position >= 0) && (position < paths.size()) ? getItem(position)
                .hashCode() : -1;
    }

    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        final ViewHolder holder;
        // Only a fresh row is inflated and searched for its views; a recycled row gets its
        // ViewHolder back from the tag.
        if (row == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            row = inflater.inflate(R.layout.audio_grid_item,
                    parent, false);
            holder = new ViewHolder();
            holder.layout = (RelativeLayout) row.findViewById(R.id.item);
            holder.photo = (ImageView) row.findViewById(R.id.photo);
            holder.title = (TextView) row.findViewById(R.id.tv_audio_title);
            holder.durationText = (TextView) row.findViewById(R.id.duration);
            holder.sizeText = (TextView) row.findViewById(R.id.size);
            row.setTag(holder);
        } else {
            holder = (ViewHolder) row.getTag();
        }
        holder.title.setText(FormatUtils.fileName(paths.get(position)));
        // For a missing file, File.length() returns 0, so the row shows a formatted size of zero
        // rather than failing.
        fileSize = (new File(paths.get(position)).length());

        try {
            holder.sizeText.setText(FormatUtils.formatSize(fileSize));
        }catch (NullPointerException e){
            e.printStackTrace();
            // Nothing in getView makes this view visible again, so a recycled row keeps its size
            // hidden.
            holder.sizeText.setVisibility(View.GONE);
        }

        // If reading the duration throws, the row shows no duration rather than a recycled one.
        try {
            holder.durationText.setText(FormatUtils.getDuration(context, paths.get(position)));
        } catch (Exception e) {
            e.printStackTrace();
            holder.durationText.setText("");
        }
        return row;
    }

    class ViewHolder {
        RelativeLayout layout;
        ImageView photo;
        TextView title, sizeText, durationText;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
