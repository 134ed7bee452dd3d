/*
 * Turns order instructions for one interbank repo trading session into outgoing quote messages and
 * sends them over that session. Each public entry point does the same four steps: look up the
 * session by its fixed name and require it to be connected, fill a fresh message with a private
 * packer, run a pre-send rule check on a copy, and send the original only if the check returns a
 * message. New and modify orders both become Quote messages that differ only in the transaction
 * type passed to the packer; cancels and responses get their own packers. All packers read order
 * fields, JSON pledge lists and a JSON "ExtendInfo" object from the request, and add party groups
 * in a fixed order.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSession;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;

import com.alibaba.fastjson2.JSON;
import com.alibaba.fastjson2.JSONArray;
import com.alibaba.fastjson2.JSONObject;

import imix.CharField;
import imix.DoubleField;
import imix.Group;
import imix.IntField;
import imix.Message;
import imix.StringField;
import imix.imix20.Quote;
import imix.imix20.QuoteCancel;
import imix.imix20.QuoteResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rdi.monitor.core.FirstCheckRules;
import rdi.monitor.exception.RdiException;

/**
 * Holds no per-instance state, so one instance can serve any number of calls; every call resolves
 * its session afresh.
 */
public class InterBankOTCPRNDMTradingMarket implements ITradeProcessor {
    
    static final Logger logger = LoggerFactory.getLogger(CSTPSessionService.class);
    
    /**
     * Name used both to find the session in CSTPSessionService and to label session errors, so
     * every message built here travels on that one session.
     */
    final static String strTradingMarketType_ = "CIBMTS_ZYSHG_NDM";
    
    @Override
    public boolean processOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
    {
        // The lookup runs on every call, so a session that is replaced or reconnected is picked up
        // without rebuilding this processor.
        CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

        if ( null == cstpSession) {
            throw new Exception("Session not found: "+strTradingMarketType_);
        }
             
        // A known but disconnected session is rejected before any message is built, so no packing
        // work or rule check happens for an order that could not be sent.
        if (false == cstpSession.getSessionStatus()) {
            throw new Exception(strTradingMarketType_+" 会话连接异常!");
        }
            
        Quote quote = new Quote();
            
        // QuoteTransTypeNew tells the packer to skip QuoteID and TransactTime, which only an
        // existing quote has; any packing error other than a false return surfaces as the packer's
        // own exception.
        if (NewQuotePackage(request, quote, cstpSession, Convertor.QuoteTransTypeNew)) {
            logger.info("SendMsg:{}", quote.toString());
            try {
                // The rule check runs on a copy and the original object is the one sent, so the
                // check cannot alter what goes out.
                Quote reqClone = (Quote)quote.clone();
                FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());
                Message msg = rules.process(reqClone);
                // A null result means the check rejected the message; the reason is looked up by
                // the copy's ClOrdID, so the packer must have set tag 11 for this lookup to find
                // it.
                if(null == msg) {
                	Exception exception = FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
                	throw new Exception( exception.getMessage());                	
                } else {
                	// The method's result is whatever send reports, so true only means the session
                	// accepted the message for sending.
                	return cstpSession.getImixSession().send(quote);
                }
            } catch (RdiException e) {
				// Rule-check failures are rethrown as a plain Exception holding just the message
				// text, matching the other failure paths for callers.
				throw new Exception( e.getMessage());
			}
        } else {
            throw new  Exception("Pack message failed!");
        }

    }
    
    /**
     * Same flow as processOrder, but the message is a QuoteCancel built by NewQuoteCancelPackage,
     * which needs the request's QuoteID and ExtendInfo JSON.
     */
    @Override
    public boolean processCancelOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
    {
        CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

        if ( null == cstpSession) {
            throw new Exception("Session not found: "+strTradingMarketType_);
        }
             
        if (false == cstpSession.getSessionStatus()) {
            throw new Exception(strTradingMarketType_+" 会话连接异常!");
        }
        
        QuoteCancel cancelRequest = new QuoteCancel();
        
        if (NewQuoteCancelPackage(request, cancelRequest, cstpSession)) {
            logger.info("SendMsg:{}",cancelRequest.toString());
            try {
                QuoteCancel reqClone = (QuoteCancel)cancelRequest.clone();
                                 
                FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());
                Message msg = rules.process(reqClone);
                if(null == msg) {
                	Exception exception = FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
                	throw new Exception( exception.getMessage());                	
                } else {
                	return cstpSession.getImixSession().send(cancelRequest);
                }
            } catch (RdiException e) {
                throw new Exception( e.getMessage());
            }
        } else {
            throw new  Exception("Pack message failed!");
        }


    }
    
    /**
     * Identical to processOrder except the packer gets QuoteTransTypeModify, which makes it also
     * write QuoteID and TransactTime taken from ExtendInfo.
     */
    @Override
    public boolean processOrderReplaceOrder(MEMSOrder.MEMSOrderDataR request) throws Exception 
    {
        CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

        if ( null == cstpSession) {
            throw new Exception("Session not found: "+strTradingMarketType_);
        }
             
        if (false == cstpSession.getSessionStatus()) {
            throw new Exception(strTradingMarketType_+" 会话连接异常!");
        }
            
        Quote quoteRequest = new Quote();
            
        if (NewQuotePackage(request, quoteRequest, cstpSession, Convertor.QuoteTransTypeModify)) {
            logger.info("SendMsg:{}", quoteRequest.toString());
            try {
                Quote reqClone = (Quote)quoteRequest.clone();
                FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());
                Message msg = rules.process(reqClone);
                if(null == msg) {
                	Exception exception = FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
                	throw new Exception( exception.getMessage());                	
                } else {
                	return cstpSession.getImixSession().send(quoteRequest);
                }
            } catch (RdiException e) {
                throw new Exception( e.getMessage());
            }
        } else {
            throw new  Exception("Pack message failed!");
        }

    }
    
    /**
     * Sends a QuoteResponse; whether pledges and MarketPart are included depends on the request's
     * QuoteRespType, decided inside the packer.
     */
    @Override
    public boolean processNewQuoteResponse(MEMSOrder.MEMSOrderDataR request) throws Exception {
        CSTPSession cstpSession = CSTPSessionService.getInstance().getCSTPSessionBySessionName(strTradingMarketType_);

        if (null == cstpSession) {
            throw new Exception("Session not found: " + strTradingMarketType_);
        }

        if (false == cstpSession.getSessionStatus()) {
            throw new Exception(strTradingMarketType_ + " 会话连接异常!");
        }

        QuoteResponse quoteResponseRequest = new QuoteResponse();

        if (NewOtcprQuoteResponsePackage(request, quoteResponseRequest, cstpSession)) {
            logger.info("SendMsg:{}", quoteResponseRequest.toString());
            try {
            	QuoteResponse reqClone = (QuoteResponse)quoteResponseRequest.clone();
            	FirstCheckRules rules = new FirstCheckRules(cstpSession.getImixSession());
                Message msg = rules.process(reqClone);
                if(null == msg) {
                	Exception exception = FirstCheckRules.reasonByClordID(reqClone.getString(InnerTag.Tag11_ClOrdID));
                	throw new Exception( exception.getMessage());                	
                } else {
                	return cstpSession.getImixSession().send(quoteResponseRequest);
                }           	
            } catch (RdiException e) {
				throw new Exception( e.getMessage());
			}
        } else {
            throw new Exception("Pack message failed!");
        }
    }
    
    /**
     * Fills a Quote in this order: header, fixed market fields, transaction type, IDs, side,
     * required order fields, pledge groups, clearing method and parties. Any missing required
     * field or unsupported code throws, so a true return means every field was written.
     */
    private boolean NewQuotePackage(
            MEMSOrder.MEMSOrderDataR request, 
            Quote quoteRequest, 
            CSTPSession cstpSession,
            char chQuoteTransType) throws Exception
    {
        JSONObject jsonObj = null;
        
        CreateMessageHeader(quoteRequest, cstpSession);
        
        // Market and MarketPart are fixed literals, so every Quote from this class carries the
        // same market values whatever the request holds.
        quoteRequest.setField(new StringField(InnerTag.Tag10176_Market , "9"));
        quoteRequest.setField(new StringField(InnerTag.Tag11911_MarketPart, "CFETS"));
        
        quoteRequest.setField(new StringField(InnerTag.Tag537_QuoteType, "1"));
        // The caller's transaction type is written as given; the branches below read the same
        // value to decide which IDs to add.
        quoteRequest.setField(new CharField(InnerTag.Tag10272_QuoteTransType, chQuoteTransType));
        
        // For any non-new type the quote must refer to an existing one, so QuoteID and the
        // TransactTime from ExtendInfo are added; ExtendInfo is parsed here and parsed again
        // further down.
        if (Convertor.QuoteTransTypeNew != chQuoteTransType) {            
            quoteRequest.setField(new StringField(InnerTag.Tag117_QuoteID, request.getQuoteID().toStringUtf8()));
            
            jsonObj =JSON.parseObject(request.getExtendInfo().toStringUtf8());
            String strTransactTime = jsonObj.getString("TransactTime");
            quoteRequest.setField(new StringField(InnerTag.Tag60_TransactTime, strTransactTime));
        }
        
        // The chat type sends a response level of 16, currency and the raw EMS order id instead of
        // a ClOrdID; every other type gets a ClOrdID built from the session's sender sub-id and
        // the EMS order id.
        if (Convertor.QuoteTransTypeChat == chQuoteTransType) {
            quoteRequest.setField(new IntField(InnerTag.Tag297_QuoteResponseLevel, 16) );
            quoteRequest.setField(new StringField(InnerTag.Tag120_Currency, "CNY"));
            quoteRequest.setField(new IntField(InnerTag.Tag11405_EMSOrderID, request.getEMSOrderID()));

        } else {
            quoteRequest.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
        }
        
        // Only two codes are accepted, compared ignoring case: "0281" writes Side "2", "0282"
        // writes Side "1"; for example "0283" throws "TransactTypeCode:0283 unsupport!".
        String strTransactTypeCode = request.getTransactTypeCode().toStringUtf8();
        if (strTransactTypeCode.equalsIgnoreCase("0281")) {
            quoteRequest.setField(new StringField(InnerTag.Tag54_Side, "2"));
        }else if (strTransactTypeCode.equalsIgnoreCase("0282")) {
            quoteRequest.setField(new StringField(InnerTag.Tag54_Side, "1"));
        } else {
            StringBuilder sb=new StringBuilder();
            sb.append("TransactTypeCode:").append(strTransactTypeCode).append(" unsupport!");
            throw new Exception(sb.toString());
        }
                               
        quoteRequest.setField(new StringField(InnerTag.Tag11376_RepoCollateralSecurityType, "1"));  
                    
        quoteRequest.setField(new IntField(InnerTag.Tag10316_RepoDays, request.getRepoDays()));
        
        quoteRequest.setField(new DoubleField(InnerTag.Tag44_Price, request.getOrderPrice())); 
        
        // OrderAmount, ClearSpeed, SettleMode and SettleMode2 are checked for presence, not value,
        // so an explicitly set zero passes while an unset field throws.
        if (request.hasOrderAmount()) {
            quoteRequest.setField(new DoubleField(InnerTag.Tag10312_OrderQty, request.getOrderAmount()));
        } else {
            throw new Exception("OrderAmount must input.");
        }
        
        if (request.hasClearSpeed()) {
            quoteRequest.setField(new IntField(InnerTag.Tag63_SettlType, request.getClearSpeed()));
        } else {
            throw new Exception("ClearSpeed must input.");
        }
        
        // ConvertDeliveryType returns -1 for a mode it cannot map; that case throws with the raw
        // mode, and only a mapped value is written to tag 919.
        if (request.hasSettleMode()) {
            int nDeliveryType = Convertor.ConvertDeliveryType(request.getSettleMode());
            if (-1 == nDeliveryType) {
                StringBuilder sb=new StringBuilder();
                sb.append("DeliveryType:").append(request.getSettleMode()).append(" error!");
                throw new Exception(sb.toString());
            } else {
                quoteRequest.setField(new IntField(InnerTag.Tag919_DeliveryType, nDeliveryType));
            }
        } else {
            throw new Exception("Settlemode must input!");
        }
        
        // The second settle mode follows the same rule as the first but goes to DeliveryType2, and
        // it is just as mandatory.
        if (request.hasSettleMode2()) {
            int nDeliveryType2 = Convertor.ConvertDeliveryType(request.getSettleMode2());
            if (-1 == nDeliveryType2) {
                StringBuilder sb=new StringBuilder();
                sb.append("DeliveryType2:").append(request.getSettleMode2()).append(" error!");
                throw new Exception(sb.toString());
            } else {
                quoteRequest.setField(new IntField(InnerTag.Tag10045_DeliveryType2, nDeliveryType2));
            }
        } else {
            throw new Exception("Settlemode2 must input!");
        }
                
        // PledgeInfo must be a JSON array of objects with PledgeCode, PledgeQty and
        // PledgeDiscount.
        JSONArray jsonArray = JSON.parseArray(request.getPledgeInfo().toStringUtf8());
        
        // Entries past Convertor.MAX_PLEDGE_COUNT are ignored without an error, so only the first
        // that many pledges are sent.
        for (int i = 0; i < jsonArray.size() && i < Convertor.MAX_PLEDGE_COUNT; i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);

            String pledgeCode = jsonObject.getString("PledgeCode");
            int pledgeQty = jsonObject.getIntValue("PledgeQty");
            double pledgeDiscount = jsonObject.getDoubleValue("PledgeDiscount");

            // Example: {"PledgeCode":"X","PledgeQty":100,"PledgeDiscount":0.9} becomes one
            // underlying entry with symbol "-", security id X and quantity 100, holding a nested
            // HAIRCUT stip of 0.9; a missing qty or discount reads as 0 through fastjson2's
            // getIntValue and getDoubleValue.
            Group underlyingsGroup  = createUnderlyingsGroup("-", pledgeCode, pledgeQty);
            Group underlyingStipsGroup  = createUnderlyingStipsGroup("HAIRCUT", pledgeDiscount);
            
            underlyingsGroup.addGroup(underlyingStipsGroup);
            
            quoteRequest.addGroup(underlyingsGroup);
        }
                
        // Everything from here on needs ExtendInfo; any failure inside, including the explicit
        // throws, is rethrown as a plain Exception carrying only its message.
        try
        {
            jsonObj = JSON.parseObject(request.getExtendInfo().toStringUtf8());           
            
            // A missing ClearingMethod reads as 0 and goes through the same conversion; a result
            // of -1 throws with the original number.
            int nClearingMethod = jsonObj.getIntValue("ClearingMethod");
            int nCSTPClearingMethod = Convertor.ConvertClearingMethod(nClearingMethod);
            if (-1 == nCSTPClearingMethod) {
                StringBuilder sb=new StringBuilder();
                sb.append("Clearing method error:").append(nClearingMethod);
                throw new Exception(sb.toString());
            } else {
                quoteRequest.setField(new IntField(InnerTag.Tag11143_ClearingMethod, nCSTPClearingMethod));
            }
                       
            String pid = jsonObj.getString("PID");           
            String ptid = jsonObj.getString("PTID");           
                                     
            // The own party goes first with role "1" and its sub-id of type "2"; groups are
            // appended in call order, so it always comes before the counterparties.
            Group partyGroup = createPartyGroup(pid, "1");                   
            Group partySubIDGroup = createPartySubIDs(ptid, "2");                   
            partyGroup.addGroup(partySubIDGroup);                   
            quoteRequest.addGroup(partyGroup);
                   
            // CPID and CPTID are parallel arrays: entry i of one pairs with entry i of the other,
            // which is why both must exist and match in length.
            JSONArray cpidArray = jsonObj.getJSONArray("CPID");
            JSONArray cptidArray = jsonObj.getJSONArray("CPTID");
            
            if (null == cpidArray || null == cptidArray) {
                throw new Exception("CPID or CPTID array is null!");
            }
            
            if (cpidArray.size() != cptidArray.size()) {
                throw new Exception("CPID and CPTID array size mismatch");
            }
            
            // counterparties
            for (int i = 0; i < cpidArray.size() && i < Convertor.MAX_PARTY_COUNT; i++) {
                // Example: CPID ["A","B"] with CPTID ["a","b"] adds two role "17" parties, A with
                // sub-id a and B with sub-id b; pairs past Convertor.MAX_PARTY_COUNT are dropped.
                partyGroup = createPartyGroup(cpidArray.getString(i), "17");
                partySubIDGroup = createPartySubIDs(cptidArray.getString(i), "2");                   
                partyGroup.addGroup(partySubIDGroup);
                
                quoteRequest.addGroup(partyGroup);            
            }
            
            return true;        
        }
        catch (Exception e) 
        {
            throw new Exception( e.getMessage());
        }                 
    }

    /**
     * Fills a QuoteResponse; every response gets the header, market, quote type, response type,
     * ClOrdID, QuoteID, TransactTime and parties, while only a confirm response also gets
     * MarketPart and pledge groups.
     */
    private boolean NewOtcprQuoteResponsePackage(
            MEMSOrder.MEMSOrderDataR request, 
            QuoteResponse quoteResponse, 
            CSTPSession cstpSession) throws Exception
    {
        JSONObject jsonObj = null;
        
        CreateMessageHeader(quoteResponse, cstpSession);
        
        quoteResponse.setField(new StringField(InnerTag.Tag10176_Market , "9"));
        
        quoteResponse.setField(new StringField(InnerTag.Tag537_QuoteType, "1"));
        
        int nQuoteRespType = request.getQuoteRespType();
        quoteResponse.setField(new IntField(InnerTag.Tag694_QuoteRespType, nQuoteRespType));
        
        // MarketPart is written only for the confirm response type; other response types go
        // without it.
        if (Convertor.QuoteRespTypeConfirm == nQuoteRespType) {
            quoteResponse.setField(new StringField(InnerTag.Tag11911_MarketPart, "CFETS"));
        } 
          
        // ClOrdID is built the same way as for a quote, so the rule-check reason lookup by ClOrdID
        // works for responses as well.
        quoteResponse.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
        quoteResponse.setField(new StringField(InnerTag.Tag117_QuoteID, request.getQuoteID().toStringUtf8()));            
                                   
        // Pledges are read only on confirm, so other response types never parse PledgeInfo and
        // need not supply it.
        if (Convertor.QuoteRespTypeConfirm == nQuoteRespType) {
            JSONArray jsonArray = JSON.parseArray(request.getPledgeInfo().toStringUtf8());
            
            for (int i = 0; i < jsonArray.size() && i < Convertor.MAX_PLEDGE_COUNT; i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String pledgeCode = jsonObject.getString("PledgeCode");
                int pledgeQty = jsonObject.getIntValue("PledgeQty");
                double pledgeDiscount = jsonObject.getDoubleValue("PledgeDiscount");

                Group underlyingsGroup  = createUnderlyingsGroup("-", pledgeCode, pledgeQty);
                Group underlyingStipsGroup  = createUnderlyingStipsGroup("HAIRCUT", pledgeDiscount);
                
                underlyingsGroup.addGroup(underlyingStipsGroup);
                
                quoteResponse.addGroup(underlyingsGroup);
            }           
        }
                
        try
        {
            // TransactTime comes from ExtendInfo for every response type, unlike the quote packer
            // where a new quote leaves it out.
            jsonObj = JSON.parseObject(request.getExtendInfo().toStringUtf8());
            
            String strTransactTime = jsonObj.getString("TransactTime");          
            quoteResponse.setField(new StringField(InnerTag.Tag60_TransactTime, strTransactTime));         
            
            String pid = jsonObj.getString("PID");
            String ptid = jsonObj.getString("PTID");
                                     
            Group partyGroup = createPartyGroup(pid, "1");                   
            Group partySubIDGroup = createPartySubIDs(ptid, "2");                   
            partyGroup.addGroup(partySubIDGroup);               
            quoteResponse.addGroup(partyGroup);
                           
            JSONArray cpidArray = jsonObj.getJSONArray("CPID");
            JSONArray cptidArray = jsonObj.getJSONArray("CPTID");
            
            if (null == cpidArray || null == cptidArray) {
                throw new Exception("CPID or CPTID array is null!");
            }
            
            if (cpidArray.size() != cptidArray.size()) {
                throw new Exception("CPID and CPTID array size mismatch");
            }
            
            for (int i = 0; i < cpidArray.size() && i < Convertor.MAX_PARTY_COUNT; i++) {
                partyGroup = createPartyGroup(cpidArray.getString(i), "17");
                partySubIDGroup = createPartySubIDs(cptidArray.getString(i), "2");                   
                partyGroup.addGroup(partySubIDGroup);
                
                quoteResponse.addGroup(partyGroup);            
            }                                    
            
            return true;        
        }
        catch (Exception e) 
        {
            throw new Exception( e.getMessage());
        }                 
    }
    
    /**
     * Builds one underlying entry; the second Group argument names the field that opens each
     * entry, and that field is set first.
     */
    private static Group createUnderlyingsGroup(String strUnderlyingSymbol, String strUnderlyingSecurityID, int pledgeQty)
    {
        Group group = new Group(InnerTag.Tag711_NoUnderlyings, InnerTag.Tag311_UnderlyingSymbol);
        group.setField(new StringField(InnerTag.Tag311_UnderlyingSymbol, strUnderlyingSymbol));
        group.setField(new StringField(InnerTag.Tag309_UnderlyingSecurityID, strUnderlyingSecurityID));
        group.setField(new IntField(InnerTag.Tag879_UnderlyingQty, pledgeQty));

        return group;
    }

    /**
     * Builds the stip entry that is nested inside an underlying entry; the callers here always
     * pass "HAIRCUT" with the pledge discount.
     */
    private static Group createUnderlyingStipsGroup(String strUnderlyingStipType, double dUnderlyingStipValue)
    {
        Group group = new Group(InnerTag.Tag887_NoUnderlyingStips, InnerTag.Tag888_UnderlyingStipType);
        group.setField(new StringField(InnerTag.Tag888_UnderlyingStipType, strUnderlyingStipType));
        group.setField(new DoubleField(InnerTag.Tag889_UnderlyingStipValue, dUnderlyingStipValue)); 

        return group;
    }
    
    /**
     * Fills a QuoteCancel that names the quote to cancel by QuoteID and carries a fresh ClOrdID,
     * one quote-entry group, then the own party and the counterparties; it uses the same CPID and
     * CPTID pairing rules as the other packers.
     */
    boolean NewQuoteCancelPackage(
            MEMSOrder.MEMSOrderDataR request, 
            QuoteCancel cancelRequest, 
            CSTPSession cstpSession) throws Exception
    {
        JSONObject jsonObj = null;
        
        CreateMessageHeader(cancelRequest, cstpSession);
        
        cancelRequest.setField(new StringField(InnerTag.Tag537_QuoteType, "1"));
        // A new ClOrdID is made for the cancel itself from the same sender sub-id and EMS order
        // id, and the rule-check lookup depends on it.
        cancelRequest.setField(new StringField(InnerTag.Tag11_ClOrdID, Convertor.CreateClordID(cstpSession.getSenderSubID(), request.getEMSOrderID())));
        cancelRequest.setField(new StringField(InnerTag.Tag117_QuoteID, request.getQuoteID().toStringUtf8()));

        try
        {
            jsonObj = JSON.parseObject(request.getExtendInfo().toStringUtf8());
            
            String pid = jsonObj.getString("PID");
            String ptid = jsonObj.getString("PTID");
            String strTransactTime = jsonObj.getString("TransactTime");
            
            cancelRequest.setField(new StringField(InnerTag.Tag60_TransactTime, strTransactTime));            
                                           
            // A single quote-entry group with symbol "-" and market "9" is added before the party
            // groups, so it comes first among the repeating groups.
            Group gp = createNoQuoteEntriesGroup("-", "9"); 
            cancelRequest.addGroup(gp);                    
                                        
            Group partyGroup = createPartyGroup(pid, "1");                   
            Group partySubIDGroup = createPartySubIDs(ptid, "2");                   
            partyGroup.addGroup(partySubIDGroup);               
            cancelRequest.addGroup(partyGroup);
            
            JSONArray cpidArray = jsonObj.getJSONArray("CPID");
            JSONArray cptidArray = jsonObj.getJSONArray("CPTID");
            
            if (null == cpidArray || null == cptidArray) {
                throw new Exception("CPID or CPTID array is null!");
            }
            
            if (cpidArray.size() != cptidArray.size()) {
                throw new Exception("CPID and CPTID array size mismatch");
            }
            
            for (int i = 0; i < cpidArray.size() && i < Convertor.MAX_PARTY_COUNT; i++) {
                partyGroup = createPartyGroup(cpidArray.getString(i), "17");
                partySubIDGroup = createPartySubIDs(cptidArray.getString(i), "2");                   
                partyGroup.addGroup(partySubIDGroup);
                
                cancelRequest.addGroup(partyGroup);            
            }                                                    
            
            return true;        
        }
        catch (Exception e) 
        {
            throw new Exception( e.getMessage());
        } 
    }
    
    /**
     * Builds the quote-entry group a cancel needs; Symbol opens the entry and Market is set inside
     * it from the caller's value.
     */
    private static Group createNoQuoteEntriesGroup(String strSymbol, String strMarketIndicator)
    {
        Group group = new Group(InnerTag.Tag295_NoQuoteEntries, InnerTag.Tag55_Symbol);
        group.setField(new StringField(InnerTag.Tag55_Symbol, strSymbol));
        group.setField(new StringField(InnerTag.Tag10176_Market, strMarketIndicator)); 
        
        return group;
    }
}
