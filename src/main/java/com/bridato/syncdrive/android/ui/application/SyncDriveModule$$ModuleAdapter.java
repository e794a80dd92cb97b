/*
 * Builds the adapter at run time rather than from generated code. The constructor reads the
 * @Module annotation for the injected classes and the complete and library flags. getBindings
 * wraps each declared @Provides method in a MethodBinding. Such a binding must be attached before
 * get is called, because attach fills the parameter bindings that get resolves and invokes the
 * method with. Nothing here creates the module, so the graph can only be built from a
 * SyncDriveModule instance.
 */
package com.bridato.syncdrive.android.ui.application;

import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Set;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Keys;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

/**
 * The module adapter Dagger 1.2 loads for SyncDriveModule (it looks for the class
 * "SyncDriveModule$$ModuleAdapter", which Dagger's code generator would write), made by reflection:
 * the injectable types are the @Module's injects, and each @Provides method becomes one binding,
 * keyed by its return type and qualifier, whose parameters are asked of the graph. @Inject classes
 * themselves are bound by Dagger's own reflection.
 */
public final class SyncDriveModule$$ModuleAdapter extends ModuleAdapter<SyncDriveModule> {

    public SyncDriveModule$$ModuleAdapter() {
        // In Dagger 1's constructor order, the arguments after the injects are: no static
        // injections, overrides off, and no included modules. complete and library are copied from
        // the annotation.
        super(SyncDriveModule.class, injectableTypes(), new Class<?>[0], false, new Class<?>[0],
                module().complete(), module().library());
    }

    private static Module module() {
        return SyncDriveModule.class.getAnnotation(Module.class);
    }

    private static String[] injectableTypes() {
        // Each injected class gets its members key, the key under which Dagger looks up field
        // injection for that class rather than its construction.
        Class<?>[] injects = module().injects();
        String[] keys = new String[injects.length];
        for (int i = 0; i < injects.length; i++) {
            keys[i] = Keys.getMembersKey(injects[i]);
        }
        return keys;
    }

    @Override
    public void getBindings(BindingsGroup bindings, SyncDriveModule module) {
        // getDeclaredMethods returns methods of any access, but only those declared in
        // SyncDriveModule itself, in no fixed order.
        for (Method method : SyncDriveModule.class.getDeclaredMethods()) {
            if (method.isAnnotationPresent(Provides.class)) {
                // The key joins the generic return type with any qualifier, so @Named("sms") and
                // @Named("mms") MessageStateStore become two separate bindings. The method is
                // passed as the subject named in Dagger's error messages.
                String key = Keys.get(method.getGenericReturnType(), method.getAnnotations(), method);
                // library is the adapter's own field, set in the constructor from the annotation's
                // library flag.
                bindings.contributeProvidesBinding(key, new MethodBinding<Object>(key, method, module, library));
            }
        }
    }

    @Override
    protected SyncDriveModule newModule() {
        // SyncDriveModule has no no-argument constructor, so Dagger cannot be asked to instantiate
        // it; the graph must be handed the module built by its caller.
        throw new UnsupportedOperationException("SyncDriveModule needs the application and SyncDrive: pass an instance");
    }

    /**
     * One @Provides method of the module: its parameters are the bindings it depends on.
     */
    private static final class MethodBinding<T> extends ProvidesBinding<T> {

        private final Method method;
        private final Object module;
        /**
         * Null until attach runs; get and getDependencies both read it.
         */
        private Binding<?>[] parameters;

        MethodBinding(String key, Method method, Object module, boolean library) {
            // A @Singleton on the method makes Dagger cache the result. The module's class name
            // and method name go into the binding for error reporting.
            super(key, method.isAnnotationPresent(Singleton.class), module.getClass().getName(), method.getName());
            this.method = method;
            this.module = module;
            // Lets invoke reach the module's methods whatever their access modifier.
            method.setAccessible(true);
            // Library bindings are exempt from Dagger's check for unused bindings.
            setLibrary(library);
        }

        @Override
        public void attach(Linker linker) {
            Type[] types = method.getGenericParameterTypes();
            Annotation[][] annotations = method.getParameterAnnotations();
            parameters = new Binding<?>[types.length];
            for (int i = 0; i < types.length; i++) {
                // Parameter keys are built the same way as return keys, from the generic type and
                // the qualifier annotations. The string names the parameter in error messages.
                String key = Keys.get(types[i], annotations[i], method + " parameter " + i);
                // The module's class loader is passed so the linker can load classes for any
                // binding it must build by reflection.
                parameters[i] = linker.requestBinding(key, method, module.getClass().getClassLoader());
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        public T get() {
            // Arguments are resolved on every call. Caching for a @Singleton method is done by
            // Dagger's wrapper around this binding, not here.
            Object[] arguments = new Object[parameters.length];
            for (int i = 0; i < parameters.length; i++) {
                arguments[i] = parameters[i].get();
            }
            try {
                return (T) method.invoke(module, arguments);
            } catch (InvocationTargetException e) {
                // Unwrapping lets callers see the provider's own unchecked exception or error; a
                // checked cause is wrapped in RuntimeException because get declares none. For
                // example, the IllegalStateException from provideConnectionClient reaches the
                // caller unchanged.
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) {
                    throw (RuntimeException) cause;
                }
                if (cause instanceof Error) {
                    throw (Error) cause;
                }
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                // The constructor's setAccessible call should rule this out, so it is treated as
                // an assertion.
                throw new AssertionError(e);
            }
        }

        @Override
        public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
            // Only get-dependencies are reported; a provides method injects no members, so the
            // second set is left as it is.
            Collections.addAll(getBindings, parameters);
        }
    }
}
