package com.solnonia.vtlib.vbus.utils.command.engine;

import com.github.pires.obd.a.a_2;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class VehicleSpeedCommand extends a_2
{
    private double speed = 0;

    public VehicleSpeedCommand()
    {
        super("54 1");
    }

    @Override
    protected void a()
    {
        // Byte 0 is scaled by 0.805 before storing, so a raw 100 becomes 80.5.
        speed = (a.get(0));
        speed *= 0.805;
    }

    @Override
    protected void b()
    {
        d = d.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        d = d.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // Same cleanup as the RPM command: whitespace, "BUS INIT" and dots are removed, then four
        // leading characters are dropped.
        d = d.substring(4);
        if (!d.matches("([0-9A-F])+"))
        {
            throw new NonNumericResponseException(d);
        }

        //read each byte as two hex chars
        a.clear();
        for (int i = 0, end = 2; end <= d.length(); i = end, end += 2)
        {
            a.add(Integer.decode("0x" + d.substring(i, end)));
        }
    }

    @Override
    public String e()
    {
        // When c is set the value is shown converted through getSpeedValue with " mph"; otherwise
        // the stored value with " km/h", both to two decimals.
        return c
                ? String.format(Locale.US, "%.2f%s", getSpeedValue(), g())
                : String.format(Locale.US, "%.2f%s", speed, g());
    }

    /**
     * @return the calculated value, in imperial units when enabled.
     */
    public String f()
    {
        return c ? String.valueOf(getSpeedValue()) : String.valueOf(speed);
    }

    /**
     * @return the relative field this command is supposed to set.
     */
    public String h()
    {
        return VbusData.Companion.getSpeedKey();
    }


    /**
     * @return the result of the command converted to imperial units.
     */
    public float getSpeedValue()
    {
        // Rounded to float, so f() shows float precision rather than double.
        return Double.valueOf(speed * UnitConstants.INSTANCE.getKmToMiles()).floatValue();
    }

    @Override
    public String g()
    {
        return c ? " mph" : " km/h";
    }
}
