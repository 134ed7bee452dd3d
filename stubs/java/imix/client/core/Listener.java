// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.client.core;

import imix.FieldNotFound;
import imix.IncorrectDataFormat;
import imix.IncorrectTagValue;
import imix.Message;
import imix.UnsupportedMessageType;

import quickfix.DoNotSend;

/** The application's view of the session events. */
public interface Listener {
    void fromAdmin(Message message, ImixSession session) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue;

    void fromApp(Message message, ImixSession session)
            throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType;

    void onError(ImixSession session, int type);

    void onLogon(ImixSession session);

    void onLogout(ImixSession session);

    void toApp(Message message, ImixSession session) throws DoNotSend;
}
