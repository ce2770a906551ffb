// Stand-in for the IOSiX ELD library's RecordParser (com.caltafen.ble, missing from the tree copy): parses one device
// line with the tree's record classes, keeps it in EldSession and returns its kind.
package com.caltafen.ble;

public final class RecordParser {
    private RecordParser() {
    }

    public static EldEventType parse(String line) {
        try {
            if (line.startsWith("Data: ")) {
                EldSession.getInstance().setDataRecord(new EldDataRecord(line));
                return EldEventType.ELD_DATA_RECORD;
            }
            if (line.startsWith("Buffer: ")) {
                EldSession.getInstance().setBufferRecord(new BufferRecord(line));
                return EldEventType.ELD_BUFFER_RECORD;
            }
        } catch (RuntimeException e) {
            return EldEventType.ELD_UNKNOWN;
        }
        return EldEventType.ELD_UNKNOWN;
    }
}
