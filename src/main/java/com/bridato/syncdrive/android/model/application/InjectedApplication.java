package com.bridato.syncdrive.android.model.application;

/**
 * The application that holds the object graph: services, receivers and fragments that the graph
 * does not create hand themselves to it to have their @Inject fields set.
 */
public interface InjectedApplication {

    void inject(Object target);
}
