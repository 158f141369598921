/*
 * Stand-in for the VservManager ad SDK, which is not available here. It shows no ads and reaches
 * no ad network: the start-up flow is over at once, and the exit flow ends the MIDlet.
 */
import java.lang.reflect.Method;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public class VservManager {
    /** False until the start-up ad flow is over. */
    public static boolean startMainApp = false;

    private MIDlet midlet;

    public VservManager(MIDlet midlet, Hashtable config) {
        this.midlet = midlet;
    }

    /** With no ad to show, hands straight back to the MIDlet's startApp. */
    public void showAtStart() {
        startMainApp = true;
        try {
            Method startApp = MIDlet.class.getDeclaredMethod("startApp", new Class[0]);
            startApp.setAccessible(true);
            startApp.invoke(midlet, new Object[0]);
        } catch (Exception e) {
            System.out.println("startApp failed   " + e);
        }
    }

    /** With no ad to show, ends the MIDlet. */
    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
