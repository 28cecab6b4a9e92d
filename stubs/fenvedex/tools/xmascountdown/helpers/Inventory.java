// Stand-in for the in-app billing helper's inventory, part of the billing stand-in (see IabHelper):
// there is no billing service here, so it owns nothing.
package fenvedex.tools.xmascountdown.helpers;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }

    public Purchase getPurchase(String sku) {
        return null;
    }
}
