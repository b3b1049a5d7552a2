/*
 * Describes one playlist entry by its path and creation stamp, mapped to the JSON keys path and
 * created through the fields; a missing key leaves path null and created at 0.
 */
package org.talbevan.android.sidamp.model.playlist;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PlaylistItem implements Serializable {

    private static final long serialVersionUID = 1430697836058658036L;

    @JsonProperty("path")
    private String path;

    @JsonProperty("created")
    private long created;

    @JsonIgnore
    public String getPath() {
        return path;
    }

    @JsonIgnore
    public long getCreated() {
        return created;
    }

    @JsonIgnore
    public void setPath(String path) {
        this.path = path;
    }

    @JsonIgnore
    public void setCreated(long created) {
        this.created = created;
    }

}
