/*
 * Defines the fixed set of named CCT type constants, each pairing an int code with its name
 * through the Enum base class; the private constructor means no instances exist beyond these
 * thirteen.
 */
package com.cydavik.protocol.trsp.spi.payload;

import com.cydavik.protocol.util.Enum;

public class CctTypeEnum extends Enum {

	/**
	 * Codes are 0 and then 2 through 13; no constant here uses 1.
	 */
	public static final CctTypeEnum DEFAULT	= new CctTypeEnum(0, "DEFAULT");
	public static final CctTypeEnum BW		= new CctTypeEnum(2, "BW");
	public static final CctTypeEnum PGRAY2	= new CctTypeEnum(3, "PGRAY2");
	public static final CctTypeEnum PGRAY3	= new CctTypeEnum(4, "PGRAY3");
	public static final CctTypeEnum PGRAY4	= new CctTypeEnum(5, "PGRAY4");
	public static final CctTypeEnum PCOLOR4	= new CctTypeEnum(6, "PCOLOR4");
	public static final CctTypeEnum PCOLOR5	= new CctTypeEnum(7, "PCOLOR5");
	public static final CctTypeEnum PRGB8	= new CctTypeEnum(8, "PRGB8");
	public static final CctTypeEnum PRGB12	= new CctTypeEnum(9, "PRGB12");
	public static final CctTypeEnum RGB12	= new CctTypeEnum(10, "RGB12");
	public static final CctTypeEnum PRGB15	= new CctTypeEnum(11, "PRGB15");
	public static final CctTypeEnum RGB15	= new CctTypeEnum(12, "RGB15");
	public static final CctTypeEnum USER	= new CctTypeEnum(13, "USER");

	/**
	 * Lists every constant in declaration order; getValues returns this shared array, so a
	 * constant left out of it would not be among the returned values.
	 */
	protected static final CctTypeEnum[] values = new CctTypeEnum[]{
		DEFAULT, BW, PGRAY2, PGRAY3, PGRAY4, PCOLOR4, PCOLOR5, PRGB8, PRGB12,
		RGB12, PRGB15, RGB15, USER
	};

	private CctTypeEnum( int value, String name ) {
		super(value,name);
	}

	public Enum[] getValues() {
		return values;
	}

}
