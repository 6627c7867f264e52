/*
 * Plain holder for facts about one media file; numeric fields stay -1 until known, and
 * FFmpegRunner fills only the durations and codec names.
 */
package videomedia.mp3merger.ffmpeg;

public class MediaInfo implements Cloneable
{
	public int width = -1;
	public int height = -1;
	public int streamCount = 1;
	public String videoCodec, audioCodec;
	public String sourcePath;
	public int sampleRate = -1;
	public int bitRate = -1;
	public int channels = -1;
	public int frameRate = -1;
	public String durationText;
	public double durationSeconds = -1;
	
	public MediaInfo()
	{
		
	}
	public MediaInfo(String url)
	{
		this.sourcePath = url;
	}
	/**
	 * Shallow field copy; every field is a primitive or a String.
	 */
	public MediaInfo copy() throws CloneNotSupportedException
	{
		return (MediaInfo) super.clone();
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		return copy();
	}
}
