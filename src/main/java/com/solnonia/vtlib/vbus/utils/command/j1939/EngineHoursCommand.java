/*
 * Reads the engine hour total: the base class parses the reply into buffer, and
 * performCalculations turns its first four bytes into hours for both getters.
 */
package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.vtlib.model.impl.VbusData;

public class EngineHoursCommand extends ObdCommand
{
    private double engineHours = 0;

    public EngineHoursCommand()
    {
        super("00FEE5 1");
    }

    @Override
    protected void performCalculations()
    {
        // Bytes 0 to 3 form a little-endian 32-bit count in 0.05 h steps, e.g. 0x10, 0x27, 0, 0 is
        // 10000 counts, giving 500.0 hours.
        engineHours = (buffer.get(3) * 256 * 256 * 256 + buffer.get(2) * 256 * 256 + buffer.get(1) * 256 + buffer.get(0));
        engineHours *= 0.05;
    }

    @Override
    public String getFormattedResult()
    {
        return String.valueOf(engineHours);
    }

    /**
     * @return the metric value measured.
     */
    public String getCalculatedResult()
    {
        return String.valueOf(engineHours);
    }

    /**
     * @return the relative field this command is supposed to set.
     */
    public String getName()
    {
        return VbusData.Companion.getEngineHoursKey();
    }

}
