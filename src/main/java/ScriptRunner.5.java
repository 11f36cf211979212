public final class ScriptRunner {
    public byte[] data;

    public static void runPending(GameEntity owner) {
        if (isTargetSet(owner)) {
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
                        DataReader.setEnabled(false, ((GameEntity[]) ((GameEntity) state.slots[0]).slots[14])[i]);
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
                    if ((GameCanvas.getID(source) & 12) != 0) {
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
                    GameCanvas.setAxis(0, (GameEntity) ((GameEntity) state.slots[2]).slots[2]);
                    Sprite.setActiveFlag(false, (GameEntity) ((GameEntity) ((GameEntity) state.slots[0]).slots[8]).slots[3]);
                    state.params[1] = -1;
                    releaseSlot(2, (GameEntity) ((GameEntity) getRoot().slots[9]).slots[0]);
                    DataReader.removeSlotRef((GameEntity) ((GameEntity) state.slots[0]).slots[16]);
                    break;
                case 167: {
                    GameEntity meter = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[11];
                    int score2 = ((GameEntity) ((GameEntity) ((GameEntity) state.slots[2]).slots[3]).slots[0]).params[3] * 10 >> 16;
                    DataReader.setMode(score2 > 7 ? 11 : score2 > 4 ? 10 : 9, false, meter);
                    if (!DataReader.isSpecialState((GameEntity) ((GameEntity) state.slots[2]).slots[3]) && score2 > 7) {
                        GameCanvas.scrollBy(500);
                    }
                    break;
                }
                default:
                    break;
            }
            DataReader.setDragging(newValue, (GameEntity) owner.slots[13]);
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
                    thesimspool.handleInput(event, 0, 0, clip);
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
                Object o = null;
                if (event == 5) {
                    if (Sprite.isMatch(0, (GameEntity) shape22.slots[5])) {
                        setSlotValue(5, state);
                    }
                } else if (event == 1 || event == 2 || event == 3 || event == 4) {
                    if (shape22.params[5] <= 250) {
                        thesimspool.handleKey(event, 0, (GameEntity) ((GameEntity) state.slots[2]).slots[3]);
                    }

                    if (event == 1)
                        thesimspool.setDirection(0, false, (GameEntity) state.slots[1]);
                    else if (event == 2)
                        thesimspool.setDirection(2, false, (GameEntity) state.slots[1]);
                    else if (event == 3)
                        thesimspool.setDirection(1, false, (GameEntity) state.slots[1]);
                    else if (event == 4)
                        thesimspool.setDirection(3, false, (GameEntity) state.slots[1]);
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
                                DataReader.finishAction(player);
                            } else {
                                softReset(player);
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

    // Finds where the segment (x, y)-(dx, dy) crosses the player's axis line and moves the other sprite there.
    public static boolean stepTowards(int x, int y, int dx, int dy, Sprite target, Sprite other, GameEntity playerModel) {
        GameEntity player = (GameEntity) thesimspool.getTarget((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[5];
        int direction = target.direction;
        int index;
        int d1;
        int d2;
        int span;
        if (direction != 2 && direction != 3) {
            if (direction == 0) {
                index = player.params[5];
            } else {
                index = player.params[3];
            }
            int diff1 = x - index;
            d1 = diff1 < 0 ? -diff1 : diff1;
            int diff2 = dx - index;
            d2 = diff2 < 0 ? -diff2 : diff2;
            int diffSpan = dy - y;
            span = diffSpan < 0 ? -diffSpan : diffSpan;
        } else {
            if (direction == 2) {
                index = player.params[6];
            } else {
                index = player.params[4];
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

    public static void initNode(short tick, int numSlots, int numFlags, int numParams, GameEntity shape) {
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
            while (!Sprite.isMatch(count, spawner)) {
                GameEntity slotState = new GameEntity(GameCanvas.newObject(), 171);
                slotState.params[0] = thesimspool.computeOffset(16, acc);
                slotState.params[2] = DataReader.randomValue(16, acc);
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
        synchronized (DataReader.newLock()) {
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
                GameCanvas.setAxisName(state);
                Sprite.setActiveFlag(false, (GameEntity) state.slots[6]);
                GameEntity axis = (GameEntity) state.slots[2];
                DataReader.clearActiveFlag(GameCanvas.hasPending((GameEntity) state.slots[2]), (short) 286, axis);
                if (!DataReader.isBgstate((GameEntity) state.slots[4])) {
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
                    GameEntity soundPlayer = (GameEntity) ((GameEntity) getRoot().slots[9]).slots[5];
                    if (getFlag(info) != 0 && (getFlag(info) != 3 || DataReader.traverse(shape22) == -1)) {
                        if (getFlag(info) == 3 && DataReader.hasFlagBit(4096, (GameEntity) info.slots[7])) {
                            append(-25, soundPlayer);
                        } else {
                            append(-47, soundPlayer);
                        }
                    } else {
                        Sprite.appendValue(-48, soundPlayer);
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
            Sprite.flushSprite(node);
            Sprite.setHidden(hidden, node);
        }
    }

    public static void applyPurchaseUris(int i, GameEntity pane) {
        GameEntity entry = ((GameEntity[]) pane.slots[19])[i];
        GameEntity list = (GameEntity) pane.slots[2];
        GameEntity buyTarget = (GameEntity) nextElement(8, list);
        GameCanvas.writeTo(new ScriptRunner((ScriptRunner) entry.slots[3]), buyTarget);
        GameEntity catTarget = (GameEntity) nextElement(9, list);
        GameCanvas.writeTo(new ScriptRunner((ScriptRunner) entry.slots[2]), catTarget);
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
            attachEntry(selector, buyItem, 0);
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
            attachEntry(selector, catItem, position);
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
}
