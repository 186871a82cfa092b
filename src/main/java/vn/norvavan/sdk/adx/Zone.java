/*
 * Holds one ad zone from the server reply: a name, a width and height, and a list of zone id
 * strings. ServerResponse fills one Zone for each zone entry through the setters.
 */
package vn.norvavan.sdk.adx;

import java.util.ArrayList;
import java.util.List;

public class Zone {
    private String zoneName;
    private int width;
    private int height;
    /**
     * Starts as an empty list, so a Zone built with the no-argument constructor returns an empty
     * list rather than null.
     */
    private List<String> zoneId = new ArrayList<>();

    public Zone() {
    }

    public Zone(String zoneName, int width, int height, List<String> zoneId) {
        this.zoneName = zoneName;
        this.width = width;
        this.height = height;
        // Keeps the caller's list itself, so later changes to that list show here.
        this.zoneId = zoneId;
    }

    public Integer getHeight() {
        return this.height;
    }

    public Integer getWidth() {
        return this.width;
    }

    public List<String> getZoneId() {
        return this.zoneId;
    }

    public String getZoneName() {
        return this.zoneName;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setZoneId(List<String> zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
