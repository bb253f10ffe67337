// Stand-in for Google Mobile Ads' reward, which a played ad hands to its listener.
package com.google.android.gms.ads.reward;

/**
 * No getType or getAmount, unlike the library.
 */
public class RewardItem {
    private final String type;
    private final int amount;

    RewardItem(String type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    @Override
    public String toString() {
        return amount + " " + type;
    }
}
