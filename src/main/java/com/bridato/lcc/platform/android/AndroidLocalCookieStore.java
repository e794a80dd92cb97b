/*
 * Keeps HTTP cookies in memory and copies them to the app's private file "cookie.store" using Java
 * serialization. The first call to any cookie method loads the in-memory store from that file, and
 * later calls reuse it. Each added cookie rewrites the whole file with every stored cookie, clear
 * deletes the file, and clearExpired changes only memory.
 */
package com.bridato.lcc.platform.android;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;

class AndroidLocalCookieStore implements CookieStore {

    Context context;

    /**
     * Null until loadStore runs the first time; after that, every method uses this instance.
     */
    CookieStore store = null;

    public AndroidLocalCookieStore(Context context) {
        this.context = context;
    }

    @Override
    public void addCookie(Cookie cookie) {
        // Each cookie is wrapped in SerializableCookie before writing, and the list holds the
        // whole store after the add, so each write is a full snapshot, not an append.
        CookieStore cookieStore = loadStore();
        cookieStore.addCookie(cookie);
        
        try {

            List<Cookie> allCookies = cookieStore.getCookies();

            ArrayList<Cookie> serializableCookies = new ArrayList<Cookie>(allCookies.size());
            for (Cookie c : allCookies) {
                SerializableCookie serializable = new SerializableCookie(c);
                serializableCookies.add(serializable);
            }
            // The file is created if missing and then opened with MODE_PRIVATE, which replaces its
            // earlier content.
            File file = context.getFileStreamPath("cookie.store");
            if (file != null) {
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream fos = context.openFileOutput("cookie.store",
                        Context.MODE_PRIVATE);
                ObjectOutputStream objOS = null;
                try {
                    objOS = new ObjectOutputStream(fos);
                    objOS.reset();
                    objOS.writeObject(serializableCookies);
                } finally {
                    // The nested finally closes fos even when the ObjectOutputStream could not be
                    // created.
                    try {
                        if (objOS != null) {
                            objOS.close();
                        }
                    } finally {
                        fos.close();
                    }
                }
            }

        } catch (IOException ex) {
            // A write failure reaches the caller of addCookie as an unchecked exception; the
            // cookie has already been added in memory by then.
            throw new RuntimeException(ex);
        }

    }

    @Override
    public List<Cookie> getCookies() {
        return loadStore().getCookies();
    }

    @Override
    public boolean clearExpired(Date date) {
        // Expired cookies are removed from memory only; the file keeps them until the next
        // addCookie rewrites it.
        return loadStore().clearExpired(date);
    }

    @Override
    public void clear() {
        // The file goes too, so cleared cookies don't come back after a restart.
        loadStore().clear();
        context.deleteFile("cookie.store");
    }

    /**
     * Synchronized, so two threads on first use cannot build two stores. The empty store is
     * assigned before reading, so a failed or partial read still leaves a usable store, and the
     * next addCookie overwrites the file from it.
     */
    private synchronized CookieStore loadStore() {

        if (store != null) {
            return store;
        }
        store = new BasicCookieStore();
        try {
            CookieStore cookieStore = store;
            InputStream istream = null;
            ObjectInput objInput = null;
            File file = context.getFileStreamPath("cookie.store");
            if (file != null) {
                if (file.exists()) {
                    try {
                        istream = context.openFileInput("cookie.store");
                        objInput = new ObjectInputStream(istream);
                        Object obj = null;
                        try {
                            // An unknown class leaves obj null, and an object that is not an
                            // ArrayList is ignored; in both cases the store starts empty.
                            obj = objInput.readObject();
                        } catch (ClassNotFoundException ex) {
                            // nothing, will just start with the existing
                            // storage
                        } catch (ClassCastException ex) {
                            // corrupt persistent storage, start with a new
                            // storage
                        }
                        if (obj instanceof ArrayList) {
                            @SuppressWarnings("unchecked")
                            ArrayList<SerializableCookie> cookieList = (ArrayList<SerializableCookie>) obj;
                            for (SerializableCookie c : cookieList) {
                                cookieStore.addCookie(c);
                            }
                        }

                    } finally {
                        if (objInput != null) {
                            objInput.close();
                        }
                        if (istream != null) {
                            istream.close();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // nothing really, will start with an empty storage, and will
            // overwrite the persistent
        }

        return store;
    }

}
