package com.calsara.learning.model;

import java.io.Serializable;
import java.util.Map;

public class SPRContent implements Serializable {
    private SPRData sprData;
    /**
     * Raw JSON map; its "content" key holds the list of page maps.
     */
    private Map<String, Object> pageMap;

    public SPRData getSprData() {
        return sprData;
    }

    public Map<String, Object> getPageMap() {
        return pageMap;
    }
}
