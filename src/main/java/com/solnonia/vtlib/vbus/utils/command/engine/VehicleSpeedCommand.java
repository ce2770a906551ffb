package com.solnonia.vtlib.vbus.utils.command.engine;

import com.github.pires.obd.commands.ObdCommand;
import com.github.pires.obd.exceptions.NonNumericResponseException;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class VehicleSpeedCommand extends ObdCommand
{
    private double speed = 0;

    public VehicleSpeedCommand()
    {
        super("54 1");
    }

    @Override
    protected void performCalculations()
    {
        // Byte 0 is scaled by 0.805 before storing, so a raw 100 becomes 80.5.
        speed = (buffer.get(0));
        speed *= 0.805;
    }

    @Override
    protected void fillBuffer()
    {
        rawData = rawData.replaceAll("\\s", "");//removes all [ \t\n\x0B\f\r]
        rawData = rawData.replaceAll("(BUS INIT)|(BUSINIT)|(\\.)", "");
        // Same cleanup as the RPM command: whitespace, "BUS INIT" and dots are removed, then four
        // leading characters are dropped.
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
        // When c is set the value is shown converted through getSpeedValue with " mph"; otherwise
        // the stored value with " km/h", both to two decimals.
        return useImperialUnits
                ? String.format(Locale.US, "%.2f%s", getSpeedValue(), getResultUnit())
                : String.format(Locale.US, "%.2f%s", speed, getResultUnit());
    }

    /**
     * @return the calculated value, in imperial units when enabled.
     */
    public String getCalculatedResult()
    {
        return useImperialUnits ? String.valueOf(getSpeedValue()) : String.valueOf(speed);
    }

    /**
     * @return the relative field this command is supposed to set.
     */
    public String getName()
    {
        return VbusData.Companion.getSpeedKey();
    }


    /**
     * @return the result of the command converted to imperial units.
     */
    public float getSpeedValue()
    {
        // Rounded to float, so getCalculatedResult() shows float precision rather than double.
        return Double.valueOf(speed * UnitConstants.INSTANCE.getKmToMiles()).floatValue();
    }

    @Override
    public String getResultUnit()
    {
        return useImperialUnits ? " mph" : " km/h";
    }
}
