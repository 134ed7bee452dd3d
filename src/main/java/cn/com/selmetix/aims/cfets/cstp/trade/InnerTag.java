/*
 * Names the IMIX field numbers as int constants, so the packers can set and read fields by name
 * instead of by raw number. The class holds only these constants and has no behaviour.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

/**
 * IMIX tag numbers used by the trade packers; each value is the number in its name.
 */
public class InnerTag {
    public static final int Tag11_ClOrdID = 11;
    public static final int Tag44_Price = 44;
    public static final int Tag54_Side = 54;
    public static final int Tag55_Symbol = 55;
    public static final int Tag60_TransactTime = 60;
    public static final int Tag63_SettlType = 63;
    public static final int Tag117_QuoteID = 117;
    public static final int Tag120_Currency = 120;
    public static final int Tag295_NoQuoteEntries = 295;
    public static final int Tag297_QuoteResponseLevel = 297;
    public static final int Tag309_UnderlyingSecurityID = 309;
    public static final int Tag311_UnderlyingSymbol = 311;
    public static final int Tag537_QuoteType = 537;
    public static final int Tag694_QuoteRespType = 694;
    /**
     * In FIX this is the count field of a repeating group, and the underlying fields 309, 311 and
     * 879 belong inside each of its entries.
     */
    public static final int Tag711_NoUnderlyings = 711;
    public static final int Tag879_UnderlyingQty = 879;
    /**
     * This count field opens a nested group whose entries each carry the stip type 888 and the
     * stip value 889 below.
     */
    public static final int Tag887_NoUnderlyingStips = 887;
    public static final int Tag888_UnderlyingStipType = 888;
    public static final int Tag889_UnderlyingStipValue = 889;
    public static final int Tag919_DeliveryType = 919;
    /**
     * Despite its similar name, this is a separate field from tag 919 above, and the two numbers
     * are not interchangeable.
     */
    public static final int Tag10045_DeliveryType2 = 10045;
    public static final int Tag10176_Market = 10176;
    public static final int Tag10272_QuoteTransType = 10272;
    public static final int Tag10312_OrderQty = 10312;
    public static final int Tag10316_RepoDays = 10316;
    public static final int Tag11143_ClearingMethod = 11143;
    public static final int Tag11376_RepoCollateralSecurityType = 11376;
    public static final int Tag11405_EMSOrderID = 11405;
    public static final int Tag11911_MarketPart = 11911;
}
