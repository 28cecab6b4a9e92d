// Stand-in for the in-app billing helper's purchase, part of the billing stand-in (see IabHelper).
package fenvedex.tools.xmascountdown.helpers;

public class Purchase {

    private final String sku;
    private final int purchaseState;

    public Purchase(String sku, int purchaseState) {
        this.sku = sku;
        this.purchaseState = purchaseState;
    }

    public String getSku() {
        return sku;
    }

    public int getPurchaseState() {
        return purchaseState;
    }
}
