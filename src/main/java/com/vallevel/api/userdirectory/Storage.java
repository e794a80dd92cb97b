package com.vallevel.api.userdirectory;

import java.util.ArrayList;
import java.util.List;

/**
 * The items the user stores on the sync server, per kind.
 */
public class Storage {

	/** Kinds of stored items. */
	public enum Type {
		CONTACT,
		/** Contacts not attached to an account. */
		CONTACT_NO_ACCOUNT,
		EVENT
	}

	/** Number of stored items of one kind. */
	public static class Data {
		public final Type _type;
		public final long _number;

		public Data(Type type, long number) {
			_type = type;
			_number = number;
		}
	}

	public final List<Data> _datas = new ArrayList<Data>();

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("Storage[");
		for (Data d : _datas) {
			sb.append(d._type).append('=').append(d._number).append(' ');
		}
		return sb.append(']').toString();
	}
}
