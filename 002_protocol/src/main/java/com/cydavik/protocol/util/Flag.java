package com.cydavik.protocol.util;

/** Define a single 'bitmask'.
 * NOTE: can be built as object, or in multi-level objects combined from smaller single-bit flags!
 */
public class Flag {
    /** Bits in this structure correspond to fixed fields that comprise a bitmask.
     * Clients can AND this value with a field-bitmask
     * to determine the state of individual fields.
     */
    protected int bitmask;
    
    /** specific combination of field values in 'bitmask', which indicate
     * presence of this specific bitmask in a variable.
     * Any value bits w/o corresponding 'bitmask' bits are invalid!
     */
    protected int bitvalue;
    
    /** Mnemonic name of this object, used for user printout functions */
    protected String name;
    
    /** Create instance with this method if value(s) are equal to bitmask
     * @param bitmask Value of bitmask.
     * @param name Name of bitmask.
     */
    protected Flag(int bitmask, String name) {
        // The single-argument form treats the flag as set only when every mask bit is 1.
        this.bitmask = bitmask;
        this.bitvalue = bitmask;
        this.name = name;
    }
    
    /** Create instance with this method if bitmask != bitvalue.
     * @param bitvalue Value of bitvalue.
     * Valid inputs must not have bit 1 in a bit position where bitmask is 0
     * @param bitmask Value of bitmask.
     * @param name Name of bitmask.
     */
    protected Flag(int bitvalue, int bitmask, String name) {
        // make sure bitvalue is compatible with bitmask
        if((bitvalue & bitmask) != bitvalue)
            throw new IllegalArgumentException("bitvalue is incompatible with bitmask value!");
        this.bitmask = bitmask;
        this.bitvalue = bitvalue;
        this.name = name;
    }
}
