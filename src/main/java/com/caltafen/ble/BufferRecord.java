/*
 * Parses a buffer status line into four integers while keeping each column's raw text. The
 * "Buffer: " prefix is removed from the first column. Any integer whose text does not parse keeps
 * its current value.
 */
package com.caltafen.ble;

public class BufferRecord extends EldRecord {
    private int bufferIndex;
    private int bufferTotal;
    private int bufferSize;
    private int bufferCount;

    private String indexText;
    private String totalText;
    private String sizeText;
    private String countText;

    BufferRecord() {
        bufferIndex = -1;
        bufferTotal = -1;
        bufferSize = 0;
        bufferCount = 0;
        indexText = "";
        totalText = "";
        sizeText = "";
    }

    /**
     * Needs at least four comma-separated columns; fewer throws ArrayIndexOutOfBoundsException,
     * which nothing here catches. On this path a field that fails to parse stays at the Java
     * default 0, because the -1 values from the no-argument constructor are never applied.
     */
    BufferRecord(String data) {
        super(data);
        String[] columns = data.split(",");
        columns[0] = columns[0].replace("Buffer: ", "");
        indexText = columns[0];
        totalText = columns[1];
        countText = columns[2];
        sizeText = columns[3];

        try {
            bufferIndex = Integer.parseInt(indexText);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        try {
            bufferTotal = Integer.parseInt(totalText);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        try {
            bufferSize = Integer.parseInt(countText);
        } catch (NumberFormatException e) {
            // keep the default value
        }

        try {
            // The last column still ends in the line's CR LF, so that is stripped before parsing;
            // for example "12\r\n" becomes 12.
            bufferCount = Integer.parseInt(sizeText.replaceAll("\\r\\n", ""));
        } catch (NumberFormatException e) {
            // keep the default value
        }
    }
}
