/*
 * Holds one SPN event definition as final values built through DefinitionBuilder. The builder
 * takes the required sensor number in its constructor, checks each optional field in its setter
 * with Preconditions, which throws IllegalArgumentException when out of range, and build() copies
 * the current values into a new instance. Fields never set stay 0, and build() checks nothing
 * further.
 */
package com.pt.sdk;

import com.google.common.base.Preconditions;

public class SPNEventDefinitionParam {

    /*
    * Sensor no. The allowed value is 0-7.
    * */
    public final Integer sen;

    /*
    * SPN (Optional)
    * */
    public final Integer spn;

    /*
    * Report Mode
    * Allowed value- 0-3
    * */
    public final Integer mode;

    /*
    * Timer
    * Allowed value 0-3600.
    * */
    public final Integer timer;

    /*
    * Event value
    * */
    public final Integer value;

    /*
    * PGN for CAN1 SPN (optional)
    * */
    public final Integer pgn;

    /*
    * Vehicle Address for CAN1 SPN (optional)
    * */
    public final Integer address;

    /*
    * Start Byte (Optional)
    * */
    public final Integer start_byte;

    /*
    * Start Bit (Optional)
    * */
    public final Integer start_bit;

    /*
    * Length of SPN Data (Optional)
    * */
    public final Integer length;

    /**
     * Private, so instances come only from DefinitionBuilder.build().
     */
    private SPNEventDefinitionParam(DefinitionBuilder builder) {
        sen = builder.sen;
        spn = builder.spn;
        mode = builder.mode;
        timer = builder.timer;
        value = builder.value;
        pgn = builder.pgn;
        address = builder.address;
        start_byte = builder.start_byte;
        start_bit = builder.start_bit;
        length = builder.length;
    }

    /**
     * Mutable; each build() copies the values at that moment, so one builder can yield several
     * definitions.
     */
    public static class DefinitionBuilder{
        Integer sen = 0;
        Integer spn = 0;
        Integer mode = 0;
        Integer timer = 0;
        Integer value = 0;
        Integer pgn = 0;
        Integer address = 0;
        Integer start_byte = 0;
        Integer start_bit = 0;
        Integer length = 0;

        public DefinitionBuilder(Integer sen) {
            // Unboxing a null sen throws NullPointerException before the range check; for example
            // 7 passes and 8 throws.
            Preconditions.checkArgument(sen >= 0 && sen < 8, "Allowed value 0-7");
            this.sen = sen;
        }

        public DefinitionBuilder setSpn(Integer spn) {
            Preconditions.checkArgument(spn >= 0 && spn < 10000, "Allowed value 0-9999");
            this.spn = spn;
            return this;
        }

        public DefinitionBuilder setMode(Integer mode) {
            Preconditions.checkArgument(mode >= 0 && mode < 4, "Allowed value 0-3");
            this.mode = mode;
            return this;
        }

        public DefinitionBuilder setTimer(Integer timer) {
            Preconditions.checkArgument(timer >= 0 && timer < 3601, "Allowed value 0-3600");
            this.timer = timer;
            return this;
        }

        public DefinitionBuilder setValue(Integer value) {
            // Only negatives are rejected, so any int from 0 to Integer.MAX_VALUE passes.
            Preconditions.checkArgument(value >= 0, "Allowed value 0-0xFFFFFFFF");
            this.value = value;
            return this;
        }

        public DefinitionBuilder setPgn(Integer pgn) {
            Preconditions.checkArgument(pgn >= 0 && pgn < 65536, "Allowed value 0-65535");
            this.pgn = pgn;
            return this;
        }

        public DefinitionBuilder setAddress(Integer address) {
            // The upper bound is exclusive: 253255 passes and 253256 throws.
            Preconditions.checkArgument(address >= 0 && address < 253256, "Allowed value 0-253255");
            this.address = address;
            return this;
        }

        public DefinitionBuilder setStartByte(Integer startByte) {
            // Unlike most fields, 0 is rejected here; the accepted range starts at 1.
            Preconditions.checkArgument(startByte >= 1 && startByte < 9, "Allowed value 1-8");
            this.start_byte = startByte;
            return this;
        }

        public DefinitionBuilder setStartBit(Integer startBit) {
            Preconditions.checkArgument(startBit >= 0 && startBit < 9, "Allowed value 0-8");
            this.start_bit = startBit;
            return this;
        }

        public DefinitionBuilder setLength(Integer length) {
            // 1 through 64 pass; 0 and 65 throw.
            Preconditions.checkArgument(length >= 1 && length < 65, "Allowed value 1-64");
            this.length = length;
            return this;
        }

        public SPNEventDefinitionParam build() {
            return new SPNEventDefinitionParam(this);
        }
    }
}
