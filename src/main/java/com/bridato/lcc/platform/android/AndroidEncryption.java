package com.bridato.lcc.platform.android;

import com.bridato.lcc.platform.Encryption;

/**
 * The Android encryption service of the platform.
 */
class AndroidEncryption implements Encryption {
}
