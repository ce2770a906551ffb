package com.solnonia.fmcsa.eldfile;

import com.solnonia.hos.exemptions.ReportFormatter;
import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;

import org.joda.time.Duration;

public final class EventChecksum {

    /**
     * Builds the 8-bit event data check for one event: the sum of character values over every
     * formatted field, reduced and scrambled by scrambleByte, as two upper-case hex digits. The
     * previousEvent argument may be null.
     */
    public final String eventChecksum(IDriverHistory h, IDriverHistory previousEvent, boolean isSecondarySignal) {
        int e = h.getEventType().getType() + 0;

        if (h.getEventType() == EventType.Certify) {
            // Certify events add their index in place of an event code, capped at 9.
            e += Math.min(h.getIndex(), 9);
        } else {
            e += h.getEventType().getCode(); // event code
        }

        e += wordChecksum(h.getEventTime().toString("MMddyy")); // date
        e += wordChecksum(h.getEventTime().toString("HHmmss")); // time

        // Type 6 events never carry the secondary-signal mark on distance and engine hours.
        // Odometer and speed below still use the raw flag.
        boolean sign = isSecondarySignal && h.getEventType().getType() != 6;

        if (h.getEventType().getType() != 1 && h.getEventType().getType() != 2 && h.getEventType().getType() != 3) {

            e += wordChecksum(ReportFormatter.INSTANCE.formatLargeDistance(h.getHeading(), sign));
            e += wordChecksum(ReportFormatter.INSTANCE.formatTotalEngineHours(h.getTotalDuration(), sign));

        } else {

            // event types 1-3 use the distance and engine hours elapsed since the previous event
            double prevMiles = previousEvent != null ? previousEvent.getHeading() : 0d;
            // With no previous event, both baselines are zero, so the elapsed values equal the
            // event's own totals.
            Duration prevHours = previousEvent != null ? previousEvent.getTotalDuration() : null;
            if (prevHours == null) {
                prevHours = Duration.ZERO;
            }

            double elapsedMiles = h.getHeading() - prevMiles;
            Duration elapsedEngineHours = h.getTotalDuration().minus(prevHours);

            e += wordChecksum(ReportFormatter.INSTANCE.formatDistance(elapsedMiles, sign));
            e += wordChecksum(ReportFormatter.INSTANCE.formatEngineHours(elapsedEngineHours, sign));
        }

        e += wordChecksum(ReportFormatter.INSTANCE.formatValueOrCode(h.getLatitude(), isSecondarySignal));
        e += wordChecksum(ReportFormatter.INSTANCE.formatValueOrCode(h.getLongitude(), isSecondarySignal));
        e += wordChecksum(h.getEngineSerial()); // CMV power unit number
        e += wordChecksum(h.getUsername()); // ELD username
        e = scrambleByte(e); // circular shift and XOR

        return ReportFormatter.INSTANCE.toUpperHexByte(e);
    }

    /**
     * Adds charValue over every character, for example "AB1" = 17 + 18 + 1 = 36. An empty string
     * gives 0.
     */
    public final int wordChecksum(String word) {
        int sum = 0;

        int length = word.length();
        for (int i = 0; i < length; i++) {
            char c = word.charAt(i);
            sum += charValue(c);
        }

        return (sum);
    }

    private final int scrambleByte(int w) {
        // Only the low byte of the running sum is kept before the rotate and XOR.
        return (int) (((checksumByte(w & 0xFF)) & 0xFF));
    }

    public final int checksumByte(int w) {
        // rotateByte can leave bits above bit 7, and the final mask drops them. For example, 0x81
        // rotates to 0x0C, and 0x0C ^ 0x96 = 0x9A.
        return (int) ((rotateByte(w, 3) ^ 0x96) & 0xFF);
    }

    // rotates each byte of the 16-bit word, then XORs the word with 0x969C
    public final int checksumWord(int w) {
        // Masking first keeps the shift below from bringing bits above bit 15 into the high byte.
        w = w & 0xFFFF;
        int lo = rotateByte(w & 0xFF, 3);
        int hi = rotateByte(w >> 8, 3);
        return ((hi << 8) & 0xFF00 | (lo & 0x00FF)) ^ 0x969C;
    }

    /**
     * Digits map to 0-9, 'A'-'Z' to 17-42 and 'a'-'z' to 49-74. Every other character, including
     * punctuation and spaces, counts as 0.
     */
    private final int charValue(char c) {
        return Character.isDigit(c) ? c - 48 : Character.isLetter(c) && Character.isUpperCase(c)
                ? c - 65 + 17 : Character.isLetter(c) && Character.isLowerCase(c) ? c - 97 + 49 : 0;
    }

    // circular left shift within the low byte
    private final int rotateByte(int w, int i) {
        w = w & 0xFF;
        return (w << i) | (w >>> (8 - i));
    }

}
