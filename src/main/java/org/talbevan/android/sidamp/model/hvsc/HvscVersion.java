/*
 * Holds a version number and two nested JSON objects, one for an update and one for a complete
 * download, bound by Jackson through the annotated fields. The getters and setter carry
 * @JsonIgnore, so the fields alone define the JSON keys; a missing version key leaves 0.
 */
package org.talbevan.android.sidamp.model.hvsc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HvscVersion implements Serializable {

    private static final long serialVersionUID = 219759023492750857L;

    @JsonProperty("version")
    private int version;

    @JsonProperty("update")
    private HvscVersionUpdate update;

    @JsonProperty("complete")
    private HvscVersionComplete complete;

    @JsonIgnore
    public void setVersion(int version) {
        this.version = version;
    }

    @JsonIgnore
    public int getVersion() {
        return version;
    }

    @JsonIgnore
    public HvscVersionUpdate getUpdate() {
        return update;
    }

    @JsonIgnore
    public HvscVersionComplete getComplete() {
        return complete;
    }

}
