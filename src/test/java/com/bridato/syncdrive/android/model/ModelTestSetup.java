package com.bridato.syncdrive.android.model;

import android.app.Application;
import android.content.Context;

import com.bridato.syncdrive.android.model.application.InjectedApplication;
import com.bridato.syncdrive.android.model.configuration.ApiConfigHelper;
import com.bridato.syncdrive.android.model.configuration.ApiConfigManager;
import com.bridato.syncdrive.android.model.configuration.ApiConfigUpdater;
import com.bridato.syncdrive.android.model.util.Converter;
import com.bridato.syncdrive.android.model.util.PackageNameHelper;
import com.bridato.syncdrive.android.model.util.PreferenceManager;
import com.minonia.auth.AuthenticationListener;
import com.minonia.auth.AuthenticationManager;
import com.minonia.auth.AuthenticationStorage;
import com.minonia.auth.AuthenticationUIController;
import com.minonia.auth.cloudsdk.AtpAuthenticationManagerImpl;
import com.minonia.cloudsdk.impl.api.CloudSDKShareObjectImpl;
import com.minonia.cloudsdk.impl.api.ICloudSDKShareObject;
import com.minonia.cloudsdk.impl.configuration.DebugProperties;
import com.minonia.cloudsdk.impl.pdstorage.StoreTestSetup;
import com.minonia.configs.Config;
import com.minonia.storage.factory.impl.FileFactoryImpl;
import com.minonia.storage.factory.impl.FileInputStreamFactoryImpl;
import com.minonia.util.Log;
import com.minonia.util.LogImpl;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;
import javax.inject.Provider;

/**
 * Test helper (not a test) for the app model: the CloudSDK signed in against the loopback server
 * of {@link StoreTestSetup} (its vault, config and token routes), and the model objects built as
 * their @Inject constructors ask: the configuration facade and updater, and the app's
 * authentication manager over the CloudSDK.
 */
public class ModelTestSetup {

    public final StoreTestSetup store;
    public final Context context = RuntimeEnvironment.getApplication();
    public final Log log = new LogImpl();
    public final ApiConfigManager apiConfig;
    public final ApiConfigUpdater configUpdater;
    public final AuthenticationManager auth;

    public ModelTestSetup() throws Exception {
        store = new StoreTestSetup();
        apiConfig = new ApiConfigManager(context, log);
        configUpdater = newConfigUpdater();
        List<String> ignored = new ArrayList<>();
        auth = new AtpAuthenticationManagerImpl(log, new ApiConfigHelper(log, null, configUpdater, null, null, apiConfig),
                recorder(AuthenticationListener.class, ignored), new AuthenticationStorage(context, log, false),
                recorder(AuthenticationUIController.class, ignored), true);
    }

    /**
     * The configuration updater over the CloudSDK as it is now (the app makes it once per start),
     * finding the configuration service through the debug property sncconfig.url.
     */
    public ApiConfigUpdater newConfigUpdater() throws Exception {
        return new ApiConfigUpdater(log, context, ModelTestSetup.<Config>provider(null), new Converter(context, log), CloudSDKShareObjectImpl.getInstance().getDataStorage(), new FileFactoryImpl(),
                new PreferenceManager(log, new PackageNameHelper(context), context),
                debugProperties("sncconfig.url=" + store.cloud.configUrl()));
    }

    /** Debug properties read, as the CloudSDK reads its own, from a file in the storage folder. */
    public DebugProperties debugProperties(String lines) throws Exception {
        ICloudSDKShareObject share = CloudSDKShareObjectImpl.getInstance();
        File file = new File(new DebugProperties(context, new FileFactoryImpl(), new FileInputStreamFactoryImpl(),
                "t-model.properties", share.getStorage()).getPathToFile("t-model.properties"));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(lines.getBytes("UTF-8"));
        }
        return new DebugProperties(context, new FileFactoryImpl(), new FileInputStreamFactoryImpl(), "t-model.properties",
                share.getStorage());
    }

    /** Runs a blocking model call off the main thread, idling the main looper until it ends (20 s). */
    public static <T> T offMain(final Callable<T> call) throws Exception {
        final Object[] outcome = new Object[2];
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    outcome[0] = call.call();
                } catch (Throwable t) {
                    outcome[1] = t;
                }
            }
        });
        thread.start();
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (thread.isAlive() && System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            thread.join(10);
        }
        if (thread.isAlive()) {
            thread.interrupt();
            throw new AssertionError("still blocked after 20 s");
        }
        if (outcome[1] instanceof Exception) {
            throw (Exception) outcome[1];
        }
        if (outcome[1] != null) {
            throw new AssertionError(outcome[1]);
        }
        @SuppressWarnings("unchecked")
        T result = (T) outcome[0];
        return result;
    }

    /** A Provider of one object, as the object graph gives it. */
    public static <T> Provider<T> provider(final T object) {
        return new Provider<T>() {
            public T get() {
                return object;
            }
        };
    }

    /**
     * An object of an interface that the app gives the model (listeners of the screens): it adds
     * each call, "method arg arg", to events and answers false, 0 or null.
     */
    public static <T> T recorder(Class<T> type, final List<String> events) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                if (method.getDeclaringClass() == Object.class) {
                    return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode")
                            ? System.identityHashCode(proxy) : "recorder";
                }
                StringBuilder event = new StringBuilder(method.getName());
                for (Object arg : args != null ? args : new Object[0]) {
                    event.append(' ').append(arg);
                }
                synchronized (events) {
                    events.add(event.toString());
                }
                Class<?> r = method.getReturnType();
                return r == boolean.class ? (Object) Boolean.FALSE : r == int.class ? (Object) 0 : r == long.class ? (Object) 0L
                        : null;
            }
        }));
    }

    /** Idles the main looper until the condition holds (20 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("condition not met within 20 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * The application for tests of services and receivers that inject themselves: @Inject fields
     * get the object of their type put in {@link #objects} (a Provider field gets a provider).
     */
    public static class App extends Application implements InjectedApplication {
        public static final List<Object> objects = new ArrayList<>();

        public void inject(Object target) {
            for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.isAnnotationPresent(Inject.class)) {
                        boolean provider = field.getType() == Provider.class;
                        Class<?> type = provider ? (Class<?>) ((ParameterizedType) field.getGenericType())
                                .getActualTypeArguments()[0] : field.getType();
                        for (Object object : objects) {
                            if (type.isInstance(object)) {
                                try {
                                    field.setAccessible(true);
                                    field.set(target, provider ? provider(object) : object);
                                } catch (IllegalAccessException e) {
                                    throw new AssertionError(e);
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    public void close() throws Exception {
        store.close();
    }
}
