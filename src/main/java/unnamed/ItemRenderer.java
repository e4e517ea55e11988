/*
 * Supplies the callbacks a MenuList relies on: per-screen setup, layout margins by style, command
 * handling, item measuring, value adjustment and painting of panels, indicators and items. An item
 * is an int array whose slot 0 holds its type code, as the arrays built here and the check in
 * handleSelection show, and slot 1 holds its height. measureItem fills that height, and for some
 * types derived slots, which paintItem later reads to place content. menu.style decides the
 * margins set by layoutItem and which branch paintPanel, paintBackground and paintIndicators take.
 * Commands delete records, load or start GameState, build a WorldMap and drive screen changes
 * through HG.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemRenderer {
   /**
    * Edits the menu right after screen id screen is built; ids with no case leave it untouched.
    */
   public static void setupScreen(MenuList menu, int screen) {
      switch(screen) {
      case 39:
         SoundPlayer.setSound(0);
         return;
      case 40:
         // Item 2 is removed first so that indices 0 and 1 still point at the first two items when
         // their params are set; removing item 0 first would shift them.
         menu.removeItem(2);
         // Each param is chosen by whether the matching record exists.
         if (Utils.hasRecord(1)) {
            menu.setItemParam(0, 16428);
         } else {
            menu.setItemParam(0, 16426);
         }

         if (Utils.hasRecord(3)) {
            menu.setItemParam(1, 16427);
         } else {
            menu.setItemParam(1, 16431);
         }

         menu.removeItem(0);
         return;
      case 48:
         Vector names = Strings.getNames();
         // A null or empty name list adds nothing; otherwise each name becomes a type 201 item
         // whose slot 5 keeps its list index.
         if (names != null && !names.isEmpty()) {
            for(int index = 0; index < names.size(); ++index) {
               menu.addItem(new int[]{201, 0, 0, Strings.addString((String)names.elementAt(index), false), 15, index});
            }
         }
         return;
      case 49:
         return;
      case 50:
         return;
      case 51:
         // The param is set before item 1 is removed, because the removal moves item 2 down to
         // index 1.
         menu.setItemParam(2, 20536);
         menu.removeItem(1);
         return;
      case 54:
         HG.resetAll();
         return;
      case 55:
         // Builds "(c) " plus the four characters at positions 6 to 9 of the fixed timestamp
         // literal.
         String copyright = new StringBuffer().append("(c) ").append("29-04-2009 15:33:31".substring(6, 10)).toString();
         // Later inserts at 3, 4 and 5 count positions after this insert at 0, so their order
         // matters.
         menu.insertItem(new int[]{101, 0, 0, Strings.addString(copyright, false), 20}, 0);
         // getAppProperty returns null when the attribute is absent, and StringBuffer then appends
         // the text "null".
         String version = HG.midlet.getAppProperty("MIDlet-Version");
         String versionLine = new StringBuffer().append(Strings.get(263)).append(" ").append(version).toString();
         menu.insertItem(new int[]{101, 0, 0, Strings.addString(versionLine, false), 20}, 3);
         // A type 109 item takes its height from slot 3, so this adds a 10-pixel spacer.
         menu.insertItem(new int[]{109, 0, 0, 10}, 4);
         menu.insertItem(new int[]{101, 0, 0, Strings.addString(Strings.get(235), false), 20}, 5);
         return;
      default:
      }
   }

   /**
    * Styles 3 and 5 return early: style 3 sets clipEnabled false and style 5 leaves it as it was;
    * the other styles reach the final line and enable clipping.
    */
   public static void layoutItem(MenuList menu) {
      switch(menu.style) {
      case 3:
         // Twice the border width of image 115, matching the box paintBackground draws one border
         // width outside the content at style 3.
         menu.marginLeft = menu.marginRight = 2 * Draw.getImageWidth(115);
         menu.clipTop = menu.marginBottom = Draw.screenHeight / 4;
         menu.clipEnabled = false;
         return;
      case 4:
         menu.marginLeft = menu.marginRight = Draw.getImageWidth(115);
         menu.clipTop = Draw.screenHeight / 4;
         menu.marginBottom = Draw.screenHeight / 4;
         break;
      case 5:
         int margin = Draw.screenHeight / 10;
         menu.contentTop = margin;
         menu.marginBottom = margin;
         menu.clipTop = margin;
         menu.marginBottom = margin;
         return;
      default:
         // Subtraction binds tighter than the shift, so this is (screenWidth - width of image 13)
         // / 2, centring a column as wide as image 13; for example 240 and 200 give 20 on each
         // side.
         menu.marginLeft = menu.marginRight = Draw.screenWidth - Draw.getImageWidth(13) >> 1;
         menu.clipTop = Draw.getImageHeight(12) + Draw.getImageHeight(13);
         // The bottom margin uses image 1's height when option 1 or 3 is on, else image 151's.
         if (Draw.isOptionOn(1) || Draw.isOptionOn(3)) {
            menu.marginBottom = Draw.getImageHeight(1);
            break;
         }

         menu.marginBottom = Draw.getImageHeight(151);
      }

      menu.clipEnabled = true;
   }

   public static void setScreenBounds(MenuList menu) {
      // Anchors the soft-key labels to the bottom edge and the right label to the right edge;
      // paintIndicators draws the left label at x 0.
      menu.leftLabelY = Draw.screenHeight;
      menu.rightLabelX = Draw.screenWidth;
      menu.rightLabelY = Draw.screenHeight;
   }

   /**
    * Runs command; value is used only by command 18.
    */
   public static void handleSelection(MenuList menu, int command, int value) {
      switch(command) {
      case 8:
         return;
      case 10:
         Utils.deleteRecord(1);
         Utils.deleteRecord(2);
         HG.runAction(42, true);
         return;
      case 11:
         Utils.deleteRecord(3);
         HG.runAction(47, false);
         // HG.currentMenu() is read after runAction, so the new right command and label go to
         // whatever menu is current at that point.
         HG.currentMenu().rightCommand = 16423;
         HG.currentMenu().rightLabel = 16504;
         return;
      case 12:
         GameState.start();
         GameState.load(3);
         HG.sendCommand(2, -2);
         return;
      case 13:
         // Without record 2 this falls back to action 42, as command 10 does, but deletes nothing.
         if (Utils.hasRecord(2)) {
            GameState.load(2);
            HG.sendCommand(2, -2);
            return;
         }

         HG.runAction(42, true);
         return;
      case 14:
         // Only type 207 items are read: slot 3 picks the WorldMap setting and slot 5 is its
         // value; other slot 3 values are ignored.
         int count = menu.getItemCount();

         // copy the slider values into the new session's settings
         for(int index = 0; index < count; ++index) {
            int[] item;
            if ((item = menu.getItem(index))[0] == 207) {
               switch(item[3]) {
               case 0:
                  WorldMap.forestSetting = item[5];
                  break;
               case 1:
                  WorldMap.rockSetting = item[5];
                  break;
               case 2:
                  WorldMap.neighbourSetting = item[5];
                  break;
               default:
               }
            }
         }

         // The static settings are all assigned before GameState.start and the WorldMap
         // constructor run.
         GameState.start();
         new WorldMap(-1);
         HG.transition(3, 0, 12289);
         break;
      case 16:
         menu.showScreen(40);
         return;
      case 17:
         HG.transition(0, 0, 12288);
         return;
      case 18:
         HG.sendCommand(24577, value);
         return;
      default:
      }
   }

   // stores the item's height in item[1]
   public static Object measureItem(MenuList menu, int index, int type, int[] item) {
      // Requests garbage collection on every measurement, before any text data is built.
      System.gc();
      Object data;
      switch(type) {
      case 101:
      case 102:
         data = menu.getItemData(index, Strings.get(item[3]));
         // Text items are measured as wrapped lines times the font 1 height: 3 lines at 12 pixels
         // give 36.
         item[1] = MenuList.stringsOf(data).length * Draw.getFontHeight(1);
         return data;
      case 103:
         data = menu.getItemData(index, Resources.lookup(item[5], item[3]));
         item[1] = MenuList.stringsOf(data).length * Draw.getFontHeight(1);
         return data;
      case 104:
         // The string in slot 5 is wrapped to contentWidth, and the height of image slot 3, drawn
         // above the text in paintItem, is added.
         data = menu.buildItemData(index, Strings.get(item[5]), 1, menu.contentWidth);
         item[1] = MenuList.stringsOf(data).length * Draw.getFontHeight(1) + Draw.getImageHeight(item[3]);
         return data;
      case 105:
         // Every type below, and any unknown type, returns null; only the text types return data.
         item[1] = Draw.getImageHeight(item[3]);
         break;
      case 106:
         item[1] = Draw.getImageHeight(item[3]);
         // Up to three images sit in slots 3, 5 and 7, and zero or negative ids are skipped; the
         // height is the tallest, so heights 10, 16 and 0 give 16.
         if (item[5] > 0) {
            item[1] = Math.max(item[1], Draw.getImageHeight(item[5]));
         }

         if (item[7] > 0) {
            item[1] = Math.max(item[1], Draw.getImageHeight(item[7]));
         }
         break;
      case 107:
         // Fixed 18 pixels, the same step paintItem uses for each button of this type.
         item[1] = 18;
         break;
      case 108:
         int image = item[3];
         int frame = item[4];
         int extraFrame = item[5];
         // Image 43 is drawn as four sprites, two of them stacked, so its height covers two frame
         // heights plus both offsets.
         if (image == 43) {
            item[1] = (Draw.frameHeight(image, frame) << 1) + Math.abs(Draw.getSlotOffset(frame, 5)) + Math.abs(Draw.getBonus(image, 6));
         } else if (image == 41) {
            item[1] = Draw.getImageHeight(25);
         } else {
            item[1] = Draw.frameHeight(image, frame) + (extraFrame > 0 ? Draw.frameHeight(image, extraFrame) : 0) + Math.abs(Draw.getSlotOffset(frame, 5)) + Math.abs(Draw.getBonus(image, 6));
         }
         break;
      case 109:
         // A spacer's height is whatever slot 3 holds.
         item[1] = item[3];
         break;
      case 201:
      case 203:
         item[1] = Math.max(Draw.getFontHeight(2), Draw.getImageHeight(165));
         break;
      case 202:
         item[1] = Math.max(Draw.getFontHeight(2), Draw.getImageHeight(165));
         // When canSelect returns 0, slot 6 becomes 1, which paintItem reads to pick the item's
         // colour, and slot 4 becomes 2; otherwise slot 4 is -1.
         if (MenuBuilder.canSelect(item[5]) == 0) {
            item[6] = 1;
            item[4] = 2;
         } else {
            item[4] = -1;
         }
         break;
      case 205:
         item[1] = Draw.getFontHeight(2);
         // Slot 5 names a setting, and -1 keeps slot 6 as given; slot 6 holds the toggle value
         // that paintItem draws and applyItem writes back.
         if (item[5] != -1) {
            item[6] = HG.getSetting(item[5]);
         }
         break;
      case 206:
         // Two font lines, one for the percent label and one for the bar; slot 3 is the minimum,
         // slot 4 the maximum, slot 6 the setting id and slot 5 the current value.
         item[1] = Draw.getFontHeight(2);
         item[1] += Draw.getFontHeight(2);
         item[5] = HG.getSetting(item[6]);
         // Whichever of step count (slot 9) or step size (slot 8) is zero is derived from the
         // other, which must be nonzero: range 0 to 100 with step 10 gives 10 steps.
         if (item[9] == 0) {
            item[9] = (item[4] - item[3]) / item[8];
         } else {
            item[8] = (item[4] - item[3]) / item[9];
         }
         break;
      case 207:
         item[1] = Draw.getImageHeight(106);
         break;
      default:
      }

      return null;
   }

   public static void prepareItem(int type, int[] item, boolean selected) {
      switch(type) {
      case 201:
      case 202:
      case 203:
         if (selected) {
            Strings.get(item[3]).length();
         }
         break;
      case 206:
         return;
      default:
      }
   }

   /**
    * Writes a type 205 toggle's slot 6 value to the setting in slot 5; the result is false for
    * every type.
    */
   public static boolean applyItem(int type, int[] item) {
      switch(type) {
      case 205:
         HG.applySetting(item[5], item[6]);
         break;
      default:
      }

      return false;
   }

   /**
    * Only type 207 items react: key 3 lowers slot 5 and key 4 raises it, clamped to 0 through slot
    * 4; true means the key was handled even when clamping left the value unchanged, so 0 with key
    * 3 stays 0 and returns true.
    */
   public static boolean adjustValue(int type, int[] item, int key) {
      switch(type) {
      case 207:
         switch(key) {
         case 3:
            if (--item[5] < 0) {
               item[5] = 0;
            }

            return true;
         case 4:
            if (++item[5] > item[4]) {
               item[5] = item[4];
            }

            return true;
         default:
            return false;
         }
      default:
         return false;
      }
   }

   /**
    * Style 4 paints nothing and style 5 fills white; the other styles paint a framed column topped
    * by images 12 and 13.
    */
   public static void paintPanel(Graphics graphics, MenuList menu) {
      switch(menu.style) {
      case 4:
         return;
      case 5:
         Draw.fillScreen(graphics, 16777215);
         return;
      default:
         Draw.fillScreen(graphics, Draw.getColor(9));
         int top = Draw.getImageHeight(12);
         int width;
         // The column is the content width plus 3 on each side; if that is narrower than image 13
         // it becomes image 13's width plus 6, so content 150 with image 200 gives 206.
         if ((width = menu.contentWidth + 3 + 3) < Draw.getImageWidth(13)) {
            width = Draw.getImageWidth(13) + 3 + 3;
         }

         graphics.setColor(Draw.getColor(10));
         // The column is centred and reaches the bottom, and the right edge line is drawn at the
         // mirror of the left one, one pixel inside.
         graphics.fillRect((Draw.screenWidth - width) / 2, top, width, Draw.screenHeight - top);
         graphics.setColor(Draw.getColor(11));
         graphics.drawLine((Draw.screenWidth - width) / 2, top, (Draw.screenWidth - width) / 2, Draw.screenHeight);
         graphics.drawLine(Draw.screenWidth - (Draw.screenWidth - width) / 2 - 1, top, Draw.screenWidth - (Draw.screenWidth - width) / 2 - 1, Draw.screenHeight);
         Draw.drawSprite(graphics, Draw.screenWidth >> 1, 0, 12);
         Draw.drawSprite(graphics, Draw.screenWidth >> 1, top, 13);
         // A column wider than image 13 gets both overhangs tiled with frame 16385 of image 13,
         // stepping by that frame's width, and capped with frames 16384 and 16386.
         if (width > Draw.getImageWidth(13)) {
            int overhang = width - Draw.getImageWidth(13) >> 1;
            int step = Draw.frameWidth(13, 16385);

            for(int x = menu.contentLeft - 3; x < menu.marginLeft + overhang + step; x += step) {
               Draw.drawIcon(graphics, x, top, 13, 16385, 6);
               // The same tile is mirrored about the screen's vertical axis.
               Draw.drawIcon(graphics, Draw.screenWidth - x - 3 + 3, top, 13, 16385, 10);
            }

            Draw.drawIcon(graphics, menu.contentLeft - 3, top, 13, 16384, 6);
            Draw.drawIcon(graphics, menu.contentLeft + width - 3, top, 13, 16386, 10);
         }
         return;
      }
   }

   public static void paintBackground(Graphics graphics, MenuList menu) {
      switch(menu.style) {
      case 3:
         // Style 3 clears the screen to mid grey and draws an image 115 box one border width
         // outside the content area; every style then lets the menu paint itself.
         graphics.setColor(8421504);
         graphics.fillRect(0, 0, Draw.screenWidth, Draw.screenHeight);
         Draw.drawBox(graphics, menu.contentLeft - Draw.getImageWidth(115), menu.contentTop - Draw.getImageHeight(115), menu.contentWidth + 2 * Draw.getImageWidth(115), menu.viewHeight + 2 * Draw.getImageHeight(115), 115);
         break;
      default:
      }

      menu.paint(graphics);
   }

   public static void paintIndicators(Graphics graphics, MenuList menu) {
      // The clip is reset so the indicators can draw outside the menu's content clip.
      Draw.resetClip(graphics);
      switch(menu.style) {
      case 4:
         return;
      default:
         // Arrows from image 165 are drawn at the bottom centre, 2 pixels right or left of it,
         // only when scrolling that way is possible.
         if (menu.canScrollDown) {
            Draw.drawIcon(graphics, Draw.screenWidth / 2 + 2, Draw.screenHeight, 165, 2, 36);
         }

         if (menu.canScrollUp) {
            Draw.drawIcon(graphics, Draw.screenWidth / 2 - 2, Draw.screenHeight, 165, 0, 40);
         }

         // A soft-key label is drawn only when its command is not -1.
         if (menu.leftCommand != -1) {
            Draw.drawSprite(graphics, 0, menu.leftLabelY, 151, menu.leftLabel);
         }

         if (menu.rightCommand != -1) {
            Draw.drawSprite(graphics, menu.rightLabelX, menu.rightLabelY, 151, menu.rightLabel);
         }
         return;
      }
   }

   public static void paintItem(Graphics graphics, MenuList menu, int y, int index, int type, boolean active, boolean selected, int[] item) {
      // Keeps the horizontal clip but limits drawing to the content view, so partly scrolled items
      // are cut off.
      graphics.setClip(graphics.getClipX(), menu.contentTop, graphics.getClipWidth(), menu.viewHeight);
      switch(type) {
      case 101:
      case 103:
         menu.paintLines(graphics, menu.getItemStrings(index), 1, item[4], 0, Draw.getColor(15), 0);
         return;
      case 102:
         menu.paintLines(graphics, menu.getItemStrings(index), 1, item[4], 0, 0, 0);
         return;
      case 104: {
         int image = item[3];
         int frame = item[4];
         // Shift binds after subtraction, so clipX moves by half of contentWidth minus
         // contentLeft; the image is centred, and clipY moves below it so the text follows,
         // matching the measured height.
         MenuList.clipX += menu.contentWidth - menu.contentLeft >> 1;
         Draw.drawIcon(graphics, (menu.contentLeft + menu.contentRight) / 2, y, image, frame, 17);
         MenuList.clipY += Draw.getImageHeight(image);
         menu.paintLines(graphics, menu.getItemStrings(index), 1, 17, 0, Draw.getColor(15), 0);
         break;
      }
      case 105: {
         int image = item[3];
         int frame = item[4];
         Draw.drawSprite(graphics, menu.contentLeft, y, image, frame);
         return;
      }
      case 106: {
         int centerX = menu.contentLeft + (menu.contentWidth >> 1);
         int totalWidth = 0;
         // When slot 9 is at least 1, the total width of present images plus 2-pixel gaps is
         // found, and x starts half that right of centre and steps left for each image from the
         // last slot; otherwise all are drawn at the centre. Widths 20 and 30 give 54, so x starts
         // 27 right of centre.
         if (item[9] >= 1) {
            int slot = 3;
            while(--slot >= 0) {
               if (item[3 + (slot << 1)] > 0) {
                  totalWidth += Draw.getImageWidth(item[3 + (slot << 1)]) + 2;
               }
            }
         }

         int x = centerX + (totalWidth >> 1);
         int slot = 3;
         while(--slot >= 0) {
            if (item[3 + (slot << 1)] > 0) {
               if (item[9] >= 1) {
                  x -= Draw.getImageWidth(item[3 + (slot << 1)]) + 2;
               }

               Draw.drawIcon(graphics, x, y, item[3 + (slot << 1)], item[4 + (slot << 1)], 20);
            }
         }
         return;
      }
      case 107: {
         int centerX = menu.contentLeft + (menu.contentWidth >> 1);
         int totalWidth = 0;
         int slot = 3;
         while(--slot >= 0) {
            if (item[3 + (slot << 1)] > 0) {
               // Each present button takes 18 pixels, laid out right to left the same way.
               totalWidth += 18;
            }
         }

         int x = centerX + (totalWidth >> 1);
         int button = 3;
         while(--button >= 0) {
            if (item[3 + (button << 1)] > 0) {
               x -= 18;
               // Codes 1048576 and 983040 are drawn with a level; any other code is drawn as a
               // state icon with its low bit set.
               if (item[3 + (button << 1)] != 1048576 && item[3 + (button << 1)] != 983040) {
                  PanelPainter.drawStateIcon(graphics, x, y, item[3 + (button << 1)] | 1, false);
                  continue;
               }

               PanelPainter.drawIconWithLevel(graphics, x + (item[4 + (button << 1)] == 16472 ? -18 : 0), y, item[3 + (button << 1)], false, item[4 + (button << 1)], item[4 + (button << 1)] == 16472);
               // A slot 4 value of 16472 shifts the icon 18 left and adds progress ticks.
               if (item[4 + (button << 1)] == 16472) {
                  PanelPainter.drawProgressBarTicks(graphics, x + 9, y, 1048577, 2, active, 18);
               }
            }
         }
         return;
      }
      case 108: {
         int image = item[3];
         int frame = item[4];
         int extraFrame = item[5];
         int x = menu.contentLeft + (menu.contentWidth >> 1);
         // Drawing starts at the item's bottom edge; a second frame lifts it 16, then image 47
         // moves right 16 while others move left 16 and up 10 more.
         int baseY = y + item[1];
         if (extraFrame > 0) {
            baseY -= 16;
            if (image == 47) {
               x += 16;
            } else {
               baseY -= 10;
               x -= 16;
            }
         }

         // Image 43 is drawn as four copies in a diamond around the point half an image above
         // baseY, each with an image 44 overlay.
         if (image == 43) {
            Draw.drawSprite(graphics, x + (Draw.getImageWidth(43) >> 1), baseY - (Draw.getImageHeight(43) >> 1), image, frame);
            Draw.drawSprite(graphics, x - (Draw.getImageWidth(43) >> 1), baseY - (Draw.getImageHeight(43) >> 1), image, frame);
            Draw.drawSprite(graphics, x, baseY - Draw.getImageHeight(43), image, frame);
            Draw.drawSprite(graphics, x, baseY, image, frame);
            Draw.drawSprite(graphics, x + (Draw.getImageWidth(43) >> 1), baseY - (Draw.getImageHeight(43) >> 1), 44, 16428);
            Draw.drawSprite(graphics, x - (Draw.getImageWidth(43) >> 1), baseY - (Draw.getImageHeight(43) >> 1), 44, 16427);
            Draw.drawSprite(graphics, x, baseY - Draw.getImageHeight(43), 44, 16426);
            Draw.drawSprite(graphics, x, baseY, 44, 16429);
            return;
         }

         if (image == 41) {
            Draw.drawSprite(graphics, x, baseY, 25);
            Draw.drawSprite(graphics, x, baseY, image, frame);
            return;
         }

         Draw.drawSprite(graphics, x, baseY, image, frame);
         if (item[5] > 0) {
            baseY += 16;
            // The extra frame is drawn 16 lower and 32 pixels to the other side.
            Draw.drawSprite(graphics, x + (image == 47 ? -32 : 32), baseY, image, extraFrame);
            return;
         }
         break;
      }
      case 201:
      case 203:
      case 205: {
         // A toggle reserves its icon width plus 5 on the left and draws frame 1 when slot 6 is 0,
         // else frame 0; a selected 201 or 203 item gives up one arrow width on each side.
         if (type == 205) {
            int iconWidth = Draw.getImageWidth(151);
            Draw.drawIcon(graphics, MenuList.clipX, MenuList.textY, 0, item[6] == 0 ? 1 : 0, 6);
            MenuList.clipX += iconWidth + 5;
            MenuList.clipWidth -= iconWidth + 5;
         } else if (selected) {
            int arrowWidth = Draw.getImageWidth(165);
            MenuList.clipX += arrowWidth;
            MenuList.clipWidth -= arrowWidth << 1;
         }

         int color;
         int shadowColor;
         // Inactive items always use colours 12 and 13; active ones use 16 and 17 when selected
         // and 12 and 13 when not, except type 203, which uses 7 and 8 or 5 and 6.
         if (active) {
            if (selected) {
               if (type == 203) {
                  color = Draw.getColor(7);
                  shadowColor = Draw.getColor(8);
               } else {
                  color = Draw.getColor(16);
                  shadowColor = Draw.getColor(17);
               }
            } else if (type == 203) {
               color = Draw.getColor(5);
               shadowColor = Draw.getColor(6);
            } else {
               color = Draw.getColor(12);
               shadowColor = Draw.getColor(13);
            }
         } else {
            color = Draw.getColor(12);
            shadowColor = Draw.getColor(13);
         }

         menu.paintText(graphics, Strings.get(item[3]), type != 205 ? 3 : 6, color, shadowColor, selected);
         if (selected) {
            int textWidth = Draw.getFont(2).stringWidth(Strings.get(item[3]));
            int halfWidth;
            // Half the text width is capped at half the clip width minus 2 so the arrows stay
            // inside.
            if ((halfWidth = textWidth / 2) > MenuList.clipWidth / 2) {
               halfWidth = MenuList.clipWidth / 2 - 2;
            }

            // The offset cycles 0 to 4, moving every 100 units of HG.elapsedTime and pulling both
            // arrows inward; arrowY, computed after the subtraction, centres them on the item's
            // height.
            int offset = HG.elapsedTime / 100 % 5;
            int arrowY = item[1] - Draw.frameHeight(165, 3) >> 1;
            if (type != 205) {
               Draw.drawIcon(graphics, MenuList.clipX + MenuList.clipWidth / 2 - halfWidth - 5 + offset, y + arrowY, 165, 1, 24);
               Draw.drawIcon(graphics, MenuList.clipX + MenuList.clipWidth / 2 + halfWidth + 5 - offset, y + arrowY, 165, 3, 20);
            }
            return;
         }
         break;
      }
      case 202: {
         int baseColor = item[6] > 0 ? Draw.getColor(37) : Draw.getColor(35);
         // An item with slot 6 set uses colour 37, or 34 once its slot 5 entry is purchased;
         // otherwise it uses 35, and selection overrides all of these.
         int color = item[6] > 0 && Economy.purchased[item[5]] ? Draw.getColor(34) : baseColor;
         menu.paintText(graphics, Strings.get(item[3]), 6, !selected ? color : Draw.getColor(16), !selected ? 16777215 : Draw.getColor(17), selected);
         return;
      }
      case 206: {
         MenuList.textY = y;
         // Integer percent of the value against the maximum: 30 of 60 gives 50, and the bar fills
         // percent divided by the step count, so 50 over 10 steps fills 5.
         int percent = item[5] * 100 / item[4];
         menu.paintCentered(graphics, String.valueOf(percent) + '%', 2, 17, 1, Draw.getColor(selected ? 16 : 12), Draw.getColor(selected ? 17 : 13), MenuList.textY);
         MenuList.clipY += Draw.getFontHeight(2);
         int arrowWidth = Draw.getImageWidth(165);
         PanelPainter.drawProgressBar(graphics, menu.contentLeft + arrowWidth, MenuList.clipY, percent / item[9], item[9], selected, menu.contentWidth - (arrowWidth << 1));
         if (selected) {
            // The left arrow shows while the value is above the minimum and the right arrow while
            // it is below the maximum.
            if (item[5] > item[3]) {
               Draw.drawIcon(graphics, menu.contentLeft, MenuList.clipY, 165, 3, 20);
            }

            if (item[5] < item[4]) {
               Draw.drawIcon(graphics, menu.contentLeft + menu.contentWidth, MenuList.clipY, 165, 16503, 24);
               return;
            }
         }
         break;
      }
      case 207: {
         // The icons in slots 8 and 6 are drawn at the left and those in 9 and 7 are
         // right-anchored; the bar fills the space between, two icon widths plus 4 narrower.
         int iconWidth = Draw.getImageWidth(item[8]);
         Draw.drawSprite(graphics, menu.contentLeft, MenuList.clipY, item[8]);
         Draw.drawSprite(graphics, menu.contentLeft, MenuList.clipY, item[6]);
         Draw.drawIcon(graphics, menu.contentRight, MenuList.clipY, item[9], 0, 24);
         Draw.drawIcon(graphics, menu.contentRight, MenuList.clipY, item[7], 0, 24);
         int base = 0;
         // Slot 3 picks a base that is combined with the value by bitwise OR before the bar is
         // drawn.
         switch(item[3]) {
         case 0:
            base = 0;
            break;
         case 1:
            base = 524288;
            break;
         case 2:
            base = 1245184;
            break;
         default:
         }

         PanelPainter.drawProgressBar(graphics, menu.contentLeft + iconWidth + 2, MenuList.clipY, base | item[5], item[4], selected, menu.contentWidth - (iconWidth << 1) - 4);
         return;
      }
      default:
      }
   }

   /**
    * Returns eight bytes, all zero except byte 1, which is 1.
    */
   public static byte[] createDefaultBytes() {
      byte[] bytes = new byte[8];
      bytes[6] = 0;
      bytes[7] = 0;
      bytes[1] = 1;
      bytes[2] = 0;
      bytes[0] = 0;
      return bytes;
   }
}
