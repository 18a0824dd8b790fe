package com.garbevia.cashless.models;

/**
 * Every server model carries an id; an id of 0 means the model is not stored yet.
 */
public class BaseModel {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
