package com.bridato.syncdrive.android.model.homescreen.engine.cog;

/**
 * Progress of a cog's load. onCogLoaded is called once the load has finished; the per-item calls
 * default to nothing, so a callback only overrides what it needs.
 */
public interface Cog$Callback {

    void onCogLoaded();

    /**
     * An album or playlist definition has been turned into a container.
     */
    default void onItemProcessed() {
    }

    /**
     * A share has been added to the cog's map.
     */
    default void onCogUpdated() {
    }
}
