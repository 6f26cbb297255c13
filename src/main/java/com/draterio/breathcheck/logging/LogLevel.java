/*
 * Named severity levels for log output, with no attached fields.
 */
package com.draterio.breathcheck.logging;

public enum LogLevel {
    DEBUG,
    WARN,
    ERROR,
    INFO,
    VERBOSE,
    WTF
}
