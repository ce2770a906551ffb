package com.solnonia.vtlib.vbus.utils.command.j1939;

import android.os.SystemClock;

import com.github.pires.obd.commands.protocol.ObdProtocolCommand;

import java.io.IOException;
import java.io.InputStream;

/**
 * probe command.
 */
public class DeviceProbeCommand extends ObdProtocolCommand
{
    /**
     * <p>Constructor for DeviceProbeCommand.</p>
     *
     * param urc a {@link java.lang.String} object.
     */
    public DeviceProbeCommand(String urc)
    {
        super(urc);
    }

    @Override
    public String getFormattedResult()
    {
        return getResult();
    }

    @Override
    public void readRawData(InputStream in) throws IOException
    {
        // wait up to five times one second for data, then read what is available
        StringBuilder res = new StringBuilder();
        // Up to five one-second polls, so a silent device blocks this thread for about five
        // seconds before d ends up empty.
        int attempts = 5;

        while (attempts > 0)
        {
            int available = in.available();
            if (available > 0)
            {
                byte[] data = new byte[available];
                int read = in.read(data);

                if (read > 0)
                {
                    // Decodes with the platform default charset, then appends at most read
                    // characters.
                    res.append(new String(data), 0, read);
                }
                // Only the first chunk that arrives is read; bytes arriving later are left in the
                // stream.
                break;
            }
            else
            {
                SystemClock.sleep(1000);
                attempts--;
            }
        }

        // strip SEARCHING and whitespace
        rawData = res.toString().replaceAll("SEARCHING", "");
        rawData = rawData.replaceAll("\\s", "");
    }

    @Override
    public String getName()
    {
        return "Probing Device...";
    }
}
