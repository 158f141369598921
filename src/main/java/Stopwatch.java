/**
 * Keeps stopwatch fields; takeElapsed resets elapsed to zero and returns that value.
 */
public final class Stopwatch {
    private long startMillis = 0L;
    private long pausedMillis = 0L;
    private boolean paused = false;
    private long elapsed;

    public final long takeElapsed() {
        elapsed = 0L;
        return elapsed;
    }
}
