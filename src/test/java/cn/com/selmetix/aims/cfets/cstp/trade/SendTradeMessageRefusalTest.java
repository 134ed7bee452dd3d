/*
 * Checks that SendTradeMessage returns false and writes the exact reason in four cases: empty
 * input, an unknown status, a known status that has no action, or an asset class and price model
 * that no processor takes. None of these cases needs a logged-on session.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import AIMS.MsgObj.MEMSOrder;

import org.junit.jupiter.api.Test;

/** The refusals of SendTradeMessage that need no session. */
class SendTradeMessageRefusalTest {

    private static void assertRefused(byte[] request, String expectedErr) throws Exception {
        // The buffer is seeded with text, so the equality check also proves that err is replaced
        // rather than appended to.
        StringBuilder err = new StringBuilder("old text");
        assertFalse(CIBMTSTrade.getInstance().SendTradeMessage(request, err));
        assertEquals(expectedErr, err.toString());
    }

    /**
     * Only status, asset class and price model are set, and every other field keeps its protobuf
     * default.
     */
    private static byte[] order(int orderStatus, int assetClsCode, int priceModel) {
        return MEMSOrder.MEMSOrderDataR.newBuilder().setOrderStatus(orderStatus).setAssetClsCode(assetClsCode)
                .setPriceModel(priceModel).build().toByteArray();
    }

    @Test
    void emptyInputIsRefused() throws Exception {
        assertRefused(new byte[0], "input byte array cannot be null or empty!");
    }

    @Test
    void unknownOrderStatusIsRefused() throws Exception {
        assertRefused(order(123, Convertor.ASSETCLSCODE_BOND, Convertor.PRICE_MODE_RFQ), "未知的订单状态码: 123");
    }

    @Test
    void knownStatusWithoutActionIsRefused() throws Exception {
        assertRefused(order(300201, Convertor.ASSETCLSCODE_BOND, Convertor.PRICE_MODE_RFQ),
                "processor not ready,send message failed!");
    }

    @Test
    void assetClassWithoutProcessorIsRefused() throws Exception {
        // The expected messages quote the numeric codes, so they also pin the stock, bond, RFQ and
        // quote constants to 3203, 3204, 100331 and 100332.
        assertRefused(order(300204, Convertor.ASSETCLSCODE_STOCK, Convertor.PRICE_MODE_RFQ),
                "ProcessNewOrder unsupported asset class code: 3203,pricemodel:100331");
        assertRefused(order(400201, Convertor.ASSETCLSCODE_BOND, Convertor.PRICE_MODE_QUOTE),
                "ProcessCancelOrder unsupported asset class code: 3204,pricemodel:100332");
    }
}
