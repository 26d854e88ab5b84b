/*
 * Caches models under a "TYPE:id" string key, e.g. "PARTNERS:5"; put replaces any model under the
 * same key, and every method is synchronized so calls from several threads share one consistent
 * map.
 */
package com.bridania.master.modelcore.store;

import com.bridania.master.modelcore.Model;

import java.util.HashMap;
import java.util.Map;

/**
 * Models already loaded for one app id, keyed by type and id.
 */
public final class ModelStore {

    private final Map<String, Model> models = new HashMap<>();

    public synchronized Model get(final Model.ModelType type, final long id) {
        return models.get(type + ":" + id);
    }

    public synchronized void put(final Model model) {
        models.put(model.getModelType() + ":" + model.getId(), model);
    }

    public synchronized void clear() {
        models.clear();
    }
}
