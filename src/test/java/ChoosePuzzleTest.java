/*
 * Drives the Puzzle entry of the main menu by taps and then by keys. Each grid row opens the wall
 * picker with its size set, and back returns to the grid menu and then to the main menu. Firing on
 * a wall starts a 4x4 game with the move count zeroed, whose first tile shares that wall's corner
 * pixel and whose board is shuffled away from solved.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;

import javax.microedition.lcdui.Image;

import org.junit.Test;

public class ChoosePuzzleTest {
    @Test
    public void gridAndWallOpenAShuffledPuzzleAndBackReturns() throws Exception {
        PuzzleCanvas canvas = Game.menu();
        Game.tap(160, 112);
        assertEquals(10, GameState.state);
        for (int row = 0; row < 3; row++) {
            Game.tap(160, 112 + 94 * row);
            assertEquals(12, GameState.state);
            assertEquals(3 + row, canvas.gridSize);
            Game.tap(288, 444);
            assertEquals(10, GameState.state);
        }
        Game.tap(256, 432);
        assertEquals(6, GameState.state);

        // by keys in the grid menu and the wall picker: down and fire choose 4x4, fire the wall
        Game.tap(160, 112);
        Game.key(-2);
        Game.key(-5);
        assertEquals(12, GameState.state);
        assertEquals(4, canvas.gridSize);
        // The highlighted wall index is read before fire so the started game's first tile can be
        // compared with that wall and with its neighbour.
        int cursor = canvas.menuSelection;
        canvas.score = 7;
        Game.key(-5);
        assertEquals(8, GameState.state);
        assertEquals(0, canvas.score);
        assertEquals(pixel(canvas.walls[cursor]), pixel(canvas.tiles[0]));
        assertFalse(pixel(canvas.walls[cursor + 1]) == pixel(canvas.tiles[0]));
        // For 4x4 the last index is 15, so a gap at 15 swaps nothing and gives the plain solved
        // order; only the 16 cells a 4x4 board uses are compared.
        int[] solved = Game.solvedWithGapAt(15);
        assertFalse(Arrays.equals(Arrays.copyOf(solved, 16), Arrays.copyOf(canvas.board, 16)));
    }

    private static int pixel(Image image) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        return rgb[0];
    }
}
