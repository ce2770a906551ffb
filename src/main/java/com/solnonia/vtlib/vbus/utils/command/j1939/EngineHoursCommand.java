package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.a.a_2;
import com.solnonia.vtlib.model.impl.VbusData;

public class EngineHoursCommand extends a_2
{
    private double engineHours = 0;

    public EngineHoursCommand()
    {
        super("00FEE5 1");
    }

    @Override
    protected void a()
    {
        // Four bytes, low byte first, in 0.05 steps: 0x00 0x00 0x01 0x00 gives 65536 * 0.05 =
        // 3276.8. The int sum overflows to negative when byte 3 is 0x80 or more.
        engineHours = (a.get(3) * 256 * 256 * 256 + a.get(2) * 256 * 256 + a.get(1) * 256 + a.get(0));
        engineHours *= 0.05;
    }

    @Override
    public String e()
    {
        return String.valueOf(engineHours);
    }

    /**
     * @return the metric value measured.
     */
    public String f()
    {
        return String.valueOf(engineHours);
    }

    /**
     * @return the relative field this command is supposed to set.
     */
    public String h()
    {
        return VbusData.Companion.getEngineHoursKey();
    }

}
