/*
 * Mutable holder of two strings, a profile id and a timestamp, each read and set through its own
 * getter and setter.
 */
package com.dalbero.brush.app.data.protocol;

public class PushExtra {
    private String profileid;
    /**
     * Stored as raw text; no format is checked.
     */
    private String timestamp;

    public String getProfileid() {
        return profileid;
    }

    public void setProfileid(String profileid) {
        this.profileid = profileid;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
