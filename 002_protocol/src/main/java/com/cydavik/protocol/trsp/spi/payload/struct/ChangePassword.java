/*
 * Holds a Change_Password body: the old and the new password, each defined as a FieldBStr of
 * length 24. newPayload gives an instance with both strings null, and getDef returns the static
 * def.
 */
package com.cydavik.protocol.trsp.spi.payload.struct;

import com.cydavik.protocol.trsp.spi.payload.FieldBStr;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.PayloadDef;
import com.cydavik.protocol.trsp.spi.payload.PayloadMemberDef;

public class ChangePassword extends Payload {
    
    /**
     * Equals the 24 passed to both FieldBStr defs below. Those defs use the literal rather than
     * this constant, so changing it here alone leaves the defs at 24.
     */
    public static final int TR_MAX_PASSWORD  = 24;
    
    public String oldPassword;
    public String newPassword;
    
    protected static class Definition extends PayloadDef {

        protected Definition() {
            
            super("Change_Password", ChangePassword.class,
                new PayloadMemberDef[] {
                    new FieldBStr("oldPassword", 24),
                    new FieldBStr("newPassword", 24)
                }
            );
        }

        @Override
        public Payload newPayload() {
            return new ChangePassword();
        }

    }

    public static PayloadDef def = new Definition();

    @Override
    public PayloadDef getDef() {
        return def;
    }

}
