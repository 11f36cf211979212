/*
 * Runs the game's sound through the calls a player triggers and checks the clip entities' fields
 * alongside the recording players swapped into them. The game is started once, and the tests run
 * in name order on the same channel, volume and clip cache, so each test starts from the state the
 * previous one left. For example, the volume ends at 255 after b, and the clips loaded in a are
 * still cached in e.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Control;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

// Sound as a player meets it, in order: effects play, volume keys, sound off/on, pause and resume.
// The phone here may have no audio device (Manager then gives no Player): the clips' states are
// checked, and a recording Player takes the place of a clip's own to see what the game asks of it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundTest {

    /**
     * Acts as its own VolumeControl, so every getControl call returns this same object. A level or
     * time of -1 means the game never set it. loops starts at 1, the value a Player has until
     * setLoopCount is called.
     */
    static class Rec implements Player, VolumeControl {
        boolean started, closed;
        int starts, loops = 1, level = -1;
        long time = -1;

        public void realize() {}
        public void prefetch() {}
        public void start() { started = true; starts++; }
        public void stop() { started = false; }
        public void deallocate() {}
        public void close() { closed = true; }
        public long setMediaTime(long t) { time = t; return t; }
        public long getMediaTime() { return time; }
        public int getState() { return started ? STARTED : PREFETCHED; }
        public long getDuration() { return TIME_UNKNOWN; }
        public String getContentType() { return "audio/x-wav"; }
        public void setLoopCount(int count) { loops = count; }
        public void addPlayerListener(PlayerListener listener) {}
        public void removePlayerListener(PlayerListener listener) {}
        public Control[] getControls() { return new Control[] {this}; }
        public Control getControl(String type) { return this; }
        public void setMute(boolean mute) {}
        public boolean isMuted() { return false; }
        public int setLevel(int value) { level = value; return value; }
        public int getLevel() { return level; }
    }

    static ExtendTorpedoMidlet midlet;
    static GameEntity audio, track, effects;

    @BeforeClass
    public static void startTheGame() throws Exception {
        midlet = Phone.start();
        AdvertTorpedoLi advert = (AdvertTorpedoLi) Phone.waitFor(AdvertTorpedoLi.class);
        advert.keyPressed(advert.getKeyCode(Canvas.FIRE));
        Phone.waitFor(GameCanvas.class);
        audio = DataReader.getAudio();
        // The channel entity. Its slots[0] holds the clip it is currently playing.
        track = (GameEntity) ((GameEntity[]) audio.slots[1])[0].slots[0];
        effects = new GameEntity(102);
    }

    // An effect as the shot code spawns it; returns the clip the sound channel plays.
    private static GameEntity play(int id, boolean loop) {
        DataReader.spawnEffect(id, loop, effects);
        // After spawnEffect, the channel's slot holds the clip that was just chosen. When the
        // channel refuses the effect, as while paused or with sound off, the slot still holds the
        // previous clip.
        return (GameEntity) track.slots[0];
    }

    private static Rec rec(GameEntity clip) {
        // A clip keeps its entity when it is replayed from the cache, so the same Rec stays in
        // place across later plays and tests.
        if (!(clip.slots[2] instanceof Rec)) {
            clip.slots[2] = new Rec();
        }
        return (Rec) clip.slots[2];
    }

    private static void key(int action) throws InterruptedException {
        ScriptRunner.queueEvent(1, action, midlet);
        ScriptRunner.queueEvent(2, action, midlet);
        // The game thread handles queued events on its own schedule, so the test waits before
        // reading the volume.
        Thread.sleep(150);
    }

    private static void command(int command) {
        GameCanvas.trigger(command, null);
    }

    @Test
    public void a_anEffectStartsAPlayerOnTheSoundChannel() throws Exception {
        GameEntity scheduler = (GameEntity) ScriptRunner.getRoot().slots[6];
        int time = scheduler.params[2];
        GameEntity shot = play(16, false);
        assertEquals(101, shot.tick);
        assertEquals(1, shot.enabled);
        assertEquals(0, track.enabled);
        // whether or not the machine could make a Player, the game runs on
        Thread.sleep(200);
        // The scheduler's counter keeps advancing, which shows the game loop survived playing
        // without an audio device.
        assertTrue(scheduler.params[2] > time);

        Rec player = rec(shot);
        assertSame(shot, play(16, false));
        assertTrue(player.started);
        // Replaying a cached one-shot rewinds it to 0 and starts it again with a single loop, at
        // level 100 because the volume is still at its full 255.
        assertEquals(0, player.time);
        assertEquals(1, player.loops);
        assertEquals(100, player.level);

        GameEntity loop = play(18, true);
        assertNotSame(shot, loop);
        assertFalse(player.started);
        assertEquals(0, shot.enabled);
        assertEquals(1, loop.enabled);
        assertEquals(1, track.enabled);
        Rec looping = rec(loop);
        play(18, true);
        // A looping effect gets a loop count of -1, which in MMAPI means it repeats without end.
        assertEquals(-1, looping.loops);
        assertTrue(looping.started);
    }

    @Test
    public void b_volumeKeysStepTheVolumeAndThePlayersFollow() throws Exception {
        Rec looping = rec((GameEntity) track.slots[0]);
        key(25);
        // Key 25 lowers the volume and 24 raises it, in steps of 51 from 0 to 255. The player
        // level is mode*100/255: 204 gives 80 and 51 gives 20.
        assertEquals(204, audio.mode);
        assertEquals(204, track.colour);
        assertEquals(80, looping.level);
        key(24);
        key(24);
        // Two raises from 204 give 255 and then stay there, so the volume is clamped at the top.
        assertEquals(255, audio.mode);
        assertEquals(100, looping.level);
        for (int i = 0; i < 6; i++) {
            key(25);
        }
        // From 255, five lowering steps already reach 0, and the sixth stays at 0.
        assertEquals(0, audio.mode);
        assertEquals(0, looping.level);
        key(24);
        // a clip started later plays at the volume set
        Rec player = rec(play(16, false));
        assertEquals(20, player.level);
        for (int i = 0; i < 4; i++) {
            key(24);
        }
        assertEquals(255, audio.mode);
    }

    @Test
    public void c_soundOffSilencesUntilSoundOn() throws Exception {
        GameEntity loop = play(18, true);
        Rec looping = rec(loop);
        Rec player = rec(play(16, false));
        loop = play(18, true);
        command(-94);
        assertEquals(0, loop.enabled);
        assertFalse(looping.started);
        // nothing plays while off, not even after a pause and resume
        midlet.pauseApp();
        midlet.startApp();
        assertFalse(midlet.suspended);
        assertFalse(looping.started);
        assertEquals(0, loop.enabled);
        play(16, false);
        // With the sound off, the effect is refused and the channel keeps the silent loop.
        assertSame(loop, track.slots[0]);
        assertFalse(player.started);
        command(-93);
        assertTrue(looping.started);
        assertEquals(1, loop.enabled);
        assertTrue(play(16, false).enabled != 0);
        assertTrue(player.started);
    }

    @Test
    public void d_pauseStopsWhatPlaysAndResumeRestartsOnlyThat() throws Exception {
        Rec player = rec(play(16, false));
        GameEntity loop = play(18, true);
        Rec looping = rec(loop);
        midlet.pauseApp();
        assertTrue(midlet.suspended);
        // savedState records that something was playing when the game paused, and it is 1 here
        // because of the loop. Resuming restarts the loop but not the one-shot that the loop had
        // already stopped.
        assertEquals(1, midlet.savedState);
        assertEquals(0, loop.enabled);
        assertFalse(looping.started);
        play(16, false);
        assertSame(loop, track.slots[0]);
        midlet.startApp();
        assertFalse(midlet.suspended);
        assertTrue(looping.started);
        assertEquals(1, loop.enabled);
        assertFalse(player.started);

        // a one-shot that played to its end stays silent
        GameEntity shot = play(16, false);
        // Marks the clip as stopped on its own, the way a real player would be at its end, before
        // the listener is told.
        player.started = false;
        thesimspool.clipEnds.playerUpdate(player, PlayerListener.END_OF_MEDIA, null);
        assertEquals(0, shot.enabled);
        midlet.pauseApp();
        // The one-shot ended, so nothing was playing at the pause and savedState is 0.
        assertEquals(0, midlet.savedState);
        midlet.startApp();
        assertFalse(player.started);
        assertEquals(0, shot.enabled);
    }

    @Test
    public void e_theCacheKeepsFourClipsAndClosesTheOldest() {
        GameEntity shot = play(16, false);
        Rec player = rec(shot);
        // The cache now holds 16 and 18 from earlier tests, plus 30 and 31. Replaying 16 does not
        // renew its place, so loading 32 evicts 16 because it was loaded first.
        play(30, false);
        play(31, false);
        assertSame(shot, play(16, false));
        GameEntity newer = play(32, false);
        assertTrue(player.closed);
        // After eviction, playing 16 builds a new clip entity, while 32 is served from the cache.
        assertNotSame(shot, play(16, false));
        assertSame(newer, play(32, false));
    }
}
