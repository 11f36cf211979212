import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Wraps a byte string held in `data`; the static methods are helpers that
// work on game entities.
public final class ScriptRunner {

        public byte[] data;

        public ScriptRunner() {
                byte[] bs = new byte[1];
                bs[0] = 0;
                Sprite.load(bs, 0, 0, this);
        }

        public static int countMatches(GameEntity lc)
        {
            int i = 0;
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
                    flag = true;
                    l += k - 1;
                    i++;
                } else
                {
                    flag = false;
                }

            return i;
        }

        public static short getShortCoords(GameEntity lc)
        {
            return lc.selected;
        }

        public static short getOriginY(GameEntity lc)
        {
            return lc.highlight;
        }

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
            if(i == 0)
                return 0;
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
                return 0;
            }
        }

        public static short getWidth(GameEntity lc)
        {
            return lc.state;
        }

        private static void clearState(GameEntity lc) {
                if (lc.enabled != 0) {
                        GameEntity lc2 = Sprite.current();
                        GameEntity lc3 = (GameEntity) ((GameEntity) lc2.slots[9]).slots[10];
                        if (lc3.params[0] == 0) {
                                int oldWaitMode = lc.params[4];
                                int i2 = swapPhase(oldWaitMode, lc3);
                                lc.params[4] = i2;
                        }
                        lc.enabled = 0;
                        lc.params[0] = 0;
                } else {
                        lc.params[0] = 0;
                }
                GameCanvas.refresh((GameEntity) lc.slots[0]);
        }

        public static void attach(ScriptRunner jh, GameEntity lc)
        {
            lc.slots[3] = jh;
            lc.params[0] = GameCanvas.strlen(((ScriptRunner)lc.slots[3]).data);
            GameCanvas.layoutText(lc);
            lc.counters[0] = (short)(0 < lc.counters[1] || lc.counters[1] <= 0 ? 0 : lc.counters[1] - 1);
            Sprite.flush(lc);
        }

        public static void clearColumn(int i, GameEntity lc)
        {
            for(int j = 0; j < i; j++)
                ((int[][])lc.slots[14])[i][j] = 0xffff0000;

            for(int k = i + 1; k < lc.params[0]; k++)
                ((int[][])lc.slots[14])[k][i] = 0xffff0000;

        }

        private static int swapPhase(int i, GameEntity lc) {
                GameEntity lc2 = Sprite.current();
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

        // Copy script from serialized bytes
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

        public static boolean hasFlag0x200(GameEntity lc)
        {
            GameEntity lc1 = (GameEntity)(GameEntity)lc.slots[10];
            lc1 = (GameEntity)(GameEntity)lc1.slots[5];
            for(int i = lc1.params[1] - 1; i > 0; i--)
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
                if(lc1 != null && (lc1 instanceof GameEntity) && chainReaches(((GameEntity)lc1).tick, (short) 182))
                {
                    GameEntity lc2 = (GameEntity)lc1;
                    markTree(i, lc2);
                }
            }

        }

        public static GameEntity getParent(GameEntity lc)
        {
            GameEntity lc1 = (GameEntity)(GameEntity)lc.slots[1];
            if(lc.tick == 107 || lc.tick == 84)
            {
                GameEntity lc2 = null;
                if((GameEntity)lc.slots[1] != null && DataReader.isLinked((GameEntity)lc.slots[1]))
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
            DataReader.resetEntity(lc1);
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
                GameEntity lc1 = Sprite.current();
                lc1 = (GameEntity)(GameEntity)lc1.slots[9];
                GameEntity alc[] = (GameEntity[])lc1.slots[12];
                for(int i = 0; i < 6; i++)
                    if(alc[i] != null)
                        GameCanvas.handleState(alc[i]);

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
            releaseSlot(i, lc);
        }

        public static void requestOnce(int i, GameEntity lc)
        {
            if(((int[])lc.slots[0])[i] == 0)
            {
                ((int[])lc.slots[0])[i] = 1;
                GameEntity lc1 = Sprite.current();
                lc1 = (GameEntity)(GameEntity)lc1.slots[2];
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
                if(lc1 != null && (lc1 instanceof GameEntity) && chainReaches(((GameEntity)lc1).tick, (short) 182))
                {
                    GameEntity lc2 = (GameEntity)lc1;
                    refreshTree(lc2);
                }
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
            int i = getCount((GameEntity)lc.slots[12]);
            if(i == 3 || i == 5)
            {
                if(((GameEntity)((GameEntity)Sprite.current().slots[9]).slots[16]).highlight != 0)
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
            isFinished(lc);
            stepWithFlags(i, false, lc);
            GameCanvas.setScrollOffset((short)(byte)j, (GameEntity)lc.slots[5]);
            GameCanvas.setScrollOffset((short)(byte)j, (GameEntity)lc.slots[6]);
        }

        public static void copyTo(GameEntity lc, GameEntity lc1)
        {
            lc1.slots[0] = DataReader.openEntity((byte)-1, true, false, lc);
            lc1.params[0] = readInt(lc);
            GameCanvas.applyAction(GameCanvas.isActive2(lc), lc1);
        }

        public static void drawSprite(GameEntity lc, int i, int j, GameEntity lc1)
        {
            if(lc1.tick != 116)
            {
                GameCanvas.drawClipped(lc, (short)(i - lc1.state), (short)(j - lc1.selected), (short)0, (short)0, Sprite.frameWidth(lc), GameCanvas.frameHeight(lc), false, false, lc1);
            } else
            {
                Image image = getImage(lc);
                ((Graphics)lc1.slots[2]).drawImage(image, i, j, 20);
            }
        }

        public static void setup(boolean flag, GameEntity lc)
        {
            DataReader.resetEntity(lc);
            lc.params[3] = 0;
            lc.params[6] = 1000;
            GameEntity lc1 = new GameEntity(37);
            lc.slots[4] = lc1;
            lc.counters[1] = (short)(flag ? 1 : 0);
        }

	public ScriptRunner(ScriptRunner jh) { Sprite.load(jh.data, 0, GameCanvas.strlen(jh.data), this); }

	// Copy script substring
	public ScriptRunner(ScriptRunner jh, int i, int j) { Sprite.load(jh.data, i, j, this); }

        // Copy script from byte
        public ScriptRunner(byte ch) {
                byte[] tmp = new byte[16];
                int len = Sprite.encodeByte(tmp, ch);
                Sprite.load(tmp, len, tmp.length - len, this);
        }

        // Copy script from short
        public ScriptRunner(short h) {
                byte[] tmp = new byte[16];
                int len = Sprite.encodeShort(tmp, h);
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
            while(lc.enabled == 0 && !Sprite.checkReady((GameEntity)lc.slots[11]) && (int)System.currentTimeMillis() - j < i);
        }

        public static int findBaseValue(GameEntity lc)
        {
            if(lc.tick != 14)
                return findBaseValue((GameEntity)((GameEntity)Sprite.current().slots[9]).slots[7]);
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
                return (byte)((byte[])lc.slots[0])[2];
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
            GameEntity lc1 = findNodeAt(0, (GameEntity)lc.slots[5]);
            return DataReader.indexOf(lc1) > DataReader.indexOf((GameEntity)lc.slots[5]);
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
                return Sprite.colorOf(lc.params[1], 0xffffff, 0);
            else
                return (int[])lc.slots[0] != null ? ((int[])lc.slots[0]).length : 0;
        }

        private static void copyPair(GameEntity lc, GameEntity lc1)
        {
            Sprite.copyFrom(lc, (GameEntity)lc1.slots[0]);
            Sprite.copyFrame(lc, (GameEntity)lc1.slots[1]);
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

        public static void insertAfter(GameEntity lc, GameEntity lc1)
        {
            GameEntity lc2 = (GameEntity)(GameEntity)lc1.slots[2];
            lc.slots[0] = null;
            if(lc2 != null)
                lc2.slots[0] = lc;
            else
                lc1.slots[3] = lc;
            lc1.slots[2] = lc;
            Sprite.flush(lc);
        }

        public static void resetSlots(GameEntity lc)
        {
            GameCanvas.reset((GameEntity)lc.slots[0]);
            lc = (GameEntity)(GameEntity)lc.slots[0];
            for(int i = 0; i < 4; i++)
                ((GameEntity[])lc.slots[4])[i] = null;

        }

        public static int getCount(GameEntity lc)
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
            short aword0[] = Sprite.toShorts(DataReader.packPair(DataReader.indexOf(lc), getOriginY(lc)));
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

        public static void applyState(GameEntity lc, boolean flag, GameEntity lc1)
        {
            short aword0[] = new short[2];
            DataReader.fill(aword0, lc, flag, lc1);
            DataReader.moveTo(aword0[0], aword0[1], lc1);
        }
}
