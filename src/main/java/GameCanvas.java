import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

// The game's screen: draws the current screen and hands keys to the game.
public class GameCanvas extends Canvas {
    // the words of the commands' menu items: line "id text" of the resource /labels
    private static String labels;
    // the words of the pages: lines "command text" of the resource /pages
    private static String pages;

    private final thesimspool app;
    // the draw target the drawing helpers take: this canvas's Graphics in slots[2]
    private final GameEntity target = new GameEntity(116);

    public GameCanvas(thesimspool app) {
        this.app = app;
        setFullScreenMode(true);
    }

    // Draws the window that has the keys: the game screen, or the rows of its list, the chosen one
    // highlighted (on the game screen at the end of a frame, over the table).
    protected void paint(Graphics g) {
        short width = (short) getWidth();
        short height = (short) getHeight();
        // The Graphics passed to paint is good only during this call, so the target gets the new
        // one each time.
        target.slots[2] = g;
        Sprite.setRect((short) 0, (short) 0, width, height, target);
        // The whole screen is cleared to black first.
        ScriptRunner.fillClippedRect((short) 0, (short) 0, width, height, 0, 0, 0, target);
        GameEntity screen = (GameEntity) ScriptRunner.getRoot().slots[4];
        // Type 124 is the game screen of openGame.
        if (screen.tick == 124) {
            drawGame(screen, target);
        }
        GameEntity list = listOf(screen);
        if (list == null) {
            return;
        }
        Font font = Font.getDefaultFont();
        short rowHeight = (short) (font.getHeight() + 4);
        // the statistics window (type 142) shows each row's six cells under it
        int lines = screen.tick == 142 ? 7 : 1;
        // The rows are centred on the screen. Three rows 20 high on a 320-high screen start at
        // (320 - 60) / 2 = 130.
        short top = (short) ((height - rowHeight * list.params[1] * lines) / 2);
        if (screen.tick == 162) {
            // the chosen entry's texts of the links the purchase pane shows (ScriptRunner.applyPurchaseUris)
            Object[] parts = (Object[]) ((GameEntity) screen.slots[2]).slots[3];
            g.setColor(0xFFFFFF);
            for (int i = 0; i < 2; i++) {
                // A link is drawn only while it is shown (its selected is not 0); the links take
                // the top two rows.
                if (((GameEntity) parts[5 + i]).selected != 0) {
                    drawLine((ScriptRunner) ((GameEntity) parts[8 + i]).slots[3], (short) (i * rowHeight), width, rowHeight, font);
                }
            }
        }
        for (int i = 0; i < list.params[1]; i++) {
            GameEntity item = ((GameEntity[]) list.slots[4])[i];
            short y = (short) (top + i * lines * rowHeight);
            // The chosen row gets a blue bar; the clip then goes back to the whole screen for the
            // text.
            if (i == list.params[2]) {
                ScriptRunner.fillClippedRect((short) 0, y, width, rowHeight, 0, 96, 160, target);
                thesimspool.setClip(0, 0, width, height, target);
            }
            // counters[1] not 0 draws the row white; 0 draws it grey.
            g.setColor(item.counters[1] != 0 ? 0xFFFFFF : 0x808080);
            drawLine(rowText(i, item, screen), y, width, rowHeight, font);
            for (int k = 1; k < lines; k++) {
                drawLine(cellText(i, k - 1, screen), (short) (y + k * rowHeight), width, rowHeight, font);
            }
        }
    }

    // A line of text centred across the screen (ScriptRunner.alignOffset), clipped to the screen.
    private void drawLine(ScriptRunner text, short y, short width, short height, Font font) {
        int length = strlen(text.data);
        short textWidth = (short) font.substringWidth(new String(text.data, 0, length), 0, length);
        // y + 2: half of the 4 pixels each row has over the font's height.
        ScriptRunner.drawText(text, (short) 0, (short) (y + 2), width, height, null, (byte) 1, 0, length, textWidth, target);
    }

    // The words of row `row` of a window's list: a label's (type 97) text; a statistics row's
    // (type 142) name, its line of /pages; a button's command word.
    private static ScriptRunner rowText(int row, GameEntity item, GameEntity window) {
        if (ScriptRunner.hasAncestor(item.tick, (short) 97)) {
            return (ScriptRunner) item.slots[3];
        }
        if (window.tick == 142) {
            return encodeString((String) words(-6).elementAt(row));
        }
        return label(item.counters[5]);
    }

    // Cell k of a statistics row (type 142: the parts of slots[2] from 4 + row * 6, which the row's
    // focus fills, ScriptRunner.handleWindowEvent) after its heading, the line of /pages after the rows' names.
    private static ScriptRunner cellText(int row, int k, GameEntity window) {
        // Row r's cells are parts 4 + 6r to 9 + 6r, so row 0 takes parts 4 to 9.
        GameEntity cell = (GameEntity) ScriptRunner.nextElement(4 + row * 6 + k, (GameEntity) window.slots[2]);
        ScriptRunner text = encodeString(words(-6).elementAt(((GameEntity) window.slots[18]).params[1] + k) + " ");
        copyBytes(((ScriptRunner) cell.slots[3]).data, text);
        return text;
    }

    protected void keyPressed(int keyCode) {
        ScriptRunner.queueEvent(1, ScriptRunner.keyToAction(keyCode, this), app);
    }

    protected void keyReleased(int keyCode) {
        ScriptRunner.queueEvent(2, ScriptRunner.keyToAction(keyCode, this), app);
    }

    // MicroEmulator also calls this when the canvas is set current again: it is still shown then
    protected void hideNotify() {
        if (!isShown()) {
            ScriptRunner.queueEvent(5, 0, app);
        }
    }

    protected void showNotify() {
        // Only a suspended game is resumed; any other showNotify sends nothing.
        if (app.suspended) {
            ScriptRunner.queueEvent(6, 0, app);
        }
    }

    // The word of a command's menu item, from the resource /labels.
    static ScriptRunner label(int command) {
        if (labels == null) {
            // The leading newline lets the first line match the "\n" + command + " " search like
            // the others.
            labels = "\n" + readText("/labels");
        }
        // The space after the number keeps command -1 from matching the line of -10.
        int start = labels.indexOf("\n" + command + " ");
        if (start < 0) {
            // A command without a line gets an empty word.
            return encodeString("");
        }
        start = labels.indexOf(' ', start) + 1;
        int end = labels.indexOf('\n', start);
        // The last line may have no newline; trim removes a '\r' and spaces.
        return encodeString(labels.substring(start, end < 0 ? labels.length() : end).trim());
    }

    // The whole screen: {0, 0, width, height}.
    public static short[] getBounds(GameCanvas canvas) {
        return ScriptRunner.makeRect((short) 0, (short) 0, (short) canvas.getWidth(), (short) canvas.getHeight());
    }


    // Puts the entity on the root timeline, which updates it every frame.
    public static void add(GameEntity entity) {
        timeline().addElement(entity);
    }

    // Pocket `pocket` (numbered as in ScriptRunner.getEdgeZone) of the table: its mouth runs from
    // (x1, z1) to (x2, z2), a ball drops in from the directions maxAngle..minAngle (16.16 radians)
    // and the hole lies `depth` behind the mouth. The pocket takes the body ids from `id` on.
    public static void addSegment(int id, int pocket, int x1, int z1, int x2, int z2, int maxAngle, int minAngle, int depth, GameEntity table) {
        Sprite hole = new Sprite(id, pocket, 0, pocket);
        int dx = x2 - x1;
        int dz = z2 - z1;
        // The mouth's length, in 16.16. The two ends must differ, or the divisions below divide by
        // zero.
        int length = fixedSqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16));
        // (dz, -dx) / length: the unit vector across the mouth.
        int normalX = (int) (((long) dz << 16) / length);
        int normalZ = (int) (((long) -dx << 16) / length);
        int middleX = x1 + x2 >> 1;
        int middleZ = z1 + z2 >> 1;
        // the normal points away from the middle of the table
        if ((long) (middleX - (table.params[8] >> 1)) * normalX + (long) (middleZ - (table.params[2] >> 1)) * normalZ < 0) {
            normalX = -normalX;
            normalZ = -normalZ;
        }
        hole.kind = pocket;
        // The hole lies `depth` along the outward normal from the mouth's middle.
        hole.centerX = middleX + (int) ((long) normalX * depth >> 16);
        hole.centerY = middleZ + (int) ((long) normalZ * depth >> 16);
        hole.x = hole.centerX;
        hole.z = hole.centerY;
        // hitCushion reads the mouth back from buffer[0..3].
        hole.buffer[0] = x1;
        hole.buffer[1] = z1;
        hole.buffer[2] = x2;
        hole.buffer[3] = z2;
        hole.buffer[4] = maxAngle;
        hole.buffer[5] = minAngle;
        hole.buffer[6] = depth;
        ((Sprite[]) table.slots[2])[pocket] = hole;
    }

    // A text field (type 3): the multi-tap wait is over and the caret (params[2]) moves on.
    public static void advanceCursor(int steps, GameEntity field) {
        field.params[3] = 0;
        field.params[2] += steps;
        // The caret stops at the text's end, params[0].
        if (field.params[2] > field.params[0]) {
            field.params[2] = field.params[0];
        }
    }

    // Replay: puts the balls where the recorder (type 64) saved them at its playback frame params[0],
    // or at params[2] where the replay was skipped on to it (update case 139).
    public static void advanceIndex(GameEntity match) {
        GameEntity recorder = (GameEntity) ((GameEntity) match.slots[2]).slots[11];
        Sprite[] balls = (Sprite[]) ((GameEntity) recorder.slots[0]).slots[0];
        int[] buffer = (int[]) recorder.slots[1];
        // Each frame takes 128 ints, 8 for each of the 16 balls. The 32000 ints hold 250 frames,
        // and frame 250 lands on frame 0 again. Frame 3 starts at 384.
        int base = 128 * Math.max(recorder.params[0], recorder.params[2]) % 32000;
        for (int i = 0; i < 16; i++) {
            int offset = base + i * 8;
            Sprite ball = balls[i];
            ball.x = buffer[offset + 0];
            ball.y = buffer[offset + 1];
            ball.z = buffer[offset + 2];
            int[] rotation = ball.rotation.params;
            rotation[0] = buffer[offset + 3];
            rotation[1] = buffer[offset + 4];
            rotation[2] = buffer[offset + 5];
            rotation[3] = buffer[offset + 6];
            ball.frame = buffer[offset + 7];
            ball.dirty = true;
        }
    }

    public static int[] allocInts(int size) {
        return new int[size];
    }

    // Moves child from its parent (slots[1]) to the end of parent's children; a null parent only detaches it.
    public static void attachChild(GameEntity parent, GameEntity child) {
        if (child.slots[1] != null) {
            ScriptRunner.removeChild(child, (GameEntity) child.slots[1]);
        }
        child.slots[1] = parent;
        if (parent != null) {
            ScriptRunner.addChild(child, parent);
        }
    }

    // A chunked resource (type 31) reads on from chunk `value`.
    public static void begin(int chunk, GameEntity stream) {
        stream.params[0] = chunk;
    }

    // The item of a menu command for the context's list (slots[0]): while the list has no entry for
    // the command, a new entry (a button showing the command's word, running it when released);
    // once it has one, the entry was chosen and the item is what it opens (opened), or null.
    public static GameEntity buildSprite(int command, GameEntity context) {
        switch (command) {
            case -1:
            case -2:
            case -3:
            case -5:
            case -6:
            case -24:
            case -26:
            case -39:
            case -44: {
                // once the menu holds the command's entry (it was chosen): what the entry opens
                if (holds(command, (GameEntity) context.slots[0])) {
                    return opened(command);
                }
                return button(command);
            }
            case -7:
            case -25:
            case -47: {
                // "play" (the main menu's first item), "next" and "again" (the end of a frame): once
                // the menu holds it, choosing it opens the game for a new frame
                if (holds(command, (GameEntity) context.slots[0])) {
                    openGame();
                    return null;
                }
                return button(command);
            }
            case -8:
            case -48: {
                // "continue" (the page that leaving the game shows, command -104) and "menu" (the end
                // of a frame): once chosen, the match starts again and the main menu is built anew
                if (holds(command, (GameEntity) context.slots[0])) {
                    // The match is reloaded so the next frame starts from nothing.
                    thesimspool.reloadEntity(thesimspool.resolve(holderSlot(7)));
                    // All menu entries go, so command -105 builds the main menu again from an
                    // empty list.
                    Sprite.clearItems(0, (GameEntity) context.slots[0]);
                    ScriptRunner.handleCommand(-105, context);
                    return null;
                }
                return button(command);
            }
            default:
                return null;
        }
    }

    // The settings commands in (on, off) pairs: the sound (Sprite.setEnabled), then the mode,
    // enabled, highlight and colour flags of the settings (holder slot 16, ScriptRunner.dispatchCommand).
    private static final int[] SETTINGS = {-93, -94, -83, -84, -59, -60, -62, -63, -56, -57};

    // A button: it shows the command's word and runs the command when released.
    private static GameEntity button(int command) {
        GameEntity item = new GameEntity(181);
        item.counters[5] = (short) command;
        // counters[1] 1: the button is enabled and paint draws it white.
        item.counters[1] = 1;
        return item;
    }

    // Whether the list has an entry for the command.
    private static boolean holds(int command, GameEntity list) {
        for (int i = 0; i < list.params[1]; i++) {
            if (ScriptRunner.childAt(i, list).counters[5] == command) {
                return true;
            }
        }
        return false;
    }

    // What a chosen entry opens: an entry holding its page (slots[4]), which the menu's view shows
    // (Sprite.attach) until the page's back key (slots[3], command -106) closes it: the settings
    // (-44), an entry for each setting, the purchase pane (-24), the statistics (-6), or a page of
    // text: About (-5), Extras (-2), Players (-3), and Help (-39), Records (-26), Tables (-1) with
    // their words. Null for the other commands.
    private static GameEntity opened(int command) {
        GameEntity page;
        if (command == -44) {
            page = new GameEntity(19);
            GameEntity list = new GameEntity(78);
            // Room for the five "on" commands; showSettings then swaps each for the command that
            // fits the setting now.
            list.slots[4] = new GameEntity[SETTINGS.length / 2];
            for (int i = 0; i < SETTINGS.length; i += 2) {
                Sprite.appendChild(button(SETTINGS[i]), list);
            }
            showSettings(list);
            page.slots[18] = list;
        } else if (command == -24) {
            page = purchasePane();
        } else if (command == -6) {
            page = statistics();
        } else if (command == -5) {
            page = textPage(about());
        } else if (command == -2) {
            page = textPage(extras());
        } else if (command == -3) {
            page = textPage(players());
        } else if (command == -39 || command == -26 || command == -1) {
            page = textPage(words(command));
        } else {
            return null;
        }
        // The back key's parent is the page, so toggle sends its release to the page.
        page.slots[3] = button(-106);
        ((GameEntity) page.slots[3]).slots[1] = page;
        GameEntity entry = button(command);
        entry.slots[4] = page;
        return entry;
    }

    // The statistics window (type 142) of the eight-ball game, row 0 of the statistics (holder slot 8):
    // its list (slots[18]) holds the row, a button of part kind 3, whose focus fills the row's six
    // cells (labels, parts 4..9 of slots[2]) from the statistics (ScriptRunner.handleWindowEvent); the row
    // has the focus as the page opens. The list takes no keys.
    private static GameEntity statistics() {
        GameEntity window = new GameEntity(142);
        GameEntity rows = new GameEntity(78);
        rows.slots[4] = new GameEntity[1];
        GameEntity row = new GameEntity(181);
        // selected 3 is the part kind that makes the row's focus fill its cells.
        row.selected = 3;
        Sprite.setChecked(true, row);
        Sprite.appendChild(row, rows);
        Sprite.setActiveFlag(false, rows);
        window.slots[18] = rows;
        Object[] parts = new Object[10];
        for (int i = 4; i < parts.length; i++) {
            parts[i] = new GameEntity(97);
        }
        window.slots[2] = new GameEntity(176);
        ((GameEntity) window.slots[2]).slots[3] = parts;
        // The focus event (-127) fills the cells before the page is first drawn.
        ScriptRunner.handleEvent(row, -127, 1, window);
        return window;
    }

    // A page of text (type 19): its list (slots[18]) shows a label (type 97) for each line, none
    // chosen, and takes no keys.
    private static GameEntity textPage(Vector lines) {
        GameEntity page = new GameEntity(19);
        GameEntity list = new GameEntity(78);
        GameEntity[] labels = new GameEntity[lines.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = new GameEntity(97);
            ScriptRunner.setText(encodeString((String) lines.elementAt(i)), labels[i]);
        }
        list.slots[4] = labels;
        // params[1] counts the entries; params[2] is left alone, so no line is chosen.
        list.params[1] = labels.length;
        Sprite.setActiveFlag(false, list);
        page.slots[18] = list;
        return page;
    }

    // The lines of the About page: the MIDlet's name, version and vendor (its properties, which the
    // jar's manifest sets), each after its word in /pages.
    private static Vector about() {
        String[] properties = {"MIDlet-Name", "MIDlet-Version", "MIDlet-Vendor"};
        Vector words = words(-5);
        Vector lines = new Vector();
        for (int i = 0; i < properties.length; i++) {
            // /pages needs three lines for -5, or elementAt throws.
            lines.addElement(words.elementAt(i) + " " + thesimspool.display.app.getAppProperty(properties[i]));
        }
        return lines;
    }

    // The lines of the Players page: the players as the game screen's status text names them
    // (entries 0 and 1 of /texts).
    private static Vector players() {
        ScriptRunner[] names = new ScriptRunner[2];
        readTable("/texts", names);
        Vector lines = new Vector();
        for (int i = 0; i < names.length; i++) {
            lines.addElement(new String(names[i].data, 0, strlen(names[i].data)));
        }
        return lines;
    }

    // The lines of the Extras page: the twelve unlock flags of the statistics (holder slot 8,
    // slots[1], which the unlock code sets), each "Extra n" and "locked" or "unlocked" (the words of /pages).
    private static Vector extras() {
        Vector words = words(-2);
        int[] unlocked = (int[]) holderSlot(8).slots[1];
        Vector lines = new Vector();
        for (int i = 0; i < unlocked.length; i++) {
            lines.addElement(words.elementAt(0) + " " + (i + 1) + " " + words.elementAt(unlocked[i] != 0 ? 2 : 1));
        }
        return lines;
    }

    // The words of a command's page: its lines "command text" of the resource /pages, in order.
    private static Vector words(int command) {
        if (pages == null) {
            pages = "\n" + readText("/pages");
        }
        Vector words = new Vector();
        String key = "\n" + command + " ";
        // Each match starts with a newline, so it is the start of a line; searching on from start
        // + 1 finds the next one.
        for (int start = pages.indexOf(key); start >= 0; start = pages.indexOf(key, start + 1)) {
            // The search starts at start + 1 so the line's own leading newline is not taken as its
            // end.
            int end = pages.indexOf('\n', start + 1);
            words.addElement(pages.substring(start + key.length(), end < 0 ? pages.length() : end).trim());
        }
        return words;
    }

    // The settings entries (buttons) of the list name the command that changes their setting now:
    // the "off" one while the setting is on. A page of text's lines are labels.
    private static void showSettings(GameEntity list) {
        GameEntity settings = holderSlot(16);
        boolean[] on = {DataReader.getAudio().enabled != 0, settings.mode != 0, settings.enabled != 0,
            settings.highlight != 0, settings.colour != 0};
        for (int i = 0; i < list.params[1]; i++) {
            GameEntity item = ScriptRunner.childAt(i, list);
            // The loop's condition skips items that are not buttons.
            for (int k = 0; k < SETTINGS.length && ScriptRunner.hasAncestor(item.tick, (short) 181); k++) {
                if (item.counters[5] == SETTINGS[k]) {
                    // (k & ~1) is the pair's "on" command and + 1 its "off" one. With the sound
                    // on, an item on -93 or -94 becomes -94.
                    item.counters[5] = (short) SETTINGS[(k & ~1) + (on[k >> 1] ? 1 : 0)];
                    break;
                }
            }
        }
        refresh(list);
    }

    // The purchase pane (type 162) of the entries in the resource /games, a line each: the entry's
    // values (such as "MG_BUYURI_1 MG_CATURI_0"), its buy text and its catalog text, split by '|'.
    // Its parts (slots[2], in slots[3]): 4 the links it offers, 5 the buy link (-20), 6 the catalog
    // link (-21), 8 and 9 the chosen entry's buy and catalog texts. The links take the keys
    // (slots[7], their view slots[7] the pane) while there is one; without, select goes to the
    // select key (slots[4]), disabled then. slots[18] follows the chosen entry (ScriptRunner.select,
    // whose applyPurchaseUris shows the entry's links).
    private static GameEntity purchasePane() {
        GameEntity pane = new GameEntity(162);
        GameEntity links = new GameEntity(78);
        // Two links: buy and catalog.
        links.slots[4] = new GameEntity[2];
        links.slots[7] = pane;
        Object[] parts = new Object[10];
        parts[4] = links;
        parts[5] = button(-20);
        parts[6] = button(-21);
        ((GameEntity) parts[5]).slots[1] = links;
        ((GameEntity) parts[6]).slots[1] = links;
        parts[8] = new GameEntity(97);
        parts[9] = new GameEntity(97);
        pane.slots[2] = new GameEntity(176);
        ((GameEntity) pane.slots[2]).slots[3] = parts;
        pane.slots[7] = links;
        pane.slots[4] = new GameEntity(181);
        ((GameEntity) pane.slots[4]).slots[1] = pane;
        pane.slots[18] = new GameEntity(78);
        Vector entries = new Vector();
        String text = readText("/games");
        ScriptRunner none = new ScriptRunner();
        for (int start = 0, end; start < text.length(); start = end + 1) {
            end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            int first = line.indexOf('|');
            int second = line.indexOf('|', first + 1);
            // Only lines with two '|' make an entry; a line with none or one is skipped, and so is
            // an empty line.
            if (second > 0) {
                entries.addElement(new GameEntity(encodeString(line.substring(0, first)), none,
                        encodeString(line.substring(first + 1, second)), none, encodeString(line.substring(second + 1).trim()), pane, 113));
            }
        }
        pane.slots[19] = new GameEntity[entries.size()];
        entries.copyInto((Object[]) pane.slots[19]);
        ScriptRunner.select(0, pane);
        return pane;
    }

    // The text of a resource ("" without it).
    private static String readText(String name) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = GameCanvas.class.getResourceAsStream(name);
            // One char per byte: a character stored in more than one byte comes out as several
            // chars.
            for (int c = in.read(); c != -1; c = in.read()) {
                text.append((char) c);
            }
            in.close();
        } catch (IOException e) {
        }
        return text.toString();
    }

    // Whether the balls are spots and stripes (the settings' colour flag) rather than reds and yellows.
    public static boolean hasSpotsAndStripes(GameEntity scene) {
        return holderSlot(16).colour != 0;
    }

    // Closes the overlay of a type-58 window and ends its pending steps.
    public static void closeOverlay(GameEntity window) {
        Sprite.setVisible(false, (GameEntity) window.slots[27]);
        window.params[10] = -1;
        window.params[11] = -1;
    }

    // The last key of the track (ScriptRunner.createTable, key times from state[7]) at or before
    // `time`; before the first key a cyclic track is still in its last key.
    public static int keyAt(int time, short[] state) {
        int key = -1;
        for (int i = 0; i < state[0]; i++) {
            // Key times must rise, so the last key at or before `time` wins. With key times 0,
            // 100, 200, time 150 gives key 1.
            if (state[7 + i] <= time) {
                key = i;
            }
        }
        if (key < 0) {
            // state[5] not 0 marks a cyclic track.
            key = state[5] != 0 ? state[0] - 1 : 0;
        }
        return key;
    }

    // Shows a copy of the text in the label.
    public static void copyBytes(ScriptRunner text, GameEntity label) {
        ScriptRunner.setText(new ScriptRunner(text), label);
    }

    // Appends the zero-terminated bytes to the text; returns the new length.
    public static int copyBytes(byte[] bytes, ScriptRunner text) {
        int start = strlen(text.data);
        int length = strlen(bytes);
        // One byte more for the zero terminator; the new array's last byte is already 0.
        byte[] joined = new byte[start + length + 1];
        System.arraycopy(text.data, 0, joined, 0, start);
        System.arraycopy(bytes, 0, joined, start, length);
        text.data = joined;
        return start + length;
    }

    // A window starts opening: it takes no input until updateSlots.
    public static void dispatchOpcode(GameEntity window) {
        Sprite.setActiveFlag(false, window);
    }

    public static ScriptRunner encodeString(String text) {
        // One byte per char (its low 8 bits), plus the zero terminator.
        byte[] bytes = new byte[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            bytes[i] = (byte) text.charAt(i);
        }
        return new ScriptRunner(bytes);
    }

    public static void fill(int[] values, GameEntity entity) {
        entity.slots[0] = values;
    }

    // Square root of a fixed-point value with `fractionBits` fraction bits.
    public static int fixedSqrt(int fractionBits, int value) {
        // The root of value << f is the root of the value in the same format: 4.0 in 16.16
        // (262144) becomes 2^34, whose root 2^17 is 2.0.
        long rest = (long) value << fractionBits;
        long root = 0;
        // The highest power of four a long holds.
        long bit = 1L << 62;
        // Down to the largest power of four not above rest. A negative value runs this down to 0
        // and gives the root 0.
        while (bit != 0 && bit > rest) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (rest >= root + bit) {
                rest -= root + bit;
                root = (root >> 1) + bit;
            } else {
                root >>= 1;
            }
            bit >>= 2;
        }
        return (int) root;
    }

    public static short frameHeight(GameEntity image) {
        return (short) ScriptRunner.getImage(image).getHeight();
    }

    // The flag word of a match entry (as Sprite.hasFlagSet reads it).
    public static int getFlags(GameEntity entity) {
        return entity.params[1];
    }

    // A timeline's speed: negative while it plays backwards.
    public static int getSelection(GameEntity timeline) {
        return timeline.params[1];
    }

    // A timeline's speed: negative while it plays backwards.
    public static int getTimer(GameEntity timeline) {
        return timeline.params[1];
    }

    // A key action pressed in a window: up and down move in its list, select (5: the root's key map
    // gives it to fire and the left soft key) presses the chosen item; a list that takes no input
    // (Sprite.isSelectable) leaves the keys to the window's soft keys.
    public static boolean handleInput(int action, GameEntity window) {
        if (window.tick == 162 && (action == 3 || action == 4)) {
            // left and right choose the purchase pane's entry before or after the chosen one
            int index = ((GameEntity) window.slots[18]).params[2] + (action == 3 ? -1 : 1);
            // Beyond the first or last entry nothing changes, but the key is still taken.
            if (index >= 0 && index < ((GameEntity[]) window.slots[19]).length) {
                ScriptRunner.select(index, window);
            }
            return true;
        }
        GameEntity list = listOf(window);
        if (list == null || !Sprite.isSelectable(list)) {
            return false;
        }
        if (action == 1 || action == 2) {
            // Action 1 is up, one entry back.
            ScriptRunner.moveSelection(action == 1 ? -1 : 1, true, list);
            return true;
        }
        // With nothing chosen, select does nothing. The press is event -125 with 1; the release
        // (handleKey) sends it with 0.
        if (action == 5 && list.params[2] >= 0) {
            ScriptRunner.handleEvent(ScriptRunner.childAt(list.params[2], list), -125, 1, window);
            return true;
        }
        return false;
    }

    // A key action released in a window (fire releases the chosen item, which runs its command),
    // or a command (negative) sent to it.
    public static boolean handleKey(int action, GameEntity window) {
        if (action < 0) {
            return trigger(action, window);
        }
        GameEntity list = listOf(window);
        if (action == 5 && list != null && Sprite.isSelectable(list) && list.params[2] >= 0) {
            ScriptRunner.handleEvent(ScriptRunner.childAt(list.params[2], list), -125, 0, window);
            return true;
        }
        return false;
    }

    // A screen manager (type 22) with a window opening, closing or waiting.
    public static boolean hasChildOrPending(GameEntity manager) {
        return manager.slots[1] != null || manager.slots[2] != null || manager.slots[3] != null;
    }

    // The flags kept in params[0].
    public static int getActiveFlags(GameEntity entity) {
        return entity.params[0];
    }

    // Reads the string table of a resource from its stream (slots[0]) into slots[3].
    public static void initChildren(GameEntity resource) {
        GameEntity stream = (GameEntity) resource.slots[0];
        Object[] strings = new Object[ScriptRunner.readVarInt(stream)];
        for (int i = 0; i < strings.length; i++) {
            strings[i] = DataReader.readString((byte) -1, false, false, stream);
        }
        resource.slots[3] = strings;
        // The reading index starts again at the first string.
        resource.params[1] = 0;
    }

    // Whether another ball lies across the path of `from` to `to`.
    public static boolean isBlocked(Sprite from, Sprite to, GameEntity entity) {
        GameEntity table = (GameEntity) thesimspool.resolve(holderSlot(7)).slots[5];
        Sprite[] balls = (Sprite[]) table.slots[0];
        long dx = to.x - from.x;
        long dz = to.z - from.z;
        // 0 when both balls lie at the same place. The path is then a point, and `along` of 0
        // takes the first branch, with no division.
        long lengthSquared = dx * dx + dz * dz;
        for (int i = 0; i < balls.length; i++) {
            Sprite ball = balls[i];
            // Pocketed balls (target set) and the two balls themselves never block.
            if (ball == from || ball == to || ball.target != null) {
                continue;
            }
            long px = ball.x - from.x;
            long pz = ball.z - from.z;
            long along = px * dx + pz * dz;
            // nearest point of the path
            long nearX = 0;
            long nearZ = 0;
            // The ball's projection is clamped to the path: past its end it measures from `to`,
            // before its start from `from`.
            if (along >= lengthSquared) {
                nearX = dx;
                nearZ = dz;
            } else if (along > 0) {
                nearX = dx * along / lengthSquared;
                nearZ = dz * along / lengthSquared;
            }
            long offX = px - nearX;
            long offZ = pz - nearZ;
            // 4228 is two radii: a ball closer than that to the path is in the way.
            if (offX * offX + offZ * offZ < 4228L * 4228L) {
                return true;
            }
        }
        return false;
    }

    // Whether the camera still has a move to make.
    public static boolean isBusy(GameEntity view) {
        return view.enabled != 0;
    }

    // Whether the entity is no longer on the root timeline.
    public static boolean isFinished(GameEntity entity) {
        return !timeline().contains(entity);
    }

    // A resource node already waiting to be loaded.
    public static boolean isQueued(GameEntity node) {
        return node.enabled != 0;
    }

    // Vectors (type 171) go back to the shared pool.
    public static boolean isRecyclable(GameEntity entity) {
        return entity.tick == 171;
    }

    // A screen manager (type 22) with a window to open.
    public static boolean isSpecial(GameEntity manager) {
        return manager.slots[1] != null;
    }

    public static boolean isVisible(GameEntity widget) {
        return widget.enabled != 0;
    }

    // Counts the label's lines (counters[1]) and measures its text width (state).
    public static void layoutText(GameEntity label) {
        byte[] text = ((ScriptRunner) label.slots[3]).data;
        int length = strlen(text);
        int lines = 1;
        for (int i = 0; i < length; i++) {
            if (text[i] == '\n') {
                lines++;
            }
        }
        label.counters[1] = (short) lines;
        label.state = (short) Font.getDefaultFont().stringWidth(new String(text, 0, length));
    }

    // Sets up an animation group (type 45) of `count` timelines that animate `target`; with
    // `quiet` it sends no state update when it ends.
    public static void link(GameEntity target, int count, boolean quiet, GameEntity group) {
        GameEntity[] timelines = new GameEntity[count];
        for (int i = 0; i < count; i++) {
            timelines[i] = new GameEntity(182);
        }
        group.slots[0] = null;
        group.slots[1] = target;
        group.slots[2] = timelines;
        group.params[0] = -1;
        group.params[1] = -1;
        group.params[2] = count;
        group.enabled = (short) (quiet ? 1 : 0);
    }

    // The angle (degrees, 16.16) at `corner` between the directions to `first` and to `second`.
    public static int measureAngle(Sprite first, Sprite corner, Sprite second, GameEntity entity) {
        double ux = first.x - corner.x;
        double uz = first.z - corner.z;
        double vx = second.x - corner.x;
        double vz = second.z - corner.z;
        double cosine = (ux * vx + uz * vz) / Math.sqrt((ux * ux + uz * uz) * (vx * vx + vz * vz));
        double low = 0;
        double high = Math.PI;
        // cos falls from 0 to pi, so halving the interval on this test finds the angle. 24
        // halvings leave pi / 2^24, about 2e-7 radians.
        for (int i = 0; i < 24; i++) {
            double middle = (low + high) / 2;
            if (Math.cos(middle) > cosine) {
                low = middle;
            } else {
                high = middle;
            }
        }
        // Degrees in 16.16: a right angle is 90 * 65536 = 5898240. A ball on the corner makes the
        // cosine NaN; no test passes then, and the angle is 0.
        return (int) (low * 180 / Math.PI * 65536);
    }

    // The next pseudo-random number (0..65535) of the game's seed (world.params[0]).
    public static int nextValue() {
        GameEntity world = thesimspool.world;
        // The int product wraps, which gives the modulo 2^32 this generator uses.
        world.params[0] = world.params[0] * 1103515245 + 12345;
        // The top 16 bits, taken with an unsigned shift so the value is never negative.
        return world.params[0] >>> 16;
    }

    // A body that was just struck (state 2): it moves (flag 0x200).
    public static void notifyState(Sprite body) {
        body.moving = true;
        body.flags |= 0x200;
    }

    // Puts `out` a ball's width beyond `ball` on the line from `pocket` through it: where the cue
    // ball must hit the ball to send it into the pocket.
    public static void projectPoint(Sprite pocket, Sprite ball, Sprite out, GameEntity entity) {
        int dx = ball.x - pocket.x;
        int dz = ball.z - pocket.z;
        int length = fixedSqrt(16, (int) ((long) dx * dx >> 16) + (int) ((long) dz * dz >> 16));
        // 4228, two radii: the cue ball's centre must be there when the balls touch. The ball must
        // not sit on the pocket's centre (length 0).
        int x = ball.x + (int) ((long) dx * 4228 / length);
        int z = ball.z + (int) ((long) dz * 4228 / length);
        // 2114, one radius: the height of a ball resting on the cloth.
        Sprite.moveSprite(x, 2114, z, out);
    }

    // Reads a saved record (type 51) from the record stream (type 198, at params[1] as readInt):
    // its length, then its bytes.
    public static void readEntry(GameEntity stream, GameEntity record) {
        int length = ScriptRunner.readInt(stream);
        System.arraycopy((byte[]) stream.slots[0], stream.params[1], (byte[]) record.slots[0], 0, length);
        stream.params[1] += length;
        record.params[0] = 0;
        // This is the bit writeEntry clears: the record now matches the store.
        record.params[1] &= ~0x4000000;
    }

    // A new game: the match's per-player counts start again.
    public static void rebuildLayout(GameEntity match) {
        int[] first = (int[]) match.slots[10];
        int[] second = (int[]) match.slots[11];
        // The second array must be at least as long as the first.
        for (int i = 0; i < first.length; i++) {
            first[i] = 0;
            second[i] = 0;
        }
    }

    public static void refresh(GameEntity widget) {
        thesimspool.display.repaint();
    }

    // The first profile (type 123) registered holds the game's progress (its slots[2]).
    public static void register(GameEntity profile) {
        if (thesimspool.progress == null) {
            thesimspool.progress = (GameEntity) profile.slots[2];
        }
    }

    // The text of a type-131 window got empty or its first character: its OK key works only with
    // text, its right soft key gets the command `command`.
    public static void report(boolean hasText, int command, GameEntity window) {
        ((GameEntity) window.slots[4]).counters[1] = (short) (hasText ? 1 : 0);
        ((GameEntity) window.slots[3]).counters[5] = (short) command;
    }

    // The view (type 169) follows the cue ball again.
    public static void reposition(GameEntity view) {
        ScriptRunner.selectFrame(0, view);
    }

    // A match (type 38) forgets the events of the last shot.
    public static void reset(GameEntity match) {
        if (match.tick != 38) {
            return;
        }
        int[] eventTimes = (int[]) match.slots[9];
        int[] eventKinds = (int[]) match.slots[8];
        for (int i = 0; i < eventKinds.length; i++) {
            eventTimes[i] = 0;
            // -1 marks a slot with no event; its time goes to 0.
            eventKinds[i] = -1;
        }
        int[] pottedTimes = (int[]) match.slots[13];
        int[] pockets = (int[]) match.slots[12];
        for (int i = 0; i < pockets.length; i++) {
            pottedTimes[i] = 0;
            pockets[i] = -1;
        }
    }

    // Sets the 3x4 matrix (type 156) to the identity, 1.0 being 1 << fractionBits.
    public static void setIdentity(int fractionBits, GameEntity matrix) {
        for (int i = 0; i < 12; i++) {
            matrix.params[i] = 0;
        }
        // Rows of four: params 0, 5 and 10 are the diagonal, each 65536 with 16 fraction bits.
        matrix.params[0] = 1 << fractionBits;
        matrix.params[5] = 1 << fractionBits;
        matrix.params[10] = 1 << fractionBits;
    }

    // Back to the menu's chosen entry: the pages opened from the menu's list (the entries holding
    // a page, after its own entries) close and the chosen entry is what the context's view
    // (slots[1]) shows, the menu itself (Sprite.attach).
    public static void resolveTarget(GameEntity context) {
        GameEntity list = (GameEntity) context.slots[0];
        for (int i = 0; i < list.params[1]; i++) {
            if (ScriptRunner.childAt(i, list).slots[4] != null) {
                Sprite.clearItems(i, list);
            }
        }
        Sprite.attach(DataReader.getFocused(list), (GameEntity) context.slots[1]);
    }

    // Bonus for a great shot: the profile's points (params[3]) grow by `points`.
    public static void addPoints(int points) {
        ((GameEntity) ScriptRunner.getRoot().slots[2]).params[3] += points;
    }

    // Moves a timeline (type 182) on by `elapsed` ms, a scene (169) its two timelines (slots[19],
    // slots[20] of ScriptRunner.initCell); anything else steps by it.
    public static void scrollTo(int elapsed, GameEntity entity) {
        if (entity.tick == 182) {
            ScriptRunner.update(0, elapsed, entity);
        } else if (entity.tick == 169) {
            scrollTo(elapsed, (GameEntity) entity.slots[19]);
            scrollTo(elapsed, (GameEntity) entity.slots[20]);
        } else {
            ScriptRunner.stepWithFlags(elapsed, false, entity);
        }
    }

    // Sets the volume (0..255) of the audio entity (type 9) and of its channels (the colour of each
    // channel's type 104) and their players.
    public static void setVolume(short volume, GameEntity audio) {
        if (volume < 0) {
            volume = 0;
        }
        if (volume > 255) {
            volume = 255;
        }
        // Volume and channels change under the audio's lock, so code that locks it sees both
        // changes at once.
        synchronized (audio) {
            audio.mode = volume;
            GameEntity[] channels = (GameEntity[]) audio.slots[1];
            for (int i = 0; i < channels.length; i++) {
                ((GameEntity) channels[i].slots[0]).colour = volume;
                Player player = playerOf(channels[i]);
                if (player != null) {
                    setLevel(volume, player);
                }
            }
        }
    }

    // Sets a Player's level (0..100) to the volume (0..255), where it has a VolumeControl.
    public static void setLevel(int volume, Player player) {
        VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
        if (control != null) {
            // 0..255 maps to 0..100: 255 gives 100, and 128 gives 50 (rounded down).
            control.setLevel(volume * 100 / 255);
        }
    }

    // Chooses entry `index` of a purchase window (type 162) and shows its buy and catalog links.
    public static void selectEntry(int index, GameEntity window) {
        thesimspool.selectItem(index, window);
        ScriptRunner.applyPurchaseUris(index, window);
    }

    // Sets the clock of the simulation (type 175).
    public static void setClock(int time, GameEntity simulation) {
        simulation.params[2] = time;
    }

    // Empties the two short-array tables of a type-50 entity.
    public static void clearTables(GameEntity entity) {
        short[][] first = (short[][]) entity.slots[7];
        short[][] second = (short[][]) entity.slots[8];
        for (int i = 0; i < first.length; i++) {
            first[i] = null;
            second[i] = null;
        }
        entity.params[0] = 0;
    }

    // The camera height of the view (type 169).
    public static void setHeight(short height, GameEntity view) {
        view.counters[1] = height;
    }


    // The y of the entity's drawing origin.
    public static void setScrollOffset(short offset, GameEntity entity) {
        entity.selected = offset;
    }

    // Makes the key action `key` do the action `action` (the root's key table).
    public static void setSlotValue(int key, int action, GameEntity root) {
        ((short[]) root.slots[7])[key] = (short) action;
    }

    // Whether the balls' badges are shown (the settings' highlight flag).
    public static boolean showsBadges(GameEntity scene) {
        return holderSlot(16).highlight != 0;
    }

    // Starts an animation: an animation group (type 45) rewinds its timelines, then the entity
    // goes on the root timeline.
    public static void start(GameEntity entity) {
        if (entity.tick == 45) {
            GameEntity[] timelines = (GameEntity[]) entity.slots[2];
            for (int i = 0; i < entity.params[2]; i++) {
                // A timeline running backwards (negative speed) starts from the group's params[1];
                // the others start from 0.
                timelines[i].params[2] = getTimer(timelines[i]) < 0 ? entity.params[1] : 0;
            }
        }
        // The entity is added once only, however often it is started.
        if (!timeline().contains(entity)) {
            add(entity);
        }
    }

    // Fills a string table from the resource `name`: line "i text" gives entry i (spaces kept).
    private static void readTable(String name, ScriptRunner[] table) {
        String text = "\n" + readText(name);
        for (int i = 0; i < table.length; i++) {
            // The number is matched with a space after it, so 1 does not match 10. The text is not
            // trimmed, and entries without a line keep what they held.
            int start = text.indexOf("\n" + i + " ");
            if (start >= 0) {
                start = text.indexOf(' ', start) + 1;
                int end = text.indexOf('\n', start);
                table[i] = encodeString(text.substring(start, end < 0 ? text.length() : end));
            }
        }
    }

    // Length of a zero-terminated string.
    public static int strlen(byte[] bytes) {
        int length = 0;
        // The bytes must hold a zero; without one the loop runs past the array's end.
        while (bytes[length] != 0) {
            length++;
        }
        return length;
    }

    // Presses or releases a soft key (a button); released, it runs its command.
    public static void toggle(boolean pressed, GameEntity key) {
        if (key != null && ScriptRunner.hasAncestor(key.tick, (short) 181)) {
            GameEntity parent = ScriptRunner.getParent(key);
            ScriptRunner.handleEvent(key, -125, pressed ? 1 : 0, parent != null ? parent : key);
        }
    }

    public static void transform(int x, int y, int z, Sprite sprite) {
        sprite.x = x;
        sprite.y = y;
        sprite.z = z;
    }

    // Runs the command of an item released in the window: a purchase pane's buy link (-20) asks
    // the billing stand-in for the chosen entry's buy value (MG_BUYURI_), and once it is paid the
    // pane offers no buy link (the settings' buy mode 2); any other command runs on the menu
    // context (the holder's slot 5). The settings entries on screen then show what they change now.
    public static boolean trigger(int command, GameEntity window) {
        boolean done;
        if (command == -20 && window.tick == 162) {
            int index = ((GameEntity) window.slots[18]).params[2];
            GameEntity entry = ((GameEntity[]) window.slots[19])[index];
            // The entry's values (slots[1]) carry the key; the part after it is what the buy uses.
            done = Billing.buy(writeParsed(((ScriptRunner) entry.slots[1]).data, encodeString("MG_BUYURI_")));
            if (done) {
                // Buy mode 2: paid.
                holderSlot(13).params[0] = 2;
                // Choosing the entry again rebuilds its links, now without the buy link.
                ScriptRunner.select(index, window);
            }
        } else {
            done = ScriptRunner.handleCommand(command, holderSlot(5));
        }
        // The current screen may have changed by now; whichever it is gets its settings entries
        // renamed.
        GameEntity list = listOf((GameEntity) ScriptRunner.getRoot().slots[4]);
        if (list != null) {
            showSettings(list);
        }
        return done;
    }

    // Moves the balls of the simulation (type 175) on by `elapsed` ms, in steps of at most 4 ms: each
    // ball in play that moves runs on (ScriptRunner.integrateBody), meets a cushion or drops into a
    // pocket, then touching balls collide. A ball stops by itself (integrateBody); a pocketed ball
    // (its target the pocket) leaves play. True while a ball still moves (flag 0x200).
    public static boolean updateBodies(int elapsed, GameEntity simulation) {
        GameEntity table = (GameEntity) ((GameEntity) simulation.slots[10]).slots[5];
        Sprite[] balls = (Sprite[]) table.slots[0];
        while (elapsed > 0) {
            // 32 ms are 8 steps; 10 ms are 4, 4 and 2.
            int step = elapsed < 4 ? elapsed : 4;
            elapsed -= step;
            // The step in 16.16 seconds: 4 ms give 262144 / 1000 = 262.
            int dt = (step << 16) / 1000;
            simulation.params[1] += dt;
            for (int i = 0; i < balls.length; i++) {
                Sprite ball = balls[i];
                if (ball.moving && ball.target == null) {
                    ScriptRunner.integrateBody(dt, ball);
                    hitCushion(i, ball, table, simulation);
                }
            }
            // Collisions are tested once all balls have moved in the step.
            collide(balls, simulation);
        }
        boolean moving = false;
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].moving && balls[i].target == null) {
                // Flag 0x200 follows `moving` for the balls in play; pocketed balls lose it.
                balls[i].flags |= 0x200;
                moving = true;
            } else {
                balls[i].flags &= ~0x200;
            }
        }
        return moving;
    }

    // The game states (window.slots[10]) by index, as their transitions (ScriptRunner.setSlotValue)
    // name them: 0 the start of a frame (49, to 1), 1 the next shot (170: placement, the computer's
    // shot, the aim, or the cue's point), 2 the computer's shot (67), 3 the aim (13: fire to 7,
    // '0' to 5), 4 placement (85: fire to 5), 5 the cue's point (17: fire to 6), 6 the aim again,
    // 7 ready (88: fire to 8, '0' back to 6), 8 the stroke (167: to 10), 10 the shot is worked out
    // (21: to 9), 9 it is shown (139: to 11), 11 the balls rest (159: to 1, or 13 once the frame is
    // over), 12 a result shown (79: fire to 13), 13 the end of the frame (8).
    private static final int[] STATES = {49, 170, 67, 13, 85, 17, 13, 88, 167, 139, 21, 159, 79, 8};

    // Opens the game screen for a new frame of the match of the holder's type 14 (slot 7): the match
    // starts again (thesimspool.reloadEntity) and gets its table (type 126, slots[5]), solver (175,
    // slots[2]), cue (173, slots[3]; its params[0] the shooter's group, -1 while the table is open)
    // and shot record (12, slots[6]); the balls are racked; the window GameEntity(match, 124) gets
    // its scene GameEntity(match, 169) as the type-22 transition builds it (slots[5] and slots[9],
    // the scene's slots[4] the window), the states and the keys.
    public static GameEntity openGame() {
        GameEntity root = ScriptRunner.getRoot();
        GameEntity match = thesimspool.resolve(holderSlot(7));
        thesimspool.reloadEntity(match);
        // The old stroke leaves the root timeline before a new cue replaces it.
        if (match.slots[3] != null) {
            DataReader.stopEntity((GameEntity) ((GameEntity) match.slots[3]).slots[0]);
        }
        GameEntity table = new GameEntity(match, 126);
        match.slots[5] = table;
        match.slots[2] = new GameEntity(match, 175);
        match.slots[3] = new GameEntity(173);
        ((GameEntity) match.slots[3]).params[0] = -1;
        match.slots[6] = new GameEntity(match, 12);
        // the effects entity the shot's states start their effects on (a bare timed value)
        if (holderSlot(11) == null) {
            ((GameEntity) root.slots[9]).slots[11] = new GameEntity(171);
        }
        // the hint clips (type 115) the shot's states play: empty timelines of no length
        if (holderSlot(0) == null) {
            GameEntity clips = new GameEntity(115);
            for (int i = 0; i < 8; i++) {
                ((GameEntity[]) clips.slots[2])[i] = new GameEntity(182);
            }
            ((GameEntity) root.slots[9]).slots[0] = clips;
        }
        // the cue's stroke (slots[0]: params[3] the power, half to start with) runs on the timeline
        // while the game is open; its slots[3] the aim, a unit vector (x, z) towards the rack
        GameEntity stroke = (GameEntity) ((GameEntity) match.slots[3]).slots[0];
        // 32768 is 0.5 in 16.16. The aim's z of -65536 (-1.0) points to smaller z, where rack puts
        // the triangle, away from the cue ball at seven eighths of the length.
        stroke.params[3] = 32768;
        add(stroke);
        ((GameEntity) ((GameEntity) match.slots[3]).slots[3]).params[2] = -65536;
        rack(table);
        GameEntity window = (GameEntity) match.slots[1];
        GameEntity scene = new GameEntity(match, 169);
        scene.counters[1] = window.highlight;
        window.slots[5] = scene;
        window.slots[9] = scene;
        scene.slots[4] = window;
        Sprite.initBody(0, 0, thesimspool.display.getWidth(), (short) thesimspool.display.getHeight(), scene);
        GameEntity[] states = (GameEntity[]) window.slots[10];
        for (int i = 0; i < STATES.length; i++) {
            states[i] = new GameEntity(window, scene, match, STATES[i]);
        }
        // the frame starts with the break, aimed from where the cue ball was racked
        window.params[5] = 3;
        DataReader.setStateIndex(3, match);
        thesimspool.switchState(-1, states[3]);
        readTable("/texts", (ScriptRunner[]) window.slots[15]);
        // the shot panel (type 112) with its fade timer; the window runs as the transition leaves
        // it (params[3] 3), both on the timeline, the window through its scene
        GameEntity panel = (GameEntity) window.slots[7];
        panel.slots[3] = new GameEntity(171);
        // the widget the end of a shot turns off (window.slots[8].slots[3]): a blank placeholder
        ((GameEntity) window.slots[8]).slots[3] = new GameEntity(171);
        // the scene's cue-ball-in-hand marker the end of a placement turns off (scene.slots[66])
        scene.slots[66] = new GameEntity(171);
        // the right soft key (the window's slots[3], ScriptRunner.handleWindowEvent) leaves the game
        window.slots[3] = button(-99);
        ((GameEntity) window.slots[3]).slots[1] = window;
        // the main menu's entries give way to the ones the end of the frame puts there
        Sprite.clearItems(0, (GameEntity) holderSlot(5).slots[0]);
        start(panel);
        // params[3] 3: fully shown, the state checkState waits for.
        window.params[3] = 3;
        add(scene);
        // paint draws root.slots[4], so this puts the game on screen.
        root.slots[4] = window;
        refresh(window);
        return window;
    }

    // Racks the balls: the cue ball (0) on the middle of the table's last quarter behind the head
    // string (ScriptRunner.placeWithinBounds), the others in a triangle of five rows whose apex lies
    // on the foot spot, a quarter of the table's length from the top cushion, rows a ball apart.
    public static void rack(GameEntity table) {
        Sprite[] balls = (Sprite[]) table.slots[0];
        // middle is half the width, across the table; spot is a quarter of the length.
        int middle = table.params[8] >> 1;
        int spot = table.params[2] >> 2;
        int ball = 1;
        for (int row = 0; row < 5; row++) {
            for (int i = 0; i <= row; i++) {
                // Balls in a row are 4228 (two radii) apart and centred: row 2 lies at -4228, 0
                // and 4228 from the middle. Rows go up the table by 3662, about 4228 * sqrt(3) /
                // 2, so neighbouring rows touch.
                ScriptRunner.resetBlock(middle + (2 * i - row) * 2114, spot - row * 3662, balls[ball]);
                balls[ball].moving = false;
                ball++;
            }
        }
        // All balls start in play.
        table.params[1] = balls.length;
        // The cue ball sits an eighth of the length from the bottom: with a length of 131072, z =
        // 114688.
        ScriptRunner.placeWithinBounds(0, middle, table.params[2] - (table.params[2] >> 3), true, true, table);
        balls[0].moving = false;
    }

    // Draws the game screen (the window of openGame) on the target (a type 116, its Graphics in
    // slots[2], its area in mode/colour/layer/highlight): the cloth, the cushions, the pockets and
    // the balls in play at their positions, table x across, z down the screen.
    public static void drawGame(GameEntity window, GameEntity target) {
        GameEntity table = (GameEntity) ((GameEntity) window.slots[13]).slots[5];
        int width = target.layer;
        int height = target.highlight;
        // pixels per table width
        int scale = width * 2 < height ? width - 8 : (height - 8) / 2;
        int left = target.mode + (width - scale >> 1);
        int top = target.colour + (height - 2 * scale >> 1);
        // The rim is a twentieth of the width plus one: 8 pixels for 156.
        int rim = scale / 20 + 1;
        ScriptRunner.fillClippedRect((short) (left - rim), (short) (top - rim), (short) (scale + 2 * rim), (short) (2 * scale + 2 * rim), 96, 48, 16, target);
        ScriptRunner.fillClippedRect((short) left, (short) top, (short) scale, (short) (2 * scale), 0, 128, 48, target);
        Graphics g = (Graphics) target.slots[2];
        // Table positions are 16.16 of the table's width, so * scale >> 16 turns them into pixels.
        // 2114 gives 5 pixels for a scale of 156, and the + 1 keeps a ball from ever being smaller
        // than a pixel.
        int radius = (int) ((long) 2114 * scale >> 16) + 1;
        Sprite[] pockets = (Sprite[]) table.slots[2];
        g.setColor(0);
        for (int i = 0; i < pockets.length; i++) {
            int x = left + (int) ((long) pockets[i].centerX * scale >> 16);
            int y = top + (int) ((long) pockets[i].centerY * scale >> 16);
            // Pockets are drawn one pixel wider all round than balls.
            g.fillArc(x - radius - 1, y - radius - 1, 2 * radius + 2, 2 * radius + 2, 0, 360);
        }
        Sprite[] balls = (Sprite[]) table.slots[0];
        // while the shot is aimed (states 3, 6) or ready (7): a line from the cue ball along the
        // cue's aim (slots[3], a unit vector), as long as the power (slots[0].params[3]) is of the
        // table's width
        int state = window.params[5];
        if ((state == 3 || state == 6 || state == 7) && balls[0].target == null) {
            GameEntity cue = (GameEntity) ((GameEntity) window.slots[13]).slots[3];
            int[] aim = ((GameEntity) cue.slots[3]).params;
            // A power of 0.5 draws a line half the table's width long.
            int length = (int) ((long) ((GameEntity) cue.slots[0]).params[3] * scale >> 16);
            int x = left + (int) ((long) balls[0].x * scale >> 16);
            int y = top + (int) ((long) balls[0].z * scale >> 16);
            g.setColor(0xFFFFFF);
            g.drawLine(x, y, x + (int) ((long) aim[0] * length >> 16), y + (int) ((long) aim[2] * length >> 16));
        }
        for (int i = 0; i < balls.length; i++) {
            if (balls[i].target == null) {
                int x = left + (int) ((long) balls[i].x * scale >> 16);
                int y = top + (int) ((long) balls[i].z * scale >> 16);
                g.setColor(BALL_COLOURS[i]);
                g.fillArc(x - radius, y - radius, 2 * radius, 2 * radius, 0, 360);
                // the stripes: a white spot on the colour
                if (i > 8) {
                    g.setColor(0xFFFFFF);
                    g.fillArc(x - radius / 2, y - radius / 2, radius, radius, 0, 360);
                }
            }
        }
        // the window's status text, which update case 124 puts in its ticker (slots[16])
        ScriptRunner message = (ScriptRunner) ((GameEntity) window.slots[16]).slots[7];
        if (message != null) {
            Font font = Font.getDefaultFont();
            short lineHeight = (short) (font.getHeight() + 2);
            short y = (short) (target.colour + height - lineHeight);
            int length = strlen(message.data);
            ScriptRunner.fillClippedRect(target.mode, y, (short) width, lineHeight, 0, 0, 0, target);
            thesimspool.setClip(target.mode, target.colour, width, height, target);
            g.setColor(0xFFFFFF);
            ScriptRunner.drawText(message, target.mode, (short) (y + 1), (short) width, lineHeight, null, (byte) 1, 0, length,
                    (short) font.substringWidth(new String(message.data, 0, length), 0, length), target);
        }
    }

    // the balls' colours: white cue ball, 1..7 solids, black 8, 9..15 the solids' colours again
    // (drawGame marks the stripes)
    private static final int[] BALL_COLOURS = {0xFFFFFF, 0xF0D000, 0x2040C0, 0xD02020, 0x602080, 0xF07000, 0x108030, 0x802010,
        0x101010, 0xF0D000, 0x2040C0, 0xD02020, 0x602080, 0xF07000, 0x108030, 0x802010};

    // Starts a shot: the ball is struck at `speed` (16.16 table widths a second) along the direction
    // (dirX, dirZ) (16.16 unit vector); it slides (state 2), its contacts start anew, the match forgets
    // the last shot's events and the simulation runs again from its clock 0 and its time since the
    // strike 0 (params[1], 16.16 seconds) (DataReader.advance runs it while `enabled` is 0).
    public static void strike(int index, int dirX, int dirZ, int speed, GameEntity simulation) {
        GameEntity table = (GameEntity) ((GameEntity) simulation.slots[10]).slots[5];
        Sprite ball = ((Sprite[]) table.slots[0])[index];
        // speed times the unit direction gives the velocity; speed must be 16.16.
        ball.velX = (int) ((long) dirX * speed >> 16);
        ball.velZ = (int) ((long) dirZ * speed >> 16);
        ball.state = 2;
        notifyState(ball);
        // The ball's pairs in the pair table are freed.
        ScriptRunner.clearColumn(index, simulation);
        reset((GameEntity) simulation.slots[10]);
        setClock(0, simulation);
        simulation.params[1] = 0;
        // enabled 0 lets DataReader.advance run the shot until updateBodies stops.
        simulation.enabled = 0;
    }

    // Judges a shot as eight-ball once its balls rest (DataReader.advance). The shot record
    // (match.slots[6], type 12) holds the balls that dropped (slots[0]) and how many (params[2]),
    // whether one of the shooter's group went in (`layer`, ScriptRunner.applyStateCheck), the first
    // ball the cue ball hit (params[0]), the cushions hit after it (params[6]) and whether the
    // shooter was on the black (`mode`). The shooter is player match.params[1] (0 or 1), his group
    // the cue's params[0] (-1 while the table is open). A foul (cue ball potted 1, no ball hit 4,
    // wrong ball first 0x10, no cushion and nothing potted 8) or a miss passes the turn, a foul
    // with the cue ball in hand (thesimspool.switchState 170); after the break, a pot on an open
    // table gives the shooter the group that went in (both: that of the ball hit first). The black
    // ends the frame (stage 2, match.params[2]): won by a shooter who was on it and fouled not,
    // else lost; the record's flags 4 and 8 tell update 139, the statistics (holder slot 8, the
    // game's row) count it, played and won by player 0. The status bits (match.params[6]) say it.
    public static void judge(GameEntity match) {
        GameEntity record = (GameEntity) match.slots[6];
        GameEntity cue = (GameEntity) match.slots[3];
        boolean[] potted = (boolean[]) record.slots[0];
        int first = record.params[0];
        int player = match.params[1];
        int foul = 0;
        if (potted[0]) {
            // Only one foul code is kept: the first that applies in this order.
            foul = 1;
        } else if (first == 0) {
            // No first ball means the cue ball hit nothing; index 0 is the cue ball itself and is
            // never a first ball.
            foul = 4;
        } else if (!ScriptRunner.isLegalBall(first, record)) {
            foul = 0x10;
        } else if (record.params[2] == 0 && record.params[6] == 0) {
            // Nothing potted (params[2] 0) and no cushion after the contact (params[6] 0).
            foul = 8;
        }
        if (potted[8]) {
            // record.mode not 0: the shooter was on the black.
            boolean won = record.mode != 0 && foul == 0;
            record.params[1] |= won ? 4 : 8;
            match.params[2] = 2;
            // the status text names the shooter by the cue's params[0] (ScriptRunner.getSize)
            cue.params[0] = player;
            match.params[6] = won ? 0x100 : 0x200;
            GameEntity stats = holderSlot(8);
            int row = ScriptRunner.findBaseValue(match);
            ((int[]) stats.slots[2])[row]++;
            // Counted as a win of player 0: player 0 won, or player 1 shot the black and lost.
            if (won == (player == 0)) {
                ((int[]) stats.slots[3])[row]++;
            }
            return;
        }
        // Stage 0 is the break. After it, a clean pot on an open table takes a group.
        if (foul == 0 && cue.params[0] == -1 && match.params[2] != 0) {
            int[] count = new int[3];
            for (int i = 1; i < 16; i++) {
                if (potted[i]) {
                    count[DataReader.groupOf(i)]++;
                }
            }
            if (count[0] + count[1] > 0) {
                // With one group in, the shooter gets that one; with both, he gets the group of
                // the first ball hit.
                cue.params[0] = count[1] == 0 ? 0 : count[0] == 0 ? 1 : DataReader.groupOf(first);
            }
        }
        // Stage 1: the game is past the break.
        match.params[2] = 1;
        // A foul, or no ball of the shooter's own group in, passes the turn.
        if (foul != 0 || record.layer == 0) {
            match.params[1] = 1 - player;
            if (cue.params[0] != -1) {
                // The cue's params[0] is the shooter's group, so it turns to the other group with
                // the turn; while the table is open it stays -1.
                cue.params[0] = 1 - cue.params[0];
            }
        }
        // 0x4000: a shot without a foul.
        match.params[6] = foul != 0 ? foul : 0x4000;
    }

    // A new game: the match's state index (params[9]) starts again, with no key held (params[4]).
    public static void updateBounds(GameEntity match) {
        match.params[4] = 0;
        match.params[9] = -1;
    }

    // After a new entry: the list has one chosen once it has entries, and is drawn again.
    public static void updateList(GameEntity list) {
        if (list.params[2] < 0 && list.params[1] > 0) {
            list.params[2] = 0;
        }
        refresh(list);
    }

    // A window attached to the screen takes input again.
    public static void updateSlots(GameEntity window) {
        Sprite.setActiveFlag(true, window);
    }

    // Writes a record (type 51): its length, then its bytes; it is saved now.
    public static void writeEntry(GameEntity stream, GameEntity record) {
        byte[] data = (byte[]) record.slots[0];
        // The length comes first, as readEntry expects.
        writeInt(data.length, stream);
        for (int i = 0; i < data.length; i++) {
            thesimspool.writeByte(data[i], stream);
        }
        record.params[1] &= ~0x4000000;
    }

    public static void writeInt(int value, GameEntity stream) {
        // The high half comes first, so the int is written big-endian.
        ScriptRunner.writeShort((short) (value >> 16), stream);
        ScriptRunner.writeShort((short) value, stream);
    }

    // The value that follows `key` (such as "MG_BUYURI_") in the bytes; empty without the key.
    public static ScriptRunner writeParsed(byte[] bytes, ScriptRunner key) {
        int keyLength = strlen(key.data);
        int length = strlen(bytes);
        ScriptRunner value = new ScriptRunner();
        // The first place where the whole key matches wins. A key longer than the bytes finds
        // nothing, and the value stays empty.
        for (int i = 0; i + keyLength <= length; i++) {
            int matched = 0;
            while (matched < keyLength && bytes[i + matched] == key.data[matched]) {
                matched++;
            }
            if (matched == keyLength) {
                Sprite.load(bytes, i + keyLength, length - i - keyLength, value);
                break;
            }
        }
        return value;
    }

    // Full screen on or off for the game's canvas (`shown`: whether it is on screen now).
    public static void setFullScreen(boolean fullScreen, boolean shown) {
        thesimspool.display.setFullScreenMode(fullScreen);
    }

    public static void copy(ScriptRunner source, ScriptRunner target) {
        int length = strlen(source.data);
        byte[] bytes = new byte[length + 1];
        System.arraycopy(source.data, 0, bytes, 0, length);
        target.data = bytes;
    }

    // Sets the entity's enabled flag.
    public static void applyAction(int flag, GameEntity entity) {
        entity.enabled = (short) flag;
    }

    // Draws the part (sourceX, sourceY, width, height) of the image at (x, y) from the target's
    // origin, mirrored across / upside down, clipped to the target's area.
    public static void drawClipped(GameEntity image, short x, short y, short sourceX, short sourceY, short width, short height, boolean mirrorX, boolean mirrorY, GameEntity target) {
        int left = x + target.state;
        int top = y + target.selected;
        int clipLeft = left > target.mode ? left : target.mode;
        int clipTop = top > target.colour ? top : target.colour;
        // right and bottom are the nearer of the image's far edge and the target's.
        int right = left + width < target.mode + target.layer ? left + width : target.mode + target.layer;
        int bottom = top + height < target.colour + target.highlight ? top + height : target.colour + target.highlight;
        // Nothing of the image lies inside the target.
        if (right <= clipLeft || bottom <= clipTop) {
            return;
        }
        // With both mirrors the transform is 3, TRANS_ROT180, which flips both ways.
        thesimspool.setClip(clipLeft, clipTop, right - clipLeft, bottom - clipTop, target);
        // TRANS_MIRROR (2) flips across, TRANS_MIRROR_ROT180 (1) upside down
        int transform = (mirrorX ? 2 : 0) ^ (mirrorY ? 1 : 0);
        ((Graphics) target.slots[2]).drawRegion(ScriptRunner.getImage(image), sourceX, sourceY, width, height, transform, left, top, Graphics.TOP | Graphics.LEFT);
    }

    // Before a pause: bit i set when the clip of sound channel i is playing (its `enabled`).
    public static int capture(GameEntity audio) {
        GameEntity[] channels = (GameEntity[]) audio.slots[1];
        int playing = 0;
        for (int i = 0; i < channels.length; i++) {
            GameEntity clip = (GameEntity) ((GameEntity) channels[i].slots[0]).slots[0];
            if (clip != null && clip.enabled != 0) {
                // One bit per channel: at most 32 channels fit.
                playing |= 1 << i;
            }
        }
        return playing;
    }

    // The entity in slot n of the root's holder (type 114).
    private static GameEntity holderSlot(int n) {
        return (GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[n];
    }

    // The entries of the root timeline.
    private static Vector timeline() {
        return (Vector) ((GameEntity) ScriptRunner.getRoot().slots[6]).slots[0];
    }

    // The list a window's keys move in: its slots[18] (a purchase pane's: the links it offers, its
    // slots[7]; the game screen's at the end of the frame, state 13: the menu context's), or null
    // when it has none.
    private static GameEntity listOf(GameEntity window) {
        if (window.tick == 162) {
            return (GameEntity) window.slots[7];
        }
        if (window.tick == 124) {
            return window.params[5] == 13 ? (GameEntity) holderSlot(5).slots[0] : null;
        }
        // A window with fewer than 19 slots has no list.
        if (window.slots.length > 18 && window.slots[18] != null
                && ScriptRunner.hasAncestor(((GameEntity) window.slots[18]).tick, (short) 78)) {
            return (GameEntity) window.slots[18];
        }
        return null;
    }

    // The Player of a sound channel (type 110 holding a type 104 holding the clip), or null.
    private static Player playerOf(GameEntity channel) {
        GameEntity clip = (GameEntity) ((GameEntity) channel.slots[0]).slots[0];
        return clip != null ? (Player) clip.slots[2] : null;
    }

    // The cushions (the table's edges 0..3: left, right, top, bottom, body ids 16..19) turn back a
    // ball that touches one and runs into it: the part of its velocity across the cushion
    // (ScriptRunner.projectVector) turns round. In front of a pocket (ScriptRunner.getEdgeZone) there
    // is no cushion: a ball whose centre crosses the pocket's mouth (addSegment) drops into it.
    // The pair table (solver slots[14], row = the higher id) holds 0 while a pair's contact has been
    // answered and 0xFFFF0000 once they are apart (ScriptRunner.clearColumn frees a ball's pairs).
    // The match's shot record (slots[6]) counts the cushions hit once the cue ball has hit a ball
    // (params[6]) and takes each ball that drops (ScriptRunner.applyStateCheck); the match keeps the
    // time it dropped (slots[13], by ball) and the pocket's kind (slots[12]) for the replay's sound.
    private static void hitCushion(int index, Sprite ball, GameEntity table, GameEntity simulation) {
        int zone = ScriptRunner.getEdgeZone(ball.x, ball.z, table);
        int[][] pairs = (int[][]) simulation.slots[14];
        GameEntity match = (GameEntity) simulation.slots[10];
        GameEntity record = (GameEntity) match.slots[6];
        if (zone != 7) {
            Sprite pocket = ((Sprite[]) table.slots[2])[zone];
            int[] mouth = pocket.buffer;
            // outward normal of the mouth: towards the hole
            long across = (long) (mouth[3] - mouth[1]) * (pocket.centerX - mouth[0]) - (long) (mouth[2] - mouth[0]) * (pocket.centerY - mouth[1]);
            // across and side are cross products with the mouth's line: across tells which side
            // the hole is on, side which side the ball's centre is on.
            long side = (long) (mouth[3] - mouth[1]) * (ball.x - mouth[0]) - (long) (mouth[2] - mouth[0]) * (ball.z - mouth[1]);
            // The same sign, or the centre on the line, means the centre has crossed the mouth. A
            // hole on the mouth's line (across 0) falls back to outside.
            if (across == 0 ? outside(ball, table) : (side > 0) == (across > 0) || side == 0) {
                ball.target = pocket;
                ball.moving = false;
                ball.velX = 0;
                ball.velY = 0;
                ball.velZ = 0;
                ball.spinX = 0;
                ball.spinY = 0;
                ball.spinZ = 0;
                ball.state = 1;
                // The ball goes to the hole's centre and keeps its height.
                Sprite.moveSprite(pocket.centerX, ball.y, pocket.centerY, ball);
                ScriptRunner.clearColumn(index, simulation);
                ScriptRunner.applyStateCheck(ball, record);
                ((int[]) match.slots[13])[index] = simulation.params[1];
                ((int[]) match.slots[12])[index] = pocket.kind;
            }
            // Near a pocket no cushion is tested.
            return;
        }
        Sprite[] edges = (Sprite[]) table.slots[1];
        GameEntity along = (GameEntity) simulation.slots[4];
        GameEntity rest = (GameEntity) simulation.slots[5];
        for (int side = 0; side < 4; side++) {
            Sprite edge = edges[side];
            int gap;
            int normalX = 0;
            int normalZ = 0;
            if (side < 2) {
                gap = side == 0 ? ball.x - edge.position : edge.position - ball.x;
                normalX = side == 0 ? 65536 : -65536;
            } else {
                gap = side == 2 ? ball.z - edge.position : edge.position - ball.z;
                normalZ = side == 2 ? 65536 : -65536;
            }
            int id = 16 + side;
            // 2114 is one radius: farther off, the ball is apart from the cushion, and its pair
            // says so.
            if (gap >= 2114) {
                pairs[id][index] = 0xFFFF0000;
                continue;
            }
            // pushed back onto the table
            if (side == 0) {
                // A ball in the cushion is put back one radius from the line, just touching it.
                ball.x = edge.position + 2114;
            } else if (side == 1) {
                ball.x = edge.position - 2114;
            } else if (side == 2) {
                ball.z = edge.position + 2114;
            } else {
                ball.z = edge.position - 2114;
            }
            ScriptRunner.projectVector(ball.velX, ball.velZ, normalX, normalZ, along, rest, null);
            // The ball bounces only while it moves into the cushion (velocity against the inward
            // normal) and its contact is not answered yet (pair not 0). A ball already moving away
            // keeps its velocity.
            if (pairs[id][index] != 0 && (long) ball.velX * normalX + (long) ball.velZ * normalZ < 0) {
                // The part across the cushion turns round: rest - along.
                ball.velX = rest.params[0] - along.params[0];
                ball.velZ = rest.params[2] - along.params[2];
                pairs[id][index] = 0;
                // struck again: integrateBody lets it slide until it rolls
                ball.state = 2;
                // Cushions count only after the cue ball has hit a ball (params[0] not 0).
                if (record.params[0] != 0) {
                    record.params[6]++;
                }
            }
        }
    }

    // Whether the ball's centre is off the table (beyond the cushions' lines).
    private static boolean outside(Sprite ball, GameEntity table) {
        Sprite[] edges = (Sprite[]) table.slots[1];
        return ball.x < edges[0].position || ball.x > edges[1].position || ball.z < edges[2].position || ball.z > edges[3].position;
    }

    // Two balls in play that touch (centres closer than two radii, ScriptRunner.approximateSqrt) and
    // close in swap the parts of their velocities along the line of centres (projectVector); their
    // pair in the pair table says the contact is answered until they part. The first ball the cue
    // ball hits goes into the shot record (params[0]; 0 while it has hit none).
    private static void collide(Sprite[] balls, GameEntity simulation) {
        GameEntity match = (GameEntity) simulation.slots[10];
        GameEntity record = (GameEntity) match.slots[6];
        GameEntity along1 = (GameEntity) simulation.slots[4];
        GameEntity rest1 = (GameEntity) simulation.slots[5];
        GameEntity along2 = (GameEntity) simulation.slots[6];
        GameEntity rest2 = (GameEntity) simulation.slots[7];
        int[][] pairs = (int[][]) simulation.slots[14];
        for (int i = 0; i < balls.length; i++) {
            Sprite a = balls[i];
            if (a.target != null) {
                continue;
            }
            for (int j = i + 1; j < balls.length; j++) {
                Sprite b = balls[j];
                // A pair in which neither ball moves cannot start a contact.
                if (b.target != null || !a.moving && !b.moving) {
                    continue;
                }
                int dx = b.x - a.x;
                int dz = b.z - a.z;
                // A cheap box test before the root: two radii apart on either axis.
                if (dx >= 4228 || dx <= -4228 || dz >= 4228 || dz <= -4228) {
                    pairs[j][i] = 0xFFFF0000;
                    continue;
                }
                // sixteen times the distance: near 1.0, where approximateSqrt iterates to the root
                int far = (int) ((long) dx * dx >> 8) + (int) ((long) dz * dz >> 8);
                int distance = ScriptRunner.approximateSqrt(far, simulation) >> 4;
                // A distance of 0 would divide by zero below, so such a pair is left alone.
                if (distance >= 4228 || distance == 0) {
                    pairs[j][i] = 0xFFFF0000;
                    continue;
                }
                // Skipped when the contact is already answered (0) or the balls move apart
                // (relative velocity along dx, dz not negative).
                if (pairs[j][i] == 0 || (long) (b.velX - a.velX) * dx + (long) (b.velZ - a.velZ) * dz >= 0) {
                    continue;
                }
                int normalX = (int) (((long) dx << 16) / distance);
                int normalZ = (int) (((long) dz << 16) / distance);
                ScriptRunner.projectVector(a.velX, a.velZ, normalX, normalZ, along1, rest1, null);
                ScriptRunner.projectVector(b.velX, b.velZ, normalX, normalZ, along2, rest2, null);
                // Equal masses: each ball takes the other's part along the line and keeps its own
                // across it.
                a.velX = along2.params[0] + rest1.params[0];
                a.velZ = along2.params[2] + rest1.params[2];
                b.velX = along1.params[0] + rest2.params[0];
                b.velZ = along1.params[2] + rest2.params[2];
                a.moving = true;
                b.moving = true;
                a.state = 2;
                b.state = 2;
                pairs[j][i] = 0;
                // The cue ball is index 0, so it is always `a`; j is the ball it hit first.
                if (i == 0 && record.params[0] == 0) {
                    record.params[0] = j;
                    // the match's first event, for the replay's sound: a ball hit (kind 0)
                    ((int[]) match.slots[9])[0] = simulation.params[1];
                    ((int[]) match.slots[8])[0] = 0;
                }
            }
        }
    }
}
