import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts ExtendTorpedoMidlet once in MicroEmulator's headless phone, as the README's start command
// does with a window, and waits for what it shows.
public final class Phone {
    static ExtendTorpedoMidlet midlet;

    static synchronized ExtendTorpedoMidlet start() {
        // Started once for all test classes; later calls return the same MIDlet.
        if (midlet == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--quiet", "ExtendTorpedoMidlet"});
            midlet = (ExtendTorpedoMidlet) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    static Displayable current() {
        return Display.getDisplay(midlet).getCurrent();
    }

    // Waits up to two seconds until the phone shows a screen of the given class.
    static Displayable waitFor(Class type) throws InterruptedException {
        // 200 tries 10 ms apart make two seconds. On timeout it returns whatever shows, so the
        // caller's cast fails.
        for (int i = 0; i < 200 && !type.isInstance(current()); i++) {
            Thread.sleep(10);
        }
        return current();
    }
}
