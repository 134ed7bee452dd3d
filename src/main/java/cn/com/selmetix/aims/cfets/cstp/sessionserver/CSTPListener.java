/*
 * Adapts the IMIX client Listener interface to a single callback. Each of the six listener events
 * is forwarded to the stored ICSTPSessionCallBack with its matching CSTPCallBackTypeEnum value and
 * a payload. The payload is the message for message events, the integer error type for errors, and
 * null for logon and logout. When no callback was given, every event is silently dropped.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

import imix.FieldNotFound;
import imix.IncorrectDataFormat;
import imix.IncorrectTagValue;
import imix.Message;
import imix.UnsupportedMessageType;
import imix.client.core.ImixSession;
import imix.client.core.Listener;

import quickfix.DoNotSend;

public class CSTPListener implements Listener {

    /**
     * Stays null when the constructor receives null, which turns every handler into a no-op.
     */
    private ICSTPSessionCallBack callBack = null;

    @Override
    public void fromAdmin(Message imixMessage, ImixSession imixSession)
            throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue {
        if (null != callBack) {
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.FromAdmin, imixMessage);
        }
    }

    @Override
    public void fromApp(Message imixMessage, ImixSession imixSession)
            throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType {
        if (null != callBack) {
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.FromApp, imixMessage);
        }
    }

    @Override
    public void onError(ImixSession imixSession, int type) {
        if (null != callBack) {
            // The int type is autoboxed to Integer, which is the type the service casts the
            // payload back to.
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.Error, type);
        }
    }

    @Override
    public void onLogon(ImixSession imixSession) {
        if (null != callBack) {
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.Logon, null);
        }
    }

    @Override
    public void onLogout(ImixSession imixSession) {
        if (null != callBack) {
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.Logout, null);
        }
    }

    @Override
    public void toApp(Message imixMessage, ImixSession imixSession) throws DoNotSend {
        if (null != callBack) {
            this.callBack.onCall(imixSession, CSTPCallBackTypeEnum.ToApp, imixMessage);
        }
    }

    public CSTPListener(ICSTPSessionCallBack callBack) {
        super();
        if (callBack != null) {
            this.callBack = callBack;
        }
    }

}
