// Stand-in for Google Play Billing (com.android.billingclient.api): a purchase. The project only names
// the type (as the purchase handed to its purchase-result handlers); no purchase is ever made here.
package com.android.billingclient.api;

public class Purchase {
    /**
     * The only constructor here is private and takes no arguments. Play Billing's Purchase has a
     * public constructor taking the purchase JSON and signature, so no purchase can be built here.
     */
    private Purchase() {
    }
}
