public final class ScriptRunner {

    public byte[] data;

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
            int hi = thesimspool.sin(m, half);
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

        int n = GameCanvas.sqrt(28,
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

    /** Advances the entity's counter when the sprite's step matches the expected kind, else disables it. */
    public static void applyStateCheck(Sprite host, GameEntity entity) {
        int hit = 0;
        switch (entity.tick) {
            case 0x0C: {
                int reg = host.step;
                ((boolean[]) entity.slots[0])[reg] = true;
                entity.params[2]++;
                int slot = Sprite.mode((GameEntity) entity.slots[2]);
                if (reg != 0) {
                    if (slot == 0 || slot == 1) {
                        if (canUseSlot(reg, entity)) {
                            entity.params[11]++;
                        }
                    } else if (slot == 2) {
                        if (thesimspool.isComplete(entity)) entity.params[11]++;
                    }
                    if (entity.layer == 0) {
                        if (slot == 0 || slot == 1) {
                            GameEntity parent = ((GameEntity) ((GameEntity)
                                    thesimspool.resolve((GameEntity) ((GameEntity) getCurrent().slots[0x09]).slots[7]))
                                    .slots[3]);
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
            if (thesimspool.poolTop >= 0) owner = thesimspool.pool[thesimspool.poolTop--];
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
                            GameEntity current = (GameEntity) Sprite.current().slots[2];
                            GameCanvas.start((GameEntity) st.slots[22]);
                            if (DataReader.hasFlag(3, st) && current.params[3] > current.params[4]) {
                                Sprite.setVisible(true, (GameEntity) st.slots[27]);
                                DataReader.schedule((GameEntity) st.slots[5], 1005, (GameEntity) st.slots[24]);
                                GameCanvas.start((GameEntity) st.slots[24]);
                            }
                            if (st.pending != 0) {
                                thesimspool.advance(st);
                            }
                        }
                    } else if (code == 1007) {
                        if (DataReader.hasFlag(2, st)) {
                            Sprite.stop(st);
                            if (st.tick != 58) {
                                finishEntity(st);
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
                            Sprite.load(new ScriptRunner((ScriptRunner) nextElement(31, (GameEntity) st.slots[2])), null, (GameEntity) st.slots[13]);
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
                        GameCanvas.bind((ScriptRunner) nextElement(4, (GameEntity) st.slots[2]), (GameEntity) st.slots[18]);
                        DataReader.schedule((GameEntity) st.slots[5], 1001, (GameEntity) st.slots[20]);
                        GameCanvas.start((GameEntity) st.slots[20]);
                    } else if (code == 1001) {
                        GameCanvas.bind((ScriptRunner) nextElement(5, (GameEntity) st.slots[2]), (GameEntity) st.slots[18]);
                        if (st.tick != 58) {
                            finishEntity(st);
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
                    } else if (code == 1 && GameCanvas.count(runner.data) == 1) {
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
                        selectChild(index, st);
                    }
                }
                if (phase != -122 && code == 1) {
                    DataReader.attach((GameEntity) st.slots[18], getCurrent());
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
                if (phase == -127 && source instanceof GameEntity && isKindOf(((GameEntity) source).tick, (short) 181)) {
                    if ((byte) source.selected == 1) {
                        GameEntity child = (GameEntity) st.slots[4];
                        boolean enabled;
                        if (code == 1) {
                            enabled = true;
                        } else {
                            enabled = false;
                        }
                        Sprite.setEnabled(enabled, child);
                    }
                } else if (phase == -125 && code == 3 && DataReader.contains(source, (GameEntity) st.slots[18])) {
                    result = GameCanvas.select(source.attributes[5], st);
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
}
