/*
 * Reads engine speed in RPM: fillBuffer turns the adapter's hex reply into byte values in buffer,
 * then performCalculations combines two of those bytes into rpm, which both string getters report.
 */
package com.solnonia.vtlib.vbus.utils.command.engine;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class EngineRpmCommand extends ObdCommand
{
    /**
     * Stays -1 until a reply has been parsed, so the getters return -1 before the first successful
     * run.
     */
    private int rpm = -1;

    public EngineRpmCommand()
    {
        super("BE 1");
    }

    @Override
    protected void performCalculations()
    {
        // Little-endian 16-bit value in quarter-RPM steps: bytes 0x40, 0x1F give (31*256+64)/4 =
        // 8000/4 = 2000 RPM; integer division drops any remainder.
        rpm = (buffer.get(1) * 256 + buffer.get(0)) / 4;
    }

    @Override
    protected void fillBuffer()
    {
        rawData = rawData.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        rawData = rawData.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // The first four characters of the cleaned reply are dropped before the hex check; a
        // shorter reply makes substring throw, and an odd trailing character is ignored by the
        // pair loop.
        rawData = rawData.substring(4);
        if (!rawData.matches("([0-9A-F])+"))
        {
            throw new NonNumericResponseException(rawData);
        }

        //read each byte as two hex chars
        buffer.clear();
        for (int i = 0, end = 2; end <= rawData.length(); i = end, end += 2)
        {
            buffer.add(Integer.decode("0x" + rawData.substring(i, end)));
        }
    }

    @Override
    public String getFormattedResult()
    {
        return String.format(Locale.US, "%d%s", rpm, getResultUnit());
    }

    @Override
    public String getCalculatedResult()
    {
        return String.valueOf(rpm);
    }

    @Override
    public String getName()
    {
        return VbusData.Companion.getEngineRpmKey();
    }

    @Override
    public String getResultUnit()
    {
        return " RPM";
    }

}
