package ad.logging;

import app.mraid.AdLog;

/** Logs an exception after the place it happened in. */
public class ErrorLogger {

    public static void log(Exception e, StringBuilder prefix) {
        AdLog.error(prefix.append(e).toString());
    }
}
