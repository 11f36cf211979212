public final class ScriptRunner {
    public byte[] data;

    public static void stepWithFlags(int dt, boolean flag, Node state) {
        Actor.update(dt, flag, false, true, state);
    }

    public static void integrateBody(int dt, Actor body) {
        int nextX = 0;
        int nextY = 0;
        int x = body.velX;
        int z = body.velY;
        int y = body.velZ;
        int outX = body.posX;
        int outY = body.posZ;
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
                    int invDist = (int) ((long) 4611686018427387904L / (long) dist >> 30);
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
                Ui.notifyState(body);
            }
        }
        body.velX = nextX;
        body.velY = z;
        body.velZ = nextY;
        body.posX = outX;
        body.posZ = outY;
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
        setRange(body.transform, 16, body.orientation);
        body.dirty = false;
    }

    public static void setSlotValue(int value, Node node) {
        if (node.tick != 124) {
            setSlotValue(value, (Node) node.slots[0]);
        } else {
            node.params[6] = value;
        }
    }

    private static boolean handleEvent2(Node parent, int eventCode, int mode, Node event) {
        boolean consumed = false;
        if (eventCode == -127 || eventCode == -126 || eventCode == -128 || eventCode == -125 || eventCode == -122) {
            Node stack = (Node) ((Node) getCurrent().slots[9]).slots[19];
            if ((parent instanceof Node) && isKind(((Node) parent).tick, (short) 181)) {
                int pk = (byte) parent.selected;
                if (eventCode == -127) {
                    if (pk == 1) {
                        View.applyState(parent, mode, stack);
                    } else if (pk == 7) {
                        Node items = findNodeAt(1, parent);
                        int idx = items.params[1] - 1;
                        while (idx >= 0) {
                            View.applyState(getChild2(idx, items), mode, stack);
                            idx--;
                        }
                    }
                    if (mode == 1) {
                        if (pk == 8 || pk == 7 || pk == 11) {
                            Ui.trigger(24, event);
                        }
                        if (pk == 3 || pk == 7 || pk == 11) {
                            short s = event.tick;
                            if (s == 131) {
                                boolean inRange = ((Node) event.slots[18]).params[2] >= 4
                                        && ((Node) event.slots[18]).params[2] <= 7;
                                Actor.setVisible(!inRange, (Node) event.slots[20]);
                                Actor.setVisible(inRange, (Node) event.slots[27]);
                            } else if (s == 142) {
                                int row = ((Node) event.slots[18]).params[2];
                                Node stats = (Node) ((Node) getCurrent().slots[9]).slots[8];
                                int[] values = new int[6];
                                values[0] = Actor.valueAt(row, stats);
                                values[1] = ((int[]) stats.slots[3])[row];
                                values[2] = percentOf(row, stats);
                                values[3] = ((int[]) stats.slots[7])[row];
                                values[4] = ((int[]) stats.slots[4])[row];
                                values[5] = ((int[]) stats.slots[5])[row];
                                ((Node) event.slots[2]).params[1] = 4 + (row * 6);
                                for (int i7 = 0; i7 < 6; i7++) {
                                    Node cell = (Node) nextElement(-1, (Node) event.slots[2]);
                                    Ui.addItem(new ScriptRunner(values[i7]), cell);
                                }
                            }
                        }
                    }
                }
                if (pk == 14 || pk == 5) {
                    Node target = findNodeAt(0, parent);
                    if (eventCode == -127 && pk == 5) {
                        Node tagHolder = (Node) target.slots[3];
                        Node panel = (Node) ((Node) getCurrent().slots[9]).slots[6];
                        Node pair = Actor.findById(131076, panel);
                        Node parts = (Node) pair.slots[0];
                        Node touchState = (Node) nextElement(3, parts);
                        Node hover = (Node) nextElement(2, parts);
                        Node dragState = (Node) nextElement(5, parts);
                        Node pending = (Node) nextElement(4, parts);
                        if (parent.counters[3] != 0) {
                            if (tagHolder == touchState) {
                                setParent(dragState, target);
                            } else if (tagHolder == hover) {
                                setParent(pending, target);
                            }
                        } else if (tagHolder == dragState) {
                            setParent(touchState, target);
                        } else if (tagHolder == pending) {
                            setParent(hover, target);
                        }
                        updateTree(pair, panel);
                    } else if (pk == 14) {
                        target = findNodeAt(1, parent);
                    }
                    if (parent.counters[1] != 0 && eventCode == -125 && Actor.isActive(parent)) {
                        thesimspool.setNodeState(mode == 1 ? 1 : 0, target);
                    }
                    if (eventCode == -126) {
                        thesimspool.setNodeState(mode == 1 ? 0 : 2, target);
                    }
                }
            }
            if (Actor.hasFlag(2, event) && eventCode == -127 && mode == 1) {
                Node extra = (Node) event.slots[7];
                if (extra != null && (parent instanceof Node) && isKind(((Node) parent).tick, (short) 181)) {
                    int action = (byte) parent.selected;
                    if (action == 1 || action == 7 || action == 8 || action == 11) {
                        if (extra.highlight == 0) {
                            Node anchor = findNodeAt(0, parent);
                            Node info = findNodeAt(0, (Node) extra.slots[2]);
                            Node actionLabel = findNodeAt(2, (Node) extra.slots[2]);
                            Node child = findNodeAt(1, (Node) extra.slots[2]);
                            Node labelTop = findNodeAt(0, child);
                            Node labelMid = findNodeAt(1, child);
                            Node labelBot = findNodeAt(2, child);
                            short width = View.getWidth(child);
                            short left = (short) (View.getPosition(anchor)[0] - 10);
                            short offsetX = (short) (View.getWidth((Node) extra.slots[2]) - left);
                            short height = 24;
                            if (extra.enabled != 0) {
                                height = getOriginY(parent);
                            }
                            short topH = getOriginY(labelTop);
                            short midY = (short) (height - topH - getOriginY(labelBot));
                            short labelY = (short) (View.getPosition(anchor)[0] - 12);
                            setLocation(width, height, child);
                            View.setPosition((short) (left - width), (short) 0, child);
                            setLocation(width, midY, labelMid);
                            View.setPosition((short) 0, (short) (midY + topH), labelBot);
                            setLocation(offsetX, height, info);
                            View.setPosition(left, (short) 0, info);
                            View.setPosition(labelY, View.computeOffset(Ui.getBounds(actionLabel), thesimspool.getContent(actionLabel))[1], actionLabel);
                            Node panel = (Node) extra.slots[2];
                            setLocation(View.getWidth((Node) extra.slots[2]), (short) (height + 1), panel);
                        }
                        short top = (short) (View.getPosition(parent)[1] - 0);
                        Node labelPanel = (Node) extra.slots[2];
                        Node sourcePanel = (Node) extra.slots[2];
                        View.setPosition(View.computeOffset(Ui.getBounds(sourcePanel), thesimspool.getContent(sourcePanel))[0], top, labelPanel);
                        Actor.setVisible(parent.counters[3] != 0, (Node) extra.slots[2]);
                        if (extra.highlight == 0) {
                            Actor.reset((Node) extra.slots[1]);
                            Ui.refresh((Node) extra.slots[1]);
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
                    consumed = Ui.trigger(parent.counters[5], event);
                }
                break;
            case -121:
            case -120:
            case -119: {
                boolean plain = eventCode == -121;
                consumed = false;
                if (eventCode != -119) {
                    Node host = (Node) ((Node) getCurrent().slots[9]).slots[2];
                    consumed = false;
                    if (!plain) {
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
                                    Node[] list = (Node[]) ((Node) getCurrent().slots[9]).slots[3];
                                    for (int i8 = 0; i8 < 17; i8++) {
                                        Node state = list[i8];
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
                                                        ((Node) thesimspool.getSelected((Node) ((Node) getCurrent().slots[9]).slots[7]).slots[1]).highlight = 1;
                                                    } else if (s2 == 199) {
                                                        state.enabled = 1;
                                                        Node inv = (Node) ((Node) getCurrent().slots[9]).slots[8];
                                                        for (int slot = 10; slot >= 0; slot--) {
                                                            resetSlot(slot, inv);
                                                        }
                                                        for (int level = 2; level >= 0; level--) {
                                                            thesimspool.setLevel(level, 2, inv);
                                                        }
                                                        for (int slot = 11; slot >= 0; slot--) {
                                                            ((int[]) inv.slots[1])[slot] = 1;
                                                        }
                                                        ((int[]) ((Node) Actor.getRoot().slots[2]).slots[4])[3] = thesimspool.itemCount - 1;
                                                        thesimspool.dismiss(state);
                                                    } else if (s2 == 160) {
                                                        state.enabled = 1;
                                                    } else if (s2 == 46) {
                                                        state.enabled = 1;
                                                        Node root = getCurrent();
                                                        if (getState(thesimspool.getSelected((Node) ((Node) root.slots[9]).slots[7])) != 2) {
                                                            state.highlight = (short) (val != 0 ? 1 : 0);
                                                            Actor.sendEvent(22, (Node) ((Node) root.slots[9]).slots[5]);
                                                        } else {
                                                            thesimspool.dismiss(state);
                                                        }
                                                    } else if (s2 == 59) {
                                                        state.enabled = 1;
                                                        Actor.setEnabled(true, state);
                                                    } else if (s2 == 27) {
                                                        state.enabled = 1;
                                                        Node counter = (Node) Actor.getRoot().slots[2];
                                                        int goal = counter.params[3] + val;
                                                        int last = -1;
                                                        while (counter.params[3] < goal && counter.params[3] != last) {
                                                            last = counter.params[3];
                                                            Actor.advance(2, counter);
                                                        }
                                                        thesimspool.dismiss(state);
                                                    } else {
                                                        int kind = getKind(state);
                                                        Node root2 = getCurrent();
                                                        Node scratch = (Node) ((Node) root2.slots[9]).slots[13];
                                                        if (kind == 14) {
                                                            if ((val == 0 || val == 1 || val == 2 || val == 3) && scratch.params[4] != val) {
                                                                View.setMode(val, scratch);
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
                                                        handleCommand(-103, (Node) ((Node) root2.slots[9]).slots[5]);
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
                            Actor.reset((Node) host.slots[0]);
                        }
                    } else {
                        host.params[0] = 0;
                    }
                }
                if (!consumed) {
                    if (plain) {
                        consumed = handleKey(mode, event);
                    } else if (eventCode == -119) {
                        consumed = false;
                    } else {
                        consumed = Ui.handleInput(mode, event);
                    }
                }
                if (!consumed) {
                    if (mode == 6) {
                        Node toggleA = (Node) event.slots[3];
                        Ui.toggle(!plain, toggleA);
                        consumed = true;
                    } else if (mode == 5) {
                        Node toggleB = (Node) event.slots[4];
                        Ui.toggle(!plain, toggleB);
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
}
