// Stand-in for the host platform: loggers that write to java.util.logging ({} placeholders filled).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            public void info(String message) {
                logger.info(message);
            }

            public void info(String message, Object... args) {
                logger.info(fill(message, args));
            }

            public void warn(String message, Object... args) {
                logger.warning(fill(message, args));
            }

            public void error(String message) {
                logger.severe(message);
            }

            public void error(String message, Object... args) {
                logger.severe(fill(message, args));
            }

            public void error(String message, Throwable error) {
                logger.log(Level.SEVERE, message, error);
            }

            public void error(Throwable error) {
                logger.log(Level.SEVERE, String.valueOf(error), error);
            }
        };
    }

    private static String fill(String message, Object... args) {
        StringBuilder out = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message == null ? -1 : message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            out.append(message, from, at).append(arg);
            from = at + 2;
        }
        return message == null ? null : out.append(message.substring(from)).toString();
    }
}
