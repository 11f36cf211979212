/*
 * Drives the MIDlet through its life in the one order that the NAME_ASCENDING sorter and the
 * letter prefixes fix, each test starting from what the one before left: a_ starts the phone and
 * leaves the game canvas showing, b_ and c_ use the running game, d_ pauses and resumes, and e_
 * destroys the MIDlet last. The pause and quit tests read the scheduler's params[2] twice, 200 ms
 * apart, and expect it to grow only while the game runs.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

// The MIDlet's life as a player has it, in order: advert, game, keys, pause and resume, quit.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExtendTorpedoMidletTest {

    /**
     * The scheduler entity at root slot 6; the tests treat its params[2] as a time the game loop
     * advances.
     */
    private static GameEntity scheduler() {
        return (GameEntity) ScriptRunner.getRoot().slots[6];
    }

    @Test
    public void a_startShowsTheAdvertThenSelectOpensTheMainMenu() throws Exception {
        Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        assertTrue(Phone.waitFor(GameCanvas.class) instanceof GameCanvas);
        GameEntity menu = (GameEntity) ScriptRunner.getRoot().slots[4];
        assertEquals(19, menu.tick);
        // -7, -44, -39, -6, -26, -5, -3, -1, -2; -24 only when isFirstLess is false
        assertEquals(9, ((GameEntity) menu.slots[18]).params[1]);
    }

    @Test
    public void b_aKeyIsHeldUntilReleased() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        int key = canvas.getKeyCode(Canvas.DOWN);
        GameEntity root = ScriptRunner.getRoot();
        // While the key is down, root.params[1] holds the key's action; on release it drops back
        // to 0. The 200 ms sleeps give the game thread time to take each event.
        canvas.keyPressed(key);
        Thread.sleep(200);
        assertEquals(ScriptRunner.keyToAction(key, canvas), root.params[1]);
        canvas.keyReleased(key);
        Thread.sleep(200);
        assertEquals(0, root.params[1]);
    }

    @Test
    public void c_queuedEventsKeepTheirLimits() {
        thesimspool app = Phone.midlet;
        // The lock is held so the game thread cannot take events out while the counts are checked.
        synchronized (app.eventQueue) {
            // Seven type-1 events leave only five in the queue.
            for (int i = 0; i < 7; i++) {
                ScriptRunner.queueEvent(1, 3, app);
            }
            assertEquals(5, app.eventCount);
            // The two type-17 events add one entry: the second's value 2 ends up in index 5.
            ScriptRunner.queueEvent(17, 1, app);
            ScriptRunner.queueEvent(17, 2, app);
            assertEquals(6, app.eventCount);
            assertEquals(2, (int) app.eventQueue[5]);
            // With six queued, a type-3 event adds nothing.
            ScriptRunner.queueEvent(3, 0, app);
            assertEquals(6, app.eventCount);
            // The count is zeroed so the game never handles these test events.
            app.eventCount = 0;
        }
    }

    @Test
    public void d_pauseStopsTheGameAndResumeCarriesOn() throws Exception {
        ExtendTorpedoMidlet midlet = Phone.midlet;
        GameEntity screen = (GameEntity) ScriptRunner.getRoot().slots[4];
        midlet.pauseApp();
        assertTrue(midlet.suspended);
        int time = scheduler().params[2];
        Thread.sleep(200);
        assertEquals(time, scheduler().params[2]);
        midlet.startApp();
        assertFalse(midlet.suspended);
        Thread.sleep(200);
        assertTrue(scheduler().params[2] > time);
        assertSame(screen, ScriptRunner.getRoot().slots[4]);
        assertTrue(Phone.current() instanceof GameCanvas);
    }

    @Test
    public void e_quitEndsTheMidlet() throws Exception {
        ExtendTorpedoMidlet midlet = Phone.midlet;
        // Quitting sets closed, removes the MIDlet's context, and stops the scheduler's time.
        midlet.destroyOriginApp();
        assertTrue(midlet.closed);
        assertNull(MIDletBridge.getMIDletContext(midlet));
        int time = scheduler().params[2];
        Thread.sleep(200);
        assertEquals(time, scheduler().params[2]);
    }
}
