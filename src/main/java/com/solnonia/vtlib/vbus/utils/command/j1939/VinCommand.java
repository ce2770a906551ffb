/*
 * Reads the VIN: fillBuffer strips the reply's framing and turns hex pairs into byte values, and
 * performCalculations turns those values into characters, dropping filler and control bytes, to
 * build vin.
 */
package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

public class VinCommand extends ObdCommand
{
    private String vin = "";

    public VinCommand()
    {
        super("00FEEC 3");
    }

    @Override
    protected void performCalculations()
    {
        StringBuilder builder = new StringBuilder();
        for (Integer aBuffer : buffer)
        {
            // Bytes equal to 0x2A are left out of the VIN.
            if (aBuffer != 0x2A)
            {
                builder.append((char) aBuffer.intValue());
            }
        }

        // Removes any character from 0x00 to 0x1F that made it through, such as zero padding.
        vin = builder.toString().replaceAll("[\\x00-\\x1F]", "");
    }

    @Override
    protected void fillBuffer()
    {
        // Drops the first three characters, then removes every 01:, 02: and 03: marker so only hex
        // pairs remain for the check below.
        rawData = rawData.substring(3);
        rawData = rawData.replaceAll("0[1-3]:", "");
        if (!rawData.matches("([0-9A-F])+"))
        {
            throw new NonNumericResponseException(rawData);
        }

        //read each byte as two hex chars, skipping 0xFF
        buffer.clear();
        String value;
        for (int i = 0, end = 2; end <= rawData.length(); i = end, end += 2)
        {
            value = "0x" + rawData.substring(i, end);

            // FF pairs never enter buffer, so performCalculations never sees them.
            if (!value.equals("0xFF"))
            {
                buffer.add(Integer.decode(value));
            }
        }
    }

    @Override
    public String getFormattedResult()
    {
        return vin;
    }

    @Override
    public String getCalculatedResult()
    {
        return vin;
    }

    @Override
    public String getName()
    {
        return VbusData.Companion.getVinKey();
    }


}
