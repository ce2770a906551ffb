package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class WheelSpeedCommand extends ObdCommand
{
    private double wheelSpeed = 0;

    public WheelSpeedCommand()
    {
        super("00FEF1 1");
    }

    @Override
    protected void performCalculations()
    {
        // Bytes 1 and 2, low byte first, scaled by 1/256: 0x00 0x40 gives 16384/256 = 64.0.
        wheelSpeed = (buffer.get(2) * 256 + buffer.get(1));
        wheelSpeed *= 0.00390625;
    }

    @Override
    public String getFormattedResult()
    {
        // c chooses the converted value with " mph" over the stored value with " km/h", two
        // decimals either way.
        return useImperialUnits
                ? String.format(Locale.US, "%.2f%s", getWheelSpeedValue(), getResultUnit())
                : String.format(Locale.US, "%.2f%s", wheelSpeed, getResultUnit());
    }

    /**
     * @return the calculated value, in imperial units when enabled.
     */
    public String getCalculatedResult()
    {
        return useImperialUnits ? String.valueOf(getWheelSpeedValue()) : String.valueOf(wheelSpeed);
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
    public float getWheelSpeedValue()
    {
        return Double.valueOf(wheelSpeed * UnitConstants.INSTANCE.getKmToMiles()).floatValue();
    }

    @Override
    public String getResultUnit()
    {
        return useImperialUnits ? " mph" : " km/h";
    }
}
