package com.minonia.p2p.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pairing of two devices over UDP on the local network. The device that serves (the old phone)
 * announces: it listens on a UDP address and answers each probe for its host id and operation
 * with its Identity. The device that looks (the new phone) discovers: it sends a probe to the
 * announcer's address once a second until an answer arrives, then reports the announcer's
 * Identity once. Messages are JSON: a probe is {"probe": op, "hostId": ...}, an answer
 * {"announce": op, "identity": {...}}. Each runs on its own daemon thread until stop().
 */
public class UDPPairing {
	static final int PROBE_INTERVAL_MS = 1000;
	static final int MAX_DATAGRAM = 2048;

	/**
	 * Told when the device being looked for has answered.
	 */
	public interface DiscoveryCallback {
		void onDiscovered(Identity identity);
	}

	private DatagramSocket announceSocket;
	private DatagramSocket discoverSocket;

	/**
	 * Starts answering probes at address for the given operation with identity. An earlier
	 * announcement is stopped first. A failure to bind is raised.
	 */
	public final synchronized void announce(InetSocketAddress address, final Identity identity, final int operation) {
		closeAnnounce();
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket(null);
			socket.setReuseAddress(true);
			socket.bind(address);
		} catch (SocketException e) {
			throw new IllegalStateException("cannot announce on " + address, e);
		}
		announceSocket = socket;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[MAX_DATAGRAM];
				while (!socket.isClosed()) {
					try {
						DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
						socket.receive(packet);
						JSONObject probe = new JSONObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
						if (probe.has("probe") && probe.getInt("probe") == operation) {
							String wanted = probe.optString("hostId", "");
							if (wanted.length() == 0 || wanted.equals(identity.getHostId())) {
								JSONObject answer = new JSONObject();
								answer.put("announce", operation);
								answer.put("identity", identity.toJson());
								byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
								socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
							}
						}
					} catch (JSONException e) {
						// not a pairing message: ignored
					} catch (IOException e) {
						// the socket was closed by stop(), or the answer could not be sent
					}
				}
			}
		}, "UDPPairing-announce");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Starts probing target (its address and port; its host id, empty for any) for the given
	 * operation. callback gets the first matching answer, after which probing stops. An earlier
	 * discovery is stopped first.
	 */
	public final synchronized void discover(final Identity target, final int operation, final DiscoveryCallback callback) {
		closeDiscover();
		final DatagramSocket socket;
		try {
			socket = new DatagramSocket();
			socket.setSoTimeout(PROBE_INTERVAL_MS);
		} catch (SocketException e) {
			throw new IllegalStateException("cannot discover", e);
		}
		discoverSocket = socket;
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[MAX_DATAGRAM];
				try {
					JSONObject probe = new JSONObject();
					probe.put("probe", operation);
					probe.put("hostId", target.getHostId());
					byte[] bytes = probe.toString().getBytes(StandardCharsets.UTF_8);
					InetAddress address = InetAddress.getByName(target.getAddress());
					while (!socket.isClosed()) {
						socket.send(new DatagramPacket(bytes, bytes.length, address, target.getPort()));
						try {
							DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
							socket.receive(packet);
							JSONObject answer = new JSONObject(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
							if (answer.has("announce") && answer.getInt("announce") == operation) {
								Identity found = new Identity(answer.getJSONObject("identity"));
								if (target.getHostId().length() == 0 || target.getHostId().equals(found.getHostId())) {
									socket.close();
									callback.onDiscovered(found);
								}
							}
						} catch (SocketTimeoutException e) {
							// no answer yet: probe again
						} catch (JSONException e) {
							// not a pairing answer: ignored
						}
					}
				} catch (IOException e) {
					// closed by stop(), or the address cannot be reached
				} catch (JSONException e) {
					// the probe could not be built
				} finally {
					socket.close();
				}
			}
		}, "UDPPairing-discover");
		thread.setDaemon(true);
		thread.start();
	}

	/**
	 * Stops announcing and discovering.
	 */
	public final synchronized void stop() {
		closeAnnounce();
		closeDiscover();
	}

	private void closeAnnounce() {
		if (announceSocket != null) {
			announceSocket.close();
			announceSocket = null;
		}
	}

	private void closeDiscover() {
		if (discoverSocket != null) {
			discoverSocket.close();
			discoverSocket = null;
		}
	}
}
