/*
 * Collects each formatted log message of the test JVM, with its thread id, once attach has added
 * it to the root logger. logged checks the lines already held. routed polls for up to ten seconds
 * for a line that holds every part and whose next router-call line on the same thread ends in
 * success. A message therefore counts as routed only when the router call that followed it
 * succeeded.
 */
package cn.com.selmetix.aims.cfets.cstp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;

/**
 * Keeps the log lines of the test JVM. CSTPSessionService logs each message before it hands it to
 * the router and logs the router call's outcome right after, on the same thread.
 */
final class LogCapture extends AbstractAppender {
    private static final String ROUTER_CALL = "转换后的imix entity回调到aims.ems.router";

    private record Line(long threadId, String text) {
    }

    /**
     * Copy-on-write because logging threads append while the test thread iterates; each append
     * copies the list, which a test run's small log can afford.
     */
    private final List<Line> lines = new CopyOnWriteArrayList<>();

    private LogCapture() {
        super("capture", null, null, true, Property.EMPTY_ARRAY);
    }

    static LogCapture attach() {
        LogCapture capture = new LogCapture();
        // Started before being attached, because log4j does not deliver events to an appender that
        // is not started.
        capture.start();
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        context.getConfiguration().getRootLogger().addAppender(capture, null, null);
        // Without this call, loggers created earlier keep their old configuration and never reach
        // the new appender.
        context.updateLoggers();
        return capture;
    }

    @Override
    public void append(LogEvent event) {
        lines.add(new Line(event.getThreadId(), event.getMessage().getFormattedMessage()));
    }

    /** Waits up to 10 s for a logged line holding every part whose router call then succeeded. */
    boolean routed(String... parts) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            for (int i = 0; i < lines.size(); i++) {
                if (containsAll(lines.get(i).text(), parts) && routerCallSucceeded(i)) {
                    return true;
                }
            }
        }
        return false;
    }

    boolean logged(String... parts) {
        return lines.stream().anyMatch(line -> containsAll(line.text(), parts));
    }

    private boolean routerCallSucceeded(int index) {
        for (int j = index + 1; j < lines.size(); j++) {
            Line line = lines.get(j);
            // Only the first router-call line after index on the same thread counts, so a later
            // success cannot hide a failure. When no such line exists yet, the method returns
            // false and routed keeps polling.
            if (line.threadId() == lines.get(index).threadId() && line.text().startsWith(ROUTER_CALL)) {
                return line.text().endsWith("成功");
            }
        }
        return false;
    }

    private static boolean containsAll(String text, String... parts) {
        for (String part : parts) {
            if (!text.contains(part)) {
                return false;
            }
        }
        return true;
    }
}
