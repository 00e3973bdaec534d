/*
 * Pairs a placement name with whether that placement is capped, for AdUtils to turn into JSON.
 */
package com.welmevel.sup.android.ads;

public class PlacementCapInfo {

    public final String placementName;
    public final boolean capped;

    public PlacementCapInfo(String placementName, boolean capped) {
        this.placementName = placementName;
        this.capped = capped;
    }
}
