/*
 * Drives the menus through the canvas's own key path and reads the results from the entity tree
 * under ScriptRunner.getRoot(): slot 4 is the screen shown, and slot 9 holds the settings, context
 * and statistics holders. In a list, params[1] is the entry count, params[2] the chosen index, and
 * each child's counters[5] its command id. Before each test, onTheMainMenu resets the link
 * settings and billing and rebuilds the main menu with command -105. Helpers that write entity
 * fields directly hold the lock on the MIDlet's eventQueue, the object that
 * ExtendTorpedoMidletTest also synchronizes on when it touches the event queue.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

// The menus as a new player uses them: up and down move the highlight, select runs or opens the
// entry, back (the right soft key) returns; the settings page and the more-games pane.
public class MenuTest {
    /**
     * The right soft key's raw code, passed to key() as is rather than through getKeyCode.
     */
    private static final int BACK = -7;
    private static GameCanvas canvas;
    /**
     * Set once in openTheGame and shared by every test: the main-menu screen, its entry list (slot
     * 18), and the holder that -105 runs on.
     */
    private static GameEntity menu, list, context;

    @BeforeClass
    public static void openTheGame() throws Exception {
        Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        canvas = (GameCanvas) Phone.waitFor(GameCanvas.class);
        menu = (GameEntity) ScriptRunner.getRoot().slots[4];
        list = (GameEntity) menu.slots[18];
        context = holder(5);
    }

    // Each test starts on the main menu as the game builds it, the links' settings as at start.
    @Before
    public void onTheMainMenu() {
        // Holder 13 is the entity whose fields theLinksFollowTheSettingsAndTheEntrysValues changes
        // case by case; these are the values the tests start from.
        GameEntity settings = holder(13);
        settings.enabled = 1;
        settings.params[0] = 0;
        settings.params[1] = 0;
        settings.params[4] = 0;
        // Unpaid, so the buy test starts from the state before a purchase.
        Billing.setPaid(false);
        // No progress, so the list holds the nine entries without -24.
        rebuild(0, 0);
    }

    private static GameEntity holder(int slot) {
        return (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[slot];
    }

    private static GameEntity screen() {
        return (GameEntity) ScriptRunner.getRoot().slots[4];
    }

    /**
     * Each 120 ms wait gives the game thread time to handle the event, because the tests read the
     * state as soon as key returns.
     */
    private static void key(int code) throws InterruptedException {
        canvas.keyPressed(code);
        Thread.sleep(120);
        canvas.keyReleased(code);
        Thread.sleep(120);
    }

    private static void press(int gameAction) throws InterruptedException {
        key(canvas.getKeyCode(gameAction));
    }

    /**
     * Writes the chosen index directly rather than moving to it with keys.
     */
    private static void choose(int index) {
        synchronized (Phone.midlet.eventQueue) {
            list.params[2] = index;
        }
    }

    private static int[] commands(GameEntity of) {
        int[] ids = new int[of.params[1]];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ScriptRunner.childAt(i, of).counters[5];
        }
        return ids;
    }

    // The main menu again as the game builds it (command -105), with the progress that decides -24.
    private static void rebuild(int played, int other) {
        // The list is emptied first so that it holds only what -105 adds. The progress counts are
        // set only for this call and then zeroed again.
        synchronized (Phone.midlet.eventQueue) {
            int[] progress = (int[]) thesimspool.progress.slots[0];
            progress[0] = played;
            progress[1] = other;
            Sprite.clearItems(0, list);
            ScriptRunner.handleCommand(-105, context);
            progress[0] = 0;
            progress[1] = 0;
        }
    }

    // Runs a command as the chosen entry's, through the keys.
    private static void run(int command) throws InterruptedException {
        // Swaps the chosen entry's command id, presses fire, and puts the id back. This runs any
        // command through the select path without an entry that carries it.
        GameEntity entry = ScriptRunner.childAt(list.params[2], list);
        short own = entry.counters[5];
        entry.counters[5] = (short) command;
        press(Canvas.FIRE);
        entry.counters[5] = own;
    }

    /**
     * Paints the whole canvas into an offscreen image and returns column x as RGB values, from top
     * to bottom.
     */
    private static int[] painted(int x) {
        Image image = Image.createImage(canvas.getWidth(), canvas.getHeight());
        canvas.paint(image.getGraphics());
        int[] column = new int[canvas.getHeight()];
        image.getRGB(column, 0, 1, x, 0, 1, column.length);
        return column;
    }

    @Test
    public void theMainMenuShowsItsLabelledEntriesAndMoreGamesOnlyAfterProgress() throws Exception {
        assertEquals("[-7, -44, -39, -6, -26, -5, -3, -1, -2]", java.util.Arrays.toString(commands(list)));
        Vector words = new Vector();
        // Each entry's label, trimmed, must be longer than one character and differ from every
        // other label.
        for (int i = 0; i < list.params[1]; i++) {
            String word = new String(GameCanvas.label(commands(list)[i]).data).trim();
            assertTrue(word.length() > 1 && !words.contains(word));
            words.addElement(word);
        }
        // With one game played, -24 becomes the tenth entry (index 9), and the rebuild resets the
        // chosen index to 0.
        rebuild(1, 0);
        assertEquals(-24, commands(list)[9]);
        assertEquals(0, list.params[2]);
    }

    @Test
    public void upAndDownStopAtTheEndsOrWrapAsTheListSaysAndTheHighlightFollows() throws Exception {
        int last = list.params[1] - 1;
        choose(0);
        press(Canvas.DOWN);
        assertEquals(1, list.params[2]);
        int[] column = painted(1);
        int highlighted = 0;
        // Finds the lowest row in column 1 that shows the highlight colour 0x0060A0.
        for (int y = 0; y < column.length; y++) {
            if ((column[y] & 0xFFFFFF) == 0x0060A0) {
                highlighted = y;
            }
        }
        assertTrue(highlighted > 0);
        // Two presses of up from index 1 stop at 0 instead of wrapping, and the row found above
        // loses the highlight.
        press(Canvas.UP);
        press(Canvas.UP);
        assertEquals(0, list.params[2]);
        assertNotEquals(0x0060A0, painted(1)[highlighted] & 0xFFFFFF);
        // Bit 2 of counters[3] makes the list wrap: up from 0 goes to the last entry, and down
        // from there goes back to 0. The bit is cleared again so that other tests get a list that
        // does not wrap.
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
        // An entry whose counters[1] is 0 is passed over, so down from 0 lands on 2. The flag is
        // restored right after the press.
        second.counters[1] = 0;
        press(Canvas.DOWN);
        second.counters[1] = 1;
        assertEquals(2, list.params[2]);
    }

    @Test
    public void settingsOpenAPageWhoseEntriesChangeTheirSettingAndBackReturns() throws Exception {
        GameEntity audio = DataReader.getAudio();
        GameEntity settings = holder(16);
        choose(1);
        press(Canvas.FIRE);
        GameEntity page = screen();
        GameEntity rows = (GameEntity) page.slots[18];
        assertEquals("[-94, -83, -60, -62, -56]", java.util.Arrays.toString(commands(rows)));
        // Fire on row 0 (-94) turns the audio off and relabels the row -93; the next fire turns it
        // back on.
        press(Canvas.FIRE);
        assertEquals(0, audio.enabled);
        assertEquals(-93, commands(rows)[0]);
        press(Canvas.FIRE);
        assertEquals(1, audio.enabled);
        // Five presses of down stop on the last row (index 4), which holds -56. It toggles holder
        // 16's colour and swaps its id between -56 and -57.
        for (int i = 0; i < 5; i++) {
            press(Canvas.DOWN);
        }
        press(Canvas.FIRE);
        assertEquals(1, settings.colour);
        assertEquals(-57, commands(rows)[4]);
        press(Canvas.FIRE);
        assertEquals(0, settings.colour);
        assertEquals(-56, commands(rows)[4]);
        // Rows 1 to 3 are each fired twice, so each setting toggles back to where it began, as the
        // two asserts after the loop check.
        for (int i = 1; i < 4; i++) {
            rows.params[2] = i;
            press(Canvas.FIRE);
            press(Canvas.FIRE);
        }
        assertEquals(1, settings.enabled);
        assertEquals(0, settings.mode + settings.highlight);
        // Back returns to the main menu with its nine entries, and the settings entry (index 1)
        // stays chosen.
        key(BACK);
        assertSame(menu, screen());
        assertEquals(9, list.params[1]);
        assertEquals(1, list.params[2]);
        // the entries on the main menu itself run their commands too
        run(-56);
        assertEquals(1, settings.colour);
        run(-57);
        assertEquals(0, settings.colour);
    }

    @Test
    public void thePageCommandsDoWhatTheirCodeSays() throws Exception {
        GameEntity page = holder(7);
        GameEntity match = (GameEntity) page.slots[0];
        // Each pair is a command and the one entry the list holds after it runs; the screen stays
        // the main menu, and each pass rebuilds the menu.
        int[][] shows = {{-104, -8}, {-101, -8}, {-100, -39}, {-103, -7}};
        for (int i = 0; i < shows.length; i++) {
            choose(0);
            run(shows[i][0]);
            assertEquals("after " + shows[i][0], "[" + shows[i][1] + "]", java.util.Arrays.toString(commands(list)));
            assertSame(menu, screen());
            rebuild(0, 0);
        }
        // With the match's params[9] at 3 and params[3] at 5, -99 sets them to -1 and 2 and leaves
        // one entry.
        match.params[9] = 3;
        match.params[3] = 5;
        run(-99);
        assertEquals(-1, match.params[9]);
        assertEquals(2, match.params[3]);
        assertEquals(1, list.params[1]);
        rebuild(0, 0);
        // With the page's params[0] at 3 and params[1] at 1, -28 sets params[0] to 1 and leaves -7
        // first in the list.
        page.params[0] = 3;
        page.params[1] = 1;
        run(-28);
        assertEquals(1, page.params[0]);
        assertEquals(-7, commands(list)[0]);
        rebuild(0, 0);
        // -27 on a page goes on: the match is marked and the page closes
        choose(1);
        press(Canvas.FIRE);
        GameEntity rows = (GameEntity) screen().slots[18];
        // The first settings row is given -27, so the next fire runs it on that page.
        ScriptRunner.childAt(0, rows).counters[5] = -27;
        press(Canvas.FIRE);
        assertEquals(1, match.params[3]);
        assertSame(menu, screen());
        assertEquals(9, list.params[1]);
        // -29 commits the page, then -96 saves and opens the screen (it empties the timeline)
        Vector timeline = (Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0];
        // The scheduler's timeline is copied now and refilled after -29, because -96 empties it.
        Object[] running = new Object[timeline.size()];
        timeline.copyInto(running);
        page.params[0] = 2;
        // Cleared first, so the assertSame below shows that -29 set the current screen itself.
        thesimspool.currentScreen = null;
        run(-29);
        for (int i = 0; i < running.length; i++) {
            timeline.addElement(running[i]);
        }
        assertEquals(2, page.params[1]);
        assertSame(menu, thesimspool.currentScreen);
        // Puts back the page and match fields so that later tests start from these values.
        page.params[0] = 0;
        page.params[1] = -1;
        match.params[3] = 2;
    }

    // The statistics page's cells (its row, the eight-ball game, is row 0 of the statistics): played,
    // won, the percentage won and three more counts, as they are when the page opens.
    @Test
    public void statsShowTheCountsOfTheEightBallGame() throws Exception {
        GameEntity stats = holder(8);
        // Row 0 of five statistics columns; slot 7 gives the fourth cell shown, after the
        // percentage.
        int[][] columns = {(int[]) stats.slots[2], (int[]) stats.slots[3], (int[]) stats.slots[7], (int[]) stats.slots[4], (int[]) stats.slots[5]};
        int[][] counts = {{3, 2, 7, 8, 9}, {4, 3, 7, 8, 9}};
        // The percentage is won × 100 / played, truncated: 2 × 100 / 3 = 66, and 3 × 100 / 4 = 75.
        String[] shown = {"[3, 2, 66, 7, 8, 9]", "[4, 3, 75, 7, 8, 9]"};
        for (int i = 0; i < counts.length; i++) {
            synchronized (Phone.midlet.eventQueue) {
                for (int k = 0; k < columns.length; k++) {
                    columns[k][0] = counts[i][k];
                }
            }
            choose(3);
            press(Canvas.FIRE);
            GameEntity page = screen();
            Object[] parts = (Object[]) ((GameEntity) page.slots[2]).slots[3];
            String[] cells = new String[6];
            for (int k = 0; k < cells.length; k++) {
                // The six cells are parts 4 to 9 of the page's slot 2, each a text whose data is
                // trimmed.
                cells[k] = new String(((ScriptRunner) ((GameEntity) parts[4 + k]).slots[3]).data).trim();
            }
            assertEquals(shown[i], java.util.Arrays.toString(cells));
            key(BACK);
            assertSame(menu, screen());
        }
        // Zeroes the counts so that other tests see an empty row 0.
        for (int k = 0; k < columns.length; k++) {
            columns[k][0] = 0;
        }
    }

    // Entry 0 of /games offers both links, entry 1 only the catalog.
    @Test
    public void moreGamesOpensThePaneAndBuyingAnswersUnpaid() throws Exception {
        // The progress puts -24 at index 9, which opens a pane with tick 162 whose links sit in
        // slot 7.
        rebuild(1, 0);
        choose(9);
        press(Canvas.FIRE);
        GameEntity pane = screen();
        assertEquals(162, pane.tick);
        GameEntity links = (GameEntity) pane.slots[7];
        assertEquals("[-20, -21]", java.util.Arrays.toString(commands(links)));
        press(Canvas.RIGHT);
        assertEquals("[-21]", java.util.Arrays.toString(commands(links)));
        press(Canvas.LEFT);
        // After left, the pane is back on entry 0 with its first link chosen.
        assertEquals(0, links.params[2]);
        // Fire on the buy link while unpaid leaves holder 13's params[0] at 0 and both links in
        // place. Once paid, the same fire leaves only the catalog link.
        press(Canvas.FIRE);
        assertEquals(0, holder(13).params[0]);
        assertEquals(2, links.params[1]);
        Billing.setPaid(true);
        press(Canvas.FIRE);
        assertEquals("[-21]", java.util.Arrays.toString(commands(links)));
        key(BACK);
        assertSame(menu, screen());
        // Back returns to a main menu that still has the tenth entry from the rebuild.
        assertEquals(10, list.params[1]);
    }

    // applyPurchaseUris: {active, ready, buy value, catalog value, buy mode, catalog mode, mode}
    // -> the links shown and the catalog link's kind.
    @Test
    public void theLinksFollowTheSettingsAndTheEntrysValues() throws Exception {
        GameEntity settings = holder(13);
        rebuild(1, 0);
        choose(9);
        press(Canvas.FIRE);
        GameEntity pane = screen();
        GameEntity links = (GameEntity) pane.slots[7];
        GameEntity catalog = (GameEntity) ((Object[]) ((GameEntity) pane.slots[2]).slots[3])[6];
        GameEntity entry = ((GameEntity[]) pane.slots[19])[0];
        Vector loading = (Vector) thesimspool.world.slots[6];
        // Columns 7 and 8 expect the number of links and the catalog link's kind. For example,
        // case 0, with everything at 1, shows two links and -21. Case 2, with the catalog value at
        // 0, shows two links and -16. Case 5, with both values 0 and mode 2, shows no links.
        int[][] cases = {
            {1, 1, 1, 1, 0, 0, 0, 2, -21}, {1, 1, 0, 1, 0, 0, 0, 1, -21}, {1, 1, 1, 0, 0, 0, 0, 2, -16},
            {1, 1, 1, 1, 2, 0, 0, 1, -21}, {1, 1, 1, 1, 0, 2, 0, 2, -16}, {1, 1, 0, 0, 0, 0, 2, 0, 0},
            {0, 1, 1, 1, 0, 0, 0, 0, 0}, {1, 0, 1, 1, 0, 0, 0, 1, -16}, {1, 0, 1, 1, 0, 0, 2, 0, 0}};
        for (int i = 0; i < cases.length; i++) {
            int[] c = cases[i];
            synchronized (Phone.midlet.eventQueue) {
                settings.enabled = (short) c[0];
                // A zero in the ready column is set up by putting the entry in the world's loading
                // vector during the select; it is removed again right after.
                if (c[1] == 0) {
                    loading.addElement(entry);
                }
                entry.slots[1] = GameCanvas.encodeString("MG_BUYURI_" + c[2] + " MG_CATURI_" + c[3]);
                settings.params[0] = c[4];
                settings.params[1] = c[5];
                settings.params[4] = c[6];
                // Selecting entry 0 again makes the pane apply the current settings and values.
                ScriptRunner.select(0, pane);
                loading.removeElement(entry);
            }
            assertEquals("case " + i, c[7], links.params[1]);
            // The catalog's kind is compared only when links are shown; otherwise both sides are
            // 0.
            assertEquals("case " + i, c[8], c[7] > 0 ? catalog.selected : 0);
            assertEquals("case " + i, c[7] > 0, Sprite.isSelectable(links));
            // The counters[1] flag of the pane's slot 4 is 1 exactly when links are shown.
            assertEquals("case " + i, c[7] > 0 ? 1 : 0, ((GameEntity) pane.slots[4]).counters[1]);
        }
        // without a link select does nothing; back still returns
        press(Canvas.FIRE);
        assertSame(pane, screen());
        key(BACK);
        assertSame(menu, screen());
    }
}
