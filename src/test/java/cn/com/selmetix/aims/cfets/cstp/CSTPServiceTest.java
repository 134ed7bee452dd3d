package cn.com.selmetix.aims.cfets.cstp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPCallBackTypeEnum;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSession;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;
import cn.com.selmetix.aims.cfets.cstp.trade.CIBMTSTrade;
import cn.com.selmetix.aims.cfets.cstp.trade.Convertor;

import com.google.protobuf.ByteString;
import com.google.protobuf.TextFormat;

import cstp.stub.TradingServer;

import imix.Message;
import imix.client.core.ImixSession;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import quickfix.SocketAcceptor;

/**
 * The service as the EMS host runs it, against the trading-server stand-in started in-process:
 * start, messages to the router, sending and the session handle.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CSTPServiceTest {
    private static final String QDM = Convertor.CIBMTS_XQMM_QDM;
    private static final String NDM = Convertor.CIBMTS_ZYSHG_NDM;
    private static final char SOH = '\u0001';

    private static SocketAcceptor server;
    private static LogCapture log;
    private static int failedStartResult;
    private static int startResult;

    @BeforeAll
    static void start(@TempDir Path emptyDir) throws Exception {
        server = TradingServer.start("stubs/server.cfg");
        log = LogCapture.attach();
        // The service finds its config files under user.dir; the first start finds none there.
        String workingDir = System.getProperty("user.dir");
        System.setProperty("user.dir", emptyDir.toString());
        failedStartResult = CSTPHelper.getInstance().startCSTPHelper();
        System.setProperty("user.dir", workingDir);
        startResult = CSTPHelper.getInstance().startCSTPHelper();
        long end = System.currentTimeMillis() + 15_000;
        while (!(session(QDM).getSessionStatus() && session(NDM).getSessionStatus())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
    }

    @AfterAll
    static void stop() throws Exception {
        session(NDM).close();
        server.stop();
    }

    private static CSTPSession session(String name) throws Exception {
        return CSTPSessionService.getInstance().getCSTPSessionBySessionName(name);
    }

    private static MEMSOrder.MEMSOrderDataR.Builder order(String file) throws Exception {
        MEMSOrder.MEMSOrderDataR.Builder order = MEMSOrder.MEMSOrderDataR.newBuilder();
        TextFormat.merge(Files.readString(Path.of("stubs/orders", file)), order);
        return order;
    }

    private static String send(MEMSOrder.MEMSOrderDataR.Builder order, boolean expected) throws Exception {
        StringBuilder err = new StringBuilder();
        assertEquals(expected, CIBMTSTrade.getInstance().SendTradeMessage(order.build().toByteArray(), err),
                err.toString());
        return err.toString();
    }

    private static MEMSOrder.MEMSOrderDataR.Builder withExtendInfo(MEMSOrder.MEMSOrderDataR.Builder order,
            String from, String to) {
        return order.setExtendInfo(ByteString
                .copyFromUtf8(order.getExtendInfo().toStringUtf8().replace(from, to)));
    }

    @Test
    @Order(1)
    void startLogsOnEveryEnabledSessionWithItsDecryptedPassword() throws Exception {
        assertEquals(-1, failedStartResult);
        assertEquals(0, startResult);
        assertTrue(session(QDM).getSessionStatus());
        assertTrue(session(NDM).getSessionStatus());
        assertEquals("qdmPass#1", session(QDM).getPassWord());
        assertEquals("ndmPass#2", session(NDM).getPassWord());
        assertTrue(log.logged("处理session登录回调", QDM));
    }

    @Test
    @Order(1)
    void startLoadsTheRouterFromTheWorkingDirectory(@TempDir Path dir) throws Exception {
        String library = System.mapLibraryName("aims.ems.router");
        Files.copy(Path.of("target/native", library), dir.resolve(library));
        for (String file : List.of("config/cfets/client.cfg", "config/cfets/sessionServiceConfig.xml",
                "config/cfets/log4j2.xml", "ftpConfig/ftpclient.properties")) {
            Files.createDirectories(dir.resolve(file).getParent());
            Files.copy(Path.of(file), dir.resolve(file));
        }
        // A host started in that directory, with no java.library.path.
        Process host = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "cstp.stub.EmsHost").directory(dir.toFile())
                .redirectErrorStream(true).start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(host.getInputStream()))) {
            String line;
            do {
                line = out.readLine();
            } while (null != line && !line.startsWith("startCSTPHelper:"));
            assertEquals("startCSTPHelper: 0", line);
        } finally {
            host.destroyForcibly().waitFor();
        }
    }

    @Test
    @Order(2)
    void serverMessagesReachTheRouter() throws Exception {
        assertTrue(log.routed(QDM + ":", SOH + "35=A" + SOH));
        assertTrue(log.routed(NDM + ":", SOH + "35=A" + SOH));
    }

    @Test
    @Order(2)
    void eventsOfAnUnknownSessionAreDropped() throws Exception {
        ImixSession stranger = new ImixSession("user", "password", "STRANGER", "CFETS", "");
        Message message = new Message();
        message.getHeader().setString(35, "AI");
        message.setString(11, "STRANGER-ORDER");
        CSTPSessionService.getInstance().onCall(stranger, CSTPCallBackTypeEnum.FromApp, message);
        assertTrue(log.logged("session对象不存在"));
        assertFalse(log.logged("STRANGER-ORDER"));
    }

    @ParameterizedTest
    @Order(3)
    @CsvSource({ "bond-new.txt, CIBMTS_XQMM_QDM", "bond-cancel.txt, CIBMTS_XQMM_QDM",
            "bond-response.txt, CIBMTS_XQMM_QDM", "repo-new.txt, CIBMTS_ZYSHG_NDM",
            "repo-cancel.txt, CIBMTS_ZYSHG_NDM", "repo-replace.txt, CIBMTS_ZYSHG_NDM",
            "repo-response.txt, CIBMTS_ZYSHG_NDM" })
    void eachActionIsSentAndItsAnswerReachesTheRouter(String file, String sessionName) throws Exception {
        MEMSOrder.MEMSOrderDataR.Builder order = order(file);
        assertEquals("", send(order, true));
        String clOrdID = Convertor.CreateClordID(session(sessionName).getSenderSubID(), order.getEMSOrderID());
        assertTrue(log.routed(sessionName + ":", SOH + "35=AI" + SOH, SOH + "11=" + clOrdID + SOH));
    }

    @Test
    @Order(3)
    void quoteTransTypeTellsNewFromReplace() throws Exception {
        send(order("repo-new.txt").setEMSOrderID(2101), true);
        send(order("repo-replace.txt").setEMSOrderID(2102), true);
        assertTrue(log.logged("SendMsg:", "11=ODTRADER0200002101" + SOH, SOH + "10272=N" + SOH));
        assertTrue(log.logged("SendMsg:", "11=ODTRADER0200002102" + SOH, SOH + "10272=R" + SOH));
    }

    @Test
    @Order(3)
    void bondModifyIsRefused() throws Exception {
        assertEquals("java.lang.Exception: bond: unsupport modify!", send(order("bond-modify.txt"), false));
    }

    @Test
    @Order(4)
    void packingAndFirstCheckRefusalsSayWhy() throws Exception {
        String ex = "java.lang.Exception: ";
        assertEquals(ex + "ValidUntilTime must input!",
                send(withExtendInfo(order("bond-new.txt"), "20261216-16:00:00", ""), false));
        assertEquals(ex + "Settle mode must input!", send(order("bond-new.txt").clearSettleMode(), false));
        assertEquals(ex + "ClearSpeed must input!", send(order("bond-new.txt").clearClearSpeed(), false));
        assertEquals(ex + "TransactTypeCode:0999 unsupport!", send(order("bond-response.txt")
                .setTransactTypeCode(ByteString.copyFromUtf8("0999")), false));
        assertEquals(ex + "CPID or CPTID array is null!",
                send(withExtendInfo(order("repo-cancel.txt"), "CPTID", "Other"), false));
        assertEquals(ex + "CPID and CPTID array size mismatch",
                send(withExtendInfo(order("repo-new.txt"), "[\"TRADER09\"]", "[\"TRADER09\",\"TRADER08\"]"), false));
        assertEquals(ex + "first check: tag 44 must be above zero, got 0",
                send(order("repo-new.txt").setOrderPrice(0), false));
    }

    @Test
    @Order(5)
    void closeStopsTheSessionAndSendingOnItIsRefused() throws Exception {
        session(QDM).close();
        assertFalse(session(QDM).getSessionStatus());
        assertEquals("java.lang.Exception: " + QDM + " 会话连接异常!", send(order("bond-new.txt"), false));
    }
}
