package com.minonia.p2p.containers.settings;

import java.util.BitSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings item of a wifi network.
 */
public class Wifi extends SettingsBase {
	/**
	 * Creates an empty item.
	 */
	public Wifi() {
		super();
	}

	/**
	 * Creates the item from its JSON object.
	 * 
	 * @param object - json object of the settings item
	 * @throws JSONException
	 */
	public Wifi(JSONObject object) throws JSONException {
		super(object);
	}

	/**
	 * Set list of allowed protocols.
	 * 
	 * @param allowedProtocols
	 *            - BitSet of allowed protocols, indexed by enum ordinal
	 * @return Wifi object
	 */
	public final Wifi setAllowedProtocols(BitSet allowedProtocols) {
		// The bits are stored as enum constant names. Bit i stands for the constant with ordinal
		// i, and bits beyond the last constant are dropped.
		this.writeBitSet(allowedProtocols, Wifi$Protocol.class, "allowedProtocols");
		return this;
	}

	/**
	 * Get list of allowed protocols.
	 * 
	 * @return the set of allowed protocols
	 */
	public final BitSet getAllowedProtocols() {
		return this.readBitSet(Wifi$Protocol.class, "allowedProtocols");
	}

	/**
	 * Set list of allowed key management schemes.
	 * 
	 * @param allowedKeyManagement
	 *            - BitSet of allowed key management schemes, indexed by enum ordinal
	 * @return Wifi object
	 */
	public final Wifi setAllowedKeyManagement(BitSet allowedKeyManagement) {
		this.writeBitSet(allowedKeyManagement, Wifi$KeyMgmt.class, "allowedKeyManagement");
		return this;
	}

	/**
	 * Get list of allowed key management schemes.
	 * 
	 * @return the set of allowed key management schemes
	 */
	public final BitSet getAllowedKeyManagement() {
		return this.readBitSet(Wifi$KeyMgmt.class, "allowedKeyManagement");
	}

	/**
	 * Set list of allowed authentication algorithms.
	 * 
	 * @param allowedAuthAlgorithms
	 *            - BitSet of allowed authentication algorithms, indexed by enum ordinal
	 * @return Wifi object
	 */
	public final Wifi setAllowedAuthAlgorithms(BitSet allowedAuthAlgorithms) {
		this.writeBitSet(allowedAuthAlgorithms, Wifi$AuthAlgorithm.class, "allowedAuthAlgorithms");
		return this;
	}

	/**
	 * Get list of allowed authentication algorithms.
	 * 
	 * @return the set of allowed authentication algorithms
	 */
	public final BitSet getAllowedAuthAlgorithms() {
		return this.readBitSet(Wifi$AuthAlgorithm.class, "allowedAuthAlgorithms");
	}

	/**
	 * Set list of allowed pairwise ciphers.
	 * 
	 * @param allowedPairwiseCiphers
	 *            - BitSet of allowed pairwise ciphers, indexed by enum ordinal
	 * @return Wifi object
	 */
	public final Wifi setAllowedPairwiseCiphers(BitSet allowedPairwiseCiphers) {
		this.writeBitSet(allowedPairwiseCiphers, Wifi$PairwiseCipher.class, "allowedPairwiseCiphers");
		return this;
	}

	/**
	 * Get list of allowed pairwise ciphers.
	 * 
	 * @return the set of allowed pairwise ciphers
	 */
	public final BitSet getAllowedPairwiseCiphers() {
		return this.readBitSet(Wifi$PairwiseCipher.class, "allowedPairwiseCiphers");
	}

	/**
	 * Set list of allowed group ciphers.
	 * 
	 * @param allowedGroupCiphers
	 *            - BitSet of allowed group ciphers, indexed by enum ordinal
	 * @return Wifi object
	 */
	public final Wifi setAllowedGroupCiphers(BitSet allowedGroupCiphers) {
		this.writeBitSet(allowedGroupCiphers, Wifi$GroupCipher.class, "allowedGroupCiphers");
		return this;
	}

	/**
	 * Get list of allowed group ciphers.
	 * 
	 * @return the set of allowed group ciphers
	 */
	public final BitSet getAllowedGroupCiphers() {
		return this.readBitSet(Wifi$GroupCipher.class, "allowedGroupCiphers");
	}

	/**
	 * Load WEP keys from settings.
	 * 
	 * @param wepKeys
	 *            - array of strings of 4 items which will be filled in with wep keys
	 */
	public final void loadWepKeys(String[] wepKeys) {
		// The array must have at least 4 slots. Slots past the stored count stay null.
		for (int i = 0; i < 4; i++) {
			wepKeys[i] = null;
		}

		int nKeys = this.getInt("wepKeysN");

		// Counts outside 1..4 leave every slot null. Slot i always receives wep_keyi: with a count
		// of 3, slots 2, 1 and 0 get wep_key2, wep_key1 and wep_key0.
		if (nKeys > 0 && nKeys <= 4) {
			if (nKeys == 4) {
				wepKeys[3] = this.getString("wep_key" + (nKeys - 1));
				--nKeys;
			}
			if (nKeys >= 3) {
				wepKeys[2] = this.getString("wep_key" + (nKeys - 1));
				--nKeys;
			}
			if (nKeys >= 2) {
				wepKeys[1] = this.getString("wep_key" + (nKeys - 1));
				--nKeys;
			}
			if (nKeys > 0) {
				wepKeys[0] = this.getString("wep_key" + (nKeys - 1));
				--nKeys;
			}
		}
	}

	// Parses a comma separated list of enum constant names into a BitSet of their ordinals.
	private BitSet readBitSet(Class<? extends Enum> cls, final String memberName) {
		BitSet result = new BitSet();
		String stored = this.getString(memberName);
		// Null or empty stored text yields an empty set.
		if ((stored != null) && (stored.length() > 0)) {
			String[] strOptions = stored.split(",");
			for (String strOption : strOptions) {
				try {
					// Matching uses the exact constant name, while writeBitSet writes toString().
					// The two agree only while the enum keeps its default toString. Unknown names
					// throw and are skipped.
					int ordinal = Enum.valueOf(cls, strOption).ordinal();
					result.set(ordinal);
				} catch (Exception ex) {
				}
			}
		}
		return result;
	}

	// Stores the set bits as a comma separated list of enum constant names.
	private void writeBitSet(BitSet value, Class<? extends Enum> cls, final String memberName) {
		Enum[] options = cls.getEnumConstants();
		StringBuilder sb = new StringBuilder();

		// Example: with bits 0 and 2 set, this stores the first and third constant names joined by
		// a comma.
		for (int i = 0, count = Math.min(value.length(), options.length); i < count; i++) {
			if (value.get(i)) {
				sb.append(options[i].toString()).append(',');
			}
		}

		int length = sb.length();
		if (length > 0) {
			// Drops the trailing comma. An empty set is stored as an empty string, which reads
			// back as an empty set.
			sb.setLength(--length);
		}

		this.setString(memberName, sb.toString());
	}
}
