package com.solnonia.vtlib.vbus.utils.command.engine;

import com.github.pires.obd.a.a_2;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class EngineRpmCommand extends a_2
{
    private int rpm = -1;

    public EngineRpmCommand()
    {
        super("BE 1");
    }

    @Override
    protected void a()
    {
        // Two bytes, low byte first, in quarter-RPM steps: bytes 0x40 0x1F give (31*256+64)/4 =
        // 2000. Integer division drops any remainder.
        rpm = (a.get(1) * 256 + a.get(0)) / 4;
    }

    @Override
    protected void b()
    {
        d = d.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        d = d.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // Drops the first four hex characters left after cleanup; a reply shorter than four
        // characters throws StringIndexOutOfBoundsException here.
        d = d.substring(4);
        if (!d.matches("([0-9A-F])+"))
        {
            throw new NonNumericResponseException(d);
        }

        //read each byte as two hex chars
        a.clear();
        // Two characters per byte; a trailing odd character is ignored.
        for (int i = 0, end = 2; end <= d.length(); i = end, end += 2)
        {
            a.add(Integer.decode("0x" + d.substring(i, end)));
        }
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
