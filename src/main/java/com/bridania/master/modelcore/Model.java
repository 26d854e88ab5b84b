/*
 * Base for row models: each subclass names its type and id, and equality and hashing follow those
 * two values, so two objects read from the same row compare equal.
 */
package com.bridania.master.modelcore;

import com.bridania.master.settings.AppSettings;

/**
 * Base of every row model read from the festival database. Two models are equal when they have
 * the same type and id.
 */
public abstract class Model {

    /**
     * The kinds of rows that ModelManager loads by id.
     */
    public enum ModelType {
        APPLICATION_CONFIGURATION, ARTIST, EVENT, EVENT_TYPE, MAP_PIN_ITEM, NEWS, PARKING, PARTNERS, POI,
        PRO_ROADTRIP, ROADTRIP_PIN, SPONSORS, STAGE, STAGE_ADDRESS, SUB_TYPE, TAG, TICKETS
    }

    public abstract ModelType getModelType();

    /**
     * Subclasses that keep this -1 are all equal to each other within one type.
     */
    public long getId() {
        return -1;
    }

    /**
     * Read from the current settings on every call, not stored on the model.
     */
    public long getAppId() {
        return AppSettings.getInstance().getAppId();
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof Model && ((Model) o).getModelType() == getModelType() && ((Model) o).getId() == getId();
    }

    @Override
    public int hashCode() {
        // A null type hashes as the text "null".
        return 31 * String.valueOf(getModelType()).hashCode() + Long.hashCode(getId());
    }
}
