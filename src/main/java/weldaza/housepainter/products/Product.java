package weldaza.housepainter.products;

import weldaza.housepainter.colourchart.ChartColour;

/**
 * There is no equals override, so list lookups match only the same instance.
 */
public class Product
{
    int bitmap; // Colour bitmap *to some level of detail*
    String chartName;
    ChartColour chartColour;
    String name;
}
