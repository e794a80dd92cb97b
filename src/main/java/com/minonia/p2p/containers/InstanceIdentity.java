/*
 * Immutable identity of an engine: the constructor fixes os, product and id, the getters return
 * them under the IInstanceIdentity names, and toString joins them with slashes.
 */
package com.minonia.p2p.containers;

import java.io.Serializable;

/**
 * Plain identity of an engine instance: operating system, product name and instance id.
 */
public class InstanceIdentity implements IInstanceIdentity, Serializable {
	private static final long serialVersionUID = 1L;

	private final Os os;
	private final String product;
	private final String id;

	public InstanceIdentity(Os os, String product, String id) {
		// A null os is stored as Os.unknown, so getOs never returns null; product and id are kept
		// as given, even when null.
		this.os = os == null ? Os.unknown : os;
		this.product = product;
		this.id = id;
	}

	@Override
	public final Os getOs() {
		return os;
	}

	@Override
	public final String getClientIdentifier() {
		return id;
	}

	@Override
	public final String getUserAgent() {
		return product;
	}

	@Override
	public String toString() {
		return os + "/" + product + "/" + id;
	}
}
