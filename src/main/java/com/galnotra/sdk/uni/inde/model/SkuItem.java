/*
 * Holds one product's title, description, formatted price, id and type code. Setters change these
 * fields freely, and toJSON serializes them into a JSONObject with snake_case keys.
 */
package com.galnotra.sdk.uni.inde.model;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuItem {
    private String title;
    private String description;
    private String formatPrice;
    private String productId;
    private int itemType;
    /**
     * The type codes for itemType. The constructor and setter accept any int without checking it
     * against these.
     */
    public final static int TYPE_UNKNOWN = -1;
    public final static int TYPE_INAPP = 0;
    public final static int TYPE_SUBSCRIPTION = 1;

    public SkuItem(String title, String description, String formatPrice, String productId, int itemType){
        this.title = title;
        this.description = description;
        this.formatPrice = formatPrice;
        this.productId = productId;
        this.itemType = itemType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getFormatPrice() {
        return formatPrice;
    }

    public void setFormatPrice(String formatPrice) {
        this.formatPrice = formatPrice;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Null string fields are left out rather than written as JSON null, while item_type is always
     * written. For example, a null description with itemType 0 gives no "description" key and
     * "item_type":0. If a put throws, the exception is printed and the partly filled object is
     * still returned.
     */
    public JSONObject toJSON(){
        JSONObject jsonObject  = new JSONObject();
        try {
            if (title != null) {
                jsonObject.put("title", title);
            }
            if (description != null) {
                jsonObject.put("description", description);
            }
            if (formatPrice != null) {
                jsonObject.put("format_price", formatPrice);
            }
            if (productId != null) {
                jsonObject.put("product_id", productId);
            }
            jsonObject.put("item_type", itemType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
