/*
 * Installs a bundled ffmpeg executable from raw resources into the app's private bin directory,
 * then runs it as a child process to probe media or to concatenate and cut audio. The constructor
 * installs the binary and stores its path, and every command uses that path as its first argument.
 * Each run goes through executeInDir, which marks the file executable and hands the argument list
 * to runProcess. runProcess streams every stdout and stderr line to a ProcessCallbacks.Listener
 * and reports the exit code only after both streams are drained. probeMedia supplies its own
 * listener, OutputParser, which fills a MediaInfo from ffmpeg's input summary.
 */
package videomedia.mp3merger.ffmpeg;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import videomedia.mp3merger.R;

public class FFmpegRunner
{
	/**
	 * Canonical path of the installed binary, or null if installation failed.
	 */
	private String ffmpegPath;
	final private Context context;
	private String shellCommand = "sh cat";

	public FFmpegRunner(Context context) throws IOException
	{
		this.context = context;
		// Recopies the binary on every construction, so ffmpegPath is set before any public method
		// runs.
		installFfmpeg(context,false);
		Log.i("INFORMATION", ffmpegPath);
	}

	/**
	 * Returns the canonical path of the copied binary, or null if any step throws; the failure is
	 * only logged.
	 */
	private static String installBinary(Context context, int rawResId, String binaryName, boolean delete)
	{
		String libPath = null;


		try
		{
			File ffDir = context.getDir("bin", Context.MODE_PRIVATE);
			File ffmpegFile = new File(ffDir, binaryName);

			// always replace an existing binary with a fresh copy
			if (ffmpegFile.exists())
				ffmpegFile.delete();

			// Mode 0755 lets the process run the file, and copyBinary waits for chmod to finish
			// before the path is returned.
			copyBinary(context, rawResId, ffmpegFile, "0755");

			libPath = ffmpegFile.getCanonicalPath();

		}
		catch (Exception e)
		{
			Log.e("FFMPEG", "installBinary failed: " + e.getLocalizedMessage());
		}

		return libPath;
	}

	private void makeExecutable() throws IOException
	{		String chmod = "chmod 700 " + ffmpegPath;
		Runtime.getRuntime().exec(chmod);
	}

	private static void copyBinary(Context context, int rawResId, File targetFile, String mode) throws IOException, InterruptedException
	{

		FileOutputStream fos = new FileOutputStream(targetFile);

		InputStream is = context.getResources().openRawResource(rawResId);

		int read;
		byte[] buffer = new byte[1024];
		// read returns -1 at end of stream, which ends the loop.
		while ((read = is.read(buffer)) > 0)
		{
			fos.write(buffer, 0, read);
		}
		fos.close();
		is.close();

		Runtime.getRuntime().exec("chmod " + mode + ' ' + targetFile.getAbsolutePath()).waitFor();
	}

	private void execute(List<String> cmd, ProcessCallbacks.Listener listener) throws IOException, InterruptedException
	{
		// Commands run from the binary's own directory.
		File dir = new File(ffmpegPath).getParentFile();
		executeInDir(cmd, listener, dir);
	}

	private void executeInDir(List<String> cmd, ProcessCallbacks.Listener listener, File dir) throws IOException, InterruptedException
	{
		// Runs chmod 700 before each command, without waiting for it to finish.
		makeExecutable();
		runProcess(cmd, listener, dir);
	}

	private int runProcess(List<String> cmd, ProcessCallbacks.Listener listener, File dir) throws IOException, InterruptedException
	{
		ProcessBuilder pb = new ProcessBuilder(cmd);
		pb.directory(dir);
		StringBuffer sb = new StringBuffer();

		// Echoes the full command line to the listener as the first output line, with words joined
		// by spaces and a trailing space.
		for (String c : cmd)
		{
			sb.append(c);
			sb.append(' ');
		}

		listener.onOutputLine(sb.toString());


		Process proc = pb.start();
		listener.onStart(proc);

		// Both pipes are drained on their own threads so neither fills up and stalls the child
		// process.
		StreamReader errIn = new StreamReader(proc.getErrorStream(), "ERROR", listener);
		StreamReader stdIn = new StreamReader(proc.getInputStream(), "OUTPUT", listener);

		errIn.start();
		stdIn.start();

		// The reader threads are joined, so every line is delivered before onExit.
		final int result = proc.waitFor();
		errIn.join();
		stdIn.join();
		listener.onExit(result);

		return result;
	}
	/**
	 * Forwards each line of one process stream to the listener until the stream closes.
	 */
	private class StreamReader extends Thread
	{
		InputStream stream;
		String streamName;
		ProcessCallbacks.Listener listener;

		StreamReader(InputStream stream, String streamName, ProcessCallbacks.Listener listener)
		{
			this.stream = stream;
			this.streamName = streamName;
			this.listener = listener;
		}

		@Override
		public void run()
		{
			try
			{
				BufferedReader rdr = new BufferedReader(new InputStreamReader(stream));

				String line;
				while ((line = rdr.readLine()) != null)
				{

					if (listener != null) listener.onOutputLine(line);
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Given only an input and no output, ffmpeg prints the input's duration and stream lines and
	 * exits; OutputParser reads those lines into mi, which is returned once the process ends.
	 */
	public MediaInfo probeMedia(final MediaInfo mi) throws IOException, InterruptedException
	{


		ArrayList<String> cmd = new ArrayList<>();
		cmd.add(ffmpegPath);
		cmd.add("-y");

		cmd.add("-i");
		cmd.add(new File(mi.sourcePath).getCanonicalPath());

		// A null directory runs the process in the app's current working directory.
		executeInDir(cmd, new OutputParser(mi), null);

		try
		{
			// A short pause after the run; the reader threads have already delivered every line.
			Thread.sleep(200);
		}
		catch (Exception e)
		{
			// let the reader threads deliver the remaining output
		}
		return mi;
	}

	public void installFfmpeg(Context context, boolean delete)
	{
		ffmpegPath = installBinary(context, R.raw.ffmpeg, "ffmpeg", delete);
	}

	/**
	 * Listener that scans ffmpeg's input summary line by line and writes duration and codec names
	 * into the shared MediaInfo.
	 */
	private class OutputParser implements ProcessCallbacks.Listener
	{
		private MediaInfo info;
		private int exitCode;

		public OutputParser(MediaInfo info)
		{
			this.info = info;
		}

		@Override
		public void onStart(Process proc)
		{

		}

		@Override
		public void onOutputLine(String line)
		{
			Log.i("videoINfo", line);
			if (line.contains("Duration:"))
			{
				// For '  Duration: 00:00:30.23, start: ...' the first comma field splits on colons
				// to ['  Duration', ' 00', '00', '30.23'], so dur = 0*3600 + 0*60 + 30.23 = 30.23.
				String parts[] = line.split(",")[0].split(":");
				//Duration: 00:00:30.23, start: 0.000000, bitrate: 256 kb/s
				info.durationText = line.split(",")[0].replace("Duration:", "").trim();
				double dur = 0;
				try
				{
					dur = Double.parseDouble(parts[1].trim()) * 60 * 60 + Double.parseDouble(parts[2].trim()) * 60 + Double.parseDouble(parts[3].trim());
				}
				catch (NumberFormatException e)
				{
				}
				// If any field fails to parse, durationSeconds is set to 0 rather than left at -1.
				info.durationSeconds = dur;

			}
			else if (line.contains(": Video:"))
			{
				// For '  Stream #0:0: Video: h264, yuv420p, ...' colon field 3 is ' h264, yuv420p,
				// ...', and its first comma field ' h264' (leading space kept) becomes the codec.
				String[] parts = line.split(":");
				parts = parts[3].split(",");
				info.videoCodec = parts[0];


			}
			else if (line.contains(": Audio:"))
			{
				// Uses the same field positions as the video branch, e.g. ' mp3' from '... Audio:
				// mp3, 44100 Hz'.
				String[] parts = line.split(":");
				parts = parts[3].split(",");
				info.audioCodec = parts[0];



			}
		}

		@Override
		public void onExit(int code)
		{
			exitCode = code;
		}
	}

	/**
	 * Joins the inputs end to end in list order with the concat filter and encodes the single
	 * audio output as MP3. For three inputs the filter reads 'concat=n=3:v=0:a=1 [out]': three
	 * segments, no video and one audio stream, labelled so -map can select it.
	 */
	public void concatAudio(ArrayList<String> audiofilepaths, String outputFile, ProcessCallbacks.Listener listener) throws IOException, InterruptedException {
		ArrayList<String> cmd = new ArrayList<>();
		cmd.add(ffmpegPath);
		// -y lets ffmpeg overwrite an existing output file without prompting.
		cmd.add("-y");

		for (String s : audiofilepaths) {
			cmd.add("-i");
			cmd.add(s);
		}
		cmd.add("-filter_complex");
		cmd.add("concat=n=" + audiofilepaths.size() + ":v=0:a=1 [out]");
		cmd.add("-map");
		cmd.add("[out]");
		cmd.add("-acodec");
		cmd.add("libmp3lame");
		cmd.add(outputFile);
		execute(cmd, listener);
	}

	/**
	 * Cuts the span from start to end (in seconds, such as "1.5") out of the input and encodes it
	 * as MP3.
	 */
	public void cutAudio(String inputFile, String start, String end, String outputFile, ProcessCallbacks.Listener listener) throws IOException, InterruptedException {
		ArrayList<String> cmd = new ArrayList<>();
		cmd.add(ffmpegPath);
		cmd.add("-y");
		cmd.add("-i");
		cmd.add(inputFile);
		// Placed after -i, -ss and -to act on the output, so the input is decoded from its start
		// and only the span is kept.
		cmd.add("-ss");
		cmd.add(start);
		cmd.add("-to");
		cmd.add(end);
		// -vn drops any video stream from the output.
		cmd.add("-vn");
		cmd.add("-acodec");
		cmd.add("libmp3lame");
		cmd.add(outputFile);
		execute(cmd, listener);
	}

}
