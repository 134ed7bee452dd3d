/*
 * Routes serialized order requests to a trade processor chosen by asset class and price model.
 * SendTradeMessage parses the bytes into an order request and maps its order status to one of four
 * actions: new order, cancel, replace or quote response. Each private helper then looks up a
 * processor in the static table built once when the class loads. Every failure is reported as
 * false, with the reason written into the caller's StringBuilder; failures include empty input, an
 * unknown status code, an unsupported asset and price pair, and a processor exception.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CIBMTSTrade {
	private static CIBMTSTrade cibmtsTrade = null;
	/**
	 * Keyed by asset class code, an underscore, then price mode; only two entries exist, so any
	 * other combination makes every helper throw.
	 */
	private static Map<String, ITradeProcessor> processors = new HashMap<>();
	final static Logger logger = LoggerFactory.getLogger(CSTPSessionService.class);

	static {
		// The key here is "3204_100331"; a request matches only if its asset class code and price
		// model concatenate to exactly this text.
		processors.put(Convertor.ASSETCLSCODE_BOND+"_"+Convertor.PRICE_MODE_RFQ, new InterBankBondQDMTradingMarket());
		processors.put(Convertor.ASSETCLSCODE_OTCPR+"_"+Convertor.PRICE_MODE_QUOTE, new InterBankOTCPRNDMTradingMarket());
	}

	/**
	 * Lazily creates the one shared instance under the method's own lock; routing itself uses only
	 * the static table.
	 */
	public static synchronized CIBMTSTrade getInstance() throws Exception {
		if (null == cibmtsTrade) {
			synchronized (CIBMTSTrade.class) {
				if (null == cibmtsTrade) {
					cibmtsTrade = new CIBMTSTrade();
				}
			}
		}
		return cibmtsTrade;
	}

	/**
	 * Returns true only when the matched processor reports success; on any false return strErrMsg
	 * is cleared and overwritten, so read it only after a false result.
	 */
	public boolean SendTradeMessage(byte[] requestData, StringBuilder strErrMsg) {
		if (null == requestData || 0 == requestData.length) {
			logger.error("input byte array cannot be null or empty!");
			strErrMsg.setLength(0);
			strErrMsg.append("input byte array cannot be null or empty!");
			return false;
		}
		boolean bRet = false;
		try {
			MEMSOrder.MEMSOrderDataR request = MEMSOrder.MEMSOrderDataR.parseFrom(requestData);
			logger.info("request msg:" + request.toString());
			// fromCode throws IllegalArgumentException for an unrecognised status, and the catch
			// below turns that into a false return carrying its message.
			Convertor.OrderStatus orderStatus = Convertor.OrderStatus.fromCode(request.getOrderStatus());
			switch (orderStatus) {
				case ORDERSTATUS_NotSend:
					bRet = ProcessNewOrder(request);
					break;
				case ORDERSTATUS_WaitingCancel:
					bRet = ProcessCancelOrder(request);
					break;
				case ORDERSTATUS_SGZF:
					bRet = ProcessOrderReplaceOrder(request);
					break;
				case ORDERSTATUS_Filled:
					bRet = ProcessNewQuoteResponse(request);
					break;
				// Statuses other than these four leave bRet false, so they end with the generic
				// not-ready message.
				default: break;
			} 		
			// A processor that returns false without throwing produces this same generic text.
			if(!bRet) {
				strErrMsg.setLength(0);
				strErrMsg.append("processor not ready,send message failed!");
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Call process failed:{}", e.getMessage());
			strErrMsg.setLength(0);
			// For a processor failure the message is that of the wrapping RuntimeException, which
			// is the cause's toString.
			strErrMsg.append(e.getMessage());
			return false;
		}
		return bRet;
	}
	private  boolean ProcessNewOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
	{
		// When the lookup misses, an Exception naming the asset class code and price model is
		// thrown and surfaces through SendTradeMessage's catch.
		ITradeProcessor processor = processors.get(request.getAssetClsCode()+"_"+request.getPriceModel());
	    if (processor != null) {
			try {
				return processor.processOrder(request);
			} catch (Exception e) {
				// Wrapping keeps the original exception as the cause; SendTradeMessage catches it
				// like any other.
				throw new RuntimeException(e);
			}
		}
	    StringBuilder sb = new StringBuilder("ProcessNewOrder unsupported asset class code: ");     
	    sb.append(request.getAssetClsCode());
	    sb.append(",pricemodel:");
	    sb.append(request.getPriceModel());
	    throw new Exception(sb.toString());
	}
	private  boolean ProcessCancelOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
	{
		ITradeProcessor processor = processors.get(request.getAssetClsCode()+"_"+request.getPriceModel());
	    if (processor != null) {
			try {
				return processor.processCancelOrder(request);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	    StringBuilder sb = new StringBuilder("ProcessCancelOrder unsupported asset class code: ");     
	    sb.append(request.getAssetClsCode());
	    sb.append(",pricemodel:");
	    sb.append(request.getPriceModel());
	    throw new Exception(sb.toString());
	}
	private  boolean ProcessOrderReplaceOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
	{
		ITradeProcessor processor = processors.get(request.getAssetClsCode()+"_"+request.getPriceModel());
	    if (processor != null) {
			try {
				return processor.processOrderReplaceOrder(request);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	    StringBuilder sb = new StringBuilder("ProcessOrderReplaceOrder unsupported asset class code: ");     
	    sb.append(request.getAssetClsCode());
	    sb.append(",pricemodel:");
	    sb.append(request.getPriceModel());
	    throw new Exception(sb.toString());
	}
	private  boolean ProcessNewQuoteResponse(MEMSOrder.MEMSOrderDataR request) throws Exception 
	{
		ITradeProcessor processor = processors.get(request.getAssetClsCode()+"_"+request.getPriceModel());
	    if (processor != null) {
			try {
				return processor.processNewQuoteResponse(request);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	    StringBuilder sb = new StringBuilder("ProcessNewQuoteResponse unsupported asset class code: ");     
	    sb.append(request.getAssetClsCode());
	    sb.append(",pricemodel:");
	    sb.append(request.getPriceModel());
	    throw new Exception(sb.toString());
	}
}
