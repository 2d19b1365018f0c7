/*
 * Pins dealPath: URL segments fill {placeholders} from left to right, unfilled placeholders stay
 * as written, and a null parameter string leaves the template unchanged.
 */
package com.quanovio.abilitycommon.util;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StringUtilsTest {

    @Test
    void placeholdersAreFilledInOrderFromUrlParams() {
        assertEquals("/order/1001/items/7",
                StringUtils.dealPath("/1001/7", "/order/{orderId}/items/{itemId}"));
        assertEquals("/order/1001/items/{itemId}",
                StringUtils.dealPath("/1001", "/order/{orderId}/items/{itemId}"));
        assertEquals("/order/{orderId}", StringUtils.dealPath(null, "/order/{orderId}"));
    }
}
