/*
 * Walks the pause menu, reached by key -7 from a 3x3 game. Continue resumes play, and reset
 * reshuffles and zeroes the move count. Preview opens and closes by key or by back, and the last
 * item returns to the main menu. A host pause of the MIDlet also moves a running game to this
 * menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseMenuTest {
    @Test
    public void continueResetPreviewAndMenu() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        Game.openPuzzle(0);
        Game.key(-7);
        assertEquals(4, GameState.state);
        Game.tap(160, 160);
        assertEquals(8, GameState.state);

        // A tap at this point during play opens the same pause menu as the key.
        Game.tap(296, 444);
        assertEquals(4, GameState.state);
        int[] solved = Game.solvedWithGapAt(8);
        canvas.board = solved.clone();
        canvas.score = 3;
        Game.tap(160, 230);
        assertEquals(8, GameState.state);
        assertEquals(0, canvas.score);
        assertFalse(Arrays.equals(solved, canvas.board));

        Game.key(-7);
        Game.tap(160, 300);
        assertEquals(13, GameState.state);
        Game.key(-7);
        assertEquals(4, GameState.state);
        Game.tap(160, 300);
        Game.tap(256, 444);
        assertEquals(4, GameState.state);
        Game.tap(160, 369);
        assertEquals(6, GameState.state);

        // the host pausing the MIDlet moves a running puzzle to the pause menu
        Game.openPuzzle(0);
        MIDletBridge.getMIDletAccess(WonderPuzzle.instance).pauseApp();
        assertEquals(4, GameState.state);
    }
}
