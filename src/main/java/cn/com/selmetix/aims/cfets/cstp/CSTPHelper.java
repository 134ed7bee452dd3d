/*
 * Starts the CSTP side of the program through a lazily created singleton. Its start method first
 * loads the Log4j 2 configuration from config/cfets/log4j2.xml under the working directory. It
 * then starts the session service and turns any failure there into a -1 status instead of an
 * exception.
 */
package cn.com.selmetix.aims.cfets.cstp;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.Configurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSTPHelper {
    private static final Logger log = LoggerFactory.getLogger(CSTPHelper.class);

    private static CSTPHelper cstpHelper = null;

    /**
     * Both the method lock and the class-level double check guard creation, so at most one
     * instance is made; the class has no fields of its own to set up.
     */
    public static synchronized CSTPHelper getInstance() throws Exception {
        if (null == cstpHelper) {
            synchronized (CSTPHelper.class) {
                if (null == cstpHelper) {
                    cstpHelper = new CSTPHelper();
                }
            }
        }
        return cstpHelper;
    }

    public int startCSTPHelper() throws IOException {
        // 启动CSTP服务
        ConfigurationSource source;
        // A missing or unreadable file throws IOException out of this method before the session
        // service is touched.
        try (FileInputStream log4jConfig = new FileInputStream(new File("config/cfets/log4j2.xml"))) {
            source = new ConfigurationSource(log4jConfig);
        }
        Configurator.initialize(null, source);
        // Returns 0 on success and -1 when getInstance or startService throws; that error is
        // printed and logged but never rethrown.
        int result = 0;
        try {
                CSTPSessionService.getInstance().startService();
                log.info("Start service ok!");
        } catch (Exception e) {
            result = -1;
            e.printStackTrace();
            log.info("Start service failed:" + e.getMessage());
            System.out.println(e.getMessage());
        }
        return result;
    }

}
