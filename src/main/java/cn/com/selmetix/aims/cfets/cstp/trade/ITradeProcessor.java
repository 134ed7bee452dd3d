/*
 * Defines the contract for a market-specific handler that turns a parsed order request into
 * outbound messages for the four actions CIBMTSTrade routes. It also supplies default helpers that
 * fill IMIX header fields and build party repeating groups.
 */
package cn.com.selmetix.aims.cfets.cstp.trade;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSession;

import imix.Group;
import imix.Message;
import imix.StringField;

public interface ITradeProcessor {
    boolean processOrder(MEMSOrder.MEMSOrderDataR request) throws Exception;
    boolean processCancelOrder(MEMSOrder.MEMSOrderDataR request) throws Exception;
    boolean processOrderReplaceOrder(MEMSOrder.MEMSOrderDataR request) throws Exception;
    boolean processNewQuoteResponse(MEMSOrder.MEMSOrderDataR request) throws Exception;
    
    // 可重用的默认方法：填充消息头
    default void CreateMessageHeader(Message msg, CSTPSession cstpSession) {
        // Tags follow FIX numbering: 8 begin string, 34 sequence number, 49 and 50 sender comp and
        // sub ID, 56 and 57 target comp and sub ID, with the IDs taken from the session.
        msg.getHeader().setField(new StringField(8, "IMIX.2.0"));
        msg.getHeader().setField(new StringField(34, "0"));
        msg.getHeader().setField(new StringField(49, cstpSession.getSenderCompID()));
        msg.getHeader().setField(new StringField(50, cstpSession.getSenderSubID()));
        msg.getHeader().setField(new StringField(52, "20250225-08:44:44.818"));
        msg.getHeader().setField(new StringField(56, cstpSession.getTargetCompID()));
        msg.getHeader().setField(new StringField(57, cstpSession.getTargetSubID()));
    }
    
    // 创建PartyID组
    default Group createPartyGroup(String partyID, String partyRole) {
        // Tag 453 counts party entries and 448, the party ID, opens each entry, with 452 holding
        // the role; callers add the returned group to a message themselves.
        Group group = new Group(453, 448);
        group.setField(new StringField(448, partyID));
        group.setField(new StringField(452, partyRole));
        return group;
    }
    
    // 创建PartySubID组
    default Group createPartySubIDs(String partySubID, String partySubIDType) {
        // Sub-IDs use the same pattern: count tag 802, with each entry starting at 523 and typed
        // by 803; attach the result to a party group.
        Group subID = new Group(802, 523);
        subID.setField(new StringField(523, partySubID));
        subID.setField(new StringField(803, partySubIDType));
        return subID;
    }
}
