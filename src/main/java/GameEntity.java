/*
 * Builds the records the program works with. Every constructor first calls ScriptRunner.allocate
 * with a kind code and three sizes, then fills the public slots, params and counters arrays and
 * some short fields in the layout that kind uses. The trailing type argument picks the layout, and
 * the overload picks which inputs it takes; several overloads ignore type. Many kinds nest further
 * GameEntity instances of other kinds, so one call can build a whole tree. Some kinds hand this to
 * helpers in Sprite, GameCanvas, DataReader, ScriptRunner and thesimspool, or write into the
 * shared root or thesimspool.world.
 */
import java.util.Vector;

/**
 * The class declares only fields and constructors, so all behaviour on an instance comes from the
 * static helpers it is passed to or stored in.
 */
public final class GameEntity {
    /**
     * Object references whose meaning depends on the kind: arrays, nested GameEntity instances,
     * ScriptRunner, Sprite, String or Vector objects. A cast on read, such as (GameEntity[])
     * slots[4], only holds if the same kind stored that type at that index.
     */
    public Object[] slots;
    /**
     * Integer values for the kind. In every branch shown, the params indices written stay below
     * the fourth argument given to allocate; for example, kind 156 passes 12 and writes params[0]
     * through params[11].
     */
    public int[] params;
    /**
     * Short values for sprite-like kinds. The indices written stay below the third allocate
     * argument; for example, kind 78 passes 4 and writes counters[1] and counters[3].
     */
    public short[] counters;
    /**
     * Named short fields reused per kind with different meanings. selected is set to -1 by most
     * kinds that call Sprite.init, enabled holds the flag of kind 101 and is 1 for many small
     * kinds, and kind 9 sets mode and colour to 255.
     */
    public short selected, enabled, layer, state, mode, tick, colour, highlight, offsetX;

    // type 0 holds a ball (its number and kind), 191 a list, any other type a buffer of the given size
    public GameEntity(int first, int second, int type) {
        // The two nested checks route 191 to createList and every other non-zero value to the kind
        // 83 buffer, and both of those branches return early. The ball setup at the bottom
        // therefore runs only for type 0, and an unknown type never fails here.
        if (type != 0) {
            if (type != 191) {
                // Buffer layout: second is kept in params[0], and slots[0] gets an int array of
                // first entries, left null when first is 0. A negative first throws
                // NegativeArraySizeException. For example, (10, 5, 83) gives params[0] = 5 and an
                // int[10]. Case 83 of the one-argument constructor builds the same kind with
                // params[0] = 32 and no array.
                ScriptRunner.allocate((short) 83, 1, 0, 2, this);
                slots[0] = null;
                params[0] = second;
                if (first != 0) {
                    slots[0] = new int[first];
                }
                return;
            }
            // Same kind and same createList call as case 191 of the one-argument constructor,
            // which passes 0 and 32; here the caller's two values go straight to createList.
            ScriptRunner.allocate((short) 191, 1, 0, 0, this);
            ScriptRunner.createList(first, second, this);
            return;
        }
        // Ball layout: five params and no slots. Case 169 of the parent constructor builds sixteen
        // of these, one per index, with the ball number in params[0] and the kind in params[1].
        // params[2] and params[4] are left as allocate set them.
        ScriptRunner.allocate((short) 0, 0, 0, 5, this);
        // state starts at 1 and params[3] at 7 for every ball, whatever its number and kind.
        state = 1;
        params[0] = first;
        params[1] = second;
        params[3] = 7;
    }

    /**
     * Several type values share one kind code: 28, 89 and 196 all allocate 28; 31, 74 and 198
     * allocate 74; 58, 111 and 131 allocate 111; 90, 169 and 209 allocate 90. Likewise 35 and 45
     * give 35, 41 and 112 give 41, 54, 71 and 189 give 54, 108 and 124 give 108, and any unlisted
     * type gives kind 210. Other constructors map some of these same numbers to different kinds.
     */
    public GameEntity(int type) {
        switch (type) {
            case 1:
                ScriptRunner.allocate((short) 1, 1, 0, 0, this);
                break;
            case 2:
                ScriptRunner.allocate((short) 2, 0, 0, 0, this);
                break;
            case 3:
                // Sprite.init runs before selected and the slots are set, and GameCanvas.add comes
                // last. The entity is therefore handed to the canvas with both ScriptRunner slots
                // and the 20-int table already in place.
                ScriptRunner.allocate((short) 3, 9, 7, 5, this);
                Sprite.init(this);
                selected = -1;
                slots[8] = new int[20];
                slots[6] = new ScriptRunner();
                slots[5] = new ScriptRunner();
                GameCanvas.add(this);
                break;
            case 4:
                ScriptRunner.allocate((short) 4, 1, 0, 0, this);
                // Two ints, both left at 0. Case 123 and the boolean type-131 constructor embed
                // entities of this kind.
                slots[0] = new int[2];
                for (int i = 0; i < ((int[]) slots[0]).length; i++) {
                    ((int[]) slots[0])[i] = 0;
                }
                break;
            case 6: {
                // slots[1] and slots[2] are cleared before the nested entity is built, then
                // replaced by a 67-entity array and a 67-int array of matching length. The nested
                // slots[0] goes through the ScriptRunner constructor with type 57, so it gets the
                // kind 57 layout holding a copy of the appended name.
                ScriptRunner.allocate((short) 6, 3, 0, 0, this);
                slots[1] = null;
                slots[2] = null;
                ScriptRunner empty = new ScriptRunner();
                slots[0] = new GameEntity(Sprite.append(GameCanvas.encodeString("gamelib").data, empty), 57);
                slots[1] = new GameEntity[67];
                slots[2] = new int[67];
                break;
            }
            case 9: {
                ScriptRunner.allocate((short) 9, 2, 0, 0, this);
                slots[1] = null;
                // mode is set to 255 and then copied into colour, so both end at 255. The entity
                // stores itself in thesimspool.world.slots[4] before its one-element list is
                // built, so that shared slot already points here while the nested kind 110 and 104
                // entities are constructed.
                mode = 255;
                slots[0] = new GameEntity(62);
                colour = mode;
                thesimspool.world.slots[4] = this;
                GameEntity[] list = new GameEntity[1];
                for (int i = 0; i < 1; i++) {
                    list[i] = new GameEntity(110);
                }
                slots[1] = list;
                break;
            }
            case 10:
                // Kinds 10, 23, 58/111/131, 120, 135, 149, 162, 164, 166 and 188 all pass 1 to
                // setupWindow, while 11, 138 and 142 pass 0. Within each group they differ only in
                // kind code and allocated sizes.
                ScriptRunner.allocate((short) 10, 19, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 11:
                // slots[19] is written after setupWindow, so once the constructor returns it holds
                // a 14-entry ScriptRunner array of nulls; case 138 leaves it null instead.
                ScriptRunner.allocate((short) 11, 20, 0, 9, this);
                thesimspool.setupWindow(0, this);
                slots[19] = new ScriptRunner[14];
                for (int i = 0; i < ((ScriptRunner[]) slots[19]).length; i++) {
                    ((ScriptRunner[]) slots[19])[i] = null;
                }
                break;
            case 14:
                // params[1] starts at -1, and slots[0] holds a full kind 38 entity, which in turn
                // builds a kind 52 child, so one call creates three entities.
                ScriptRunner.allocate((short) 14, 1, 0, 2, this);
                params[0] = 0;
                params[1] = -1;
                slots[0] = new GameEntity(38);
                break;
            case 15:
                // Kinds 15, 16, 28, 70, 80, 82, 86 and 194 share this shape: allocate, then
                // setupPanel, with no further fields set here.
                ScriptRunner.allocate((short) 15, 19, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 16:
                ScriptRunner.allocate((short) 16, 19, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 18:
                ScriptRunner.allocate((short) 18, 2, 0, 1, this);
                break;
            case 19:
                // Kinds 19 and 203 take the same menu path with identical sizes and differ only in
                // kind code.
                ScriptRunner.allocate((short) 19, 19, 0, 12, this);
                thesimspool.setupMenu(this);
                break;
            case 20:
                ScriptRunner.allocate((short) 20, 0, 0, 0, this);
                break;
            case 22:
                // The child kind 47 entity gets a back reference to this in its slots[4], which
                // exists because kind 47 allocates five slots. Case 143 links the same way through
                // slots[0].
                ScriptRunner.allocate((short) 22, 5, 0, 0, this);
                slots[4] = new GameEntity(47);
                ((GameEntity) slots[4]).slots[4] = this;
                break;
            case 23:
                ScriptRunner.allocate((short) 23, 22, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 25:
                ScriptRunner.allocate((short) 25, 2, 0, 0, this);
                break;
            case 26:
                ScriptRunner.allocate((short) 26, 0, 0, 1, this);
                params[0] = 0;
                break;
            case 27:
                // Kinds 27, 46, 59, 73, 148, 160 and 199 share this layout: one slot cleared to
                // null, three params, and params[1] = 17.
                ScriptRunner.allocate((short) 27, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 28:
            case 89:
            case 196:
                ScriptRunner.allocate((short) 28, 18, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 29:
                // Kinds 29, 55, 56, 65, 98, 118, 127, 133, 151, 163, 195 and 204 share this
                // one-param layout with enabled = 1, and kind 68 is the same with three params.
                // Case 12 of the parent constructor picks one of these kinds from a looked-up
                // index.
                ScriptRunner.allocate((short) 29, 0, 0, 1, this);
                enabled = 1;
                break;
            case 30:
                // Kinds 30, 47 and 54 (also reached by types 71 and 189) allocate one counter,
                // call Sprite.init and then set selected to -1. Because selected is set last, -1
                // replaces any value init left there.
                ScriptRunner.allocate((short) 30, 5, 1, 0, this);
                Sprite.init(this);
                selected = -1;
                break;
            case 31:
            case 74:
            case 198:
                ScriptRunner.allocate((short) 74, 0, 0, 0, this);
                break;
            case 32:
                ScriptRunner.allocate((short) 32, 0, 0, 0, this);
                break;
            case 33:
                ScriptRunner.allocate((short) 33, 0, 0, 0, this);
                break;
            case 34:
                ScriptRunner.allocate((short) 34, 0, 0, 1, this);
                params[0] = 0;
                break;
            case 35:
            case 45:
                // params[0] starts at -1 for both type 35 and type 45. The GameEntity(source,
                // value, type) constructor builds kind 45 differently.
                ScriptRunner.allocate((short) 35, 1, 0, 1, this);
                params[0] = -1;
                break;
            case 36:
                ScriptRunner.allocate((short) 36, 0, 0, 0, this);
                break;
            case 37:
                ScriptRunner.allocate((short) 37, 0, 0, 0, this);
                break;
            case 38:
                // Builds the largest single-type layout. It sets four null child entries in
                // slots[4] and paired tables of 20 ints (slots 10 and 11), 50 ints (slots 9 and 8)
                // and 16 ints (slots 13 and 12), with slots 9 and 13 from GameCanvas.allocInts. It
                // also puts a kind 52 child in slots[7] and gives several params starting values.
                // GameCanvas.reset runs last, after all of these are set.
                ScriptRunner.allocate((short) 38, 14, 0, 10, this);
                slots[4] = new GameEntity[4];
                slots[10] = new int[20];
                slots[11] = new int[20];
                slots[9] = GameCanvas.allocInts(50);
                slots[8] = new int[50];
                slots[13] = GameCanvas.allocInts(16);
                slots[12] = new int[16];
                params[9] = -1;
                params[3] = 2;
                params[7] = 2;
                layer = 1;
                params[4] = 0;
                params[6] = 128;
                enabled = 1;
                slots[7] = new GameEntity(52);
                for (int i = 0; i < 4; i++) {
                    ((GameEntity[]) slots[4])[i] = null;
                }
                GameCanvas.reset(this);
                break;
            case 40:
                ScriptRunner.allocate((short) 40, 0, 0, 0, this);
                break;
            case 41:
            case 112:
                ScriptRunner.allocate((short) 41, 0, 0, 0, this);
                break;
            case 42:
                // Sixteen ScriptRunner entries, all null. Type 124 of the parent constructor keeps
                // one of these in its slots[8].
                ScriptRunner.allocate((short) 42, 4, 0, 0, this);
                slots[1] = new ScriptRunner[16];
                for (int i = 0; i < ((ScriptRunner[]) slots[1]).length; i++) {
                    ((ScriptRunner[]) slots[1])[i] = null;
                }
                break;
            case 43:
                // slots[0] is not built here but taken from the root.
                // ScriptRunner.getRoot().slots[1] must already be a non-empty GameEntity array, or
                // the cast or index throws. highlight is set before the full-screen call, which
                // passes thesimspool.isCanvasShown() as its second argument.
                ScriptRunner.allocate((short) 43, 2, 0, 0, this);
                slots[1] = new GameEntity(103);
                slots[0] = ((GameEntity[]) ScriptRunner.getRoot().slots[1])[0];
                highlight = 1;
                GameCanvas.setFullScreen(true, thesimspool.isCanvasShown());
                break;
            case 46:
                ScriptRunner.allocate((short) 46, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 47:
                ScriptRunner.allocate((short) 47, 5, 1, 0, this);
                Sprite.init(this);
                selected = -1;
                break;
            case 48:
                ScriptRunner.allocate((short) 48, 0, 0, 0, this);
                break;
            case 50:
                // Two short[][] tables of two rows each, with every row null. Type 124 of the
                // parent constructor puts two of these in its slots[14].
                ScriptRunner.allocate((short) 50, 9, 0, 1, this);
                slots[8] = new short[2][];
                slots[7] = new short[2][];
                params[0] = 0;
                for (int i = 0; i < ((short[][]) slots[8]).length; i++) {
                    ((short[][]) slots[8])[i] = null;
                }
                for (int i = 0; i < ((short[][]) slots[7]).length; i++) {
                    ((short[][]) slots[7])[i] = null;
                }
                break;
            case 52:
                ScriptRunner.allocate((short) 52, 1, 0, 7, this);
                // The long cast is needed: 76677 * 76677 = 5,879,362,329, which is beyond int
                // range. Shifting that right by 16 gives 89711, which fits. Sprite.update runs
                // after all five params are set.
                params[0] = (int) ((long) 76677 * 76677 >> 16);
                params[2] = 321;
                params[1] = 792;
                params[3] = 0;
                params[4] = 0;
                Sprite.update(this);
                break;
            case 53:
                // Kinds 53, 77 and 153 differ only in kind code and slot count, and each ends with
                // Sprite.reset.
                ScriptRunner.allocate((short) 53, 1, 0, 0, this);
                Sprite.reset(this);
                break;
            case 54:
            case 71:
            case 189:
                ScriptRunner.allocate((short) 54, 4, 1, 0, this);
                Sprite.init(this);
                selected = -1;
                break;
            case 55:
                ScriptRunner.allocate((short) 55, 0, 0, 1, this);
                enabled = 1;
                break;
            case 56:
                ScriptRunner.allocate((short) 56, 0, 0, 1, this);
                enabled = 1;
                break;
            case 58:
            case 111:
            case 131:
                ScriptRunner.allocate((short) 111, 21, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 59:
                ScriptRunner.allocate((short) 59, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 60:
                // params[0] starts at 0, and slots[0] holds a kind 171 entity whose three params
                // are 0. Case 157 builds twenty of these.
                ScriptRunner.allocate((short) 60, 3, 0, 1, this);
                params[0] = 0;
                slots[0] = new GameEntity(171);
                break;
            case 62:
                // Four entity entries and four ints of equal length. Case 9 stores one of these in
                // its slots[0].
                ScriptRunner.allocate((short) 62, 2, 0, 1, this);
                slots[0] = new GameEntity[4];
                slots[1] = new int[4];
                break;
            case 65:
                ScriptRunner.allocate((short) 65, 0, 0, 1, this);
                enabled = 1;
                break;
            case 66:
                // Kinds 66 and 161 both call allocState right after allocate. The short[]
                // constructor builds kind 161 the same way and then adds its array.
                ScriptRunner.allocate((short) 66, 2, 0, 1, this);
                ScriptRunner.allocState(this);
                break;
            case 68:
                ScriptRunner.allocate((short) 68, 0, 0, 3, this);
                enabled = 1;
                break;
            case 69:
                // Kinds 69, 75 and 192 call initDefaults and then set params[4] to 1, so that
                // value replaces whatever initDefaults wrote there. Kind 108, reached by types 108
                // and 124, stops after initDefaults.
                ScriptRunner.allocate((short) 69, 7, 0, 6, this);
                ScriptRunner.initDefaults(this);
                params[4] = 1;
                break;
            case 70:
                ScriptRunner.allocate((short) 70, 22, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 72:
                ScriptRunner.allocate((short) 72, 0, 0, 0, this);
                break;
            case 73:
                ScriptRunner.allocate((short) 73, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 75:
                ScriptRunner.allocate((short) 75, 7, 0, 6, this);
                ScriptRunner.initDefaults(this);
                params[4] = 1;
                break;
            case 76:
                ScriptRunner.allocate((short) 76, 0, 0, 0, this);
                // Writes values into the root: indices 20 and 26 get 5, and 22, 23 and 27 get 6.
                // The new entity itself keeps no fields.
                GameCanvas.setSlotValue(20, 5, ScriptRunner.getRoot());
                GameCanvas.setSlotValue(26, 5, ScriptRunner.getRoot());
                GameCanvas.setSlotValue(22, 6, ScriptRunner.getRoot());
                GameCanvas.setSlotValue(23, 6, ScriptRunner.getRoot());
                GameCanvas.setSlotValue(27, 6, ScriptRunner.getRoot());
                break;
            case 77:
                ScriptRunner.allocate((short) 77, 3, 0, 0, this);
                Sprite.reset(this);
                break;
            case 78:
                // counters[1] is written twice, first 1 and then 0, so it ends at 0. counters[3]
                // ends at 1, and params[2] and params[3] at -1.
                ScriptRunner.allocate((short) 78, 8, 4, 4, this);
                Sprite.init(this);
                selected = -1;
                counters[1] = 1;
                params[2] = -1;
                params[3] = -1;
                counters[3] = 1;
                counters[1] = 0;
                break;
            case 80:
                ScriptRunner.allocate((short) 80, 19, 0, 13, this);
                thesimspool.setupPanel(this);
                break;
            case 81:
                // slots[2] and slots[3] start null, slots[1] holds an empty ScriptRunner, and
                // params[4] starts at 0.
                ScriptRunner.allocate((short) 81, 4, 0, 5, this);
                slots[2] = null;
                slots[3] = null;
                params[4] = 0;
                slots[1] = new ScriptRunner();
                break;
            case 82:
                ScriptRunner.allocate((short) 82, 19, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 83:
                ScriptRunner.allocate((short) 83, 1, 0, 2, this);
                slots[0] = null;
                params[0] = 32;
                break;
            case 84:
                ScriptRunner.allocate((short) 84, 2, 0, 2, this);
                // GameCanvas.add is called before params[0] and params[1] are assigned, so the
                // entity is already registered when they get their values.
                GameCanvas.add(this);
                params[1] = -2;
                params[0] = 1998909;
                break;
            case 86:
                ScriptRunner.allocate((short) 86, 19, 0, 7, this);
                thesimspool.setupPanel(this);
                break;
            case 90:
            case 169:
            case 209:
                // Types 90, 169 and 209 all give kind 90 here and are registered with DataReader.
                // The parent constructor gives 169 and 209 their own kinds instead.
                ScriptRunner.allocate((short) 90, 5, 1, 0, this);
                DataReader.register(this);
                break;
            case 92:
                ScriptRunner.allocate((short) 92, 0, 0, 0, this);
                break;
            case 93:
                ScriptRunner.allocate((short) 93, 4, 0, 0, this);
                // Each slot gets a ScriptRunner built from a string encoded by GameCanvas.
                // slots[1], slots[3], slots[2] and slots[0] come from static, wap, wapstatic and
                // NULL.
                slots[1] = new ScriptRunner(GameCanvas.encodeString("static"));
                slots[3] = new ScriptRunner(GameCanvas.encodeString("wap"));
                slots[2] = new ScriptRunner(GameCanvas.encodeString("wapstatic"));
                new ScriptRunner(GameCanvas.encodeString(""));
                slots[0] = new ScriptRunner(GameCanvas.encodeString("NULL"));
                break;
            case 94:
                ScriptRunner.allocate((short) 94, 8, 0, 1, this);
                // Vector(0, 32) starts with capacity 0 and grows by 32 elements each time it
                // fills. Case 182 keeps the same kind of Vector in its slots[0].
                slots[6] = new Vector(0, 32);
                break;
            case 95:
                ScriptRunner.allocate((short) 95, 0, 0, 0, this);
                break;
            case 97:
                // Sprite.init runs first, and offsetX, slots[3] and counters[1] are set after it,
                // so their values are the ones kept.
                ScriptRunner.allocate((short) 97, 6, 3, 1, this);
                Sprite.init(this);
                offsetX = 0;
                slots[3] = new ScriptRunner();
                counters[1] = 1;
                break;
            case 98:
                ScriptRunner.allocate((short) 98, 0, 0, 1, this);
                enabled = 1;
                break;
            case 99:
                ScriptRunner.allocate((short) 99, 9, 6, 2, this);
                // Kinds 99 and 184 both call initRoot. Kind 184 also adds a kind 114 child in
                // slots[9], registers that child with GameCanvas.add, and calls Sprite.start last.
                ScriptRunner.initRoot(this);
                break;
            case 100:
                ScriptRunner.allocate((short) 100, 0, 0, 0, this);
                break;
            case 101:
                ScriptRunner.allocate((short) 101, 3, 0, 0, this);
                // enabled = 0 gives the same result as GameEntity(false, type) for a type that
                // falls to that constructor's last branch.
                enabled = 0;
                break;
            case 102:
                ScriptRunner.allocate((short) 102, 0, 0, 1, this);
                params[0] = -1;
                break;
            case 103:
                ScriptRunner.allocate((short) 103, 2, 0, 0, this);
                break;
            case 104:
                ScriptRunner.allocate((short) 104, 2, 0, 0, this);
                // colour starts at 255. Case 110 wraps one of these in its slots[0].
                colour = 255;
                break;
            case 105:
                ScriptRunner.allocate((short) 105, 1, 0, 0, this);
                slots[0] = new GameEntity(134);
                break;
            case 106:
                ScriptRunner.allocate((short) 106, 10, 5, 7, this);
                // Same as GameEntity(true, 106).
                ScriptRunner.setup(true, this);
                break;
            case 107:
                ScriptRunner.allocate((short) 107, 2, 0, 1, this);
                GameCanvas.add(this);
                break;
            case 108:
            case 124:
                ScriptRunner.allocate((short) 108, 7, 0, 5, this);
                ScriptRunner.initDefaults(this);
                break;
            case 110:
                ScriptRunner.allocate((short) 110, 1, 0, 0, this);
                slots[0] = new GameEntity(104);
                break;
            case 114:
                // Twenty slots and nothing else. Case 184 keeps one of these in slots[9] and
                // registers it with the canvas.
                ScriptRunner.allocate((short) 114, 20, 0, 0, this);
                break;
            case 115:
                ScriptRunner.allocate((short) 115, 4, 0, 0, this);
                // Eight null entities and eight zero ints, in arrays of equal length.
                slots[2] = new GameEntity[8];
                slots[3] = new int[8];
                for (int i = 0; i < ((GameEntity[]) slots[2]).length; i++) {
                    ((GameEntity[]) slots[2])[i] = null;
                }
                for (int i = 0; i < ((int[]) slots[3]).length; i++) {
                    ((int[]) slots[3])[i] = 0;
                }
                break;
            case 116:
                // the draw target: a Graphics in slots[2], its clip in (mode, colour, layer, highlight)
                ScriptRunner.allocate((short) 116, 3, 0, 0, this);
                break;
            case 117:
                // Ten array slots: six int[3], an int[11] in slots[0], an int[12] in slots[1] and
                // a 3 by 3 int table in slots[9]. Sprite.update runs once all ten exist.
                ScriptRunner.allocate((short) 117, 10, 0, 4, this);
                slots[3] = new int[3];
                slots[2] = new int[3];
                slots[4] = new int[3];
                slots[6] = new int[3];
                slots[7] = new int[3];
                slots[5] = new int[3];
                slots[0] = new int[11];
                slots[9] = new int[3][3];
                slots[8] = new int[3];
                slots[1] = new int[12];
                Sprite.update(this);
                break;
            case 118:
                ScriptRunner.allocate((short) 118, 0, 0, 1, this);
                enabled = 1;
                break;
            case 119:
                ScriptRunner.allocate((short) 119, 0, 0, 0, this);
                break;
            case 120:
                ScriptRunner.allocate((short) 120, 19, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 121:
                ScriptRunner.allocate((short) 121, 0, 0, 0, this);
                break;
            case 123:
                // Sets up boolean[4] and int[4] arrays, params[0] = 6, a kind 4 pair in slots[2]
                // and an empty ScriptRunner in slots[3]. GameCanvas.register is called last. Case
                // 183 builds four of these.
                ScriptRunner.allocate((short) 123, 5, 0, 8, this);
                slots[0] = new boolean[4];
                slots[4] = new int[4];
                params[0] = 6;
                slots[2] = new GameEntity(4);
                slots[3] = new ScriptRunner();
                GameCanvas.register(this);
                break;
            case 125:
                ScriptRunner.allocate((short) 125, 1, 0, 0, this);
                break;
            case 127:
                ScriptRunner.allocate((short) 127, 0, 0, 1, this);
                enabled = 1;
                break;
            case 129:
                ScriptRunner.allocate((short) 129, 3, 0, 0, this);
                slots[2] = null;
                slots[0] = null;
                break;
            case 132:
                ScriptRunner.allocate((short) 132, 3, 1, 0, this);
                Sprite.init(this);
                break;
            case 133:
                ScriptRunner.allocate((short) 133, 0, 0, 1, this);
                enabled = 1;
                break;
            case 134:
                ScriptRunner.allocate((short) 134, 3, 0, 0, this);
                // slots[1] holds an empty String and slots[0] null. Case 105 nests one of these in
                // its slots[0].
                slots[1] = new String();
                slots[0] = null;
                break;
            case 135:
                ScriptRunner.allocate((short) 135, 19, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 136:
                ScriptRunner.allocate((short) 136, 0, 0, 0, this);
                break;
            case 137:
                ScriptRunner.allocate((short) 137, 0, 0, 0, this);
                break;
            case 138:
                // slots[19] is set after setupWindow, so it is null when the constructor returns.
                ScriptRunner.allocate((short) 138, 20, 0, 11, this);
                thesimspool.setupWindow(0, this);
                slots[19] = null;
                break;
            case 140:
                ScriptRunner.allocate((short) 140, 0, 0, 0, this);
                break;
            case 141:
                ScriptRunner.allocate((short) 141, 0, 0, 0, this);
                break;
            case 142:
                ScriptRunner.allocate((short) 142, 19, 0, 9, this);
                thesimspool.setupWindow(0, this);
                break;
            case 143:
                // slots[1] is cleared first and only replaced by an int[13] after the kind 47
                // child has been linked back through its slots[4].
                ScriptRunner.allocate((short) 143, 2, 0, 5, this);
                slots[1] = null;
                params[0] = 0;
                slots[0] = new GameEntity(47);
                ((GameEntity) slots[0]).slots[4] = this;
                slots[1] = new int[13];
                break;
            case 144:
                ScriptRunner.allocate((short) 144, 2, 0, 0, this);
                Sprite.init(this);
                break;
            case 145:
                ScriptRunner.allocate((short) 145, 0, 0, 0, this);
                break;
            case 147:
                ScriptRunner.allocate((short) 147, 6, 2, 5, this);
                DataReader.register(this);
                params[3] = 0;
                break;
            case 148:
                ScriptRunner.allocate((short) 148, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 149:
                ScriptRunner.allocate((short) 149, 21, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 150:
                ScriptRunner.allocate((short) 150, 0, 0, 4, this);
                params[0] = 0;
                params[1] = 0;
                params[2] = 0;
                params[3] = 0;
                break;
            case 151:
                ScriptRunner.allocate((short) 151, 0, 0, 1, this);
                enabled = 1;
                break;
            case 152: {
                // Both slots hold kind 177 clips built by the private constructor with depth 4.
                // Each script comes from Sprite.append of a new ScriptRunner(1) or ScriptRunner(2)
                // with the shared base. Each clip takes the array from its own call to
                // Sprite.children(this).
                ScriptRunner.allocate((short) 152, 2, 0, 0, this);
                ScriptRunner empty = new ScriptRunner();
                ScriptRunner base = new ScriptRunner(Sprite.append(GameCanvas.encodeString("a").data, empty));
                slots[0] = new GameEntity(Sprite.append(new ScriptRunner(1).data, base), Sprite.children(this), 4, 177);
                slots[1] = new GameEntity(Sprite.append(new ScriptRunner(2).data, base), Sprite.children(this), 4, 177);
                break;
            }
            case 153:
                ScriptRunner.allocate((short) 153, 2, 0, 0, this);
                Sprite.reset(this);
                break;
            case 154:
                ScriptRunner.allocate((short) 154, 0, 0, 0, this);
                break;
            case 155:
                ScriptRunner.allocate((short) 155, 0, 0, 1, this);
                params[0] = 2;
                break;
            case 156:
                // Writes params[0] through params[11], each to 0, in the order 0, 4, 8, 1, 5, 9,
                // 2, 6, 10, 3, 7, 11. Case 175 of the parent constructor passes two of these to
                // GameCanvas.setIdentity.
                ScriptRunner.allocate((short) 156, 0, 0, 12, this);
                params[0] = 0;
                params[4] = 0;
                params[8] = 0;
                params[1] = 0;
                params[5] = 0;
                params[9] = 0;
                params[2] = 0;
                params[6] = 0;
                params[10] = 0;
                params[3] = 0;
                params[7] = 0;
                params[11] = 0;
                break;
            case 157:
                // slots[1] gets twenty kind 60 entities, each with its own kind 171 child, so one
                // call builds forty-one entities. slots[0] (20 entries) and slots[2] (4 entries)
                // stay as arrays of nulls.
                ScriptRunner.allocate((short) 157, 3, 0, 1, this);
                slots[1] = new GameEntity[20];
                slots[2] = new GameEntity[4];
                slots[0] = new GameEntity[20];
                for (int i = 0; i < 20; i++) {
                    ((GameEntity[]) slots[1])[i] = new GameEntity(60);
                }
                break;
            case 158:
                ScriptRunner.allocate((short) 158, 0, 0, 0, this);
                break;
            case 160:
                ScriptRunner.allocate((short) 160, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 161:
                ScriptRunner.allocate((short) 161, 3, 0, 1, this);
                ScriptRunner.allocState(this);
                break;
            case 162:
                ScriptRunner.allocate((short) 162, 21, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 163:
                ScriptRunner.allocate((short) 163, 0, 0, 1, this);
                enabled = 1;
                break;
            case 164:
                ScriptRunner.allocate((short) 164, 19, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 166:
                ScriptRunner.allocate((short) 166, 19, 0, 9, this);
                thesimspool.setupWindow(1, this);
                break;
            case 168:
                ScriptRunner.allocate((short) 168, 0, 0, 0, this);
                break;
            case 171:
                // Three params, all 0. Other constructors build this same kind from one value
                // copied to all three, from three separate values, or by copying a parent's first
                // three params.
                ScriptRunner.allocate((short) 171, 0, 0, 3, this);
                params[0] = 0;
                params[1] = 0;
                params[2] = 0;
                break;
            case 172:
                ScriptRunner.allocate((short) 172, 2, 0, 0, this);
                break;
            case 173:
                // Division binds tighter than the shift, so params[7] is 2^62 divided by
                // Sprite.cos(16, 0), then shifted right 30. If cos returned 65536, the result
                // would be 2^46 >> 30 = 65536. slots[0] to slots[2] are kind 150 entities with
                // four zero params, slots[3] is a kind 171 point, and Sprite.update runs after all
                // of them are set.
                ScriptRunner.allocate((short) 173, 4, 0, 8, this);
                mode = 1;
                params[6] = Sprite.cos(16, 0);
                params[7] = (int) (4611686018427387904L / Sprite.cos(16, 0) >> 30);
                params[0] = 0;
                params[3] = 0;
                slots[1] = new GameEntity(150);
                slots[2] = new GameEntity(150);
                slots[0] = new GameEntity(150);
                slots[3] = new GameEntity(171);
                params[4] = 0;
                params[5] = 0;
                params[2] = 0;
                params[1] = 0;
                Sprite.update(this);
                break;
            case 174:
                ScriptRunner.allocate((short) 174, 2, 0, 0, this);
                break;
            case 176:
                ScriptRunner.allocate((short) 176, 5, 0, 6, this);
                enabled = 0;
                break;
            case 178: {
                // Every entry is first filled with a kind 102 entity holding -1. Each of the
                // sixteen indices is then replaced exactly once by a kind 102 entity holding a
                // value from 15 down to 0. Index 0 ends with 4, 1 with 5, 2 with 3, 3 with 9, 4
                // with 6, 5 with 7, 6 with 8, 7 with 13, 8 with 15, 9 with 12, 10 with 10, 11 with
                // 1, 12 with 2, 13 with 0, 14 with 11 and 15 with 14. Sprite.update runs after the
                // table is complete.
                ScriptRunner.allocate((short) 178, 1, 0, 0, this);
                GameEntity[] list = new GameEntity[16];
                for (int i = 0; i < 16; i++) {
                    list[i] = new GameEntity(102);
                }
                slots[0] = list;
                ((GameEntity[]) slots[0])[8] = new GameEntity(15, 102);
                ((GameEntity[]) slots[0])[15] = new GameEntity(14, 102);
                ((GameEntity[]) slots[0])[7] = new GameEntity(13, 102);
                ((GameEntity[]) slots[0])[9] = new GameEntity(12, 102);
                ((GameEntity[]) slots[0])[14] = new GameEntity(11, 102);
                ((GameEntity[]) slots[0])[10] = new GameEntity(10, 102);
                ((GameEntity[]) slots[0])[3] = new GameEntity(9, 102);
                ((GameEntity[]) slots[0])[6] = new GameEntity(8, 102);
                ((GameEntity[]) slots[0])[5] = new GameEntity(7, 102);
                ((GameEntity[]) slots[0])[4] = new GameEntity(6, 102);
                ((GameEntity[]) slots[0])[1] = new GameEntity(5, 102);
                ((GameEntity[]) slots[0])[0] = new GameEntity(4, 102);
                ((GameEntity[]) slots[0])[2] = new GameEntity(3, 102);
                ((GameEntity[]) slots[0])[12] = new GameEntity(2, 102);
                ((GameEntity[]) slots[0])[11] = new GameEntity(1, 102);
                ((GameEntity[]) slots[0])[13] = new GameEntity(0, 102);
                Sprite.update(this);
                break;
            }
            case 180:
                // Kind 180 sets counters[1] to 1 and kind 181 sets counters[4] to -1, each after
                // Sprite.init and selected = -1.
                ScriptRunner.allocate((short) 180, 8, 3, 2, this);
                Sprite.init(this);
                selected = -1;
                counters[1] = 1;
                break;
            case 181:
                ScriptRunner.allocate((short) 181, 5, 6, 0, this);
                Sprite.init(this);
                selected = -1;
                counters[4] = -1;
                break;
            case 182:
                ScriptRunner.allocate((short) 182, 1, 0, 3, this);
                // params[1] is 65536 and params[0] is 0, with a Vector in slots[0] that starts
                // empty and grows 32 elements at a time.
                params[1] = 65536;
                params[0] = 0;
                slots[0] = new Vector(0, 32);
                break;
            case 183:
                // slots[0] is a kind 191 list, slots[1] and slots[3] each hold a kind 123 entity,
                // and slots[4] holds two more. Four kind 123 entities are built, and each
                // registers itself with GameCanvas. slots[5] stays six nulls, and slots[2] is not
                // assigned here.
                ScriptRunner.allocate((short) 183, 6, 0, 0, this);
                slots[4] = new GameEntity[2];
                slots[5] = new GameEntity[6];
                slots[0] = new GameEntity(191);
                for (int i = 0; i < ((GameEntity[]) slots[4]).length; i++) {
                    ((GameEntity[]) slots[4])[i] = null;
                }
                for (int i = 0; i < ((GameEntity[]) slots[5]).length; i++) {
                    ((GameEntity[]) slots[5])[i] = null;
                }
                slots[1] = new GameEntity(123);
                slots[3] = new GameEntity(123);
                for (int i = 0; i < 2; i++) {
                    ((GameEntity[]) slots[4])[i] = new GameEntity(123);
                }
                break;
            case 184:
                ScriptRunner.allocate((short) 184, 10, 6, 2, this);
                ScriptRunner.initRoot(this);
                slots[9] = new GameEntity(114);
                GameCanvas.add((GameEntity) slots[9]);
                Sprite.start(this);
                break;
            case 186:
                // Kinds 186 and 187 share the same sizes and the same setupItem call. The type-146
                // branch of the (value, type) constructor builds seventy-nine kind 186 entities
                // through this case.
                ScriptRunner.allocate((short) 186, 2, 0, 4, this);
                thesimspool.setupItem(this);
                break;
            case 187:
                ScriptRunner.allocate((short) 187, 2, 0, 4, this);
                thesimspool.setupItem(this);
                break;
            case 188:
                ScriptRunner.allocate((short) 188, 19, 0, 11, this);
                thesimspool.setupWindow(1, this);
                break;
            case 190:
                // slots[4] is a one-int array, set after Sprite.init.
                ScriptRunner.allocate((short) 190, 5, 1, 1, this);
                Sprite.init(this);
                slots[4] = new int[1];
                break;
            case 191:
                ScriptRunner.allocate((short) 191, 1, 0, 0, this);
                // Same as GameEntity(0, 32, 191).
                ScriptRunner.createList(0, 32, this);
                break;
            case 192:
                ScriptRunner.allocate((short) 192, 7, 0, 5, this);
                ScriptRunner.initDefaults(this);
                params[4] = 1;
                break;
            case 194:
                ScriptRunner.allocate((short) 194, 19, 0, 13, this);
                thesimspool.setupPanel(this);
                break;
            case 195:
                ScriptRunner.allocate((short) 195, 0, 0, 1, this);
                enabled = 1;
                break;
            case 199:
                ScriptRunner.allocate((short) 199, 1, 0, 3, this);
                slots[0] = null;
                params[1] = 17;
                break;
            case 200:
                ScriptRunner.allocate((short) 200, 2, 0, 0, this);
                break;
            case 201:
                ScriptRunner.allocate((short) 201, 0, 0, 0, this);
                break;
            case 202:
                ScriptRunner.allocate((short) 202, 0, 0, 0, this);
                break;
            case 203:
                ScriptRunner.allocate((short) 203, 19, 0, 12, this);
                thesimspool.setupMenu(this);
                break;
            case 204:
                ScriptRunner.allocate((short) 204, 0, 0, 1, this);
                enabled = 1;
                break;
            case 205:
                ScriptRunner.allocate((short) 205, 0, 0, 1, this);
                // mode, colour and enabled all start at 1, and params[0] at 0.
                mode = 1;
                colour = 1;
                enabled = 1;
                params[0] = 0;
                break;
            case 208:
                ScriptRunner.allocate((short) 208, 3, 0, 0, this);
                Sprite.init(this);
                // slots[2] gets a short[3] after Sprite.init. Kinds 132 and 144 also call
                // Sprite.init but leave selected unset.
                slots[2] = new short[3];
                break;
            default:
                // Any type without a case lands here as kind 210 with params[0] = 67, so an
                // unlisted type number builds this layout rather than failing.
                ScriptRunner.allocate((short) 210, 1, 0, 2, this);
                params[0] = 67;
                break;
        }
    }

    /**
     * The meaning of value depends on type. It is a stored number for 102, a grid argument for 146
     * and 91, and a Sprite.configure argument for 189 and 71. It fills all three coordinates for
     * 171, is an array size for 51 and goes to params[13] for 58. For any other type it becomes
     * the setupWindow argument of a kind 89 window.
     */
    public GameEntity(int value, int type) {
        if (type == 102) {
            // Kind 102 keeps value in params[0], whereas the one-argument case 102 uses -1. Case
            // 178 fills a table with these.
            ScriptRunner.allocate((short) 102, 0, 0, 1, this);
            params[0] = value;
        } else if (type == 146) {
            // setupGrid runs before the 78 kind 186 cells are created, and slots[3] holds one more
            // kind 186 entity. Sprite.update is called only after slots 3 to 6 and params[2] are
            // set.
            ScriptRunner.allocate((short) 146, 9, 0, 3, this);
            thesimspool.setupGrid(value, this);
            GameEntity[] cells = new GameEntity[78];
            for (int i = 0; i < 78; i++) {
                cells[i] = new GameEntity(186);
            }
            slots[4] = cells;
            params[2] = 1;
            slots[5] = new Sprite(18, 3);
            slots[6] = new Sprite(18, 3);
            slots[3] = new GameEntity(186);
            Sprite.update(this);
        } else if (type == 91) {
            ScriptRunner.allocate((short) 91, 2, 0, 2, this);
            thesimspool.setupGrid(value, this);
        } else if (type == 189) {
            ScriptRunner.allocate((short) 189, 6, 2, 1, this);
            Sprite.configure(value, this);
        } else if (type == 171) {
            ScriptRunner.allocate((short) 171, 0, 0, 3, this);
            params[0] = value;
            params[1] = value;
            params[2] = value;
        } else if (type == 51) {
            ScriptRunner.allocate((short) 51, 1, 0, 2, this);
            slots[0] = null;
            // value is ORed into 0x5000000, so value 256 gives 0x5000100, and slots[0] becomes a
            // byte array of value entries. A negative value throws NegativeArraySizeException.
            params[1] = 0x5000000 | value;
            slots[0] = new byte[value];
        } else if (type == 58) {
            // Kind 58 here has 29 slots and 14 params, unlike the kind 111 that the one-argument
            // constructor gives type 58. value goes to params[13], and params[10] and params[11]
            // start at -1.
            ScriptRunner.allocate((short) 58, 29, 0, 14, this);
            thesimspool.setupWindow(1, this);
            slots[25] = new GameEntity[5];
            params[13] = value;
            params[10] = -1;
            params[11] = -1;
        } else if (type == 71) {
            // Sprite.configure comes first and DataReader.load last, after the two entity arrays
            // and the ten-row byte table exist.
            ScriptRunner.allocate((short) 71, 10, 3, 1, this);
            Sprite.configure(value, this);
            slots[7] = new GameEntity[3];
            slots[8] = new GameEntity[2];
            slots[6] = new byte[10][];
            DataReader.load(this);
        } else {
            // Kind 89 window whose setupWindow argument is the caller's value, where the fixed
            // window cases pass 0 or 1.
            ScriptRunner.allocate((short) 89, 19, 0, 9, this);
            thesimspool.setupWindow(value, this);
        }
    }

    /**
     * type is ignored: this always builds kind 171 with the three values as given, so (1, 2, 3, t)
     * gives params 1, 2 and 3. GameEntity(value, 171) instead repeats one value three times.
     */
    public GameEntity(int x, int y, int z, int type) {
        ScriptRunner.allocate((short) 171, 0, 0, 3, this);
        params[0] = x;
        params[1] = y;
        params[2] = z;
    }

    /**
     * Only type 116 keeps kind 116 with three slots; every other type gives kind 185 with two
     * slots. Both paths pass values to GameCanvas.fill.
     */
    public GameEntity(int[] values, int type) {
        if (type != 116) {
            ScriptRunner.allocate((short) 185, 2, 0, 0, this);
            GameCanvas.fill(values, this);
            return;
        }
        ScriptRunner.allocate((short) 116, 3, 0, 0, this);
        GameCanvas.fill(values, this);
    }

    public GameEntity(short[] spritedata) {
        // Same start as kind 161 in the one-argument constructor. slots[2] is written after
        // allocState, so it holds the caller's spritedata array itself, not a copy, when the
        // constructor returns.
        ScriptRunner.allocate((short) 161, 3, 0, 1, this);
        ScriptRunner.allocState(this);
        slots[2] = spritedata;
    }

    /**
     * Any type other than 31 gives kind 57: a copy of name in slots[1], slots[2] set to null, then
     * ensureChild. Type 31 builds a path in slots[1] from name and bytes 47 and 46. If
     * thesimspool.isOpen accepts it, the constructor reads two ints to set its positions.
     */
    public GameEntity(ScriptRunner name, int type) {
        if (type != 31) {
            ScriptRunner.allocate((short) 57, 3, 0, 1, this);
            slots[2] = null;
            slots[1] = new ScriptRunner(name);
            ScriptRunner.ensureChild(this);
            return;
        }
        ScriptRunner.allocate((short) 31, 3, 0, 5, this);
        slots[0] = new byte[4];
        slots[1] = new ScriptRunner();
        ScriptRunner path = (ScriptRunner) slots[1];
        // The path is assembled by Sprite.append from byte 47 and name, then from byte 46 and that
        // result. GameCanvas.copy writes it into the ScriptRunner already in slots[1], so path and
        // slots[1] are the same object.
        ScriptRunner slash = Sprite.ofByte((byte) 47);
        ScriptRunner withSlash = Sprite.append(name.data, slash);
        GameCanvas.copy(Sprite.append(Sprite.ofByte((byte) 46).data, withSlash), path);
        // The seek runs on every type 31 entity, whether or not the open check that follows
        // succeeds.
        Sprite.seek(0, this);
        if (thesimspool.isOpen(this)) {
            // params[1] and params[4] are both 4096 while the two ints are read, and params[2]
            // grows by 8 after the reads.
            params[1] = 4096;
            params[4] = params[1];
            int first = ScriptRunner.readInt(this);
            int second = ScriptRunner.readInt(this);
            params[2] = params[2] + 8;
            // the smaller non-zero value is kept as the start
            if (first == 0 || second != 0 && second < first) {
                first = second;
            }
            // params[4] and params[3] get the chosen start, while params[1] takes second as read,
            // not the chosen value. GameCanvas.begin runs only on this opened path.
            params[4] = first;
            params[1] = second;
            params[3] = first;
            GameCanvas.begin(0, this);
        }
    }

    /**
     * flag lands in a different place per type: highlight for 196, the setup argument for 106, and
     * mode for 131. Any type without its own branch becomes kind 101 and stores flag in enabled.
     * Type 70 ignores flag.
     */
    public GameEntity(boolean flag, int type) {
        if (type == 196) {
            ScriptRunner.allocate((short) 196, 19, 0, 9, this);
            thesimspool.setupWindow(1, this);
            highlight = (short) (flag ? 1 : 0);
        } else if (type == 106) {
            ScriptRunner.allocate((short) 106, 10, 5, 7, this);
            ScriptRunner.setup(flag, this);
        } else if (type == 131) {
            // Kind 131 here has 31 slots and 13 params, whereas the one-argument constructor maps
            // 131 to kind 111. It allocates row tables of 8, 6, 3 and 2 entries whose rows start
            // null. It also builds seven kind 4 pairs, one in slots[25] and six in slots[26].
            ScriptRunner.allocate((short) 131, 31, 0, 13, this);
            thesimspool.setupWindow(1, this);
            slots[26] = new GameEntity[6];
            slots[29] = new short[8][];
            slots[30] = new short[6][];
            slots[28] = new short[3][];
            slots[23] = new byte[8][];
            slots[24] = new byte[6][];
            slots[22] = new byte[3][];
            slots[21] = new byte[2][];
            mode = (short) (flag ? 1 : 0);
            // params[10] starts at 3, and params[9], params[11] and params[12] at 0.
            params[10] = 3;
            params[12] = 0;
            params[9] = 0;
            params[11] = 0;
            slots[25] = new GameEntity(4);
            for (int i = 0; i < 6; i++) {
                ((GameEntity[]) slots[26])[i] = new GameEntity(4);
            }
        } else if (type == 70) {
            ScriptRunner.allocate((short) 70, 22, 0, 7, this);
            thesimspool.setupPanel(this);
        } else {
            ScriptRunner.allocate((short) 101, 3, 0, 0, this);
            enabled = (short) (flag ? 1 : 0);
        }
    }

    public GameEntity(ScriptRunner first, ScriptRunner second, int type) {
        // type is ignored. second goes to slots[0] and first to slots[1], each as a new
        // ScriptRunner built from it.
        ScriptRunner.allocate((short) 7, 2, 0, 1, this);
        slots[1] = new ScriptRunner(first);
        slots[0] = new ScriptRunner(second);
    }

    public GameEntity(ScriptRunner name, byte mode, int size) {
        // The byte parameter mode hides the short field of the same name, so mode in this body is
        // the caller's byte, not the field. openStore gets true as its fourth argument.
        ScriptRunner.allocate((short) 198, 3, 0, 4, this);
        thesimspool.openStore(name, mode, size, true, this);
    }

    public GameEntity(GameEntity first, GameEntity second, GameEntity third, int type) {
        // Every branch calls Sprite.combine with the three entities after allocate. The type only
        // picks the kind code, the param count and a few starting values. Unlisted types get kind
        // 207 with four slots instead of three.
        switch (type) {
            case 8:
                ScriptRunner.allocate((short) 8, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 13:
                // Kinds 13 and 88 set params[0] to -1 after combine, kind 159 sets params[1] to
                // -1, and kind 170 sets enabled to 1. These values replace anything combine wrote
                // there.
                ScriptRunner.allocate((short) 13, 3, 0, 1, this);
                Sprite.combine(first, second, third, this);
                params[0] = -1;
                break;
            case 17:
                ScriptRunner.allocate((short) 17, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 21:
                ScriptRunner.allocate((short) 21, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 49:
                ScriptRunner.allocate((short) 49, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 67:
                ScriptRunner.allocate((short) 67, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 79:
                ScriptRunner.allocate((short) 79, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 85:
                ScriptRunner.allocate((short) 85, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 88:
                ScriptRunner.allocate((short) 88, 3, 0, 1, this);
                Sprite.combine(first, second, third, this);
                params[0] = -1;
                break;
            case 109:
                ScriptRunner.allocate((short) 109, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
            case 139:
                ScriptRunner.allocate((short) 139, 3, 0, 2, this);
                Sprite.combine(first, second, third, this);
                break;
            case 159:
                ScriptRunner.allocate((short) 159, 3, 0, 3, this);
                Sprite.combine(first, second, third, this);
                params[1] = -1;
                break;
            case 167:
                ScriptRunner.allocate((short) 167, 3, 0, 1, this);
                Sprite.combine(first, second, third, this);
                break;
            case 170:
                ScriptRunner.allocate((short) 170, 3, 0, 0, this);
                Sprite.combine(first, second, third, this);
                enabled = 1;
                break;
            default:
                ScriptRunner.allocate((short) 207, 4, 0, 0, this);
                Sprite.combine(first, second, third, this);
                break;
        }
    }

    public GameEntity(GameEntity first, GameEntity second, int type) {
        // type is ignored. Two 27-entry tables from GameCanvas.allocInts go in slots[2] and
        // slots[3]. second is stored in slots[0] and first in slots[1], both as references.
        ScriptRunner.allocate((short) 87, 4, 0, 0, this);
        slots[2] = GameCanvas.allocInts(27);
        slots[3] = GameCanvas.allocInts(27);
        slots[1] = first;
        slots[0] = second;
    }

    public GameEntity(ScriptRunner first, ScriptRunner second, ScriptRunner third, ScriptRunner fourth, ScriptRunner fifth, GameEntity owner, int type) {
        // type is ignored. slots[1], slots[3] and slots[2] hold new ScriptRunner objects built
        // from first, third and fifth, and owner is stored in slots[0] as the same reference.
        ScriptRunner.allocate((short) 113, 4, 0, 0, this);
        slots[1] = new ScriptRunner(first);
        new ScriptRunner(second);
        slots[2] = new ScriptRunner(fifth);
        new ScriptRunner(fourth);
        slots[3] = new ScriptRunner(third);
        slots[0] = owner;
    }

    public GameEntity(GameEntity source, int x, int y, int type) {
        // The four params are zeroed before thesimspool.place receives source, x and y, so place
        // works on a zeroed kind 150 entity.
        ScriptRunner.allocate((short) 150, 0, 0, 4, this);
        params[0] = 0;
        params[1] = 0;
        params[2] = 0;
        params[3] = 0;
        thesimspool.place(source, x, y, this);
    }

    public GameEntity(GameEntity parent, int type) {
        // parent is stored, copied from or handed to helpers depending on type. Types 150 and 171
        // copy its first four or three params. Any type without a case becomes kind 64, which
        // keeps parent in slots[0] along with a 32000-int table.
        switch (type) {
            case 12:
                // The params are set before slots[1] is built. slots[1] is a kind 179 child that
                // holds this in its slots[0], so the child's Sprite.update runs while slots[3] and
                // the boolean flags here are not yet set.
                ScriptRunner.allocate((short) 12, 4, 0, 12, this);
                slots[0] = new boolean[16];
                slots[2] = parent;
                params[9] = 4;
                params[10] = 4;
                params[4] = 18;
                params[3] = 0;
                params[5] = 0;
                params[8] = 1;
                slots[1] = new GameEntity(this, 179);
                for (int i = 0; i < 16; i++) {
                    ((boolean[]) slots[0])[i] = false;
                }
                // slots[3] is filled only when findBaseValue of the parent is 3. An index is then
                // read through ScriptRunner.getRoot().slots[9].slots[7], which must be GameEntity
                // references. Indices 4 to 15 each pick one of twelve small kinds, all with
                // enabled = 1; for example, index 7 gives kind 98. Any other index leaves slots[3]
                // as allocate set it.
                if (ScriptRunner.findBaseValue((GameEntity) slots[2]) == 3) {
                    switch (Sprite.indexOf(thesimspool.stateOf((GameEntity) ((GameEntity) ScriptRunner.getRoot().slots[9]).slots[7]))) {
                        case 4:
                            slots[3] = new GameEntity(133);
                            break;
                        case 5:
                            slots[3] = new GameEntity(204);
                            break;
                        case 6:
                            slots[3] = new GameEntity(68);
                            break;
                        case 7:
                            slots[3] = new GameEntity(98);
                            break;
                        case 8:
                            slots[3] = new GameEntity(55);
                            break;
                        case 9:
                            slots[3] = new GameEntity(65);
                            break;
                        case 10:
                            slots[3] = new GameEntity(151);
                            break;
                        case 11:
                            slots[3] = new GameEntity(29);
                            break;
                        case 12:
                            slots[3] = new GameEntity(118);
                            break;
                        case 13:
                            slots[3] = new GameEntity(127);
                            break;
                        case 14:
                            slots[3] = new GameEntity(195);
                            break;
                        case 15:
                            slots[3] = new GameEntity(163);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 112:
                // Two arrays of two null entities, with parent in slots[2]. The one-argument
                // constructor turns type 112 into the empty kind 41 instead.
                ScriptRunner.allocate((short) 112, 5, 0, 1, this);
                slots[0] = new GameEntity[2];
                slots[1] = new GameEntity[2];
                slots[2] = parent;
                params[0] = 0;
                for (int i = 0; i < ((GameEntity[]) slots[0]).length; i++) {
                    ((GameEntity[]) slots[0])[i] = null;
                }
                for (int i = 0; i < ((GameEntity[]) slots[1]).length; i++) {
                    ((GameEntity[]) slots[1])[i] = null;
                }
                break;
            case 124: {
                // initDefaults runs first. Then the branch adds a 49-entry ScriptRunner array,
                // fourteen null entities and two kind 50 tables, and stores parent in slots[13].
                // It also adds a GameEntity(false, 106) in slots[16], a kind 112 child given the
                // same parent, and a kind 42 table. params[5], params[6] and params[7] start at
                // -1, and params[4] at 4.
                ScriptRunner.allocate((short) 124, 17, 0, 8, this);
                ScriptRunner.initDefaults(this);
                slots[15] = new ScriptRunner[49];
                slots[10] = new GameEntity[14];
                GameEntity[] lists = new GameEntity[2];
                for (int i = 0; i < 2; i++) {
                    lists[i] = new GameEntity(50);
                }
                slots[14] = lists;
                slots[13] = parent;
                slots[16] = new GameEntity(false, 106);
                params[6] = -1;
                params[5] = -1;
                params[7] = -1;
                params[4] = 4;
                slots[7] = new GameEntity(parent, 112);
                slots[12] = null;
                slots[8] = new GameEntity(42);
                for (int i = 0; i < ((GameEntity[]) slots[10]).length; i++) {
                    ((GameEntity[]) slots[10])[i] = null;
                }
                break;
            }
            case 126: {
                // params[7] serves as a running index and is not set in this branch before its
                // first use, so its starting value p comes from allocate. It is raised by 16, past
                // the sprites numbered 0 to 15. The four edge sprites then take p+16 to p+19,
                // segment is p+20, the six segments start at p+20, p+25 and so on up to p+45, and
                // params[7] ends at p+50.
                ScriptRunner.allocate((short) 126, 4, 0, 9, this);
                slots[0] = new Sprite[16];
                slots[2] = new Sprite[6];
                slots[1] = new Sprite[4];
                params[8] = 65536;
                params[2] = 131072;
                slots[3] = parent;
                new GameEntity(0, 171);
                params[6] = 0;
                params[4] = 0;
                params[3] = 0;
                params[5] = 0;
                for (int i = 0; i < 16; i++) {
                    ((Sprite[]) slots[0])[i] = new Sprite(i, 3);
                }
                params[7] = params[7] + 16;
                // each edge sprite takes the next free index from params[7]
                ((Sprite[]) slots[1])[0] = new Sprite(params[7]++, 0, 0, 0);
                ((Sprite[]) slots[1])[1] = new Sprite(params[7]++, 1, params[8], 0);
                ((Sprite[]) slots[1])[2] = new Sprite(params[7]++, 2, 0, 0);
                ((Sprite[]) slots[1])[3] = new Sprite(params[7]++, 3, params[2], 0);
                // params[6] and params[5] take edges 2 and 0 plus 2114, and params[4] and
                // params[3] take edges 3 and 1 minus 2114. Case 165 reads the same four positions
                // and applies the same 2114 inset.
                params[6] = ((Sprite[]) slots[1])[2].position + 2114;
                params[4] = ((Sprite[]) slots[1])[3].position - 2114;
                params[3] = ((Sprite[]) slots[1])[1].position - 2114;
                params[5] = ((Sprite[]) slots[1])[0].position + 2114;
                int segment = params[7];
                GameCanvas.addSegment(segment, 0, 6766, 0, 0, 6766, 162422, 146409, 3526, this);
                GameCanvas.addSegment(segment + 5, 1, 65536, 6766, 58770, 0, 59478, 43465, 3526, this);
                GameCanvas.addSegment(segment + 10, 4, 0, 124306, 6766, 131072, 265365, 249352, 3526, this);
                GameCanvas.addSegment(segment + 15, 5, 58770, 131072, 65536, 124306, 368309, 352296, 3526, this);
                GameCanvas.addSegment(segment + 20, 2, 0, 60336, 0, 70736, 220757, 191017, 0, this);
                GameCanvas.addSegment(segment + 25, 3, 65536, 70736, 65536, 60336, 14870, 396904, 0, this);
                params[7] = params[7] + 30;
                // Writes the low 32 bits of the current time in milliseconds into the shared
                // thesimspool.world.params[0]; the int cast can make the value negative.
                thesimspool.world.params[0] = (int) System.currentTimeMillis();
                break;
            }
            case 150:
                ScriptRunner.allocate((short) 150, 0, 0, 4, this);
                // parent must have at least four params. The ints are copied by value, so later
                // changes to parent do not reach this entity.
                params[0] = parent.params[0];
                params[1] = parent.params[1];
                params[2] = parent.params[2];
                params[3] = parent.params[3];
                break;
            case 165: {
                // parent must hold a Sprite array of at least four entries in slots[1], as the
                // type 126 branch builds. slots[6] must be at least a 3 by 4 int table, since the
                // loops below clear it.
                ScriptRunner.allocate((short) 165, 7, 0, 6, this);
                slots[6] = ScriptRunner.createGrid(3, 4);
                slots[0] = new boolean[3];
                slots[5] = parent;
                slots[4] = new Sprite(17, 3);
                params[1] = 0;
                slots[3] = new GameEntity(0, 171);
                slots[1] = new GameEntity(0, 171);
                slots[2] = new GameEntity(0, 171);
                params[2] = 0;
                params[3] = 0;
                params[4] = 0;
                params[5] = 0;
                int left = ((Sprite[]) parent.slots[1])[0].position;
                int right = ((Sprite[]) parent.slots[1])[1].position;
                int top = ((Sprite[]) parent.slots[1])[2].position;
                int bottom = ((Sprite[]) parent.slots[1])[3].position;
                // params[2] adds left to half of right. params[4] halves the whole inset width,
                // because the shift binds after the subtractions. With left 0 and right 65536,
                // params[2] = 32768 and params[4] = (63422 - 2114) >> 1 = 30654. params[3] and
                // params[5] do the same with top and bottom.
                params[2] = left + (right >> 1);
                params[3] = top + (bottom >> 1);
                params[4] = right - 2114 - (left + 2114) >> 1;
                params[5] = bottom - 2114 - (top + 2114) >> 1;
                for (int row = 2; row >= 0; row--) {
                    for (int column = 3; column >= 0; column--) {
                        ((int[][]) slots[6])[row][column] = 0;
                    }
                    ((boolean[]) slots[0])[row] = false;
                }
                break;
            }
            case 169: {
                // The largest layout: 72 slots, two counters and one param. initCell runs first
                // with parent. The rest adds int and short tables of 58 by 4, a hundred rows of
                // three shorts and nine null entities. It also adds three kind 171 entities, each
                // filled from its own GameCanvas.nextValue call in the order 56, 57, 58, and the
                // sixteen balls.
                ScriptRunner.allocate((short) 169, 72, 2, 1, this);
                ScriptRunner.initCell(parent, this);
                slots[33] = new boolean[6];
                slots[67] = ScriptRunner.createGrid(58, 4);
                slots[71] = new short[58][4];
                short[][] rows = new short[100][];
                for (int i = 0; i < 100; i++) {
                    rows[i] = new short[3];
                }
                slots[70] = rows;
                slots[54] = new GameEntity[9];
                slots[65] = new ScriptRunner[16];
                params[0] = 12189696;
                slots[56] = new GameEntity(GameCanvas.nextValue(), 171);
                slots[57] = new GameEntity(GameCanvas.nextValue(), 171);
                slots[58] = new GameEntity(GameCanvas.nextValue(), 171);
                int redsAndYellows;
                // redsAndYellows is 1 when GameCanvas.hasSpotsAndStripes reports false, and it
                // picks which kind scheme the loop uses.
                if (!GameCanvas.hasSpotsAndStripes(this)) {
                    redsAndYellows = 1;
                } else {
                    redsAndYellows = 0;
                }
                for (int index = 0; index < 16; index++) {
                    // slots[7] is not assigned in this branch before the loop, so by this point it
                    // must already hold a GameEntity array of at least 16 entries.
                    GameEntity[] entries = (GameEntity[]) slots[7];
                    int kind;
                    if (index >= 16) {
                        kind = 10;
                    } else if (redsAndYellows != 0) {
                        if (index == 0) {
                            kind = 0;
                        } else if (index < 8) {
                            kind = 1;
                        } else if (index == 8) {
                            kind = 8;
                        } else {
                            kind = 3;
                        }
                    } else if (index < 9) {
                        kind = index;
                    } else {
                        kind = index - 8;
                    }
                    // Each ball is a type 0 entity holding its index and kind, and slots[65] gets
                    // a ScriptRunner built from the same index.
                    entries[index] = new GameEntity(index, kind, 0);
                    ((ScriptRunner[]) slots[65])[index] = new ScriptRunner(index);
                }
                // slots[5] is one more ball, with number 17 and kind 10.
                slots[5] = new GameEntity(17, 10, 0);
                for (int i = 0; i < 6; i++) {
                    ((boolean[]) slots[33])[i] = false;
                }
                // These loops run from the top index down to 0 and clear every cell of both 58 by
                // 4 tables.
                for (int row = 57; row >= 0; row--) {
                    for (int column = 3; column >= 0; column--) {
                        ((int[][]) slots[67])[row][column] = 0;
                        ((short[][]) slots[71])[row][column] = 0;
                    }
                }
                for (int i = 8; i >= 0; i--) {
                    ((GameEntity[]) slots[54])[i] = null;
                }
                // slots[55] is a kind 150 entity with four zero params, handed to
                // DataReader.resetTransform.
                slots[59] = new GameEntity(0, 171);
                slots[55] = new GameEntity(150);
                DataReader.resetTransform((GameEntity) slots[55]);
                break;
            }
            case 171:
                ScriptRunner.allocate((short) 171, 0, 0, 3, this);
                // Copies only the first three params, so parent needs at least three.
                params[0] = parent.params[0];
                params[1] = parent.params[1];
                params[2] = parent.params[2];
                break;
            case 175: {
                // parent must have slots[5] holding an entity whose params[7] gives the row count.
                // That count is read into params[0] and sizes a triangular table in slots[14].
                ScriptRunner.allocate((short) 175, 15, 0, 3, this);
                slots[14] = null;
                slots[0] = new GameEntity[20];
                slots[13] = GameCanvas.allocInts(256);
                slots[12] = GameCanvas.allocInts(256);
                slots[10] = parent;
                params[1] = 0;
                enabled = 1;
                slots[1] = new GameEntity(157);
                params[2] = 0;
                slots[2] = new GameEntity(156);
                slots[3] = new GameEntity(156);
                slots[4] = new GameEntity(171);
                slots[5] = new GameEntity(171);
                slots[8] = new GameEntity(171);
                slots[7] = new GameEntity(171);
                slots[6] = new GameEntity(171);
                slots[9] = new GameEntity(171);
                // Both kind 156 entities get GameCanvas.setIdentity with 16 right after being
                // built.
                GameCanvas.setIdentity(16, (GameEntity) slots[2]);
                GameCanvas.setIdentity(16, (GameEntity) slots[3]);
                params[0] = ((GameEntity) ((GameEntity) slots[10]).slots[5]).params[7];
                // A row count of n gives rows of 1, 2 and so on up to n entries, n(n+1)/2 cells in
                // all; for example, 3 rows hold 6 cells. A negative count throws
                // NegativeArraySizeException.
                slots[14] = new int[params[0]][];
                // triangular table, every row filled with 0xFFFF0000
                for (int row = 0; row < params[0]; row++) {
                    ((int[][]) slots[14])[row] = new int[row + 1];
                    for (int column = 0; column < row + 1; column++) {
                        ((int[][]) slots[14])[row][column] = -65536;
                    }
                }
                int cloneX = 0;
                int mirrorX = 0;
                // Fills two 256-entry tables with GameCanvas.fixedSqrt(16, x), stepping cloneX by
                // 64 and mirrorX by 256. Entry i therefore uses 64 times i and 256 times i, and
                // the last entries use 16320 and 65280.
                for (int i = 0; i < 256; i++) {
                    ((int[]) slots[13])[i] = GameCanvas.fixedSqrt(16, cloneX);
                    ((int[]) slots[12])[i] = GameCanvas.fixedSqrt(16, mirrorX);
                    cloneX += 64;
                    mirrorX += 256;
                }
                // Type 64 has no case in this switch, so slots[11] is a default kind 64 entity. It
                // holds parent's slots[5] in its own slots[0], with a 32000-int table.
                slots[11] = new GameEntity((GameEntity) ((GameEntity) slots[10]).slots[5], 64);
                break;
            }
            case 179:
                // Holds parent in slots[0] and an int[18] in slots[1], and calls Sprite.update
                // after both are set. Case 12 builds one of these that points back at itself.
                ScriptRunner.allocate((short) 179, 2, 0, 1, this);
                slots[1] = new int[18];
                slots[0] = parent;
                Sprite.update(this);
                break;
            case 209:
                // Kind 209 here has 33 slots and one counter and is set up by initCell with
                // parent; the one-argument constructor turns 209 into kind 90 instead.
                ScriptRunner.allocate((short) 209, 33, 1, 0, this);
                ScriptRunner.initCell(parent, this);
                break;
            default:
                // slots[1] is cleared and then replaced by a 32000-int table from
                // GameCanvas.allocInts, and params[1] and params[2] start at -1.
                ScriptRunner.allocate((short) 64, 2, 0, 3, this);
                slots[1] = null;
                slots[0] = parent;
                params[1] = -1;
                params[2] = -1;
                slots[1] = GameCanvas.allocInts(32000);
                break;
        }
    }

    public GameEntity(GameEntity source, int value, int type) {
        // Kind 45 is set up entirely by GameCanvas.link, which gets source, value and false. The
        // one-argument constructor gives type 45 kind 35 instead.
        ScriptRunner.allocate((short) 45, 3, 0, 3, this);
        GameCanvas.link(source, value, false, this);
    }

    /**
     * Private, and its only calls are in case 152. type is ignored, and the kind is always 177.
     */
    private GameEntity(ScriptRunner script, GameEntity[] data, int depth, int type) // clips
    {
        // slots[0] is cleared first and set to data only after the script copy is made, so it ends
        // as the caller's array itself. depth goes to params[0].
        ScriptRunner.allocate((short) 177, 2, 0, 2, this);
        slots[0] = null;
        slots[1] = new ScriptRunner(script);
        params[0] = depth;
        slots[0] = data;
    }
}
