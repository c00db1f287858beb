/*
 * Checked exception that pairs a message with its underlying cause, as Response raises for
 * unparseable bodies.
 */
package com.galrotix.https.internet;

/**
 * 网络或数据错误
 */
public class SystemException extends Exception {

    public SystemException(String message, Throwable cause) {
        super(message, cause);
    }
}
