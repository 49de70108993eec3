/*
 * Checks that PayRequest survives a toJSON and fromJSON round trip, except for the server fields,
 * that copyToBuilder yields an independent copy, and that fromJSON returns null for text that is
 * not a JSON object.
 */
package com.galnotra.sdk.uni.inde.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class PayRequestTest {

    private static PayRequest fullRequest() {
        // A serial of 3000000000 is above the int range, so the round trip proves it is kept as a
        // long.
        return new PayRequest.Builder().setOrderId("order-1").setPrice(600).setExchangeRate(6.5)
                .setUnit("CNY").setItemId("gold.100").setItemIdSerial(3000000000L).setItemName("Gold")
                .setItemDesc("100 gold").setCoinIconPath("icons/gold.png").setExtension("ext")
                .setInternalItemId("internal-7").setServerName("Server 1").setServerId("s1").build();
    }

    @Test
    public void roundTripsThroughJsonButForServer() {
        PayRequest back = PayRequest.fromJSON(fullRequest().toJSON().toString());
        assertEquals("order-1", back.getOrderId());
        assertEquals(600, back.getPrice());
        assertEquals(6.5, back.getExchangeRate(), 0);
        assertEquals("CNY", back.getUnit());
        assertEquals("gold.100", back.getItemId());
        assertEquals(3000000000L, back.getItemIdSerial());
        assertEquals("Gold", back.getItemName());
        assertEquals("100 gold", back.getItemDesc());
        assertEquals("icons/gold.png", back.getCoinIconPath());
        assertEquals("ext", back.getExtension());
        assertEquals("internal-7", back.getInternalItemId());
        // fromJSON does not restore server name or id, so both come back null.
        assertNull(back.getServername());
        assertNull(back.getServerId());
    }

    @Test
    public void copyToBuilderLeavesOriginalAlone() {
        PayRequest original = fullRequest();
        // The copy keeps fields it does not set, such as the server name, and its changes to price
        // and server id leave the original at 600 and s1.
        PayRequest copy = original.copyToBuilder().setPrice(1).setServerId("s2").build();
        assertEquals(1, copy.getPrice());
        assertEquals("Server 1", copy.getServername());
        assertEquals(600, original.getPrice());
        assertEquals("s1", original.getServerId());
    }

    @Test
    public void textThatIsNoJsonObjectGivesNull() {
        // A JSON array is valid JSON but not an object, and it gives null rather than an
        // exception.
        assertNull(PayRequest.fromJSON("[1, 2]"));
    }
}
