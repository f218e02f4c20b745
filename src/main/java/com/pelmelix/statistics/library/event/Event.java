package com.pelmelix.statistics.library.event;

/**
 * One statistic event as stored in the database: the uploaded fields and the row id.
 */
public class Event extends UploadData {

    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
