// Stand-in for Google Play in-app billing v3 helper's Inventory (Play Store service, no registry serves it).
package com.bp.sdkplatform.billing;

import java.util.ArrayList;
import java.util.List;

public class Inventory {
    List<Purchase> mPurchases = new ArrayList<Purchase>();

    public List<Purchase> getAllPurchases() {
        return new ArrayList<Purchase>(mPurchases);
    }
}
