import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The game's MIDlet: it holds the game's shared state and starts, pauses and ends the game.
public class thesimspool extends MIDlet implements Runnable {
    public static GameEntity world, progress, screen, currentScreen;
    public static GameCanvas display;
    // free type-171 entities; poolIndex is the index of the top one (-1: empty)
    public static GameEntity[] pool = new GameEntity[32];
    /**
     * The pool is a stack: recycle pushes at ++poolIndex, so it holds at most 32 entities, with 31
     * as the top index.
     */
    public static int poolIndex = -1, itemCount;
    // parents[type] = the type it derives from, -1 at a root (ScriptRunner.hasAncestor walks it)
    public static short[] parents = new short[216];
    // samples of two track keys, 4 channels each (ScriptRunner.update, type 161)
    public static int[] scratch = new int[8];
    public static boolean lowMemory;

    public boolean suspended, blocked, closed, pendingInput;
    public int eventCount, lastEvent, savedState;
    public long[] eventQueue = new long[8];

    static {
        // Every type starts as a root, and only the types listed below get a parent.
        for (int i = 0; i < parents.length; i++) {
            parents[i] = -1;
        }
        // types built by one constructor case or one shared setup derive from the plainest of them
        setParent(144, new int[] {3, 30, 47, 54, 78, 97, 132, 180, 181, 186, 190, 208});  // Sprite.init
        setParent(54, new int[] {71, 189});                                 // Sprite.configure
        setParent(186, new int[] {187});                                    // setupItem
        setParent(28, new int[] {15, 16, 70, 80, 82, 86, 89, 194});         // setupPanel
        setParent(89, new int[] {10, 11, 19, 111, 120, 135, 138, 142, 164, 166, 188, 196});  // setupWindow
        setParent(111, new int[] {23, 58, 131, 149, 162});                  // windows that tickSprite
        setParent(19, new int[] {203});                                     // setupMenu
        setParent(108, new int[] {69, 75, 124, 192});                       // initDefaults
        setParent(91, new int[] {146});                                     // setupGrid
        setParent(99, new int[] {184});                                     // initRoot
        setParent(90, new int[] {147, 169, 209});                           // DataReader.register
        setParent(8, new int[] {13, 17, 21, 49, 67, 79, 85, 88, 109, 139, 159, 167, 170, 207});  // Sprite.combine
        setParent(148, new int[] {27, 46, 59, 73, 160, 199});               // cheat codes
        setParent(56, new int[] {29, 55, 65, 68, 98, 118, 127, 133, 151, 163, 195, 204});  // shot rules
        setParent(35, new int[] {45});
        setParent(74, new int[] {31, 198});
        setParent(41, new int[] {112});
    }

    /**
     * Each call writes only its listed types, so the calls may come in any order, and chains form
     * across them, such as 58 → 111 → 89 → 28. A type listed in two calls would keep the later
     * parent.
     */
    private static void setParent(int parent, int[] types) {
        for (int i = 0; i < types.length; i++) {
            parents[types[i]] = (short) parent;
        }
    }

    // Builds the game on the first start, resumes it after a pause; the game's canvas is shown.
    protected void startApp() {
        // startApp runs again after every pauseApp, so the game is built only while display is
        // still null.
        if (display == null) {
            display = new GameCanvas(this);
            world = new GameEntity(94);
            GameEntity root = new GameEntity(184);
            root.slots[2] = new GameEntity(123);
            new GameEntity(9);
            // The sound starts on. loadRecords below can turn it off again from the saved switch.
            Sprite.setEnabled(true);
            GameEntity holder = (GameEntity) root.slots[9];
            holder.slots[2] = new GameEntity(143);
            // the code holder runs on the timeline (it times the held 0 key and the pause between
            // digits); then the code table and what the codes change: statistics, key mode, settings
            GameCanvas.add((GameEntity) holder.slots[2]);
            holder.slots[3] = readCodes();
            holder.slots[8] = new GameEntity(117);
            holder.slots[10] = new GameEntity(205);
            holder.slots[13] = new GameEntity(81);
            // the more-games links are on (ScriptRunner.applyPurchaseUris); codes of kinds 14..16 set their modes
            ((GameEntity) holder.slots[13]).enabled = 1;
            holder.slots[7] = new GameEntity(14);
            // the match's game window (slots[1], type 124): its states switch it (ScriptRunner.update
            // case 17, setPhase); it lasts from game to game and keeps what the 73 code sets on it
            GameEntity match = resolve((GameEntity) holder.slots[7]);
            match.slots[1] = new GameEntity(match, 124);
            holder.slots[4] = new GameEntity(152);
            // The saved store is read once its type-152 entity exists and before the menu opens.
            loadRecords((GameEntity) holder.slots[4]);
            holder.slots[16] = new GameEntity(98);
            holder.slots[5] = openMenu(root);
            // The loop starts last, once the root, its code holder and the menu are in place.
            new Thread(this).start();
        } else if (suspended) {
            // Resume event 6 only follows a pause, for which pauseApp queued event 5.
            ScriptRunner.queueEvent(6, 0, this);
        }
        // This also runs on each resume, so the canvas is made current every time.
        Display.getDisplay(this).setCurrent(display);
    }

    protected void pauseApp() {
        ScriptRunner.queueEvent(5, 0, this);
    }

    // Closes the game (phase -109 to the root) and ends the MIDlet; the game's loop (run) waits.
    protected void destroyApp(boolean unconditional) {
        // This is the same lock the loop holds for a frame, so the game never closes in the middle
        // of one.
        synchronized (this) {
            if (display != null && !closed) {
                GameEntity root = ScriptRunner.getRoot();
                // The saves are written before phase -109 closes the game.
                saveRecords((GameEntity) ((GameEntity) root.slots[9]).slots[4]);
                ScriptRunner.handleEvent(root, -109, 0, root);
            }
            // This is set even when the game was never built, so run stops at its next check.
            closed = true;
        }
        notifyDestroyed();
    }

    // The main menu window, which gets the keys; its list (slots[18]) is filled by command -105 on
    // the menu context returned: the list in slots[0], the box showing the chosen item in slots[1].
    private static GameEntity openMenu(GameEntity root) {
        GameEntity window = new GameEntity(19);
        GameEntity list = new GameEntity(78);
        // There is room for 11 items, since Sprite.appendChild stores them by count into this
        // array.
        list.slots[4] = new GameEntity[11];
        window.slots[18] = list;
        GameEntity context = new GameEntity(103);
        context.slots[0] = list;
        context.slots[1] = new GameEntity(97);
        // the view is part of the main menu, which it shows while no page is open (Sprite.attach)
        ((GameEntity) context.slots[1]).slots[1] = window;
        ScriptRunner.handleCommand(-105, context);
        root.slots[4] = window;
        return context;
    }

    // The game's loop: hands the queued keys to the game, advances the root timeline by the time
    // that has passed while the game is not suspended, and repaints.
    public void run() {
        GameEntity root = ScriptRunner.getRoot();
        // Each event packs its type in the high 32 bits and its key in the low 32 bits.
        long[] events = new long[eventQueue.length];
        long last = System.currentTimeMillis();
        while (!closed) {
            int count;
            // The queue is copied and emptied under its own lock, so producers wait only for the
            // copy, not while keys are handled.
            synchronized (eventQueue) {
                count = eventCount;
                System.arraycopy(eventQueue, 0, events, 0, count);
                eventCount = 0;
            }
            synchronized (this) {
                for (int i = 0; i < count; i++) {
                    int event = (int) (events[i] >>> 32);
                    // Type 1 is a press and type 2 a release; other types are not handled here.
                    if (event == 1 || event == 2) {
                        ScriptRunner.handleKey((int) events[i], event == 2, root);
                    }
                }
                long now = System.currentTimeMillis();
                if (!suspended) {
                    // The time since the last pass, work and sleep included. While suspended no
                    // time is given, and `last` still moves on, so the pause is not counted after
                    // resuming.
                    int elapsed = (int) (now - last);
                    // The same value is passed both as the time and as the elapsed time.
                    ScriptRunner.update(elapsed, elapsed, (GameEntity) root.slots[6]);
                    display.repaint();
                }
                last = now;
            }
            try {
                // A sleep of 40 ms allows at most about 25 passes a second, fewer when a pass
                // takes long.
                Thread.sleep(40);
            } catch (InterruptedException e) {
                // An interrupt ends the loop.
                return;
            }
        }
    }

    // Type 58: shows the next text of its list (params[9] counts them) and schedules event 1006.
    public static void advance(GameEntity window) {
        window.params[9]++;
        ScriptRunner.setText((ScriptRunner) ScriptRunner.nextElement(-1, (GameEntity) window.slots[2]), (GameEntity) window.slots[18]);
        DataReader.schedule((GameEntity) window.slots[5], 1006, (GameEntity) window.slots[22]);
        GameCanvas.start((GameEntity) window.slots[22]);
    }

    // Moves the aim point (params[4], params[5]) for direction 1 up, 2 down, 3 left, 4 right: a tap
    // (elapsed 0) one step, a held key by its time, faster after 1 s. Returns the distance moved.
    public static int moveAim(int direction, int held, int elapsed, GameEntity target) {
        int amount;
        // A tap moves 2048, which is 1/32 of 1.0 (65536). A held key moves 16 per ms, or 32 per ms
        // once held over 1000 ms. Example: a 40 ms pass moves 640, or 1280 after one second.
        if (elapsed == 0) {
            amount = 2048;
        } else if (held > 1000) {
            amount = elapsed << 5;
        } else {
            amount = elapsed << 4;
        }
        if (direction == 3) {
            ScriptRunner.nudgeAxis(-amount, target);
        } else if (direction == 4) {
            ScriptRunner.nudgeAxis(amount, target);
        } else if (direction == 1 || direction == 2) {
            int y = target.params[5] + (direction == 1 ? -amount : amount);
            int x = target.params[4];
            // The aim point stays inside the unit circle. When x² + y² passes 1.0 (65536), y is
            // put on the circle's edge at this x, on the side of the move.
            if ((int) ((long) x * x >> 16) + (int) ((long) y * y >> 16) > 65536) {
                int limit = GameCanvas.fixedSqrt(16, 65536 - (int) ((long) x * x >> 16));
                y = direction == 1 ? -limit : limit;
            }
            target.params[5] = y;
            target.enabled = 1;
        }
        return amount;
    }

    // A new text replaced `previous` in the ticker: its display time starts again.
    public static void applyBuffer(ScriptRunner previous, GameEntity ticker) {
        if (!sameScript(previous, (ScriptRunner) ticker.slots[7])) {
            ticker.params[5] = 0;
        }
    }

    // Hides the element registered under `id` in the layer (DataReader.applyFlags shows it again).
    public static void applyMask(int id, GameEntity layer) {
        Sprite.setVisible(false, findById(id, layer));
    }

    // Whether the game's canvas is on screen.
    public static boolean isCanvasShown() {
        return display.isShown();
    }

    public static GameEntity childFor(int index, GameEntity entity) {
        return ((GameEntity[]) entity.slots[4])[index];
    }

    // A closed screen leaves the root's update list and gives the keys back to the root.
    public static void cleanup(GameEntity screen) {
        GameEntity root = ScriptRunner.getRoot();
        GameEntity timeline = (GameEntity) root.slots[6];
        Vector list = (Vector) timeline.slots[0];
        // The entry is set to null rather than removed, so the other entries keep their positions.
        // `enabled` tells the timeline to close the hole.
        int index = list.indexOf(screen.slots[5]);
        if (index >= 0) {
            // the timeline fills the hole on its next update
            list.setElementAt(null, index);
            timeline.enabled = 1;
        }
        // The keys return to the root only when this screen held them.
        if (root.slots[4] == screen) {
            root.slots[4] = root;
        }
    }

    // Ends the game on exit: the root's update list stops.
    public static void close(GameEntity root) {
        DataReader.stopEntity((GameEntity) root.slots[6]);
    }

    // Type 198 stores its buffer as record 1 and closes its store; type 31 closes its current chunk.
    public static void closeStream(GameEntity stream) {
        if (stream.tick == 198) {
            RecordStore store = (RecordStore) stream.slots[1];
            try {
                // params[2] is the mode, and only a store opened for writing writes. params[1]
                // bytes of the buffer are written.
                if (stream.params[2] != 0) {
                    byte[] data = (byte[]) stream.slots[0];
                    // An empty store gets its first record, which the record store numbers 1;
                    // afterwards record 1 is replaced.
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, stream.params[1]);
                    } else {
                        store.setRecord(1, data, 0, stream.params[1]);
                    }
                }
            } catch (Exception e) {
            } finally {
                // The store is closed even when writing failed, and errors are ignored both times.
                // `enabled` = 0 then marks the stream closed.
                try {
                    store.closeRecordStore();
                } catch (Exception e) {
                }
            }
            stream.enabled = 0;
            return;
        }
        try {
            ((InputStream) stream.slots[2]).close();
        } catch (Exception e) {
        }
        // Clearing the slot makes isOpen false, even after a close that failed.
        stream.slots[2] = null;
    }

    // Time (ms) a window takes to open or close: its duration, plus a step per list entry and extra part.
    public static int computeRange(boolean opening, boolean hasExtra, GameEntity list, GameEntity window) {
        // Example: a window set up by setupPanel (300 ms) whose list holds 4 entries, with an
        // extra part, takes 300 + 4 × 50 + 50 = 550 ms to open.
        int range = opening ? window.params[5] : window.params[6];
        if (list != null) {
            range += list.params[1] * 50;
        }
        if (hasExtra) {
            range += 50;
        }
        return range;
    }

    // The cheat codes (the holder's slots[3]) from the resource /codes, a line each (ending in a
    // newline): "branch digits count". The branch is the code's type (27, 46, 59, 73, 160, 199) or, for 14..16, the kind
    // (params[1], see ScriptRunner.getSize) of a type-148 code; the digits are typed on the number
    // keys (actions 7..16) and followed by `count` digits of the value that the branch reads.
    private static GameEntity[] readCodes() {
        GameEntity[] codes = new GameEntity[17];
        int count = 0;
        try {
            InputStream in = thesimspool.class.getResourceAsStream("/codes");
            StringBuffer line = new StringBuffer();
            // A line counts only once its newline is read, so any text after the last newline is
            // not used, and trim drops a carriage return. Example: "46 1234 2" makes a type-46
            // code typed on actions 8, 9, 10, 11, followed by 2 value digits.
            for (int c = in.read(); c != -1; c = in.read()) {
                if (c != '\n') {
                    line.append((char) c);
                    continue;
                }
                String text = line.toString().trim();
                line.setLength(0);
                int first = text.indexOf(' ');
                int last = text.lastIndexOf(' ');
                int branch = Integer.parseInt(text.substring(0, first));
                String digits = text.substring(first + 1, last).trim();
                // Branches below 17 are kinds of type 148; every other branch is a type in itself.
                GameEntity code = new GameEntity(branch < 17 ? 148 : branch);
                if (branch < 17) {
                    code.params[1] = branch;
                }
                int[] keys = new int[digits.length()];
                for (int i = 0; i < keys.length; i++) {
                    // Digit d becomes action d + 7, so '0' is 7 and '9' is 16.
                    keys[i] = digits.charAt(i) - '0' + 7;
                }
                code.slots[0] = keys;
                code.params[0] = keys.length;
                code.params[2] = Integer.parseInt(text.substring(last + 1));
                // There is room for 17 codes.
                codes[count++] = code;
            }
            in.close();
        } catch (IOException e) {
        }
        // After a read error the codes read so far are kept, and the rest of the array stays null.
        return codes;
    }

    // Turns a cheat code off again.
    public static void dismiss(GameEntity code) {
        code.enabled = 0;
        ScriptRunner.setEnabled(false, code);
    }

    // Draws frame `frame` of the icon strip `icons` at (x, y).
    public static void drawIcon(int frame, GameEntity target, short x, short y, boolean flipX, boolean flipY, GameEntity icons) {
        short width = Sprite.frameWidth(icons);
        short height = GameCanvas.frameHeight(icons);
        GameCanvas.drawClipped(icons, (short) (x - target.state), (short) (y - target.selected), (short) (frame * width), (short) 0, width, height, flipX, flipY, target);
    }

    // Reads track key `key` (ScriptRunner.createTable) into temp[offset..]: state[1] channels of
    // state[2] signed bytes, shifted by state[3]; the bytes follow the key times, two to a short.
    public static void fillSamples(int key, int[] temp, int offset, short[] state) {
        int channels = state[1];
        int width = state[2];
        // The header is 7 shorts plus one short per key time (state[0] keys), so the sample bytes
        // start at short 7 + state[0].
        int base = 7 + state[0];
        // This is the byte offset of this key's samples: each key has one group of channels ×
        // width bytes.
        int at = getIndex(key, state) * channels * width;
        int shift = 32 - 8 * width;
        for (int c = 0; c < channels; c++) {
            int value = 0;
            for (int b = 0; b < width; b++) {
                short pair = state[base + (at >> 1)];
                // An even byte offset is the high byte of its short, an odd one the low byte.
                int bits = (at & 1) == 0 ? pair >> 8 : pair;
                value = value << 8 | bits & 0xFF;
                at++;
            }
            // Shifting up and back down by 32 - 8 × width sign-extends the top byte. Example: with
            // width 1 the byte 0xFE is -2, and with state[3] = 8 it becomes -512.
            temp[offset + c] = (value << shift >> shift) << state[3];
        }
    }

    // The entry that ScriptRunner.acquireNode registered under `id` in context.slots[1].
    public static GameEntity findById(int id, GameEntity context) {
        // The low 15 bits pick the slot, and the entry must hold the whole id in params[0], so an
        // id that shares only the slot finds nothing.
        GameEntity entry = ((GameEntity[]) context.slots[1])[id & 32767];
        if (entry != null && entry.params[0] == id) {
            return entry;
        }
        return null;
    }

    public static GameEntity findSlot(int index, GameEntity entity) {
        return ((GameEntity[]) entity.slots[5])[index];
    }

    // A screen done with its opening gets the keys: the root sends them to its slots[4].
    public static void finish(GameEntity screen) {
        ScriptRunner.getRoot().slots[4] = screen;
    }

    // Before a pause: releases the key still held, so it does not stay pressed afterwards.
    public static void flush() {
        GameEntity root = ScriptRunner.getRoot();
        ScriptRunner.handleKey(root.params[1], true, root);
    }

    // Track key `key` wrapped (cyclic track, state[5] != 0) or held at the last key.
    public static int getIndex(int key, short[] state) {
        // Example with 4 keys: key 6 gives 2 on a cyclic track and 3 otherwise.
        int count = state[0];
        if (key < count) {
            return key;
        }
        if (state[5] != 0) {
            return key % count;
        }
        return count - 1;
    }

    public static short getTop(GameEntity entity) {
        return entity.colour;
    }

    // Placement (ScriptRunner.dispatchEvent and update case 85), a direction key (1 up, 2 down,
    // 3 left, 4 right) tapped (elapsed 0) or held: the cue ball (ball 0 of the match's table) moves
    // one step or by the time held, as the aim point moves in moveAim. A move across a
    // cushion's line stops where it crosses it (ScriptRunner.stepTowards), and placeWithinBounds
    // keeps it on the table, stepping it round a ball it lands on; if that step takes it off the
    // table, it stays where it was.
    public static void handleKey(int direction, int elapsed, GameEntity target) {
        // The step is the aim's: 2048 for a tap and 16 per ms while held, with no speed-up.
        int amount = elapsed == 0 ? 2048 : elapsed << 4;
        GameEntity table = (GameEntity) resolve((GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[7]).slots[5];
        Sprite ball = ((Sprite[]) table.slots[0])[0];
        int oldX = ball.x;
        int oldZ = ball.z;
        int x = oldX + (direction == 3 ? -amount : direction == 4 ? amount : 0);
        int z = oldZ + (direction == 1 ? -amount : direction == 2 ? amount : 0);
        // the cushion whose line (left, right, top, bottom) the move crosses
        int side = x < table.params[5] ? 0 : x > table.params[3] ? 1 : z < table.params[6] ? 2 : z > table.params[4] ? 3 : -1;
        // The bounds are params[5] left, params[3] right, params[6] top and params[4] bottom. Only
        // the first side crossed, in that order, is tried.
        if (side >= 0 && ScriptRunner.stepTowards(oldX, oldZ, x, z, ((Sprite[]) table.slots[1])[side], ball, table)) {
            x = ball.x;
            z = ball.z;
        }
        // When the cushion check moved the ball, placement starts from where it stopped.
        ScriptRunner.placeWithinBounds(0, x, z, false, true, table);
        // If placing left the ball outside the bounds, it goes back to where it was before the
        // key.
        if (ball.x < table.params[5] || ball.x > table.params[3] || ball.z < table.params[6] || ball.z > table.params[4]) {
            ScriptRunner.placeWithinBounds(0, oldX, oldZ, false, false, table);
        }
    }

    public static boolean hasAlert(GameEntity ball) {
        return ball.params[2] != 0;
    }

    public static boolean isActive(GameEntity entity) {
        return entity.enabled != 0;
    }

    // Cleared by ScriptRunner.setEnabled(false, ...).
    public static boolean isAlive(GameEntity entity) {
        return entity.layer != 0;
    }

    public static boolean isAttached(GameEntity entity) {
        return entity.slots[0] != null;
    }

    // Whether the ball to play (params[8]) has been pocketed.
    public static boolean isComplete(GameEntity shot) {
        return ((boolean[]) shot.slots[0])[shot.params[8]];
    }

    public static boolean isOpen(GameEntity stream) {
        return stream.slots[2] != null;
    }

    // A type-112 panel that is not closing (state 3): the shot runs while it is not.
    public static boolean isPending(GameEntity player) {
        return player.params[0] != 3;
    }

    // The cue ball (number 0).
    public static boolean isCueBall(GameEntity ball) {
        return ball.params[0] == 0;
    }

    public static boolean isRunning(GameEntity player) {
        return player.params[0] == 2;
    }

    // Aligns content in container along x and/or y (ScriptRunner.alignOffset); returns the offset.
    public static int layout(GameEntity container, byte align, boolean alongX, boolean alongY, boolean apply, GameEntity content) {
        short x = content.mode;
        short y = content.colour;
        if (alongX) {
            x = ScriptRunner.alignOffset(align, container.layer, content.layer);
        }
        if (alongY) {
            y = ScriptRunner.alignOffset(align, container.highlight, content.highlight);
        }
        if (apply) {
            DataReader.setPosition(x, y, content);
        }
        return alongX ? x : y;
    }

    // Loads a resource node now: it reads through the stream of its resource, from its own chunk.
    public static void loadEntity(GameEntity node) {
        GameEntity resource = (GameEntity) node.slots[0];
        ScriptRunner.ensureChild(resource);
        node.slots[1] = resource.slots[0];
        Sprite.openChunk(node.highlight, (GameEntity) node.slots[1]);
    }

    // Sine of a fixed-point angle (radians) with `bits` fraction bits, by its Taylor series.
    public static int lookupSine(int bits, int angle) {
        // 205887 / 65536 is π, so this is π with `bits` fraction bits; for bits 16 it is 205887.
        long pi = 205887L << bits >> 16;
        // % keeps the sign of the angle, so both ends are brought into -π..π.
        long a = angle % (2 * pi);
        if (a > pi) {
            a -= 2 * pi;
        } else if (a < -pi) {
            a += 2 * pi;
        }
        // Using sin(π - a) = sin a, the angle is folded into -π/2..π/2, where the series converges
        // quickly.
        if (a > pi / 2) {
            a = pi - a;
        } else if (a < -pi / 2) {
            a = -pi - a;
        }
        long square = a * a >> bits;
        long term = a;
        long sum = a;
        // The series runs up to a⁹/9!, and each term is the one before times -a² / (n (n + 1)).
        // Example: with bits 16 and angle 2287, the cubic term rounds to 0, so the result is 2287.
        for (int n = 2; n <= 8; n += 2) {
            term = -(term * square >> bits) / (n * (n + 1));
            sum += term;
        }
        return (int) sum;
    }

    // Whether the separator (entity.slots[0]) is found in `bytes` at `start`.
    public static boolean matchAt(byte[] bytes, int start, int length, GameEntity entity) {
        byte[] separator = ((ScriptRunner) entity.slots[0]).data;
        // The caller must keep start + length inside `bytes` and length inside the separator.
        for (int i = 0; i < length; i++) {
            if (bytes[start + i] != separator[i]) {
                return false;
            }
        }
        return true;
    }

    // The screen manager (type 22) closes `current` and opens `next` once it is closed.
    public static void mergeEntities(GameEntity next, GameEntity current, GameEntity manager) {
        manager.slots[3] = current;
        manager.slots[1] = next;
    }

    // An opened window joins the root's update list and gets the keys.
    public static void notifyChange(GameEntity window) {
        DataReader.connect((GameEntity) window.slots[5], ScriptRunner.getRoot());
        finish(window);
    }

    public static void notifyChange(int value, GameEntity entity) {
        entity.params[0] = value;
        GameCanvas.refresh(entity);
    }

    // Closes the chunk read so far; its successor ends params[1] bytes further.
    public static void openNextChunk(GameEntity stream) {
        closeStream(stream);
        stream.params[4] += stream.params[1];
    }

    // Sets the rectangle to source's size at (x, y).
    public static void place(GameEntity source, int x, int y, GameEntity rect) {
        rect.params[0] = x;
        rect.params[1] = y;
        rect.params[2] = source.params[2];
        rect.params[3] = source.params[3];
    }

    // Marks an arrow of the table view (0 up, 1 left, 2 down, 3 right) pressed or released. A
    // press on the game's scene (its slots[12] the match) turns the cue's aim (slots[3], a unit
    // vector x, z) by a step to the left or right, or sets its power (slots[0].params[3]) a tenth
    // up or down.
    public static void pressDirection(int direction, boolean released, GameEntity view) {
        ((boolean[]) view.slots[33])[direction] = !released;
        // The arrow's pressed state is already stored; without a cue (slots[3] null) nothing else
        // changes.
        GameEntity cue = (GameEntity) ((GameEntity) view.slots[12]).slots[3];
        if (released || cue == null) {
            return;
        }
        if (direction == 1 || direction == 3) {
            int[] aim = ((GameEntity) cue.slots[3]).params;
            // 2287 with 16 fraction bits is about 0.035 radians, so each press turns the aim about
            // 2 degrees.
            int turn = direction == 1 ? -2287 : 2287;
            int cos = DataReader.cos(16, turn);
            int sin = lookupSine(16, turn);
            // The new x is kept aside because the new z still needs the old x. The rotation keeps
            // the aim's length.
            int x = (int) ((long) aim[0] * cos - (long) aim[2] * sin >> 16);
            aim[2] = (int) ((long) aim[0] * sin + (long) aim[2] * cos >> 16);
            aim[0] = x;
        } else {
            int[] stroke = ((GameEntity) cue.slots[0]).params;
            // 6554 is a tenth of 1.0 (65536), rounded up. Ten presses from 0 reach 65540, which is
            // clamped to 65536.
            stroke[3] = Math.max(0, Math.min(65536, stroke[3] + (direction == 0 ? 6554 : -6554)));
        }
    }

    // Puts a released entity back into the pool that ScriptRunner.obtain takes from.
    public static void recycle(GameEntity entity) {
        // When the pool is full, the entity is not kept and is left to the garbage collector.
        if (poolIndex < pool.length - 1) {
            pool[++poolIndex] = entity;
        }
    }

    // Shows the list's arrows only where there is something to scroll to.
    public static void relayout(GameEntity row) {
        // Bit 2 of counters[3] is wrap-around, under which both arrows always show; bit 1 is
        // skipsDisabled. Example: with 5 items and the selection at 4, only slots[6] shows.
        boolean wrap = (row.counters[3] & 2) != 0;
        Sprite.setVisible(wrap || row.params[2] > 0, (GameEntity) row.slots[6]);
        Sprite.setVisible(wrap || row.params[2] < row.params[1] - 1, (GameEntity) row.slots[5]);
    }

    // Puts the match (type 38) back to its starting values for a new game: player 1 (params[1]) to
    // break (stage 0, params[2]), no frame over (highlight); its screen leaves the timeline.
    public static void reloadEntity(GameEntity match) {
        match.params[1] = 0;
        match.params[2] = 0;
        match.highlight = 0;
        cleanup((GameEntity) match.slots[1]);
        match.params[9] = -1;
        match.params[3] = 2;
        match.params[7] = 2;
        match.params[4] = 0;
        match.params[6] = 128;
        match.layer = 1;
        match.enabled = 1;
        GameCanvas.reset(match);
    }

    // Drops the timed effects queued under `id` (effect ids in slots[12], their times in slots[13]).
    public static void removeBackgroundID(int id, GameEntity match) {
        int[] ids = (int[]) match.slots[12];
        int[] times = (int[]) match.slots[13];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
                // -1 and 0 mark the entry free. Every entry under the id is dropped, not just the
                // first.
                ids[i] = -1;
                times[i] = 0;
            }
        }
    }

    // Empties a saved record (type 51) and sets or clears its dirty bit.
    public static void resetEntry(boolean dirty, GameEntity record) {
        byte[] data = (byte[]) record.slots[0];
        for (int i = 0; i < data.length; i++) {
            data[i] = 0;
        }
        record.params[0] = 0;
        // 0x4000000 is the same dirty bit that writeByte sets on a changed byte.
        record.params[1] = ScriptRunner.setFlag(record.params[1], dirty, 0x4000000);
    }

    public static GameEntity resolve(GameEntity holder) {
        return (GameEntity) holder.slots[0];
    }

    // Starts the clip of a sound channel (type 110, or its type 104) at the channel's volume (the
    // 104's colour): the clip (type 101) plays while `enabled`, its Player (slots[2]) follows.
    public static void resumeSound(GameEntity channel) {
        // A channel hands over to its 104, whose colour is the volume.
        if (channel.tick == 110) {
            resumeSound((GameEntity) channel.slots[0]);
            return;
        }
        GameEntity clip = (GameEntity) channel.slots[0];
        if (clip != null) {
            clip.enabled = 1;
            // Clearing the pause mark keeps setSoundPaused from restarting the clip a second time.
            clip.highlight = 0;
            if (clip.slots[2] != null) {
                try {
                    // The volume is set before start. A failing player is ignored, and the clip
                    // stays marked as playing.
                    GameCanvas.setLevel(channel.colour, (Player) clip.slots[2]);
                    ((Player) clip.slots[2]).start();
                } catch (Exception e) {
                }
            }
        }
    }

    // Plays sound `id` on the sound channel, looping when `loop` (ScriptRunner.setLooping), in place
    // of what it played; nothing while the sound is off or paused (Sprite.setEnabled, setSoundPaused).
    public static void playSound(int id, boolean loop) {
        GameEntity audio = DataReader.getAudio();
        synchronized (audio) {
            // When the sound is off (`enabled` 0) or paused (`offsetX`), the sound is dropped, not
            // queued.
            if (audio.enabled == 0 || audio.offsetX != 0) {
                return;
            }
            // Only channel 0 plays, and the clip playing there is stopped before it is replaced.
            GameEntity channel = ((GameEntity[]) audio.slots[1])[0];
            stopSound(channel);
            ((GameEntity) channel.slots[0]).slots[0] = loadClip(id, (GameEntity) audio.slots[0]);
            ScriptRunner.setLooping(loop, channel);
            resumeSound(channel);
        }
    }

    // The clip of sound `id` in the audio entity's cache (type 62: clips in slots[0], their ids in
    // slots[1], params[0] the entry to replace next), rewound. A new clip gets a Player on the sound
    // data (/sound.wav), or none where the machine cannot play it; its `enabled` drops at the end of media.
    private static GameEntity loadClip(int id, GameEntity cache) {
        GameEntity[] clips = (GameEntity[]) cache.slots[0];
        int[] ids = (int[]) cache.slots[1];
        for (int i = 0; i < clips.length; i++) {
            // A cached clip is reused and rewound to its start.
            if (clips[i] != null && ids[i] == id) {
                if (clips[i].slots[2] != null) {
                    try {
                        ((Player) clips[i].slots[2]).setMediaTime(0);
                    } catch (Exception e) {
                    }
                }
                return clips[i];
            }
        }
        int slot = cache.params[0];
        // Slots are replaced round robin, whichever was used last: with 4 slots the order is 0, 1,
        // 2, 3, 0 and so on.
        cache.params[0] = (slot + 1) % clips.length;
        // The replaced clip's Player is closed first so it is freed.
        if (clips[slot] != null && clips[slot].slots[2] != null) {
            ((Player) clips[slot].slots[2]).close();
        }
        GameEntity clip = new GameEntity(101);
        InputStream in = thesimspool.class.getResourceAsStream("/sound.wav");
        Player player = null;
        try {
            player = Manager.createPlayer(in, "audio/x-wav");
            player.realize();
            player.addPlayerListener(clipEnds);
            clip.slots[2] = player;
        } catch (Exception e) {
            // a clip that cannot play lets go of its player and its stream
            if (player != null) {
                player.close();
            }
            try {
                in.close();
            } catch (Exception closing) {
            }
        }
        // A clip without a Player is still cached under its id, so later calls reuse it instead of
        // trying again. stopSound and resumeSound skip its missing player.
        clips[slot] = clip;
        ids[slot] = id;
        return clip;
    }

    // A clip whose Player played to its end (and does not loop on) no longer plays.
    static final PlayerListener clipEnds = new PlayerListener() {
        public void playerUpdate(Player player, String event, Object data) {
            // A looping Player that is still STARTED at the end of media keeps its clip marked as
            // playing.
            if (END_OF_MEDIA.equals(event) && player.getState() != Player.STARTED) {
                GameEntity audio = DataReader.getAudio();
                synchronized (audio) {
                    GameEntity[] clips = (GameEntity[]) ((GameEntity) audio.slots[0]).slots[0];
                    for (int i = 0; i < clips.length; i++) {
                        if (clips[i] != null && clips[i].slots[2] == player) {
                            clips[i].enabled = 0;
                        }
                    }
                }
            }
        }
    };

    public static boolean sameScript(ScriptRunner text1, ScriptRunner text2) {
        byte[] a = text1.data;
        byte[] b = text2.data;
        // Both texts must be zero-terminated. The loop ends at the first different byte or at the
        // shared terminator.
        for (int i = 0; a[i] == b[i]; i++) {
            if (a[i] == 0) {
                return true;
            }
        }
        return false;
    }

    // Remembers the screen that has the keys, to open it again after a reset.
    public static void saveState(GameEntity root) {
        currentScreen = (GameEntity) root.slots[4];
        saveRecords((GameEntity) ((GameEntity) root.slots[9]).slots[4]);
    }

    // The saved game (type 152, holder.slots[4]) keeps in its store "a1" the volume and the sound
    // switch (entry 0) and the progress (entry 1). They are written into the entries (a changed
    // byte makes its entry dirty) and the store is saved when an entry is dirty.
    public static void saveRecords(GameEntity saves) {
        GameEntity store = (GameEntity) saves.slots[0];
        GameEntity[] entries = (GameEntity[]) store.slots[0];
        GameEntity audio = DataReader.getAudio();
        int[] values = (int[]) progress.slots[0];
        // Each entry is rewritten from position 0. writeByte marks an entry dirty only for a byte
        // that changed.
        entries[0].params[0] = 0;
        writeByte((byte) audio.mode, entries[0]);
        ScriptRunner.writeBoolean(audio.enabled != 0, entries[0]);
        entries[1].params[0] = 0;
        GameCanvas.writeInt(values[0], entries[1]);
        GameCanvas.writeInt(values[1], entries[1]);
        ScriptRunner.syncRecords(1, store);
    }

    // At start: reads the store "a1" back; the game keeps its own values while nothing was read
    // (no store, or one with another signature: revision 0).
    private static void loadRecords(GameEntity saves) {
        GameEntity store = (GameEntity) saves.slots[0];
        ScriptRunner.syncRecords(0, store);
        // The read order, which is volume, sound switch, then two progress ints, must match
        // saveRecords.
        if (store.params[1] != 0) {
            GameEntity[] entries = (GameEntity[]) store.slots[0];
            int[] values = (int[]) progress.slots[0];
            // The volume byte is read unsigned, 0..255.
            GameCanvas.setVolume((short) (ScriptRunner.readByte(entries[0]) & 0xFF), DataReader.getAudio());
            Sprite.setEnabled(ScriptRunner.readByte(entries[0]) != 0);
            values[0] = ScriptRunner.readInt(entries[1]);
            values[1] = ScriptRunner.readInt(entries[1]);
        }
    }

    // The window's list (slots[18]) follows its chosen entry (type 138 keeps it in params[9] itself).
    public static void selectItem(int index, GameEntity window) {
        Sprite.selectItem(index, true, true, false, (GameEntity) window.slots[18]);
    }

    public static void setClip(int x, int y, int width, int height, GameEntity target) {
        ((Graphics) target.slots[2]).setClip(x, y, width, height);
    }

    // State of a level (0..2) in the statistics (type 117).
    public static void setLevel(int level, int value, GameEntity stats) {
        ((int[]) stats.slots[8])[level] = value;
    }

    // Look of a button part: 0 normal, 1 focused, 2 pressed.
    public static void setNodeState(int state, GameEntity node) {
        node.offsetX = (short) state;
        GameCanvas.refresh(node);
    }

    public static void setShown(boolean shown, GameEntity entity) {
        Sprite.setHidden(!shown, entity);
    }

    // Stops a player (see the type-50 update): position -1.
    public static void settle(GameEntity player) {
        player.params[2] = -1;
    }

    // Grid of types 91 and 146: its size (ScriptRunner.getSize reads params[1]).
    public static void setupGrid(int size, GameEntity grid) {
        grid.params[1] = size;
    }

    public static void setupItem(GameEntity item) {
        Sprite.init(item);
        item.selected = -1;
    }

    public static void setupMenu(GameEntity menu) {
        setupWindow(1, menu);
        menu.params[9] = 0;
    }

    // Opening/closing timers (slots[15], slots[16]) and times (params[5], params[6]) that type 22 waits for.
    public static void setupPanel(GameEntity panel) {
        Sprite.init(panel);
        // the window's flags that DataReader.hasFlag / ScriptRunner.isFlagEnabled read
        panel.slots[0] = new boolean[3];
        panel.selected = -1;
        panel.slots[15] = new GameEntity(182);
        panel.slots[16] = new GameEntity(182);
        // A window takes 300 ms to open and 300 ms to close before computeRange adds its list
        // steps.
        panel.params[5] = 300;
        panel.params[6] = 300;
    }

    // Type 198 on record store `name`: mode 0 reads record 1 (not open without it), mode 1 fills
    // `size` bytes for closeStream.
    public static void openStore(ScriptRunner name, byte mode, int size, boolean create, GameEntity stream) {
        // params[0] and params[1] start at 0, and params[2] keeps the mode for closeStream.
        stream.params[0] = 0;
        stream.params[1] = 0;
        stream.params[2] = mode;
        if (mode != 0) {
            // The write buffer is allocated before the store is opened, so it exists even when
            // opening fails.
            stream.slots[0] = new byte[size];
        }
        try {
            RecordStore store = RecordStore.openRecordStore(Sprite.recordName(name, 0, GameCanvas.strlen(name.data)), create);
            stream.slots[1] = store;
            if (mode == 0) {
                // getRecord throws when record 1 does not exist, which leaves the stream not open
                // (`enabled` 0).
                stream.slots[0] = store.getRecord(1);
            }
            stream.enabled = 1;
        } catch (Exception e) {
            stream.enabled = 0;
        }
    }

    // A window (enabled = value: its opening also waits for its list, see computeRange).
    public static void setupWindow(int value, GameEntity window) {
        setupPanel(window);
        window.enabled = (short) value;
    }

    public static boolean skipsDisabled(GameEntity list) {
        return (list.counters[3] & 1) != 0;
    }

    // The sub-mode of the type-14 holder.
    public static int stateOf(GameEntity holder) {
        return holder.params[1];
    }

    // Sets the "moved this frame" flag.
    public static void setMoved(boolean moving, GameEntity entity) {
        entity.enabled = (short) (moving ? 1 : 0);
    }

    // Stops the clip of a sound channel (type 110, or its type 104) and its Player.
    public static void stopSound(GameEntity channel) {
        if (channel.tick == 110) {
            stopSound((GameEntity) channel.slots[0]);
            return;
        }
        GameEntity clip = (GameEntity) channel.slots[0];
        if (clip != null) {
            clip.enabled = 0;
            if (clip.slots[2] != null) {
                try {
                    ((Player) clip.slots[2]).stop();
                } catch (Exception e) {
                }
            }
        }
    }

    // Entering a game state restarts its clock and clears its pending next state.
    // After the stroke (state 8) the shot is worked out (21): the cue ball is struck along the cue's
    // aim at up to two table widths a second by its power, and the window's shot panel shows. The
    // shot starts a new record (type 12), which knows whether the shooter is on the black (`mode`:
    // his group, the cue's params[0], has left the table), and the recorder (type 64) starts again
    // from the balls as they stand.
    private static void shoot(GameEntity state) {
        GameEntity match = (GameEntity) state.slots[2];
        GameEntity cue = (GameEntity) match.slots[3];
        GameEntity record = new GameEntity(match, 12);
        Sprite[] balls = (Sprite[]) ((GameEntity) match.slots[5]).slots[0];
        // The shooter is on the black only with a group assigned (params[0] not -1) and no ball of
        // that group still on the table. A ball on the table has no target.
        record.mode = (short) (cue.params[0] != -1 ? 1 : 0);
        for (int i = 1; i < 16; i++) {
            if (balls[i].target == null && DataReader.groupOf(i) == cue.params[0]) {
                record.mode = 0;
            }
        }
        match.slots[6] = record;
        GameEntity recorder = (GameEntity) ((GameEntity) match.slots[2]).slots[11];
        recorder.params[0] = 0;
        recorder.params[1] = -1;
        recorder.params[2] = -1;
        // After this reset, the balls' current positions become the first recorded frame.
        ScriptRunner.recordFrame(recorder);
        int[] aim = ((GameEntity) cue.slots[3]).params;
        // Power 0..65536 is doubled to 0..131072 and applied along the aim's x and z.
        GameCanvas.strike(0, aim[0], aim[2], ((GameEntity) cue.slots[0]).params[3] << 1, (GameEntity) match.slots[2]);
        Sprite.setVisible(true, (GameEntity) ((GameEntity) state.slots[0]).slots[7]);
    }

    public static void switchState(int previous, GameEntity state) {
        switch (state.tick) {
            case 13:
            case 88:
                state.params[0] = -1;
                break;
            case 139:
                state.params[1] = 0;
                break;
            case 159:
                state.params[0] = 0;
                state.params[2] = 0;
                break;
            case 21:
                if (previous == 8) {
                    shoot(state);
                }
                break;
            case 167:
                state.params[0] = 0;
                break;
            case 170:
                // the next shot starts with the cue ball in hand (placement) after a foul (the status
                // bits of GameCanvas.judge)
                state.enabled = (short) ((((GameEntity) state.slots[2]).params[6] & 0x7D) != 0 ? 1 : 0);
                break;
            case 17:
                // back from placement: the status says whose turn it is
                if (previous == 4) {
                    ((GameEntity) state.slots[2]).params[6] = 0x4000;
                }
                break;
            case 85: {
                // the cue ball in hand ("ball in hand", status bit 2): out of play, it comes back on
                // the head string, clear of the balls
                GameEntity table = (GameEntity) ((GameEntity) state.slots[2]).slots[5];
                ((GameEntity) state.slots[2]).params[6] = 2;
                // Only a cue ball out of play, one with a target, is put back on the head string.
                if (((Sprite[]) table.slots[0])[0].target != null) {
                    ScriptRunner.placeAtAnchor(0, 1, true, table);
                }
                break;
            }
            default:
                break;
        }
    }

    // Advances the entity's clock (params[2], ms).
    public static void updateTick(int elapsed, GameEntity entity) {
        entity.params[2] += elapsed;
    }

    // Type 198: params[1] is the position, as in ScriptRunner.readInt. A saved record (type 51):
    // params[0] is the position, as in ScriptRunner.readByte; a changed byte makes it dirty.
    public static void writeByte(byte b, GameEntity stream) {
        // A saved record marks itself dirty only when the byte differs, so rewriting the same data
        // leaves it clean.
        if (stream.tick == 51) {
            byte[] data = (byte[]) stream.slots[0];
            if (data[stream.params[0]] != b) {
                data[stream.params[0]] = b;
                Sprite.addFlag(0x4000000, stream);
            }
            stream.params[0]++;
            return;
        }
        ((byte[]) stream.slots[0])[stream.params[1]++] = b;
    }

    // Sets the next state of the type-124 screen owning `entity`; `now` switches to it at once.
    public static void setPhase(int phase, boolean now, GameEntity entity) {
        GameEntity owner = entity;
        // This walks up slots[0] to the type-124 screen, and `entity` may be that screen itself.
        while (owner.tick != 124) {
            owner = (GameEntity) owner.slots[0];
        }
        owner.params[6] = phase;
        if (now) {
            ScriptRunner.runPending(owner);
        }
    }

    // Whether the text holds a number other than 0.
    public static boolean parseDouble(ScriptRunner text) {
        byte[] d = text.data;
        int i = 0;
        // One leading sign is skipped, dots are skipped, and the first other character ends the
        // scan. Examples: "-0.5" gives true, "0.00" false, "7x" true.
        if (d[0] == '-' || d[0] == '+') {
            i++;
        }
        boolean nonZero = false;
        for (; d[i] != 0; i++) {
            if (d[i] == '.') {
                continue;
            }
            if (d[i] < '0' || d[i] > '9') {
                break;
            }
            if (d[i] != '0') {
                nonZero = true;
            }
        }
        return nonZero;
    }

    // Redraws the purchase entries once their cursor is set (the entry itself is not passed in).
    public static void resetCursor(boolean first, boolean pressed, boolean value) {
        display.repaint();
    }

}
