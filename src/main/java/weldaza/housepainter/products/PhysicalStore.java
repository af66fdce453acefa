/*
 * Holds one store of a vendor, with its name, tag and location and the products it stocks.
 */
package weldaza.housepainter.products;

import java.util.ArrayList;

public class PhysicalStore
{
    public Vendor vendor;
    public String name;
    public String tag;
    public String location;

    public PhysicalStore(String[] details) {
    }

    public ArrayList<Product> products()
    {
        return null;
    }
}
