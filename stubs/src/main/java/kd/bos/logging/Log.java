// Stand-in for the host platform: a logger (only the members this project calls).
package kd.bos.logging;

public interface Log {
    void info(String message);

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message);

    void error(String message, Object... args);

    void error(String message, Throwable error);

    void error(Throwable error);
}
