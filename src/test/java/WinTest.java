/*
 * Wins a 3x3 game in 5 moves and then in 9, and checks that the stored best stays 5. The score
 * screen must show the values read from the store, and a later 3-move win must lower the best to
 * 3.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WinTest {
    @Test
    public void lastMoveOpensWinScreenAndKeepsTheBestMovesPerGrid() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        solveIn(canvas, 5);
        solveIn(canvas, 9);
        assertEquals(5, canvas.recordStore.readScore(0));

        Game.tap(160, 393);
        assertEquals(3, GameState.state);
        // The -1 values are overwritten only if the score screen reloads from the store within the
        // wait. Grids with no stored score read 0.
        canvas.highScores = new int[] {-1, -1, -1};
        Thread.sleep(300);
        assertArrayEquals(new int[] {5, 0, 0}, canvas.highScores);
        Game.tap(256, 432);

        solveIn(canvas, 3);
        assertEquals(3, canvas.recordStore.readScore(0));
    }

    /** Opens a 3x3 puzzle one move from solved and makes that move as the given move count. */
    private static void solveIn(PuzzleCanvas canvas, int moves) throws Exception {
        Game.openPuzzle(0);
        canvas.board = Game.solvedWithGapAt(7);
        canvas.score = moves - 1;
        Game.key(-3);
        Game.awaitState(2);
        assertEquals(moves, canvas.score);
        Game.tap(256, 432);
        assertEquals(6, GameState.state);
    }
}
