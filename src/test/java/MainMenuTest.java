/*
 * Opens three main-menu screens by tap and leaves each by back, then checks that the selection
 * wraps from item 1 up to item 4 and from 4 down to 1.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {
    @Test
    public void helpAboutScoreOpenAndBackReturnsAndKeysWrap() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        Game.tap(160, 206);
        assertEquals(5, GameState.state);
        Game.tap(256, 444);
        assertEquals(6, GameState.state);
        Game.tap(160, 300);
        assertEquals(11, GameState.state);
        Game.tap(256, 444);
        assertEquals(6, GameState.state);
        Game.tap(160, 393);
        assertEquals(3, GameState.state);
        Game.tap(256, 432);
        assertEquals(6, GameState.state);

        // Returning from a screen leaves item 1 selected, which the wrap checks below start from.
        assertEquals(1, canvas.menuSelection);
        Game.key(-1);
        assertEquals(4, canvas.menuSelection);
        Game.key(-2);
        assertEquals(1, canvas.menuSelection);
    }
}
