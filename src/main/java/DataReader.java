import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// Static helpers that read and change entities' state.
public final class DataReader {

    // Runs a simulation (type 175) in 32 ms steps, one recorded frame per step; once the balls
    // rest the shot is judged. On a profile it moves on to the next level.
    public static void advance(int value, GameEntity entity) {
        // Only a simulation runs the physics; any other entity just counts the calls in params[3].
        if (entity.tick == 175) {
            // params[2] keeps the milliseconds not yet stepped, so short calls add up: 20 ms and
            // then 20 ms make one 32 ms step with 8 ms left over.
            entity.params[2] += value;
            // The loop ends as soon as the shot is judged; the rest of the time stays in params[2]
            // until strike sets the clock back to 0.
            while (entity.enabled == 0 && entity.params[2] >= 32) {
                entity.params[2] -= 32;
                // updateBodies is false once no ball moves. enabled goes to 1 before judge runs,
                // so each shot is judged once, and later calls do nothing until strike clears
                // enabled.
                if (!GameCanvas.updateBodies(32, entity)) {
                    entity.enabled = 1;
                    GameCanvas.judge((GameEntity) entity.slots[10]);
                }
                // The frame is recorded after the check too, so the replay's last frame holds the
                // balls at rest.
                ScriptRunner.recordFrame((GameEntity) entity.slots[11]);
            }
        } else {
            entity.params[3]++;
        }
    }

    // Shows the widget that has the id `value` in the panel again (thesimspool.applyMask hides it).
    public static void applyFlags(int value, GameEntity entity) {
        Sprite.setVisible(true, thesimspool.findById(value, entity));
    }

    // Starts a window's closing transition: restarts its timeline and sets how long it runs.
    public static void applyLayout(boolean flag, GameEntity entity) {
        boolean hasExtra = entity.slots[12] != null;
        ScriptRunner.resetState((GameEntity) entity.slots[16]);
        GameEntity list = null;
        // computeRange gets the list only when the window is enabled and flag is set; otherwise it
        // gets null.
        if (entity.enabled != 0 && flag) {
            list = (GameEntity) entity.slots[18];
        }
        int range = thesimspool.computeRange(false, hasExtra, list, entity);
        // The run time only grows: a shorter range never cuts a transition that is already longer.
        if (range > entity.params[6]) {
            entity.params[6] = range;
        }
    }

    // Puts a sliding panel in mode `value` (1 opens, 3 closes); its timeline runs backwards while closing.
    public static void applyMode(int value, GameEntity entity) {
        entity.params[0] = value;
        // -65536 is -1.0 in 16.16, so closing plays the same timeline backwards at normal speed.
        setScale(value == 3 ? -65536 : 65536, (GameEntity) entity.slots[3]);
    }

    // Shows the focus state `state` on a widget (in its view).
    public static void applyState(GameEntity widget, int state, GameEntity view) {
        widget.counters[3] = (short) state;
        GameCanvas.refresh(widget);
        GameCanvas.refresh(view);
    }

    // Binds an animation curve to the entity it animates; the curve starts over on it.
    public static void bindTarget(GameEntity curve, GameEntity target) {
        curve.slots[0] = target;
        curve.mode = 0;
        curve.highlight = 0;
    }

    // The status label: the name of the player to shoot (the match's params[1]: entries 0 and 1 of
    // the window's texts) and, once the groups are taken, his group (the cue's params[0]: entries 2, 3).
    public static ScriptRunner buildLabel(GameEntity entity) {
        GameEntity match = (GameEntity) entity.slots[13];
        int group = ((GameEntity) match.slots[3]).params[0];
        // match.params[1] is the shooter, 0 or 1, which picks text entry 0 or 1.
        ScriptRunner label = new ScriptRunner(Sprite.buildFrame(match.params[1], entity));
        // The cue's params[0] stays -1 while the table is open, and then only the name is shown.
        if (group != -1) {
            // copyBytes appends up to the zero byte, which encodeString always adds, so the space
            // and the group word join the name.
            GameCanvas.copyBytes(GameCanvas.encodeString(" ").data, label);
            // Group 0 or 1 gives entry 2 or 3.
            GameCanvas.copyBytes(Sprite.buildFrame(2 + group, entity).data, label);
        }
        return label;
    }

    public static boolean canStart(GameEntity entity) {
        return entity.enabled != 0;
    }

    // Whether the window's body has got to state `value` (0 loading ... 3 shown).
    public static boolean checkState(int value, GameEntity entity) {
        return ((GameEntity) entity.slots[13]).params[3] >= value;
    }

    public static void closePanel(GameEntity entity) {
        Sprite.setVisible(false, entity);
    }

    // Keeps the page's current choice as the one to go back to.
    public static void commitPage(GameEntity entity) {
        entity.params[1] = entity.params[0];
    }

    // Gives the key focus to a widget: the root sends keys to its slots[4].
    public static void connect(GameEntity widget, GameEntity root) {
        root.slots[4] = widget;
    }

    // Whether the widget is one of the list's items.
    public static boolean contains(GameEntity item, GameEntity list) {
        GameEntity[] items = (GameEntity[]) list.slots[4];
        // Only the first params[1] items count; the array may be longer than the entries it holds.
        for (int i = 0; i < list.params[1]; i++) {
            if (items[i] == item) {
                return true;
            }
        }
        return false;
    }

    // Cosine of a 16.16 angle in radians: the sine a quarter turn (102944 = pi / 2) further on.
    public static int cos(int bits, int angle) {
        return thesimspool.lookupSine(bits, angle + 102944);
    }

    // Draws `length` bytes of the text from `start` at (x, y) on the target's Graphics (slots[2]),
    // clipped to the target's area unless drawText found it fully inside (enabled set).
    public static void drawString(GameEntity target, ScriptRunner text, short x, short y, int start, int length, GameEntity font) {
        Graphics g = (Graphics) target.slots[2];
        // enabled is 0 when the text may cross the area, and only then is the clip set.
        if (target.enabled == 0) {
            thesimspool.setClip(target.mode, target.colour, target.layer, target.highlight, target);
        }
        g.setFont(Font.getDefaultFont());
        // As in drawClipped, the position is moved by the target's origin (state, selected).
        g.drawString(new String(text.data, start, length), x + target.state, y + target.selected, Graphics.TOP | Graphics.LEFT);
    }

    // The scroll position that brings the item into view: its far edge at the view's far edge
    // when `forward` (moving forwards), else its near edge at the view's near edge.
    public static void fill(short[] offset, GameEntity item, boolean forward, GameEntity view) {
        measureOffset(offset, item, forward, view);
        // measureOffset gives the distance from the current scroll; adding the scroll gives the
        // new position. With scroll 50 and the item 10 past the far edge, x becomes 60.
        offset[0] = (short) (offset[0] + view.state);
        offset[1] = (short) (offset[1] + view.selected);
    }

    // Opens a sliding panel.
    public static void openPanel(GameEntity entity) {
        applyMode(1, entity);
    }

    // Loads every entity waiting in the lazy-load queue.
    public static void flush() {
        Vector queue = (Vector) thesimspool.world.slots[6];
        // size() is read on every pass, so anything added to the queue while loading is loaded too
        // before the queue is emptied.
        for (int i = 0; i < queue.size(); i++) {
            thesimspool.loadEntity((GameEntity) queue.elementAt(i));
        }
        // The queue is cleared after the loop, not during it, so the indices stay valid while
        // loading.
        queue.removeAllElements();
    }

    // Marks the camera's pending move as applied.
    public static void flushActions(GameEntity entity) {
        entity.enabled = 0;
    }

    // Removes the holes that stopped entries left in a timeline.
    public static void flushEntity(GameEntity entity) {
        Vector list = (Vector) entity.slots[0];
        int index;
        // Each indexOf scan removes one hole; with k holes the list is scanned k + 1 times.
        while ((index = list.indexOf(null)) != -1) {
            list.removeElementAt(index);
        }
        // 0 says no holes are left; stopEntity sets 1 when it makes one.
        entity.enabled = 0;
    }

    public static GameEntity getAudio() {
        return (GameEntity) thesimspool.world.slots[4];
    }

    // Bytes of the record store: signature and revision, then each entry's length and bytes.
    public static int getBufferSize(GameEntity entity) {
        // 8 bytes: the signature and the revision, an int each.
        int size = 8;
        for (int i = 0; i < entity.params[0]; i++) {
            // Each entry adds an int for its length and then its bytes: entries of 10 and 20 bytes
            // give 8 + 14 + 24 = 46.
            size += 4 + ((byte[]) ((GameEntity[]) entity.slots[0])[i].slots[0]).length;
        }
        return size;
    }

    // The list's selected item, or null when none is selected.
    public static GameEntity getFocused(GameEntity entity) {
        // A negative index (-1) means nothing is chosen.
        if (entity.params[2] < 0) {
            return null;
        }
        return ((GameEntity[]) entity.slots[4])[entity.params[2]];
    }

    public static short[] getPosition(GameEntity entity) {
        short[] position = new short[2];
        position[0] = entity.mode;
        position[1] = entity.colour;
        return position;
    }

    // A widget's width.
    public static int getWidth(GameEntity entity) {
        return entity.layer;
    }

    // The line height of a font, scrolled by one step in a text box.
    public static int getStepSize(GameEntity entity) {
        return ScriptRunner.findByte(entity) & 0xFF;
    }

    // A ball's group: 0 for the solids (1-7), 1 for the stripes (9-15), 2 for the black.
    public static int groupOf(int value) {
        // The cue ball (0) also gives 0; judge only asks about balls 1 to 15.
        if (value < 8) {
            return 0;
        }
        if (value > 8) {
            return 1;
        }
        return 2;
    }

    // Reads a flag of the entity's boolean[] in slots[0]: 0x10000 is [0], 2 is [1], 3 is [2].
    // An entity without such flags (a match, type 38, that gets -128 from ScriptRunner.setFlag) has none set.
    public static boolean hasFlag(int value, GameEntity entity) {
        if (!(entity.slots[0] instanceof boolean[])) {
            return false;
        }
        boolean[] flags = (boolean[]) entity.slots[0];
        switch (value) {
            case 0x10000:
                return flags[0];
            case 2:
                return flags[1];
            case 3:
                return flags[2];
            default:
                // Any other value counts as set.
                return true;
        }
    }

    public static boolean hasFlagBit(int value, GameEntity entity) {
        return (entity.params[5] & value) != 0;
    }

    // A sound channel is resumed when its track loops; any other entity is active while its timeline runs it.
    public static boolean isActive(GameEntity entity) {
        switch (entity.tick) {
            case 110:
                // A channel (type 110) answers for the type 104 it holds.
                return isActive((GameEntity) entity.slots[0]);
            case 104:
                return entity.enabled != 0;
            default:
                return isRunning(entity);
        }
    }

    // Whether a timeline was already cleared (its time set to -1).
    public static boolean isCleared(GameEntity entity) {
        return entity.params[2] < 0;
    }

    // Whether the camera has no move left to make.
    public static boolean isComplete(GameEntity entity) {
        return entity.enabled == 0;
    }

    // Whether a timeline has no entries.
    public static boolean isEmpty(GameEntity entity) {
        return ((Vector) entity.slots[0]).isEmpty();
    }

    // Whether the camera has no move left to make.
    public static boolean isEnded(GameEntity entity) {
        return entity.enabled == 0;
    }

    // Whether a resource node has its data stream.
    public static boolean isLoaded(GameEntity entity) {
        return entity.slots[1] != null;
    }

    // Input is locked while the camera still has a move to apply.
    public static boolean isLocked(GameEntity entity) {
        return entity.enabled != 0;
    }

    // Paused while the fire key is held down (setPressed).
    public static boolean isPaused(GameEntity entity) {
        return entity.offsetX != 0;
    }

    // Vectors (type 171) come from the shared pool (ScriptRunner.obtain).
    public static boolean isPooled(GameEntity entity) {
        return entity.tick == 171;
    }

    // Ready once the lazy loader has nothing left to load.
    public static boolean isReady(GameEntity entity) {
        return ((Vector) thesimspool.world.slots[6]).isEmpty();
    }

    // Whether a timeline is playing.
    public static boolean isSelectable(GameEntity entity) {
        return isRunning(entity);
    }

    public static boolean isSpecialState(GameEntity entity) {
        return entity.layer != 0;
    }

    // Lays out a widget again after its size changed.
    public static void layout(GameEntity entity) {
        if (entity.tick == 97) {
            GameCanvas.layoutText(entity);
        } else {
            thesimspool.relayout(entity);
        }
    }

    // Reads the sprite's ten data blocks (each an int length, then the bytes) from the chunked
    // resource named by its number.
    public static void load(GameEntity entity) {
        GameEntity stream = new GameEntity(new ScriptRunner(entity.params[0]), 31);
        byte[][] blocks = (byte[][]) entity.slots[6];
        for (int i = 0; i < blocks.length; i++) {
            // Each block is sized by the int read before it; the caller's array decides how many
            // blocks there are.
            blocks[i] = new byte[ScriptRunner.readInt(stream)];
            // If the stream ends early, the rest of the block stays zero.
            readFully(blocks[i], 0, blocks[i].length, stream);
        }
        thesimspool.closeStream(stream);
    }

    // Length of a 16.16 vector.
    public static int magnitude(GameEntity entity) {
        int x = entity.params[0];
        int y = entity.params[1];
        int z = entity.params[2];
        // Each square is taken in long and shifted back by 16 to stay 16.16; in int, the square of
        // 2.0 (2^34) would overflow. (3.0, 4.0, 0) gives 25.0 and a length of 5.0, which is
        // 327680.
        return GameCanvas.fixedSqrt(16, (int) ((long) x * x >> 16) + (int) ((long) y * y >> 16) + (int) ((long) z * z >> 16));
    }

    public static boolean matches(GameEntity first, GameEntity second) {
        return first == second;
    }

    // How far the item lies outside the scroll view: past its far edge when `forward`, before its near edge otherwise.
    public static void measureOffset(short[] offset, GameEntity item, boolean forward, GameEntity view) {
        if (forward) {
            // item.mode/colour is the item's position and layer/highlight its size;
            // view.state/selected is the scroll. An item at x 100 and 20 wide, in a view scrolled
            // to 50 and 60 wide, sticks out by 120 - 110 = 10.
            offset[0] = (short) (item.mode + item.layer - (view.state + view.layer));
            offset[1] = (short) (item.colour + item.highlight - (view.selected + view.highlight));
        } else {
            // Negative when the item starts before the view's near edge.
            offset[0] = (short) (item.mode - view.state);
            offset[1] = (short) (item.colour - view.selected);
        }
    }

    // Scrolls a view to (x, y).
    public static void moveTo(short x, short y, GameEntity entity) {
        entity.state = x;
        entity.selected = y;
        GameCanvas.refresh(entity);
    }

    // Reads a string that ends with a zero byte or with the byte `end` (-1: zero only); `skipSpaces` skips
    // leading spaces, `keepEnd` keeps the end byte in the string.
    public static ScriptRunner readString(byte end, boolean skipSpaces, boolean keepEnd, GameEntity stream) {
        byte[] bytes = new byte[16];
        int length = 0;
        byte c = ScriptRunner.readByte(stream);
        // Only leading spaces are skipped; spaces inside the string are kept.
        while (skipSpaces && c == 32) {
            c = ScriptRunner.readByte(stream);
        }
        // A zero byte ends the string whatever `end` is. With end -1 the second test is off, so
        // byte 0xFF can never be an end byte.
        while (c != 0 && (end == -1 || c != end)) {
            // The array doubles (16, 32, 64 ...) while a byte is still free, which leaves room for
            // a kept end byte. A new array is zero-filled, so unused bytes stay zero.
            if (length + 1 >= bytes.length) {
                byte[] larger = new byte[bytes.length * 2];
                System.arraycopy(bytes, 0, larger, 0, length);
                bytes = larger;
            }
            bytes[length++] = c;
            c = ScriptRunner.readByte(stream);
        }
        // The zero byte itself is never kept.
        if (keepEnd && c != 0) {
            bytes[length++] = c;
        }
        return new ScriptRunner(bytes);
    }

    // Runs the simulation for up to `value` ms of real time.
    public static void pump(int value, GameEntity entity) {
        long end = System.currentTimeMillis() + value;
        // A real-time budget: each pass moves the simulation on by 32 ms of game time however long
        // it took, and it stops early once the shot is judged.
        while (entity.enabled == 0 && System.currentTimeMillis() < end) {
            advance(32, entity);
        }
    }

    // Puts a sliding panel in mode `value` unless it is already in it.
    public static void queueAction(int value, GameEntity entity) {
        // Asking for the mode it already has leaves the mode and the timeline's speed as they are.
        if (entity.params[0] != value) {
            applyMode(value, entity);
        }
    }

    // Reads `length` bytes into `bytes` from `offset` on, from the chunk stream's open InputStream;
    // like the type-31 constructor, it leaves the stream's position (params[2]) to the caller.
    public static void readFully(byte[] bytes, int offset, int length, GameEntity stream) {
        try {
            while (length > 0) {
                int read = ((InputStream) stream.slots[2]).read(bytes, offset, length);
                // At the end of the stream it gives up; the bytes not read keep what they held.
                if (read < 0) {
                    return;
                }
                offset += read;
                length -= read;
            }
        } catch (Exception e) {
        }
    }

    // Applies a timeline at its current time without moving it on.
    public static void refresh(GameEntity entity) {
        // An elapsed time of 0 applies the state at params[2] without moving the time.
        ScriptRunner.update(entity.params[2], 0, entity);
    }

    // Puts an entity on the root timeline, which updates it every frame.
    public static void register(GameEntity entity) {
        ((Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0]).addElement(entity);
    }

    // Frees a window: its body leaves the root timeline and the window is back to not opened.
    public static void releaseEntity(GameEntity entity) {
        if (entity.slots[5] != null) {
            stopEntity((GameEntity) entity.slots[5]);
        }
        // params[3] 0 is the lowest state checkState compares against.
        entity.params[3] = 0;
    }

    // Lets go of the cue: no power.
    public static void releaseSlot(GameEntity entity) {
        entity.params[3] = 0;
        entity.enabled = 1;
    }

    // Drops what an entity runs: a sound channel stops and lets go of its track, a timeline
    // loses its entries, anything else leaves the root timeline.
    public static void removeSlotRef(GameEntity entity) {
        switch (entity.tick) {
            case 110:
                removeSlotRef((GameEntity) entity.slots[0]);
                break;
            case 104:
                thesimspool.stopSound(entity);
                // The track is dropped only after stopSound has had the channel.
                entity.slots[0] = null;
                break;
            case 182:
                ((Vector) entity.slots[0]).removeAllElements();
                break;
            default:
                stopEntity(entity);
                break;
        }
    }

    // Stops everything on the root timeline.
    public static void reset() {
        ((Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0]).removeAllElements();
    }

    // Sets a quaternion (2.28 fixed point) to the identity.
    public static void resetTransform(GameEntity entity) {
        // 0x10000000 is 1.0 in 2.28 (1 << 28): the quaternion (1, 0, 0, 0), which turns nothing.
        entity.params[0] = 0x10000000;
        entity.params[1] = 0;
        entity.params[2] = 0;
        entity.params[3] = 0;
    }

    public static void resetVertices(int[] values) {
        for (int i = 0; i < values.length; i++) {
            values[i] = 0;
        }
    }

    // Goes back to the page's kept choice, if one was kept.
    public static void revertPage(GameEntity entity) {
        // -1 means no choice was kept.
        if (entity.params[1] != -1) {
            entity.params[0] = entity.params[1];
        }
    }

    // Makes an animation group send `event` to the listener when it ends.
    public static void schedule(GameEntity listener, int event, GameEntity group) {
        group.slots[0] = listener;
        group.params[0] = event;
    }

    public static void scrollBy(short dx, short dy, GameEntity entity) {
        moveTo((short) (entity.state + dx), (short) (entity.selected + dy), entity);
    }

    // Tells the match that its window went to another state (`value`, kept in params[9] for the
    // camera): a key held in the state before stops repeating (params[4], params[5]) and the status
    // text is rebuilt.
    public static void setStateIndex(int value, GameEntity entity) {
        entity.params[9] = value;
        entity.params[4] = 0;
        entity.params[5] = 0;
        entity.mode = 0;
    }

    // Sets the mode of the settings (holder slot 13); the cheat code that sets it rebuilds the menu.
    public static void setMode(int value, GameEntity entity) {
        entity.params[4] = value;
    }

    public static void setPosition(short x, short y, GameEntity entity) {
        GameCanvas.refresh(entity);
        entity.mode = x;
        entity.colour = y;
        GameCanvas.refresh(entity);
    }

    // Whether the fire key is held down.
    public static void setPressed(boolean flag, GameEntity entity) {
        entity.offsetX = (short) (flag ? 1 : 0);
    }

    // Sets a timeline's speed (16.16, 65536 = normal).
    public static void setScale(int value, GameEntity entity) {
        entity.params[1] = value;
    }

    // Sets how many entries a selector holds.
    public static void setState(GameEntity entity, int value) {
        entity.params[1] = value;
    }

    // Sets the settings' "visible" flag (commands -83 and -84).
    public static void setVisible(boolean flag, GameEntity entity) {
        entity.mode = (short) (flag ? 1 : 0);
    }

    // Makes a screen the current one and shows it (none: nothing is shown).
    public static void show(GameEntity entity) {
        thesimspool.currentScreen = entity;
        if (entity != null) {
            Sprite.setVisible(true, entity);
            GameCanvas.refresh(entity);
        }
    }

    // Opens a screen from its start.
    public static void open(GameEntity entity) {
        entity.params[3] = 0;
        show(entity);
    }

    // Starts the effect `value` on the effects entity and plays its sound, looping when `flag`.
    public static void spawnEffect(int value, boolean flag, GameEntity entity) {
        entity.params[0] = value;
        entity.enabled = (short) (flag ? 1 : 0);
        GameCanvas.start(entity);
        thesimspool.playSound(value, flag);
    }

    // Takes an entity off the root timeline; the timeline closes the hole on its next update.
    public static void stopEntity(GameEntity entity) {
        GameEntity timeline = (GameEntity) ScriptRunner.getRoot().slots[6];
        Vector list = (Vector) timeline.slots[0];
        int index = list.indexOf(entity);
        if (index != -1) {
            // The entry becomes null instead of being removed, so the other entries keep their
            // indices. enabled 1 tells the timeline a hole is there (flushEntity).
            list.setElementAt(null, index);
            timeline.enabled = 1;
        }
    }

    // The first item that is still locked, or -1 when all are unlocked.
    public static int firstLocked(GameEntity entity) {
        int[] unlocked = (int[]) entity.slots[1];
        for (int i = 0; i < unlocked.length; i++) {
            if (unlocked[i] == 0) {
                return i;
            }
        }
        return -1;
    }

    // Scrolls the list's view just enough to show its selected item.
    public static void updateScroll(GameEntity entity) {
        if (entity.params[2] < 0) {
            return;
        }
        GameEntity item = ((GameEntity[]) entity.slots[4])[entity.params[2]];
        GameEntity view = (GameEntity) entity.slots[7];
        short[] after = new short[2];
        short[] before = new short[2];
        measureOffset(after, item, true, view);
        measureOffset(before, item, false, view);
        // When the item sticks out past the far edge, it scrolls forward by that much. Otherwise
        // it scrolls back by as much as the item starts before the near edge. Otherwise it does
        // not move. An item bigger than the view is aligned at its far edge.
        short dx = after[0] > 0 ? after[0] : before[0] < 0 ? before[0] : 0;
        short dy = after[1] > 0 ? after[1] : before[1] < 0 ? before[1] : 0;
        scrollBy(dx, dy, view);
    }

    // A ball moved: its centre on the table plane follows and it is drawn again.
    public static void updateSprite(Sprite sprite) {
        sprite.centerX = sprite.x;
        sprite.centerY = sprite.z;
        sprite.dirty = true;
    }

    // Packs two shorts into an int, the first in the high half.
    public static int packPair(int high, short low) {
        // low is masked so a negative low does not fill the high half: packPair(1, (short) -1) is
        // 0x1FFFF.
        return high << 16 | low & 0xFFFF;
    }

    // The offset {x, y} that centres content (its size is the last two values) in bounds {x, y, width, height}.
    public static short[] computeOffset(short[] bounds, short[] content) {
        short[] offset = new short[2];
        // With bounds {0, 0, 100, 50} and content 40 by 20, the offset is {30, 15}. Content larger
        // than the bounds gives an offset before them; the halving rounds towards zero.
        offset[0] = (short) (bounds[0] + (bounds[2] - content[content.length - 2]) / 2);
        offset[1] = (short) (bounds[1] + (bounds[3] - content[content.length - 1]) / 2);
        return offset;
    }

    // Clears `bits` from `flags` and keeps the result in params[0].
    public static void clearActiveFlag(int flags, short bits, GameEntity entity) {
        // bits is sign-extended: a negative short such as (short) 0x8000 clears bit 15 and every
        // bit above it.
        entity.params[0] = flags & ~bits;
    }

    // Whether the root timeline runs the entity.
    private static boolean isRunning(GameEntity entity) {
        return ((Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0]).contains(entity);
    }
}
