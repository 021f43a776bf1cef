/*
 * Holds the subscription product ids. Other classes read entries by position, e.g. getAllSkus
 * index 1 and 2, so reordering these lists changes their discounts and labels.
 */
package com.lansaza.shaderapp.billing;

import java.util.Arrays;
import java.util.List;

public final class SkuLists {
    public static final String[] monthlySkus = new String[] { "shader_sub_monthly" };

    public static List<String> getAllSkus() {
        return Arrays.asList("shader_sub_monthly",
                "shader_sub_3_months",
                "shader_sub_yearly");
    }

    public static String[] getMonthlySkus() {
        return monthlySkus;
    }

    public static List<String> getDiscountSkus() {
        return Arrays.asList("shader_sub_3_months",
                "shader_sub_yearly");
    }
}
