/*
 * Carries one URL read from the JSON key url; it stays null when the key is absent, and has no
 * setter.
 */
package org.talbevan.android.sidamp.model.hvsc;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class HvscVersionComplete implements Serializable {

    private static final long serialVersionUID = -6518928182142182877L;

    @JsonProperty("url")
    private String url;

    @JsonIgnore
    public String getUrl() {
        return url;
    }

}
