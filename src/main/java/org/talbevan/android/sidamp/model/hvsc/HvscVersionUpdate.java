/*
 * Holds an update's URL and the version it requires, bound from JSON keys. A missing
 * requiredVersion key leaves the int at 0, and a missing url leaves null.
 */
package org.talbevan.android.sidamp.model.hvsc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HvscVersionUpdate implements Serializable {

    private static final long serialVersionUID = -3188613213691740638L;

    @JsonProperty("requiredVersion")
    private int requiredVersion;

    @JsonProperty("url")
    private String url;

    @JsonIgnore
    public int getRequiredVersion() {
        return requiredVersion;
    }

    @JsonIgnore
    public String getUrl() {
        return url;
    }

}
