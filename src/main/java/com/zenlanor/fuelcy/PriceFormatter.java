/*
 * Formats chart values as prices with three decimals and thousands grouping, so 1234.5 becomes
 * "1,234.500" under an English locale.
 */
package com.zenlanor.fuelcy;

import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.DecimalFormat;

public class PriceFormatter extends ValueFormatter
{

    private DecimalFormat priceFormat;

    PriceFormatter()
    {
        priceFormat = new DecimalFormat("###,###,##0.000");
    }

    @Override
    public String getFormattedValue(float value)
    {
        return priceFormat.format(value);
    }
}
