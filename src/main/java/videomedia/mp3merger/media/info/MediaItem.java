/*
 * A second mutable record for a media file, holding path, name, album, size and duration. Values
 * are set one at a time through setters and read back through getters, except name, which has only
 * a setter.
 */
package videomedia.mp3merger.media.info;

public class MediaItem {

    String path;
    String name;
    String album;
    long size;
    long duration;

    public String getPath() {
        return path;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getDuration() {
        return duration;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getSize() {
        return size;
    }
}
