// Stand-in for the IMIX client library (not served by any registry), built on QuickFIX/J.
package imix.client.core;

import imix.ConfigError;
import imix.Message;
import imix.client.impl.ImixApplicationImpl;

import quickfix.Application;
import quickfix.DoNotSend;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionStateListener;
import quickfix.SocketInitiator;

/**
 * One IMIX session to the trading server, run by its own QuickFIX/J initiator. Every QuickFIX/J
 * event of the session reaches the application's Listener with this session.
 */
public class ImixSession {
    /** The type given to Listener.onError when the connection cannot be made. */
    private static final int ERROR_CONNECT = 1;

    private final ImixApplicationImpl application;
    private final SessionID sessionID;
    private final String userName;
    private final String password;
    private SocketInitiator initiator = null;

    public ImixSession(String userName, String password) throws ImixSessionExistingException, ConfigError {
        this(userName, password, null, null, null);
    }

    public ImixSession(String userName, String password, String senderCompId, String targetCompId,
            String targetSubId) throws ImixSessionExistingException, ConfigError {
        this.application = ImixApplicationImpl.getInstance();
        this.userName = userName;
        this.password = password;
        this.sessionID = application.register(senderCompId, targetCompId, targetSubId);
    }

    /** Starts connecting; the session logs on in the background. */
    public synchronized void start() throws ConfigError {
        initiator = application.createInitiator(sessionID, new Events());
        try {
            initiator.start();
        } catch (quickfix.ConfigError e) {
            throw new ConfigError(e.getMessage());
        }
        Session.lookupSession(sessionID).addStateListener(new SessionStateListener() {
            @Override
            public void onConnectException(Exception exception) {
                application.getListener().onError(ImixSession.this, ERROR_CONNECT);
            }
        });
    }

    /** True while the session is logged on. */
    public boolean isStarted() {
        Session session = Session.lookupSession(sessionID);
        return null != session && session.isLoggedOn();
    }

    public boolean send(Message message) throws SessionNotFound {
        return Session.sendToTarget(message, sessionID);
    }

    public synchronized void stop() {
        if (null != initiator) {
            initiator.stop();
        }
    }

    private class Events implements Application {
        @Override
        public void onCreate(SessionID id) {
        }

        @Override
        public void onLogon(SessionID id) {
            application.getListener().onLogon(ImixSession.this);
        }

        @Override
        public void onLogout(SessionID id) {
            application.getListener().onLogout(ImixSession.this);
        }

        @Override
        public void toAdmin(quickfix.Message message, SessionID id) {
            if ("A".equals(message.getHeader().getOptionalString(35).orElse(""))) {
                message.setString(553, userName);
                message.setString(554, password);
            }
        }

        @Override
        public void fromAdmin(quickfix.Message message, SessionID id)
                throws quickfix.FieldNotFound, quickfix.IncorrectDataFormat, quickfix.IncorrectTagValue {
            application.getListener().fromAdmin((Message) message, ImixSession.this);
        }

        @Override
        public void toApp(quickfix.Message message, SessionID id) throws DoNotSend {
            application.getListener().toApp((Message) message, ImixSession.this);
        }

        @Override
        public void fromApp(quickfix.Message message, SessionID id) throws quickfix.FieldNotFound,
                quickfix.IncorrectDataFormat, quickfix.IncorrectTagValue, quickfix.UnsupportedMessageType {
            application.getListener().fromApp((Message) message, ImixSession.this);
        }
    }
}
