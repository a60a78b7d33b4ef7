/*
 * Logs an exception's message through AdLog and prints its stack trace, swallowing any exception
 * thrown while reporting so the caller never sees one.
 */
package ad.support;

import app.mraid.AdLog;

public class ErrorReporter
{
    public static void report(final Exception ex) {
        try {
            final String message = ex.getMessage();
            try {
                AdLog.error(message);
            }
            catch (Exception ignored) {
            }
            ex.printStackTrace();
        }
        catch (Exception ignored) {
        }
    }
}
