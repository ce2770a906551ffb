/*
 * Checks EventChecksum's parts: the character sum of a word, the line check byte, the file check
 * word, and a whole event's check value, which is built from a proxy IDriverHistory whose getters
 * return fixed values.
 */
package com.solnonia.fmcsa.eldfile;

import static org.junit.Assert.assertEquals;

import com.solnonia.hos.model.IDriverHistory;
import com.solnonia.hos.model.impl.EventType;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The ELD output file's check values (49 CFR 395 appendix, 4.4.5): characters count as their
 * ASCII code minus 48 (letters and digits only), a line check byte is the low byte of the sum
 * rotated left 3 bits and XORed with 0x96, and the file check word rotates each byte left 3 bits
 * and XORs with 0x969C.
 */
@RunWith(RobolectricTestRunner.class)
public class EventChecksumTest {
    private final EventChecksum checksum = new EventChecksum();

    @Test
    public void wordChecksumCountsLettersAndDigitsOnly() {
        // 'A' is 65 - 48 = 17, 'B' is 18 and '1' is 1.
        assertEquals(17 + 18 + 1, checksum.wordChecksum("AB1"));
        // 'a' is 97 - 48 = 49 and 'z' is 122 - 48 = 74.
        assertEquals(49 + 74, checksum.wordChecksum("az"));
        // Spaces and punctuation add nothing, so the sum is 0.
        assertEquals(0, checksum.wordChecksum(" ,;-."));
    }

    @Test
    public void lineCheckRotatesTheLowByteAndXorsWith96() {
        // 0x81 = 10000001 rotates left 3 to 00001100 = 0x0C, and 0x0C ^ 0x96 = 0x9A. Likewise 36 =
        // 0x24 rotates to 0x21, and 0x21 ^ 0x96 = 0xB7.
        assertEquals(0x9A, checksum.checksumByte(0x81));
        assertEquals(0xB7, checksum.checksumByte(36));
        // Only the low byte of the running sum takes part in the line check.
        assertEquals(0x9A, checksum.checksumByte(0x181));
    }

    @Test
    public void fileCheckRotatesEachByteAndXorsWith969C() {
        // Each byte rotates on its own: 0x12 becomes 0x90 and 0x34 becomes 0xA1, and 0x90A1 ^
        // 0x969C = 0x063D. Zero rotates to zero, leaving 0x969C.
        assertEquals(0x063D, checksum.checksumWord(0x1234));
        assertEquals(0x969C, checksum.checksumWord(0));
        // Bits above 16 are dropped before the rotation.
        assertEquals(checksum.checksumWord(0x1234), checksum.checksumWord(0x71234));
    }

    /**
     * A Driving event with no previous event: type 1 + code 3, date "030524" 14, time "143015" 14,
     * 100 km "62" 8, 2.5 h "2.5" 7, latitude "45.50" 14, longitude "-75.25" 19, CMV "A1" 18, user
     * "jo" 121: sum 219 = 0xDB, rotated 0x6DE ^ 0x96, low byte 0x48.
     */
    @Test
    public void eventCheckSumsTheEventFieldsIntoOneHexByte() {
        Map<String, Object> values = new HashMap<>();
        values.put("getEventType", EventType.Driving);
        values.put("getEventTime", new DateTime(2024, 3, 5, 14, 30, 15, DateTimeZone.UTC));
        values.put("getHeading", 100.0);
        values.put("getTotalDuration", Duration.standardMinutes(150));
        values.put("getLatitude", 45.5);
        values.put("getLongitude", -75.25);
        values.put("getEngineSerial", "A1");
        values.put("getUsername", "jo");
        // The proxy answers each method by its name from values, so a getter not in the map
        // returns null.
        IDriverHistory event = (IDriverHistory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDriverHistory.class}, (proxy, method, args) -> values.get(method.getName()));

        // null is passed as the second argument, the no-previous-event case the Javadoc traces to
        // 0x48.
        assertEquals("48", checksum.eventChecksum(event, null, false));
    }
}
