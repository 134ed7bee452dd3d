// Stand-in for the interbank trading server: a QuickFIX/J acceptor that logs on any IMIX.2.0
// session and answers each application message with a QuoteStatusReport (35=AI).
package cstp.stub;

import imix.client.impl.ImixApplicationImpl;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import quickfix.Application;
import quickfix.ConfigError;
import quickfix.FieldNotFound;
import quickfix.LogFactory;
import quickfix.MemoryStoreFactory;
import quickfix.Message;
import quickfix.SLF4JLogFactory;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionNotFound;
import quickfix.SessionSettings;
import quickfix.SocketAcceptor;
import quickfix.mina.acceptor.DynamicAcceptorSessionProvider;

public class TradingServer implements Application {
    private final AtomicInteger quoteNumbers = new AtomicInteger();

    /** Starts the acceptor of the settings file cfgPath; stop() on the result stops it. */
    public static SocketAcceptor start(String cfgPath) throws ConfigError {
        SessionSettings settings = new SessionSettings(cfgPath);
        TradingServer server = new TradingServer();
        MemoryStoreFactory storeFactory = new MemoryStoreFactory();
        LogFactory logFactory = new SLF4JLogFactory(settings);
        SocketAcceptor acceptor = new SocketAcceptor(server, storeFactory, settings, logFactory,
                ImixApplicationImpl.MESSAGE_FACTORY);
        acceptor.setIoFilterChainBuilder(ImixApplicationImpl.IMIX_CODEC);
        SessionID template = new SessionID(ImixApplicationImpl.BEGIN_STRING, "*", "*", "", "*", "", "", "");
        try {
            InetSocketAddress address = new InetSocketAddress(settings.getString("SocketAcceptAddress"),
                    (int) settings.getLong("SocketAcceptPort"));
            acceptor.setSessionProvider(address, new DynamicAcceptorSessionProvider(settings, template, server,
                    storeFactory, logFactory, ImixApplicationImpl.MESSAGE_FACTORY));
        } catch (quickfix.FieldConvertError e) {
            throw new ConfigError(e);
        }
        acceptor.start();
        return acceptor;
    }

    public static void main(String[] args) throws Exception {
        SocketAcceptor acceptor = start(args.length > 0 ? args[0] : "stubs/server.cfg");
        Runtime.getRuntime().addShutdownHook(new Thread(acceptor::stop));
        System.out.println("trading server stand-in started; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    @Override
    public void fromApp(Message message, SessionID sessionID) throws FieldNotFound {
        Message report = ImixApplicationImpl.MESSAGE_FACTORY.create(sessionID.getBeginString(), "AI");
        if (message.isSetField(11)) {
            report.setString(11, message.getString(11));
        }
        report.setString(117, message.isSetField(117) ? message.getString(117)
                : "Q" + quoteNumbers.incrementAndGet());
        if (message.isSetField(131)) {
            report.setString(131, message.getString(131));
        }
        try {
            Session.sendToTarget(report, sessionID);
        } catch (SessionNotFound e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void onCreate(SessionID sessionID) {
    }

    @Override
    public void onLogon(SessionID sessionID) {
    }

    @Override
    public void onLogout(SessionID sessionID) {
    }

    @Override
    public void toAdmin(Message message, SessionID sessionID) {
    }

    @Override
    public void fromAdmin(Message message, SessionID sessionID) {
    }

    @Override
    public void toApp(Message message, SessionID sessionID) {
    }
}
