/*
 * Packs a set of named bit fields into one int. A subclass supplies the allowed Flag objects
 * through getFlags, and each Flag carries a mask plus the value to store within that mask. set
 * clears the mask's bits and then ORs in the value, so flags sharing a mask behave as mutually
 * exclusive choices. While DEBUG is on, every per-flag accessor first checks the flag against
 * getFlags and throws NullPointerException for a flag not in that list.
 */
package com.cydavik.protocol.util;

public abstract class Flags
{
        /**
         * When false, the membership scan is skipped, and a null flag fails only on field access.
         */
        private final static boolean DEBUG = true;

        /**
         * Holds the packed bits of all flags; zero means nothing is set.
         */
        protected int value = 0;
       
        protected Flags()
        {
                
        }
        
        /**
         * These constructors apply each argument through set in order, so a later flag with the
         * same mask replaces an earlier one.
         */
        protected Flags(Flag one)
        {
                this.set(one);
        }
        
        protected Flags(Flag one, Flag two)
        {
                this.set(one);
                this.set(two);
        }
        
        protected Flags(Flag one, Flag two, Flag three)
        {
                this.set(one);
                this.set(two);
                this.set(three);
        }
        
        protected Flags(Flag one, Flag two, Flag three, Flag four)
        {
                this.set(one);
                this.set(two);
                this.set(three);
                this.set(four);
        }
        
        protected Flags(Flag one, Flag two, Flag three, Flag four, Flag five)
        {
                this.set(one);
                this.set(two);
                this.set(three);
                this.set(four);
                this.set(five);
        }
        
        public void set(Flag flag)
        {
                if (!_isFlagValid(flag)) {
                        throw new NullPointerException();
                }
                // Example: with mask 0x6 and value 0x4, a value of 0x3 becomes 0x1 and then 0x5.
                value &= ~flag.bitmask;
                value |= flag.bitvalue;
        }
        
        public int get(Flag flag)
        {
                if (!_isFlagValid(flag)) {
                        throw new NullPointerException();
                }
                // Returns the masked bits, not a boolean; mask 0x6 applied to value 0x5 gives 0x4.
                return value & flag.bitmask;
        }
        
        public void clear(Flag flag)
        {
                if (!_isFlagValid(flag)) {
                        throw new NullPointerException();
                }
                value &= ~flag.bitmask;
        }
        
        public void clear()
        {
                value = 0;
        }
        
        public boolean isSet(Flag flag)
        {
                if (!_isFlagValid(flag)) {
                        throw new NullPointerException();
                }
                // A flag whose value is 0 reads as set whenever its mask bits are all clear.
                if ((value & flag.bitmask) == flag.bitvalue) {
                        return true;
                }
                else {
                        return false;
                }
        }
        
        public boolean isClear(Flag flag)
        {
                if (!_isFlagValid(flag)) {
                        throw new NullPointerException();
                }
                if ((value & flag.bitmask) != flag.bitvalue) {
                        return true;
                }
                else {
                        return false;
                }
        }
        
        private boolean _isFlagValid(Flag flag)
        {
                if (DEBUG) {
                        final Flag[] flags = getFlags();
                        for (int i = 0; i < flags.length; i++) {
                                // Membership is decided by equals rather than by identity.
                                if (flags[i].equals(flag)) {
                                        return true;
                                }
                        }
                        return false;
                }
                else {
                        return true;
                }
        }
        
        public abstract Flag[] getFlags();
        
        /* usefull for debugging */
        public int getValue()
        {
                return this.value;
        }
        
        /**
         * Writes the raw int with no check against the known flags.
         */
        public void setValue(int value)
        {
                this.value = value;
        }
        
        /* usefull for debugging */
        public String toString()
        {
                // Example: value 0x5 with flags A (mask 0x1, value 0x1) and B (mask 0x6, value
                // 0x4) prints 0x5{A,B}, listed in getFlags order.
                StringBuffer sb = new StringBuffer();
                sb.append("0x");
                sb.append(Integer.toHexString(value));
                sb.append('{');
                boolean first = true;
                Flag[] flags = getFlags();
                for (int i = 0; i < flags.length; i++) {
                        // Because this uses isSet, a zero-value flag is listed whenever its mask
                        // bits are clear.
                        if (isSet(flags[i])) {
                                if (first) {
                                        first = false;
                                }
                                else {
                                        sb.append(',');
                                }
                                sb.append(flags[i].name);
                        }
                }
                sb.append('}');
                return sb.toString();
        }
}
