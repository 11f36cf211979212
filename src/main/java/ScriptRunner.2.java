import java.util.Vector;

public final class ScriptRunner
{
  public byte[] data;

  public static void update(int delta, int size, GameEntity slot)
  {
    switch(slot.tick)
    {
      case 3:
        if (slot.counters[4] != 0) {
          slot.params[1] -= size;
          if ((GameEntity)slot.slots[4] != null && slot.params[1] <= 0) {
            boolean visible = !Sprite.isHidden((GameEntity)slot.slots[4]);
            if ((GameEntity)slot.slots[4] != null) {
              slot.params[1] = 800;
              Sprite.setActive(visible, (GameEntity)slot.slots[4]);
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
        if (GameCanvas.isBelowLimit(gridview1))
          return;
        if (slot.params[0] != -1) {
          setSlotValue(slot.params[0], slot);
          return;
        }
        GameEntity tooltip1 = (GameEntity)slot.slots[2];
        if (tooltip1.params[4] != 0 && tooltip1.params[5] > 0)
        {
          thesimspool.advanceTimer(tooltip1.params[4], tooltip1.params[5], size,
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
          thesimspool.applyDelay(tooltip.params[4], tooltip.params[5], key1, progressTimer);
        }
        if (GameCanvas.isFinished(tweener) &&
          ((GameEntity)((GameEntity)getCurrent().slots[9]).slots[16]).enabled != 0) {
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
              Sprite.setActive(false, (GameEntity)tooltip2.slots[21]);
              DataReader.applyLayout(flag1, tooltip2);
              if ((GameEntity)tooltip2.slots[19] != null) {
                Sprite.setActive(false, (GameEntity)tooltip2.slots[19]);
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
                Sprite.setActive(false, (GameEntity)tooltip2.slots[19]);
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
                if (!isTargetSet(tooltip2)) {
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
              GameEntity current = getCurrent();
              flag2 = (parent != null) && (!DataReader.isReady(parent));
              GameEntity pad = (GameEntity)((GameEntity)current.slots[9]).slots[9];
              if ((flag2) && (!Sprite.isHidden(pad))) {
                Sprite.setActive(true, pad);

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
            GameEntity current = getCurrent();
            if (parent.params[3] == 0)
            {
              GameEntity field2 = (GameEntity)((GameEntity)current.slots[9]).slots[6];

              int enabledSnapshot = field2.enabled;
              field2.enabled = 1;
              GameEntity settings = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[17];
              if (Sprite.hasFlagSet(4, parent))
              {
                if ((settings.params[0] & 0x2) != 0) {
                  GameEntity root = getCurrent();
                  GameEntity field1 = (GameEntity)((GameEntity)root.slots[9]).slots[6];
                  DataReader.applyFlags(131076, field1);
                  DataReader.applyFlags(2129985, field1);
                  DataReader.applyFlags(32769, field1);
                  GameEntity panel = (GameEntity)((GameEntity)root.slots[9]).slots[11];
                  DataReader.resetEntity(panel);
                  Sprite.clearSprite(panel);
                  GameEntity holder = (GameEntity)panel.slots[1];
                  if ((GameEntity)holder.slots[1] != null) {
                    GameEntity layer = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[6];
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
                  GameEntity field1 = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[6];
                  thesimspool.applyMask(131076, field1);
                  thesimspool.applyMask(2129985, field1);
                  thesimspool.applyMask(32769, field1);
                  thesimspool.applyMask(196614, field1);
                  settings.params[0] |= 2;
                }

                GameEntity tabInfo = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[10];

                if ((Sprite.hasFlagSet(4, parent)) || (Sprite.hasFlagSet(2, parent))) {
                  if (getSize(parent) == 13) {
                    swapPhase(0, tabInfo);

                  }
                  else
                  {
                    swapPhase(1, tabInfo);
                  }

                }
                else {
                  swapPhase(0, tabInfo);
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

                  Sprite.initBody(GameCanvas.getWidth2(current), thesimspool.getPhase(current),
                    DataReader.getRadius(current), getOriginY(current), (GameEntity)parent.slots[5]);

                  Sprite.markDone(parent);
                }
                else
                {
                  GameCanvas.attachChild(getCurrent(), parent);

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

                  Sprite.setActive(false, node);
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
                        DataReader.connect((GameEntity)parent.slots[5], getCurrent());
                        DataReader.connect((GameEntity)parent.slots[18], getCurrent());
                        break;
                      case 16:
                      case 28:
                      case 69:
                      case 75:
                      case 108:
                      case 124:
                      case 192:
                        DataReader.connect((GameEntity)parent.slots[5], getCurrent());
                        break;
                      case 23:
                        Sprite.setActive(true, (GameEntity)parent.slots[21]);

                        thesimspool.notifyChange(parent);
                        break;
                      case 58:
                        thesimspool.notifyChange(parent);
                        if (parent.tick != 58) {
                          DataReader.refreshEntity(parent);
                        } else {
                          GameCanvas.resetSlots(parent);
                        }
                        break;
                      case 70:
                        DataReader.connect((GameEntity)parent.slots[5], getCurrent());
                        if (parent.tick != 58) {
                          DataReader.refreshEntity(parent);
                        } else {
                          GameCanvas.resetSlots(parent);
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
            GameCanvas.updateState(slot);
          if ((GameEntity)slot.slots[0] != null)
            dispatch(null, 1, slot.params[0], (GameEntity)slot.slots[0]);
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
          if (GameCanvas.isIdle(consumers[i])) {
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
            GameCanvas.updateState((GameEntity)slot.slots[5]);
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
              DataReader.applyFlags2(-65536, (GameEntity)slot.slots[4]);
              ((GameEntity)slot.slots[4]).params[2] = 750;
              GameCanvas.updateState((GameEntity)slot.slots[4]);
              update(750, 0, (GameEntity)slot.slots[4]);
            }
          }
        }

        return;

      case 58: {
        Sprite.tickSprite(delta, size, slot);

        if (((GameEntity)slot.slots[13]).params[3] == 0) {
          dispatch((GameEntity)slot.slots[13], 2, slot.params[10], slot);
          return;
        }
        if (DataReader.checkState(2, slot)) {
          GameEntity body = (GameEntity)slot.slots[13];
          if ((canAdvance(body)) &&
            (GameCanvas.getWidth2(findNodeAt(0, (GameEntity)body.slots[5])) <= DataReader.getRadius((GameEntity)body.slots[9]) / 2))
          {
            dispatch((GameEntity)slot.slots[13], 3, slot.params[10], slot);
          }
          GameEntity body2 = (GameEntity)slot.slots[13];
          if ((canAdvance(body2)) &&
            (GameCanvas.getWidth2(findNodeAt(0, (GameEntity)body2.slots[5])) + DataReader.getRadius(findNodeAt(0, (GameEntity)body2.slots[5])) <= DataReader.getRadius((GameEntity)body2.slots[9]) / 2))
          {
            dispatch((GameEntity)slot.slots[13], 4, slot.params[10], slot);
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
          Sprite.releaseSprite(anchor2);
          if (target.colour != 0) {
            if (Sprite.isLinked(anchor2)) {
              setFlagByte(true, target);
              Sprite.refreshSprite((GameEntity)((GameEntity)target.slots[2]).slots[11]);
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
          GameCanvas.writeTo(new ScriptRunner(freeMem), cursor);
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
            thesimspool.applyStepDelay(timer1.params[4], delta4, (GameEntity)timer1.slots[3]);
            Sprite.refreshSprite(cursor2);
          }
        }
        if (timer1.layer != 0) {
          Sprite.refreshSprite(cursor2);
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
        if (DataReader.getRadius(findNodeAt(0, (GameEntity)slot.slots[5])) >= DataReader.getRadius((GameEntity)slot.slots[5]))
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

            Sprite.refreshSprite(slot);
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
        resetBlock(slot);

        GameEntity eye = ((GameEntity[])slot.slots[10])[slot.params[5]];
        if ((slot.params[3] == 3) || (isTargetSet(slot))) {
          update(delta, size, eye);
        }
        GameEntity phaseTimer = (GameEntity)slot.slots[13];
        int key2;
        if (phaseTimer.params[4] != 0) {
          phaseTimer.params[5] += size;
        }
        GameEntity tween = (GameEntity)((GameEntity)phaseTimer.slots[3]).slots[0];
        if (GameCanvas.isFinished(tween)) {
          thesimspool.stepPart(eye);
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
              setFrame(arr2[frameHost.params[1]],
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
          int stage = Sprite.getStage((GameEntity)slot.slots[13]);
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
            Sprite.applyFlagged2(scrollable, secondary, slot);

          }

          ((GameEntity)slot.slots[13]).mode = 1;
        }
        GameEntity pin2 = (GameEntity)slot.slots[9];

        GameEntity partsHost = (GameEntity)pin2.slots[12];

        int phase = getCount(partsHost);

        type = partsHost.params[4];

        if ((((GameEntity)partsHost.slots[6]).params[9] == 2) && (((int[])partsHost.slots[11])[partsHost.params[1]] != 0) &&
          (phase == 10))
        {
          type = 1;
        }
        if (phase != 5) {
          int phase1 = getCount(partsHost);
          if ((phase1 == 3) || (phase1 == 5) || (phase1 == 6) || (phase1 == 7) || (phase1 == 2))
          {
            GameCanvas.scrollTo(size, pin2);

            thesimspool.stopMotion(false, tween);

            setFlagByte(false, phaseTimer);

            return;
          }

        }

        if ((type == 1) || (type == 2))
        {
          setFrame(18, pin2);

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

        thesimspool.stopMotion(false, tween);

        setFlagByte(false, phaseTimer);

        return;
      }

      case 139: {
        if (isDone(0, (GameEntity)((GameEntity)getCurrent().slots[9]).slots[0]))
          releaseSlot(0, (GameEntity)((GameEntity)getCurrent().slots[9]).slots[0]);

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
            Sprite.refreshSprite(eye1);

            GameCanvas.advanceIndex(clip);

            setFlagByte(true, clip);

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
            setFlagByte(true, clip);
            eye1.params[2] = accum;
            int limit = ((int[])clip.slots[9])[slot.params[0]];
            if ((slot.params[0] == 0) && (limit > 0) && (frames > (limit * 1000 >> 16))) {
              DataReader.spawnEffect(15 + ((int[])clip.slots[8])[slot.params[0]], false, (GameEntity)((GameEntity)getCurrent().slots[9]).slots[11]);

              int index = slot.params[0];
              ((int[])clip.slots[9])[index] = 0;
              ((int[])clip.slots[8])[index] = -1;
              slot.params[0] += 1;
            }
            for (int i = 15; i >= 0; i--) {
              if ((((int[])clip.slots[13])[i] > 0) && (frames > (((int[])clip.slots[13])[i] * 1000 >> 16))) {
                DataReader.spawnEffect(18 + ((int[])clip.slots[12])[i], false, (GameEntity)((GameEntity)getCurrent().slots[9]).slots[11]);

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
            int phase2 = swapPhase(0, (GameEntity)((GameEntity)getCurrent().slots[9]).slots[10]);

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
        GameEntity cursor3 = (GameEntity)slot.slots[2];
        GameEntity canvas2 = (GameEntity)cursor3.slots[2];
        GameEntity holder = (GameEntity)((GameEntity)slot.slots[0]).slots[7];

        boolean doneAll = hasFlag0x200(canvas2);
        if ((doneAll) && (thesimspool.isPending(holder))) {
          doneAll = GameCanvas.updateBodies(size, canvas2);

          if ((!(doneAll)) && (slot.params[1] == -1) && (cursor3.highlight == 0)) {
            int key;
            if (((GameEntity)cursor3.slots[5]).params[0] == 1)
              key = 18;
            else {
              key = 16;
            }
            GameEntity cursor4 = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[11];
            DataReader.spawnEffect(key, false, cursor4);
          }

          Sprite.refreshSprite((GameEntity)canvas2.slots[11]);
        }

        if ((!(doneAll)) && (thesimspool.isPending(holder))) {
          slot.params[2] += size;
          if (slot.params[2] >= 800) {
            DataReader.queueAction(3, holder);

            slot.params[2] = 0;
          }
        }

        boolean hidden = !Sprite.isHidden(holder);
        GameEntity rect2 = (GameEntity)((GameEntity)getCurrent().slots[9]).slots[0];
        int pos = ((GameEntity[])rect2.slots[2])[2].params[2];
        if ((
          (pos >= 0) && (pos < ((int[])rect2.slots[3])[2]) &&
          (DataReader.isSelectable(((GameEntity[])rect2.slots[2])[2])) && (!(isDone(2, rect2)))))
        {
          hidden = false;
        }
        slot.params[0] += size;

        boolean expired;
        if (cursor3.highlight != 0)
          expired = (hidden) && (slot.params[0] >= 4000);
        else
          expired = (hidden) && (slot.params[0] >= 2000);
        if (expired) {
          if (cursor3.mode != 0) {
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
        int pos2 = GameCanvas.computeSlope(time, state);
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
        Sprite.releaseSprite(tree3);

        if (getCount(tree3) != 9) return;

        GameCanvas.refresh(slot);
        ((GameEntity)slot.slots[9]).slots[1] = null;

        return;
      }

      case 207:
        if (!(GameCanvas.isIdle((GameEntity)slot.slots[3]))) {
          updateState(slot);
        }
        return;

      default:
        return;
    }
  }
}
