/*
 * Computes a taxi fare from a distance in metres, using a flat base charge plus tiered
 * per-kilometre rates.
 */
package org.galdara.cg.utils;

public class CalculateUtil {

    static float startPrice = 10f;//起步价10元
    static float fuelPrice = 3f;//燃油附加费
    static float unitPrice = 2.4f;//单价

    public static float getTaxiFee(int distance) {
        float amount = 0f;
        if (distance < 2000) { //2公里以内
            amount = startPrice + fuelPrice;
        } else {
            if (distance < 25000) { //大于2公里小于25公里
                // Integer division drops part kilometres: 4500 m gives 2, so the fare is 10 + 3 +
                // 2 × 2.4 = 17.8.
                float price = (distance - 2000) / 1000;
                amount = startPrice + fuelPrice + price * unitPrice;
            } else { //大于25公里
                // 30000 m gives 5 × 3.1 = 15.5, added to 13 + 23 × 2.4 = 68.2, for 83.7.
                float price = (distance - 25000) / 1000 * 3.1f;
                amount = startPrice + fuelPrice + 23f * unitPrice + price;
            }
        }
        return amount;
    }
}
