import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

// The game's MIDlet: it holds the game's shared state and starts, pauses and ends the game.
public class thesimspool extends MIDlet implements Runnable {
    public static GameEntity world, progress, screen, currentScreen;
    public static GameCanvas display;
    // free type-171 entities; poolIndex and poolTop are both the index of the top one (-1: empty)
    public static GameEntity[] pool = new GameEntity[32];
    public static int poolIndex = -1, poolTop = -1, itemCount;
    // parents[type] = the type it derives from, -1 at a root (ScriptRunner.hasAncestor walks it)
    public static short[] parents = new short[216];
    // samples of two track keys, 4 channels each (ScriptRunner.update, type 161)
    public static int[] scratch = new int[8];
    public static boolean lowMemory;

    public boolean suspended, blocked, closed, pendingInput;
    public int eventCount, lastEvent, savedState;
    public long[] eventQueue = new long[8];

    static {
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

    private static void setParent(int parent, int[] types) {
        for (int i = 0; i < types.length; i++) {
            parents[types[i]] = (short) parent;
        }
    }

    // Builds the game on the first start, resumes it after a pause; the game's canvas is shown.
    protected void startApp() {
        if (display == null) {
            display = new GameCanvas(this);
            world = new GameEntity(94);
            GameEntity root = new GameEntity(184);
            root.slots[2] = new GameEntity(123);
            new GameEntity(9);
            GameEntity holder = (GameEntity) root.slots[9];
            holder.slots[2] = new GameEntity(143);
            holder.slots[7] = new GameEntity(14);
            holder.slots[16] = new GameEntity(98);
            holder.slots[5] = openMenu(root);
            new Thread(this).start();
        } else if (suspended) {
            ScriptRunner.queueEvent(6, 0, this);
        }
        Display.getDisplay(this).setCurrent(display);
    }

    protected void pauseApp() {
        ScriptRunner.queueEvent(5, 0, this);
    }

    // Closes the game (phase -109 to the root) and ends the MIDlet.
    protected void destroyApp(boolean unconditional) {
        if (display != null && !closed) {
            GameEntity root = ScriptRunner.getRoot();
            ScriptRunner.handleEvent(root, -109, 0, root);
        }
        closed = true;
        notifyDestroyed();
    }

    // The main menu window, which gets the keys; its list (slots[18]) is filled by command -105 on
    // the menu context returned: the list in slots[0], the box showing the chosen item in slots[1].
    private static GameEntity openMenu(GameEntity root) {
        GameEntity window = new GameEntity(19);
        GameEntity list = new GameEntity(78);
        list.slots[4] = new GameEntity[11];
        window.slots[18] = list;
        GameEntity context = new GameEntity(103);
        context.slots[0] = list;
        context.slots[1] = new GameEntity(97);
        ScriptRunner.handleCommand(-105, context);
        root.slots[4] = window;
        return context;
    }

    // The game's loop: hands the queued keys to the game, advances the root timeline by the time
    // that has passed while the game is not suspended, and repaints.
    public void run() {
        GameEntity root = ScriptRunner.getRoot();
        long[] events = new long[eventQueue.length];
        long last = System.currentTimeMillis();
        while (!closed) {
            int count;
            synchronized (eventQueue) {
                count = eventCount;
                System.arraycopy(eventQueue, 0, events, 0, count);
                eventCount = 0;
            }
            for (int i = 0; i < count; i++) {
                int event = (int) (events[i] >>> 32);
                if (event == 1 || event == 2) {
                    ScriptRunner.handleKey((int) events[i], event == 2, root);
                }
            }
            long now = System.currentTimeMillis();
            if (!suspended) {
                int elapsed = (int) (now - last);
                ScriptRunner.update(elapsed, elapsed, (GameEntity) root.slots[6]);
                display.repaint();
            }
            last = now;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // Type 58: shows the next text of its list (params[9] counts them) and schedules event 1006.
    public static void advance(GameEntity window) {
        window.params[9]++;
        ScriptRunner.attach((ScriptRunner) ScriptRunner.nextElement(-1, (GameEntity) window.slots[2]), (GameEntity) window.slots[18]);
        DataReader.schedule((GameEntity) window.slots[5], 1006, (GameEntity) window.slots[22]);
        GameCanvas.start((GameEntity) window.slots[22]);
    }

    // Moves the aim point (params[4], params[5]) for direction 1 up, 2 down, 3 left, 4 right: a tap
    // (elapsed 0) one step, a held key by its time, faster after 1 s. Returns the distance moved.
    public static int advanceTimer(int direction, int held, int elapsed, GameEntity target) {
        int amount;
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

    public static void applyStepDelay(int direction, int elapsed, GameEntity target) {
        advanceTimer(direction, 1, elapsed, target);
    }

    // Whether the game's canvas is on screen.
    public static boolean canvas() {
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
        int index = list.indexOf(screen.slots[5]);
        if (index >= 0) {
            // the timeline fills the hole on its next update
            list.setElementAt(null, index);
            timeline.enabled = 1;
        }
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
                if (stream.params[2] != 0) {
                    byte[] data = (byte[]) stream.slots[0];
                    if (store.getNumRecords() == 0) {
                        store.addRecord(data, 0, stream.params[1]);
                    } else {
                        store.setRecord(1, data, 0, stream.params[1]);
                    }
                }
                store.closeRecordStore();
            } catch (Exception e) {
            }
            stream.enabled = 0;
            return;
        }
        try {
            ((InputStream) stream.slots[2]).close();
        } catch (Exception e) {
        }
        stream.slots[2] = null;
    }

    // Time (ms) a window takes to open or close: its duration, plus a step per list entry and extra part.
    public static int computeRange(boolean opening, boolean hasExtra, GameEntity list, GameEntity window) {
        int range = opening ? window.params[5] : window.params[6];
        if (list != null) {
            range += list.params[1] * 50;
        }
        if (hasExtra) {
            range += 50;
        }
        return range;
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
        int base = 7 + state[0];
        int at = getIndex(key, state) * channels * width;
        int shift = 32 - 8 * width;
        for (int c = 0; c < channels; c++) {
            int value = 0;
            for (int b = 0; b < width; b++) {
                short pair = state[base + (at >> 1)];
                int bits = (at & 1) == 0 ? pair >> 8 : pair;
                value = value << 8 | bits & 0xFF;
                at++;
            }
            temp[offset + c] = (value << shift >> shift) << state[3];
        }
    }

    // The entry that ScriptRunner.acquireNode registered under `id` in context.slots[1].
    public static GameEntity findById(int id, GameEntity context) {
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
        int count = state[0];
        if (key < count) {
            return key;
        }
        if (state[5] != 0) {
            return key % count;
        }
        return count - 1;
    }

    // The match (type 38) held by the type-14 holder.
    public static GameEntity getOwner(GameEntity holder) {
        return (GameEntity) holder.slots[0];
    }

    // The y of the entity's rectangle.
    public static int getPhase(GameEntity entity) {
        return entity.colour;
    }

    public static short getScreenY(GameEntity entity) {
        return entity.colour;
    }

    public static GameEntity getSelected(GameEntity holder) {
        return (GameEntity) holder.slots[0];
    }

    public static GameEntity getTarget(GameEntity holder) {
        return (GameEntity) holder.slots[0];
    }

    public static short getTop(GameEntity entity) {
        return entity.colour;
    }

    public static void handleKey(int direction, int elapsed, GameEntity target) {
        advanceTimer(direction, 0, elapsed, target);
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

    // A type-112 player that is not idle (state 0).
    public static boolean isPending(GameEntity player) {
        return player.params[0] != 0;
    }

    // The cue ball (number 0).
    public static boolean isPlayer(GameEntity ball) {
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
        long pi = 205887L << bits >> 16;
        long a = angle % (2 * pi);
        if (a > pi) {
            a -= 2 * pi;
        } else if (a < -pi) {
            a += 2 * pi;
        }
        if (a > pi / 2) {
            a = pi - a;
        } else if (a < -pi / 2) {
            a = -pi - a;
        }
        long square = a * a >> bits;
        long term = a;
        long sum = a;
        for (int n = 2; n <= 8; n += 2) {
            term = -(term * square >> bits) / (n * (n + 1));
            sum += term;
        }
        return (int) sum;
    }

    // Whether the separator (entity.slots[0]) is found in `bytes` at `start`.
    public static boolean matchAt(byte[] bytes, int start, int length, GameEntity entity) {
        byte[] separator = ((ScriptRunner) entity.slots[0]).data;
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

    // Marks an arrow of the table view (0 up, 1 left, 2 down, 3 right) pressed or released.
    public static void pressDirection(int direction, boolean released, GameEntity view) {
        ((boolean[]) view.slots[33])[direction] = !released;
    }

    // Puts a released entity back into the pool that ScriptRunner.obtain takes from.
    public static void recycle(GameEntity entity) {
        if (poolIndex < pool.length - 1) {
            pool[++poolIndex] = entity;
            poolTop = poolIndex;
        }
    }

    // Shows the list's arrows only where there is something to scroll to.
    public static void relayout(GameEntity row) {
        boolean wrap = (row.counters[3] & 2) != 0;
        Sprite.setVisible(wrap || row.params[2] > 0, (GameEntity) row.slots[6]);
        Sprite.setVisible(wrap || row.params[2] < row.params[1] - 1, (GameEntity) row.slots[5]);
    }

    // Puts the match (type 38) back to its starting values for a new game.
    public static void reloadEntity(GameEntity match) {
        match.params[9] = -1;
        match.params[3] = 2;
        match.params[7] = 2;
        match.params[4] = 0;
        match.params[6] = 128;
        match.layer = 1;
        match.enabled = 1;
        DataReader.prepare(match);
    }

    // Drops the timed effects queued under `id` (effect ids in slots[12], their times in slots[13]).
    public static void removeBackgroundID(int id, GameEntity match) {
        int[] ids = (int[]) match.slots[12];
        int[] times = (int[]) match.slots[13];
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == id) {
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
        record.params[1] = ScriptRunner.setFlag(record.params[1], dirty, 0x4000000);
    }

    public static GameEntity resolve(GameEntity holder) {
        return (GameEntity) holder.slots[0];
    }

    public static void resumeSound(GameEntity channel) {
        if (channel.tick == 110) {
            resumeSound((GameEntity) channel.slots[0]);
            return;
        }
        GameEntity clip = (GameEntity) channel.slots[0];
        if (clip != null && clip.slots[2] != null) {
            try {
                ((Player) clip.slots[2]).start();
            } catch (Exception e) {
            }
        }
    }

    public static boolean sameScript(ScriptRunner text1, ScriptRunner text2) {
        byte[] a = text1.data;
        byte[] b = text2.data;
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
    }

    public static void selectItem(int index, GameEntity window) {
        window.params[9] = index;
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
        panel.params[5] = 300;
        panel.params[6] = 300;
    }

    // Type 198 on record store `name`: mode 0 reads record 1, mode 1 fills `size` bytes for closeStream.
    public static void setupText(ScriptRunner name, byte mode, int size, boolean create, GameEntity stream) {
        stream.params[0] = 0;
        stream.params[1] = 0;
        stream.params[2] = mode;
        try {
            RecordStore store = RecordStore.openRecordStore(Sprite.recordName(name, 0, GameCanvas.strlen(name.data)), create);
            stream.slots[1] = store;
            if (mode != 0) {
                stream.slots[0] = new byte[size];
            } else if (store.getNumRecords() > 0) {
                stream.slots[0] = store.getRecord(1);
            } else {
                stream.slots[0] = new byte[0];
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
    public static void stopMotion(boolean moving, GameEntity entity) {
        entity.enabled = (short) (moving ? 1 : 0);
    }

    public static void stopSound(GameEntity channel) {
        if (channel.tick == 110) {
            stopSound((GameEntity) channel.slots[0]);
            return;
        }
        GameEntity clip = (GameEntity) channel.slots[0];
        if (clip != null && clip.slots[2] != null) {
            try {
                ((Player) clip.slots[2]).stop();
            } catch (Exception e) {
            }
        }
    }

    // Entering a game state restarts its clock and clears its pending next state.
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
            case 167:
                state.params[0] = 0;
                break;
            default:
                break;
        }
    }

    // Advances the entity's clock (params[2], ms).
    public static void updateTick(int elapsed, GameEntity entity) {
        entity.params[2] += elapsed;
    }

    // Type 198: params[1] is the position, as in ScriptRunner.readInt.
    public static void writeByte(byte b, GameEntity stream) {
        ((byte[]) stream.slots[0])[stream.params[1]++] = b;
    }

    // Sets the next state of the type-124 screen owning `entity`; `now` switches to it at once.
    public static void setPhase(int phase, boolean now, GameEntity entity) {
        GameEntity owner = entity;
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
