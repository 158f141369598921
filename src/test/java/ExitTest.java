/*
 * Taps the main menu's exit button and checks that the emulator no longer holds a context for the
 * MIDlet, so it was ended.
 */
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitButtonEndsTheMidlet() throws Exception {
        Game.menu();
        assertNotNull(MIDletBridge.getMIDletContext(WonderPuzzle.instance));
        Game.tap(256, 444);
        assertNull(MIDletBridge.getMIDletContext(WonderPuzzle.instance));
    }
}
