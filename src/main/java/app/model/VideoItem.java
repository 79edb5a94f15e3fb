/*
 * Carries one media-store video from MediaScanner, which fills every field from a cursor row, to
 * the player, which reads its title and path to play it.
 */
package app.model;

import java.io.Serializable;

/**
 * One video of the media store, with its texts already formatted for display. Serializable so
 * that a list of them travels to the player in a Bundle.
 */
public class VideoItem implements Serializable {

    public long id;
    public String displayName;
    public String title;
    public String dateAdded;
    public String duration;
    public String resolution;
    public String size;
    public long sizeInBytes;
    public String path;
    public String mimeType;
}
