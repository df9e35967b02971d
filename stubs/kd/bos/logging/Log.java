/*
 * Stand-in for the host platform (kd.bos): a logger writing through java.util.logging, with "{}"
 * standing for the next argument.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {

    private final Logger logger;

    Log(String name) {
        this.logger = Logger.getLogger(name);
    }

    public void info(String message, Object... args) {
        if (logger.isLoggable(Level.INFO)) {
            logger.info(format(message, args));
        }
    }

    public void error(String message, Throwable error) {
        logger.log(Level.SEVERE, message, error);
    }

    private static String format(String message, Object... args) {
        StringBuilder text = new StringBuilder();
        int from = 0;
        for (Object arg : args) {
            int at = message.indexOf("{}", from);
            if (at < 0) {
                break;
            }
            text.append(message, from, at).append(arg);
            from = at + 2;
        }
        return text.append(message.substring(from)).toString();
    }
}
