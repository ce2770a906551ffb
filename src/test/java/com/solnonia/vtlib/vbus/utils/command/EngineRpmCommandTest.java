/*
 * Feeds EngineRpmCommand a canned reply and checks both the request it writes and the RPM it
 * decodes.
 */
package com.solnonia.vtlib.vbus.utils.command;

import static org.junit.Assert.assertEquals;

import com.solnonia.vtlib.vbus.utils.command.engine.EngineRpmCommand;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/** An ELM327 J1939 engine speed reply decodes to RPM: two bytes, low first, in quarter-RPM steps. */
public class EngineRpmCommandTest {

    @Test
    public void decodesEngineSpeedReply() throws Exception {
        EngineRpmCommand command = new EngineRpmCommand();
        ByteArrayOutputStream sent = new ByteArrayOutputStream();

        // The data bytes 40 and 1F, read low first, give 0x1F40 = 8000 quarter steps, which is
        // 2000 RPM; the trailing > is the prompt that ends the reply.
        command.run(new ByteArrayInputStream("BE1 0 40 1F\r>".getBytes()), sent);

        assertEquals("BE 1\r", sent.toString());
        assertEquals("2000", command.getCalculatedResult());
    }
}
