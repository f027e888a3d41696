// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.logging;

import java.util.logging.Logger;

/** Stand-in for the platform's log, writing through java.util.logging. */
public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public void info(String message) {
        logger.info(message);
    }
}
