/*
 * Searches the vendors held in allVendors for stores stocking a product, vendors selling it or a
 * colour-equivalent, and products matching a chart colour. Each method walks allVendors in order
 * and builds a new list, so results follow vendor order. Colour checks go to ColourChartManager.
 */
package weldaza.housepainter.products;

import java.util.ArrayList;

import weldaza.housepainter.colourchart.ChartColour;
import weldaza.housepainter.colourchart.ColourChartManager;

public class Finder
{
    /**
     * Must be set before any search, since every method iterates it directly.
     */
    public ArrayList<Vendor> allVendors;

    public ArrayList<PhysicalStore> allStoresWithProduct(Product p)
    {
        ArrayList<PhysicalStore> results = new ArrayList<>();
        for (Vendor v: allVendors)
        {
            for (PhysicalStore s: v.allStores)
            {
                // Product does not override equals, so contains matches only the same instance.
                if (s.products().contains(p))
                {
                    results.add(s);
                }
            }
        }
        return results;
    }

    public ArrayList<Vendor> allVendorsWithProduct(Product p, boolean allowEquivalent)
    {
        ArrayList<Vendor> results = new ArrayList<>();
        for (Vendor v: allVendors)
        {
            // An exact hit skips the equivalence scan, so each vendor is added at most once.
            if (v.allProducts.contains(p))
            {
                results.add(v);
            }
            else if (allowEquivalent)
            {
                for (Product p2 : v.allProducts)
                {
                    if (ColourChartManager.ChartColoursMatchingColour(p.chartColour, p2.chartColour))
                    {
                        results.add(v);
                        // One matching product is enough to list the vendor
                        break;
                    }
                }
            }
        }
        return results;
    }

    public ArrayList<Product> allMatchingProducts(ChartColour cc, boolean allowEquivalent)
    {
        ArrayList<Product> results = new ArrayList<>();
        for(Vendor v: allVendors)
        {
            for (Product p : v.allProducts)
            {
                // The else-if keeps a product that is both equal and matching from being added
                // twice.
                if (ColourChartManager.ChartColoursEqual(cc, p.chartColour))
                {
                    results.add(p);
                }
                else if (allowEquivalent && ColourChartManager.ChartColoursMatchingColour(p.chartColour, cc))
                {
                    results.add(p);
                }
            }
        }
        return results;
    }
}
