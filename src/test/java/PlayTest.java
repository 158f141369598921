import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayTest {
    @Test
    public void keysAndTapsSlideTheTileBesideTheGapOnly() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        Game.openPuzzle(0);
        // The gap sits in the centre cell of the 3x3 grid.
        canvas.board = Game.solvedWithGapAt(4);

        // up pulls the tile below the gap up into it
        Game.key(-1);
        assertEquals(7, canvas.board[4]);
        assertEquals(8, canvas.board[7]);
        assertEquals(1, canvas.score);

        int[] before = canvas.board.clone();
        // Tile 0 is not beside the gap (now at 7), so nothing moves and the count stays.
        Game.tapTile(0);
        assertArrayEquals(before, canvas.board);
        assertEquals(1, canvas.score);

        // Tile 6 is left of the gap at 7, so it slides in.
        Game.tapTile(6);
        assertEquals(6, canvas.board[7]);
        assertEquals(8, canvas.board[6]);
        assertEquals(2, canvas.score);

        // the gap is in the bottom row: there is no tile below it to pull up
        before = canvas.board.clone();
        Game.key(-1);
        assertArrayEquals(before, canvas.board);
        assertEquals(2, canvas.score);
    }
}
