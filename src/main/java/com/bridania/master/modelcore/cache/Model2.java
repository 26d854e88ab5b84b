package com.bridania.master.modelcore.cache;

public interface Model2 {

    /**
     * Callbacks for loading, resolving and storing a Model2 instance.
     */
    interface Resolver {

        Model2 load();

        Model2 resolve(Model2 model2);

        void store(Model2 model2);

    }

}
