/*
 * Owns all configured sessions and routes their events. getInstance builds the single service,
 * creates a listener that calls back into it, and initializes the IMIX application with client.cfg
 * and the FTP properties. It then reads sessionServiceConfig.xml and puts a CSTPSession for each
 * enabled entry into sessionMap, keyed by session name. startService loads the native router
 * library and starts every session. From then on the IMIX client calls onCall through the
 * listener, which finds the session and passes application and admin messages, with their type, to
 * native code via DaoHelper.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

import cn.com.selmetix.aims.cfets.cstp.dao.DaoHelper;
import cn.com.selmetix.aims.cfets.cstp.util.XMLHelper;

import imix.DataDictionary;
import imix.Message;
import imix.client.core.ImixApplication;
import imix.client.core.ImixSession;
import imix.client.impl.ImixApplicationImpl;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Document;
import org.dom4j.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSTPSessionService implements ICSTPSessionCallBack {

    private int msgtype;

    /**
     * Status starts at Init and becomes Start only after every session in startService has started
     * without throwing; the guard in startService checks it.
     */
    public enum StatusEnum {
        Init, Start, Stop
    }

    static final Logger logger = LoggerFactory.getLogger(CSTPSessionService.class);
    /**
     * These relative paths are resolved against the working directory by getConfigAbsolutePath.
     */
    static final String cfgFilePath = "config/cfets/client.cfg";
    static final String strFtpcfgFilePath = "ftpConfig/ftpclient.properties";
    static final String sessionServiceConfigPath = "config/cfets/sessionServiceConfig.xml";

    /**
     * Static, and created together with the singleton that it calls back into.
     */
    private static CSTPListener listener = null;

    private static CSTPSessionService cstpSessionService = null;
    private StatusEnum status = StatusEnum.Init;

    /**
     * Returns null for an unknown name; sessions are added only during init, so the map is fixed
     * once getInstance returns.
     */
    public CSTPSession getCSTPSessionBySessionName(String strSessionName) {
        return this.sessionMap.get(strSessionName);
    }

    /**
     * Public and static, and replaced on each init before any session entry is read.
     */
    public static DataDictionary dataDictionary = null;
    private final ConcurrentHashMap<String, CSTPSession> sessionMap = new ConcurrentHashMap<String, CSTPSession>();

    private void setStatus(StatusEnum status) {
        this.status = status;
    }

    private StatusEnum getStatus() {
        return this.status;
    }

    /**
     * Linear equals search over all sessions; returns the first match, or null when the
     * ImixSession belongs to no configured session.
     */
    private CSTPSession getCSTPSession(ImixSession imixSession) {
        CSTPSession cstpSession = null;
        for (CSTPSession session : this.sessionMap.values()) {
            if (session.getImixSession().equals(imixSession)) {
                cstpSession = session;
                break;
            }
        }
        return cstpSession;
    }

    /**
     * 拼接绝对路径
     */
    public static String getConfigAbsolutePath(String relativePath) {
        // Step 1: 获取项目根路径
        String projectRoot = System.getProperty("user.dir");

        // Step 2: 拼接配置文件路径
        Path absolutePath = Paths.get(projectRoot, relativePath).toAbsolutePath().normalize();

        // For user.dir /opt/app and config/cfets/client.cfg this yields
        // /opt/app/config/cfets/client.cfg; normalize removes any . or .. segments.
        String configFilePath = absolutePath.toString();

        // Step 3: 验证文件是否存在
        if (!Files.exists(absolutePath)) {
            logger.error("配置文件不存在: " + configFilePath);
            // Only existence is checked; a missing file throws out of getInstance before the
            // service is stored.
            throw new RuntimeException("配置文件不存在: " + configFilePath);
        }

        return configFilePath;
    }

    public static synchronized CSTPSessionService getInstance() throws Exception {
        if (null == cstpSessionService) {
            synchronized (CSTPSessionService.class) {
                if (null == cstpSessionService) {
                    CSTPSessionService service = new CSTPSessionService();

                    // The listener must wrap this instance before ImixApplication.initialize,
                    // because the application delivers events through it; a retry after a failed
                    // init builds a new listener and initializes the application again.
                    listener = new CSTPListener(service);
                    ImixApplication.initialize(listener, getConfigAbsolutePath(cfgFilePath));
                    ImixApplicationImpl.setFtpFilePath(getConfigAbsolutePath(strFtpcfgFilePath));
                    // init only returns true. Its failures surface as exceptions thrown out of
                    // getInstance, and the instance is kept only once it is set up, so a later
                    // call sets it up again.
                    if (!service.init(getConfigAbsolutePath(sessionServiceConfigPath))) {
                        logger.error("初始化Imix Session失败");
                    } else {
                        logger.info("初始化Imix Session成功");
                    }
                    cstpSessionService = service;
                }
            }
        }
        return cstpSessionService;
    }

    private boolean init(String configFile) throws Exception {
        // The data dictionary is loaded from IMIX20.xml before any session is read, and a failure
        // here throws out of getInstance.
        CSTPSessionService.dataDictionary = new DataDictionary("IMIX20.xml");

        Document document = XMLHelper.getDocumentFromXML(configFile);
        Element rootElement = document.getRootElement();
        Element sessions = rootElement.element("sessions");

        // A config without a sessions element leaves sessions null, so this line throws.
        List<Element> sessionList = sessions.elements("session");
        for (Element session : sessionList) {
            // Entries without enable, or with any value other than true in any letter case, are
            // skipped.
            String enable = XMLHelper.getAttributeValue(session, "enable", "false");
            if (enable.equalsIgnoreCase("TRUE")) {
                String sessionName = XMLHelper.getAttributeValue(session, "sessionName", "");
                String userName = XMLHelper.getAttributeValue(session, "userName", "");
                String passWord = XMLHelper.getAttributeValue(session, "password", "");
                // The stored password goes through ConfigEncryption.decrypt, and only the result
                // reaches the session.
                String passWordPlain = ConfigEncryption.decrypt(passWord);
                String senderCompId = XMLHelper.getAttributeValue(session, "senderCompId", "");
                String senderSubId = XMLHelper.getAttributeValue(session, "senderSubId", "");
                String targetCompId = XMLHelper.getAttributeValue(session, "targetCompId", "");
                String targetSubId = XMLHelper.getAttributeValue(session, "targetSubId", "");

                // A session whose constructor throws ends the whole loop, so later entries are
                // never created.
                this.initSession(sessionName, userName, passWordPlain, senderCompId, senderSubId, targetCompId,
                        targetSubId);
            }
        }

        return true;
    }

    private boolean initSession(String sessionName, String userName, String passWord, String senderCompId,
            String senderSubId, String targetCompId, String targetSubId) throws Exception {
        CSTPSession session = new CSTPSession(sessionName, userName, passWord, senderCompId, senderSubId, targetCompId,
                targetSubId);
        // Keyed by session name; a second entry with the same name replaces the first in the map,
        // although its ImixSession was already constructed.
        this.sessionMap.put(session.getSessionName(), session);
        return true;
    }

    public void startService() throws Exception {
        logger.info("call startService");
        // The native router library must be loaded before message callbacks reach
        // DaoHelper.onCallRouter. java.library.path is read once at JVM start, so a library in the
        // working directory is loaded by its full path; else it is looked up on that path.
        File routerLibrary = new File(System.mapLibraryName("aims.ems.router"));
        if (routerLibrary.isFile()) {
            System.load(routerLibrary.getAbsolutePath());
        } else {
            System.loadLibrary("aims.ems.router");
        }

        // A call after a full start returns here without starting the sessions again, though the
        // library load above still runs.
        if (getStatus() == StatusEnum.Start) {
            logger.error("CSTP Session Service已经启动");
            return;
        } else {
            for (CSTPSession session : this.sessionMap.values()) {
                logger.info("CSTP Session Service start: " + session.getSessionName());
                // If one session fails to start, the exception propagates, sessions already
                // started stay started and status stays Init, so the next call starts all of them
                // again.
                session.getImixSession().start();
            }
            setStatus(StatusEnum.Start);
            logger.info("CSTP Session Service start OK");
        }
    }

    @Override
    public void onCall(final ImixSession imixSession, CSTPCallBackTypeEnum typeEnum, Object obj) {
        // Callbacks for an ImixSession that is not in sessionMap are logged and dropped.
        CSTPSession cstpSession = this.getCSTPSession(imixSession);
        if (cstpSession == null) {
            logger.error("session对象不存在");
            return;
        }
        try {
            switch (typeEnum) {
                case Logon:
                    this.doSessionLogon(cstpSession);
                    break;
                case Logout:
                    this.doSessionLogout(cstpSession);
                    break;
                case ToApp:
                    // Outgoing messages need no handling.
                    break;
                case FromApp:
                case FromAdmin:
                    // Both inbound kinds share one path; the payload is the Message the listener
                    // passed.
                    this.doSessionFromAppOrAdmin(cstpSession, (Message) obj);
                    break;
                case Error:
                    // The listener boxes the error type as Integer, so this cast matches.
                    this.doSessionOnError(cstpSession, (Integer) obj);
                    break;
                default: {
                    logger.error("onCall typeEnum未配置，会话名称：" + cstpSession.getSessionName() + "，typeEnum："
                            + typeEnum);
                    break;
                }
            }
        } catch (Exception e) {
            // Any exception from a handler is logged with the session name and event type, but
            // without its message or stack trace, and the callback returns normally.
            logger.error("onCall处理异常， 会话名称" + cstpSession.getSessionName() + "，typeEnum：" + typeEnum);
        }
    }

    private void doSessionLogon(CSTPSession cstpSession) {
        // cstpSession came from sessionMap's values, and the map keeps the key it was stored
        // under, so this check passes for each session that reaches this point.
        if (this.sessionMap.containsKey(cstpSession.getSessionName())) {
            logger.info("处理session登录回调：cstpSession登录成功，sessionName:" + cstpSession.getSessionName());
        } else {
            logger.error("处理session登录回调：未识别的cstpSession登录回调， sessionName：" + cstpSession.getSessionName());
        }
    }

    private void doSessionLogout(CSTPSession cstpSession) {
        if (this.sessionMap.containsKey(cstpSession.getSessionName())) {
            logger.info("处理session登出回调：cstpSession登出成功，sessionName：" + cstpSession.getSessionName());
        }
    }

    private void doSessionFromAppOrAdmin(CSTPSession cstpSession, Message imixMsg) throws Exception {
        // 35 = MsgType
        String msgType = imixMsg.getHeader().getString(35);
        if (this.sessionMap.containsKey(cstpSession.getSessionName())) {
            doSessionMessage(cstpSession.getSessionName(), imixMsg, msgType);
        } else {
            logger.error("Session name:" + cstpSession.getSessionName() + " not found!");
        }
    }

    private void doSessionMessage(String sessionName, Message imixMsg, String msgType) throws Exception {
        logger.info(sessionName + ":" + imixMsg.toString());
        try {

            // Hands the message type and the message's string form to native code; an Exception
            // here is logged and not rethrown, so onCall sees success.
            DaoHelper.getInstance().onCallRouter(msgType, imixMsg.toString());
            logger.info("转换后的imix entity回调到aims.ems.router成功");
        } catch (Exception e) {
            logger.error("转换后的imix entity回调到aims.ems.router失败:" + e.getMessage());
        }
    }

    private void doSessionOnError(CSTPSession cstpSession, Integer errorCode) {
        // Only logs the code; the session is left as it is.
        logger.error("cstpSession会话错误应答回调，errorCode：" + errorCode);
    }
}
