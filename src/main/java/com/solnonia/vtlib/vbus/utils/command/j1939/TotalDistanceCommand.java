/*
 * Reads total distance: bytes 4 to 7 of the parsed reply become kilometres in totalDistance, and
 * the getters report that value, or miles from getDistanceValue when the base class's
 * useImperialUnits flag is set.
 */
package com.solnonia.vtlib.vbus.utils.command.j1939;

import com.github.pires.obd.commands.ObdCommand;
import com.solnonia.hos.exemptions.UnitConstants;
import com.solnonia.vtlib.model.impl.VbusData;

import java.util.Locale;

public class TotalDistanceCommand extends ObdCommand
{
    private double totalDistance = 0;

    public TotalDistanceCommand()
    {
        super("00FEE0 1");
    }

    @Override
    protected void performCalculations()
    {
        // Little-endian 32-bit count scaled by 0.125: bytes 0x40, 0x1F, 0, 0 in positions 4 to 7
        // give 8000 * 0.125 = 1000.0 km.
        totalDistance = (buffer.get(7) * 256 * 256 * 256 + buffer.get(6) * 256 * 256 + buffer.get(5) * 256 + buffer.get(4));
        totalDistance *= 0.125;
    }

    @Override
    public String getFormattedResult()
    {
        // %.0f rounds to whole units, so 1000.4 km prints as "1000 km", while getCalculatedResult
        // keeps the fraction.
        return useImperialUnits
                ? String.format(Locale.US, "%.0f%s", getDistanceValue(), getResultUnit())
                : String.format(Locale.US, "%.0f%s", totalDistance, getResultUnit());
    }

    /**
     * @return the calculated value, in imperial units when enabled.
     */
    public String getCalculatedResult()
    {
        return useImperialUnits ? String.valueOf(getDistanceValue()) : String.valueOf(totalDistance);
    }

    /**
     * @return the relative field this command is supposed to set.
     */
    public String getName()
    {
        return VbusData.Companion.getTotalDistanceKey();
    }


    /**
     * @return the result of the command converted to imperial units.
     */
    public float getDistanceValue()
    {
        // The converted value is narrowed to float, so in imperial mode getCalculatedResult shows
        // float precision.
        return Double.valueOf(totalDistance * UnitConstants.INSTANCE.getKmToMiles()).floatValue();
    }

    @Override
    public String getResultUnit()
    {
        return useImperialUnits ? " miles" : " km";
    }
}
