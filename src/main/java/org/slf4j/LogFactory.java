/*
 * Returns a new Log for any class; the class argument is ignored.
 */
package org.slf4j;

public class LogFactory extends LoggerFactory {
    public static Log getLog(Class<?> clazz) {
        return new Log();
    }
}
