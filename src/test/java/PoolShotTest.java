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
        // The match is what slot 7 of the root's slots[9] resolves to; every shot below goes
        // through it.
        match = thesimspool.resolve((GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[7]);
        GameCanvas.openGame();
    }

    // A new table and solver for the match with only the given balls in play, at rest at the given
    // places (x, z pairs); the others are in pocket 0. A new shot record for the match.
    private static Sprite[] table(int[] places) {
        match.slots[6] = new GameEntity(match, 12);
        GameEntity table = new GameEntity(match, 126);
        match.slots[5] = table;
        match.slots[2] = new GameEntity(match, 175);
        Sprite[] balls = (Sprite[]) table.slots[0];
        for (int i = 0; i < balls.length; i++) {
            // Every ball starts in pocket 0; the placed ones are then taken out of it.
            balls[i].target = ((Sprite[]) table.slots[2])[0];
        }
        for (int i = 0; i < places.length / 2; i++) {
            balls[i].target = null;
            // 2114, the middle argument, is also how far a centre stays from a cushion line (65536
            // - 2114). 4228, twice that, is how far two centres stay apart.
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
        // updateBodies returns true while any ball still moves.
        while (GameCanvas.updateBodies(32, solver())) {
            time += 32;
            // A shot must come to rest within 30000 ms of game time.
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
            assertTrue(Sprite.isClear(i, table));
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
        // z scales to 112 pixels per 65536, below a 10-pixel top. The cue ball at z 98304 lands on
        // row 10 + 168 = 178, at x 60 of the 120-pixel image.
        image.getRGB(pixel, 0, 1, 60, 10 + (int) ((long) balls[0].z * 112 >> 16), 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
    }

    private static void press(GameCanvas canvas, int gameAction) throws InterruptedException {
        canvas.keyPressed(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
        canvas.keyReleased(canvas.getKeyCode(gameAction));
        Thread.sleep(120);
    }

    // The state the game window is in.
    private static GameEntity state(GameEntity window) {
        // params[5] is the index of the current state in slots[10].
        return ((GameEntity[]) window.slots[10])[window.params[5]];
    }

    // Waits up to 20 s until the window is in one of the given states.
    private static void waitForState(GameEntity window, int first, int second) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        // Passing the same state twice waits for that one alone.
        while (window.params[5] != first && window.params[5] != second) {
            assertTrue("state " + window.params[5], System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    // The status line the game screen shows.
    private static String status(GameEntity window) {
        ScriptRunner text = (ScriptRunner) ((GameEntity) window.slots[16]).slots[7];
        // Only the bytes before the end found by strlen are the text.
        return new String(text.data, 0, GameCanvas.strlen(text.data));
    }

    @Test
    public void choosingPlayOpensTheGameWhoseStatesPlayAShotAndTheNext() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity list = (GameEntity) menu.slots[18];
        synchronized (Phone.midlet.eventQueue) {
            ScriptRunner.getRoot().slots[4] = menu;
            Sprite.clearItems(0, list);
            ScriptRunner.handleCommand(-105, (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[5]);
            list.params[2] = 0;
        }
        press(canvas, Canvas.FIRE);
        GameEntity window = (GameEntity) ScriptRunner.getRoot().slots[4];
        assertEquals(124, window.tick);
        // the menu's entries give way to the ones the end of the frame puts there
        assertEquals(0, list.params[1]);
        // the canvas draws the table: the cloth shows between the rack and the cue ball
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, canvas.getWidth() / 2, canvas.getHeight() / 2, 1, 1);
        // 0x008030 is the cloth's colour at the screen's centre.
        assertEquals(0x008030, pixel[0] & 0xFFFFFF);
        assertEquals("Break", status(window));
        // the keys reach the aim state (3, kept for the camera in the match): left marks the
        // scene's arrow and turns the aim, up sets more power, fire gets the shot ready (7)
        assertEquals(13, state(window).tick);
        assertEquals(3, match.params[9]);
        GameEntity cue = (GameEntity) match.slots[3];
        Sprite[] balls = (Sprite[]) ((GameEntity) match.slots[5]).slots[0];
        int x = balls[0].x;
        press(canvas, Canvas.LEFT);
        assertTrue(((boolean[]) ((GameEntity) window.slots[9]).slots[33])[1]);
        assertTrue(((GameEntity) cue.slots[3]).params[0] < 0);
        press(canvas, Canvas.UP);
        assertEquals(32768 + 6554, ((GameEntity) cue.slots[0]).params[3]);
        press(canvas, Canvas.FIRE);
        assertEquals(88, state(window).tick);
        // fire plays the stroke (8), the shot is worked out (10) and shown (9) until the balls
        // rest (11), then the next shot comes (1) and the status says how the shot went; fire
        // skips the showing, where the balls stand as the shot left them, and the wait at rest
        press(canvas, Canvas.FIRE);
        assertEquals(8, window.params[5]);
        waitForState(window, 9, 9);
        press(canvas, Canvas.FIRE);
        waitForState(window, 11, 11);
        GameEntity recorder = (GameEntity) ((GameEntity) match.slots[2]).slots[11];
        // Frames are 128 ints each, in a buffer that wraps at 32000; a frame's first int is the
        // cue ball's x. For example, frame 10 starts at 1280.
        assertEquals(((int[]) recorder.slots[1])[128 * recorder.params[1] % 32000], balls[0].x);
        press(canvas, Canvas.FIRE);
        assertEquals(1, window.params[5]);
        assertTrue(balls[0].x < x);
        for (int i = 0; i < 16; i++) {
            assertFalse(balls[i].moving);
        }
        assertTrue(status(window), status(window).startsWith("Up next: Player") || status(window).startsWith("Foul:"));
        // fire goes on to the next shot: after a foul the cue ball is in hand (4) and fire takes
        // it to the cue's point (5), then to the aim (6); else straight to the aim (3)
        boolean inHand = (match.params[6] & 0x7D) != 0;
        press(canvas, Canvas.FIRE);
        if (inHand) {
            assertEquals(85, state(window).tick);
            assertEquals("Ball in hand", status(window));
            assertTrue(Sprite.isClear(0, (GameEntity) match.slots[5]));
            press(canvas, Canvas.FIRE);
            assertEquals(17, state(window).tick);
            assertTrue(status(window).startsWith("Up next: Player 2"));
            press(canvas, Canvas.FIRE);
        }
        assertEquals(13, state(window).tick);
        x = balls[0].x;
        int z = balls[0].z;
        press(canvas, Canvas.FIRE);
        press(canvas, Canvas.FIRE);
        waitForState(window, 1, 13);
        // The second shot has either moved the cue ball or pocketed it.
        assertTrue(balls[0].x != x || balls[0].z != z || balls[0].target != null);
    }

    @Test
    public void aShotRunsPotsTheBallComesToRestAndTheNextShotCanBePlayed() {
        Sprite[] balls = table(new int[] {30000, 65536, 10000, 65536});
        // The direction is a unit vector in 65536ths, so -65536, 0 is straight to the left. The
        // power comes after it.
        GameCanvas.strike(0, -65536, 0, 60000, solver());
        assertTrue(GameCanvas.updateBodies(32, solver()));
        // the struck ball slides, then rolls and slows down
        int speed = -balls[0].velX;
        // After one 32 ms frame the speed is already below the 60000 it was struck with.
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
        // The second shot, straight down, leaves x as it was and carries z more than 2114 past its
        // start.
        assertTrue(balls[0].z > 65536 + 2114);
    }

    // A shot as the game plays it from the stroke on (the shot state 21: a new record, the cue ball
    // struck along the cue's aim by its power), run until the balls rest and the shot is judged.
    private static void judged(int aimX, int aimZ, int power) {
        GameEntity cue = (GameEntity) match.slots[3];
        ((GameEntity) cue.slots[3]).params[0] = aimX;
        ((GameEntity) cue.slots[3]).params[2] = aimZ;
        ((GameEntity) cue.slots[0]).params[3] = power;
        thesimspool.switchState(8, new GameEntity((GameEntity) match.slots[1], null, match, 21));
        // The solver's enabled turns non-zero once the shot is judged; until then 32 ms frames are
        // run.
        while (solver().enabled == 0) {
            DataReader.advance(32, solver());
        }
    }

    // Each kind of shot, the match's screen stopped: {the shooter's group (-1 open table), stage (0
    // the break), cue ball x, z, object ball, x, z, aim x, z, power} -> {status bits, player to
    // shoot next, his group, stage, the record's frame-over flags}.
    @Test
    public void theJudgeFollowsEightBall() {
        int[][] shots = {
            {0, 1, 30000, 65536, 1, 10000, 65536, -65536, 0, 30000},      // a pot of his group
            {0, 1, 30000, 65536, 9, 10000, 65536, -65536, 0, 30000},      // the other group's ball first
            {-1, 1, 30000, 65536, 9, 10000, 65536, -65536, 0, 30000},     // open table: takes the stripes
            {-1, 0, 30000, 65536, 9, 10000, 65536, -65536, 0, 30000},     // the break: the table stays open
            {0, 1, 30000, 90000, 1, 30000, 60000, 0, -65536, 30000},      // a miss passes the turn
            {0, 1, 50000, 15000, 1, 10000, 120000, 46341, -46341, 40000}, // the cue ball potted
            {0, 1, 30000, 90000, 1, 10000, 20000, 65536, 0, 10000},       // no ball hit
            {0, 1, 30000, 66000, 1, 30000, 60000, 0, -65536, 5000},       // no cushion after the hit
            {0, 1, 30000, 65536, 8, 10000, 65536, -65536, 0, 30000},      // the black, on it: won
            {-1, 1, 30000, 65536, 8, 10000, 65536, -65536, 0, 30000}};    // the black too soon: lost
        // The status bits as the rows above show them: 0x4000 a fair shot, 0x10 the other group
        // first, 1 the cue ball potted, 4 no ball hit, 8 no cushion, 0x100 won, 0x200 lost.
        int[][] outcomes = {
            {0x4000, 0, 0, 1, 0}, {0x10, 1, 1, 1, 0}, {0x4000, 0, 1, 1, 0}, {0x4000, 0, -1, 1, 0},
            {0x4000, 1, 1, 1, 0}, {1, 1, 1, 1, 0}, {4, 1, 1, 1, 0}, {8, 1, 1, 1, 0},
            {0x100, 0, 0, 2, 4}, {0x200, 0, 0, 2, 8}};
        GameEntity stats = (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[8];
        int played = ((int[]) stats.slots[2])[0];
        int won = ((int[]) stats.slots[3])[0];
        GameEntity cue = (GameEntity) match.slots[3];
        for (int i = 0; i < shots.length; i++) {
            int[] shot = shots[i];
            // The match is reloaded before each shot so no state carries over from one row to the
            // next.
            thesimspool.reloadEntity(match);
            Sprite[] balls = table(new int[] {shot[2], shot[3]});
            balls[shot[4]].target = null;
            Sprite.moveSprite(shot[5], 2114, shot[6], balls[shot[4]]);
            cue.params[0] = shot[0];
            match.params[2] = shot[1];
            judged(shot[7], shot[8], shot[9]);
            // Of the record's flags only 4 (won) and 8 (lost) are compared.
            int[] outcome = {match.params[6], match.params[1], cue.params[0], match.params[2],
                GameCanvas.getFlags((GameEntity) match.slots[6]) & 12};
            assertEquals("shot " + i, java.util.Arrays.toString(outcomes[i]), java.util.Arrays.toString(outcome));
        }
        // the frames ended count in the statistics: one played and won by player 1, one lost
        assertEquals(played + 2, ((int[]) stats.slots[2])[0]);
        assertEquals(won + 1, ((int[]) stats.slots[3])[0]);
    }

    // Player 1 has potted the solids: the black is left, in front of the left middle pocket.
    private static void blackInFrontOfThePocket() {
        Sprite[] balls = table(new int[] {30000, 65536});
        balls[8].target = null;
        // Ball 8 is the black.
        Sprite.moveSprite(10000, 2114, 65536, balls[8]);
        GameEntity cue = (GameEntity) match.slots[3];
        // The shooter's group is 0, as in the judge's rows.
        cue.params[0] = 0;
        ((GameEntity) cue.slots[3]).params[0] = -65536;
        ((GameEntity) cue.slots[3]).params[2] = 0;
        ((GameEntity) cue.slots[0]).params[3] = 30000;
    }

    @Test
    public void theBlackEndsTheFrameWhoseEntryStartsAnotherAndBackLeavesForTheMenu() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity list = (GameEntity) menu.slots[18];
        GameEntity window;
        Sprite[] balls;
        synchronized (Phone.midlet.eventQueue) {
            window = GameCanvas.openGame();
            blackInFrontOfThePocket();
        }
        press(canvas, Canvas.FIRE);
        press(canvas, Canvas.FIRE);
        waitForState(window, 13, 13);
        assertEquals("Player 1 wins", status(window));
        // the end of the frame's entry shows over the table and takes the keys: again
        assertEquals("[-47]", "[" + ScriptRunner.childAt(0, list).counters[5] + "]");
        assertEquals(1, list.params[1]);
        javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, 1, canvas.getHeight() / 2, 1, 1);
        // The highlight colour at the screen's left edge shows the entry drawn over the table.
        assertEquals(0x0060A0, pixel[0] & 0xFFFFFF);
        press(canvas, Canvas.FIRE);
        assertEquals(3, window.params[5]);
        assertEquals(0, list.params[1]);
        assertEquals("Break", status(window));
        balls = (Sprite[]) ((GameEntity) match.slots[5]).slots[0];
        for (int i = 0; i < 16; i++) {
            assertNull(balls[i].target);
        }
        // the black again, and select as the balls rest: the key shows the entry, the next chooses it
        synchronized (Phone.midlet.eventQueue) {
            blackInFrontOfThePocket();
        }
        press(canvas, Canvas.FIRE);
        press(canvas, Canvas.FIRE);
        waitForState(window, 11, 11);
        press(canvas, Canvas.FIRE);
        assertEquals(13, window.params[5]);
        assertEquals(1, list.params[1]);
        press(canvas, Canvas.FIRE);
        assertEquals(3, window.params[5]);
        // back leaves the frame: the page of -104 (continue), then the main menu
        canvas.keyPressed(-7);
        Thread.sleep(120);
        canvas.keyReleased(-7);
        Thread.sleep(120);
        assertSame(menu, ScriptRunner.getRoot().slots[4]);
        assertEquals(-8, ScriptRunner.childAt(0, list).counters[5]);
        // The frame left by back is finished; fire on the -8 page returns to the main menu's nine
        // entries.
        assertTrue(GameCanvas.isFinished((GameEntity) window.slots[5]));
        press(canvas, Canvas.FIRE);
        assertSame(menu, ScriptRunner.getRoot().slots[4]);
        assertEquals(-7, ScriptRunner.childAt(0, list).counters[5]);
        assertEquals(9, list.params[1]);
    }

    // Two shots of a frame through the game's states, the sound off, then on: the sounds that reach
    // the sound channel (the ids of the audio entity's clip cache, emptied before each shot).
    @Test
    public void theStrokeAndTheReplayPlayTheShotsSoundsWhileTheSoundIsOn() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity cache = (GameEntity) DataReader.getAudio().slots[0];
        GameEntity[] clips = (GameEntity[]) cache.slots[0];
        String[] heard = new String[2];
        GameEntity window;
        Sprite[] balls;
        synchronized (Phone.midlet.eventQueue) {
            window = GameCanvas.openGame();
            balls = table(new int[] {30000, 65536, 10000, 65536});
        }
        for (int on = 0; on < 2; on++) {
            synchronized (Phone.midlet.eventQueue) {
                // -94 turns the sound off and -93 turns it on, as on the settings page.
                GameCanvas.trigger(on == 0 ? -94 : -93, null);
                // Emptying the cache leaves in it only the clips played during this shot.
                java.util.Arrays.fill(clips, null);
                // The window is put in state 3, the aim, before the balls are set up.
                ScriptRunner.setSlotValue(3, window);
                // the cue ball sends ball 1 into the left middle pocket (kind 2), at power 4 of 10
                balls[1].target = null;
                Sprite.moveSprite(10000, 2114, 65536, balls[1]);
                Sprite.moveSprite(30000, 2114, 65536, balls[0]);
                GameEntity cue = (GameEntity) match.slots[3];
                ((GameEntity) cue.slots[3]).params[0] = -65536;
                ((GameEntity) cue.slots[3]).params[2] = 0;
                ((GameEntity) cue.slots[0]).params[3] = 30000;
            }
            // The loop gets 200 ms to take the new state before the keys come.
            Thread.sleep(200);
            press(canvas, Canvas.FIRE);
            press(canvas, Canvas.FIRE);
            waitForState(window, 11, 11);
            java.util.Vector ids = new java.util.Vector();
            for (int i = 0; i < clips.length; i++) {
                if (clips[i] != null) {
                    // cache.slots[1] holds the id of the clip at the same index.
                    ids.addElement(new Integer(((int[]) cache.slots[1])[i]));
                }
            }
            heard[on] = ids.toString();
            press(canvas, Canvas.FIRE);
        }
        // the stroke's effect (9), the first hit's (15 + 0), the pot's (18 + the pocket's kind)
        assertEquals("[]", heard[0]);
        // Pocket kind 2 gives 18 + 2 = 20.
        assertEquals("[9, 15, 20]", heard[1]);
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
        // The ball turns back at the right cushion with its centre no further right than 65536 -
        // 2114.
        assertTrue(rightmost <= 65536 - 2114 && rightmost > 60000);
        assertNull(balls[0].target);
        assertTrue(balls[0].x < 65536 - 2114);
        // towards the top right corner it drops into pocket 1
        balls = table(new int[] {50000, 15000});
        // 46341 is 65536 / √2, so the direction is a 45° unit vector up and to the right.
        GameCanvas.strike(0, 46341, -46341, 80000, solver());
        runToRest();
        assertEquals(1, balls[0].target.kind);
    }

    @Test
    public void aBallStrikesAnotherAndPassesOnItsSpeed() {
        Sprite[] balls = table(new int[] {32768, 90000, 32768, 60000});
        GameCanvas.strike(0, 0, -65536, 90000, solver());
        // 4 ms frames make sure the first frame of contact is caught.
        while (balls[1].velZ == 0) {
            assertTrue(GameCanvas.updateBodies(4, solver()));
        }
        assertTrue(balls[1].velZ < -40000);
        assertTrue(Math.abs(balls[0].velZ) < 10000);
        // touching, the pair's contact is answered once
        assertEquals(0, ((int[][]) solver().slots[14])[1][0]);
        runToRest();
        // Ball 1 has either moved more than two radii from where it stood or gone into a pocket.
        assertTrue(balls[1].z < 60000 - 4228 || balls[1].target != null);
    }

    @Test
    public void eachFrameOfTheShotIsRecorded() {
        Sprite[] balls = table(new int[] {32768, 90000});
        GameCanvas.strike(0, 0, -65536, 60000, solver());
        GameEntity recorder = (GameEntity) solver().slots[11];
        int frame = recorder.params[1];
        DataReader.advance(320, solver());
        // 320 ms at 32 ms per frame is 10 frames.
        assertEquals(frame + 10, recorder.params[1]);
        int[] buffer = (int[]) recorder.slots[1];
        int base = 128 * recorder.params[1] % 32000;
        assertEquals(balls[0].x, buffer[base]);
        // Ball 0's z is stored two ints after its x.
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
        assertTrue(Sprite.isClear(0, table));
        assertTrue(Math.abs(balls[0].x - 32768) + Math.abs(balls[0].z - 110000) >= 4228);
        // the pocketed cue ball is in hand as placement starts: back on the head string, clear of the balls
        balls = table(new int[] {0, 0, 32768, 98304});
        // The cue ball starts in pocket 3.
        balls[0].target = ((Sprite[]) ((GameEntity) match.slots[5]).slots[2])[3];
        thesimspool.switchState(1, new GameEntity(null, null, match, 85));
        assertNull(balls[0].target);
        assertTrue(Sprite.isClear(0, (GameEntity) match.slots[5]));
        assertTrue(Math.abs(balls[0].z - 98304) <= 4228 && balls[0].x != 32768);
        // only a foul makes the next shot start with the cue ball in hand
        GameEntity next = new GameEntity(null, null, match, 170);
        match.params[6] = 0x4000;
        thesimspool.switchState(11, next);
        // A fair shot (0x4000) leaves the next shot's entity disabled; a foul (0x10) enables it.
        assertEquals(0, next.enabled);
        match.params[6] = 0x10;
        thesimspool.switchState(11, next);
        assertEquals(1, next.enabled);
        // a ball on the path spoils the shot; clear paths that meet at a sharp angle are valid
        Sprite[] in = table(new int[] {32768, 120000, 32768, 100000, 32768, 80000});
        GameEntity aim = new GameEntity((GameEntity) match.slots[5], 165);
        // Here in[1] stands between in[0] and in[2], all three on x 32768.
        assertFalse(ScriptRunner.isPlacementValid(in[0], in[2], in[1], false, aim));
        Sprite.moveSprite(10000, 2114, 100000, in[1]);
        Sprite.moveSprite(50000, 2114, 110000, in[2]);
        assertTrue(ScriptRunner.isPlacementValid(in[0], in[1], in[2], false, aim));
        // the point where a path crosses the top cushion's line (ball centres' limit)
        Sprite[] edges = (Sprite[]) ((GameEntity) match.slots[5]).slots[1];
        assertTrue(ScriptRunner.stepTowards(10000, 10000, 30000, -10000, edges[2], in[2], null));
        assertEquals(2114, in[2].z);
        // From (10000, 10000) to (30000, -10000), x grows as fast as z falls, so reaching z 2114
        // takes 7886 of each. The check allows 2 for rounding.
        assertEquals(10000 + 7886, in[2].x, 2);
    }

    private static void assertOnTheTableClear(Sprite[] balls) {
        GameEntity table = (GameEntity) match.slots[5];
        assertTrue(balls[0].x >= table.params[5] && balls[0].x <= table.params[3]);
        assertTrue(balls[0].z >= table.params[6] && balls[0].z <= table.params[4]);
        assertTrue(Sprite.isClear(0, table));
    }

    @Test
    public void inPlacementTheKeysMoveTheCueBallOnTheTableClearOfTheBalls() throws Exception {
        GameCanvas canvas = (GameCanvas) Phone.current();
        GameEntity window;
        Sprite[] balls;
        synchronized (Phone.midlet.eventQueue) {
            window = GameCanvas.openGame();
            balls = table(new int[] {62000, 110000, 32768, 100000, 63422, 60000});
            ScriptRunner.setSlotValue(4, window);
        }
        Thread.sleep(200);
        assertEquals(85, ((GameEntity[]) window.slots[10])[window.params[5]].tick);
        // a tap steps it; past the right cushion's line it stops on it
        press(canvas, Canvas.LEFT);
        // A tap steps 2048.
        assertEquals(62000 - 2048, balls[0].x);
        press(canvas, Canvas.RIGHT);
        press(canvas, Canvas.RIGHT);
        // 59952 + 2 × 2048 = 64048 would pass the line, so the ball stops at 63422.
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
        // Held for 600 ms, the ball travels more than the 4096 of two taps.
        assertTrue(x < 63422 - 2048 * 2);
        Thread.sleep(300);
        // Once the key is released the ball moves no more.
        assertEquals(x, balls[0].x);
        assertOnTheTableClear(balls);
    }
}
