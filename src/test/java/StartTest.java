import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

public class StartTest {
    @Test
    public void introThenSplashThenMainMenuByItself() throws Exception {
        // The MIDlet starts on the intro (0), and the splash (1) and main menu (6) follow without
        // input.
        assertNotNull(Game.launch());
        assertEquals(0, GameState.state);
        Game.awaitState(1);
        Game.awaitState(6);

        // fire on the splash skips to the main menu
        GameState.state = 1;
        Game.key(-5);
        assertEquals(6, GameState.state);

        // and so does a tap
        GameState.state = 1;
        Game.tap(160, 240);
        assertEquals(6, GameState.state);
    }
}
