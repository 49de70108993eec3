/*
 * Checks that SkuItem.toJSON writes snake_case keys, leaves out the null description and writes
 * exactly four keys: title, format_price, product_id and item_type.
 */
package com.galnotra.sdk.uni.inde.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;

public class SkuItemTest {

    @Test
    public void jsonHasSnakeCaseKeysAndLeavesOutNullStrings() {
        JSONObject json = new SkuItem("Gold", null, "$0.99", "gold.100", SkuItem.TYPE_INAPP).toJSON();
        assertEquals("Gold", json.optString("title"));
        assertFalse(json.has("description"));
        assertEquals("$0.99", json.optString("format_price"));
        assertEquals("gold.100", json.optString("product_id"));
        assertEquals(SkuItem.TYPE_INAPP, json.optInt("item_type", -2));
        assertEquals(4, json.length());
    }
}
