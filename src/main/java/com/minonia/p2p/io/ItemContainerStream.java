package com.minonia.p2p.io;

import com.minonia.p2p.callbacks.IServerCallback;
import com.minonia.p2p.containers.Item;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A zip of several items, produced while it is read. The first entry, "items.json", lists each
 * item's JSON with the name of its entry ("entry"); each item's file follows under that name
 * ("<id>_<file name>").
 */
public class ItemContainerStream extends InputStream {
	static final String MANIFEST = "items.json";
	private static final int CHUNK = 64 * 1024;

	private final List<Item> items = new ArrayList<Item>();
	private final List<String> entryNames = new ArrayList<String>();
	private final byte[] manifest;
	private final Sink sink = new Sink();
	private final ZipOutputStream zip = new ZipOutputStream(sink);
	private final byte[] chunk = new byte[CHUNK];

	private int next = -1;
	private InputStream current;
	private boolean done;
	private int readPosition;

	/**
	 * Every id must name an item the callback knows, else IOException.
	 */
	public ItemContainerStream(List<String> ids, IServerCallback callback) throws IOException, JSONException {
		JSONArray list = new JSONArray();
		for (String id : ids) {
			Item item = callback.getItem(id.trim());
			if (item == null) {
				throw new IOException("item " + id + " not found");
			}
			String entryName = item.getId() + "_" + new File(item.getPath()).getName();
			JSONObject json = item.toJson();
			json.put("entry", entryName);
			list.put(json);
			items.add(item);
			entryNames.add(entryName);
		}
		manifest = list.toString(1).getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Writes the next piece of the zip into the sink; false once the zip is complete.
	 */
	private boolean produce() throws IOException {
		if (done) {
			return false;
		}
		if (next < 0) {
			zip.putNextEntry(new ZipEntry(MANIFEST));
			zip.write(manifest);
			zip.closeEntry();
			next = 0;
			return true;
		}
		if (current == null) {
			if (next >= items.size()) {
				zip.finish();
				zip.flush();
				done = true;
				return true;
			}
			zip.putNextEntry(new ZipEntry(entryNames.get(next)));
			current = new FileInputStream(items.get(next).getPath());
			next++;
			return true;
		}
		int n = current.read(chunk);
		if (n < 0) {
			current.close();
			current = null;
			zip.closeEntry();
		} else if (n > 0) {
			zip.write(chunk, 0, n);
		}
		return true;
	}

	@Override
	public int read() throws IOException {
		byte[] one = new byte[1];
		int n = read(one, 0, 1);
		return n < 0 ? -1 : one[0] & 0xff;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (len == 0) {
			return 0;
		}
		while (readPosition >= sink.size()) {
			sink.reset();
			readPosition = 0;
			if (!produce() && sink.size() == 0) {
				return -1;
			}
		}
		int n = Math.min(len, sink.size() - readPosition);
		System.arraycopy(sink.buffer(), readPosition, b, off, n);
		readPosition += n;
		return n;
	}

	@Override
	public void close() throws IOException {
		if (current != null) {
			current.close();
			current = null;
		}
		done = true;
	}

	/**
	 * Byte sink whose buffer is read directly.
	 */
	static final class Sink extends ByteArrayOutputStream {
		byte[] buffer() {
			return buf;
		}
	}
}
