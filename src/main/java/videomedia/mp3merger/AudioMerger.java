/*
 * Runs the merge of the audio files named in its launch intent and shows its progress. onCreate
 * binds the views, creates a wake lock and reads the extras. readIntentExtras then starts
 * MyService with the same intent and a background thread that hands the paths to the shared
 * converter, passing ConverterCallback. Each output line with a "time=" field becomes a percentage
 * that ProgressUpdater posts to the UI thread. On exit the callback sets converted, scans the
 * output on success, stops the service and posts FinishRunnable. The converted flag gates the back
 * key, and ffmpegProcess lets the cancel button kill the running process.
 */
package videomedia.mp3merger;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.AdRequest;

import java.util.ArrayList;
import java.util.Scanner;
import java.util.regex.Pattern;

import videomedia.mp3merger.ffmpeg.ProcessCallbacks;
import videomedia.mp3merger.utils.FileUtils;
import videomedia.mp3merger.utils.MediaUtils;

public class AudioMerger extends android.support.v7.app.AppCompatActivity implements View.OnClickListener
{

	Button cancelButton;
	RelativeLayout musicOptions;
	ProgressBar progressBar;
	LinearLayout progressContent;
	TextView processTitle;
	TextView convertCurrent;
	TextView convertTotal;
	TextView timeConverted;
	TextView totalTime;

	/**
	 * Set by ConverterCallback.onStart and destroyed by the cancel button; stays null until the
	 * runner reports a started process.
	 */
	private Process				ffmpegProcess;
	/**
	 * False while a merge runs; set true on exit or on a failed start, which both stops progress
	 * parsing and lets the back key through.
	 */
	private boolean				converted;
	private ArrayList<String>	inputPaths;
	private String				outputPath;
	
	private PowerManager.WakeLock wakeLock;

	/**
	 * Sum of the input durations from the "duration" extra, used as the denominator for the
	 * percentage and as the cap for the shown time.
	 */
	long						totalDuration	= 0;
	private ProcessCallbacks.Listener	converterCallback	= new ConverterCallback();

	Runnable converterTask = new ConvertRunnable();

	private Thread converterThread;

	/**
	 * Pulls the run of non-space characters after "time=" and turns it into a whole percentage of
	 * totalDuration, with both values in the same unit. For example 90000 done of 180000 gives
	 * 50.0, shown as 50; anything at or past the total shows 100. With a zero total, any nonzero
	 * time shows 100. A line without "time=" leaves progress at -1 and the timestamp null, so
	 * ProgressUpdater changes neither the bar nor the time label.
	 */
	private void parseProgress(String line)
	{

		double progress = -1;
		String timestamp = null;

		Scanner lineParser = new Scanner(line);
		Pattern timePattern = Pattern.compile("(?<=time=)[^ ]*");
		// A horizon of 0 lets the scanner search the whole line instead of a bounded prefix.
		String time = lineParser.findWithinHorizon(timePattern, 0);

		if (time != null)
		{
			timestamp = time.trim().replace(" ", "");
			double completed = MediaUtils.parseTimeMillis("HH:mm:ss.SS", timestamp);
			progress = (completed / totalDuration) * 100.0;
			progress = ((int) progress < 100) ? (int) (progress) : 100;
		}

		updateProgress(timestamp, (int) progress);
	}

	/**
	 * Progress arrives on whichever thread the converter reports on, so view changes are posted to
	 * the UI thread.
	 */
	private void updateProgress(String value, int percent)
	{
		runOnUiThread(new ProgressUpdater(percent, value));
	}

	/**
	 * Immutable snapshot of one progress step, applied to the views on the UI thread.
	 */
	class ProgressUpdater implements Runnable
	{

		final int		percent;
		final String	timestamp;

		ProgressUpdater(int percents, String time)
		{
			this.percent = percents;
			this.timestamp = time;
		}

		public void run()
		{
			if (percent != -1)
			{
				progressBar.setProgress(percent);
				convertCurrent.setText(percent + "%");
			}
			if (timestamp != null)
			{
				double currentState = MediaUtils.parseTimeMillis("HH:mm:ss.SS", timestamp);
				// The time label never shows more than the total, even if the reported time
				// overruns it.
				if (currentState > totalDuration)
					timeConverted.setText(MediaUtils.formatDuration(totalDuration));
				else
					timeConverted.setText(timestamp);
			}
			totalTime.setText(MediaUtils.formatDuration(totalDuration));
			convertTotal.setText("100%");
		}
	}

	class ConverterCallback implements ProcessCallbacks.Listener
	{
		public void onOutputLine(String line)
		{
			Log.i("SHELL_LINE", line);
			// Lines are ignored once the merge has ended or the service reports its task removed,
			// so late output cannot move the bar.
			if (!converted && !MyService.taskRemoved)
				parseProgress(line);
		}

		public void onExit(int exitCode)
		{
			converted = true;
			// Only exit code 0 counts as success; any other code ends the screen as a failed
			// merge.
			if (exitCode == 0)
			{
				shareOutput();
				finishConversion(false);
			}
			else
				finishConversion(true);
		}

		public void onStart(Process proc)
		{
			ffmpegProcess = proc;
		}
	}

	/**
	 * Stops the foreground service first, then lets the UI thread decide what to show.
	 */
	private void finishConversion(boolean failed)
	{
		stopConverterService();
		runOnUiThread(new FinishRunnable(failed));
	}

	private void openEditor(String path)
	{
		String pkgName = "";
		if (MediaUtils.isPackageInstalled(this, pkgName))
			MediaUtils.openRingtoneEditor(this, path);
		else
			MediaUtils.openInMarket(this, pkgName);
	}

	/**
	 * Scanning the output file registers it with the media library so other apps can see the
	 * merged track.
	 */
	private void shareOutput()
	{
		MediaUtils.scanMediaFile(this, outputPath);
	}

	class FinishRunnable implements Runnable
	{
		final boolean	failed;

		FinishRunnable(boolean failed)
		{
			this.failed = failed;
		}

		public void run()
		{
			// A failed merge keeps the selections for another try and says so; after a cancel the
			// screen is already closing and nothing is shown.
			if (failed)
			{
				if (!isFinishing())
					Toast.makeText(getApplicationContext(), getString(R.string.merge_failed), Toast.LENGTH_LONG).show();
				finish();
				return;
			}

			// These lists feed MainActivity's adapter and duration sum, so clearing them starts
			// the next session with an empty selection.
			AppData.mediaDurations.clear();
			AppData.selectedPaths.clear();
			
			
			Intent intent = new Intent(getApplicationContext(),MyCreation.class);
			startActivity(intent);
			
		}
	}

	/**
	 * Body of the background thread; runs the merge off the UI thread.
	 */
	class ConvertRunnable implements Runnable
	{
		public void run()
		{
			// Creates the shared converter here if MainActivity has not, for example after the
			// process was restarted.
			if (MainActivity.converter == null)
				MainActivity.initConverter(AudioMerger.this);

			try
			{

				// Reset before the run so the callback parses progress, and the views start from
				// zero.
				converted = false;
				updateProgress("00:00:00.0", 0);

				MainActivity.converter.concatAudio(inputPaths, outputPath, converterCallback);
			}
			catch (Exception exc)
			{
				exc.printStackTrace();
				// A merge that could not run ends as a failed one, so back works and the service
				// stops.
				converted = true;
				finishConversion(true);
			}
		}
	}

	/**
	 * A missing or empty "data" extra closes the screen without merging. The paths to merge come
	 * from the "paths" extra, not from "data".
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		String data = intent.getStringExtra("data");
		if (TextUtils.isEmpty(data)) {
			finish();
			return;
		}

		inputPaths = intent.getStringArrayListExtra("paths");
		outputPath = intent.getStringExtra("out");
		totalDuration = intent.getLongExtra("duration", 0);

		Log.i("OUTpath",outputPath);
		startConversion();
	}
	
	/**
	 * Created once in onCreate; held only while the activity is resumed, which keeps the screen on
	 * during a visible merge.
	 */
	private void createWakeLock()
	{
	    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
	    wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "");
	}
	private void acquireWakeLock() {
	    // The isHeld checks keep acquire and release paired across repeated resume and pause
	    // calls.
	    if (wakeLock != null && ! wakeLock.isHeld())
	        wakeLock.acquire();
	}

	private void releaseWakeLock() {
	    if (wakeLock != null && wakeLock.isHeld())
	        wakeLock.release();
	}

	private void startConversion() {
		startConverterService();
				converterThread = new Thread(converterTask);
				converterThread.start();
	}

	/**
	 * Reuses the launch intent, retargeted to MyService, so the service receives the same extras
	 * as this activity.
	 */
	private void startConverterService() {
		Intent intent = getIntent();
		intent.setClass(this, MyService.class);
		startService(intent);
	}

	private void stopConverterService() {
		Intent intent = new Intent(this, MyService.class);
		stopService(intent);
	}
	public boolean isNetworkAvailable() {
	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
	    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}
	
	
	@Override
	public void onBackPressed() 
	{
		// The back key is ignored until the merge has ended.
		if(converted){
			super.onBackPressed();
		
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_cancel:			
			
			// Cancel interrupts the worker thread and kills the external process, then deletes the
			// partial output before closing.
			if (converterThread != null && converterThread.isAlive()){
							converterThread.interrupt();
			}
			
			if (ffmpegProcess != null){
				ffmpegProcess.destroy();
			}
			FileUtils.deleteRecursively(outputPath);
			finish();
			break;
		case R.id.btn_play:			
			Intent playIntent = MediaUtils.createAudioIntent(this,outputPath);
			startActivity(playIntent);
			break;
		case R.id.btn_edit:
			
			openEditor(outputPath);
			break;
		case R.id.btn_close:
			finish();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_audio_merger);
		
		
		final LinearLayout adv = (LinearLayout) findViewById(R.id.adviewer);
		// The native ad is set up only with a live connection; otherwise its container is removed
		// from the layout.
		if(isNetworkAvailable()){
			adv.setVisibility(android.view.View.VISIBLE);
			
			   NativeExpressAdView adView = (NativeExpressAdView) findViewById(R.id.adView);
	        // Set its video options.
			     final com.google.android.gms.ads.VideoController videoController = adView.getVideoController();
	       adView.setVideoOptions(new com.google.android.gms.ads.VideoOptions.Builder()
	               .setStartMuted(true)
	               .build());

	       videoController.setVideoLifecycleCallbacks(new com.google.android.gms.ads.VideoController.VideoLifecycleCallbacks() {
	           @Override
	           public void onVideoEnd() {
	               super.onVideoEnd();
	           }
	       });

	       adView.setAdListener(new com.google.android.gms.ads.AdListener() {
	           @Override
	           public void onAdLoaded() {
	               if (videoController.hasVideoContent()) {

	               }
	           }
	       });

	       adView.loadAd(new AdRequest.Builder().build());
		
			
			
			
		}else{
			adv.setVisibility(android.view.View.GONE);
		}

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		
		
		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		processTitle = (TextView) findViewById(R.id.process_title);
		convertCurrent = (TextView) findViewById(R.id.tv_convert_current);

		progressContent = (LinearLayout) findViewById(R.id.progress_content);
		timeConverted = (TextView) findViewById(R.id.time_converted);
		totalTime = (TextView) findViewById(R.id.total_time);

		convertTotal = (TextView) findViewById(R.id.tv_convert_total);

		musicOptions = (RelativeLayout) findViewById(R.id.music_options);

		cancelButton.setOnClickListener(this);

		createWakeLock();
		readIntentExtras();

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stopping the service here as well covers a screen closed before the merge reported an
		// exit.
		stopConverterService();
	}
	
	@Override
	protected void onPause (){
		releaseWakeLock();
		super.onPause ();		
	}
	
	@Override
	protected void onResume (){
		acquireWakeLock();
		super.onResume();
	}

}
