package com.cydavik.protocol.util;

/** Base class for any set of bitmasks. The value of this instance (saved in
 * 'value' field) is a set of various bitmasks, and this instance allows to set
 * and test individual bitmasks (or complex bitmasks) which are saved in a
 * single 'value' integer. Individual flags are defined in derived classes.
 */
public abstract class Flags {
    private static final boolean debug = true;

    /** The actual value of the bitmask flags. */
    protected int value;
    
    /** Clients can create an object with bitmasks already set */
    protected Flags() {
	this.value = 0;
    }
    
    protected Flags(Flag f1) {
	set(f1);
    }
    
    protected Flags(Flag f1, Flag f2) {
	set(f1);
	set(f2);
    }
    
    protected Flags(Flag f1, Flag f2, Flag f3) {
	set(f1);
	set(f2);
	set(f3);
    }

    protected Flags(Flag f1, Flag f2, Flag f3, Flag f4) {
	set(f1);
	set(f2);
	set(f3);
	set(f4);
    }

    protected Flags(Flag f1, Flag f2, Flag f3, Flag f4, Flag f5) {
	set(f1);
	set(f2);
	set(f3);
	set(f4);
	set(f5);
    }
    
    /**
     * Clears the whole mask before OR-ing the value, so a multi-bit flag replaces its field rather
     * than merging with old bits.
     */
    public void set(Flag flag) {
	    // An unlisted or null flag is reported as NullPointerException, not
	    // IllegalArgumentException.
	    if (!_isFlagValid(flag)) {
		throw new NullPointerException();
		}
	value &= ~flag.bitmask;
	value |= flag.bitvalue;
	}
    
    /**
     * Returns the masked bits, not a boolean; compare against the flag's value to test for it.
     */
    public int get(Flag mask) {
	    if(!_isFlagValid(mask)) {
		throw new NullPointerException();
		}
	return value & mask.bitmask;
	}
    
    public void clear(Flag flag) {
	    if(!_isFlagValid(flag)) {
		throw new NullPointerException();
		}
	value &= ~flag.bitmask;
	}
    
    public void clear() {
	value = 0;
	}
    
    public boolean isSet(Flag flag) {
	    if(!_isFlagValid(flag)) {
		throw new NullPointerException();
		}
	// True only when every mask bit matches bitvalue; for ALL that means all twelve bits are 1.
	if ((value & flag.bitmask) == flag.bitvalue)
	    return true;
	return false;
    }
    
    public boolean isClear(Flag flag) {
	    if(!_isFlagValid(flag)) {
		throw new NullPointerException();
		}
	if ((value & flag.bitmask) != flag.bitvalue)
	    return true;
	return false;
    }
    
    private boolean _isFlagValid(Flag flag) {
    	Flag[] flags = this.getFlags();
    	for (int i = 0; i < flags.length; i++) {
	    // Uses equals, which Flag leaves as identity, so only the listed instances pass.
	    if (flags[i].equals(flag))
		return true;
	    }
    	return false;
    }
    
    public int getValue() {
	return value;
    }

    /**
     * Stores the raw value without checking it against the defined flags.
     */
    public void setValue(int value) {
	this.value = value;
    }
    
    public String toString() {
	StringBuffer sb = new StringBuffer();
	sb.append("0x");
	sb.append(Integer.toHexString(value));
	sb.append('{');
	Flag flags[] = getFlags();
	boolean first = true;
	for(int i = 0; i < flags.length; i++) {
	    if(isSet(flags[i])) {
		if(first) {
		    first = false;
		    } else {
		    sb.append(',');
		    }
		sb.append(flags[i].name);
		}
	    }
	sb.append('}');
	return sb.toString();
	}
    
    public abstract Flag[] getFlags();
}
