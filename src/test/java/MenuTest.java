import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// The main menu as the player uses it: up and down move the highlight, select runs the entry.
public class MenuTest {
    private static GameCanvas canvas;
    private static GameEntity list;

    @BeforeClass
    public static void openTheGame() throws Exception {
        Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        canvas = (GameCanvas) Phone.waitFor(GameCanvas.class);
        list = (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[4]).slots[18];
    }

    private static void press(int gameAction) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
    }

    private static void choose(int index) {
        synchronized (Phone.midlet.eventQueue) {
            list.params[2] = index;
        }
    }

    @Test
    public void upAndDownStopAtTheEndsOrWrapAsTheListSays() throws Exception {
        int last = list.params[1] - 1;
        choose(0);
        press(Canvas.DOWN);
        assertEquals(1, list.params[2]);
        press(Canvas.UP);
        press(Canvas.UP);
        assertEquals(0, list.params[2]);
        list.counters[3] |= 2;
        press(Canvas.UP);
        assertEquals(last, list.params[2]);
        press(Canvas.DOWN);
        assertEquals(0, list.params[2]);
        list.counters[3] &= ~2;
    }

    @Test
    public void aDisabledEntryIsSkipped() throws Exception {
        GameEntity second = ((GameEntity[]) list.slots[4])[1];
        choose(0);
        second.counters[1] = 0;
        press(Canvas.DOWN);
        second.counters[1] = 1;
        assertEquals(2, list.params[2]);
    }

    @Test
    public void selectRunsTheChosenEntrysCommand() throws Exception {
        GameEntity entry = ((GameEntity[]) list.slots[4])[3];
        GameEntity settings = (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[16];
        short command = entry.counters[5];
        choose(3);
        entry.counters[5] = -56;
        press(Canvas.FIRE);
        assertEquals(1, settings.colour);
        entry.counters[5] = -57;
        press(Canvas.FIRE);
        entry.counters[5] = command;
        assertEquals(0, settings.colour);
    }
}
