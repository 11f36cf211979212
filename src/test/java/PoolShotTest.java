import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// A pool shot: the game screen and its table, the balls' motion, cushions, pockets, rest and the
// cue ball's placement, through the program's own constructors and GameCanvas.updateBodies.
public class PoolShotTest {

    private static GameEntity match;
    private static GameEntity menu;

    @BeforeClass
    public static void startGame() throws Exception {
        Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        Phone.waitFor(GameCanvas.class);
        menu = (GameEntity) ScriptRunner.getRoot().slots[4];
        match = thesimspool.resolve((GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[7]);
    }

    // A new table and solver for the match with only the given balls in play, at rest at the given
    // places (x, z pairs); the others are in pocket 0.
    private static Sprite[] table(int[] places) {
        GameEntity table = new GameEntity(match, 126);
        match.slots[5] = table;
        match.slots[2] = new GameEntity(match, 175);
        Sprite[] balls = (Sprite[]) table.slots[0];
        for (int i = 0; i < balls.length; i++) {
            balls[i].target = ((Sprite[]) table.slots[2])[0];
        }
        for (int i = 0; i < places.length / 2; i++) {
            balls[i].target = null;
            Sprite.moveSprite(places[2 * i], 2114, places[2 * i + 1], balls[i]);
        }
        return balls;
    }

    private static GameEntity solver() {
        return (GameEntity) match.slots[2];
    }

    // Runs the shot in 32 ms frames until every ball rests; returns the time it took.
    private static int runToRest() {
        int time = 0;
        while (GameCanvas.updateBodies(32, solver())) {
            time += 32;
            assertTrue("the balls never stop", time < 30000);
        }
        return time;
    }

    @Test
    public void theGameScreenShowsTheTableAndItsSixteenBalls() {
        GameEntity window = GameCanvas.openGame();
        assertEquals(124, window.tick);
        assertSame(window, ScriptRunner.getRoot().slots[4]);
        GameEntity scene = (GameEntity) window.slots[9];
        assertEquals(169, scene.tick);
        assertSame(window, scene.slots[4]);
        GameEntity table = (GameEntity) match.slots[5];
        assertEquals(126, table.tick);
        assertEquals(16 + 4 + 30, table.params[7]);
        assertEquals(6, ((Sprite[]) table.slots[2]).length);
        Sprite[] balls = (Sprite[]) table.slots[0];
        assertEquals(16, balls.length);
        for (int i = 0; i < 16; i++) {
            assertNull(balls[i].target);
            assertTrue(Sprite.isMatch(i, table));
            assertTrue(balls[i].x >= table.params[5] && balls[i].x <= table.params[3]);
            assertTrue(balls[i].z >= table.params[6] && balls[i].z <= table.params[4]);
        }
        // the cue ball behind the head string, the rack at the other end
        assertTrue(balls[0].z >= 98304);
        assertTrue(balls[1].z < 65536 && balls[15].z < balls[1].z);
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(120, 240);
        GameEntity target = new GameEntity(116);
        target.slots[2] = image.getGraphics();
        Sprite.setRect((short) 0, (short) 0, (short) 120, (short) 240, target);
        GameCanvas.drawGame(window, target);
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 60, 10 + (int) ((long) balls[0].z * 112 >> 16), 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    private static void press(GameCanvas canvas, int gameAction) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
    }

    @Test
    public void choosingPlayOpensTheGameWhoseAimStateTakesTheKeys() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity list = (GameEntity) menu.slots[18];
        int items = list.params[1];
        synchronized (Phone.midlet.eventQueue) {
            ScriptRunner.getRoot().slots[4] = menu;
            list.params[2] = 0;
        }
        press(canvas, Canvas.FIRE);
        GameEntity window = (GameEntity) ScriptRunner.getRoot().slots[4];
        assertEquals(124, window.tick);
        assertEquals(items, list.params[1]);
        // the canvas draws the table: the cloth shows between the rack and the cue ball
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
        assertEquals(0x008030, pixel[0] & 0xFFFFFF);
        // the keys reach the aim state: left marks the scene's arrow and turns the aim, up sets
        // more power, fire plays the stroke and shoots the cue ball along the aim
        GameEntity aim = ((GameEntity[]) window.slots[10])[window.params[5]];
        assertEquals(13, aim.tick);
        GameEntity cue = (GameEntity) match.slots[3];
        Sprite[] balls = (Sprite[]) ((GameEntity) match.slots[5]).slots[0];
        int x = balls[0].x;
        press(canvas, Canvas.LEFT);
        assertTrue(((boolean[]) ((GameEntity) window.slots[9]).slots[33])[1]);
        assertTrue(((GameEntity) cue.slots[3]).params[0] < 0);
        press(canvas, Canvas.UP);
        assertEquals(32768 + 6554, ((GameEntity) cue.slots[0]).params[3]);
        press(canvas, Canvas.FIRE);
        GameEntity[] states = (GameEntity[]) window.slots[10];
        assertTrue(window.params[5] == 7 || window.params[5] == 10);
        // the balls run on the timeline until they rest, then the next shot comes
        long end = System.currentTimeMillis() + 20000;
        while (window.params[5] != 1) {
            assertTrue("the shot never ends", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(balls[0].x < x);
        for (int i = 0; i < 16; i++) {
            assertFalse(balls[i].moving);
        }
        // fire goes on to the next shot: a pocketed cue ball is placed first (state 4), then aimed
        boolean inHand = balls[0].target != null;
        press(canvas, Canvas.FIRE);
        if (inHand) {
            assertEquals(85, states[window.params[5]].tick);
            // placed where it may stand, fire takes the cue ball back to the aim
            assertTrue(Sprite.isMatch(0, (GameEntity) match.slots[5]));
            press(canvas, Canvas.FIRE);
        }
        assertEquals(13, states[window.params[5]].tick);
        x = balls[0].x;
        int z = balls[0].z;
        press(canvas, Canvas.FIRE);
        end = System.currentTimeMillis() + 20000;
        while (window.params[5] != 1) {
            assertTrue("the second shot never ends", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        assertTrue(balls[0].x != x || balls[0].z != z || balls[0].target != null);
    }

    @Test
    public void aShotRunsPotsTheBallComesToRestAndTheNextShotCanBePlayed() {
        Sprite[] balls = table(new int[] {30000, 65536, 10000, 65536});
        GameCanvas.strike(0, -65536, 0, 60000, solver());
        assertTrue(GameCanvas.updateBodies(32, solver()));
        // the struck ball slides, then rolls and slows down
        int speed = -balls[0].velX;
        assertTrue(speed > 0 && speed < 60000);
        assertTrue(balls[0].x < 30000);
        runToRest();
        // the object ball went on into the left middle pocket and left play
        assertNotNull(balls[1].target);
        assertEquals(2, balls[1].target.kind);
        assertFalse(balls[1].moving);
        assertNull(balls[0].target);
        assertEquals(0, balls[0].velX);
        assertFalse(balls[0].moving);
        int x = balls[0].x;
        GameCanvas.strike(0, 0, 65536, 30000, solver());
        runToRest();
        assertEquals(x, balls[0].x);
        assertTrue(balls[0].z > 65536 + 2114);
    }

    @Test
    public void theCushionsTurnABallBackButNotInFrontOfAPocket() {
        Sprite[] balls = table(new int[] {32768, 40000});
        GameCanvas.strike(0, 65536, 0, 80000, solver());
        int rightmost = 0;
        boolean back = false;
        while (GameCanvas.updateBodies(32, solver())) {
            rightmost = Math.max(rightmost, balls[0].x);
            back |= balls[0].velX < 0;
        }
        assertTrue(back);
        assertTrue(rightmost <= 65536 - 2114 && rightmost > 60000);
        assertNull(balls[0].target);
        assertTrue(balls[0].x < 65536 - 2114);
        // towards the top right corner it drops into pocket 1
        balls = table(new int[] {50000, 15000});
        GameCanvas.strike(0, 46341, -46341, 80000, solver());
        runToRest();
        assertEquals(1, balls[0].target.kind);
    }

    @Test
    public void aBallStrikesAnotherAndPassesOnItsSpeed() {
        Sprite[] balls = table(new int[] {32768, 90000, 32768, 60000});
        GameCanvas.strike(0, 0, -65536, 90000, solver());
        while (balls[1].velZ == 0) {
            assertTrue(GameCanvas.updateBodies(4, solver()));
        }
        assertTrue(balls[1].velZ < -40000);
        assertTrue(Math.abs(balls[0].velZ) < 10000);
        // touching, the pair's contact is answered once
        assertEquals(0, ((int[][]) solver().slots[14])[1][0]);
        runToRest();
        assertTrue(balls[1].z < 60000 - 4228 || balls[1].target != null);
    }

    @Test
    public void eachFrameOfTheShotIsRecorded() {
        Sprite[] balls = table(new int[] {32768, 90000});
        GameCanvas.strike(0, 0, -65536, 60000, solver());
        GameEntity recorder = (GameEntity) solver().slots[11];
        int frame = recorder.params[1];
        DataReader.advance(320, solver());
        assertEquals(frame + 10, recorder.params[1]);
        int[] buffer = (int[]) recorder.slots[1];
        int base = 128 * recorder.params[1] % 32000;
        assertEquals(balls[0].x, buffer[base]);
        assertEquals(balls[0].z, buffer[base + 2]);
        assertTrue(balls[0].z < 90000);
    }

    @Test
    public void theCueBallIsPlacedOnTheTableAwayFromTheOtherBalls() {
        Sprite[] balls = table(new int[] {0, 0, 32768, 110000});
        GameEntity table = (GameEntity) match.slots[5];
        // outside the table and in front of the head string: pushed back within both
        ScriptRunner.placeWithinBounds(0, 90000, 20000, true, false, table);
        assertEquals(65536 - 2114, balls[0].x);
        assertEquals(98304, balls[0].z);
        // on another ball: moved round it until it overlaps none
        ScriptRunner.placeWithinBounds(0, 32768, 110000, true, true, table);
        assertTrue(Sprite.isMatch(0, table));
        assertTrue(Math.abs(balls[0].x - 32768) + Math.abs(balls[0].z - 110000) >= 4228);
        // the pocketed cue ball is in hand as placement starts: back on the head string, clear of the balls
        balls = table(new int[] {0, 0, 32768, 98304});
        balls[0].target = ((Sprite[]) ((GameEntity) match.slots[5]).slots[2])[3];
        thesimspool.switchState(1, new GameEntity(null, null, match, 85));
        assertNull(balls[0].target);
        assertTrue(Sprite.isMatch(0, (GameEntity) match.slots[5]));
        assertTrue(Math.abs(balls[0].z - 98304) <= 4228 && balls[0].x != 32768);
        // only a pocketed cue ball makes the next shot start with it in hand
        GameEntity next = new GameEntity(null, null, match, 170);
        thesimspool.switchState(10, next);
        assertEquals(0, next.enabled);
        balls[0].target = ((Sprite[]) ((GameEntity) match.slots[5]).slots[2])[3];
        thesimspool.switchState(10, next);
        assertEquals(1, next.enabled);
        // a ball on the path spoils the shot; clear paths that meet at a sharp angle are valid
        Sprite[] in = table(new int[] {32768, 120000, 32768, 100000, 32768, 80000});
        GameEntity aim = new GameEntity((GameEntity) match.slots[5], 165);
        assertFalse(ScriptRunner.isPlacementValid(in[0], in[2], in[1], false, aim));
        Sprite.moveSprite(10000, 2114, 100000, in[1]);
        Sprite.moveSprite(50000, 2114, 110000, in[2]);
        assertTrue(ScriptRunner.isPlacementValid(in[0], in[1], in[2], false, aim));
        // the point where a path crosses the top cushion's line (ball centres' limit)
        Sprite[] edges = (Sprite[]) ((GameEntity) match.slots[5]).slots[1];
        assertTrue(ScriptRunner.stepTowards(10000, 10000, 30000, -10000, edges[2], in[2], null));
        assertEquals(2114, in[2].z);
        assertEquals(10000 + 7886, in[2].x, 2);
    }

    private static void assertOnTheTableClear(Sprite[] balls) {
        GameEntity table = (GameEntity) match.slots[5];
        assertTrue(balls[0].x >= table.params[5] && balls[0].x <= table.params[3]);
        assertTrue(balls[0].z >= table.params[6] && balls[0].z <= table.params[4]);
        assertTrue(Sprite.isMatch(0, table));
    }

    @Test
    public void inPlacementTheKeysMoveTheCueBallOnTheTableClearOfTheBalls() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity window;
        Sprite[] balls;
        synchronized (Phone.midlet.eventQueue) {
            // a game screen a test before opened leaves the timeline: one screen times the keys
            java.util.Vector timeline = (java.util.Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0];
            for (int i = 0; i < timeline.size(); i++) {
                if (timeline.elementAt(i) instanceof GameEntity && ((GameEntity) timeline.elementAt(i)).tick == 124) {
                    timeline.setElementAt(null, i);
                }
            }
            window = GameCanvas.openGame();
            balls = table(new int[] {62000, 110000, 32768, 100000, 63422, 60000});
            ScriptRunner.setSlotValue(4, window);
        }
        Thread.sleep(200);
        assertEquals(85, ((GameEntity[]) window.slots[10])[window.params[5]].tick);
        // a tap steps it; past the right cushion's line it stops on it
        press(canvas, Canvas.LEFT);
        assertEquals(62000 - 2048, balls[0].x);
        press(canvas, Canvas.RIGHT);
        press(canvas, Canvas.RIGHT);
        assertEquals(65536 - 2114, balls[0].x);
        assertEquals(110000, balls[0].z);
        assertOnTheTableClear(balls);
        // onto a ball it steps round it
        Sprite.moveSprite(32768, 2114, 104300, balls[0]);
        press(canvas, Canvas.UP);
        assertTrue(balls[0].z < 104300 && balls[0].x != 32768);
        assertOnTheTableClear(balls);
        // where stepping round the ball would leave the table, it stays put
        Sprite.moveSprite(63422, 2114, 64300, balls[0]);
        press(canvas, Canvas.UP);
        assertEquals(64300, balls[0].z);
        assertOnTheTableClear(balls);
        // a key held past 250 ms drags it on by the time held, until released
        canvas.keyPressed(canvas.getKeyCode(Canvas.LEFT));
        Thread.sleep(600);
        canvas.keyReleased(canvas.getKeyCode(Canvas.LEFT));
        Thread.sleep(120);
        int x = balls[0].x;
        assertTrue(x < 63422 - 2048 * 2);
        Thread.sleep(300);
        assertEquals(x, balls[0].x);
        assertOnTheTableClear(balls);
    }
}
