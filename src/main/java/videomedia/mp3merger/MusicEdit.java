/*
 * Shows a song on a track with two draggable markers and, on save, writes the span between them as
 * a new mp3 through MainActivity's shared converter. onCreate starts a background probe. The
 * probe's result is posted back to the UI thread, where it sets the duration and enables saving;
 * until then durationMs is 0 and the markers are not positioned. Marker callbacks turn pixel
 * offsets into milliseconds against the track width and clamp startMs and endMs. A successful cut
 * appends the clip to AppData's merge list and returns to MainActivity.
 */
package videomedia.mp3merger;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.util.Locale;

import videomedia.mp3merger.ffmpeg.MediaInfo;
import videomedia.mp3merger.ffmpeg.ProcessCallbacks;
import videomedia.mp3merger.media.info.MediaItem;
import videomedia.mp3merger.utils.FileUtils;
import videomedia.mp3merger.utils.MediaUtils;

/**
 * Cuts a clip out of a song between a start and an end marker and adds it to the merge list.
 */
public class MusicEdit extends Activity implements MarkerView.MarkerListener, View.OnClickListener
{
	private String songPath;
	/**
	 * Set by the save click before the cut thread starts, and read again when the result arrives.
	 */
	private String outputPath;
	private long durationMs;
	private long startMs;
	private long endMs;
	/**
	 * The finger position and marker time at press. Drags are measured from these, so rounding
	 * errors do not pile up over many move events.
	 */
	private float touchStartX;
	private long touchStartMs;

	TextView lengthText;
	TextView startText;
	TextView endText;
	View track;
	MarkerView startMarker;
	MarkerView endMarker;
	Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_music_edit);

		// ListMusic hands over the song's path, AudioActivity a MediaItem as JSON.
		String extra = getIntent().getStringExtra("filename");
		// A JSON object begins with a brace and a plain path does not, which is how the two
		// senders are told apart.
		songPath = extra.startsWith("{") ? new Gson().fromJson(extra, MediaItem.class).getPath() : extra;

		((TextView) findViewById(R.id.tv_song_name)).setText(FormatUtils.fileName(songPath));
		lengthText = (TextView) findViewById(R.id.tv_song_length);
		startText = (TextView) findViewById(R.id.tv_start_time);
		endText = (TextView) findViewById(R.id.tv_end_time);
		track = findViewById(R.id.track);
		startMarker = (MarkerView) findViewById(R.id.marker_start);
		endMarker = (MarkerView) findViewById(R.id.marker_end);
		saveButton = (Button) findViewById(R.id.btn_save);

		startMarker.setListener(this);
		endMarker.setListener(this);
		saveButton.setOnClickListener(this);
		// The track's width is zero until layout, so the markers are repositioned whenever the
		// track is laid out or resized.
		track.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			public void onLayoutChange(View v, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB)
			{
				updateMarkers();
			}
		});

		// The converter is set up before the probe thread starts, because that thread reads
		// MainActivity.converter.
		MainActivity.initConverter(this);
		new Thread(new ProbeRunnable()).start();
	}

	class ProbeRunnable implements Runnable
	{
		public void run()
		{
			final MediaInfo info = new MediaInfo(songPath);
			try
			{
				// A failed probe is only logged. showLength then finds no codec or no length and
				// reports the failure itself.
				MainActivity.converter.probeMedia(info);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showLength(info);
				}
			});
		}
	}

	private void showLength(MediaInfo info)
	{
		// On failure durationMs stays 0, so drags move nothing and the markers are never placed.
		if (info.audioCodec == null || info.durationSeconds <= 0)
		{
			Toast.makeText(this, getString(R.string.read_file_failed), Toast.LENGTH_LONG).show();
			return;
		}
		// Seconds become whole milliseconds, so 61.5 s gives 61500. The markers start at the two
		// ends of the song.
		durationMs = (long) (info.durationSeconds * 1000);
		startMs = 0;
		endMs = durationMs;
		lengthText.setText(FormatUtils.formatDuration(durationMs));
		saveButton.setEnabled(true);
		updateMarkers();
	}

	/**
	 * The pixels over which a marker travels from the song's start to its end.
	 */
	private int trackSpan()
	{
		// The start marker's width is subtracted so that a marker at the song's end still fits on
		// the track. For example, a 1000 px track with a 40 px marker gives a 960 px span.
		return track.getWidth() - startMarker.getWidth();
	}

	private long pixelsToMs(float pixels)
	{
		int span = trackSpan();
		// For example, 480 px on a 960 px span of a 60000 ms song gives 30000 ms. Before layout
		// the span is 0, so every move is 0 ms.
		return span > 0 ? Math.round(pixels * durationMs / span) : 0;
	}

	private void updateMarkers()
	{
		int span = trackSpan();
		// Without a known duration and span the markers stay where they are, but the time labels
		// still update.
		if (durationMs > 0 && span > 0)
		{
			// The float cast makes the scaling floating point, so short songs on wide tracks are
			// not truncated to zero.
			startMarker.setTranslationX((float) startMs * span / durationMs);
			endMarker.setTranslationX((float) endMs * span / durationMs);
		}
		startText.setText(FormatUtils.formatDuration(startMs));
		endText.setText(FormatUtils.formatDuration(endMs));
	}

	private long markerTime(MarkerView marker)
	{
		return marker == startMarker ? startMs : endMs;
	}

	/**
	 * The start never passes the end, and neither leaves the song.
	 */
	private void moveMarker(MarkerView marker, long ms)
	{
		// For example, with the end at 40000, a drag to 45000 leaves the start at 40000 and a drag
		// to -200 leaves it at 0.
		if (marker == startMarker)
			startMs = Math.max(0, Math.min(ms, endMs));
		else
			endMs = Math.min(durationMs, Math.max(ms, startMs));
		updateMarkers();
	}

	@Override
	public void onMarkerPressed(MarkerView marker, float x)
	{
		touchStartX = x;
		touchStartMs = markerTime(marker);
	}

	@Override
	public void onMarkerDragged(MarkerView marker, float x)
	{
		// The offset is taken from the press point, not from the last event, so the marker follows
		// the finger exactly.
		moveMarker(marker, touchStartMs + pixelsToMs(x - touchStartX));
	}

	@Override
	public void onMarkerReleased(MarkerView marker)
	{
		updateMarkers();
	}

	@Override
	public void onMarkerMovedLeft(MarkerView marker, int step)
	{
		// Key steps come in pixels and go through the same pixel-to-ms scale as drags, so a step
		// covers more time in longer songs.
		moveMarker(marker, markerTime(marker) - pixelsToMs(step));
	}

	@Override
	public void onMarkerMovedRight(MarkerView marker, int step)
	{
		moveMarker(marker, markerTime(marker) + pixelsToMs(step));
	}

	@Override
	public void onFocusGained(MarkerView marker)
	{
	}

	@Override
	public void onMarkerSelected(MarkerView marker)
	{
	}

	@Override
	public void onKeyReleased()
	{
	}

	@Override
	public void onMarkerRedraw()
	{
	}

	/**
	 * Formats milliseconds as seconds with three decimals for the converter, so 61500 gives
	 * "61.500".
	 */
	private static String seconds(long ms)
	{
		return String.format(Locale.US, "%.3f", ms / 1000.0);
	}

	@Override
	public void onClick(View view)
	{
		// Disabled so that a second cut cannot start while one is running. It is enabled again
		// only on failure.
		saveButton.setEnabled(false);
		String name = FormatUtils.fileName(songPath);
		// The output goes to the AudioCutter folder under external storage, named after the song
		// without its extension. getUniqueFilePath receives the folder, the base name and mp3.
		outputPath = FileUtils.getUniqueFilePath(Environment.getExternalStorageDirectory() + "/AudioCutter",
				name.substring(0, name.length() - MediaUtils.getFileExtension(name).length()), "mp3");
		new Thread(new CutRunnable()).start();
	}

	class CutRunnable implements Runnable, ProcessCallbacks.Listener
	{
		public void run()
		{
			try
			{
				// The converter reports completion through onExit on this listener.
				MainActivity.converter.cutAudio(songPath, seconds(startMs), seconds(endMs), outputPath, this);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				// An exception before the converter reports is handled as a failed exit, so the
				// user sees the error and can save again.
				onExit(-1);
			}
		}

		public void onOutputLine(String line)
		{
		}

		public void onStart(Process process)
		{
		}

		public void onExit(final int exitCode)
		{
			// onExit arrives on a worker thread, so the result is posted to the UI thread before
			// any views are touched.
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					showCutResult(exitCode == 0);
				}
			});
		}
	}

	private void showCutResult(boolean cut)
	{
		if (!cut)
		{
			Toast.makeText(this, getString(R.string.read_file_failed), Toast.LENGTH_LONG).show();
			saveButton.setEnabled(true);
			return;
		}
		// The path and the length are appended together to keep the two lists index-aligned. The
		// length is the marker span, so markers at 10000 and 25000 add 15000.
		AppData.selectedPaths.add(outputPath);
		AppData.mediaDurations.add(endMs - startMs);
		AppData.lastOutputPath = outputPath;
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP returns to the existing MainActivity and drops the screens stacked above it,
		// this editor included.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
