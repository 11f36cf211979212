import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.util.FileRecordStoreManager;

// The game keeps its volume, sound switch and progress in the record store "a1" (syncRecords):
// saved by the save command (-96) and on quitting, read back when the game starts. Resources are
// read in chunks.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest {

    /**
     * The entity handed to syncRecords: after a load its params[1] holds the revision read and
     * slots[0] the settings entities.
     */
    private static GameEntity registry() {
        GameEntity holder = (GameEntity) ScriptRunner.getRoot().slots[9];
        return (GameEntity) ((GameEntity) holder.slots[4]).slots[0];
    }

    private static GameEntity menu() {
        return (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[5];
    }

    /**
     * Opens without creating, so it fails if no game has saved yet; the game's data is the store's
     * first record, id 1.
     */
    private static byte[] record() throws Exception {
        RecordStore store = RecordStore.openRecordStore("a1", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /**
     * Overwrites record 1 in place, so the store must already hold it.
     */
    private static void putRecord(byte[] data) throws Exception {
        RecordStore store = RecordStore.openRecordStore("a1", false);
        store.setRecord(1, data, 0, data.length);
        store.closeRecordStore();
    }

    /**
     * Reads a big-endian int, as DataOutputStream writes one: bytes 00 00 00 08 give 8.
     */
    private static int intAt(byte[] data, int pos) {
        return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8 | data[pos + 3] & 0xFF;
    }

    /**
     * An absent store is no error, so this serves both before the first start and after the last
     * test.
     */
    private static void deleteStore() {
        try {
            RecordStore.deleteRecordStore("a1");
        } catch (Exception e) {
        }
    }

    // Starts the phone with its record stores in files, as MicroEmulator's window keeps them (the
    // headless phone keeps them in memory), so that they outlive the JVM; on a first start without
    // a saved game. Continues past the advert and waits for the game's screen.
    private static void startGame(boolean first) throws Exception {
        Phone.start();
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        FileRecordStoreManager files = new FileRecordStoreManager();
        files.init(emulator);
        emulator.setRecordStoreManager(files);
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        if (first) {
            // Deleted while the advert waits, before the game loads, so a store left by an earlier
            // run can't count as a saved game.
            deleteStore();
        }
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        for (int i = 0; i < 50 && !(Phone.current() instanceof GameCanvas); i++) {
            Phone.waitFor(GameCanvas.class);
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        startGame(true);
    }

    @AfterClass
    public static void removeStore() {
        deleteStore();
    }

    // The second start of the game: a new JVM running main below on the same phone's stores.
    public static void main(String[] args) throws Exception {
        try {
            startGame(false);
            GameEntity audio = DataReader.getAudio();
            int[] progress = (int[]) thesimspool.progress.slots[0];
            // Test c parses this line: volume, sound switch, then the first two progress values.
            System.out.println("saved " + audio.mode + " " + audio.enabled + " " + progress[0] + " " + progress[1]);
        } finally {
            // Ends the JVM whatever threads the phone left running, so the waiting test in the
            // first JVM can finish.
            System.exit(0);
        }
    }

    @Test
    public void a_theSaveCommandWritesTheChangedSettingOnce() throws Exception {
        thesimspool app = Phone.midlet;
        // the phone's volume-down key
        ScriptRunner.queueEvent(1, 25, app);
        ScriptRunner.queueEvent(2, 25, app);
        Thread.sleep(300);
        // One step down from full volume: 255 - 51 = 204.
        assertEquals(204, DataReader.getAudio().mode);
        ScriptRunner.handleCommand(-96, menu());
        byte[] saved = record();
        // The layout this checks: signature at 0, revision at 4, the int 8 at 8, volume at byte 12
        // and the sound switch at 13; 56 bytes in all.
        assertEquals(8 + 4 * 12, saved.length);
        assertEquals(807200692, intAt(saved, 0));
        // The first write of this run is revision 1, because the store was deleted at start.
        assertEquals(1, intAt(saved, 4));
        assertEquals(8, intAt(saved, 8));
        assertEquals((byte) 204, saved[12]);
        assertEquals(1, saved[13]);
        // nothing changed: nothing is written
        ScriptRunner.handleCommand(-96, menu());
        assertArrayEquals(saved, record());
        // the sound switched off (-94) is written as the next revision
        ScriptRunner.handleCommand(-94, menu());
        ScriptRunner.handleCommand(-96, menu());
        saved = record();
        assertEquals(2, intAt(saved, 4));
        assertEquals(0, saved[13]);
        // Sound goes back on so the later tests start from volume 204 with sound on.
        ScriptRunner.handleCommand(-93, menu());
    }

    @Test
    public void b_loadingReadsOnlyAStoreWithTheSignature() throws Exception {
        GameEntity registry = registry();
        GameEntity settings = ((GameEntity[]) registry.slots[0])[0];
        byte[] saved = record();
        byte[] other = (byte[]) saved.clone();
        // One changed signature byte is enough to refuse the whole record.
        other[0] = 1;
        putRecord(other);
        ScriptRunner.syncRecords(0, registry);
        // Nothing is loaded: no revision, and the volume byte keeps 0.
        assertEquals(0, registry.params[1]);
        assertEquals(0, ((byte[]) settings.slots[0])[0]);
        putRecord(saved);
        ScriptRunner.syncRecords(0, registry);
        assertEquals(2, registry.params[1]);
        assertEquals((byte) 204, ((byte[]) settings.slots[0])[0]);
    }

    @Test
    public void c_aChangedSettingSurvivesQuittingAndStartingAgain() throws Exception {
        ScriptRunner.queueEvent(1, 25, Phone.midlet);
        ScriptRunner.queueEvent(2, 25, Phone.midlet);
        Thread.sleep(300);
        // as the game records its progress
        int[] progress = (int[]) thesimspool.progress.slots[0];
        progress[0] = 3;
        progress[1] = 1;
        // Quitting saves; progress[0] sits after the 8-byte header, 12 further bytes, and a 4-byte
        // int, at 24.
        Phone.midlet.destroyOriginApp();
        assertEquals(3, intAt(record(), 8 + 12 + 4));

        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process second = new ProcessBuilder(new String[] {java, "-cp",
                System.getProperty("java.class.path"), "SaveLoadTest"}).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(second.getInputStream()));
        String last = null;
        // Reads to the end before waitFor, so the child can't block on a full output pipe; other
        // output is skipped and the last "saved" line kept.
        for (String line = out.readLine(); line != null; line = out.readLine()) {
            if (line.startsWith("saved ")) {
                last = line;
            }
        }
        second.waitFor();
        // 153 is one step down from the 204 left by test a, and the switch is on.
        assertEquals("saved 153 1 3 1", last);
    }

    // A chunked resource whose header gives its first chunk's end (12) and no size for further
    // chunks (0) reads on from its first chunk.
    @Test
    public void d_aResourceInOneChunkReadsPastItsHeader() {
        GameEntity stream = new GameEntity(new ScriptRunner("chunks\0".getBytes()), 31);
        assertEquals(7, ScriptRunner.readByte(stream));
        assertEquals(8, ScriptRunner.readByte(stream));
    }
}
