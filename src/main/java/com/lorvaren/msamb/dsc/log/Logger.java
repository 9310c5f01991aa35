/*
 * Prints timestamped messages to standard output, each tagged with the class given to getLogger.
 */
package com.lorvaren.msamb.dsc.log;

import java.util.Date;

public class Logger {

    private Class target;

    public static final Logger getLogger(Class target) {
        return new Logger(target);
    }

    private Logger(Class target) {
        this.target = target;
    }

    public void log(String message) {
        System.out.println(new Date() + " - " + target + " - " + message);
    }

}
