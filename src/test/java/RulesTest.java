/*
 * Checks the puzzle rules on the canvas directly. Each shuffle from 3x3 to 5x5 must give a
 * permutation with the last value as the gap, in a solvable order. A gap on a row edge must not
 * pull a tile from the neighbouring row, by key or by tap. The score store must read zero for
 * grids with no stored score.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    @Test
    public void shuffleLeavesASolvablePermutation() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        for (int size = 3; size <= 5; size++) {
            canvas.gridSize = size;
            for (int run = 0; run < 20; run++) {
                canvas.shuffleBoard();
                int cells = size * size;
                assertEquals(cells - 1, canvas.emptyTile);
                boolean[] seen = new boolean[cells];
                int gapRow = 0;
                int inversions = 0;
                for (int i = 0; i < cells; i++) {
                    int value = canvas.board[i];
                    assertTrue(value >= 0 && value < cells && !seen[value]);
                    seen[value] = true;
                    // The gap is left out of the inversion count, and its row is kept for the
                    // even-width rule.
                    if (value == canvas.emptyTile) {
                        gapRow = i / size;
                        continue;
                    }
                    for (int j = i + 1; j < cells; j++) {
                        if (canvas.board[j] != canvas.emptyTile && canvas.board[j] < value) {
                            inversions++;
                        }
                    }
                }
                // a slide keeps this parity, and the solved board has it even
                int parity = size % 2 == 1 ? inversions : inversions + size - 1 - gapRow;
                assertEquals(0, parity % 2);
            }
        }
    }

    @Test
    public void movesDoNotWrapAcrossRows() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        Game.openPuzzle(1);
        // the gap starts a row: right would pull the last tile of the row above
        canvas.board = Game.solvedWithGapAt(4);
        int[] before = canvas.board.clone();
        Game.key(-4);
        Game.tapTile(3);
        assertArrayEquals(before, canvas.board);
        // the gap ends a row: left would pull the first tile of the row below
        canvas.board = Game.solvedWithGapAt(3);
        before = canvas.board.clone();
        Game.key(-3);
        Game.tapTile(4);
        assertArrayEquals(before, canvas.board);
        assertEquals(0, canvas.score);
        Game.key(-7);
        Game.tap(160, 369);
    }

    @Test
    public void settingsStoreReturnsZeroWhereNoScoreIsStored() throws Exception {
        Game.menu();
        SettingsStore store = new SettingsStore();
        assertEquals(0, store.readScore(1));
        // Index 2 is stored in record 4, and the records below it are added empty. Reading indexes
        // 0 and 1 then fails to parse and gives 0.
        store.saveScore(9, 2);
        assertEquals(0, store.readScore(0));
        assertEquals(0, store.readScore(1));
        assertEquals(9, store.readScore(2));
    }
}
