import java.util.Vector;
import javax.microedition.rms.RecordStore;

public final class ScriptRunner {
  public byte data[];

  public ScriptRunner(int size) {
    byte r[] = new byte[16];
    int sz = Sprite.writeDigits(r, size);
    Sprite.storeBytes(r, sz, 16 - sz, this);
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

  public static short[] getShortCoords(GameEntity param0) {
    return buildCoords(param0.mode, param0.colour, param0.layer, param0.highlight);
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
      if (nbors[besti] instanceof GameEntity
              && matchesType(nbors[besti].tick, (short) 97)) {
        GameEntity cam = (GameEntity) view.slots[7];
        GameEntity nbor = (GameEntity) nbors[besti].slots[2];
        int step = direction * (short) DataReader.getStepSize(nbor);
        DataReader.scrollBy((short) 0, (short) step, cam);
      } else {
        applyState(nbors[besti],
                (direction == 1 ? true : false),
                (GameEntity) view.slots[7]);
      }
      DataReader.invalidate(view);
      thesimspool.postEvent(view, -111, 0, view);
    }
  }

  private static boolean hasPendingTarget(GameEntity view) {
    return (view.params[7] == -1
            || view.params[7] == view.params[5]) == false;
  }

  public static void updateLink(GameEntity param0) {
    GameEntity root = Sprite.getRoot();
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
        GameEntity world = (GameEntity) thesimspool.getOwner((GameEntity) ((GameEntity) getCurrent().slots[9]).slots[7]).slots[5];
        if (((Sprite) param4.slots[5]).x < world.params[5]
                || ((Sprite) param4.slots[5]).x > world.params[3]
                || ((Sprite) param4.slots[5]).z < world.params[6]
                || ((Sprite) param4.slots[5]).z > world.params[4]
                || GameCanvas.measureDistance(param0, (Sprite) param4.slots[5], param1, param4) < 6553600
                || GameCanvas.isBlocked(param0, (Sprite) param4.slots[5], param4)) {
          result = false;
        }
      } else if (GameCanvas.measureDistance(param0, param1, param2, param4) >= 5898240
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

  public static GameEntity getChildAt(int depth, GameEntity node) {
    GameEntity current = (GameEntity) node.slots[3];
    for (int i = 0; i < depth; i++) {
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
        if (stream.tick != 198) {
          thesimspool.closeStream(stream);
        } else {
          Sprite.release(stream);
        }
      }
      return true;
    }
    ScriptRunner name = (ScriptRunner) registry.slots[1];
    RecordStore store = null;
    boolean exists = true;
    try {
      store = RecordStore.openRecordStore(Sprite.recordName(name, 0, GameCanvas.lengthOf(name.data)), false);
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
      if (stream.tick != 198) {
        thesimspool.closeStream(stream);
      } else {
        Sprite.release(stream);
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
          if (!isFirstLess(getCurrent())) {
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
    if (!result) result = Sprite.handleDefault(commandId, context);
    return result;
  }

  public static boolean dispatchCommand(
          int commandId, GameEntity context) {
    boolean match = true;
    GameEntity root = getCurrent();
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
        Sprite.syncState((GameEntity) page.slots[0]);
        GameEntity sheet = Sprite.getRoot();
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
        thesimspool.getOwner(page).params[3] = 1;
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
        Vector bag = (Vector) thesimspool.mainEntity.slots[6];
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
      if (thesimspool.isPlayer(unit)) {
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
          short baseY = thesimspool.getScreenY(unit);
          short y;
          if (Sprite.isOverlay(unit)) {
            y = (short) (Sprite.getOffset((GameEntity) scene.slots[22]) + baseY);
          } else {
            y = (short) (baseY - scene.counters[1]);
          }
          GameEntity shadow = ((GameEntity[]) scene.slots[54])[unit.params[1]];
          Sprite.resetClip(target);
          drawAt(shadow, x, y, target);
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
            drawAt(marker, x, y, target);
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
    GameEntity first = getItem(0, row);
    GameEntity leftArrow = getChildAt(1, frame);
    GameEntity rightArrow = getChildAt(2, frame);
    short rowWidth = DataReader.getWidth(row);
    short rowHeight = getHeight(row);
    short itemWidth = DataReader.getWidth(first);
    short itemHeight = getHeight(first);
    short top = thesimspool.getTop(first);
    short arrowWidth = DataReader.getWidth(leftArrow);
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
      GameEntity item = getItem(i, row);
      GameCanvas.addChild(content, item);
      DataReader.setPosition((short) x, top, item);
      x += itemWidth;
      GameEntity inner = getChildAt(0, item);
      if (inner instanceof GameEntity && matchesType(inner.tick, (short) 97)) {
        GameEntity label = getChildAt(0, item);
        setSize((short) innerWidth, getHeight(item), label);
      }
    }
    thesimspool.relayout(row);
  }
}
