package com.welvario.android.PaperTownsEmoji.logger;

/**
 * A {@link LogNode} receives log statements.
 */
public interface LogNode {

    /**
     * Prints data about a log statement represented by the function arguments. What this does with
     * the message depends on the implementation. Implementers are free to drop the statements, write
     * them to the log, or write them to a file.
     */
    void println(int priority, String tag, String msg, Throwable tr);

}
