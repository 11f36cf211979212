import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class ScriptRunner
{
  public byte[] data;

  public static void refreshSlot(int index, GameEntity entity)
  {
    GameEntity child = thesimspool.childFor(index, entity);

    Sprite.prepare(child);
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

      if (DataReader.getAudio().height != 0)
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
      if (DataReader.getAudio().height != 0)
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
      app.closed = true;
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
    entity.values[0] = 4228 + (int) ((long) (-DataReader.wave(16, (int) ((long) entity.values[3] * 205887 >> 16)) + 65536 >> 1) * 16912 >> 16);

    entity.flag = 1;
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
    entity.values[2] = (int) ((long) -32768 * scale >> 16) + 65536;
    entity.values[3] = scale;
    entity.posX = (byte) frameSource.frame;
    entity.values[0] = sprite.baseX;
    entity.values[1] = sprite.baseY;
    entity.height = (byte) (Sprite.usesPrimary(heightSource) ? heightSource.frame : heightSource.altFrame);
    ((Sprite) entity.slots[1]).frame = frameSource.frame;
  }

  public static GameEntity getChildAt(int index, GameEntity entity)
  {
    return ((GameEntity[]) entity.slots[4])[index];
  }

  public static void placeSprite(Sprite sprite, GameEntity entity)
  {
    ((GameEntity) entity.slots[7]).values[1] = 0;
    GameCanvas.transform(((GameEntity) entity.slots[7]).values[0], ((GameEntity) entity.slots[7]).values[1], ((GameEntity) entity.slots[7]).values[2], sprite);

    sprite.x += ((GameEntity) entity.slots[6]).values[0];
    sprite.y += ((GameEntity) entity.slots[6]).values[1];
    sprite.z += ((GameEntity) entity.slots[6]).values[2];
    DataReader.updateSprite(sprite);
  }

  public static void setSize(short width, short height, GameEntity entity)
  {
    Sprite.invalidate(entity);
    entity.width = width;
    entity.height = height;
    DataReader.layout(entity);
    Sprite.invalidate(entity);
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
    int[] values = projected.values;

    int dot = (int) ((long) vx * dirX >> 16) + (int) ((long) vy * dirY >> 16);
    projected.values[0] = (int) ((long) dot * dirX >> 16);

    values[2] = (int) ((long) dot * dirY >> 16);

    remainder.values[0] = vx - projected.values[0];

    remainder.values[2] = vy - projected.values[2];
  }

  public static void resetEntity(GameEntity entity)
  {
    Sprite.reset(entity);
    applyMode(0, entity);
    GameCanvas.clear(entity);
    setPosition(0, 0, entity);
    GameCanvas.finish(entity);
  }

  public static void setFlag(boolean bool, GameEntity entity)
  {
    thesimspool.sendMessage(entity, -128, bool ? 1 : 0, entity);
  }

  public static boolean handleKey(int key, boolean released, GameEntity entity) {
    if (key == 0)
      return false;
    GameEntity target;
    if (key == 24)
    {
      if (!released) {
        target = (GameEntity) thesimspool.world.slots[4];
        GameCanvas.scrollTo((short) (target.posX + 51), target);
      }
      return true;
    }
    if (key == 25)
    {
      if (!released) {
        target = (GameEntity) thesimspool.world.slots[4];
        GameCanvas.scrollTo((short) (target.posX - 51), target);
      }
      return true;
    }
    int action = Sprite.keyAction(key, entity);

    int heldKey = entity.values[1];

    GameEntity receiver = (GameEntity) entity.slots[4];
    if (released) {
      if (heldKey == key)
      {
        entity.values[1] = 0;
        thesimspool.sendMessage(receiver, -121, action, receiver);
      } else if (entity.flags[4] != 0)
      {
        handleKey(heldKey, true, entity);
      }
    } else if (heldKey != 0)
    {
      handleKey(heldKey, true, entity);
      if (entity.flags[4] == 0) {
        handleKey(key, false, entity);
      }
    }
    else {
      entity.values[1] = key;
      entity.values[0] = Integer.MAX_VALUE;

      thesimspool.sendMessage(receiver, -120, action, receiver);
      if (entity.slots[4] == receiver)
      {
        thesimspool.sendMessage(receiver, -119, action, receiver);
      }
    }
    return true;
  }

  public static boolean isIdle(GameEntity entity)
  {
    if ((thesimspool.isAlive(entity)) && (getStatus(entity) == 0) && (Sprite.getMode(entity) > -1) && (Sprite.getMode(entity) < 3))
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
    short left = (short) (x + target.originX);
    short top = (short) (y + target.originY);
    short clipX = target.posX;
    short clipY = target.posY;
    short clipWidth = target.width;
    short clipHeight = target.height;
    if (left >= clipX && top >= clipY && (short) (left + width - 1) <= (short) (clipX + clipWidth - 1)
        && (short) (top + height - 1) <= (short) (clipY + clipHeight - 1)) {
      // fully inside the clip area
      target.flag = 1;
    } else if (!(left + width > clipX && top + height > clipY && clipX + clipWidth > left && clipY + clipHeight > top)) {
      return;
    }
    DataReader.drawString(target, text, (short) (x + alignOffset(align, width, textWidth)), y, start, length, font);
    target.flag = 0;
  }

  public static boolean hasText(ScriptRunner text)
  {
    if ((GameCanvas.textLength(text.data) > 0) && (!thesimspool.textEquals(GameCanvas.toText("NULL"), text)))
    {
      return true;
    }
    return false;
  }

  public static void refreshChildren(int index, GameEntity entity)
  {
    if (entity.type != 45)
    {
      if (((GameEntity[]) entity.slots[2])[index] != null)
      {
        deactivate(((GameEntity[]) entity.slots[2])[index]);
        GameCanvas.repaint(((GameEntity[]) entity.slots[2])[index]);
      }
      return;
    }
    int selected = index;
    if (-1 == index) {
      if (GameCanvas.getSelection(((GameEntity[]) entity.slots[2])[0]) < 0) {
        selected = 0;
      } else
        selected = entity.values[1];
    }

    for (int i = 0; i < entity.values[2]; i++)
    {
      ((GameEntity[]) entity.slots[2])[i].values[2] = selected;
      setPosition(0, 0, ((GameEntity[]) entity.slots[2])[i]);
      DataReader.refresh(((GameEntity[]) entity.slots[2])[i]);
      GameCanvas.repaint((GameEntity) entity.slots[1]);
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
    Sprite.initBase(entity);
    entity.originY = -1;
    entity.slots[7] = new short[29];
    entity.flags[2] = 1;
    entity.values[1] = 0;

    entity.flags[4] = 1;
    entity.flags[5] = 0;

    entity.slots[8] = new short[2];

    entity.slots[6] = new GameEntity(182);
    thesimspool.world.slots[0] = entity;
    entity.slots[4] = entity;

    short[] array = GameCanvas.getBounds(thesimspool.display);
    Sprite.setBounds(array[0], array[1], array[2], array[3], entity);

    GameEntity world = thesimspool.world;

    if (world.slots[2] == null)
      world.slots[2] = new GameEntity(76);
  }

  private static void insertItem(GameEntity list, GameEntity item, int index)
  {
    Sprite.setVisible(true, item);

    int count = list.values[1];
    list.values[1] = count + 1;
    short itemHeight = getHeight(item);
    for (int i = count; i > index; i--) {
      ((GameEntity[]) list.slots[4])[i] = ((GameEntity[]) list.slots[4])[i - 1];
      DataReader.setOffset((short) 0, (short) (i * itemHeight), ((GameEntity[]) list.slots[4])[i]);
    }

    ((GameEntity[]) list.slots[4])[index] = item;
    DataReader.setOffset((short) 0, (short) (index * itemHeight), item);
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
    panel.values[0] = -1;

    GameCanvas.clear((GameEntity) entity.slots[20]);
    refreshChildren(0, (GameEntity) entity.slots[20]);

    panel = (GameEntity) entity.slots[19];
    panel.slots[0] = null;
    panel.values[0] = -1;

    GameCanvas.clear((GameEntity) entity.slots[19]);
    refreshChildren(0, (GameEntity) entity.slots[19]);

    panel = (GameEntity) entity.slots[21];
    panel.slots[0] = null;
    panel.values[0] = -1;

    GameCanvas.clear((GameEntity) entity.slots[21]);
    refreshChildren(0, (GameEntity) entity.slots[21]);
    if (entity.type != 58) {
      DataReader.closePanel(entity);
    } else
      GameCanvas.closeOverlay(entity);
  }

  public static byte readByte(GameEntity stream)
  {
    switch (stream.type)
    {
    case 31:
      if (stream.values[2] >= stream.values[4])
      {
        thesimspool.openNextChunk(stream);
        stream.values[0] += 1;
        Sprite.openChunk(stream.values[0], stream);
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
      stream.values[2] += 1;
      return buffer[0];
    case 176:
      return readByte((GameEntity) stream.slots[1]);
    }
    byte[] bytes = (byte[]) stream.slots[0];
    int pos = stream.values[0];
    stream.values[0] += 1;
    return bytes[pos];
  }

  public static void setEnabled(boolean bool, GameEntity entity) {
    entity.width = ((short) (bool ? 1 : 0));
  }

  public static int readInt(GameEntity stream)
  {
    switch (stream.type)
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
    int pos = stream.values[1];
    int value = (bytes[pos] & 0xFF) << 24 | (bytes[pos + 1] & 0xFF) << 16 | (bytes[pos + 2] & 0xFF) << 8
        | bytes[pos + 3] & 0xFF;
    stream.values[1] += 4;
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
    short left = (short) (x + target.originX);
    short top = (short) (y + target.originY);
    short clipLeft = left;
    short clipTop = top;
    int clipRight = target.posX + target.width;
    int right = left + width;
    int clipBottom = target.posY + target.height;
    int bottom = top + height;
    if (target.posX > left)
      clipLeft = target.posX;
    if (target.posY > top)
      clipTop = target.posY;
    if (clipRight < right)
      right = clipRight;
    if (clipBottom < bottom)
      bottom = clipBottom;
    short clippedWidth = (short) (right - clipLeft);
    short clippedHeight = (short) (bottom - clipTop);
    thesimspool.setClip((int) clipLeft, (int) clipTop, (int) clippedWidth, (int) clippedHeight, target);

    ((Graphics) target.slots[2]).fillRect(clipLeft, clipTop, clippedWidth, clippedHeight);
  }

  public static boolean isOptionAvailable(int option, GameEntity entity)
  {
    if (getStatus((GameEntity) entity.slots[2]) == 2)
      return true;
    int mode = Sprite.getMode((GameEntity) entity.slots[2]);
    if (mode != 0 && mode != 1)
    {
      if (mode == 2) {
        if (option == entity.values[8])
          return true;
        return false;
      }
      return true;
    }
    int group = ((GameEntity) thesimspool.resolve((GameEntity) ((GameEntity) getRoot().slots[9]).slots[7]).slots[3]).values[0];
    if (entity.posX != 0)
    {
      if (option == 8)
        return true;
      return false;
    }
    if (group == -1) {
      if (option != 8)
        return true;
      return false;
    }
    if (group == DataReader.optionGroup(option))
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
    int x = entity.values[8] >> 1;
    int y = entity.values[2] * 3 >> 2;
    if (anchor == 0) {
      y = entity.values[2] >> 1;
    } else if (anchor == 2) {
      y = entity.values[2] >> 2;
    }
    moveTo(index, x, y, false, bool, entity);
  }

  public static void createList(int capacity, int increment, GameEntity entity) {
    Vector vector = new Vector(capacity, increment);
    entity.slots[0] = vector;
  }

  public static void resetPanel(GameEntity entity)
  {
    Sprite.setVisible(true, (GameEntity) entity.slots[6]);
    GameCanvas.clear((GameEntity) entity.slots[5]);
    setPosition(0, 0, (GameEntity) entity.slots[5]);
    DataReader.refresh((GameEntity) entity.slots[5]);
    if (DataReader.isActive((GameEntity) entity.slots[4])) {
      DataReader.setScale(65536, (GameEntity) entity.slots[4]);

      ((GameEntity) entity.slots[4]).values[2] = 0;

      GameCanvas.clear((GameEntity) entity.slots[4]);
      setPosition(0, 0, (GameEntity) entity.slots[4]);
    }

    Sprite.reset(entity);
  }

  public static void releaseTree(GameEntity node, GameEntity tree)
  {
    int bits = Sprite.updateBits(node.values[1], -1, 16383, 0);

    node.values[1] = bits;

    int count = Sprite.extractBits(node.values[1], 16383, 0);

    int kind = getKind(node);
    if (count == 0) {
      if (Sprite.extractBits(((int[]) tree.slots[2])[Sprite.extractBits(kind, 32767, 0)], 65535, 0) <= 0) {
        release(node);
      }
    }
    int[] children = new int[21];
    int childCount = Sprite.collectChildren(kind, children, tree);
    for (int i = 0; i < childCount; i++)
      releaseTree(Sprite.getNode(children[i], tree), tree);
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
      extra = DataReader.getTextWidth((GameEntity) entity.slots[4]);
    }
    if (((GameEntity) entity.slots[7]).originX == 0) {
      thesimspool.setShown(false, (GameEntity) entity.slots[7]);
      return;
    }
    setSize((short) (DataReader.getTextWidth((GameEntity) entity.slots[7]) + extra), getHeight((GameEntity) entity.slots[7]), entity);
  }

  public static GameEntity getRoot()
  {
    return (GameEntity) thesimspool.world.slots[0];
  }

  public static boolean canInteract(GameEntity entity) {
    int waitDone = 0;
    if ((entity.slots[7] == null) || (DataReader.isFinished((GameEntity) entity.slots[7])))
    {
      waitDone = 1;
    }
    if ((GameCanvas.isVisible(entity)) && ((getKind(entity) == 4) || (getKind(entity) == 5) || (getKind(entity) == 6) || isReady((GameEntity) ((GameEntity) ((GameEntity) getRoot().slots[9]).slots[11]).slots[1])) && (waitDone != 0) && (entity.slots[10] != null) && (DataReader.isFinished((GameEntity) entity.slots[10])))
      return true;
    return false;
  }

  public static void setLooping(boolean bool, GameEntity entity) {
    if (entity.type == 110) {
      setLooping(bool, (GameEntity) entity.slots[0]);
    } else
      synchronized (DataReader.getAudio()) {
        entity.flag = ((short) (bool ? 1 : 0));
        if ((entity.slots[0] != null) && (((GameEntity) entity.slots[0]).slots[2] != null))
          ((Player) ((GameEntity) entity.slots[0]).slots[2]).setLoopCount(bool ? -1 : 1);
      }
  }

  public static void allocState(GameEntity entity)
  {
    entity.slots[1] = new int[12];
  }

  public static void select(int index, GameEntity entity) {
    switch (entity.type)
    {
    case 162:
      GameCanvas.selectEntry(index, entity);
      break;
    case 131:
      GameEntity target = (GameEntity) ((GameEntity) Sprite.getScene().slots[2]).slots[2];
      for (int i = 0; i < 2; i++) {
        ((int[]) target.slots[0])[i] = ((int[]) ((GameEntity[]) entity.slots[26])[index].slots[0])[i];
      }
      thesimspool.selectItem(index, entity);
      break;
    default:
      thesimspool.selectItem(index, entity);
    }
  }

}
