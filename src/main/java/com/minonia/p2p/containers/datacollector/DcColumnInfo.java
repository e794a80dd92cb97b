package com.minonia.p2p.containers.datacollector;

/**
 * Description of one data-collector column: name, type, maximum length and whether it may be
 * left empty.
 */
public class DcColumnInfo {
	private final String name;
	private final DcColumnTypes type;
	private final int length;
	private final boolean nullable;

	public DcColumnInfo(String name, DcColumnTypes type, int length, boolean nullable) {
		this.name = name;
		this.type = type;
		this.length = length;
		this.nullable = nullable;
	}

	public final String getName() {
		return name;
	}

	public final DcColumnTypes getType() {
		return type;
	}

	public final int getLength() {
		return length;
	}

	public final boolean isNullable() {
		return nullable;
	}
}
