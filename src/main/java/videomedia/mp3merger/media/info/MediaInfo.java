/*
 * Holds descriptive data for one media file (type code, title, path, size, artist and duration) as
 * a plain mutable bean filled through setters. Its fields are package-private, so classes in this
 * package can also read and write them directly.
 */
package videomedia.mp3merger.media.info;

public class MediaInfo {
    /**
     * Write-only through this class: it has a setter but no getter.
     */
    int type;
    String title;
    String path;
    long size;
    String artist;
    long duration;

    public String getTitle() {
        return title;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getSize() {
        return size;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getPath() {
        return path;
    }

    public String getArtist() {
        return artist;
    }
}
