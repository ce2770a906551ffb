/*
 * Holds one peer's BLE bond settings decoded from a raw frame. fromBytes creates an instance with
 * the address and channel, and then parse checks the four-byte header and reads the bond mode and
 * the connection request flag. If the frame fails the check, fromBytes gives null instead of a
 * half-filled object. toString and matches use only the address, the mode and the request flag.
 */
package com.garmelix.terminalio;

/**
 * BLE parameters for peer devices.
 */
public class DeviceInfo {
    private String address = "";
    private BondMode mode = BondMode.BondableFunctional;
    private boolean connectionRequested;
    /**
     * Set only by the constructor and read nowhere in this class, so it affects neither toString
     * nor matches.
     */
    private int channel;

    @Override
    public String toString() {
        // Neither the channel nor the bond mode's numeric value appears in the text.
        String result = this.address + " [" + this.mode.toString();
        // For address A in Functional mode with a request, the text is "A [Functional connection
        // requested]". Without a request it is "A [Functional]".
        if (this.connectionRequested)
            result += " connection requested";
        return result + "]";
    }

    /**
     * The channel is not compared, so two entries for one address on different channels match.
     */
    public boolean matches(DeviceInfo dip) {
        // dip must not be null, because its address is read straight away.
        if (!this.address.equals(dip.address))
            return false;
        if (!this.mode.equals(dip.mode))
            return false;
        return this.connectionRequested == dip.connectionRequested;
    }

    enum BondMode {
        BondingOnly(0), Functional(1), BondableFunctional(16);

        private int _value;

        private BondMode(int value) {
            _value = value;
        }

        /**
         * Any value other than 0 or 1 maps to BondableFunctional.
         */
        public static BondMode fromValue(int value) {
            if (value == BondingOnly._value)
                return BondingOnly;
            if (value == Functional._value)
                return Functional;
            return BondableFunctional;
        }

        public int getValue() {
            return _value;
        }

        /**
         * This overloads Object.equals rather than overriding it. matches reaches it because
         * dip.mode has static type BondMode, so two modes compare by their numeric values.
         */
        public boolean equals(BondMode bm) {
            return this._value == bm._value;
        }
    }

    // INTERNAL

    private DeviceInfo(String address, int channel) {
        this.address = address;
        this.channel = channel;
    }

    // Header 8f 00 09 b0, bond mode at offset 5, connection request flag at offset 6

    private boolean parse(byte[] data) {
        // Needs at least 7 bytes because offsets 5 and 6 are read after the 4-byte header.
        if (data.length >= 7) {
            // Masking with 0xff reads each byte as unsigned. As a Java byte, 0x8f is -113, so
            // without the mask it would never equal 0x8f.
            boolean valid = ((int) data[0] & 0xff) == 0x8f && ((int) data[1] & 0xff) == 0x00 &&
                    ((int) data[2] & 0xff) == 0x09 && ((int) data[3] & 0xff) == 0xb0;
            if (valid) {
                // Only exactly 1 counts as a request; any other byte is false.
                this.connectionRequested = (int) data[6] == 1;
                // The byte is passed signed, so values 0 and 1 are recognised and everything else
                // falls back to BondableFunctional.
                this.mode = BondMode.fromValue(data[5]);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when raw is shorter than 7 bytes or lacks the header.
     */
    static final DeviceInfo fromBytes(String address, int channel, byte[] raw) {
        DeviceInfo dip = new DeviceInfo(address, channel);
        if (!dip.parse(raw))
            return null;
        return dip;
    }
}
