/*
 * Reads engine RPM through the base class's reply parsing and stores it under the same key as
 * EngineRpmCommand.
 */
package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class EngineSpeedCommand extends ObdCommand
{
    private int rpm = -1;

    public EngineSpeedCommand()
    {
        super("00F004 1");
    }

    @Override
    protected void performCalculations()
    {
        // Bytes 3 and 4 are a little-endian count in 1/8 RPM steps: 0x00, 0x3E gives 15872 / 8 =
        // 1984 RPM.
        rpm = (buffer.get(4) * 256 + buffer.get(3)) / 8;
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
