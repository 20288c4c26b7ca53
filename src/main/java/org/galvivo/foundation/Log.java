package org.galvivo.foundation;

import android.support.annotation.NonNull;

/**
 * Writes the plugin's formatted messages to the Android log.
 */
public final class Log {
    /**
     * Private constructor (Static class).
     */
    private Log() { }

    /**
     * Send a debug message.
     * @param tag The source of the message.
     * @param format The message, formatted as by String.format.
     * @param args The arguments of the format.
     */
    public static void d(@NonNull String tag, @NonNull String format, Object... args) {
        // String.format parses format even when there are no args, so a lone '%' throws. Write it
        // as '%%'.
        android.util.Log.d(tag, String.format(format, args));
    }

    /**
     * Send an error message.
     * @param tag The source of the message.
     * @param format The message, formatted as by String.format.
     * @param args The arguments of the format.
     */
    public static void e(@NonNull String tag, @NonNull String format, Object... args) {
        // The same '%' rule as d() applies here.
        android.util.Log.e(tag, String.format(format, args));
    }
}
