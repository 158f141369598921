import java.util.Random;

/**
 * This class holds static state shared by every screen.
 */
public final class GameState {
    /** Current menu state / screen ID. */
    public static int state = 0;

    /** Shared random number generator. */
    public static Random random = new Random();

    /** Option flag toggled from the puzzle screen. */
    public static boolean soundEnabled = true;
}
