/*
 * Callbacks for one process run: start, each output line, exit code.
 */
package videomedia.mp3merger.ffmpeg;

public class ProcessCallbacks
{
	public interface Listener
	{
		void onOutputLine(String line);
		void onExit(int exitCode);
		void onStart(Process process);
	}
}
