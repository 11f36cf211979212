import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

// Cheat codes as a player types them in the main menu: the 0 key held for three seconds opens the
// code holder, then the digits of a code from the table /codes (and its value digits) are typed.
public class CheatCodeTest {
    /**
     * One canvas serves the whole class: the MIDlet starts once and every test types into the same
     * game, so codes typed earlier stay applied.
     */
    private static GameCanvas canvas;

    @BeforeClass
    public static void startTheGame() throws Exception {
        Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        canvas = (GameCanvas) Phone.waitFor(GameCanvas.class);
    }

    private static GameEntity holder(int slot) {
        return (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[slot];
    }

    // The code of the table for a branch: its type, or the kind of a type-148 code.
    private static GameEntity code(int branch) {
        GameEntity[] codes = (GameEntity[]) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[3];
        for (int i = 0; i < codes.length; i++) {
            // && binds tighter than ||, so a code matches when its tick is the branch, or when its
            // tick is 148 and its params[1] is the branch. Null entries are skipped.
            if (codes[i] != null && (codes[i].tick == branch || codes[i].tick == 148 && codes[i].params[1] == branch)) {
                return codes[i];
            }
        }
        return null;
    }

    private static void press(char key, int held) throws InterruptedException {
        canvas.keyPressed(key);
        Thread.sleep(held);
        canvas.keyReleased(key);
        // After the release the test waits 120 ms more, so the next key or check comes after the
        // game has taken this one.
        Thread.sleep(120);
    }

    // Holds 0 until the holder takes digits, then types them.
    private static void type(String digits) throws InterruptedException {
        // 3200 ms is a little over the three seconds the 0 key must be held for the holder to
        // open.
        press('0', 3200);
        assertTrue(holder(2).enabled != 0);
        keys(digits);
    }

    private static void keys(String digits) throws InterruptedException {
        for (int i = 0; i < digits.length(); i++) {
            press(digits.charAt(i), 60);
        }
    }

    @Test
    public void aCodeWaitsForItsValueAndAdvancesTheCounterByIt() throws Exception {
        GameEntity counter = (GameEntity) ScriptRunner.getRoot().slots[2];
        int before = counter.params[3];
        type("27270");
        assertTrue(holder(2).enabled != 0);
        // All the code's digits are in but its value is not, so the holder stays open and the
        // counter is unchanged.
        assertEquals(before, counter.params[3]);
        keys("5");
        assertEquals(before + 5, counter.params[3]);
        assertEquals(0, holder(2).enabled);
        assertEquals(0, code(27).enabled);
    }

    @Test
    public void aWrongDigitAfterAPrefixClearsTheKeysAndChangesNothing() throws Exception {
        GameEntity counter = (GameEntity) ScriptRunner.getRoot().slots[2];
        int before = counter.params[3];
        type("272");
        assertTrue(holder(2).enabled != 0);
        // params[3] counts the digits the holder has collected: 3 after "272".
        assertEquals(3, holder(2).params[3]);
        keys("3");
        assertEquals(0, holder(2).enabled);
        // the holder is closed: these keys are no longer collected
        keys("705");
        assertEquals(before, counter.params[3]);
        assertEquals(0, code(27).enabled);
    }

    @Test
    public void flagCodesTurnOnAndAUsedOneTypedAgainIsRetired() throws Exception {
        type("1601");
        assertEquals(1, code(160).enabled);
        type("5959");
        assertEquals(1, code(59).enabled);
        assertTrue(thesimspool.isAlive(code(59)));
        // Typing a used flag code again turns it off and drops it, while the other flag, 160,
        // stays on.
        type("5959");
        assertEquals(0, code(59).enabled);
        assertFalse(thesimspool.isAlive(code(59)));
        assertEquals(1, code(160).enabled);
    }

    @Test
    public void theHighlightCodeTakesItsValueDigit() throws Exception {
        type("46461");
        assertEquals(1, code(46).enabled);
        assertEquals(1, code(46).highlight);
    }

    // The 73 code marks the match's game window (slots[1], the screen the game opens on); the game
    // loop runs through the branch on to closing the code holder.
    @Test
    public void theWindowCodeMarksTheMatchsGameWindow() throws Exception {
        GameEntity window = (GameEntity) thesimspool.resolve(holder(7)).slots[1];
        assertEquals(0, window.highlight);
        type("7373");
        assertEquals(1, code(73).enabled);
        assertEquals(1, window.highlight);
        assertEquals(0, holder(2).enabled);
    }

    @Test
    public void theUnlockCodeSetsTheStatisticsAsItsLoopsDo() throws Exception {
        GameEntity stats = holder(8);
        int[] scores = (int[]) stats.slots[0];
        scores[0] = 7;
        scores[10] = 9;
        type("1999");
        for (int i = 0; i < 11; i++) {
            assertEquals(0, scores[i]);
        }
        for (int i = 0; i < 3; i++) {
            assertEquals(2, ((int[]) stats.slots[8])[i]);
        }
        for (int i = 0; i < 12; i++) {
            assertEquals(1, ((int[]) stats.slots[1])[i]);
        }
        GameEntity profile = (GameEntity) ScriptRunner.getRoot().slots[2];
        // Entry 3 of the profile's slots[4] ends as one less than the item count.
        assertEquals(thesimspool.itemCount - 1, ((int[]) profile.slots[4])[3]);
        assertEquals(0, code(199).enabled);
    }

    @Test
    public void settingCodesSetTheValueOfTheirKind() throws Exception {
        GameEntity settings = holder(13);
        type("14143");
        assertEquals(3, settings.params[4]);
        type("16162");
        assertEquals(2, settings.params[1]);
        assertEquals(3, settings.params[4]);
        assertEquals(0, holder(2).enabled);
    }
}
