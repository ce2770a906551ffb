package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.a.a_2;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class EngineSpeedCommand extends a_2
{
    private int rpm = -1;

    public EngineSpeedCommand()
    {
        super("00F004 1");
    }

    @Override
    protected void a()
    {
        // Bytes 3 and 4, low byte first, in eighth-RPM steps: 0x80 0x3E gives 16000/8 = 2000,
        // truncated by integer division.
        rpm = (a.get(4) * 256 + a.get(3)) / 8;
    }

    @Override
    public String e()
    {
        return String.format(Locale.US, "%d%s", rpm, g());
    }

    @Override
    public String f()
    {
        return String.valueOf(rpm);
    }

    @Override
    public String h()
    {
        return VbusData.Companion.getEngineRpmKey();
    }

    @Override
    public String g()
    {
        return " RPM";
    }

}
