// Stand-in for the first-check rules library (not served by any registry).
package rdi.monitor.core;

import imix.Message;
import imix.client.core.ImixSession;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import quickfix.FieldMap;
import quickfix.FieldNotFound;
import quickfix.Group;

import rdi.monitor.exception.RdiException;

/**
 * The check run on a message before it is sent: a price (44) or a quantity (38, 10312) present
 * anywhere in the message, groups included, must be above zero. The reason of a failed check is
 * kept under the message's ClOrdID (11).
 */
public class FirstCheckRules {
    private static final int[] POSITIVE_TAGS = { 44, 38, 10312 };
    private static final Map<String, Exception> reasons = new ConcurrentHashMap<>();

    public FirstCheckRules(ImixSession session) {
    }

    /** Returns the message when it passes, null when a rule fails. */
    public Message process(Message message) throws RdiException {
        if (!message.isSetField(11)) {
            throw new RdiException("first check: message has no ClOrdID(11)");
        }
        try {
            String reason = check(message);
            if (null == reason) {
                return message;
            }
            reasons.put(message.getString(11), new Exception(reason));
            return null;
        } catch (FieldNotFound e) {
            throw new RdiException("first check: " + e.getMessage());
        }
    }

    public static Exception reasonByClordID(String clOrdID) {
        return reasons.get(clOrdID);
    }

    private static String check(FieldMap fields) throws FieldNotFound {
        for (int tag : POSITIVE_TAGS) {
            if (fields.isSetField(tag) && fields.getDouble(tag) <= 0) {
                return "first check: tag " + tag + " must be above zero, got " + fields.getString(tag);
            }
        }
        for (Iterator<Integer> keys = fields.groupKeyIterator(); keys.hasNext();) {
            for (Group group : fields.getGroups(keys.next())) {
                String reason = check(group);
                if (null != reason) {
                    return reason;
                }
            }
        }
        return null;
    }
}
