/*
 * Holds a playlist's format, title, created and modified stamps and its items, read and written by
 * Jackson through the annotated fields while the accessors are ignored for JSON. Keys absent from
 * the JSON leave the strings null and the stamps at 0.
 */
package org.talbevan.android.sidamp.model.playlist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Playlist implements Serializable {

    private static final long serialVersionUID = -5904998332096901310L;

    @JsonProperty("format")
    private String format;

    @JsonProperty("title")
    private String title;

    @JsonProperty("created")
    private long created;

    @JsonProperty("modified")
    private long modified;

    /**
     * Starts empty, so a new playlist's getItems returns an empty list rather than null.
     */
    @JsonProperty("items")
    private List<PlaylistItem> items = new ArrayList<>();

    @JsonIgnore
    public String getFormat() {
        return format;
    }

    @JsonIgnore
    public String getTitle() {
        return title;
    }

    @JsonIgnore
    public long getCreated() {
        return created;
    }

    @JsonIgnore
    public long getModified() {
        return modified;
    }

    @JsonIgnore
    public List<PlaylistItem> getItems() {
        // Returns the live list, so callers add and remove items on it directly.
        return items;
    }

    @JsonIgnore
    public void setFormat(String format) {
        this.format = format;
    }

    @JsonIgnore
    public void setTitle(String title) {
        this.title = title;
    }

    @JsonIgnore
    public void setCreated(long created) {
        this.created = created;
    }

    @JsonIgnore
    public void setModified(long modified) {
        this.modified = modified;
    }

    @JsonIgnore
    public void setItems(ArrayList<PlaylistItem> items) {
        this.items = items;
    }

}
