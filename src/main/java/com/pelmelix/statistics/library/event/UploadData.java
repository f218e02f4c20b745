/*
 * Holds the fields of one statistic event as sent to the server: name, data, project, numeric
 * type, client type, time as a long, event id and device id. Event adds the database row id, and
 * DbController stores each field in a column of the same name.
 */
package com.pelmelix.statistics.library.event;

/**
 * One event as uploaded in JSON; the property names are the wire names.
 */
public class UploadData {

    /**
     * Every field starts as null or 0; events read back through DbController hold the empty string
     * instead of null for text.
     */
    private String eventName;
    private String eventData;
    private String projectID;
    private int type;
    private String clientType;
    private long time;
    private String eventID;
    private String deviceID;

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public String getEventData() {
        return eventData;
    }

    public void setEventData(String eventData) {
        this.eventData = eventData;
    }

    public String getProjectID() {
        return projectID;
    }

    public void setProjectID(String projectID) {
        this.projectID = projectID;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }
}
