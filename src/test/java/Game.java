import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;

import org.microemu.app.Headless;

/**
 * Runs WonderPuzzle headless in MicroEmulator, once for each JVM, and drives its canvas as a user
 * would. Positions are the canvas pixels where the screens draw their buttons (320x480).
 */
final class Game {
    /**
     * This is static, so one launch serves every test in the JVM, and state carries over between
     * tests.
     */
    static PuzzleCanvas canvas;

    /** Starts the MIDlet and returns its canvas once startMainApp has shown it. */
    static PuzzleCanvas launch() throws Exception {
        // The memory record store keeps scores out of files. The 320x480 device matches the tap
        // positions used here.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "480", "WonderPuzzle"});
        // This waits at most 200 x 50 ms = 10 s and returns null if no canvas is shown by then.
        for (int i = 0; i < 200 && canvas == null; i++) {
            Thread.sleep(50);
            if (WonderPuzzle.instance != null) {
                canvas = (PuzzleCanvas) Display.getDisplay(WonderPuzzle.instance).getCurrent();
            }
        }
        return canvas;
    }

    /** Starts the game if it is not running and waits for the main menu. */
    static PuzzleCanvas menu() throws Exception {
        if (canvas == null) {
            launch();
        }
        awaitState(6);
        return canvas;
    }

    static void awaitState(int state) throws InterruptedException {
        // Same 10 s bound; on timeout the assert reports the last state seen.
        for (int i = 0; i < 200 && GameState.state != state; i++) {
            Thread.sleep(50);
        }
        assertEquals(state, GameState.state);
    }

    static void tap(int x, int y) {
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    static void key(int keyCode) {
        // Only a release is sent; no keyPressed reaches the canvas.
        canvas.keyReleased(keyCode);
    }

    /** From the main menu: Puzzle, the grid size row (0 easy, 1 medium, 2 hard), then wall 0. */
    static void openPuzzle(int row) {
        tap(160, 112);
        tap(160, 112 + 94 * row);
        // 49,49 lies in the first wall, at the top left of the picker.
        tap(49, 49);
        assertEquals(8, GameState.state);
    }

    /** Taps the centre of the puzzle tile at a board index. */
    static void tapTile(int index) {
        int w = canvas.tiles[0].getWidth();
        int h = canvas.tiles[0].getHeight();
        int column = index % canvas.gridSize;
        int row = index / canvas.gridSize;
        // Tiles step by their size plus 3.2 px across and 3.6 px down. With w = 100, column 2 is
        // tapped at x = 50 + 103.2 * 2 = 256.
        tap((int) (w / 2f + (w + 3.2f) * column), (int) (h / 2f + (h + 3.6f) * row));
    }

    /** The solved board of the current grid with the gap swapped to the given index. */
    static int[] solvedWithGapAt(int gap) {
        // 25 cells fit the 5x5 grid; cells past the last one stay as their own index.
        int[] board = new int[25];
        for (int i = 0; i < board.length; i++) {
            board[i] = i;
        }
        int last = canvas.gridSize * canvas.gridSize - 1;
        // The value last marks the gap. For 3x3 with gap 4, board[4] = 8 and board[8] = 4.
        board[gap] = last;
        board[last] = gap;
        return board;
    }
}
