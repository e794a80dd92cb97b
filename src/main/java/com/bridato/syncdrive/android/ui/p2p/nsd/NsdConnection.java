package com.bridato.syncdrive.android.ui.p2p.nsd;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A line-based message link between the two phones found by NsdHelper: this phone listens on a
 * port of its own (announced by NsdHelper) and can also connect to the other phone's one. Each
 * line received is posted to the handler as a message whose data holds it under "msg".
 */
public class NsdConnection {

    static final String TAG = "NsdConnection";

    private final Handler updateHandler;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private ServerSocket serverSocket;
    private Thread serverThread;
    private volatile Socket socket;

    public NsdConnection(Handler handler) {
        updateHandler = handler;
        try {
            serverSocket = new ServerSocket(0);
        } catch (IOException e) {
            Log.e(TAG, "cannot open the server socket", e);
            serverSocket = null;
        }
        if (serverSocket != null) {
            serverThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted() && serverSocket != null && !serverSocket.isClosed()) {
                        try {
                            setSocket(serverSocket.accept());
                        } catch (IOException e) {
                            break;
                        }
                    }
                }
            }, "NsdConnection-server");
            serverThread.start();
        }
    }

    /**
     * The port this phone listens on, -1 when the server socket could not be opened.
     */
    public final int getLocalPort() {
        return serverSocket == null || serverSocket.isClosed() ? -1 : serverSocket.getLocalPort();
    }

    /**
     * Connects to the other phone's listening port, in the background.
     */
    public final void connectToServer(final InetAddress address, final int port) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    setSocket(new Socket(address, port));
                } catch (IOException e) {
                    Log.e(TAG, "cannot connect to " + address + ":" + port, e);
                }
            }
        });
    }

    /**
     * Sends one line to the other phone, in the background; dropped while not connected.
     */
    public final void sendMessage(final String msg) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                Socket current = socket;
                if (current == null) {
                    Log.d(TAG, "not connected, message dropped: " + msg);
                    return;
                }
                try {
                    PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(current.getOutputStream(), "UTF-8")), true);
                    out.println(msg);
                } catch (IOException e) {
                    Log.e(TAG, "sending failed", e);
                }
            }
        });
    }

    /**
     * Closes the sockets and stops the threads.
     */
    public final void tearDown() {
        if (serverThread != null) {
            serverThread.interrupt();
        }
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "closing the server socket failed", e);
        }
        closeSocket();
        sender.shutdownNow();
    }

    private synchronized void setSocket(final Socket newSocket) {
        closeSocket();
        socket = newSocket;
        // Lines from the other phone are read until it closes the connection.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BufferedReader in = new BufferedReader(new InputStreamReader(newSocket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        postMessage(line);
                    }
                } catch (IOException e) {
                    Log.d(TAG, "connection closed: " + e.getMessage());
                }
            }
        }, "NsdConnection-reader").start();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "closing the socket failed", e);
            }
            socket = null;
        }
    }

    private void postMessage(String text) {
        Bundle data = new Bundle();
        data.putString("msg", text);
        Message message = updateHandler.obtainMessage();
        message.setData(data);
        updateHandler.sendMessage(message);
    }
}
