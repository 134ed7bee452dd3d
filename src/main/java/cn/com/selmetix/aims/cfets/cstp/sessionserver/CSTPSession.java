/*
 * Holds one configured IMIX session with its login credentials and sender and target identifiers,
 * and creates the underlying ImixSession when constructed. The service builds one for each enabled
 * config entry and starts it through getImixSession. It matches incoming callbacks to this object
 * by that ImixSession and stops the session through close. Which IMIX constructor is used depends
 * on which identifiers are non-null.
 */
package cn.com.selmetix.aims.cfets.cstp.sessionserver;

import imix.ConfigError;
import imix.client.core.ImixSession;
import imix.client.core.ImixSessionExistingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSTPSession implements AutoCloseable {
    /**
     * Logs under the service class's logger name, so the close message appears with the service's
     * log output.
     */
    static final Logger logger = LoggerFactory.getLogger(CSTPSessionService.class);

    private String sessionName;
    private String userName;
    private String passWord;
    private String senderCompID;
    private String senderSubID;
    private String targetCompID;
    private String targetSubID;

    public String getTargetSubID() {
        return targetSubID;
    }

    public void setTargetSubID(String targetSubID) {
        this.targetSubID = targetSubID;
    }

    public String getTargetCompID() {
        return targetCompID;
    }

    public void setTargetCompID(String targetCompID) {
        this.targetCompID = targetCompID;
    }

    public String getSenderCompID() {
        return senderCompID;
    }

    public void setSenderCompID(String senderCompID) {
        this.senderCompID = senderCompID;
    }

    public String getSenderSubID() {
        return senderSubID;
    }

    public void setSenderSubID(String senderSubID) {
        this.senderSubID = senderSubID;
    }

    /**
     * Set during construction; the service finds this wrapper by comparing it with the ImixSession
     * of each incoming callback.
     */
    private ImixSession imixSession = null;

    private void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return this.userName;
    }

    void setPassword(String passWord) {
        this.passWord = passWord;
    }

    public String getPassWord() {
        return this.passWord;
    }

    void setImixSession(ImixSession imixSession) {
        this.imixSession = imixSession;
    }

    public ImixSession getImixSession() {
        return this.imixSession;
    }

    public String getSessionName() {
        return this.sessionName;
    }

    // check session started status
    public boolean getSessionStatus() {
        boolean isStarted = false;
        if (this.imixSession != null) {
            try {
                isStarted = this.imixSession.isStarted();
            } catch (Exception e) {
                isStarted = false;
            }
        }
        return isStarted;
    }

    public CSTPSession(String sessionName, String userName, String passWord, String senderCompId, String senderSubId,
            String targetCompId, String targetSubId) throws ImixSessionExistingException, ConfigError {
        // 先设置值
        this.senderCompID = senderCompId;
        this.senderSubID = senderSubId;
        this.targetCompID = targetCompId;
        this.targetSubID = targetSubId;

        // senderSubId is stored above but not passed to init, so it plays no part in building the
        // ImixSession.
        init(sessionName, userName, passWord, senderCompId, targetCompId, targetSubId);
    }

    private boolean init(String sessionName, String userName, String passWord, String senderCompId, String targetCompId,
            String targetSubId) throws ImixSessionExistingException, ConfigError {
        setSessionName(sessionName);
        setUserName(userName);
        setPassword(passWord);
        // The full constructor is used only when the sender comp ID, target comp ID and target sub
        // ID are all non-null; for example, a null targetSubId falls back to the constructor that
        // takes only user name and password.
        if (null != senderCompId && null != targetCompId && null != targetSubId) {
            setImixSession(new ImixSession(userName, passWord, senderCompId, targetCompId, targetSubId));
        } else {
            setImixSession(new ImixSession(userName, passWord));
        }
        return true;
    }

    @Override
    public void close() throws Exception {
        // Stops the IMIX session only if one exists; the log line is written either way.
        if (this.imixSession != null) {
            this.imixSession.stop();
        }
        logger.info("程序退出，关闭会话");
    }

}
