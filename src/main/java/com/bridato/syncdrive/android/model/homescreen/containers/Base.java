/*
 * Root of home-screen items: it fixes each item's ContainerType at construction, and subclasses
 * supply a key.
 */
package com.bridato.syncdrive.android.model.homescreen.containers;

public abstract class Base {
	final ContainerType type;

    public Base(ContainerType type) {
        this.type = type;
    }
    
    public final ContainerType getType() {
    	return type;
    }
    
    public abstract String getKey();
}
