/*
 * Flips the sound flag during a 3x3 game with soft key -6, then flips it back by tapping the sound
 * button.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SoundTest {
    @Test
    public void softKeyAndSoundButtonFlipOneFlag() throws Exception {
        Game.menu();
        Game.openPuzzle(0);
        boolean on = GameState.soundEnabled;
        Game.key(-6);
        assertEquals(!on, GameState.soundEnabled);
        Game.tap(24, 456);
        assertEquals(on, GameState.soundEnabled);
    }
}
