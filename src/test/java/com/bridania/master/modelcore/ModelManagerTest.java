/*
 * Tests ModelManager's model lookup and its per-key cache of resolved models, using a Recorder as
 * the CachedModel.Resolver. requestModel runs in the background and ends by calling store on the
 * resolver, so await polls for that and idles the main looper. The cache is shared across requests
 * for the same key until ModelManager.clearCache is called.
 */
package com.bridania.master.modelcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bridania.master.modelcore.cache.CachedModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {

    /** Records what it is handed; loads a new result when handed none. */
    static final class Recorder implements CachedModel.Resolver {
        /**
         * handed collects every value passed to resolve, in call order; stored holds the model
         * last given to store, which await polls for.
         */
        final List<CachedModel> handed = new ArrayList<>();
        CachedModel stored;

        @Override
        public CachedModel load() {
            return new CachedModel() { };
        }

        @Override
        public CachedModel resolve(final CachedModel cached) {
            handed.add(cached);
            // A null means nothing was cached, so a fresh anonymous model is loaded; a cached
            // model is passed back unchanged, which lets the test compare identities with
            // assertSame.
            return cached == null ? load() : cached;
        }

        @Override
        public void store(final CachedModel model) {
            stored = model;
        }
    }

    /**
     * Returns quietly after 500 tries of 10 ms, leaving the following asserts to fail if store was
     * never called.
     */
    private static void await(final Recorder r) throws InterruptedException {
        for (int i = 0; i < 500 && r.stored == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test(expected = IllegalArgumentException.class)
    public void aMissingRowThrows() {
        // This test inserts no ARTIST row, so id 404 is not found and getModel throws
        // IllegalArgumentException.
        ModelManager.getInstance().getModel(Model.ModelType.ARTIST, 404, true);
    }

    @Test
    public void aKeyResolvesFromItsCachedResultUntilTheCacheIsCleared() throws Exception {
        final Recorder first = new Recorder();
        ModelManager.getInstance().requestModel("Lineup", first);
        await(first);
        // The first request for "Lineup" finds no cached model and is handed null.
        assertNull(first.handed.get(0));

        final Recorder second = new Recorder();
        ModelManager.getInstance().requestModel("Lineup", second);
        await(second);
        // The second request is handed the very model the first one stored, and stores that same
        // object.
        assertSame(first.stored, second.handed.get(0));
        assertSame(first.stored, second.stored);

        // After clearing, the "Lineup" key is forgotten, so the third resolver is handed null
        // again.
        ModelManager.clearCache();
        final Recorder third = new Recorder();
        ModelManager.getInstance().requestModel("Lineup", third);
        await(third);
        assertEquals(null, third.handed.get(0));
    }
}
