/*
 * Lazily created singleton whose one native method, onCallRouter, hands a message type and the
 * message text to native code.
 */
package cn.com.selmetix.aims.cfets.cstp.dao;

public class DaoHelper {

    private static DaoHelper daoHelper = null;

    public static synchronized DaoHelper getInstance() throws Exception {
        if (null == daoHelper) {
            synchronized (DaoHelper.class) {
                if (null == daoHelper) {
                    daoHelper = new DaoHelper();
                }
            }
        }
        return daoHelper;
    }

    public native void onCallRouter(String msgType, String msg);
}
