package com.zenlanor.fuelcy;

import java.text.DecimalFormat;

/**
 * Formats prices with grouping and three decimals, for example 1234.5 becomes "1,234.500".
 */
public class PriceFormatter extends d1.e_2
{

    private DecimalFormat priceFormat;

    PriceFormatter()
    {
        priceFormat = new DecimalFormat("###,###,##0.000");
    }
}
