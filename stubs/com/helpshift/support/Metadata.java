// Stand-in for Helpshift's support-chat Metadata, which no registry here serves: holds the data.
package com.helpshift.support;

import java.util.Map;

public class Metadata {

    private final Map<String, Object> data;

    public Metadata(Map<String, Object> data) {
        this.data = data;
    }
}
