/*
 * Models the server's cell-data packet, code TRRSP_CELL_DATA, whose body layout comes from
 * CellData.def. Building the static def registers it with PacketFactory, and newPacket returns a
 * fresh instance on each call.
 */
package com.cydavik.protocol.trsp.spi.payload.s2c;

import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketFactory;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.struct.CellData;

public class TrRspCellData extends Packet
{
    protected static class Definition extends PacketDef
    {
        
        protected Definition()
        {
            // The flag and trailing numbers are passed to PacketDef as given, and they match those
            // of TrRspRdmEvent.
            super("TrRspCellData", S2cCommands.TRRSP_CELL_DATA, CellData.def, false,
                    20, -1);
            PacketFactory.registerServerToClientDef(this);
        }

        @Override
        public Packet newPacket()
        {
            return new TrRspCellData();
        }
    }

    public static final PacketDef def = new Definition();
    /**
     * One header, built once, goes to the constructor of every instance of this class.
     */
    protected static final PacketHeader hdr = new PacketHeader(S2cCommands.TRRSP_CELL_DATA);
    
    public TrRspCellData()
    {
        super(hdr);
    }

    @Override
    public PacketDef getDef()
    {
        return def;
    }
}
