package ru.pelrano.libs.sqlite.util;

import java.util.function.Supplier;

/*
 * Simple but effective logger
 */
public interface Logger {
    // Logging with traces, mostly for development
    // Supplier used for lazy calculation
    void trace(Supplier<String> message);

    // Logging information
    // Supplier used for lazy calculation
    void info(Supplier<String> message);

    // Logging warning
    // Supplier used for lazy calculation
    void warn(Supplier<String> message);

    // Logging error and exception
    // Supplier used for lazy calculation
    void error(Supplier<String> message, Throwable throwable);
}
