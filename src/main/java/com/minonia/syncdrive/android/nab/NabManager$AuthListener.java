package com.minonia.syncdrive.android.nab;

/**
 * Told once when the contacts backup (NAB) authentication has been done.
 */
public interface NabManager$AuthListener {
    void onAuthChanged();
}
