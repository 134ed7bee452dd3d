// Stand-in for the EMS host, the native trading program that loads this module: starts the
// service, then sends each order file named on the command line (protobuf text format).
package cstp.stub;

import AIMS.MsgObj.MEMSOrder;

import cn.com.selmetix.aims.cfets.cstp.CSTPHelper;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSession;
import cn.com.selmetix.aims.cfets.cstp.sessionserver.CSTPSessionService;
import cn.com.selmetix.aims.cfets.cstp.trade.CIBMTSTrade;
import cn.com.selmetix.aims.cfets.cstp.trade.Convertor;

import com.google.protobuf.TextFormat;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class EmsHost {
    public static void main(String[] args) throws Exception {
        int result = CSTPHelper.getInstance().startCSTPHelper();
        System.out.println("startCSTPHelper: " + result);
        if (0 != result) {
            System.exit(1);
        }
        List<CSTPSession> sessions = new ArrayList<>();
        for (String name : new String[] { Convertor.CIBMTS_XQMM_QDM, Convertor.CIBMTS_ZYSHG_NDM }) {
            CSTPSession session = CSTPSessionService.getInstance().getCSTPSessionBySessionName(name);
            if (null != session) {
                sessions.add(session);
            }
        }
        long deadline = System.currentTimeMillis() + 15_000;
        while (!sessions.stream().allMatch(CSTPSession::getSessionStatus) && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
        }
        for (CSTPSession session : sessions) {
            System.out.println(session.getSessionName() + " logged on: " + session.getSessionStatus());
        }
        for (String file : args) {
            MEMSOrder.MEMSOrderDataR.Builder order = MEMSOrder.MEMSOrderDataR.newBuilder();
            TextFormat.merge(Files.readString(Path.of(file)), order);
            StringBuilder err = new StringBuilder();
            boolean sent = CIBMTSTrade.getInstance().SendTradeMessage(order.build().toByteArray(), err);
            System.out.println(file + ": " + sent + " err=" + err);
        }
        Thread.sleep(3_000);
        for (CSTPSession session : sessions) {
            session.close();
        }
        System.exit(0);
    }
}
