import java.io.IOException;
import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

// A body of the table: a ball, a cushion or a pocket segment.
// The static members are entity helpers. On widgets (the types set up by init) `enabled` is the
// shown flag, `offsetX` the active (takes input) flag, counters[1] the item-enabled flag, slots[1]
// the parent and slots[4] the entity it shows or delegates to.
public final class Sprite {
    /**
     * isClear squares x and z and shifts each square down by 16, so there these coordinates carry
     * 16 fraction bits.
     */
    public int x, y, z;
    public GameEntity rotation, transform;
    public int frame, altFrame, baseX, baseY, centerX, centerY, direction, index, pending, position, step, kind, flags;
    public int velX, velY, velZ, spinX, spinY, spinZ, driftX, driftZ, state, timeLeft, targetIndex;
    public boolean dirty, moving;
    public int[] buffer;
    public Sprite link, target;

    // a ball of the table has its number in both index and step (ScriptRunner.applyStateCheck)
    public Sprite(int index, int kind) {
        this.index = index;
        step = index;
        this.kind = kind;
        state = 1;
        targetIndex = -1;
        buffer = new int[16];
        transform = new GameEntity(0, 0, 0, 171);
        // identity quaternion, 1.0 = 1 << 28
        rotation = new GameEntity(150);
        // rotate reads params[0] as w, so w = 1.0 turns no vector as long as params[1..3] stay 0.
        rotation.params[0] = 0x10000000;
    }

    // an edge (cushion) of the table: side 0..3 = left, right, top, bottom at the given coordinate
    public Sprite(int index, int side, int position, int kind) {
        this(index, kind);
        direction = side;
        this.position = position;
    }

    public static void notify(int event, GameEntity entity) {
        ScriptRunner.handleEvent(entity, event, 0, entity);
    }

    // presses the item: the -125 release event makes it run its command
    public static void activate(GameEntity entity) {
        ScriptRunner.handleEvent(entity, -125, 0, entity);
    }

    public static void addFlag(int value, GameEntity entity) {
        entity.params[1] |= value;
    }

    // adds value to the bit field selected by mask (shifted left by shift), wrapping inside the field
    public static int addWrapped(int bits, int value, int mask, int shift) {
        // Example: bits 0x0F00, mask 0x0F00, shift 8, value 1. The field 15 becomes 16 and the
        // mask cuts it to 0, so the field wraps and the bits outside the mask are kept. A value of
        // -1 wraps the other way, turning 0 into 15.
        int field = (bits & mask) >>> shift;
        return bits & ~mask | (field + value << shift) & mask;
    }

    // a new string: text followed by bytes
    public static ScriptRunner append(byte[] bytes, ScriptRunner text) {
        // Both lengths stop at the first zero byte. load adds the terminator, so the result holds
        // first + second + 1 bytes. The result is text followed by bytes, the reverse of the
        // parameter order.
        int first = GameCanvas.strlen(text.data);
        int second = GameCanvas.strlen(bytes);
        byte[] joined = new byte[first + second];
        System.arraycopy(text.data, 0, joined, 0, first);
        System.arraycopy(bytes, 0, joined, first, second);
        ScriptRunner result = new ScriptRunner();
        load(joined, 0, first + second, result);
        return result;
    }

    // adds the item at the end of the list; a list with no chosen item chooses its first
    public static void appendChild(GameEntity item, GameEntity list) {
        // The item is shown before it is stored. params[1] is both the item count and the next
        // free index of slots[4], so that array's length is the list's capacity.
        setVisible(true, item);
        GameEntity[] items = (GameEntity[]) list.slots[4];
        items[list.params[1]] = item;
        list.params[1]++;
        GameCanvas.updateList(list);
    }

    // writes the track's current values (slots[1]) into the target's params from index `property`
    public static void applyFlagged(int property, boolean changed, GameEntity track, GameEntity target) {
        int[] values = (int[]) track.slots[1];
        // The number of values is element 1 of the track's short header in slots[2]. They fill
        // params[property] up to params[property + count - 1].
        int count = ((short[]) track.slots[2])[1];
        for (int i = 0; i < count; i++) {
            target.params[property + i] = values[i];
        }
        if (changed) {
            // Here `enabled` is the changed flag, as in update. This method only ever sets it and
            // never clears it.
            target.enabled = 1;
        }
    }

    // shows a message (and an optional second line) in the panel's ticker (slots[16])
    public static void showMessage(ScriptRunner text, ScriptRunner second, GameEntity panel) {
        ScriptRunner message = new ScriptRunner(text);
        if (second != null) {
            // This builds (text + space) + second, so the result is text, one space byte, then
            // second. Without a second line the text is copied as it is.
            message = append(second.data, append(ofByte((byte) 32).data, text));
        }
        GameEntity ticker = (GameEntity) panel.slots[16];
        ticker.slots[7] = message;
        // params[5] is the ticker's display time. Zeroing it shows the new text from its start, as
        // thesimspool.applyBuffer does.
        ticker.params[5] = 0;
        GameCanvas.refresh(ticker);
    }

    // advances the timer's elapsed time (params[2])
    public static void applyStep(int elapsed, GameEntity timer) {
        timer.params[2] += elapsed;
    }

    public static void applyTo(GameEntity source, GameEntity vector) {
        vector.params[0] = source.params[0];
        vector.params[1] = source.params[1];
        vector.params[2] = source.params[2];
    }

    // makes the menu's view (the box) show the item: the page the item opens (its slots[4]) gets
    // the keys, or, for an item without one, the window the box is part of (the box's slots[1])
    public static void attach(GameEntity item, GameEntity box) {
        box.slots[4] = item;
        GameEntity page = item != null ? (GameEntity) item.slots[4] : null;
        // A null item, or an item without a page, falls back to the window of the box.
        thesimspool.finish(page != null ? page : (GameEntity) box.slots[1]);
        GameCanvas.refresh(box);
    }

    public static void attachScript(ScriptRunner text, GameEntity second, GameEntity panel) {
        showMessage(text, null, panel);
    }

    // reads the library's index from its stream: for each resource the codes of the resources it needs
    public static void bind(GameEntity library) {
        GameEntity stream = (GameEntity) library.slots[0];
        // Layout: a var-int count, then for each resource a var-int length followed by that many
        // codes read with readInt. A count of 0 leaves an empty table.
        int count = ScriptRunner.readVarInt(stream);
        int[][] needs = new int[count][];
        for (int i = 0; i < count; i++) {
            needs[i] = new int[ScriptRunner.readVarInt(stream)];
            for (int j = 0; j < needs[i].length; j++) {
                needs[i][j] = ScriptRunner.readInt(stream);
            }
        }
        library.slots[2] = needs;
        library.params[0] = count;
    }

    // the text naming player `player` (entries 0 and 1 of the panel's text table); a soft key (type
    // 125, its one slot the label) is given the number as its label (placement, ScriptRunner case 85)
    public static ScriptRunner buildFrame(int player, GameEntity panel) {
        if (panel.tick == 125) {
            panel.slots[0] = new ScriptRunner(player);
            return (ScriptRunner) panel.slots[0];
        }
        return new ScriptRunner(((ScriptRunner[]) panel.slots[15])[player]);
    }

    // true when the recorder (type 64) holds as many frames ahead of the playback as its buffer takes
    public static boolean isFull(GameEntity recorder) {
        // 32000 / 128 - 1 = 249, so the recorder is full once the write index (params[1]) is 249
        // frames ahead of the playback index (params[0]). After thesimspool.shoot sets them to -1
        // and 0, the gap is -1.
        return recorder.params[1] - recorder.params[0] >= 32000 / 128 - 1;
    }

    // the saved entries of a record store of the saved game (type 152): four 8-byte records (type 51)
    public static GameEntity[] children(GameEntity saves) {
        GameEntity[] entries = new GameEntity[4];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = new GameEntity(8, 51);
        }
        return entries;
    }

    // removes the list's items from index `from` on
    public static void clearItems(int from, GameEntity list) {
        GameEntity[] items = (GameEntity[]) list.slots[4];
        // Items from `from` up to the old count are set to null, so the list no longer refers to
        // them.
        for (int i = from; i < list.params[1]; i++) {
            items[i] = null;
        }
        list.params[1] = from;
        // A selection inside the removed range is dropped together with its committed copy in
        // params[3]. -1 means no selection, and since -1 is below any `from` of 0 or more, an
        // empty selection stays as it is.
        if (list.params[2] >= from) {
            list.params[2] = -1;
            list.params[3] = -1;
        }
        GameCanvas.refresh(list);
    }

    public static void clearSprite(GameEntity entity) {
        entity.slots[0] = null;
        GameCanvas.refresh(entity);
    }

    // copies the codes of the resources that resource `code` needs into codes; returns their count
    public static int collectChildren(int code, int[] codes, GameEntity resources) {
        GameEntity library = (GameEntity) resources.slots[0];
        ScriptRunner.ensureChild(library);
        // Only the low 15 bits of the code pick the resource. `codes` must have room for every
        // needed code.
        int[] needs = ((int[][]) library.slots[2])[extractBits(code, 32767, 0)];
        for (int i = 0; i < needs.length; i++) {
            codes[i] = needs[i];
        }
        return needs.length;
    }


    public static void combine(GameEntity first, GameEntity second, GameEntity third, GameEntity entity) {
        entity.slots[0] = first;
        entity.slots[1] = second;
        entity.slots[2] = third;
    }

    public static void configure(int value, GameEntity entity) {
        init(entity);
        entity.params[0] = value;
    }

    public static void copyState(GameEntity source, GameEntity entity) {
        entity.mode = source.mode;
        entity.colour = source.colour;
        entity.layer = source.layer;
        entity.highlight = source.highlight;
        entity.state = source.state;
        entity.selected = source.selected;
        entity.enabled = source.enabled;
        entity.offsetX = source.offsetX;
    }

    // games played in row `row` of the statistics (type 117)
    public static int count(int row, GameEntity stats) {
        return ((int[]) stats.slots[2])[row];
    }

    public static void deactivateSprite(GameEntity entity) {
        entity.offsetX = 0;
    }

    // the field selected by mask, shifted down by shift
    public static int extractBits(int value, int mask, int shift) {
        return (value & mask) >>> shift;
    }

    public static short frameWidth(GameEntity image) {
        return (short) ScriptRunner.getImage(image).getWidth();
    }

    public static boolean hasFlagSet(int value, GameEntity entity) {
        return (entity.params[1] & value) != 0;
    }

    public static void init(GameEntity entity) {
        entity.enabled = 1;
        entity.offsetX = 1;
    }

    // true when the item is attached to a parent
    public static boolean isBusy(GameEntity entity) {
        return entity.slots[1] != null;
    }

    public static boolean isFlagged(GameEntity entity) {
        return entity.enabled != 0;
    }

    public static boolean isLinked(GameEntity entity) {
        return ScriptRunner.getParent(entity) != null;
    }

    // true when ball `index` of the table overlaps no other ball (centres at least two radii apart)
    public static boolean isClear(int index, GameEntity table) {
        Sprite[] balls = (Sprite[]) table.slots[0];
        Sprite ball = balls[index];
        // 4228 is the distance between two centres that just touch. 4228 * 4228 >> 16 = 272 is the
        // least allowed value of the summed squares below, in the same units.
        int minimum = (int) ((long) 4228 * 4228 >> 16);
        for (int i = 0; i < balls.length; i++) {
            if (i != index) {
                int dx = balls[i].x - ball.x;
                int dz = balls[i].z - ball.z;
                // Each square is taken in long and shifted back by 16 before adding, as the
                // minimum is, so both sides use one scale. A sum exactly equal to the minimum
                // counts as clear.
                if ((int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16) < minimum) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isOverlay(GameEntity unit) {
        return unit.highlight != 0;
    }

    // a unit (type 0) while on the table; a widget while shown and active
    public static boolean isSelectable(GameEntity entity) {
        if (entity.tick == 0) {
            return entity.state != 0;
        }
        return entity.enabled != 0 && entity.offsetX != 0;
    }

    // the action bound to the key in the root's key table (slots[7]), else the key itself
    public static int keyAction(int key, GameEntity root) {
        // A zero in the table means the key has no action of its own. `key` must lie within the
        // table's length.
        int action = ((short[]) root.slots[7])[key];
        return action != 0 ? action : key;
    }


    // copies length bytes from start into target as a zero-terminated string
    public static int load(byte[] bytes, int start, int length, ScriptRunner target) {
        // The extra byte holds the terminator, so the stored text is zero-terminated even when the
        // source is not.
        byte[] data = new byte[length + 1];
        System.arraycopy(bytes, start, data, 0, length);
        data[length] = 0;
        target.data = data;
        return length;
    }

    public static GameEntity lookupEntry(int code, GameEntity resources) {
        return ((GameEntity[]) resources.slots[1])[extractBits(code, 32767, 0)];
    }

    public static void moveSprite(int x, int y, int z, Sprite sprite) {
        sprite.x = x;
        sprite.y = y;
        sprite.z = z;
        sprite.dirty = true;
    }

    public static ScriptRunner ofByte(byte b) {
        ScriptRunner text = new ScriptRunner();
        byte[] bytes = new byte[1];
        bytes[0] = b;
        load(bytes, 0, 1, text);
        return text;
    }

    // opens part `chunk` of a chunked resource (type 31): the file named by its path and the number
    public static void openChunk(int chunk, GameEntity stream) {
        InputStream previous = (InputStream) stream.slots[2];
        if (previous != null) {
            try {
                previous.close();
            } catch (IOException e) {
            }
        }
        // The name is the stream's path followed by the chunk number's text. The previous part is
        // closed first, so each stream has only one part open, and a failing close is ignored.
        ScriptRunner name = append(new ScriptRunner(chunk).data, (ScriptRunner) stream.slots[1]);
        // getResourceAsStream gives null for a missing part, which leaves the stream not open (see
        // thesimspool.isOpen).
        stream.slots[2] = stream.getClass().getResourceAsStream(recordName(name, 0, GameCanvas.strlen(name.data)));
    }

    // reads a big-endian 16-bit value
    public static int readHalf(GameEntity stream) {
        int high = ScriptRunner.readByte(stream) & 0xFF;
        // The first byte read is the high one, and & 0xFF stops sign extension. Example: 0x12 then
        // 0xFE gives 0x12FE.
        return high << 8 | ScriptRunner.readByte(stream) & 0xFF;
    }

    public static int readSlot(int index, GameEntity entity) {
        return entity.params[index];
    }

    // rewinds: a ticker (182) to time 0, a slot-only entity or a cell (90, 169, 209) to empty slots,
    // others' elapsed time params[2]
    public static void reset(GameEntity entity) {
        switch (entity.tick) {
            case 182:
                entity.params[0] = 0;
                entity.params[2] = 0;
                break;
            // Types 53, 77 and 153 lose all their slots in the same way as 90, 169 and 209.
            case 53:
            case 77:
            case 153:
            case 90:
            case 169:
            case 209:
                for (int i = 0; i < entity.slots.length; i++) {
                    entity.slots[i] = null;
                }
                break;
            case 47:
                // the code holder's view keeps no time of its own: it shows its holder (slots[4]) anew
                GameCanvas.refresh(entity);
                break;
            default:
                entity.params[2] = 0;
                break;
        }
    }

    // sets the drawing clip back to the target's whole area
    public static void resetClip(GameEntity target) {
        ((Graphics) target.slots[2]).setClip(target.mode, target.colour, target.layer, target.highlight);
    }

    // scrolls the view back to its origin
    public static void resetSprite(GameEntity entity) {
        entity.state = 0;
        entity.selected = 0;
        GameCanvas.refresh(entity);
    }

    // rotates the vector (x, y, z) by the quaternion (w, x, y, z in params[0..3], 1.0 = 1 << 28) and
    // stores it in out.params[0..2]; the vector keeps its `bits` fraction bits
    public static void rotate(GameEntity out, int x, int y, int z, int bits, GameEntity quaternion) {
        int qw = quaternion.params[0];
        int qx = quaternion.params[1];
        int qy = quaternion.params[2];
        int qz = quaternion.params[3];
        // t = 2 (q × v). Each product drops the quaternion's 28 fraction bits, so t keeps the
        // vector's own `bits`. The << 1 applies to the whole difference.
        int tx = (int) ((long) qy * z >> 28) - (int) ((long) qz * y >> 28) << 1;
        int ty = (int) ((long) qz * x >> 28) - (int) ((long) qx * z >> 28) << 1;
        int tz = (int) ((long) qx * y >> 28) - (int) ((long) qy * x >> 28) << 1;
        // v' = v + w t + q × t, which is the rotation by a unit quaternion. The formula assumes
        // the quaternion has length 1.0.
        out.params[0] = x + (int) ((long) qw * tx >> 28) + (int) ((long) qy * tz >> 28) - (int) ((long) qz * ty >> 28);
        out.params[1] = y + (int) ((long) qw * ty >> 28) + (int) ((long) qz * tx >> 28) - (int) ((long) qx * tz >> 28);
        out.params[2] = z + (int) ((long) qw * tz >> 28) + (int) ((long) qx * ty >> 28) - (int) ((long) qy * tx >> 28);
    }

    // fixed-point cosine of angle (radians), both with `bits` fraction bits
    public static int cos(int bits, int angle) {
        // Example: bits 16 and angle 65536 (1 radian) give cos 1 × 65536 = 35409, cut toward zero.
        double one = 1 << bits;
        return (int) (Math.cos(angle / one) * one);
    }

    // opens a chunked resource (type 31) at its first part and skips to position
    public static void seek(int position, GameEntity stream) {
        stream.params[0] = 0;
        stream.params[2] = 0;
        openChunk(0, stream);
        // params[2] ends as the number of bytes actually skipped. skip returning 0 at the end of
        // the part, or an IOException, stops early and leaves the rest in `left`.
        if (position > 0) {
            long left = position;
            try {
                long skipped;
                while (left > 0 && (skipped = ((InputStream) stream.slots[2]).skip(left)) > 0) {
                    left -= skipped;
                }
            } catch (IOException e) {
            }
            stream.params[2] = position - (int) left;
        }
    }

    // sets the list's selection (params[2]); notify posts the -111 selection event, commit also
    // sets params[3]
    public static void selectItem(int index, boolean notify, boolean redraw, boolean commit, GameEntity view) {
        int previous = view.params[2];
        view.params[2] = index;
        if (commit) {
            view.params[3] = index;
        }
        // The event fires only on a real change, so selecting the same index again is silent. The
        // redraw does not depend on it.
        if (notify && previous != index) {
            ScriptRunner.handleEvent(view, -111, 0, view);
        }
        if (redraw) {
            GameCanvas.refresh(view);
        }
    }


    public static void setActiveFlag(boolean flag, GameEntity entity) {
        entity.offsetX = (short) (flag ? 1 : 0);
    }

    // enables or disables the item (counters[1])
    public static void setChecked(boolean flag, GameEntity entity) {
        entity.counters[1] = (short) (flag ? 1 : 0);
    }

    // sound on or off: the audio entity's `enabled`; players are paused while it is off
    public static void setEnabled(boolean on) {
        GameEntity audio = (GameEntity) thesimspool.world.slots[4];
        // The flag is set before setSoundPaused is called, because resuming restarts clips only
        // while `enabled` is on.
        audio.enabled = (short) (on ? 1 : 0);
        setSoundPaused(!on, audio);
    }

    public static void setFlag(GameEntity entity) {
        ScriptRunner.setFlag(true, entity);
    }

    public static void setHidden(boolean hidden, GameEntity entity) {
        entity.enabled = (short) (hidden ? 0 : 1);
    }

    public static void setRect(short x, short y, short width, short height, GameEntity entity) {
        entity.mode = x;
        entity.colour = y;
        entity.layer = width;
        entity.highlight = height;
    }

    public static void setSelectedSprite(boolean flag, GameEntity entity) {
        entity.counters[0] = (short) (flag ? 1 : 0);
    }

    // pauses or resumes the audio entity's sound: the clip (slots[0] of the type 104) of each
    // channel (type 110, slots[1]) that plays stops and is marked in its `highlight`; resuming
    // restarts the marked ones, once the sound is on (`enabled`). `offsetX` tells it is paused.
    public static void setSoundPaused(boolean paused, GameEntity audio) {
        // The lock keeps the sweep from interleaving with other code that locks this audio entity,
        // such as playSound and the end-of-media listener.
        synchronized (audio) {
            audio.offsetX = (short) (paused ? 1 : 0);
            GameEntity[] channels = (GameEntity[]) audio.slots[1];
            for (int i = 0; i < channels.length; i++) {
                GameEntity clip = (GameEntity) ((GameEntity) channels[i].slots[0]).slots[0];
                // A channel without a clip has nothing to stop or restart.
                if (clip == null) {
                    continue;
                }
                // Only clips that are playing are marked, so resuming never restarts a clip that
                // had already ended; resumeSound clears the mark. While the sound is off the marks
                // stay in place for a later resume.
                if (paused && clip.enabled != 0) {
                    thesimspool.stopSound(channels[i]);
                    clip.highlight = 1;
                } else if (!paused && clip.highlight != 0 && audio.enabled != 0) {
                    thesimspool.resumeSound(channels[i]);
                }
            }
        }
    }

    // the timer state (params[0]) and the elapsed time of its timer (slots[3])
    public static void setTimerState(int state, int time, GameEntity entity) {
        entity.params[0] = state;
        // State 0 hides the entity and any other state shows it. The time goes to the timer in
        // slots[3], not to this entity.
        setVisible(state != 0, entity);
        ((GameEntity) entity.slots[3]).params[2] = time;
    }

    public static void setVisible(boolean flag, GameEntity entity) {
        entity.enabled = (short) (flag ? 1 : 0);
    }

    public static void start(GameEntity entity) {
        entity.enabled = 1;
        entity.offsetX = 1;
        GameCanvas.refresh(entity);
    }

    // ends the entity's running (for a type-58 window its auto-advance)
    public static void stop(GameEntity entity) {
        entity.offsetX = 0;
    }

    // advances a window's opening timer (slots[15]) while it opens and its closing timer (slots[16])
    // while it closes
    public static void tickSprite(int time, int elapsed, GameEntity window) {
        // params[3] is 2 while opening and 4 while closing. Any other value leaves both timers
        // still.
        if (window.params[3] == 2) {
            ScriptRunner.update(time, elapsed, (GameEntity) window.slots[15]);
        } else if (window.params[3] == 4) {
            ScriptRunner.update(time, elapsed, (GameEntity) window.slots[16]);
        }
    }

    // flags the entity's values as changed
    public static void update(GameEntity entity) {
        entity.enabled = 1;
    }

    // whether the sprite's frame (not altFrame) gives its height
    public static boolean usesPrimary(Sprite sprite) {
        return sprite.altFrame == 0;
    }

    // writes value's decimal digits right-aligned into bytes; returns the index of the first one
    public static int writeDigits(byte[] bytes, int value) {
        // Negating in long keeps Integer.MIN_VALUE correct. Example: -305 in an 8-byte array
        // writes '5' at 7, '0' at 6, '3' at 5 and '-' at 4, and returns 4. A value of 0 writes a
        // single '0'. The longest int needs 11 bytes.
        long rest = value;
        if (rest < 0) {
            rest = -rest;
        }
        int start = bytes.length;
        do {
            start--;
            bytes[start] = (byte) ('0' + (int) (rest % 10));
            rest /= 10;
        } while (rest != 0);
        if (value < 0) {
            start--;
            bytes[start] = (byte) '-';
        }
        return start;
    }

    // index of the lowest set bit, -1 for 0
    public static int indexOf(int value) {
        // Without this check the loop below would never end.
        if (value == 0) {
            return -1;
        }
        int index = 0;
        // Example: 12 (binary 1100) gives 2. The unsigned shift makes a negative value end too:
        // its sign bit alone gives 31.
        while ((value & 1) == 0) {
            value >>>= 1;
            index++;
        }
        return index;
    }

    // sets the body's area to x, y, width, height
    public static void initBody(int x, int y, int width, short height, GameEntity body) {
        setRect((short) x, (short) y, (short) width, height, body);
    }

    public static String recordName(ScriptRunner text, int start, int length) {
        return new String(text.data, start, length);
    }

    // splits a packed pair: high half first, low half second
    public static short[] toShorts(int value) {
        short[] pair = new short[2];
        // Example: 0x0003FFFF gives {3, -1}, since each half is read as a signed short.
        pair[0] = (short) (value >> 16);
        pair[1] = (short) value;
        return pair;
    }
}
