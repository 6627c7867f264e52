package videomedia.mp3merger;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * Binds rows by their _display_name, _data and duration columns; a row that is not MP3 is shown
 * blank.
 */
public final class Mp3CursorAdapter
extends ResourceCursorAdapter {
    private long fileSize;

    Mp3CursorAdapter(ListMusic listMusic, Context context, int layout, Cursor cursor) {
        super(context, layout, cursor);
    }

    /**
     * getColumnIndexOrThrow throws IllegalArgumentException when the column is absent from the
     * cursor.
     */
    private String readColumn(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String displayName = this.readColumn(cursor, "_display_name");
        String dataPath = this.readColumn(cursor, "_data");
        // Only MP3 entries are filled in
        String extension = displayName.substring(Math.max(displayName.lastIndexOf('.'), 0));
        // Only all-lowercase or all-uppercase suffixes match; "a.Mp3" is skipped.
        if (extension.endsWith(".mp3") || extension.endsWith(".MP3")) {
            TextView titleView = (TextView)view.findViewById(R.id.item);
            titleView.setText(displayName);
            TextView sizeView = (TextView)view.findViewById(R.id.size);
            this.fileSize = new File(dataPath).length();
            sizeView.setText(FormatUtils.formatSize(this.fileSize));
            TextView durationView = (TextView)view.findViewById(R.id.duration);
            String durationMs = this.readColumn(cursor, "duration");
            try {
                // For 125000 ms: 2 min, 125 - 120 = 5 sec; a null or non-numeric value is caught
                // and leaves the duration blank.
                durationView.setText(String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(durationMs)), TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(durationMs)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(durationMs)))));
                return;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                durationView.setText("");
                return;
            }
        }
        // A row that is not MP3 is left blank, so a recycled view shows nothing of another song.
        ((TextView)view.findViewById(R.id.item)).setText("");
        ((TextView)view.findViewById(R.id.size)).setText("");
        ((TextView)view.findViewById(R.id.duration)).setText("");
    }
}
