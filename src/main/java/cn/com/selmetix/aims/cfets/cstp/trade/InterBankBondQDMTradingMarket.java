/*
 * Turns internal order records into IMIX messages sent on the session named CIBMTS_XQMM_QDM. It
 * handles three kinds of message: quote requests, their cancellations and quote responses. Each
 * public entry point looks up the session and stops unless it exists and reports a true status. It
 * then packs the message with a builder, logs it, runs a copy through FirstCheckRules and sends
 * the original only if that check passes. The builders share the header step, a ClOrdID made from
 * the session's sender sub ID and the EMS order ID, and party groups read from the order's JSON
 * extend info. Replace requests are always refused.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSession;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;

import imix.DoubleField;
import imix.Group;
import imix.IntField;
import imix.Message;
import imix.StringField;
import imix.imix20.QuoteRequest;
import imix.imix20.QuoteRequestCancel;
import imix.imix20.QuoteResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rdi.monitor.core.FirstCheckRules;
import rdi.monitor.exception.RdiException;

public class InterBankBondQDMTradingMarket implements ITradeProcessor {
	/**
	 * The logger is created with CSTPSessionService's class, so these lines are logged under that
	 * service's logger name.
	 */
	final static Logger logger = LoggerFactory
			.getLogger(CSTPSessionService.class);
	/**
	 * The session name used for the lookup in all three send paths and quoted in their error
	 * messages.
	 */
	final static String strTradingMarketType_= "CIBMTS_XQMM_QDM";
	@Override
	public boolean processOrder(MEMSOrder.MEMSOrderDataR request) throws Exception {
		// Holds what the session's send call returns; every rejection before that point leaves by
		// throwing, not by returning false.
		boolean bResult = false;
		
		// 1. 借助于 CSTPSessionService 服务, 取得 CSTPSession, 建立 QuoteRequest 消息
		CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

		if(null == cstpSession) {
			throw new Exception("Session not found: " + strTradingMarketType_);
		}
		
		// A session that exists but reports a false status is rejected before any message is
		// packed.
		if(!cstpSession.getSessionStatus()) {
			throw new Exception(strTradingMarketType_+" 会话连接异常!");
		}

		QuoteRequest quoteRequest = new QuoteRequest();
		// NewRFQPackage returns true or throws, so packing errors reach the caller as the
		// builder's own exception.
		if(!NewRFQPackage(request, quoteRequest, cstpSession))
			throw new Exception("Pack message failed!");
		
		// 1.1 首检报单
		logger.info("SendMsg:{}", quoteRequest.toString());
		try {
			// The check runs on a copy, so whatever process does to its argument is kept off the
			// message that is actually sent.
			QuoteRequest reqClone = (QuoteRequest) quoteRequest.clone();			
		    FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());	    
		    Message msg = rules.process(reqClone);
		    // A null result means the check rejected the message; the reason is looked up by the
		    // copy's ClOrdID and rethrown as a plain Exception carrying only its text.
		    if (null == msg){
		        logger.error("FirstCheckRules check error!");
		        final Exception ex= FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
		        throw new Exception(ex.getMessage());
		    }
		    
			// 2. 发送报单 .
		    bResult = cstpSession.getImixSession().send(quoteRequest);		    
		}catch (RdiException e) {
			// Only RdiException is logged and converted here; any other exception from the check
			// or from send propagates unchanged.
			logger.error("FirstCheckRules check error:" + e.getMessage());
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		
		return bResult;
	}
	
	/**
	 * Builds the quote request: header, ClOrdID, tag 11960 = "0", then one instrument group
	 * holding the requester party (role 101, sub ID type 2) and one party group (role 102) per
	 * counterparty. Returns true or throws.
	 */
	private boolean NewRFQPackage(MEMSOrder.MEMSOrderDataR request, QuoteRequest quoteRequest, CSTPSession cstpSession) throws Exception
	{	
		// 1. fill message header
		CreateMessageHeader(quoteRequest, cstpSession);
		
		// 2. fill quoteRequest body
		quoteRequest.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
		
		//ePlainQuote:普通询价  Normal Embedded Yes   
		quoteRequest.setField(new StringField(11960, "0"));
		
		try {		
			String strExtendInfo = request.getExtendInfo().toStringUtf8();
			// Malformed extend info makes fastjson2 throw a JSONException, which the handler below
			// turns into a plain Exception with the same message.
			JSONObject jsonObj = JSON.parseObject(strExtendInfo);				
	        // A missing ValidUntilTime gives null, not "". createInstrumentRFQGroup refuses a missing
	        // or empty value with the "must input" message.
	        String validUntilTime = jsonObj.getString("ValidUntilTime");
	        // getIntValue yields 0 when ClearingMethod is absent, so a missing value reaches
	        // ConvertClearingMethod as 0 instead of failing here.
	        int clearingMethod= jsonObj.getIntValue("ClearingMethod");
	        Group relatedSymGroup = createInstrumentRFQGroup(request, validUntilTime,clearingMethod);
	        
	        // 4.NoPartyIDs!
			String pid= jsonObj.getString("PID");
			String ptid= jsonObj.getString("PTID");
			Group partyGroup = createPartyGroup(pid, "101");
			// 4.1 NoPartySubIDs!
			Group partySubIDGroup = createPartySubIDs(ptid, "2");
			// Nesting order matters: the sub ID group goes into the party group, and the party
			// group goes into the instrument group, so the requester comes before any
			// counterparty.
			partyGroup.addGroup(partySubIDGroup);
			relatedSymGroup.addGroup(partyGroup);
			
			// 交易对手,CPID
			JSONArray cpidArray = jsonObj.getJSONArray("CPID");	
			// An empty CPID array adds no counterparty. If CPID is absent, cpidArray is null and
			// the size call throws a NullPointerException, which the JSONException handler does
			// not catch.
			for(int ix= 0; ix< cpidArray.size(); ++ix)
			{			
				partyGroup = createPartyGroup(cpidArray.getString(ix), "102");
				relatedSymGroup.addGroup(partyGroup);
			}
			
			// The instrument group is attached only after all of its parties are added.
			quoteRequest.addGroup(relatedSymGroup);
							
		}catch (JSONException e) {
			// Only JSON errors are converted here; exceptions thrown by the group builders, such
			// as a bad side or a missing ValidUntilTime, propagate as they are.
			throw new Exception(e.getMessage());
		}		
		
		return true;
	}
	
	@Override
	public boolean processCancelOrder(MEMSOrder.MEMSOrderDataR request) throws Exception {
		// Follows the same lookup, pack, check and send order as processOrder, but with a
		// QuoteRequestCancel and no error logging when the check rejects it.
		boolean bResult = false;
			
		// 1. 借助于 CSTPSessionService 服务, 取得 CSTPSession, 建立 QuoteRequestCancel 消息
		CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

		if(null == cstpSession)
		{
			throw new Exception("Session not found: " + strTradingMarketType_);
		}
		
		if(!cstpSession.getSessionStatus())
		{
			throw new Exception(strTradingMarketType_+" 会话连接异常!");
		}

		QuoteRequestCancel cancelRequest = new QuoteRequestCancel();
		if(!NewQuoteRequestCancelPackage(request, cancelRequest, cstpSession))
			throw new Exception("Pack message failed!");
		
		// 1.1 首检报单
		logger.info("SendMsg:{}", cancelRequest.toString());
		try {
			QuoteRequestCancel reqClone = (QuoteRequestCancel) cancelRequest.clone();
		    FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());	    
		    Message msg = rules.process(reqClone);
		    if (null == msg){
		        // As in processOrder, the rejection reason is found by the ClOrdID of the checked
		        // copy.
		        final Exception ex= FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
		        throw new Exception(ex.getMessage());
		    }
			// 2. 发送报单 .
			bResult= cstpSession.getImixSession().send(cancelRequest);
		}catch (RdiException e) {
			throw new Exception(e.getMessage());
		}
	
		return bResult;
	}
	
	@Override
	public boolean processOrderReplaceOrder(MEMSOrder.MEMSOrderDataR request) throws Exception {
		// Modification is not supported for this market; the call always throws.
		throw new Exception("bond: unsupport modify!");
	}

	@Override
	public boolean processNewQuoteResponse(MEMSOrder.MEMSOrderDataR request) throws Exception
	{
		// Same lookup, pack, check and send order as processOrder, applied to a QuoteResponse that
		// answers a received quote.
		boolean bResult = false;
				
		// 1. 借助于 CSTPSessionService 服务, 取得 CSTPSession, 建立 QuoteResponse 消息
		CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

		if(null == cstpSession)
		{
			throw new Exception("Session not found: " + strTradingMarketType_);
		}
		
		if(!cstpSession.getSessionStatus())
		{
			throw new Exception(strTradingMarketType_+" 会话连接异常!");
		}

		QuoteResponse quoteResponseRequest = new QuoteResponse();
		if(!NewQuoteResponsePackage(request, quoteResponseRequest, cstpSession)) 
			throw new Exception("Pack message failed!");
		
		// 首检报单
		logger.info("SendMsg:{}", quoteResponseRequest.toString());
		try {
			QuoteResponse reqClone = (QuoteResponse) quoteResponseRequest.clone();
		    FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());	    
		    Message msg = rules.process(reqClone);
		    if (null == msg){
		        final Exception ex= FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));			
		        throw new Exception(ex.getMessage());
		    }
			// 2. 发送报单 .
			bResult= cstpSession.getImixSession().send(quoteResponseRequest);
		}catch (RdiException e) {
			throw new Exception(e.getMessage());
		}
    	
		return bResult;
	}
	
	/**
	 * Fills a quote response: fixed market "4" and quote type "113", the order's response type,
	 * ClOrdID, tag 11960, the answered QuoteID, the trade code, the side, TransactTime and the
	 * responder's party group.
	 */
	private boolean NewQuoteResponsePackage(MEMSOrder.MEMSOrderDataR request, QuoteResponse quoteResponse, CSTPSession cstpSession) throws Exception
	{
		// 1. fill message header
		CreateMessageHeader(quoteResponse, cstpSession);
		
		// 2. fill quoteResponse body
		//收到双向询价后，应当将回应指令填入该字段（  "4"：回价=“Bid” 或“Bid and Offer” ）
		quoteResponse.setField(new StringField(InnerTag.Tag10176_Market, "4"));
		quoteResponse.setField(new StringField(InnerTag.Tag537_QuoteType, "113"));
		
		// 2.1 其它字段
		int nQuoteRespType = request.getQuoteRespType();
		// The response type is copied from the order unchanged, with no validation here.
		quoteResponse.setField(new IntField(InnerTag.Tag694_QuoteRespType, nQuoteRespType));
		quoteResponse.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
		quoteResponse.setField(new StringField(11960, "0"));
		quoteResponse.setField(new StringField(InnerTag.Tag117_QuoteID, request.getQuoteID().toStringUtf8()));
		quoteResponse.setField(new StringField(48, request.getTradeCode().toStringUtf8()));
		// 买卖方向
        String strTransactTypeCode = request.getTransactTypeCode().toStringUtf8();
        // Side is mapped case-insensitively: "0201" becomes 1 and "0202" becomes 2. Any other code
        // throws; for example "0203" gives "TransactTypeCode:0203 unsupport!". This check runs
        // before the extend info is parsed.
        if (strTransactTypeCode.equalsIgnoreCase("0201")){
        	// 买
        	quoteResponse.setField(new StringField(InnerTag.Tag54_Side, "1"));
        }
        else if (strTransactTypeCode.equalsIgnoreCase("0202")){
        	// 卖
        	quoteResponse.setField(new StringField(InnerTag.Tag54_Side, "2"));
        }else{
        	StringBuilder sb= new StringBuilder("TransactTypeCode:");
            sb.append(strTransactTypeCode).append(" unsupport!");
            throw new Exception(sb.toString());                
        }
		
        try {
    		// extendinfo
    		String strExtendInfo = request.getExtendInfo().toStringUtf8();
    		JSONObject jsonObj = JSON.parseObject(strExtendInfo);
        
            String strTransactTime = jsonObj.getString("TransactTime");
            // TransactTime is taken from the extend info as is; this method does not check whether
            // it is present.
            quoteResponse.setField(new StringField(InnerTag.Tag60_TransactTime, strTransactTime));
                                
            // 4.NoParties!
            String pid=jsonObj.getString("PID");
            String ptid= jsonObj.getString("PTID");
            Group partyGroup = createPartyGroup(pid, "101");
            // 4.1 NoPartySubIDs!
            Group partySubIDGroup = createPartySubIDs(ptid, "2");
            partyGroup.addGroup(partySubIDGroup);			
            // Unlike the request paths, the party group is added directly to the message, not
            // nested in an instrument group.
            quoteResponse.addGroup(partyGroup);				
		}
        catch (Exception e){
        	// Every exception is rewrapped with only its message kept, so its original type and
        	// cause are dropped.
        	throw new Exception(e.getMessage());    	
        }
		
		return true;
	}
	
	private Group createInstrumentRFQGroup(MEMSOrder.MEMSOrderDataR request, String strValidUntilTime,int clearingMethod) throws Exception
	{			
		// 146 is the group's count tag and Tag55_Symbol its delimiter, which is why the symbol is
		// the first field set.
		Group group= new Group(146, InnerTag.Tag55_Symbol);
		
		String symbolName= this.getSymbolName(request);		
        group.setField(new StringField(InnerTag.Tag55_Symbol, symbolName));        
        group.setField(new StringField(48, request.getTradeCode().toStringUtf8()));
        
        group.setField(new StringField(InnerTag.Tag10176_Market, "4"));
        
        // 交易规定委托数量
        group.setField(new DoubleField(38, request.getOrderQty()));
        
        // 买卖方向
        String strTransactTypeCode = request.getTransactTypeCode().toStringUtf8();
        // Uses the same side mapping and error text as NewQuoteResponsePackage.
        if (strTransactTypeCode.equalsIgnoreCase("0201")){
        	// 买
        	group.setField(new StringField(InnerTag.Tag54_Side, "1"));
        }
        else if (strTransactTypeCode.equalsIgnoreCase("0202")){
        	// 卖
        	group.setField(new StringField(InnerTag.Tag54_Side, "2"));
        }else{
        	StringBuilder sb= new StringBuilder("TransactTypeCode:");
            sb.append(strTransactTypeCode).append(" unsupport!");
            throw new Exception(sb.toString()); 
        }
        
        // 有效日期
		if (null == strValidUntilTime || strValidUntilTime.isEmpty()){
			// Rejects both null (key absent) and an empty string, so tag 62 is never set without a
			// value.
			throw new Exception("ValidUntilTime must input!");
		}
		group.setField(new StringField(62, strValidUntilTime));
        
        // 结算方式
        if (!request.hasSettleMode()){
        	throw new Exception("Settle mode must input!");
        }
        // ConvertDeliveryType signals an unsupported settle mode with -1; that value is rejected
        // instead of being written to tag 919.
        int nDeliveryType = Convertor.ConvertDeliveryType(request.getSettleMode());
        if(-1 == nDeliveryType){
        	StringBuilder sb= new StringBuilder("SettleMode:");
            sb.append(request.getSettleMode()).append(" unsupport!");
            throw new Exception(sb.toString());
        }
        group.setField(new IntField(InnerTag.Tag919_DeliveryType, nDeliveryType));
       
		//报价清算方式0-同场；1-分场
		int nCSTPClearingMethod = Convertor.ConvertClearingMethod(clearingMethod);
		// The same -1 convention applies to the clearing method. A missing JSON value arrives here
		// as 0, and the convertor decides whether 0 is accepted.
		if(-1 ==nCSTPClearingMethod){
			StringBuilder sb= new StringBuilder("Clearing method error:");
            sb.append(clearingMethod);
            throw new Exception(sb.toString());
		}		
		group.setField(new IntField(InnerTag.Tag11143_ClearingMethod, nCSTPClearingMethod));
		
		//清算速度
		if (!request.hasClearSpeed()){
			throw new Exception("ClearSpeed must input!");
		}
		// ClearSpeed is required and is copied unchanged into the settlement type field.
		group.setField(new IntField(InnerTag.Tag63_SettlType, request.getClearSpeed()));		
		
		// QuoteType		
		group.setField(new IntField(InnerTag.Tag537_QuoteType, Convertor.QuoteTypeQuote));		
		
		return group;
	}
	
	
	/**
	 * Package-private, unlike the other builders. It sets ClOrdID, then tag 41 from the same
	 * CreateClordID arguments, then tag 131 from the order's QuoteReqID, and adds an instrument
	 * group that holds the requester party.
	 */
	boolean NewQuoteRequestCancelPackage(MEMSOrder.MEMSOrderDataR request, QuoteRequestCancel cancelRequest, CSTPSession cstpSession) throws Exception
	{
		// 1. fill message header
		CreateMessageHeader(cancelRequest, cstpSession);
		
		// 2. fill quoteRequest cancel body
		cancelRequest.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
		// Tag 41 is built from the same sender sub ID and EMS order ID as ClOrdID.
		cancelRequest.setField(new StringField(41, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
		
		cancelRequest.setField(new StringField(131, request.getQuoteReqID().toStringUtf8()));
		
		//extendinfo
		try {
			String strExtendInfo = request.getExtendInfo().toStringUtf8();
			JSONObject jsonObj = JSON.parseObject(strExtendInfo);		
			String pid=jsonObj.getString("PID");
			String ptid= jsonObj.getString("PTID");
			String strTransactTime = jsonObj.getString("TransactTime");
			
			// NoRelatedSym
			Group relatedSymGroup= createInstrumentGroupForQuoteRequestCancel(request, strTransactTime);
			
			// 4.NoPartyIDs!			
			Group partyGroup = createPartyGroup(pid, "101");
			// 4.1 NoPartySubIDs!
			Group partySubIDGroup = createPartySubIDs(ptid, "2");
			partyGroup.addGroup(partySubIDGroup);
			relatedSymGroup.addGroup(partyGroup);
			
			cancelRequest.addGroup(relatedSymGroup);
			
		}catch (Exception e) {
			// Like the response builder, this catch flattens every exception, not just JSON
			// errors, into a plain Exception carrying only the message.
			throw new Exception(e.getMessage());
		}
		
		return true;
	}
	
	private String getSymbolName(MEMSOrder.MEMSOrderDataR request)
    {	
		// "-" is the fallback symbol when the order has no asset name or an empty one.
		String symbolName= "-";
		
		//CreditSymbol  证券简称		"6  C  "
    	//MYSZ1817 伊利股份PB1810
		//MYSH1902  兖州煤业MTN003
		if(request.hasAssetname() && !request.getAssetname().isEmpty())
		{
			String strAssetname= request.getAssetname().toStringUtf8();
    	    symbolName= (strAssetname != null)? strAssetname: "-";
		}
        
    	return symbolName;
    }
	
	
	/**
	 * A reduced instrument group for cancellations: symbol, trade code, market "4", quote type and
	 * TransactTime. It carries no quantity, side, validity or settlement fields.
	 */
	private Group createInstrumentGroupForQuoteRequestCancel(MEMSOrder.MEMSOrderDataR request, String strTransactTime) throws Exception
	{			
		Group group= new Group(146, InnerTag.Tag55_Symbol);
		
		String symbolName= this.getSymbolName(request);		
        group.setField(new StringField(InnerTag.Tag55_Symbol, symbolName));        
        group.setField(new StringField(48, request.getTradeCode().toStringUtf8()));
        
        group.setField(new StringField(InnerTag.Tag10176_Market, "4"));
        
        // QuoteType	
		group.setField(new IntField(InnerTag.Tag537_QuoteType, Convertor.QuoteTypeQuote));
	
		// TransactTime comes from the caller's extend info and is set without a null check.
		group.setField(new StringField(InnerTag.Tag60_TransactTime, strTransactTime));
			
		return group;
	}


}
