package com.bridato.lcc.platform;

/**
 * The platform's encryption service; no LCC call uses it yet.
 */
public interface Encryption {
}
