/*
 * Static routines that drive a tree of GameEntity objects, plus the ScriptRunner value itself: a
 * zero-terminated byte string in data, which every constructor fills through Sprite.load.
 * update(delta, size, slot) is the per-tick dispatcher. It switches on an entity's tick type code,
 * advances clocks by the step size and recurses into children or owners. handleKey,
 * handleBaseEvent, handleWindowEvent, dispatchEvent and handleEvent route key actions and timeline
 * completions down the same tree. A game state asks for its successor with setSlotValue, which
 * climbs slots[0] to the type-124 window and stores the request in params[6]; runPending, the
 * first call in that window's update, tears down the old state and switches. Shared state lives in
 * thesimspool's statics (world, pool, poolIndex, parents) and in the entity getRoot returns, whose
 * slots[9] serves as a hub of well-known entities.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

// Wraps a byte string held in `data`; the static methods are helpers that
// work on game entities.
public final class ScriptRunner {

        /**
         * Byte string of this runner, filled by Sprite.load in every constructor; its length is
         * taken with GameCanvas.strlen, so the content ends at the first zero byte.
         */
        public byte[] data;

        public ScriptRunner() {
                // A one-byte array holding just a zero is loaded with length 0, so the new runner
                // holds an empty string.
                byte[] bs = new byte[1];
                bs[0] = 0;
                Sprite.load(bs, 0, 0, this);
        }

        /**
         * Counts hits of the pattern text in slots[0] inside the text in slots[1], scanning from
         * index params[0] + 1 and asking thesimspool.matchAt at each position. A hit moves the
         * scan past the whole pattern. A zero byte that does not directly follow a hit adds one
         * more to the count and ends the scan. For example, with params[0] = 0, text "a,b" and
         * pattern ",", a hit reported at index 1 counts 1, and the terminator at index 3 makes it
         * 2.
         */
        public static int countMatches(GameEntity lc)
        {
            int i = 0;
            // j is the length of the searched text and k the length of the pattern; the loop
            // visits indices params[0] + 1 through params[0] + j.
            int j = GameCanvas.strlen(((ScriptRunner)lc.slots[1]).data);
            int k = GameCanvas.strlen(((ScriptRunner)lc.slots[0]).data);
            ScriptRunner jh = (ScriptRunner)lc.slots[1];
            boolean flag = false;
            for(int l = 1; l < j + 1; l++)
                if(jh.data[lc.params[0] + l] == 0 && !flag)
                {
                    i++;
                    break;
                } else
                if(thesimspool.matchAt(jh.data, lc.params[0] + l, k, lc))
                {
                    // flag remembers that the previous step ended a hit, so a terminator right
                    // after a hit is not counted again.
                    flag = true;
                    // Skip the rest of the pattern: with k = 3 the extra k - 1 = 2, plus the
                    // loop's own l++, moves past all three matched bytes.
                    l += k - 1;
                    i++;
                } else
                {
                    flag = false;
                }

            return i;
        }

        /**
         * Returns the `selected` field, which drawText and drawSprite use as the target's vertical
         * drawing offset.
         */
        public static short getShortCoords(GameEntity lc)
        {
            return lc.selected;
        }

        /**
         * Returns highlight, the height field that setSize writes and getCoords returns as the
         * rectangle's fourth value.
         */
        public static short getHeight(GameEntity lc)
        {
            return lc.highlight;
        }

        /**
         * Maps a raw key code to the game's action numbers. The MIDP codes of the digit keys
         * '0'–'9' (48–57) become 7–16, '*' (42) becomes 17 and '#' (35) becomes 18.
         * handleWindowEvent later recovers digit d from action 7 + d. The checks run top to bottom
         * and the first match decides. Codes with no direct entry fall back to the canvas's
         * game-action mapping, and 0 means no action.
         */
        public static int keyToAction(int i, GameCanvas canvas)
        {
            if(i == 1)
                return 1;
            if(i == 6)
                return 2;
            if(i == 2)
                return 3;
            if(i == 5)
                return 4;
            if(i == -8)
                return 22;
            if(i == 99999)
                return 23;
            if(i == 42)
                return 17;
            if(i == 35)
                return 18;
            if(i == -5)
                return 20;
            if(i == -6)
                return 26;
            if(i == -7)
                return 27;
            if(i == 42)
                return 17;
            if(i == 35)
                return 18;
            if(i == 48)
                return 7;
            if(i == 49)
                return 8;
            if(i == 50)
                return 9;
            if(i == 51)
                return 10;
            if(i == 52)
                return 11;
            if(i == 53)
                return 12;
            if(i == 54)
                return 13;
            if(i == 55)
                return 14;
            if(i == 56)
                return 15;
            if(i == 57)
                return 16;
            if(i == 99999)
                return 0;
            if(i == 99999)
                return 0;
            if(i == 99999)
                return 0;
            if(i == 99999)
                return 0;
            if(i == 99999)
                return 0;
            if(i == 99999)
                return 0;
            // Key code 0 stands for no key and returns before getGameAction is asked about it.
            if(i == 0)
                return 0;
            // Fallback through Canvas game actions: UP (1) → 1, DOWN (6) → 2, LEFT (2) → 3, RIGHT
            // (5) → 4 and FIRE (8) → 20, the same results as the direct raw-code checks for 1, 6,
            // 2 and 5 above.
            try
            {
                switch(((Canvas) canvas).getGameAction(i))
                {
                default:
                    return 0;

                case 1:
                    return 1;

                case 2:
                    return 3;

                case 5:
                    return 4;

                case 6:
                    return 2;

                case 8:
                    return 20;
                }
            }
            catch(Exception ex)
            {
                // getGameAction throws IllegalArgumentException for a code that is not a valid
                // key, so such codes also read as no action.
                return 0;
            }
        }

        /**
         * Returns the `state` field, which drawText and fillClippedRect add to x as the target's
         * horizontal drawing offset.
         */
        public static short getWidth(GameEntity lc)
        {
            return lc.state;
        }

        private static void clearState(GameEntity lc) {
                if (lc.enabled != 0) {
                        GameEntity lc2 = getRoot();
                        GameEntity lc3 = (GameEntity) ((GameEntity) lc2.slots[9]).slots[10];
                        if (lc3.params[0] == 0) {
                                int oldWaitMode = lc.params[4];
                                int i2 = setKeypadArrows(oldWaitMode, lc3);
                                lc.params[4] = i2;
                        }
                        lc.enabled = 0;
                        lc.params[0] = 0;
                } else {
                        lc.params[0] = 0;
                }
                GameCanvas.refresh((GameEntity) lc.slots[0]);
        }

        public static void setText(ScriptRunner jh, GameEntity lc)
        {
            lc.slots[3] = jh;
            lc.params[0] = GameCanvas.strlen(((ScriptRunner)lc.slots[3]).data);
            GameCanvas.layoutText(lc);
            lc.counters[0] = (short)(0 < lc.counters[1] || lc.counters[1] <= 0 ? 0 : lc.counters[1] - 1);
            GameCanvas.refresh(lc);
        }

        public static void clearColumn(int i, GameEntity lc)
        {
            for(int j = 0; j < i; j++)
                ((int[][])lc.slots[14])[i][j] = 0xffff0000;

            for(int k = i + 1; k < lc.params[0]; k++)
                ((int[][])lc.slots[14])[k][i] = 0xffff0000;

        }

        private static int setKeypadArrows(int i, GameEntity lc) {
                GameEntity lc2 = getRoot();
                if (i != 0) {
                        GameCanvas.setSlotValue(9, 1, lc2);
                        GameCanvas.setSlotValue(11, 3, lc2);
                        GameCanvas.setSlotValue(12, 5, lc2);
                        GameCanvas.setSlotValue(13, 4, lc2);
                        GameCanvas.setSlotValue(15, 2, lc2);
                } else {
                        GameCanvas.setSlotValue(9, 0, lc2);
                        GameCanvas.setSlotValue(11, 0, lc2);
                        GameCanvas.setSlotValue(12, 0, lc2);
                        GameCanvas.setSlotValue(13, 0, lc2);
                        GameCanvas.setSlotValue(15, 0, lc2);
                }
                int prev = lc.params[0];
                lc.params[0] = i;
                return prev;
        }

        public static boolean inRange(int i, int j, int k)
        {
            return i >= j && i <= k;
        }

        // The bytes up to the first zero
        public ScriptRunner(byte abyte0[])
        {
            Sprite.load(abyte0, 0, GameCanvas.strlen(abyte0), this);
        }

        private static boolean isDone(int i, GameEntity lc)
        {
            GameEntity lc1 = ((GameEntity[])lc.slots[2])[i];
            boolean flag = GameCanvas.getTimer(lc1) < 0;
            boolean flag1;
            if(!flag)
                flag1 = lc1.params[2] >= ((int[])lc.slots[3])[i];
            else
                flag1 = lc1.params[2] <= 0;
            return flag1;
        }

        public final boolean equals(Object obj)
        {
            if(obj instanceof ScriptRunner)
                return thesimspool.sameScript((ScriptRunner)obj, this);
            else
                return false;
        }

        public static void readTriplet(GameEntity lc, short aword0[])
        {
            aword0[0] = (short)(readByte(lc) & 0xff);
            aword0[1] = (short)(readByte(lc) & 0xff);
            aword0[2] = (short)(readByte(lc) & 0xff);
        }

        public static boolean isAnyBallMoving(GameEntity lc)
        {
            GameEntity lc1 = (GameEntity)lc.slots[10];
            lc1 = (GameEntity)lc1.slots[5];
            for(int i = lc1.params[1] - 1; i >= 0; i--)
                if((((Sprite[])lc1.slots[0])[i].flags & 0x200) != 0)
                    return true;

            return false;
        }

        private static void markTree(int i, GameEntity lc)
        {
            lc.params[2] = i;
            for(int j = 0; j < ((Vector)lc.slots[0]).size(); j++)
            {
                GameEntity lc1 = (GameEntity)((Vector)lc.slots[0]).elementAt(j);
                if(lc1 != null && hasAncestor(lc1.tick, (short) 182))
                    markTree(i, lc1);
            }

        }

        public static GameEntity getParent(GameEntity lc)
        {
            GameEntity lc1 = (GameEntity)lc.slots[1];
            if(lc.tick == 107 || lc.tick == 84)
            {
                GameEntity lc2 = null;
                if((GameEntity)lc.slots[1] != null && hasOwner((GameEntity)lc.slots[1]))
                    lc2 = (GameEntity)nextElement(0, (GameEntity)((GameEntity)lc.slots[1]).slots[0]);
                lc1 = lc2;
            }
            return lc1;
        }

        public static void applyFlag(GameEntity lc, GameEntity lc1)
        {
            if(lc1.tick != 178)
            {
                if(((boolean[])lc.slots[0])[0])
                    lc1.params[5] |= 0x10000;
            } else
            {
                ((GameEntity[])lc1.slots[0])[10].enabled = (short)(DataReader.hasFlag(0x10000, lc) ? 1 : 0);
            }
        }

        public static void initCell(GameEntity lc, GameEntity lc1)
        {
            resetEntity(lc1);
            lc1.slots[7] = new GameEntity[16];
            lc1.slots[12] = lc;
            GameEntity lc2 = new GameEntity(182);
            lc1.slots[20] = lc2;
            GameEntity lc3 = new GameEntity(182);
            lc1.slots[19] = lc3;
            for(int i = 0; i < 16; i++)
                ((GameEntity[])lc1.slots[7])[i] = null;

            Sprite.reset((GameEntity)lc1.slots[19]);
            Sprite.reset((GameEntity)lc1.slots[20]);
        }

        public static void releaseCells(GameEntity lc)
        {
            if((GameEntity)lc.slots[6] != null)
            {
                GameCanvas.attachChild((GameEntity)lc.slots[5], (GameEntity)lc.slots[6]);
                GameEntity lc1 = getRoot();
                lc1 = (GameEntity)lc1.slots[9];
                GameEntity alc[] = (GameEntity[])lc1.slots[12];
                for(int i = 0; i < 6; i++)
                    if(alc[i] != null)
                        GameCanvas.refresh(alc[i]);

            }
        }

        // Variable-length value: the low bit of each byte says another byte follows
        public static short readVarInt(GameEntity lc)
        {
            int i = 0;
            byte byte0 = readByte(lc);
            i = byte0 >> 1;
            if((byte0 & 1) != 0)
            {
                byte byte1 = readByte(lc);
                i = i & 0x7f | byte1 << 6 & 0xffffff80;
                if((byte1 & 1) != 0)
                {
                    byte byte2 = readByte(lc);
                    i = i & 0x3fff | byte2 << 13 & 0xffffc000;
                }
            }
            return (short)i;
        }

        public static boolean isFirstLess(GameEntity lc)
        {
            int ai[] = (int[])thesimspool.progress.slots[0];
            boolean flag = ai[0] <= ai[1];
            return flag;
        }

        private static void updateChild(int i, GameEntity lc)
        {
            GameEntity lc1 = ((GameEntity[])lc.slots[2])[i];
            boolean flag = GameCanvas.getTimer(lc1) < 0;
            if(!flag)
            {
                markTree(((int[])lc.slots[3])[i], lc1);
                update(((int[])lc.slots[3])[i], 0, lc1);
            } else
            {
                markTree(0, lc1);
                update(0, 0, lc1);
            }
            refreshChildren(i, lc);
        }

        public static void requestOnce(int i, GameEntity lc)
        {
            if(((int[])lc.slots[0])[i] == 0)
            {
                ((int[])lc.slots[0])[i] = 1;
                GameEntity lc1 = getRoot();
                lc1 = (GameEntity)lc1.slots[2];
                Sprite.notify(3 + i, lc1);
            }
        }

        public static void notifyHandler(int i, GameEntity lc)
        {
            if((GameEntity)lc.slots[13] != null)
            {
                ScriptRunner jh = null;
                jh = (ScriptRunner)nextElement(i, (GameEntity)((GameEntity)lc.slots[10]).slots[0]);
                Sprite.attachScript(jh, null, (GameEntity)lc.slots[13]);
            }
        }

        public static void refreshTree(GameEntity lc)
        {
            DataReader.flushEntity(lc);
            for(int i = 0; i < ((Vector)lc.slots[0]).size(); i++)
            {
                GameEntity lc1 = (GameEntity)((Vector)lc.slots[0]).elementAt(i);
                if(lc1 != null && hasAncestor(lc1.tick, (short) 182))
                    refreshTree(lc1);
            }

        }

        public static int getSize(GameEntity lc)
        {
            switch(lc.tick)
            {
            default:
                return lc.params[0];

            case 210: 
            case 189: 
            case 71:
                return lc.params[0];

            case 27:
            case 46:
            case 59:
            case 73:
            case 91:
            case 146:
            case 148:
            case 160:
            case 199:
                return lc.params[1];
            }
        }

        public static int measureText(byte byte0, boolean flag, boolean flag1, GameEntity lc)
        {
            return thesimspool.layout((GameEntity)lc.slots[0], byte0, flag, flag1, true, (GameEntity)lc.slots[1]);
        }

        public static boolean needsUpdate(GameEntity lc)
        {
            int i = getStateIndex((GameEntity)lc.slots[12]);
            if(i == 3 || i == 5)
            {
                if(((GameEntity)((GameEntity)getRoot().slots[9]).slots[16]).highlight != 0)
                    return true;
                else
                    return false;
            } else
            {
                return false;
            }
        }

        public static void setRange(GameEntity lc, int i, int j)
        {
            layoutRow(lc);
            stepWithFlags(i, false, lc);
            GameCanvas.setScrollOffset((short)(byte)j, (GameEntity)lc.slots[5]);
            GameCanvas.setScrollOffset((short)(byte)j, (GameEntity)lc.slots[6]);
        }

        public static void copyTo(GameEntity lc, GameEntity lc1)
        {
            lc1.slots[0] = DataReader.readString((byte)-1, true, false, lc);
            lc1.params[0] = readInt(lc);
            GameCanvas.applyAction(readByte(lc), lc1);
        }

        public static void drawSprite(GameEntity lc, int i, int j, GameEntity lc1)
        {
            if(lc1.tick != 116)
            {
                GameCanvas.drawClipped(lc, (short)(i - lc1.state), (short)(j - lc1.selected), (short)0, (short)0, Sprite.frameWidth(lc), GameCanvas.frameHeight(lc), false, false, lc1);
            } else
            {
                Image image = getImage(lc);
                ((Graphics)lc1.slots[2]).drawImage(image, i, j, Graphics.TOP | Graphics.LEFT);
            }
        }

        public static void setup(boolean flag, GameEntity lc)
        {
            resetEntity(lc);
            lc.params[3] = 0;
            lc.params[6] = 1000;
            GameEntity lc1 = new GameEntity(37);
            lc.slots[4] = lc1;
            lc.counters[1] = (short)(flag ? 1 : 0);
        }

	public ScriptRunner(ScriptRunner jh) { Sprite.load(jh.data, 0, GameCanvas.strlen(jh.data), this); }

	// j bytes of jh from index i
	public ScriptRunner(ScriptRunner jh, int i, int j) { Sprite.load(jh.data, i, j, this); }

        // The decimal digits of ch
        public ScriptRunner(byte ch) {
                byte[] tmp = new byte[16];
                int len = Sprite.writeDigits(tmp, ch);
                Sprite.load(tmp, len, tmp.length - len, this);
        }

        // The decimal digits of h
        public ScriptRunner(short h) {
                byte[] tmp = new byte[16];
                int len = Sprite.writeDigits(tmp, h);
                Sprite.load(tmp, len, tmp.length - len, this);
        }

        public static void ensureChild(GameEntity lc)
        {
            if((GameEntity)lc.slots[0] == null)
            {
                GameEntity lc1 = new GameEntity((ScriptRunner)lc.slots[1], 31);
                lc.slots[0] = lc1;
                if(lc.tick == 57)
                    Sprite.bind(lc);
                else
                    GameCanvas.initChildren(lc);
            }
        }

        public static void waitFor(int i, GameEntity lc)
        {
            int j = (int)System.currentTimeMillis();
            do
                DataReader.pump(100, lc);
            while(lc.enabled == 0 && !Sprite.isFull((GameEntity)lc.slots[11]) && (int)System.currentTimeMillis() - j < i);
        }

        public static int findBaseValue(GameEntity lc)
        {
            if(lc.tick != 14)
                return findBaseValue((GameEntity)((GameEntity)getRoot().slots[9]).slots[7]);
            else
                return lc.params[0];
        }

        public static byte findByte(GameEntity lc)
        {
            switch(lc.tick)
            {
            default:
                return findByte((GameEntity)lc.slots[1]);

            case 97:
                return findByte((GameEntity)lc.slots[2]);

            case 129: 
                return ((byte[])lc.slots[0])[2];
            }
        }

        public static void initDefaults(GameEntity lc)
        {
            lc.params[1] = 67;
            lc.params[4] = 0;
            lc.params[0] = 0;
            lc.params[3] = 0;
            GameEntity lc1 = new GameEntity(125);
            lc.slots[4] = lc1;
            GameEntity lc2 = new GameEntity(125);
            lc.slots[3] = lc2;
        }

        public static GameEntity pickBest(GameEntity lc)
        {
            GameEntity alc[] = (GameEntity[])lc.slots[4];
            for(int i = 0; i < lc.params[1]; i++)
                if(Sprite.isSelectable(alc[i]) && DataReader.matches(getParent(alc[i]), (GameEntity)lc.slots[7]))
                    return alc[i];

            return alc[0];
        }

        public static void linkFrame(int i, GameEntity lc)
        {
            GameCanvas.copyBytes((ScriptRunner)nextElement(i, (GameEntity)lc.slots[2]), (GameEntity)nextElement(5, (GameEntity)lc.slots[2]));
        }

        public static void selectFrame(int i, GameEntity lc)
        {
            if(i < 16)
            {
                lc.slots[6] = ((GameEntity[])lc.slots[7])[i];
                return;
            }
            if(i == 17)
            {
                lc.slots[6] = (GameEntity)lc.slots[5];
                return;
            }
            if(i == 18)
                lc.slots[6] = null;
        }

        private static boolean isOverLimit(GameEntity lc)
        {
            GameEntity lc1 = getChild(0, (GameEntity)lc.slots[5]);
            return DataReader.getWidth(lc1) > DataReader.getWidth((GameEntity)lc.slots[5]);
        }

        public static boolean canFit(int i, int j, int k, int l, GameEntity lc)
        {
            int i1 = ((int[])lc.slots[4])[j];
            int j1 = k - l;
            boolean flag = i >= j1 && (-1 == i1 || i > j1 + i1);
            return !flag;
        }

        public static int getColorCount(GameEntity lc)
        {
            if(lc.tick != 83)
                return Sprite.extractBits(lc.params[1], 0xffffff, 0);
            else
                return (int[])lc.slots[0] != null ? ((int[])lc.slots[0]).length : 0;
        }

        private static void copyPair(GameEntity lc, GameEntity lc1)
        {
            Sprite.appendChild(lc, (GameEntity)lc1.slots[0]);
            Sprite.attach(lc, (GameEntity)lc1.slots[1]);
        }

        public static GameEntity getChild(int i, GameEntity lc)
        {
            GameEntity lc1 = null;
            if(lc.tick != 177)
            {
                lc1 = getChild(i, (GameEntity)lc.slots[0]);
            } else
            {
                lc1 = ((GameEntity[])lc.slots[0])[i];
                Sprite.addFlag(0x2000000, lc1);
            }
            return lc1;
        }

        public static void addChild(GameEntity lc, GameEntity lc1)
        {
            GameEntity lc2 = (GameEntity)lc1.slots[2];
            lc.slots[0] = null;
            if(lc2 != null)
                lc2.slots[0] = lc;
            else
                lc1.slots[3] = lc;
            lc1.slots[2] = lc;
            GameCanvas.refresh(lc);
        }

        public static void resetSlots(GameEntity lc)
        {
            GameCanvas.reset((GameEntity)lc.slots[0]);
            lc = (GameEntity)lc.slots[0];
            for(int i = 0; i < 4; i++)
                ((GameEntity[])lc.slots[4])[i] = null;

        }

        public static int getStateIndex(GameEntity lc)
        {
            switch(lc.tick)
            {
            default:
                return lc.params[9];

            case 34:
                return lc.params[0];

            case 112: 
                return lc.params[0];
            }
        }

        public static void setBounds(int i, int j, int k, int l, GameEntity lc)
        {
            lc.params[0] = i;
            lc.params[1] = j;
            lc.params[2] = k;
            lc.params[3] = l;
        }

        public static void offset(int i, int j, short aword0[])
        {
            aword0[0] = (short)(aword0[0] + i);
            aword0[1] = (short)(aword0[1] + j);
        }

        public static void applyBounds(short aword0[], GameEntity lc)
        {
            Sprite.setRect(aword0[0], aword0[1], aword0[2], aword0[3], lc);
        }

        // Takes an entity from the shared pool, or allocates a new one when the pool is empty
        public static GameEntity obtain(int i, int j, int k) {
                GameEntity lc;
                if (thesimspool.poolIndex >= 0) {
                        lc = thesimspool.pool[thesimspool.poolIndex--];
                        lc.params[0] = i;
                        lc.params[1] = j;
                        lc.params[2] = k;
                } else {
                        lc = new GameEntity(i, j, k, 171);
                }
                return lc;
        }

        public static boolean matchesAt(int i, int j, GameEntity lc)
        {
            short aword0[] = Sprite.toShorts(DataReader.packPair(DataReader.getWidth(lc), getHeight(lc)));
            return aword0[0] == i && aword0[1] == j;
        }

        public static int percentOf(int i, GameEntity lc)
        {
            int j = 0;
            int k = Sprite.count(i, lc);
            if(k != 0)
                j = 100 * ((int[])lc.slots[3])[i] / k;
            return j;
        }

        public static boolean isVisible(int i, GameEntity lc)
        {
            return !(lc.enabled != 0 && i <= lc.params[3]);
        }

        public static boolean hasOwner(GameEntity lc)
        {
            if(lc.tick != 198)
                return (GameEntity)lc.slots[0] != null;
            else
                return lc.enabled != 0;
        }

        public static void scrollIntoView(GameEntity lc, boolean flag, GameEntity lc1)
        {
            short aword0[] = new short[2];
            DataReader.fill(aword0, lc, flag, lc1);
            DataReader.moveTo(aword0[0], aword0[1], lc1);
        }

  public static void update(int delta, int size, GameEntity slot)
  {
    switch(slot.tick)
    {
      case 3:
        if (slot.counters[4] != 0) {
          slot.params[1] -= size;
          if ((GameEntity)slot.slots[4] != null && slot.params[1] <= 0) {
            boolean visible = !GameCanvas.isVisible((GameEntity)slot.slots[4]);
            if ((GameEntity)slot.slots[4] != null) {
              slot.params[1] = 800;
              Sprite.setVisible(visible, (GameEntity)slot.slots[4]);
            }
          }

          if (slot.params[3] > 0) {
            slot.params[3] -= size;
            if (slot.params[3] <= 0)
              GameCanvas.advanceCursor(1, slot);
          }
        }
        break;

      case 13: {
        GameEntity gridview1 = (GameEntity)slot.slots[1];
        if (GameCanvas.isBusy(gridview1))
          return;
        if (slot.params[0] != -1) {
          setSlotValue(slot.params[0], slot);
          return;
        }
        GameEntity tooltip1 = (GameEntity)slot.slots[2];
        if (tooltip1.params[4] != 0 && tooltip1.params[5] > 0)
        {
          thesimspool.moveAim(tooltip1.params[4], tooltip1.params[5], size,
            (GameEntity)tooltip1.slots[3]);
        }
        return;
      }

      case 17: {
        GameEntity tooltip = (GameEntity)slot.slots[2];
        GameEntity progressTimer = (GameEntity)tooltip.slots[3];
        GameEntity tweener = (GameEntity)progressTimer.slots[0];
        if (tooltip.params[4] != 0 && tooltip.params[5] > 250) {
          int key1 = 75;
          if (size < 75)
            key1 = size;
          thesimspool.moveAim(tooltip.params[4], tooltip.params[5], key1, progressTimer);
        }
        if (GameCanvas.isFinished(tweener) &&
          ((GameEntity)((GameEntity)getRoot().slots[9]).slots[16]).enabled != 0) {
          GameEntity action = (GameEntity)tooltip.slots[1];
          thesimspool.setPhase(phaseFor(2, tweener), true, action);
        }
        return;
      }

      case 21: {
        GameEntity owner = (GameEntity)((GameEntity)slot.slots[2]).slots[2];
        GameEntity counter = (GameEntity)owner.slots[11];
        boolean remaining = counter.params[1] - counter.params[2] >= 0;
        if (!remaining && owner.enabled == 0 || !DataReader.isComplete((GameEntity)slot.slots[1])) {
          DataReader.advance(size, owner);
          return;
        }
        setSlotValue(9, slot);
        return;
      }

      case 22:
        if ((GameEntity)slot.slots[3] != null) {
          GameEntity tooltip2 = (GameEntity)slot.slots[3];

          if (tooltip2.params[3] == 3) {
            boolean flag1 = Sprite.hasFlagSet(32, tooltip2);
            switch (tooltip2.tick)
            {
              case 15:
              case 16:
              case 28:
              case 70:
              case 80:
              case 82:
              case 86:
              case 194:
                resetState((GameEntity)tooltip2.slots[16]);

                break;
            case 23 :
              Sprite.setVisible(false, (GameEntity)tooltip2.slots[21]);
              DataReader.applyLayout(flag1, tooltip2);
              if ((GameEntity)tooltip2.slots[19] != null) {
                Sprite.setVisible(false, (GameEntity)tooltip2.slots[19]);
              }

              break;
            case 58 :
            case 69 :
            case 75 :
            case 108 :
            case 124:
            case 192 :
              break;
            case 111 :
            case 131 :
            case 149 :
            case 162 :
              DataReader.applyLayout(flag1, tooltip2);
              if ((GameEntity)tooltip2.slots[19] != null) {
                Sprite.setVisible(false, (GameEntity)tooltip2.slots[19]);
              }

              break;

            default:
              DataReader.applyLayout(flag1, tooltip2);
            }tooltip2.params[3] = 4;
          }

          if (tooltip2.params[3] == 4) {
            boolean flag2 = false;
            switch (tooltip2.tick) {
              case 108:
              case 192:
              case 69:
              case 75:
                flag2 = true;
                break;
              case 124:
                if (!hasPendingTarget(tooltip2)) {
                  flag2 = true;
                }
                break;
              default:
                if (((GameEntity)tooltip2.slots[16]).params[2] >= tooltip2.params[6]) {
                  flag2 = true;
                }
              }
            if (flag2) {
              if ((GameEntity)slot.slots[2] != null) {
                DataReader.releaseEntity((GameEntity)slot.slots[1]);
                slot.slots[1] = (GameEntity)slot.slots[2];

                slot.slots[2] = null;
              }

              GameEntity parent = (GameEntity)slot.slots[1];
              GameEntity current = getRoot();
              flag2 = (parent != null) && (!DataReader.isReady(parent));
              GameEntity pad = (GameEntity)((GameEntity)current.slots[9]).slots[9];
              if ((flag2) && (!GameCanvas.isVisible(pad))) {
                Sprite.setVisible(true, pad);

              }
              else
              {
                GameEntity cursor = (GameEntity)slot.slots[3];
                GameCanvas.attachChild((GameEntity)null, cursor);

                thesimspool.cleanup(cursor);
                cursor.params[3] = 0;
                if (cursor.tick == 124) {
                  if ((GameEntity)cursor.slots[5] != null) {
                    cursor.highlight = ((GameEntity)cursor.slots[5]).counters[1];
                  }
                  cursor.slots[5] = null;
                  cursor.slots[9] = null;
                }
                else {
                  cursor.slots[5] = null;
                }
                DataReader.releaseEntity(cursor);
                slot.slots[3] = null;

              }

            }

          }

        }

        if (GameCanvas.isSpecial(slot)) {
          boolean flag3 = (GameEntity)slot.slots[3] != null;
          if (!flag3) {
            GameEntity parent = (GameEntity)slot.slots[1];
            GameEntity current = getRoot();
            if (parent.params[3] == 0)
            {
              GameEntity field2 = (GameEntity)((GameEntity)current.slots[9]).slots[6];

              int enabledSnapshot = field2.enabled;
              field2.enabled = 1;
              GameEntity settings = (GameEntity)((GameEntity)getRoot().slots[9]).slots[17];
              if (Sprite.hasFlagSet(4, parent))
              {
                if ((settings.params[0] & 0x2) != 0) {
                  GameEntity root = getRoot();
                  GameEntity field1 = (GameEntity)((GameEntity)root.slots[9]).slots[6];
                  DataReader.applyFlags(131076, field1);
                  DataReader.applyFlags(2129985, field1);
                  DataReader.applyFlags(32769, field1);
                  GameEntity panel = (GameEntity)((GameEntity)root.slots[9]).slots[11];
                  resetEntity(panel);
                  Sprite.clearSprite(panel);
                  GameEntity holder = (GameEntity)panel.slots[1];
                  if ((GameEntity)holder.slots[1] != null) {
                    GameEntity layer = (GameEntity)((GameEntity)getRoot().slots[9]).slots[6];
                    removeChild((GameEntity)holder.slots[1], layer);
                    holder.slots[1] = null;
                  }
                  DataReader.applyFlags(196614, field1);
                  settings.params[0] &= -3;
                }
              }

              else
                if ((settings.params[0] & 0x2) == 0)
                {
                  GameEntity field1 = (GameEntity)((GameEntity)getRoot().slots[9]).slots[6];
                  thesimspool.applyMask(131076, field1);
                  thesimspool.applyMask(2129985, field1);
                  thesimspool.applyMask(32769, field1);
                  thesimspool.applyMask(196614, field1);
                  settings.params[0] |= 2;
                }

                GameEntity tabInfo = (GameEntity)((GameEntity)getRoot().slots[9]).slots[10];

                if ((Sprite.hasFlagSet(4, parent)) || (Sprite.hasFlagSet(2, parent))) {
                  if (getSize(parent) == 13) {
                    setKeypadArrows(0, tabInfo);

                  }
                  else
                  {
                    setKeypadArrows(1, tabInfo);
                  }

                }
                else {
                  setKeypadArrows(0, tabInfo);
                }
                GameCanvas.dispatchOpcode(parent);

                parent.params[3] = 1;
                field2.enabled = (short)enabledSnapshot;
              }
            if (parent.params[3] == 1 && DataReader.isReady(parent))
            {
                if ((GameEntity)parent.slots[5] == null)
                {
                  if (parent.tick != 124) {
                    parent.slots[5] = new GameEntity(90);
                  }
                  else
                  {
                    parent.slots[5] = new GameEntity((GameEntity)parent.slots[13], 169);

                    ((GameEntity)parent.slots[5]).counters[1] = parent.highlight;
                    parent.slots[9] = (GameEntity)parent.slots[5];
                  }
                  ((GameEntity)parent.slots[5]).slots[4] = parent;

                  Sprite.initBody(getPosX(current), thesimspool.getTop(current),
                    DataReader.getWidth(current), getHeight(current), (GameEntity)parent.slots[5]);

                  GameCanvas.refresh(parent);
                }
                else
                {
                  GameCanvas.attachChild(getRoot(), parent);

                  GameCanvas.updateSlots(parent);

                  parent.params[3] = 2;
                  boolean flag4 = Sprite.hasFlagSet(32, parent);
                  switch (parent.tick)
                  {
                    case 15:
                    case 16:
                    case 28:
                    case 70:
                    case 80:
                    case 82:
                    case 86:
                    case 194:
                      resetState((GameEntity)parent.slots[15]);
                      break;
                    case 58:
                    case 69:
                    case 75:
                    case 108:
                    case 124:
                    case 192:
                      break;
                    default: {
                      boolean flag5 = (GameEntity)parent.slots[12] != null;
                      resetState((GameEntity)parent.slots[15]);
                      if ((parent.enabled != 0) && (flag4)) {
                        int z = thesimspool.computeRange(true, flag5, (GameEntity)parent.slots[18], parent);
                        if (z > parent.params[5]) {
                          parent.params[5] = z;
                        }

                      }
                      else
                      {
                        int z = thesimspool.computeRange(true, flag5, null, parent);
                        if (z > parent.params[5]) {
                          parent.params[5] = z;
                        }
                      }
                      break;
                    }
                  }

                  GameEntity node = (GameEntity)((GameEntity)current.slots[9]).slots[9];

                  Sprite.setVisible(false, node);
                }
            }
            else if (parent.params[3] == 2)
            {
                boolean flag6 = false;
                switch (parent.tick)
                {
                case 108:
                case 192:
                case 124:
                case 69:
                case 75:
                  flag6 = true;
                  break;
                default:
                  flag6 = ((GameEntity)parent.slots[15]).params[2] >= parent.params[5];
                  if (flag6)
                  {
                    GameEntity node2 = (GameEntity)parent.slots[15];
                    DataReader.stopEntity(node2);
                    GameCanvas.refresh(node2);
                  }
                }

                if (flag6)
                {
                  current.params[1] = 0;
                  slot.slots[0] = parent;
                  slot.slots[1] = null;
                  parent.params[3] = 3;
                  if ((GameEntity)slot.slots[2] != null) {
                    thesimspool.mergeEntities((GameEntity)slot.slots[2], parent, slot);

                    slot.slots[2] = null;
                  }
                  else
                  {
                    switch (parent.tick)
                    {
                      case 15:
                      case 80:
                      case 82:
                      case 86:
                      case 194:
                        DataReader.connect((GameEntity)parent.slots[5], getRoot());
                        DataReader.connect((GameEntity)parent.slots[18], getRoot());
                        break;
                      case 16:
                      case 28:
                      case 69:
                      case 75:
                      case 108:
                      case 124:
                      case 192:
                        DataReader.connect((GameEntity)parent.slots[5], getRoot());
                        break;
                      case 23:
                        Sprite.setVisible(true, (GameEntity)parent.slots[21]);

                        thesimspool.notifyChange(parent);
                        break;
                      case 58:
                        thesimspool.notifyChange(parent);
                        if (parent.tick != 58) {
                          GameCanvas.refresh(parent);
                        } else {
                          resetSlots(parent);
                        }
                        break;
                      case 70:
                        DataReader.connect((GameEntity)parent.slots[5], getRoot());
                        if (parent.tick != 58) {
                          GameCanvas.refresh(parent);
                        } else {
                          resetSlots(parent);
                        }
                        break;
                      case 111:
                      case 131:
                      case 149:
                      case 162:
                        thesimspool.notifyChange(parent);
                        break;
                      default:
                        thesimspool.finish(parent);

                        break;
                      }
                  }

                }

            }

          }

        }

        if (!(GameCanvas.hasChildOrPending(slot))) {
          GameCanvas.refresh((GameEntity)slot.slots[4]);
        }
        return;

      case 23:
      case 111:
      case 131:
      case 149:
      case 162:
        Sprite.tickSprite(delta, size, slot);
        return;

      case 45:
        for (int idx = 0; idx < slot.params[2]; idx++) {
          GameEntity[] arr = (GameEntity[])slot.slots[2];

          update(0, size, arr[idx]);
        }
        if (-1 != slot.params[1]) {
          if ((GameCanvas.getTimer(((GameEntity[])slot.slots[2])[0]) >= 0) ||
            (((GameEntity[])slot.slots[2])[0].params[2] > 0))
          {
            if ((GameCanvas.getTimer(((GameEntity[])slot.slots[2])[0]) < 0) ||
              (((GameEntity[])slot.slots[2])[0].params[2] < slot.params[1])) {
              return;
            }
          }

          DataReader.stopEntity(slot);
          if (slot.enabled == 0)
            updateState(slot);
          if ((GameEntity)slot.slots[0] != null)
            handleEvent(null, 1, slot.params[0], (GameEntity)slot.slots[0]);
        }
        return;

      case 47:
      case 90:
      case 169:
      case 209:
        update(delta, size, (GameEntity)slot.slots[4]);

        return;

      case 49: {
        boolean flag7 = true;
        for (int i = ((GameEntity)slot.slots[2]).params[7] - 1; i >= 0; i--) {
          GameEntity[] consumers = (GameEntity[])((GameEntity)slot.slots[0]).slots[14];
          if (isIdle(consumers[i])) {
            flag7 = false;
          }
        }
        if (flag7 != false)
          updateState(slot);

        return;
      }

      case 50:
        if (DataReader.isEmpty((GameEntity)slot.slots[5])) {
          if ((((GameEntity)slot.slots[4]).params[2] > 750) ||
            ((
            (DataReader.isEmpty((GameEntity)slot.slots[4])) && (((GameEntity)slot.slots[4]).params[2] > 0))))
          {
            if (!(DataReader.isEmpty((GameEntity)slot.slots[4])))
              thesimspool.settle((GameEntity)slot.slots[4]);
            ((GameEntity)slot.slots[5]).params[2] = 0;
            updateState((GameEntity)slot.slots[5]);
            update(0, 0, (GameEntity)slot.slots[5]);
          }
          else if (((GameEntity)slot.slots[4]).params[2] < 0)
            updateState(slot);
        }
        else {
          int n1;
          if (slot.enabled != 0)
          {
            n1 = 2500;
          }
          else
          {
            n1 = 3000;
          }
          if (((GameEntity)slot.slots[5]).params[2] > n1) {
            DataReader.stopEntity((GameEntity)slot.slots[5]);
            if (DataReader.isEmpty((GameEntity)slot.slots[4])) {
              DataReader.setScale(-65536, (GameEntity)slot.slots[4]);
              ((GameEntity)slot.slots[4]).params[2] = 750;
              updateState((GameEntity)slot.slots[4]);
              update(750, 0, (GameEntity)slot.slots[4]);
            }
          }
        }

        return;

      case 58: {
        Sprite.tickSprite(delta, size, slot);

        if (((GameEntity)slot.slots[13]).params[3] == 0) {
          handleEvent((GameEntity)slot.slots[13], 2, slot.params[10], slot);
          return;
        }
        if (DataReader.checkState(2, slot)) {
          GameEntity body = (GameEntity)slot.slots[13];
          if ((isOverLimit(body)) &&
            (getPosX(getChild(0, (GameEntity)body.slots[5])) <= DataReader.getWidth((GameEntity)body.slots[9]) / 2))
          {
            handleEvent((GameEntity)slot.slots[13], 3, slot.params[10], slot);
          }
          GameEntity body2 = (GameEntity)slot.slots[13];
          if ((isOverLimit(body2)) &&
            (getPosX(getChild(0, (GameEntity)body2.slots[5])) + DataReader.getWidth(getChild(0, (GameEntity)body2.slots[5])) <= DataReader.getWidth((GameEntity)body2.slots[9]) / 2))
          {
            handleEvent((GameEntity)slot.slots[13], 4, slot.params[10], slot);
          }
        }

        return;
      }

      case 67: {
        GameEntity target = (GameEntity)slot.slots[2];
        GameEntity anchor2 = (GameEntity)target.slots[3];

        if (target.colour != 0) {
          setSlotValue(8, slot);

        }
        else if (DataReader.canStart(anchor2)) {
          release(anchor2);
          if (target.colour != 0) {
            if (Sprite.isLinked(anchor2)) {
              setFlag(true, target);
              GameCanvas.refresh((GameEntity)((GameEntity)target.slots[2]).slots[11]);
            }
          }
        }

        return;
      }

      case 69:
        slot.params[5] += size;
        if (slot.params[5] > 3000) {
          GameCanvas.refresh((GameEntity)slot.slots[5]);
          slot.params[5] = 0;
          GameCanvas.handleKey(-106, slot);
        }
        return;

      case 75:
        slot.params[5] += size;
        if (slot.params[5] > 3000) {
          GameCanvas.refresh((GameEntity)slot.slots[5]);
          slot.params[5] = 0;
          GameCanvas.handleKey(-106, slot);
        }
        return;

      case 84: {
        System.gc();
        int freeMem = (int)Runtime.getRuntime().freeMemory();
        if (freeMem != slot.params[1]) {
          GameEntity cursor = (GameEntity)nextElement(1, (GameEntity)((GameEntity)slot.slots[1]).slots[0]);
          setText(new ScriptRunner(freeMem), cursor);
          slot.params[1] = freeMem;
        }
        return;
      }

      case 85: {
        GameEntity timer1 = (GameEntity)slot.slots[2];
        GameEntity cursor2 = (GameEntity)((GameEntity)timer1.slots[2]).slots[11];
        if (timer1.params[4] != 0) {
          if (timer1.params[5] > 250) {
            int delta4 = 75;
            if (size < 75)
              delta4 = size;
            thesimspool.handleKey(timer1.params[4], delta4, (GameEntity)timer1.slots[3]);
            GameCanvas.refresh(cursor2);
          }
        }
        if (timer1.layer != 0) {
          GameCanvas.refresh(cursor2);
        }
        GameEntity canvas = (GameEntity)slot.slots[0];

        Sprite.buildFrame(Sprite.readSlot(0, (GameEntity)timer1.slots[5]), (GameEntity)canvas.slots[4]);

        return;
      }

      case 88:
        if (!(DataReader.isPaused((GameEntity)slot.slots[1]))) {
          if (slot.params[0] != -1) {
            setSlotValue(slot.params[0], slot);
            return;
          }
          if ((slot.enabled == 0)) {
            Sprite.applyStep(size, (GameEntity)((GameEntity)((GameEntity)slot.slots[2]).slots[3]).slots[0]);

            DataReader.flushActions((GameEntity)slot.slots[1]);
          }
        }
        return;

      case 106:
        if (DataReader.getWidth(getChild(0, (GameEntity)slot.slots[5])) >= DataReader.getWidth((GameEntity)slot.slots[5]))
          thesimspool.updateTick(size, slot);
        else {
          slot.params[5] += size;
          if (slot.params[5] >= slot.params[6])
            DataReader.stopEntity(slot);
        }
        if (slot.counters[2] != 0) {
          boolean flag8 = slot.params[3] != 0;
          if (!(flag8)) {
            ScriptRunner oldg = (ScriptRunner)slot.slots[7];
            ScriptRunner newg = new ScriptRunner((ScriptRunner)((GameEntity)slot.slots[8]).slots[3]);

            slot.slots[7] = newg;
            thesimspool.applyBuffer(oldg, slot);

            GameCanvas.refresh(slot);
          }
        }
        return;

      case 112:
        if (slot.params[0] == 3) {
          if (((GameEntity)slot.slots[3]).params[2] <= 0) {
            Sprite.setTimerState(0, 0, slot);
          }
        }
        else if ((slot.params[0] == 1) &&
          (((GameEntity)slot.slots[3]).params[2] >= 400)) {
          Sprite.setTimerState(2, 400, slot);
        }

        return;

      case 124: {
        runPending(slot);

        GameEntity eye = ((GameEntity[])slot.slots[10])[slot.params[5]];
        if ((slot.params[3] == 3) || (hasPendingTarget(slot))) {
          update(delta, size, eye);
        }
        GameEntity phaseTimer = (GameEntity)slot.slots[13];
        int key2;
        if (phaseTimer.params[4] != 0) {
          phaseTimer.params[5] += size;
        }
        GameEntity tween = (GameEntity)((GameEntity)phaseTimer.slots[3]).slots[0];
        if (GameCanvas.isFinished(tween)) {
          updateState(eye);
        }
        if (phaseTimer.layer != 0) {
          GameEntity scroller = (GameEntity)slot.slots[9];
          Sprite.resetSprite(scroller);
          key2 = eye.tick;
          switch (key2) {
            case 139: {
              if ((GameEntity)((GameEntity)eye.slots[1]).slots[6] == null) break;
              GameEntity frameHost = (GameEntity)eye.slots[2];
              int[] arr2 = (int[])frameHost.slots[11];
              selectFrame(arr2[frameHost.params[1]],
                (GameEntity)eye.slots[1]);

              break;
            }
            case 85:
              GameCanvas.reposition((GameEntity)eye.slots[1]);
          }
        }
        GameEntity display = (GameEntity)slot.slots[13];
        int type;
        if (display.mode == 0) {
          ScriptRunner scrollable = null; ScriptRunner secondary = null;
          int stage = getStage((GameEntity)slot.slots[13]);
          GameEntity owner = (GameEntity)((GameEntity)slot.slots[13]).slots[3];
          type = ((GameEntity)slot.slots[13]).params[6];
          ((GameEntity)slot.slots[16]).counters[1] = 0;
          if ((type & 0x1000) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[26]);
          }
          else if ((type & 0x2000) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[27]);
          }
          else if ((type & 0x80) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[9]);
          }
          else if ((type & 0x100) != 0) {
            ScriptRunner buffer = new ScriptRunner(Sprite.buildFrame(
              getSize(owner), slot));
            ScriptRunner text = new ScriptRunner(buffer);
            scrollable = text;
            GameCanvas.copyBytes(GameCanvas.encodeString(" ").data, text);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[21].data, text);
          }
          else if ((type & 0x200) != 0) {
            ScriptRunner buffer = new ScriptRunner(Sprite.buildFrame(
              (getSize(owner) + 1) % 2, slot));
            ScriptRunner text = new ScriptRunner(buffer);
            scrollable = text;
            GameCanvas.copyBytes(GameCanvas.encodeString(" ").data, text);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[21].data, text);
          }
          else if ((type & 0x4000) != 0) {
            GameEntity s3 = (GameEntity)((GameEntity)slot.slots[13]).slots[3];
            int id = ((GameEntity)((GameEntity)slot.slots[13]).slots[6]).params[9];

            ScriptRunner g1 = new ScriptRunner();

            int flag2 = getFlag((GameEntity)slot.slots[13]);

            if ((flag2 != 2) && (id == 2)) {
              GameCanvas.copyBytes(Sprite.buildFrame(
                getSize(s3), slot).data, g1);
              GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[23].data, g1);
            }

            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[5].data, g1);
            GameCanvas.copyBytes(GameCanvas.encodeString(" ").data, g1);
            if (id == 1) {
              GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[7].data,
                g1);
            }
            else {
              GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[6].data,
                g1);
            }

            scrollable = g1;

            if (!(((GameEntity)((GameEntity)slot.slots[13]).slots[6]).params[9] == 2))
              secondary = DataReader.buildLabel(slot);
          }
          else if ((type & 0x8000) != 0) {
            scrollable = DataReader.buildLabel(slot);
          }
          else if ((type & 0x10000) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[32]);
          }
          else if ((type & 0x20000) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[33]);
          }
          else if ((stage != 0) && (stage != 1)) {
            if (stage == 2) {
              if ((type & 0x400) != 0) {
                scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[24]);
              }
              else if ((type & 1) != 0) {
                ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
                scrollable = buffer;
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[10].data, buffer);
              }
              else if ((type & 0x40) != 0) {
                ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
                scrollable = buffer;
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[17].data, buffer);
              }
              else if ((type & 0x10) != 0) {
                ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
                scrollable = buffer;
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[15].data, buffer);
              }
              else if ((type & 0x20) != 0) {
                ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
                scrollable = buffer;
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
                GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[16].data, buffer);
              }
            }
          }
          else if ((type & 1) != 0) {
            ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
            scrollable = buffer;
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[10].data, buffer);
          }
          else if ((type & 2) != 0) {
            scrollable = new ScriptRunner(((ScriptRunner[])slot.slots[15])[11]);
          }
          else if ((type & 0x10) != 0) {
            ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
            scrollable = buffer;
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[15].data, buffer);
          }
          else if ((type & 0x20) != 0) {
            ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
            scrollable = buffer;
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[16].data, buffer);
          }
          else if ((type & 8) != 0) {
            ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
            scrollable = buffer;
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[14].data, buffer);
          }
          else if ((type & 4) != 0) {
            ScriptRunner buffer = new ScriptRunner(((ScriptRunner[])slot.slots[15])[8]);
            scrollable = buffer;
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[22].data, buffer);
            GameCanvas.copyBytes(((ScriptRunner[])slot.slots[15])[13].data, buffer);
          }

          if (scrollable != null) {
            Sprite.showMessage(scrollable, secondary, slot);

          }

          ((GameEntity)slot.slots[13]).mode = 1;
        }
        GameEntity pin2 = (GameEntity)slot.slots[9];

        GameEntity partsHost = (GameEntity)pin2.slots[12];

        int phase = getStateIndex(partsHost);

        type = partsHost.params[4];

        if ((((GameEntity)partsHost.slots[6]).params[9] == 2) && (((int[])partsHost.slots[11])[partsHost.params[1]] != 0) &&
          (phase == 10))
        {
          type = 1;
        }
        if (phase != 5) {
          int phase1 = getStateIndex(partsHost);
          if ((phase1 == 3) || (phase1 == 5) || (phase1 == 6) || (phase1 == 7) || (phase1 == 2))
          {
            GameCanvas.scrollTo(size, pin2);

            thesimspool.setMoved(false, tween);

            setFlag(false, phaseTimer);

            return;
          }

        }

        if ((type == 1) || (type == 2))
        {
          selectFrame(18, pin2);

          int scrollDelta = (short)(-(int)((long)(size << 16) * 13107L >> 16) >> 16);
          if (type == 2) {
            scrollDelta = -scrollDelta;
          }
          short newHeight = (short)(pin2.counters[1] + scrollDelta);

          GameCanvas.setHeight(newHeight, pin2);
        }
        else {
          GameCanvas.scrollTo(size, pin2);
        }

        thesimspool.setMoved(false, tween);

        setFlag(false, phaseTimer);

        return;
      }

      case 139: {
        if (isDone(0, (GameEntity)((GameEntity)getRoot().slots[9]).slots[0]))
          refreshChildren(0, (GameEntity)((GameEntity)getRoot().slots[9]).slots[0]);

        slot.params[1] += size;
        GameEntity clip = (GameEntity)slot.slots[2];
        GameEntity sprite = (GameEntity)clip.slots[2];
        GameEntity eye1 = (GameEntity)((GameEntity)clip.slots[2]).slots[11];
        boolean ok = slot.enabled != 0;

        if (ok) {
          ok = false;
          waitFor(500, sprite);

          eye1.params[2] = eye1.params[1];

          if (sprite.enabled != 0) {
            GameCanvas.refresh(eye1);

            GameCanvas.advanceIndex(clip);

            setFlag(true, clip);

            ok = true;
          }
        }
        else {
          DataReader.advance(size, sprite);
          int frames = slot.params[1] - clip.params[8];
          int accum = eye1.params[0];
          int size1 = frames / 32;
          int count2 = size1 < eye1.params[1] ? size1 : eye1.params[1];
          if (accum != count2) {
            eye1.params[0] = count2;
            GameCanvas.advanceIndex(clip);
            setFlag(true, clip);
            eye1.params[2] = accum;
            int limit = ((int[])clip.slots[9])[slot.params[0]];
            if ((slot.params[0] == 0) && (limit > 0) && (frames > (limit * 1000 >> 16))) {
              DataReader.spawnEffect(15 + ((int[])clip.slots[8])[slot.params[0]], false, (GameEntity)((GameEntity)getRoot().slots[9]).slots[11]);

              int index = slot.params[0];
              ((int[])clip.slots[9])[index] = 0;
              ((int[])clip.slots[8])[index] = -1;
              slot.params[0] += 1;
            }
            for (int i = 15; i >= 0; i--) {
              if ((((int[])clip.slots[13])[i] > 0) && (frames > (((int[])clip.slots[13])[i] * 1000 >> 16))) {
                DataReader.spawnEffect(18 + ((int[])clip.slots[12])[i], false, (GameEntity)((GameEntity)getRoot().slots[9]).slots[11]);

                ((int[])clip.slots[13])[i] = 0;
                ((int[])clip.slots[12])[i] = -1;
              }
            }
          }
          if ((count2 >= eye1.params[1]) && (accum == count2))
            ok = true;
        }

        if ((sprite.enabled != 0) && (ok)) {
          setSlotValue(11, slot);
        }

        return;
      }

      case 143:
        if ((slot.params[0] == 7) && (slot.enabled == 0)) {
          slot.params[1] += size;
          if (slot.params[1] >= 3000) {
            int phase2 = setKeypadArrows(0, (GameEntity)((GameEntity)getRoot().slots[9]).slots[10]);

            slot.params[4] = phase2; slot.enabled = 1; slot.params[3] = 0; slot.params[2] = 0;
            return;
          }
        }
        else {
          if ((slot.params[0] != 7) && (slot.enabled == 0)) {
            GameCanvas.refresh((GameEntity)slot.slots[0]);
            return;
          }
          if (slot.params[0] != 7) {
            slot.params[2] += size;
            if (slot.params[2] >= 3000)
              clearState(slot);
          }
        }
        return;

      case 147:
        thesimspool.updateTick(size, slot);

        return;

      case 159: {
        GameEntity match = (GameEntity)slot.slots[2];
        GameEntity solver = (GameEntity)match.slots[2];
        GameEntity holder = (GameEntity)((GameEntity)slot.slots[0]).slots[7];

        boolean moving = isAnyBallMoving(solver);
        if ((moving) && (thesimspool.isPending(holder))) {
          moving = GameCanvas.updateBodies(size, solver);

          if ((!(moving)) && (slot.params[1] == -1) && (match.highlight == 0)) {
            int key;
            if (((GameEntity)match.slots[5]).params[0] == 1)
              key = 18;
            else {
              key = 16;
            }
            DataReader.spawnEffect(key, false, (GameEntity)((GameEntity)getRoot().slots[9]).slots[11]);
          }

          GameCanvas.refresh((GameEntity)solver.slots[11]);
        }

        if ((!(moving)) && (thesimspool.isPending(holder))) {
          slot.params[2] += size;
          if (slot.params[2] >= 800) {
            DataReader.queueAction(3, holder);

            slot.params[2] = 0;
          }
        }

        boolean hidden = !GameCanvas.isVisible(holder);
        GameEntity rect2 = (GameEntity)((GameEntity)getRoot().slots[9]).slots[0];
        int pos = ((GameEntity[])rect2.slots[2])[2].params[2];
        if ((
          (pos >= 0) && (pos < ((int[])rect2.slots[3])[2]) &&
          (DataReader.isSelectable(((GameEntity[])rect2.slots[2])[2])) && (!(isDone(2, rect2)))))
        {
          hidden = false;
        }
        slot.params[0] += size;

        boolean expired;
        if (match.highlight != 0)
          expired = (hidden) && (slot.params[0] >= 4000);
        else
          expired = (hidden) && (slot.params[0] >= 2000);
        if (expired) {
          if (match.mode != 0) {
            boolean anim = ((GameEntity)((GameEntity)slot.slots[0]).slots[16]).params[3] != 0;
            if (!(anim)) {
              updateState(slot);
            }
          }
        }

        return;
      }

      case 161: {
        if ((GameEntity)slot.slots[0] == null) return;
        short[] state = (short[])slot.slots[2];
        int[] vals = (int[])slot.slots[1];

        int time = delta;
        short size2 = state[1];
        short cycle = state[5];
        int[] temp = thesimspool.scratch;
        if (cycle != 0) {
          time %= cycle;
          if (time < 0) time += cycle;
        }
        int pos2 = GameCanvas.keyAt(time, state);
        thesimspool.fillSamples(pos2, temp, 0, state);
        if (state[4] == 1) {
          thesimspool.fillSamples(pos2 + 1, temp, 4, state);
          int i1 = thesimspool.getIndex(pos2, state);
          int i2 = thesimspool.getIndex(pos2 + 1, state);
          int v1 = state[7 + i1];
          int v2 = state[7 + i2];
          if (i1 > i2) {
            if (time < v2) time += cycle;
            v2 += cycle;
          }
          int range = v2 - v1;
          if (range != 0) {
            int half = range >> 1;
            if (half < 0) half = -half;
            for (int i = 0; i < size2; i++) {
              int num = (v2 - time) * temp[i] + (time - v1) * temp[4 + i];
              num += num < 0 ? -half + 1 : half;
              temp[i] = num / range;
            }
          }
        }
        for (int i = 0; i < size2; i++) vals[i] = temp[i];
        if ((GameEntity)slot.slots[0] == null) return;
        if ((byte)slot.mode == 0) {
          Sprite.applyFlagged(slot.params[0], false, slot, (GameEntity)slot.slots[0]);
          slot.mode = 1;
        }
        boolean changed = false;
        if ((byte)slot.highlight != 0) {
          for (int i = 0; i < 4; i++) {
            if (((int[])slot.slots[1])[8 + i] != ((int[])slot.slots[1])[i]) {
              changed = true;
              break;
            }
          }
        } else {
          changed = true;
        }
        if (changed) {
          Sprite.applyFlagged(slot.params[0], true, slot, (GameEntity)slot.slots[0]);
          for (int i = 0; i < 4; i++) {
            ((int[])slot.slots[1])[8 + i] = ((int[])slot.slots[1])[0 + i];
          }
          slot.highlight = 1;
        }
        return;
      }

      case 167: {
        GameEntity display6 = (GameEntity)slot.slots[2];
        GameEntity anim2 = (GameEntity)display6.slots[2];
        slot.params[0] += size;

        if (slot.params[0] >= 900) {
          updateState(slot);
          return;
        }

        GameEntity scrollable5 = (GameEntity)((GameEntity)slot.slots[2]).slots[3];
        GameEntity scroller5 = (GameEntity)scrollable5.slots[0];

        int range6 = (int)((long)scroller5.params[3] * 19026L >> 16);
        int sine1 = thesimspool.lookupSine(16, slot.params[0] * 205887 / 600);

        int sine2 = thesimspool.lookupSine(16, (slot.params[0] - 300) * 205887 / 600);

        int blend;

        if (slot.params[0] < 300) {
          blend = 65536 - sine1;

        }
        else if (slot.params[0] < 600)
        {
          int alpha = (slot.params[0] - 300 << 16) / 300;

          blend = (int)((long)(65536 - alpha) * (65536 - sine1) >> 16) + (int)((long)alpha * sine2 >> 16);

        }
        else
        {
          blend = sine2;
        }

        scroller5.params[0] = (int)((long)blend * range6 >> 16) + 2114;

        scroller5.enabled = 1;
        DataReader.advance(size, anim2);

        return;
      }

      case 182: {
        int delta5 = size;
        if (!(DataReader.isEmpty(slot))) {
          if (slot.params[1] != 65536) {
            // scaled time in 16.16 fixed point; the fraction is carried over in params[0]
            int scaled = (int)((long)(size << 16) * slot.params[1] >> 16) + slot.params[0];
            delta5 = scaled >> 16;
            slot.params[0] = scaled - (delta5 << 16);
          }
          slot.params[2] += delta5;
          int sim5 = slot.params[2];

          int size5 = ((Vector)slot.slots[0]).size();
          for (int i5 = 0; i5 < ((Vector)slot.slots[0]).size(); i5++) {
            GameEntity instance5 = (GameEntity)((Vector)slot.slots[0]).elementAt(i5);
            if (instance5 != null) {
              // entries added during this pass get no elapsed time
              if (i5 >= size5)
                delta5 = 0;
              update(sim5, delta5, instance5);
            }
          }
        }

        if (slot.enabled != 0) {
          Vector view5 = (Vector)slot.slots[0];
          // fill the holes left by removed entries with the last element
          while (true) {
            int indexOf = view5.indexOf(null);
            if (indexOf == -1)
              break;
            view5.setElementAt((GameEntity)view5.elementAt(view5.size() - 1), indexOf);
            view5.removeElementAt(view5.size() - 1);
          }
          slot.enabled = 0;
        }

        return;
      }

      case 183: {
        boolean allReady = true;
        for (int i = 0; i < 6; i++) {
          GameEntity child5 = thesimspool.findSlot(i, slot);
          if (child5.counters[1] != 0) {
            if (DataReader.isReady(child5))
              finishSlot(i, slot);
            else {
              allReady = false;
            }
          }
        }
        if (allReady)
          GameCanvas.refresh(slot);
        return;
      }

      case 184: {
        GameEntity nav = ((GameEntity)slot.slots[9]);
        GameEntity tree3 = (GameEntity)nav.slots[1];
        release(tree3);

        if (getStateIndex(tree3) != 9) return;

        GameCanvas.refresh(slot);
        ((GameEntity)slot.slots[9]).slots[1] = null;

        return;
      }

      case 207:
        if (!(isIdle((GameEntity)slot.slots[3]))) {
          updateState(slot);
        }
        return;

      default:
        return;
    }
  }

    public static void stepWithFlags(int dt, boolean flag, GameEntity state) {
        Sprite.selectItem(dt, flag, false, true, state);
    }

    public static void integrateBody(int dt, Sprite body) {
        int nextX = 0;
        int nextY = 0;
        int x = body.velX;
        int z = body.velY;
        int y = body.velZ;
        int outX = body.x;
        int outY = body.z;
        boolean stopped = false;
        if (body.state == 4) {
            if (body.timeLeft > dt) {
                int vx = (int) ((long) body.driftX * (long) dt >> 16);
                nextX = x + vx;
                int vy = (int) ((long) body.driftZ * (long) dt >> 16);
                nextY = y + vy;
                if (nextX < 0) {
                    vx = -nextX;
                } else {
                    vx = nextX;
                }
                if (vx <= 66) {
                    nextX = 0;
                }
                if (nextY < 0) {
                    vy = -nextY;
                } else {
                    vy = nextY;
                }
                if (vy <= 66) {
                    nextY = 0;
                }
                if (nextX == 0 && z == 0 && nextY == 0) {
                    stopped = true;
                } else {
                    int vx2 = (int) ((long) nextX * (long) dt >> 16);
                    outX = outX + vx2;
                    int vy2 = (int) ((long) nextY * (long) dt >> 16);
                    outY = outY + vy2;
                    body.spinZ = (int) ((long) (-nextX) * 2031616 >> 16);
                    body.spinX = (int) ((long) nextY * 2031616 >> 16);
                    body.timeLeft = body.timeLeft - dt;
                }
            } else {
                stopped = true;
            }
            if (stopped) {
                body.moving = false;
                body.dirty = false;
                body.state = 1;
                nextX = 0;
                nextY = 0;
                body.spinX = 0;
                body.spinY = 0;
                body.spinZ = 0;
                body.targetIndex = -1;
            }
        } else {
            int dx = x + (int) ((long) body.spinZ * (long) 2114 >> 16);
            int dy = y - (int) ((long) body.spinX * (long) 2114 >> 16);
            int distxy2_1 = (int) ((long) dx * (long) dx >> 16) + (int) ((long) dy * (long) dy >> 16);
            if (distxy2_1 < 2621) {
                body.state = 4;
                int distxy2_0 = (int) ((long) x * (long) x >> 16) + (int) ((long) y * (long) y >> 16);
                // Fixed-point square root by Newton iteration
                int dist = 65536 + (int) (((long) distxy2_0 << 16) / 65536) >> 1;
                dist = dist + (int) (((long) distxy2_0 << 16) / dist) >> 1;
                dist = dist + (int) (((long) distxy2_0 << 16) / dist) >> 1;
                dist = dist + (int) (((long) distxy2_0 << 16) / dist) >> 1;
                dist = dist + (int) (((long) distxy2_0 << 16) / dist) >> 1;
                dist = dist + (int) (((long) distxy2_0 << 16) / dist) >> 1;
                if (dist == 0) {
                    stopped = true;
                }
                if (!stopped) {
                    int invDist = (int) (4611686018427387904L / (long) dist >> 30);
                    int dx2 = (int) ((long) invDist * (long) x >> 16);
                    int phase = (int) ((long) (-5786) * (long) dx2 >> 16);
                    body.driftX = phase;
                    int dy2 = (int) ((long) invDist * (long) y >> 16);
                    int phase2 = (int) ((long) (-5786) * (long) dy2 >> 16);
                    body.driftZ = phase2;
                }
                int angle_rad = (int) ((long) dist * (long) 742281 >> 16);
                body.timeLeft = angle_rad;
                integrateBody(dt, body);
                return;
            }
            int numerator = distxy2_1 + 65536 << 2;
            int denominator = 65536 + (int) ((long) (distxy2_1 + 393216) * (long) distxy2_1 >> 16);
            int falloff = (int) (((long) numerator << 16) / denominator);
            int pullX = (int) ((long) falloff * (long) dx >> 16);
            int forceX = (int) ((long) pullX * -131072 >> 16);
            int stepX = (int) ((long) forceX * (long) dt >> 16);
            nextX = x + stepX;
            int pullY = (int) ((long) falloff * (long) dy >> 16);
            int forceY = (int) ((long) pullY * -131072 >> 16);
            int velz = (int) ((long) forceY * (long) dt >> 16);
            nextY = y + velz;
            int absX;
            if (nextX < 0) {
                absX = -nextX;
            } else {
                absX = nextX;
            }
            if (absX <= 66) {
                nextX = 0;
            }
            int absY;
            if (nextY < 0) {
                absY = -nextY;
            } else {
                absY = nextY;
            }
            if (absY <= 66) {
                nextY = 0;
            }
            if (nextX == 0 && nextY == 0) {
                body.state = 16;
            } else {
                int moveX = (int) ((long) nextX * (long) dt >> 16);
                outX = outX + moveX;
                int velz2 = (int) ((long) nextY * (long) dt >> 16);
                outY = outY + velz2;
            }
            int dy_d2 = y - nextY;
            int dy_b2 = (int) ((long) dy_d2 * (long) 5079040 >> 16);
            body.spinX = body.spinX + dy_b2;
            int dx_d2 = nextX - x;
            int dx_b2 = (int) ((long) dx_d2 * (long) 5079040 >> 16);
            body.spinZ = body.spinZ + dx_b2;
            if (body.state == 2) {
                GameCanvas.notifyState(body);
            }
        }
        body.velX = nextX;
        body.velY = z;
        body.velZ = nextY;
        body.x = outX;
        body.z = outY;
        int w = body.spinY;
        if (w < 0) {
            w = -w;
        }
        if (w > 52429) {
            if (body.spinY > 0) {
                body.spinY = body.spinY - (dt * 50);
            } else {
                body.spinY = body.spinY + (dt * 50);
            }
        } else {
            body.spinY = 0;
        }
        int[] params = body.transform.params;
        params[0] = (int) ((long) body.spinX * (long) dt >> 16);
        params[1] = (int) ((long) body.spinY * (long) dt >> 16);
        params[2] = (int) ((long) body.spinZ * (long) dt >> 16);
        applyRotation(body.transform, 16, body.rotation);
        body.dirty = false;
    }

    public static void setSlotValue(int value, GameEntity node) {
        if (node.tick != 124) {
            setSlotValue(value, (GameEntity) node.slots[0]);
        } else {
            node.params[6] = value;
        }
    }

    private static boolean handleWindowEvent(GameEntity parent, int eventCode, int mode, GameEntity window) {
        boolean consumed = false;
        if (eventCode == -127 || eventCode == -126 || eventCode == -128 || eventCode == -125 || eventCode == -122) {
            GameEntity stack = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[19];
            if (parent != null && hasAncestor(parent.tick, (short) 181)) {
                int pk = (byte) parent.selected;
                if (eventCode == -127) {
                    if (pk == 1) {
                        DataReader.applyState(parent, mode, stack);
                    } else if (pk == 7) {
                        GameEntity items = getChild(1, parent);
                        int idx = items.params[1] - 1;
                        while (idx >= 0) {
                            DataReader.applyState(childAt(idx, items), mode, stack);
                            idx--;
                        }
                    }
                    if (mode == 1) {
                        if (pk == 8 || pk == 7 || pk == 11) {
                            GameCanvas.trigger(24, window);
                        }
                        if (pk == 3 || pk == 7 || pk == 11) {
                            short s = window.tick;
                            if (s == 131) {
                                boolean inRange = ((GameEntity) window.slots[18]).params[2] >= 4
                                        && ((GameEntity) window.slots[18]).params[2] <= 7;
                                Sprite.setVisible(!inRange, (GameEntity) window.slots[20]);
                                Sprite.setVisible(inRange, (GameEntity) window.slots[27]);
                            } else if (s == 142) {
                                int row = ((GameEntity) window.slots[18]).params[2];
                                GameEntity stats = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[8];
                                int[] values = new int[6];
                                values[0] = Sprite.count(row, stats);
                                values[1] = ((int[]) stats.slots[3])[row];
                                values[2] = percentOf(row, stats);
                                values[3] = ((int[]) stats.slots[7])[row];
                                values[4] = ((int[]) stats.slots[4])[row];
                                values[5] = ((int[]) stats.slots[5])[row];
                                ((GameEntity) window.slots[2]).params[1] = 4 + (row * 6);
                                for (int i7 = 0; i7 < 6; i7++) {
                                    GameEntity cell = (GameEntity) nextElement(-1, (GameEntity) window.slots[2]);
                                    setText(new ScriptRunner(values[i7]), cell);
                                }
                            }
                        }
                    }
                }
                if (pk == 14 || pk == 5) {
                    GameEntity target = getChild(0, parent);
                    if (eventCode == -127 && pk == 5) {
                        GameEntity tagHolder = (GameEntity) target.slots[3];
                        GameEntity panel = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[6];
                        GameEntity pair = thesimspool.findById(131076, panel);
                        GameEntity parts = (GameEntity) pair.slots[0];
                        GameEntity touchState = (GameEntity) nextElement(3, parts);
                        GameEntity hover = (GameEntity) nextElement(2, parts);
                        GameEntity dragState = (GameEntity) nextElement(5, parts);
                        GameEntity pending = (GameEntity) nextElement(4, parts);
                        if (parent.counters[3] != 0) {
                            if (tagHolder == touchState) {
                                attachTo(dragState, target);
                            } else if (tagHolder == hover) {
                                attachTo(pending, target);
                            }
                        } else if (tagHolder == dragState) {
                            attachTo(touchState, target);
                        } else if (tagHolder == pending) {
                            attachTo(hover, target);
                        }
                        updateTree(pair, panel);
                    } else if (pk == 14) {
                        target = getChild(1, parent);
                    }
                    if (parent.counters[1] != 0 && eventCode == -125 && thesimspool.isActive(parent)) {
                        thesimspool.setNodeState(mode == 1 ? 1 : 0, target);
                    }
                    if (eventCode == -126) {
                        thesimspool.setNodeState(mode == 1 ? 0 : 2, target);
                    }
                }
            }
            if (DataReader.hasFlag(2, window) && eventCode == -127 && mode == 1) {
                GameEntity extra = (GameEntity) window.slots[7];
                if (extra != null && parent != null && hasAncestor(parent.tick, (short) 181)) {
                    int action = (byte) parent.selected;
                    if (action == 1 || action == 7 || action == 8 || action == 11) {
                        if (extra.highlight == 0) {
                            GameEntity anchor = getChild(0, parent);
                            GameEntity info = getChild(0, (GameEntity) extra.slots[2]);
                            GameEntity actionLabel = getChild(2, (GameEntity) extra.slots[2]);
                            GameEntity child = getChild(1, (GameEntity) extra.slots[2]);
                            GameEntity labelTop = getChild(0, child);
                            GameEntity labelMid = getChild(1, child);
                            GameEntity labelBot = getChild(2, child);
                            short width = getWidth(child);
                            short left = (short) (DataReader.getPosition(anchor)[0] - 10);
                            short offsetX = (short) (getWidth((GameEntity) extra.slots[2]) - left);
                            short height = 24;
                            if (extra.enabled != 0) {
                                height = getHeight(parent);
                            }
                            short topH = getHeight(labelTop);
                            short midY = (short) (height - topH - getHeight(labelBot));
                            short labelY = (short) (DataReader.getPosition(anchor)[0] - 12);
                            setSize(width, height, child);
                            DataReader.setPosition((short) (left - width), (short) 0, child);
                            setSize(width, midY, labelMid);
                            DataReader.setPosition((short) 0, (short) (midY + topH), labelBot);
                            setSize(offsetX, height, info);
                            DataReader.setPosition(left, (short) 0, info);
                            DataReader.setPosition(labelY, DataReader.computeOffset(getCoords(actionLabel), getCoords(actionLabel))[1], actionLabel);
                            GameEntity panel = (GameEntity) extra.slots[2];
                            setSize(getWidth(panel), (short) (height + 1), panel);
                        }
                        short top = DataReader.getPosition(parent)[1];
                        GameEntity panel = (GameEntity) extra.slots[2];
                        DataReader.setPosition(DataReader.computeOffset(getCoords(panel), getCoords(panel))[0], top, panel);
                        Sprite.setVisible(parent.counters[3] != 0, (GameEntity) extra.slots[2]);
                        if (extra.highlight == 0) {
                            Sprite.reset((GameEntity) extra.slots[1]);
                            GameCanvas.refresh((GameEntity) extra.slots[1]);
                            extra.highlight = 1;
                        }
                    }
                }
            }
        }
        switch (eventCode) {
            case -125:
                consumed = false;
                if (mode == 0 && parent.counters[1] != 0) {
                    consumed = GameCanvas.trigger(parent.counters[5], window);
                }
                break;
            case -121:
            case -120:
            case -119: {
                boolean released = eventCode == -121;
                consumed = false;
                if (eventCode != -119) {
                    GameEntity host = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[2];
                    consumed = false;
                    if (!released) {
                        if (host.enabled != 0) {
                            host.params[2] = 0;
                            boolean noMatch = true;
                            scan: {
                                if (mode >= 7 && mode <= 16) {
                                    // Append the digit key and match the buffer against each code entry
                                    int[] bufs = (int[]) host.slots[1];
                                    int countIndex = host.params[3];
                                    host.params[3] = countIndex + 1;
                                    bufs[countIndex] = mode;
                                    GameEntity[] list = (GameEntity[]) ((GameEntity) getRoot().slots[9]).slots[3];
                                    for (int i8 = 0; i8 < 17; i8++) {
                                        GameEntity state = list[i8];
                                        if (state != null) {
                                            int[] vals = (int[]) host.slots[1];
                                            int filled = host.params[3];
                                            int[] target = (int[]) state.slots[0];
                                            int tlen = state.params[0];
                                            int max = state.params[2];
                                            int lim = tlen < filled ? tlen : filled;
                                            int cmp;
                                            int i9 = 0;
                                            while (true) {
                                                if (i9 >= lim) {
                                                    if (filled == tlen + max) {
                                                        cmp = 2;
                                                    } else {
                                                        cmp = 1;
                                                    }
                                                    break;
                                                }
                                                if (vals[i9] != target[i9]) {
                                                    cmp = 0;
                                                    break;
                                                }
                                                i9++;
                                            }
                                            if (cmp == 2) {
                                                if (state.enabled != 0) {
                                                    thesimspool.dismiss(state);
                                                } else {
                                                    int[] digits = (int[]) host.slots[1];
                                                    int filledAgain = host.params[3];
                                                    int plen = state.params[2];
                                                    int val = 0;
                                                    for (int idx = plen - 1; idx >= 0; idx--) {
                                                        int ch = digits[(filledAgain - 1) - idx];
                                                        int digit;
                                                        if (ch >= 7 && ch <= 16) {
                                                            digit = ch - 7;
                                                        } else {
                                                            digit = -1;
                                                        }
                                                        val = (val * 10) + digit;
                                                    }
                                                    short s2 = state.tick;
                                                    if (s2 == 73) {
                                                        state.enabled = 1;
                                                        ((GameEntity) thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[1]).highlight = 1;
                                                    } else if (s2 == 199) {
                                                        state.enabled = 1;
                                                        GameEntity inv = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[8];
                                                        for (int slot = 10; slot >= 0; slot--) {
                                                            resetSlot(slot, inv);
                                                        }
                                                        for (int level = 2; level >= 0; level--) {
                                                            thesimspool.setLevel(level, 2, inv);
                                                        }
                                                        for (int slot = 11; slot >= 0; slot--) {
                                                            ((int[]) inv.slots[1])[slot] = 1;
                                                        }
                                                        ((int[]) ((GameEntity) getRoot().slots[2]).slots[4])[3] = thesimspool.itemCount - 1;
                                                        thesimspool.dismiss(state);
                                                    } else if (s2 == 160) {
                                                        state.enabled = 1;
                                                    } else if (s2 == 46) {
                                                        state.enabled = 1;
                                                        GameEntity root = getRoot();
                                                        if (getState(thesimspool.resolve((GameEntity) ((GameEntity) root.slots[9]).slots[7])) != 2) {
                                                            state.highlight = (short) (val != 0 ? 1 : 0);
                                                            Sprite.notify(22, (GameEntity) ((GameEntity) root.slots[9]).slots[5]);
                                                        } else {
                                                            thesimspool.dismiss(state);
                                                        }
                                                    } else if (s2 == 59) {
                                                        state.enabled = 1;
                                                        setEnabled(true, state);
                                                    } else if (s2 == 27) {
                                                        state.enabled = 1;
                                                        GameEntity counter = (GameEntity) getRoot().slots[2];
                                                        int goal = counter.params[3] + val;
                                                        int last = -1;
                                                        while (counter.params[3] < goal && counter.params[3] != last) {
                                                            last = counter.params[3];
                                                            DataReader.advance(2, counter);
                                                        }
                                                        thesimspool.dismiss(state);
                                                    } else {
                                                        int kind = getSize(state);
                                                        GameEntity root2 = getRoot();
                                                        GameEntity scratch = (GameEntity) ((GameEntity) root2.slots[9]).slots[13];
                                                        if (kind == 14) {
                                                            if ((val == 0 || val == 1 || val == 2 || val == 3) && scratch.params[4] != val) {
                                                                DataReader.setMode(val, scratch);
                                                            }
                                                        } else if (kind == 15) {
                                                            if (val == 0 || val == 1 || val == 2) {
                                                                scratch.params[0] = val;
                                                            }
                                                        } else if (kind == 16) {
                                                            if (val == 0 || val == 1 || val == 2) {
                                                                scratch.params[1] = val;
                                                            }
                                                        }
                                                        handleCommand(-103, (GameEntity) ((GameEntity) root2.slots[9]).slots[5]);
                                                    }
                                                }
                                                clearState(host);
                                                break scan;
                                            }
                                            if (cmp == 1) {
                                                noMatch = false;
                                            }
                                        }
                                    }
                                }
                                if (noMatch) {
                                    clearState(host);
                                }
                            }
                            consumed = true;
                        } else if (mode == 7 && host.params[0] == 0) {
                            host.params[0] = mode;
                            host.params[1] = 0;
                            Sprite.reset((GameEntity) host.slots[0]);
                        }
                    } else {
                        host.params[0] = 0;
                    }
                }
                if (!consumed) {
                    if (released) {
                        consumed = GameCanvas.handleKey(mode, window);
                    } else if (eventCode == -119) {
                        consumed = false;
                    } else {
                        consumed = GameCanvas.handleInput(mode, window);
                    }
                }
                if (!consumed) {
                    if (mode == 6) {
                        GameCanvas.toggle(!released, (GameEntity) window.slots[3]);
                        consumed = true;
                    } else if (mode == 5) {
                        GameCanvas.toggle(!released, (GameEntity) window.slots[4]);
                        consumed = true;
                    }
                }
                break;
            }
            default:
                break;
        }
        return consumed;
    }

    /** Rotates the fixed-point quaternion in obj by the axis-angle held in b and renormalizes it. */
    public static void applyRotation(GameEntity b, int scaleBits, GameEntity obj) {
        int m = scaleBits;
        int mag = DataReader.magnitude(b);
        int w, x, y, z;
        if (mag < 10) {
            z = 0; y = 0; x = 0;
            w = 0x10000000;
        } else {
            int sw = 0x1C - m;
            int half = mag >> 1;
            int hi = thesimspool.lookupSine(m, half);
            int lo = DataReader.cos(m, half) << sw;
            x = (int) ((long) (int) (((long) b.params[0] << m) / mag) * hi >> m) << sw;
            y = (int) ((long) (int) (((long) b.params[1] << m) / mag) * hi >> m) << sw;
            z = (int) ((long) (int) (((long) b.params[2] << m) / mag) * hi >> m) << sw;
            w = lo;
        }
        int xx = (int) ((long) obj.params[1] * w >> 0x1C) + (int) ((long) obj.params[0] * x >> 0x1C)
                + (int) ((long) obj.params[3] * y >> 0x1C) - (int) ((long) obj.params[2] * z >> 0x1C);
        int yy = (int) ((long) obj.params[2] * w >> 0x1C) + (int) ((long) obj.params[0] * y >> 0x1C)
                - (int) ((long) obj.params[3] * x >> 0x1C) + (int) ((long) obj.params[1] * z >> 0x1C);
        int zz = (int) ((long) obj.params[3] * w >> 0x1C) + (int) ((long) obj.params[0] * z >> 0x1C)
                + (int) ((long) obj.params[2] * x >> 0x1C) - (int) ((long) obj.params[1] * y >> 0x1C);
        int ww = (int) ((long) obj.params[0] * w >> 0x1C) - ((int) ((long) obj.params[1] * x >> 0x1C)
                + (int) ((long) obj.params[2] * y >> 0x1C) + (int) ((long) obj.params[3] * z >> 0x1C));
        obj.params[0] = ww;
        obj.params[1] = xx;
        obj.params[2] = yy;
        obj.params[3] = zz;

        int n = GameCanvas.fixedSqrt(28,
                (int) ((long) obj.params[1] * obj.params[1] >> 28)
                + (int) ((long) obj.params[2] * obj.params[2] >> 28)
                + (int) ((long) obj.params[3] * obj.params[3] >> 28)
                + (int) ((long) obj.params[0] * obj.params[0] >> 28));
        int s = (int) (0x4000000000000000L / n >> 6);
        obj.params[0] = (int) ((long) obj.params[0] * s >> 28);
        obj.params[1] = (int) ((long) obj.params[1] * s >> 28);
        obj.params[2] = (int) ((long) obj.params[2] * s >> 28);
        obj.params[3] = (int) ((long) obj.params[3] * s >> 28);
    }

    public static short[] createTable(short size, byte step1, byte step2, byte step3) {
        int total = size * step1 * step3 + 1 >> 1;
        short[] tbl = new short[total + (7 + size)];
        tbl[0] = size;
        tbl[2] = (short) step1;
        tbl[3] = (short) step2;
        tbl[1] = (short) step3;
        tbl[4] = 1;
        tbl[5] = 0;
        tbl[6] = -1;
        return tbl;
    }

    /** Takes a ball that dropped (its number in step, its pocket in target): a shot record (type 12) marks and counts it and hands it on to slots[3]; the other types count it when its pocket's kind is the one they expect for its step, else turn off. */
    public static void applyStateCheck(Sprite host, GameEntity entity) {
        int hit = 0;
        switch (entity.tick) {
            case 0x0C: {
                int reg = host.step;
                ((boolean[]) entity.slots[0])[reg] = true;
                entity.params[2]++;
                int slot = findBaseValue((GameEntity) entity.slots[2]);
                if (reg != 0) {
                    if (slot == 0 || slot == 1) {
                        if (isLegalBall(reg, entity)) {
                            entity.params[11]++;
                        }
                    } else if (slot == 2) {
                        if (thesimspool.isComplete(entity)) entity.params[11]++;
                    }
                    if (entity.layer == 0) {
                        if (slot == 0 || slot == 1) {
                            GameEntity parent = (GameEntity)
                                    thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[0x09]).slots[7])
                                    .slots[3];
                            int parentState = parent.params[0];
                            if (parentState == -1) {
                                entity.layer = (short) 1;
                            } else {
                                entity.layer = (short) ((DataReader.groupOf(reg) == parentState ? 1 : 0));
                            }
                        } else if (slot == 2) {
                            entity.layer = (short) 1;
                        }
                    }
                }
                GameEntity nxt = (GameEntity) entity.slots[3];
                if (nxt != null) applyStateCheck(host, nxt);
                return;
            }
            case 0x37: {
                switch (host.step) {
                    case 1: hit = (host.target.kind == 2) ? 1 : 0; break;
                    case 2: hit = (host.target.kind == 3) ? 1 : 0; break;
                    case 3: hit = (host.target.kind == 2) ? 1 : 0; break;
                    default: entity.enabled = 0;
                }
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0x44: {
                if (host.step == 1) hit = (host.target.kind == 3) ? 1 : 0;
                if (hit != 0) entity.params[0]++;
                else entity.enabled = 0;
                return;
            }
            case 0x1D: {
                if (host.step == 1) hit = (host.target.kind == 5) ? 1 : 0;
                if (hit != 0) entity.params[0]++;
                else entity.enabled = 0;
                return;
            }
            case 0x62: {
                switch (host.step) {
                    case 1: hit = (host.target.kind == 1) ? 1 : 0; break;
                    case 2: hit = (host.target.kind == 3) ? 1 : 0; break;
                    case 3: hit = (host.target.kind == 0) ? 1 : 0; break;
                    default: entity.enabled = 0;
                }
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0x85: {
                if (host.step == 4) hit = (host.target.kind == 3) ? 1 : 0;
                else entity.enabled = 0;
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0x97: {
                switch (host.step) {
                    case 1: hit = (host.target.kind == 4) ? 1 : 0; break;
                    case 2: hit = (host.target.kind == 0) ? 1 : 0; break;
                    default: entity.enabled = 0;
                }
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0x76: {
                if (host.step == 1) hit = (host.target.kind == 5) ? 1 : 0;
                else if (host.step == 2) hit = (host.target.kind == 3) ? 1 : 0;
                else entity.enabled = 0;
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0x41: {
                switch (host.step) {
                    case 1: hit = (host.target.kind == 2) ? 1 : 0; break;
                    case 2: hit = (host.target.kind == 3) ? 1 : 0; break;
                    case 3: hit = (host.target.kind == 4) ? 1 : 0; break;
                    case 4: hit = (host.target.kind == 5) ? 1 : 0; break;
                    case 5: hit = (host.target.kind == 0) ? 1 : 0; break;
                    case 6: hit = (host.target.kind == 1) ? 1 : 0; break;
                    default: entity.enabled = 0;
                }
                if (hit != 0) entity.params[0]++;
                return;
            }
            case 0xCC: {
                switch (host.step) {
                    case 1: hit = (host.target.kind == 2) ? 1 : 0; break;
                    case 2: hit = (host.target.kind == 3) ? 1 : 0; break;
                    default: entity.enabled = 0;
                }
                if (hit != 0) entity.params[0]++;
                return;
            }
            default:
                if (host.step == 0) entity.enabled = 0;
                else entity.params[0]++;
        }
    }

    public static int getOffset(GameEntity g) {
        return ((g.highlight != 0) ? 0x030000 : 0x199A) + 0x842;
    }

    /**
     * Derives a vector from the quaternion in slot 2 into slot 3, rotates it unless arg is 2,
     * then negates it.
     */
    public static GameEntity invertRotation(int arg, GameEntity scene) {
        GameEntity obj = (GameEntity) scene.slots[2];
        GameEntity dup = (GameEntity) scene.slots[3];
        int w = -obj.params[3], x = obj.params[2], y = -obj.params[1], z = obj.params[0];
        dup.params[0] = (int) ((long) obj.params[0] * x >> 0x1C) - (int) ((long) obj.params[1] * w >> 0x1C)
                - (int) ((long) obj.params[3] * y >> 0x1C) + (int) ((long) obj.params[2] * z >> 0x1C);
        dup.params[1] = (int) ((long) obj.params[0] * y >> 0x1C) - (int) ((long) obj.params[2] * w >> 0x1C)
                + (int) ((long) obj.params[3] * x >> 0x1C) - (int) ((long) obj.params[1] * z >> 0x1C);
        dup.params[2] = (int) ((long) obj.params[0] * z >> 0x1C) - (int) ((long) obj.params[3] * w >> 0x1C)
                - (int) ((long) obj.params[2] * x >> 0x1C) + (int) ((long) obj.params[1] * y >> 0x1C);
        dup.params[0] = dup.params[0] >> 12;
        dup.params[1] = dup.params[1] >> 12;
        dup.params[2] = dup.params[2] >> 12;
        if (arg != 2) {
            DataReader.resetTransform((GameEntity) scene.slots[1]);
            GameEntity q = (GameEntity) scene.slots[3];
            GameEntity dst = (GameEntity) scene.slots[1];
            GameEntity s = (GameEntity) scene.slots[3];
            int ax = s.params[0], ay = s.params[1], az = s.params[2];
            GameEntity owner;
            // reuse a pooled entity when one is free
            if (thesimspool.poolIndex >= 0) owner = thesimspool.pool[thesimspool.poolIndex--];
            else owner = new GameEntity(0xAB);
            Sprite.rotate(owner, ax, ay, az, 16, dst);
            Sprite.applyTo(owner, q);
        }
        ((GameEntity) scene.slots[3]).params[0] = -((GameEntity) scene.slots[3]).params[0];
        ((GameEntity) scene.slots[3]).params[1] = -((GameEntity) scene.slots[3]).params[1];
        ((GameEntity) scene.slots[3]).params[2] = -((GameEntity) scene.slots[3]).params[2];
        return (GameEntity) scene.slots[3];
    }

    /** Releases the entity held in slot 0 and resets params[1]. */
    public static void release(GameEntity g) {
        GameEntity s = (GameEntity) g.slots[0];
        if (s != null) {
            if (DataReader.isPooled(s) || GameCanvas.isRecyclable(s)) {
                thesimspool.recycle(s);
            }
            g.slots[0] = null;
        }
        g.params[1] = 0;
    }

    public static boolean handleEvent(GameEntity source, int phase, int code, GameEntity st) {
        switch (st.tick) {
            case 3:
            case 22:
            case 30:
            case 35:
            case 37:
            case 45:
            case 54:
            case 71:
            case 78:
            case 84:
            case 97:
            case 99:
            case 107:
            case 132:
            case 143:
            case 144:
            case 180:
            case 181:
            case 189:
            case 190:
            case 208:
                return false;
            case 47:
            case 90:
            case 106:
            case 147:
            case 169:
            case 209:
                return handleEvent(source, phase, code, (GameEntity) st.slots[4]);
            case 58: {
                int handled = 0;
                if (1 == phase) {
                    if (code == 1001) {
                        handled = 1;
                        if (!DataReader.hasFlag(2, st)) {
                            GameEntity current = (GameEntity) getRoot().slots[2];
                            GameCanvas.start((GameEntity) st.slots[22]);
                            if (DataReader.hasFlag(3, st) && current.params[3] > current.params[4]) {
                                Sprite.setVisible(true, (GameEntity) st.slots[27]);
                                DataReader.schedule((GameEntity) st.slots[5], 1005, (GameEntity) st.slots[24]);
                                GameCanvas.start((GameEntity) st.slots[24]);
                            }
                            if (st.offsetX != 0) {
                                thesimspool.advance(st);
                            }
                        }
                    } else if (code == 1007) {
                        if (DataReader.hasFlag(2, st)) {
                            Sprite.stop(st);
                            if (st.tick != 58) {
                                clearPanels(st);
                            } else {
                                thesimspool.finish(st);
                            }
                        }
                        handled = 1;
                    } else if (code == 1005) {
                        handled = 1;
                        if (DataReader.hasFlag(2, st) || DataReader.hasFlag(3, st)) {
                            Sprite.setVisible(false, (GameEntity) st.slots[27]);
                        }
                    } else if (code == 1006) {
                        handled = 1;
                        if (st.params[9] < st.params[12]) {
                            thesimspool.advance(st);
                        } else if (DataReader.hasFlag(2, st)) {
                            GameCanvas.start((GameEntity) st.slots[21]);
                            DataReader.schedule((GameEntity) st.slots[5], 1007, (GameEntity) st.slots[21]);
                        }
                    }
                } else if (3 == phase) {
                    if (code == 1002 && st.params[11] == 1004) {
                        handled = 1;
                        GameCanvas.start((GameEntity) st.slots[22]);
                        Sprite.setVisible(true, (GameEntity) st.slots[27]);
                        GameCanvas.start((GameEntity) st.slots[24]);
                        st.params[11] = 1006;
                    }
                } else if (4 == phase) {
                    if (code == 1000 && st.params[11] == 1003) {
                        handled = 1;
                        GameCanvas.start((GameEntity) st.slots[23]);
                        st.params[11] = 1004;
                    } else if (code == 1002 && st.params[11] == 1006) {
                        handled = 1;
                        thesimspool.advance(st);
                        Sprite.setVisible(false, (GameEntity) st.slots[27]);
                        st.params[11] = -1;
                    }
                } else if (2 == phase) {
                    if (code == 1000) {
                        handled = 1;
                        if (DataReader.hasFlag(2, st)) {
                            if (st.params[11] == 1003) {
                                GameCanvas.start((GameEntity) st.slots[23]);
                                st.params[11] = 1004;
                            }
                            Sprite.attachScript(new ScriptRunner((ScriptRunner) nextElement(31, (GameEntity) st.slots[2])), null, (GameEntity) st.slots[13]);
                            GameCanvas.start((GameEntity) st.slots[13]);
                            st.params[10] = 1002;
                        } else {
                            Sprite.reset((GameEntity) st.slots[13]);
                            GameCanvas.start((GameEntity) st.slots[13]);
                        }
                    } else if (code == 1002 && st.params[11] == 1004) {
                        handled = 1;
                        DataReader.schedule((GameEntity) st.slots[5], 1006, (GameEntity) st.slots[22]);
                        GameCanvas.start((GameEntity) st.slots[22]);
                        Sprite.setVisible(true, (GameEntity) st.slots[27]);
                        GameCanvas.start((GameEntity) st.slots[24]);
                        st.params[11] = -1;
                        st.params[10] = -1;
                    }
                }
                if (handled == 0 && !handleBaseEvent(source, phase, code, st)) {
                    return false;
                }
                return true;
            }
            case 70: {
                int handled = 0;
                if (1 == phase) {
                    handled = 1;
                    if (code == 1000) {
                        setText((ScriptRunner) nextElement(4, (GameEntity) st.slots[2]), (GameEntity) st.slots[18]);
                        DataReader.schedule((GameEntity) st.slots[5], 1001, (GameEntity) st.slots[20]);
                        GameCanvas.start((GameEntity) st.slots[20]);
                    } else if (code == 1001) {
                        setText((ScriptRunner) nextElement(5, (GameEntity) st.slots[2]), (GameEntity) st.slots[18]);
                        if (st.tick != 58) {
                            clearPanels(st);
                        } else {
                            thesimspool.finish(st);
                        }
                    }
                }
                if (handled == 0 && !handleBaseEvent(source, phase, code, st)) {
                    return false;
                }
                return true;
            }
            case 131:
                if (phase == -110) {
                    ScriptRunner runner = (ScriptRunner) ((GameEntity) source.slots[7]).slots[3];
                    if (runner.data[0] == 0) {
                        GameCanvas.report(false, 12, st);
                    } else if (code == 1 && GameCanvas.strlen(runner.data) == 1) {
                        GameCanvas.report(true, 21, st);
                    }
                }
                return handleBaseEvent(source, phase, code, st);
            case 138: {
                boolean result = handleBaseEvent(source, phase, code, st);
                if (phase == -127 && code == 1) {
                    int index = ((GameEntity) st.slots[18]).params[2];
                    if (index != -1 && source == childAt(index, (GameEntity) st.slots[18])) {
                        st.params[9] = index;
                        select(index, st);
                    }
                }
                if (phase != -122 && code == 1) {
                    DataReader.connect((GameEntity) st.slots[18], getRoot());
                }
                return result;
            }
            case 184: {
                boolean done = false;
                if (phase == -109) {
                    thesimspool.close(st);
                    DataReader.flush();
                    DataReader.show(thesimspool.screen);
                    done = true;
                }
                return done;
            }
            case 196: {
                boolean result = handleBaseEvent(source, phase, code, st);
                if (phase == -127 && source != null && hasAncestor(source.tick, (short) 181)) {
                    if ((byte) source.selected == 1) {
                        GameEntity child = (GameEntity) st.slots[4];
                        boolean enabled;
                        if (code == 1) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                        setEnabled(enabled, child);
                    }
                } else if (phase == -125 && code == 3 && DataReader.contains(source, (GameEntity) st.slots[18])) {
                    result = GameCanvas.trigger(source.counters[5], st);
                }
                return result;
            }
            default:
                return handleBaseEvent(source, phase, code, st);
        }
    }

    /** Returns an element of the Object[] in slot 3; index -1 takes the cursor in params[1] and advances it. */
    public static Object nextElement(int arg, GameEntity ent) {
        if (arg == -1) {
            int cursor = ent.params[1];
            ent.params[1] = cursor + 1;
            arg = cursor;
        }
        return ((Object[]) ent.slots[3])[arg];
    }

    public static void runPending(GameEntity owner) {
        if (hasPendingTarget(owner)) {
            updateState(((GameEntity[]) owner.slots[10])[owner.params[5]]);
        }
        if (owner.params[6] != -1) {
            int prevValue = owner.params[5];
            int newValue = owner.params[6];
            owner.params[5] = -1;
            owner.params[6] = -1;
            GameEntity state = ((GameEntity[]) owner.slots[10])[prevValue];
            switch (state.tick) {
                case 13:
                    if (newValue == 5) {
                        DataReader.releaseSlot((GameEntity) ((GameEntity) ((GameEntity) state.slots[2]).slots[3]).slots[0]);
                    }
                    state.params[0] = -1;
                    break;
                case 49:
                    for (int i = 0; i < ((GameEntity) state.slots[2]).params[7]; i++) {
                        setEnabled(false, ((GameEntity[]) ((GameEntity) state.slots[0]).slots[14])[i]);
                    }
                    break;
                case 67:
                    Sprite.setActiveFlag(false, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[9]);
                    break;
                case 85: {
                    GameEntity clip = (GameEntity) ((GameEntity) state.slots[2]).slots[3];
                    Sprite.deactivateSprite((GameEntity) state.slots[1]);
                    if (!DataReader.isSpecialState(clip)) {
                        Sprite.setActiveFlag(false, (GameEntity) ((GameEntity) state.slots[1]).slots[66]);
                    }
                    break;
                }
                case 88:
                    if (newValue == 6) {
                        Sprite.resetSprite((GameEntity) ((GameEntity) ((GameEntity) state.slots[2]).slots[3]).slots[0]);
                    }
                    state.enabled = 0;
                    break;
                case 139: {
                    GameEntity entry = (GameEntity) state.slots[2];
                    GameEntity source = (GameEntity) entry.slots[6];
                    if ((GameCanvas.getFlags(source) & 12) != 0) {
                        entry.highlight = 1;
                    }
                    Sprite.setFlag(entry);
                    thesimspool.removeBackgroundID(source.params[5], entry);
                    updateChild(0, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[0]);
                    state.enabled = 0;
                    state.params[0] = 0;
                    break;
                }
                case 159:
                    GameCanvas.setClock(0, (GameEntity) ((GameEntity) state.slots[2]).slots[2]);
                    Sprite.setActiveFlag(false, (GameEntity) ((GameEntity) ((GameEntity) state.slots[0]).slots[8]).slots[3]);
                    state.params[1] = -1;
                    refreshChildren(2, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[0]);
                    DataReader.removeSlotRef((GameEntity) ((GameEntity) state.slots[0]).slots[16]);
                    break;
                case 167: {
                    int score2 = ((GameEntity) ((GameEntity) ((GameEntity) state.slots[2]).slots[3]).slots[0]).params[3] * 10 >> 16;
                    DataReader.spawnEffect(score2 > 7 ? 11 : score2 > 4 ? 10 : 9, false, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[11]);
                    if (!DataReader.isSpecialState((GameEntity) ((GameEntity) state.slots[2]).slots[3]) && score2 > 7) {
                        GameCanvas.addPoints(500);
                    }
                    break;
                }
                default:
                    break;
            }
            DataReader.setStateIndex(newValue, (GameEntity) owner.slots[13]);
            owner.params[5] = newValue;
            if (owner.params[7] == owner.params[5]) {
                owner.params[7] = -1;
            }
            thesimspool.switchState(prevValue, ((GameEntity[]) owner.slots[10])[owner.params[5]]);
            runPending(owner);
        }
    }

    public static void resetBlock(int x, int y, Sprite sprite) {
        Sprite.moveSprite(x, 2114, y, sprite);
        DataReader.resetVertices(sprite.buffer);
        sprite.pending = 1;
        sprite.target = null;
        sprite.index = -1;
    }

    private static boolean dispatchEvent(int event, GameEntity state) {
        switch (state.tick) {
            case 8:
            case 21:
            case 67:
            case 79:
            case 109:
            case 139:
            case 159:
            case 167:
            case 170:
            case 207:
                if (event == 5) {
                    updateState(state);
                }
                return false;
            case 13:
                if (state.params[0] == -1 && !GameCanvas.isBusy((GameEntity) state.slots[1]) && getActiveCount((GameEntity) ((GameEntity) state.slots[0]).slots[7]) == 0) {
                    switch (event) {
                        case 1:
                            thesimspool.pressDirection(0, false, (GameEntity) state.slots[1]);
                            break;
                        case 2:
                            thesimspool.pressDirection(2, false, (GameEntity) state.slots[1]);
                            break;
                        case 3:
                            thesimspool.pressDirection(1, false, (GameEntity) state.slots[1]);
                            break;
                        case 4:
                            thesimspool.pressDirection(3, false, (GameEntity) state.slots[1]);
                            break;
                        case 5:
                            DataReader.setPressed(false, (GameEntity) state.slots[1]);
                            state.params[0] = 7;
                            break;
                        case 7:
                            DataReader.setPressed(false, (GameEntity) state.slots[1]);
                            state.params[0] = 5;
                            break;
                    }
                }
                return false;
            case 17: {
                GameEntity clip = (GameEntity) ((GameEntity) state.slots[2]).slots[3];
                if (event == 5) {
                    if (thesimspool.isAttached(clip)) {
                        setSlotValue(6, state);
                    } else {
                        setSlotValue(7, state);
                    }
                } else if (event == 7 && Sprite.isFlagged(clip)) {
                    setSlotValue(3, state);
                } else if (((GameEntity) state.slots[2]).params[5] <= 250) {
                    thesimspool.moveAim(event, 0, 0, clip);
                }
                return false;
            }
            case 49:
                if (event == 5) {
                    updateState(state);
                }
                return false;
            case 69:
            case 75:
            case 192:
                return false;
            case 85: {
                GameEntity shape22 = (GameEntity) state.slots[2];
                if (event == 5) {
                    if (Sprite.isClear(0, (GameEntity) shape22.slots[5])) {
                        setSlotValue(5, state);
                    }
                } else if (event == 1 || event == 2 || event == 3 || event == 4) {
                    if (shape22.params[5] <= 250) {
                        thesimspool.handleKey(event, 0, (GameEntity) ((GameEntity) state.slots[2]).slots[3]);
                    }

                    if (event == 1)
                        thesimspool.pressDirection(0, false, (GameEntity) state.slots[1]);
                    else if (event == 2)
                        thesimspool.pressDirection(2, false, (GameEntity) state.slots[1]);
                    else if (event == 3)
                        thesimspool.pressDirection(1, false, (GameEntity) state.slots[1]);
                    else if (event == 4)
                        thesimspool.pressDirection(3, false, (GameEntity) state.slots[1]);
                }
                return false;
            }
            case 88:
                if (!DataReader.isLocked((GameEntity) state.slots[1]) && getActiveCount((GameEntity) ((GameEntity) state.slots[0]).slots[7]) == 0) {
                    if (event == 5) {
                        Sprite.setSelectedSprite(false, (GameEntity) state.slots[1]);
                        state.params[0] = 8;
                    } else if (event == 7) {
                        Sprite.setSelectedSprite(false, (GameEntity) state.slots[1]);
                        if (thesimspool.isAttached((GameEntity) ((GameEntity) state.slots[2]).slots[3])) {
                            state.params[0] = 6;
                        } else {
                            state.params[0] = 5;
                        }
                    }
                }
                return false;
            case 124: {
                GameEntity panel = (GameEntity) state.slots[13];
                if (event == 14) {
                    GameEntity toggle = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[16];
                    toggle.highlight = (short) (toggle.highlight == 0 ? 1 : 0);
                    clearVisited(true, panel);
                }
                GameEntity player = (GameEntity) state.slots[7];
                if (event != 27 && event != 6) {
                    if (!thesimspool.isRunning(player) && player.params[0] != 1) {
                        if (player.params[0] == 0 && event == 10) {
                            if (player.tick != 50) {
                                DataReader.openPanel(player);
                            } else {
                                updateState(player);
                            }
                        }
                    } else {
                        DataReader.applyMode(3, player);
                    }
                }
                dispatchEvent(event, ((GameEntity[]) state.slots[10])[state.params[5]]);
                panel.params[4] = 0;
                panel.params[5] = 0;
                return false;
            }
            default:
                return false;
        }
    }

    // Finds where the segment (x, y)-(dx, dy) crosses the line of the cushion target (the table's bound on its side) and moves the ball other there.
    public static boolean stepTowards(int x, int y, int dx, int dy, Sprite target, Sprite other, GameEntity playerModel) {
        GameEntity table = (GameEntity) thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[5];
        int direction = target.direction;
        int index;
        int d1;
        int d2;
        int span;
        if (direction != 2 && direction != 3) {
            if (direction == 0) {
                index = table.params[5];
            } else {
                index = table.params[3];
            }
            int diff1 = x - index;
            d1 = diff1 < 0 ? -diff1 : diff1;
            int diff2 = dx - index;
            d2 = diff2 < 0 ? -diff2 : diff2;
            int diffSpan = dy - y;
            span = diffSpan < 0 ? -diffSpan : diffSpan;
        } else {
            if (direction == 2) {
                index = table.params[6];
            } else {
                index = table.params[4];
            }
            int diff1 = y - index;
            d1 = diff1 < 0 ? -diff1 : diff1;
            int diff2 = dy - index;
            d2 = diff2 < 0 ? -diff2 : diff2;
            int diffSpan = dx - x;
            span = diffSpan < 0 ? -diffSpan : diffSpan;
        }
        boolean moved;
        if (d1 != 0 && d2 != 0) {
            int fromSecond;
            int fromFirst;
            if (d2 > d1) {
                fromSecond = (int) (((long) span << 16) / (65536 + (int) (((long) d1 << 16) / d2)));
                fromFirst = span - fromSecond;
            } else {
                fromFirst = (int) (((long) span << 16) / (65536 + (int) (((long) d2 << 16) / d1)));
                fromSecond = span - fromFirst;
            }
            int newX;
            int newY;
            if (direction != 2 && direction != 3) {
                if (y < dy) {
                    newY = y + fromFirst;
                } else {
                    newY = dy + fromSecond;
                }
                newX = index;
            } else {
                if (x < dx) {
                    newX = x + fromFirst;
                } else {
                    newX = dx + fromSecond;
                }
                newY = index;
            }
            Sprite.moveSprite(newX, 2114, newY, other);
            moved = true;
        } else {
            moved = false;
        }
        return moved;
    }

    public static void allocate(short tick, int numSlots, int numFlags, int numParams, GameEntity shape) {
        shape.tick = tick;
        if (numSlots != 0) {
            shape.slots = new Object[numSlots];
        }
        if (numFlags != 0) {
            shape.counters = new short[numFlags];
        }
        if (numParams != 0) {
            shape.params = new int[numParams];
        }
    }

    public static void placeWithinBounds(int count, int maxCount, int maxDepth, boolean fillShape, boolean useSlot, GameEntity spawner) {
        Sprite selection = ((Sprite[]) spawner.slots[0])[count];
        int clamped_d, clamped_dx;
        int dy = fillShape ? 98304 : spawner.params[6];
        clamped_dx = maxCount > spawner.params[3] ? spawner.params[3] : maxCount < spawner.params[5] ? spawner.params[5] : maxCount;
        clamped_d = maxDepth > spawner.params[4] ? spawner.params[4] : maxDepth < dy ? dy : maxDepth;
        resetBlock(clamped_dx, clamped_d, selection);
        if (useSlot) {
            // Steps around rings of growing radius until the position is accepted.
            int acc = 0;
            int multiplier = 1;
            while (!Sprite.isClear(count, spawner)) {
                GameEntity slotState = new GameEntity(GameCanvas.nextValue(), 171);
                slotState.params[0] = DataReader.cos(16, acc);
                slotState.params[2] = thesimspool.lookupSine(16, acc);
                Sprite.moveSprite(maxCount + (int) ((long) slotState.params[0] * (4228 * multiplier) >> 16), 2114,
                        maxDepth + (int) ((long) slotState.params[2] * (4228 * multiplier) >> 16), ((Sprite[]) spawner.slots[0])[count]);
                acc += 205887 << 1 >> 3;
                if (acc >= 205887 << 1) {
                    acc = 0;
                    multiplier++;
                }
            }
        }

        clearVisited(true, (GameEntity) spawner.slots[3]);
    }

    public static void releaseAll(GameEntity hullPool) {
        synchronized (DataReader.getAudio()) {
            for (int i = 0; i < 1; i++) {
                DataReader.removeSlotRef(((GameEntity[]) hullPool.slots[1])[i]);
            }
        }
    }

    public static void updateState(GameEntity state) {
        switch (state.tick) {
            case 21:
                while (!DataReader.isEnded((GameEntity) state.slots[1])) {
                    GameCanvas.scrollTo(500, (GameEntity) state.slots[1]);
                }
                break;
            case 50: {
                DataReader.removeSlotRef((GameEntity) state.slots[5]);
                GameCanvas.clearTables(state);
                Sprite.setActiveFlag(false, (GameEntity) state.slots[6]);
                GameEntity axis = (GameEntity) state.slots[2];
                DataReader.clearActiveFlag(GameCanvas.getActiveFlags((GameEntity) state.slots[2]), (short) 286, axis);
                if (!DataReader.isCleared((GameEntity) state.slots[4])) {
                    DataReader.removeSlotRef((GameEntity) state.slots[4]);
                    ((GameEntity) state.slots[4]).params[2] = -1;
                }
                break;
            }
            case 79:
                setSlotValue(13, state);
                break;
            case 139:
                state.enabled = 1;
                break;
            case 159: {
                GameEntity shape22 = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[8];
                GameEntity info = (GameEntity) state.slots[2];
                if (info.highlight != 0) {
                    setSlotValue(13, state);
                    GameEntity menu = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[5];
                    if (getFlag(info) != 0 && (getFlag(info) != 3 || DataReader.firstLocked(shape22) == -1)) {
                        if (getFlag(info) == 3 && DataReader.hasFlagBit(4096, (GameEntity) info.slots[7])) {
                            append(-25, menu);
                        } else {
                            append(-47, menu);
                        }
                    } else {
                        append(-48, menu);
                    }
                } else {
                    setSlotValue(1, state);
                }
                break;
            }
            case 167:
                setSlotValue(10, state);
                break;
            case 170: {
                GameEntity clip = (GameEntity) ((GameEntity) state.slots[2]).slots[3];
                if (state.enabled != 0) {
                    setSlotValue(4, state);
                } else if (DataReader.isSpecialState(clip)) {
                    setSlotValue(2, state);
                } else if (Sprite.isFlagged(clip)) {
                    setSlotValue(3, state);
                } else {
                    setSlotValue(5, state);
                }
                break;
            }
            case 207:
                updateState((GameEntity) state.slots[3]);
                if (DataReader.isSpecialState((GameEntity) ((GameEntity) state.slots[2]).slots[3]))
                    setSlotValue(2, state);
                else if (Sprite.isFlagged((GameEntity) ((GameEntity) state.slots[2]).slots[3]))
                    setSlotValue(3, state);
                else
                    setSlotValue(5, state);
                break;
            case 49:
                for (int i = 0; i < ((GameEntity) state.slots[2]).params[7]; i++) {
                    updateState(((GameEntity[]) ((GameEntity) state.slots[0]).slots[14])[i]);
                }
                updateChild(1, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[0]);
                setSlotValue(1, state);
                break;
            default:
                break;
        }
    }

    public static void propagate(boolean hidden, GameEntity node) {
        GameEntity current = node;
        GameEntity top;
        do {
            top = current;
            current = getParent(current);
        } while (current != null);
        if (top == getRoot()) {
            GameCanvas.refresh(node);
            Sprite.setHidden(hidden, node);
        }
    }

    public static void applyPurchaseUris(int i, GameEntity pane) {
        GameEntity entry = ((GameEntity[]) pane.slots[19])[i];
        GameEntity list = (GameEntity) pane.slots[2];
        GameEntity buyTarget = (GameEntity) nextElement(8, list);
        setText(new ScriptRunner((ScriptRunner) entry.slots[3]), buyTarget);
        GameEntity catTarget = (GameEntity) nextElement(9, list);
        setText(new ScriptRunner((ScriptRunner) entry.slots[2]), catTarget);
        GameEntity selector = (GameEntity) nextElement(4, list);
        GameEntity buyItem = (GameEntity) nextElement(5, list);
        GameEntity catItem = (GameEntity) nextElement(6, list);
        GameEntity settings = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[13];
        if (Sprite.isBusy(buyItem)) {
            DataReader.setState(selector, 0);
        }

        if (Sprite.isBusy(catItem)) {
            DataReader.setState(selector, 0);
        }

        ScriptRunner buyUri = (ScriptRunner) entry.slots[1];
        int buyOffset = 0;
        if (thesimspool.isActive(settings) && DataReader.isReady(settings)) {
            ScriptRunner key = GameCanvas.encodeString("MG_BUYURI_");
            boolean enabled = toBoolean(thesimspool.parseDouble(GameCanvas.writeParsed(buyUri.data, key)));
            if (settings.params[0] == 2) {
                enabled = false;
            }
            if (enabled) {
                buyOffset = -20;
            }
        }
        GameCanvas.setScrollOffset((short) (byte) buyOffset, buyItem);
        int position = 0;
        if (buyOffset != 0) {
            position = 1;
            insertItem(selector, buyItem, 0);
        }

        ScriptRunner catUri = (ScriptRunner) entry.slots[1];
        int catOffset = 0;
        catalog: {
            if (thesimspool.isActive(settings)) {
                if (DataReader.isReady(settings)) {
                    ScriptRunner key = GameCanvas.encodeString("MG_CATURI_");
                    boolean enabled = toBoolean(thesimspool.parseDouble(GameCanvas.writeParsed(catUri.data, key)));
                    if (settings.params[1] == 2) {
                        enabled = false;
                    }
                    if (enabled) {
                        catOffset = -21;
                        break catalog;
                    }
                }
                if (settings.params[4] == 2) {
                    catOffset = 0;
                } else {
                    catOffset = -16;
                }
            }
        }
        GameCanvas.setScrollOffset((short) (byte) catOffset, catItem);
        if (catOffset != 0) {
            insertItem(selector, catItem, position);
        }

        if (selector.params[1] > 0) {
            selectEntry(0, false, selector);
            thesimspool.resetCursor(true, false, getCellValue(0, selector));
            if (selector.params[1] > 1) {
                thesimspool.resetCursor(false, false, getCellValue(1, selector));
            }

            Sprite.setActiveFlag(true, (GameEntity) pane.slots[7]);
            Sprite.setChecked(true, (GameEntity) pane.slots[4]);
            return;
        }
        Sprite.setActiveFlag(false, (GameEntity) pane.slots[7]);
        Sprite.setChecked(false, (GameEntity) pane.slots[4]);
    }

    public static boolean isFlagEnabled(int i, GameEntity gameEntity) {
        if (i == 2) {
            return ((boolean[]) gameEntity.slots[0])[1];
        }
        if (i == 3) {
            return ((boolean[]) gameEntity.slots[0])[2];
        }
        return true;
    }

    // Fixed-point square root: table lookup for small values, Newton iterations otherwise.
    public static int approximateSqrt(int i, GameEntity gameEntity) {
        int result;
        if (i < 16384) {
            result = ((int[]) gameEntity.slots[13])[i << 10 >> 16];
        } else if (i < 65536) {
            result = ((int[]) gameEntity.slots[12])[i << 8 >> 16];
        } else {
            int guess = 65536 + (int) (((long) i << 16) / 65536) >> 1;
            guess = guess + (int) (((long) i << 16) / guess) >> 1;
            guess = guess + (int) (((long) i << 16) / guess) >> 1;
            guess = guess + (int) (((long) i << 16) / guess) >> 1;
            guess = guess + (int) (((long) i << 16) / guess) >> 1;
            result = guess + (int) (((long) i << 16) / guess) >> 1;
        }

        return result;
    }

  public ScriptRunner(int value) {
    byte r[] = new byte[16];
    int start = Sprite.writeDigits(r, value);
    Sprite.load(r, start, 16 - start, this);
  }

  public static int[][] createGrid(int width, int height) {
    int m[][] = new int[width][];
    for (int i = 0; i < width; i++) {
      m[i] = new int[height];
      for (int j = 0; j < height; j++) {
        m[i][j] = 0;
      }
    }
    return m;
  }

  public static short[] getCoords(GameEntity entity) {
    return makeRect(entity.mode, entity.colour, entity.layer, entity.highlight);
  }

  public static void moveSelection(int direction, boolean setActive, GameEntity view) {
    if (view.tick == 78) {
      int startIndex = view.params[2];
      int visibleCount = view.params[1];
      int wrapFlag = view.counters[3] & 2;
      boolean skipDisabled = thesimspool.skipsDisabled(view);
      do {
        startIndex += direction;
        int nextIndex = startIndex;
        if (startIndex < 0) {
          startIndex = visibleCount - 1;
        }
        if (startIndex >= visibleCount) {
          startIndex = 0;
        }
        if (wrapFlag != 0) {
          if (startIndex == view.params[2]) {
            break;
          }
        } else if (startIndex != nextIndex) {
          // no wrapping: stay on the last item in this direction
          startIndex = nextIndex - direction;
          if (skipDisabled && ((GameEntity[]) view.slots[4])[startIndex].counters[1] == 0) {
            startIndex = view.params[2];
          }
          break;
        }
      } while (skipDisabled && ((GameEntity[]) view.slots[4])[startIndex].counters[1] == 0);
      if (setActive) {
        if (view.params[3] != view.params[2]) {
          view.params[2] = view.params[3];
        }
        Sprite.selectItem(startIndex, true, true, false, view);
      } else {
        view.params[2] = startIndex;
      }
      return;
    }
    int besti = -1;
    short r[] = new short[2];
    int len = view.params[1];
    GameEntity nbors[] = (GameEntity[]) view.slots[4];
    if (direction == 1) for (int i = 0; i < len; i++) {
      GameEntity nbor = nbors[i];
      DataReader.measureOffset(r, nbor, true, (GameEntity) view.slots[7]);
      if (((view.counters[1] != 0 ? r[1] : r[0]) > 0) && Sprite.isSelectable(nbor)) {
        besti = i;
        break;
      }
    }
    else for (int i = len - 1; i >= 0; i--) {
      GameEntity nbor = nbors[i];
      DataReader.measureOffset(r, nbor, false, (GameEntity) view.slots[7]);
      if (((view.counters[1] != 0 ? r[1] : r[0]) < 0) && Sprite.isSelectable(nbor)) {
        besti = i;
        break;
      }
    }
    if (besti >= 0) {
      if (nbors[besti] != null
              && hasAncestor(nbors[besti].tick, (short) 97)) {
        GameEntity cam = (GameEntity) view.slots[7];
        GameEntity nbor = (GameEntity) nbors[besti].slots[2];
        int step = direction * (short) DataReader.getStepSize(nbor);
        DataReader.scrollBy((short) 0, (short) step, cam);
      } else {
        scrollIntoView(nbors[besti],
                direction == 1,
                (GameEntity) view.slots[7]);
      }
      GameCanvas.refresh(view);
      handleEvent(view, -111, 0, view);
    }
  }

  private static boolean hasPendingTarget(GameEntity view) {
    return (view.params[7] == -1
            || view.params[7] == view.params[5]) == false;
  }

  public static void updateLink(GameEntity param0) {
    GameEntity root = getRoot();
    GameEntity targetSprite = thesimspool.findById(param0.params[0], root);
    DataReader.bindTarget((GameEntity) param0.slots[2], targetSprite);
  }

  public static int setFlag(int param0, boolean param1, int param2) {
    return param1 ? param0 | param2 : param0 & ~param2;
  }

  public static boolean isPlacementValid(
          Sprite param0, Sprite param1, Sprite param2,
          boolean param3, GameEntity param4) {
    boolean result = true;
    Sprite i;
    if ((i = param1.link) != null) {
      if (i == param2) {
        if (GameCanvas.isBlocked(param0, param1, param4)) {
          result = false;
        }
      } else {
        result = false;
      }
    } else {
      if (param3) {
        GameCanvas.projectPoint(param1, param2, (Sprite) param4.slots[5], param4);
        GameEntity world = (GameEntity) thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[5];
        if (((Sprite) param4.slots[5]).x < world.params[5]
                || ((Sprite) param4.slots[5]).x > world.params[3]
                || ((Sprite) param4.slots[5]).z < world.params[6]
                || ((Sprite) param4.slots[5]).z > world.params[4]
                || GameCanvas.measureAngle(param0, (Sprite) param4.slots[5], param1, param4) < 6553600
                || GameCanvas.isBlocked(param0, (Sprite) param4.slots[5], param4)) {
          result = false;
        }
      } else if (GameCanvas.measureAngle(param0, param1, param2, param4) >= 5898240
              || GameCanvas.isBlocked(param0, param1, param4)) {
        result = false;
      }
      if (result
              && GameCanvas.isBlocked(param1, param2, param4)) {
        result = false;
      }
    }
    return result;
  }

  public static GameEntity getChildAt(int index, GameEntity node) {
    GameEntity current = (GameEntity) node.slots[3];
    for (int i = 0; i < index; i++) {
      current = (GameEntity) current.slots[0];
    }
    return current;
  }

  public static boolean syncRecords(int save, GameEntity registry) {
    if (save != 0) {
      int i = 0;
      boolean dirty;
      while (true) {
        if (i >= registry.params[0]) {
          dirty = false;
          break;
        }
        if ((((GameEntity[]) registry.slots[0])[i].params[1] & 0x4000000) != 0) {
          dirty = true;
          break;
        }
        i++;
      }
      if (dirty) {
        GameEntity stream = new GameEntity((ScriptRunner) registry.slots[1], (byte) 1, DataReader.getBufferSize(registry));
        // file signature, then the revision counter
        GameCanvas.writeInt(807200692, stream);
        int revision = ++registry.params[1];
        GameCanvas.writeInt(revision, stream);
        for (int j = 0; j < registry.params[0]; j++) {
          GameCanvas.writeEntry(stream, ((GameEntity[]) registry.slots[0])[j]);
        }
        if (stream.tick == 198) {
          thesimspool.closeStream(stream);
        } else {
          release(stream);
        }
      }
      return true;
    }
    ScriptRunner name = (ScriptRunner) registry.slots[1];
    RecordStore store = null;
    boolean exists = true;
    try {
      store = RecordStore.openRecordStore(Sprite.recordName(name, 0, GameCanvas.strlen(name.data)), false);
    } catch (Exception e) {
      exists = false;
    }
    try {
      if (store != null) {
        store.closeRecordStore();
      }
    } catch (Exception e) {
      exists = false;
    }
    if (exists) {
      GameEntity stream = new GameEntity((ScriptRunner) registry.slots[1], (byte) 0, DataReader.getBufferSize(registry));
      for (int i = 0; i < registry.params[0]; i++) {
        thesimspool.resetEntry(false, ((GameEntity[]) registry.slots[0])[i]);
      }
      registry.params[1] = 0;
      if (hasOwner(stream) && readInt(stream) == 807200692) {
        int revision = readInt(stream);
        registry.params[1] = revision;
        for (int i = 0; i < registry.params[0]; i++) {
          GameCanvas.readEntry(stream, ((GameEntity[]) registry.slots[0])[i]);
        }
      }
      if (stream.tick == 198) {
        thesimspool.closeStream(stream);
      } else {
        release(stream);
      }
    }
    return true;
  }

  public static boolean handleCommand(int commandId, GameEntity context) {
    boolean matched = true;
    GameEntity current = (GameEntity) context.slots[0];
    if (commandId == -98) {
      GameEntity child = DataReader.getFocused(current);
      if (child != null) {
        Sprite.activate(child);
      }
    } else if (commandId == -107) {
      GameEntity child = DataReader.getFocused(current);
      if (child == null || getSize(child) == 23) {
        // do nothing
      } else {
        if (child != null) {
          Sprite.activate(child);
        }
        copyPair(GameCanvas.buildSprite(-24, context), context);
      }
    } else if (commandId == -108) {
      GameCanvas.resolveTarget(context);
    } else {
      matched = false;
    }
    boolean result = matched;
    if (!matched) {
      boolean handled = true;
      switch (commandId) {
        case -106: {
          GameCanvas.resolveTarget(context);
          break;
        }
        case -105: {
          int[] commands = {-7, -44, -39, -6, -26, -5, -3, -1, -2, 0};
          for (int i = 0; commands[i] != 0; i++) {
            GameEntity temp = GameCanvas.buildSprite(commands[i], context);
            if (temp != null) {
              Sprite.appendChild(temp, (GameEntity)context.slots[0]);
            }
          }
          if (!isFirstLess(getRoot())) {
            GameEntity parent3 = (GameEntity)context.slots[0];
            Sprite.appendChild(GameCanvas.buildSprite(-24, context), parent3);
          }
          Sprite.attach(DataReader.getFocused((GameEntity)context.slots[0]),
                  (GameEntity)context.slots[1]);
          break;
        }
        case -104: {
          Sprite.clearItems(0, current);
          copyPair(GameCanvas.buildSprite(-8, context), context);
          break;
        }
        case -100: {
          Sprite.clearItems(0, current);
          copyPair(GameCanvas.buildSprite(-39, context), context);
          break;
        }
        case -97: {
          GameCanvas.resolveTarget(context);
          break;
        }
        case -81: {
          Sprite.clearItems(0, current);
          break;
        }
        case -102: {
          GameEntity child = DataReader.getFocused((GameEntity)context.slots[0]);
          if (child != null) {
            Sprite.attach(child,
                    (GameEntity)context.slots[1]);
          }
          break;
        }
        case -103: {
          Sprite.clearItems(0, current);
          copyPair(GameCanvas.buildSprite(-7, context), context);
          break;
        }
        default: {
          GameEntity temp = GameCanvas.buildSprite(commandId, context);
          if (temp != null) {
            copyPair(temp, context);
          } else {
            handled = false;
          }
          break;
        }
      }
      result = handled;
    }
    if (!result) result = dispatchCommand(commandId, context);
    return result;
  }

  public static boolean dispatchCommand(
          int commandId, GameEntity context) {
    boolean match = true;
    GameEntity root = getRoot();
    GameEntity page = (GameEntity) ((GameEntity) root.slots[9]).slots[7];
    GameEntity screen = (GameEntity) ((GameEntity) root.slots[9]).slots[16];
    switch (commandId) {
      case -101:
        handleCommand(-104, context);
        break;
      case -99: {
        handleCommand(-104, context);
        resetSlots(page);
        thesimspool.reloadEntity((GameEntity) page.slots[0]);
        GameCanvas.rebuildLayout((GameEntity) page.slots[0]);
        GameCanvas.updateBounds((GameEntity) page.slots[0]);
        GameCanvas.refresh((GameEntity) page.slots[0]);
        GameEntity sheet = getRoot();
        if ((GameEntity) sheet.slots[2]
                == (GameEntity) sheet.slots[1]) {
          if (findBaseValue((GameEntity) page.slots[0])
                  == 0) {
            ((GameEntity) sheet.slots[2]).params[4]
                    = ((GameEntity) sheet.slots[2]).params[3];
          }
        }
        break;
      }
      case -96:
        thesimspool.saveState(root);
        DataReader.reset();
        DataReader.open(thesimspool.currentScreen);
        break;
      case -84:
        DataReader.setVisible(false, screen);
        break;
      case -83:
        DataReader.setVisible(true, screen);
        break;
      case -93:
        Sprite.setEnabled(true);
        break;
      case -94:
        Sprite.setEnabled(false);
        break;
      case -29: {
        DataReader.commitPage(page);
        handleCommand(-96, context);
        break;
      }
      case -60:
        screen.enabled = 0;
        break;
      case -28: {
        DataReader.revertPage(page);
        handleCommand(-103, context);
        break;
      }
      case -63:
        screen.highlight = 0;
        break;
      case -59:
        screen.enabled = 1;
        break;
      case -62:
        screen.highlight = 1;
        break;
      case -27:
        thesimspool.resolve(page).params[3] = 1;
        handleCommand(-97, context);
        break;
      case -57:
        screen.colour = 0;
        break;
      case -56:
        screen.colour = 1;
        break;
      default:
        match = false;
        break;
    }
    return match;
  }

  public static GameEntity acquireNode(
          int code, short shortValue, int index, GameEntity context) {
    int[] childCodes = new int[21];
    int childCount = Sprite.collectChildren(code, childCodes, context);
    GameEntity entry = Sprite.lookupEntry(code, context);
    boolean hasOwner = entry != null && hasOwner(entry);
    GameEntity current = entry != null
            ? (GameEntity) entry.slots[0]
            : null;
    if (!hasOwner) {
      GameEntity parentNode = (GameEntity) context.slots[0];
      int key = Sprite.extractBits(code, 1073709056, 15) + 0;
      current = new GameEntity(176);
      current.slots[0] = parentNode;
      current.highlight = (short) key;
      current.params[5] = childCount;
      current.slots[2] = new GameEntity[current.params[5]];
    }
    for (int i = 0; i < childCount; i++) {
      GameEntity child = acquireNode(childCodes[i], shortValue, index, context);
      if (!hasOwner) {
        ((GameEntity[]) current.slots[2])[i] = (GameEntity) child.slots[0];
      }
    }
    if (!DataReader.isLoaded(current) && !GameCanvas.isQueued(current)) {
      boolean direct = context.enabled == 0;
      GameEntity shell = current;
      boolean lazy = direct;
      if (thesimspool.lowMemory) {
        Runtime.getRuntime().gc();
      }
      if (lazy) {
        Vector bag = (Vector) thesimspool.world.slots[6];
        shell.enabled = 1;
        bag.addElement(shell);
      } else {
        shell.enabled = 1;
        thesimspool.loadEntity(shell);
      }
    }
    GameEntity result;
    if (!hasOwner) {
      GameEntity node = current;
      int entrySlot = Sprite.extractBits(code, 32767, 0);
      result = ((GameEntity[]) context.slots[1])[entrySlot];
      if (result == null) {
        result = new GameEntity(210);
        ((GameEntity[]) context.slots[1])[entrySlot] = result;
      }
      result.slots[0] = node;
      result.params[0] = code;
    } else {
      result = entry;
    }
    int counter = Sprite.addWrapped(result.params[1], 1, 16383, 0);
    result.params[1] = counter;
    return result;
  }

  public static void drawUnits(GameEntity target, int group, GameEntity scene) {
    int count = ((GameEntity) ((GameEntity) scene.slots[12]).slots[6]).params[6];
    for (int i = 0; i < count; i++) {
      GameEntity unit = ((GameEntity[]) scene.slots[7])[i];
      boolean inGroup;
      if (thesimspool.isCueBall(unit)) {
        inGroup = group == 0;
      } else if (Sprite.isOverlay(unit)) {
        inGroup = group == 1;
      } else {
        inGroup = group == 2;
      }
      if (inGroup) {
        boolean skip = i == 0 && getStage((GameEntity) scene.slots[12]) == 3;
        if (!skip && Sprite.isSelectable(unit)) {
          short x = getPosX(unit);
          short baseY = thesimspool.getTop(unit);
          short y;
          if (Sprite.isOverlay(unit)) {
            y = (short) (getOffset((GameEntity) scene.slots[22]) + baseY);
          } else {
            y = (short) (baseY - scene.counters[1]);
          }
          GameEntity shadow = ((GameEntity[]) scene.slots[54])[unit.params[1]];
          Sprite.resetClip(target);
          drawSprite(shadow, x, y, target);
          if (GameCanvas.showsBadges(scene)) {
            boolean large = unit.params[0] > 8;
            boolean alert = thesimspool.hasAlert(unit);
            if (large || alert) {
              if (large) {
                thesimspool.drawIcon(unit.params[4], target, x, y, false, false, (GameEntity) scene.slots[48]);
              }
              if (alert) {
                thesimspool.drawIcon(unit.params[2], target, x, y, false, false, (GameEntity) scene.slots[47]);
              }
              Sprite.resetClip(target);
            }
          }
          if (unit.enabled != 0) {
            GameEntity marker = (GameEntity) scene.slots[36];
            Sprite.resetClip(target);
            drawSprite(marker, x, y, target);
          }
        }
      }
    }
  }

  public static boolean hasLoadedContent(GameEntity holder) {
    return (GameEntity) holder.slots[1] != null && DataReader.isLoaded((GameEntity) holder.slots[1]);
  }

  public static void nudgeAxis(int delta, GameEntity stick) {
    stick.params[4] = stick.params[4] + delta;
    int x = stick.params[4];
    int y = stick.params[5];
    // keep (x, y) inside the unit circle, 16.16 fixed point
    if ((int) ((long) x * x >> 16) + (int) ((long) y * y >> 16) > 65536) {
      int limit = GameCanvas.fixedSqrt(16, 65536 - (int) ((long) y * y >> 16));
      if (delta > 0) {
        stick.params[4] = limit;
      } else {
        stick.params[4] = -limit;
      }
    }
    stick.enabled = 1;
  }

  public static void attachTo(GameEntity parent, GameEntity child) {
    child.slots[3] = parent;
    thesimspool.notifyChange(child.params[0], child);
  }

  public static void recordFrame(GameEntity recorder) {
    recorder.params[1] = recorder.params[1] + 1;
    int base = 128 * recorder.params[1] % 32000;
    for (int i = 0; i < 16; i++) {
      int offset = base + i * 8;
      Sprite sprite = ((Sprite[]) ((GameEntity) recorder.slots[0]).slots[0])[i];
      int[] buffer = (int[]) recorder.slots[1];
      buffer[offset + 0] = sprite.x;
      buffer[offset + 1] = sprite.y;
      buffer[offset + 2] = sprite.z;
      GameEntity rotation = sprite.rotation;
      buffer[offset + 3] = rotation.params[0];
      buffer[offset + 4] = rotation.params[1];
      buffer[offset + 5] = rotation.params[2];
      buffer[offset + 6] = rotation.params[3];
      buffer[offset + 7] = sprite.frame;
    }
  }

  public static void layoutRow(GameEntity row) {
    GameEntity frame = getChildAt(0, row);
    GameEntity content = getChildAt(1, row);
    GameEntity first = childAt(0, row);
    GameEntity leftArrow = getChildAt(1, frame);
    GameEntity rightArrow = getChildAt(2, frame);
    short rowWidth = getWidth(row);
    short rowHeight = getHeight(row);
    short itemWidth = getWidth(first);
    short itemHeight = getHeight(first);
    short top = thesimspool.getTop(first);
    short arrowWidth = getWidth(leftArrow);
    short arrowHeight = getHeight(leftArrow);
    int arrowX = arrowWidth - 17;
    int innerWidth = rowWidth - 2 * arrowWidth;
    DataReader.setPosition(arrowWidth, (short) 0, content);
    setSize(itemWidth, itemHeight, content);
    row.slots[5] = rightArrow;
    row.slots[6] = leftArrow;
    row.slots[7] = content;
    setSize(rowWidth, rowHeight, frame);
    DataReader.setPosition((short) 0, (short) 0, frame);
    int arrowY;
    if (arrowX == 0) {
      arrowY = top + (itemHeight - arrowHeight) / 2;
      DataReader.setPosition((short) 0, (short) arrowY, leftArrow);
    } else {
      arrowY = top + (getHeight(getChildAt(0, frame)) - arrowHeight) / 2;
      DataReader.setPosition((short) arrowX, (short) arrowY, leftArrow);
    }
    DataReader.setPosition((short) (rowWidth - arrowWidth), (short) arrowY, rightArrow);
    int count = row.params[1];
    int x = 0;
    for (int i = 0; i < count; i++) {
      GameEntity item = childAt(i, row);
      GameCanvas.attachChild(content, item);
      DataReader.setPosition((short) x, top, item);
      x += itemWidth;
      GameEntity inner = getChildAt(0, item);
      if (inner != null && hasAncestor(inner.tick, (short) 97)) {
        setSize((short) innerWidth, getHeight(item), inner);
      }
    }
    thesimspool.relayout(row);
  }

  public static void refreshSlot(int index, GameEntity entity)
  {
    GameEntity child = thesimspool.childFor(index, entity);

    Sprite.init(child);
    Sprite.copyState(((GameEntity[]) entity.slots[5])[index], child);
  }

  public static void queueEvent(int event, int param, thesimspool app)
  {
    if ((app.suspended || app.blocked) && event != 6) {
      return;
    }
    if (app.closed) {
      return;
    }
    switch (event)
    {
    case 1:
    case 2:
      if (app.pendingInput)
      {
        app.pendingInput = false;
        if (event == 2 && app.lastEvent != 1) {
          app.lastEvent = event;
          return;
        }
      }
      break;
    case 5:
      app.suspended = true;
      app.savedState = GameCanvas.capture(DataReader.getAudio());

      if (DataReader.getAudio().highlight != 0)
      {
        GameEntity audio = DataReader.getAudio();
        synchronized (DataReader.getAudio())
        {
          for (int i = 0; i < 1; i++) {
            thesimspool.stopSound(((GameEntity[]) audio.slots[1])[i]);
          }
        }
      }
      else {
        Sprite.setSoundPaused(true, DataReader.getAudio());
      }

      thesimspool.flush();
      synchronized (app.eventQueue) {
        app.eventCount = 0;
      }
      break;
    case 6:
      if (DataReader.getAudio().highlight != 0)
      {
        GameEntity audio = DataReader.getAudio();
        synchronized (DataReader.getAudio())
        {
          for (int i = 0; i < 1; i++) {
            if (DataReader.isActive(((GameEntity[]) audio.slots[1])[i])) {
              thesimspool.resumeSound(((GameEntity[]) audio.slots[1])[i]);
            }
          }
        }
      }
      Sprite.setSoundPaused(false, DataReader.getAudio());
      app.suspended = false;
      break;
    default:
      break;
    }

    boolean accepted = true;
    synchronized (app.eventQueue)
    {
      switch (event)
      {
      case 1:
        if (app.eventCount >= 5) {
          accepted = false;
        }
        break;
      case 5:
      case 6:
        if (app.eventCount >= 8) {
          accepted = false;
        }
        break;
      case 17:
        // an already queued event 17 only gets its parameter replaced
        for (int i = 0; i < app.eventCount; i++) {
          if (app.eventQueue[i] >>> 32 == 17L) {
            app.eventQueue[i] = param & 0xFFFFFFFFL | 0x1100000000L;
            accepted = false;
            break;
          }
        }
        break;
      default:
        if (app.eventCount >= 6) {
          accepted = false;
        }
        break;
      }
      if (accepted) {
        app.lastEvent = event;
        // event in the high word, parameter in the low word
        app.eventQueue[app.eventCount++] = param & 0xFFFFFFFFL | (long) event << 32;
      }
    }
  }

  public static void writeShort(short value, GameEntity entity)
  {
    thesimspool.writeByte((byte) ((value & 0xFF00) >> 8), entity);
    thesimspool.writeByte((byte) (value & 0xFF), entity);
  }

  public static void updateWave(GameEntity entity)
  {
    entity.params[0] = 4228 + (int) ((long) (-thesimspool.lookupSine(16, (int) ((long) entity.params[3] * 205887 >> 16)) + 65536 >> 1) * 16912 >> 16);

    entity.enabled = 1;
  }

  public static short[] makeRect(short x, short y, short width, short height)
  {
    short[] array = new short[4];
    array[0] = x;
    array[1] = y;
    array[2] = width;
    array[3] = height;
    return array;
  }

  public static void initFromSprites(int scale, Sprite sprite, Sprite frameSource, Sprite heightSource, GameEntity entity, GameEntity other)
  {
    entity.params[2] = (int) ((long) -32768 * scale >> 16) + 65536;
    entity.params[3] = scale;
    entity.mode = (byte) frameSource.frame;
    entity.params[0] = sprite.baseX;
    entity.params[1] = sprite.baseY;
    entity.highlight = (byte) (Sprite.usesPrimary(heightSource) ? heightSource.frame : heightSource.altFrame);
    ((Sprite) entity.slots[1]).frame = frameSource.frame;
  }

  public static GameEntity childAt(int index, GameEntity entity)
  {
    return ((GameEntity[]) entity.slots[4])[index];
  }

  public static void placeSprite(Sprite sprite, GameEntity entity)
  {
    ((GameEntity) entity.slots[7]).params[1] = 0;
    GameCanvas.transform(((GameEntity) entity.slots[7]).params[0], ((GameEntity) entity.slots[7]).params[1], ((GameEntity) entity.slots[7]).params[2], sprite);

    sprite.x += ((GameEntity) entity.slots[6]).params[0];
    sprite.y += ((GameEntity) entity.slots[6]).params[1];
    sprite.z += ((GameEntity) entity.slots[6]).params[2];
    DataReader.updateSprite(sprite);
  }

  public static void setSize(short width, short height, GameEntity entity)
  {
    GameCanvas.refresh(entity);
    entity.layer = width;
    entity.highlight = height;
    DataReader.layout(entity);
    GameCanvas.refresh(entity);
  }

  public static int getEdgeZone(int x, int y, GameEntity entity)
  {
    int zone = 7;
    if (x < 6766)
    {
      if (y < 6766)
        zone = 0;
      else if (y > 124306)
        zone = 4;
      else if ((y < 70736) && (y > 60336)) {
        zone = 2;
      }
    } else if (x > 58770)
    {
      if (y < 6766)
        zone = 1;
      else if (y > 124306)
        zone = 5;
      else if ((y < 70736) && (y > 60336))
        zone = 3;
    }
    return zone;
  }

  public static void projectVector(int vx, int vy, int dirX, int dirY, GameEntity projected, GameEntity remainder, GameEntity other) {
    int dot = (int) ((long) vx * dirX >> 16) + (int) ((long) vy * dirY >> 16);
    projected.params[0] = (int) ((long) dot * dirX >> 16);

    projected.params[2] = (int) ((long) dot * dirY >> 16);

    remainder.params[0] = vx - projected.params[0];

    remainder.params[2] = vy - projected.params[2];
  }

  public static void resetEntity(GameEntity entity)
  {
    Sprite.reset(entity);
    applyMode(0, entity);
    DataReader.stopEntity(entity);
    setPosition(0, 0, entity);
    GameCanvas.refresh(entity);
  }

  public static void setFlag(boolean bool, GameEntity entity)
  {
    handleEvent(entity, -128, bool ? 1 : 0, entity);
  }

  public static boolean handleKey(int key, boolean released, GameEntity entity) {
    if (key == 0)
      return false;
    GameEntity target;
    if (key == 24)
    {
      if (!released) {
        target = (GameEntity) thesimspool.world.slots[4];
        GameCanvas.setVolume((short) (target.mode + 51), target);
      }
      return true;
    }
    if (key == 25)
    {
      if (!released) {
        target = (GameEntity) thesimspool.world.slots[4];
        GameCanvas.setVolume((short) (target.mode - 51), target);
      }
      return true;
    }
    int action = Sprite.keyAction(key, entity);

    int heldKey = entity.params[1];

    GameEntity receiver = (GameEntity) entity.slots[4];
    if (released) {
      if (heldKey == key)
      {
        entity.params[1] = 0;
        handleEvent(receiver, -121, action, receiver);
      } else if (entity.counters[4] != 0)
      {
        handleKey(heldKey, true, entity);
      }
    } else if (heldKey != 0)
    {
      handleKey(heldKey, true, entity);
      if (entity.counters[4] == 0) {
        handleKey(key, false, entity);
      }
    }
    else {
      entity.params[1] = key;
      entity.params[0] = Integer.MAX_VALUE;

      handleEvent(receiver, -120, action, receiver);
      if (entity.slots[4] == receiver)
      {
        handleEvent(receiver, -119, action, receiver);
      }
    }
    return true;
  }

  public static boolean isIdle(GameEntity entity)
  {
    if ((thesimspool.isAlive(entity)) && (getStatus(entity) == 0) && (findBaseValue(entity) > -1) && (findBaseValue(entity) < 3))
    {
      return true;
    }
    return false;
  }

  public static void drawText(ScriptRunner text, short x, short y, short width, short height, GameEntity font, byte align, int start, int length, short textWidth, GameEntity target)
  {
    if (text.data[start] == 0) {
      return;
    }
    short left = (short) (x + target.state);
    short top = (short) (y + target.selected);
    short clipX = target.mode;
    short clipY = target.colour;
    short clipWidth = target.layer;
    short clipHeight = target.highlight;
    if (left >= clipX && top >= clipY && (short) (left + width - 1) <= (short) (clipX + clipWidth - 1)
        && (short) (top + height - 1) <= (short) (clipY + clipHeight - 1)) {
      // fully inside the clip area
      target.enabled = 1;
    } else if (!(left + width > clipX && top + height > clipY && clipX + clipWidth > left && clipY + clipHeight > top)) {
      return;
    }
    DataReader.drawString(target, text, (short) (x + alignOffset(align, width, textWidth)), y, start, length, font);
    target.enabled = 0;
  }

  public static boolean hasText(ScriptRunner text)
  {
    if ((GameCanvas.strlen(text.data) > 0) && (!thesimspool.sameScript(GameCanvas.encodeString("NULL"), text)))
    {
      return true;
    }
    return false;
  }

  public static void refreshChildren(int index, GameEntity entity)
  {
    if (entity.tick != 45)
    {
      if (((GameEntity[]) entity.slots[2])[index] != null)
      {
        deactivate(((GameEntity[]) entity.slots[2])[index]);
        GameCanvas.refresh(((GameEntity[]) entity.slots[2])[index]);
      }
      return;
    }
    int selected = index;
    if (-1 == index) {
      if (GameCanvas.getSelection(((GameEntity[]) entity.slots[2])[0]) < 0) {
        selected = 0;
      } else
        selected = entity.params[1];
    }

    for (int i = 0; i < entity.params[2]; i++)
    {
      ((GameEntity[]) entity.slots[2])[i].params[2] = selected;
      setPosition(0, 0, ((GameEntity[]) entity.slots[2])[i]);
      DataReader.refresh(((GameEntity[]) entity.slots[2])[i]);
      GameCanvas.refresh((GameEntity) entity.slots[1]);
    }
  }

  public static void writeBoolean(boolean bool, GameEntity entity) {
    if (bool)
      thesimspool.writeByte((byte) 1, entity);
    else
      thesimspool.writeByte((byte) 0, entity);
  }

  public static void initRoot(GameEntity entity)
  {
    Sprite.init(entity);
    entity.selected = -1;
    entity.slots[7] = new short[29];
    entity.counters[2] = 1;
    entity.params[1] = 0;

    entity.counters[4] = 1;
    entity.counters[5] = 0;

    entity.slots[8] = new short[2];

    entity.slots[6] = new GameEntity(182);
    thesimspool.world.slots[0] = entity;
    entity.slots[4] = entity;

    short[] array = GameCanvas.getBounds(thesimspool.display);
    Sprite.setRect(array[0], array[1], array[2], array[3], entity);

    GameEntity world = thesimspool.world;

    if (world.slots[2] == null)
      world.slots[2] = new GameEntity(76);
  }

  private static void insertItem(GameEntity list, GameEntity item, int index)
  {
    Sprite.setVisible(true, item);

    int count = list.params[1];
    list.params[1] = count + 1;
    short itemHeight = getHeight(item);
    for (int i = count; i > index; i--) {
      ((GameEntity[]) list.slots[4])[i] = ((GameEntity[]) list.slots[4])[i - 1];
      DataReader.setPosition((short) 0, (short) (i * itemHeight), ((GameEntity[]) list.slots[4])[i]);
    }

    ((GameEntity[]) list.slots[4])[index] = item;
    DataReader.setPosition((short) 0, (short) (index * itemHeight), item);
    GameCanvas.updateList(list);
    DataReader.updateScroll(list);
  }

  public static int[] makeTriple(int first, int second, int third)
  {
    int[] array = new int[3];
    array[0] = first;
    array[1] = second;
    array[2] = third;
    return array;
  }

  private static void clearPanels(GameEntity entity)
  {
    GameEntity panel = (GameEntity) entity.slots[20];
    panel.slots[0] = null;
    panel.params[0] = -1;

    DataReader.stopEntity((GameEntity) entity.slots[20]);
    refreshChildren(0, (GameEntity) entity.slots[20]);

    panel = (GameEntity) entity.slots[19];
    panel.slots[0] = null;
    panel.params[0] = -1;

    DataReader.stopEntity((GameEntity) entity.slots[19]);
    refreshChildren(0, (GameEntity) entity.slots[19]);

    panel = (GameEntity) entity.slots[21];
    panel.slots[0] = null;
    panel.params[0] = -1;

    DataReader.stopEntity((GameEntity) entity.slots[21]);
    refreshChildren(0, (GameEntity) entity.slots[21]);
    if (entity.tick != 58) {
      DataReader.closePanel(entity);
    } else
      GameCanvas.closeOverlay(entity);
  }

  public static byte readByte(GameEntity stream)
  {
    switch (stream.tick)
    {
    case 31:
      if (stream.params[2] >= stream.params[4])
      {
        thesimspool.openNextChunk(stream);
        stream.params[0] += 1;
        Sprite.openChunk(stream.params[0], stream);
      }

      byte[] buffer = (byte[]) stream.slots[0];
      done: try
      {
        int read;
        do {
          read = ((InputStream) stream.slots[2]).read(buffer, 0, 1);
          if (read >= 1)
            break done;
        } while (read >= 0);
        throw new IOException();
      }
      catch (Exception e)
      {
      }
      stream.params[2] += 1;
      return buffer[0];
    case 176:
      return readByte((GameEntity) stream.slots[1]);
    }
    byte[] bytes = (byte[]) stream.slots[0];
    int pos = stream.params[0];
    stream.params[0] += 1;
    return bytes[pos];
  }

  public static void setEnabled(boolean bool, GameEntity entity) {
    entity.layer = ((short) (bool ? 1 : 0));
  }

  public static int readInt(GameEntity stream)
  {
    switch (stream.tick)
    {
    case 31:
      byte[] buffer = (byte[]) stream.slots[0];
      DataReader.readFully(buffer, 0, 4, stream);
      return (buffer[0] & 0xFF) << 24 | (buffer[1] & 0xFF) << 16 | (buffer[2] & 0xFF) << 8 | buffer[3] & 0xFF;
    case 51:
      return Sprite.readHalf(stream) << 16 & ~0xFFFF | Sprite.readHalf(stream) & 0xFFFF;
    case 176:
      return readInt((GameEntity) stream.slots[1]);
    }
    byte[] bytes = (byte[]) stream.slots[0];
    int pos = stream.params[1];
    int value = (bytes[pos] & 0xFF) << 24 | (bytes[pos + 1] & 0xFF) << 16 | (bytes[pos + 2] & 0xFF) << 8
        | bytes[pos + 3] & 0xFF;
    stream.params[1] += 4;
    return value;
  }

  public static int distanceSquared(int x, int y, Sprite sprite)
  {
    int dx = x - sprite.centerX;
    int dy = y - sprite.centerY;
    return (int) ((long) dx * dx >> 16) + (int) ((long) dy * dy >> 16);
  }

  public static short alignOffset(byte align, short size, short contentSize)
  {
    int offset = 0;
    if (align != 0) {
      offset = (short) (size - contentSize);
      if (align == 1) {
        offset >>= 1;
      }
    }
    return (short) offset;
  }

  public static void fillClippedRect(short x, short y, short width, short height, int red, int green, int blue, GameEntity target)
  {
    ((Graphics) target.slots[2]).setColor(red, green, blue);
    short left = (short) (x + target.state);
    short top = (short) (y + target.selected);
    short clipLeft = left;
    short clipTop = top;
    int clipRight = target.mode + target.layer;
    int right = left + width;
    int clipBottom = target.colour + target.highlight;
    int bottom = top + height;
    if (target.mode > left)
      clipLeft = target.mode;
    if (target.colour > top)
      clipTop = target.colour;
    if (clipRight < right)
      right = clipRight;
    if (clipBottom < bottom)
      bottom = clipBottom;
    short clippedWidth = (short) (right - clipLeft);
    short clippedHeight = (short) (bottom - clipTop);
    thesimspool.setClip((int) clipLeft, (int) clipTop, (int) clippedWidth, (int) clippedHeight, target);

    ((Graphics) target.slots[2]).fillRect(clipLeft, clipTop, clippedWidth, clippedHeight);
  }

  public static boolean isLegalBall(int ball, GameEntity entity)
  {
    if (getStatus((GameEntity) entity.slots[2]) == 2)
      return true;
    int mode = findBaseValue((GameEntity) entity.slots[2]);
    if (mode != 0 && mode != 1)
    {
      if (mode == 2) {
        if (ball == entity.params[8])
          return true;
        return false;
      }
      return true;
    }
    int group = ((GameEntity) thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[3]).params[0];
    if (entity.mode != 0)
    {
      if (ball == 8)
        return true;
      return false;
    }
    if (group == -1) {
      if (ball != 8)
        return true;
      return false;
    }
    if (group == DataReader.groupOf(ball))
      return true;
    return false;
  }

  public static Image getImage(GameEntity entity) {
    return (Image) entity.slots[1];
  }

  public static int getSlotCount()
  {
    return 4;
  }

  public static void placeAtAnchor(int index, int anchor, boolean bool, GameEntity entity)
  {
    int x = entity.params[8] >> 1;
    int y = entity.params[2] * 3 >> 2;
    if (anchor == 0) {
      y = entity.params[2] >> 1;
    } else if (anchor == 2) {
      y = entity.params[2] >> 2;
    }
    placeWithinBounds(index, x, y, false, bool, entity);
  }

  public static void createList(int capacity, int increment, GameEntity entity) {
    Vector vector = new Vector(capacity, increment);
    entity.slots[0] = vector;
  }

  public static void resetPanel(GameEntity entity)
  {
    Sprite.setVisible(true, (GameEntity) entity.slots[6]);
    DataReader.stopEntity((GameEntity) entity.slots[5]);
    setPosition(0, 0, (GameEntity) entity.slots[5]);
    DataReader.refresh((GameEntity) entity.slots[5]);
    if (DataReader.isActive((GameEntity) entity.slots[4])) {
      DataReader.setScale(65536, (GameEntity) entity.slots[4]);

      ((GameEntity) entity.slots[4]).params[2] = 0;

      DataReader.stopEntity((GameEntity) entity.slots[4]);
      setPosition(0, 0, (GameEntity) entity.slots[4]);
    }

    Sprite.reset(entity);
  }

  public static void releaseTree(GameEntity node, GameEntity tree)
  {
    node.params[1] = Sprite.addWrapped(node.params[1], -1, 16383, 0);

    int count = Sprite.extractBits(node.params[1], 16383, 0);

    int kind = getSize(node);
    if (count == 0) {
      if (Sprite.extractBits(((int[]) tree.slots[2])[Sprite.extractBits(kind, 32767, 0)], 65535, 0) <= 0) {
        release(node);
      }
    }
    int[] children = new int[21];
    int childCount = Sprite.collectChildren(kind, children, tree);
    for (int i = 0; i < childCount; i++)
      releaseTree(Sprite.lookupEntry(children[i], tree), tree);
  }

  public static boolean hasAncestor(short node, short ancestor)
  {
    short[] parents = thesimspool.parents;
    // walk up the parent links until the ancestor or the root is reached
    for (; node != ancestor; node = parents[node])
    {
      if (node == -1)
        return false;
    }
    return true;
  }

  public static void updateLabel(GameEntity entity)
  {
    setText(new ScriptRunner((ScriptRunner) entity.slots[6]), (GameEntity) entity.slots[7]);
    short extra = 0;
    if (entity.slots[4] != null)
    {
      extra = getWidth((GameEntity) entity.slots[4]);
    }
    if (((GameEntity) entity.slots[7]).state == 0) {
      thesimspool.setShown(false, (GameEntity) entity.slots[7]);
      return;
    }
    setSize((short) (getWidth((GameEntity) entity.slots[7]) + extra), getHeight((GameEntity) entity.slots[7]), entity);
  }

  public static GameEntity getRoot()
  {
    return (GameEntity) thesimspool.world.slots[0];
  }

  public static boolean canInteract(GameEntity entity) {
    int waitDone = 0;
    if ((entity.slots[7] == null) || (GameCanvas.isFinished((GameEntity) entity.slots[7])))
    {
      waitDone = 1;
    }
    if ((GameCanvas.isVisible(entity)) && ((getSize(entity) == 4) || (getSize(entity) == 5) || (getSize(entity) == 6) || hasLoadedContent((GameEntity) ((GameEntity) ((GameEntity) getRoot().slots[9]).slots[11]).slots[1])) && (waitDone != 0) && (entity.slots[10] != null) && (GameCanvas.isFinished((GameEntity) entity.slots[10])))
      return true;
    return false;
  }

  public static void setLooping(boolean bool, GameEntity entity) {
    if (entity.tick == 110) {
      setLooping(bool, (GameEntity) entity.slots[0]);
    } else
      synchronized (DataReader.getAudio()) {
        entity.enabled = ((short) (bool ? 1 : 0));
        if ((entity.slots[0] != null) && (((GameEntity) entity.slots[0]).slots[2] != null))
          ((Player) ((GameEntity) entity.slots[0]).slots[2]).setLoopCount(bool ? -1 : 1);
      }
  }

  public static void allocState(GameEntity entity)
  {
    entity.slots[1] = new int[12];
  }

  public static void select(int index, GameEntity entity) {
    switch (entity.tick)
    {
    case 162:
      GameCanvas.selectEntry(index, entity);
      break;
    case 131:
      GameEntity target = (GameEntity) ((GameEntity) getRoot().slots[2]).slots[2];
      for (int i = 0; i < 2; i++) {
        ((int[]) target.slots[0])[i] = ((int[]) ((GameEntity[]) entity.slots[26])[index].slots[0])[i];
      }
      thesimspool.selectItem(index, entity);
      break;
    default:
      thesimspool.selectItem(index, entity);
    }
  }

    // Adds the item of a menu command to the context's current list.
    public static void append(int command, GameEntity entity) {
        GameEntity item = GameCanvas.buildSprite(command, entity);
        if (item != null) {
            Sprite.appendChild(item, (GameEntity) entity.slots[0]);
        }
    }

    public static void applyMode(int value, GameEntity entity) {
        entity.params[0] = value;
    }



    // A cleared entity rebuilds its hint text on its next update.
    public static void clearVisited(boolean flag, GameEntity entity) {
        entity.mode = (short) (flag ? 0 : 1);
    }

    public static void deactivate(GameEntity entity) {
        entity.enabled = 0;
    }


    public static void finishSlot(int index, GameEntity entity) {
        GameEntity child = thesimspool.findSlot(index, entity);
        child.counters[1] = 0;
    }

    // Number of messages the message box holds.
    public static int getActiveCount(GameEntity entity) {
        GameEntity[] lines = (GameEntity[]) entity.slots[0];
        int count = 0;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i] != null) {
                count++;
            }
        }
        return count;
    }

    // Whether entry `index` is the selected one of the list.
    public static boolean getCellValue(int index, GameEntity entity) {
        return entity.params[2] == index;
    }

    public static int getFlag(GameEntity entity) {
        return entity.params[3];
    }

    public static short getPosX(GameEntity entity) {
        return entity.mode;
    }

    public static int getStage(GameEntity entity) {
        return entity.params[2];
    }

    public static int getStatus(GameEntity entity) {
        return entity.params[0];
    }

    // The default event handler of the windows: a game window (type 124) first hands
    // the key actions to its current game state, and times a held direction key for them.
    public static boolean handleBaseEvent(GameEntity source, int phase, int code, GameEntity st) {
        if (st.tick == 124 && (phase == -119 || phase == -121)) {
            GameEntity match = (GameEntity) st.slots[13];
            // the end of the frame's entry (state 13, the menu context's list) takes no key that
            // was on its way when it came: it is inactive until that key is released
            GameEntity list = (GameEntity) ((GameEntity) ((GameEntity) getRoot().slots[9]).slots[5]).slots[0];
            if (phase == -119) {
                dispatchEvent(code, st);
                // the window goes to the state in params[6] on its next update
                if (st.params[5] != 13 && st.params[6] == 13) {
                    Sprite.setActiveFlag(false, list);
                }
            }
            // a direction key stays held in the match (params[4], its time params[5]) until released
            match.params[4] = phase == -119 && code >= 1 && code <= 4 ? code : 0;
            match.params[5] = 0;
            if (phase == -121) {
                boolean consumed = handleWindowEvent(source, phase, code, st);
                Sprite.setActiveFlag(true, list);
                return consumed;
            }
        }
        return handleWindowEvent(source, phase, code, st);
    }


    public static int phaseFor(int index, GameEntity entity) {
        return entity.params[index];
    }

    // Unlinks the child from its parent's list of children.
    public static void removeChild(GameEntity child, GameEntity parent) {
        GameCanvas.refresh(child);
        GameEntity previous = null;
        GameEntity current = (GameEntity) parent.slots[3];
        while (current != child) {
            previous = current;
            current = (GameEntity) current.slots[0];
        }
        if (previous != null) {
            previous.slots[0] = child.slots[0];
        } else {
            parent.slots[3] = child.slots[0];
        }
        if (parent.slots[2] == child) {
            parent.slots[2] = previous;
        }
        child.slots[0] = null;
    }

    public static void resetSlot(int index, GameEntity entity) {
        ((int[]) entity.slots[0])[index] = 0;
    }

    // Rewinds the timeline and its children to the start.
    public static void resetState(GameEntity entity) {
        markTree(0, entity);
        update(0, 0, entity);
    }

    public static void selectEntry(int index, boolean activate, GameEntity entity) {
        if (activate) {
            Sprite.selectItem(index, true, true, false, entity);
        } else {
            entity.params[2] = index;
        }
    }

    public static void setPosition(int x, int y, GameEntity entity) {
        entity.mode = (short) x;
        entity.colour = (short) y;
    }


    public static void updateTree(GameEntity node, GameEntity parent) {
        GameCanvas.refresh(node);
        GameCanvas.refresh(parent);
    }

    public static int getState(GameEntity entity) {
        return entity.params[0];
    }

    public static boolean toBoolean(boolean flag) {
        return flag;
    }
}
