/*
 * Lets Discover code ask any listed model which ModelType it is.
 */
package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

/**
 * A model shown on the Discover screens.
 */
public interface DiscoverItem {

    Model.ModelType getModelType();
}
