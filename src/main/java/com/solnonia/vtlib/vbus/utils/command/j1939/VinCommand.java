package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.a.a_2;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

public class VinCommand extends a_2
{
    private String vin = "";

    public VinCommand()
    {
        super("00FEEC 3");
    }

    @Override
    protected void a()
    {
        StringBuilder builder = new StringBuilder();
        for (Integer aBuffer : a)
        {
            // Bytes equal to 0x2A are dropped, and control characters 0x00 to 0x1F are stripped
            // after the bytes become characters.
            if (aBuffer != 0x2A)
            {
                builder.append((char) aBuffer.intValue());
            }
        }

        vin = builder.toString().replaceAll("[\\x00-\\x1F]", "");
    }

    @Override
    protected void b()
    {
        // Drops the first three characters, then the "01:" to "03:" frame prefixes, so three
        // frames' hex joins into one string.
        d = d.substring(3);
        d = d.replaceAll("0[1-3]:", "");
        if (!d.matches("([0-9A-F])+"))
        {
            throw new NonNumericResponseException(d);
        }

        //read each byte as two hex chars, skipping 0xFF
        a.clear();
        String value;
        for (int i = 0, end = 2; end <= d.length(); i = end, end += 2)
        {
            value = "0x" + d.substring(i, end);

            // 0xFF bytes are skipped rather than stored, so they never reach the character
            // conversion.
            if (!value.equals("0xFF"))
            {
                a.add(Integer.decode(value));
            }
        }
    }

    @Override
    public String e()
    {
        return vin;
    }

    @Override
    public String f()
    {
        return vin;
    }

    @Override
    public String h()
    {
        return VbusData.Companion.getVinKey();
    }


}
