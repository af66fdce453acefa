/*
 * Holds a vendor's stores and products, which Finder scans directly.
 */
package weldaza.housepainter.products;

import java.io.File;
import java.util.ArrayList;

public class Vendor
{
    ArrayList<PhysicalStore> allStores;
    ArrayList<Product> allProducts;

    public Vendor(File details, File products)
    {
    }
}
