/* Stand-in for CryptoPro's JCPLogger (not served by any registry): trace messages through
 * java.util.logging at FINEST, formatted only when that level is on. */
package ru.CryptoPro.JCP.tools;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class JCPLogger {
    private static final Logger LOGGER = Logger.getLogger("ru.CryptoPro.JCP");

    private JCPLogger() {
    }

    public static void subTrace(String message) {
        LOGGER.finest(message);
    }

    public static void subTrace(String message, Object value) {
        if (LOGGER.isLoggable(Level.FINEST)) LOGGER.finest(message + value);
    }

    /** The {0}..{n} placeholders of pattern take the arguments in order. */
    public static void subTraceFormat(String pattern, Object... arguments) {
        if (LOGGER.isLoggable(Level.FINEST)) LOGGER.finest(MessageFormat.format(pattern, arguments));
    }
}
