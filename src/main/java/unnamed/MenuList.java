package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class MenuList {

	private int selected;
	private int scrollTarget;
	private int scrollOffset;
	private int itemCount;

	private int[][] items;
	private int[] itemOffsets;
	private Object[] itemCache;
	private boolean laidOut;

	private Stack history = null;
	private int screenId = -1;
	private int subId = -1;
	private Object savedState = null;

	public int style = -1;
	public int clipTop;
	public int marginLeft;
	public int marginRight;
	public int marginBottom;
	public int viewHeight;
	public int leftLabel;
	public boolean clipEnabled = true;
	public boolean canScrollDown;
	public boolean canScrollUp;
	public int leftCommand;
	public int rightLabel;
	public int rightCommand;
	public int leftLabelY;
	public int rightLabelX;
	public int rightLabelY;
	public int contentTop;
	public int contentLeft;
	public int contentRight;
	public int contentWidth;

	public static int clipX;
	public static int clipY;
	public static int textY;
	public static int clipWidth;
	private static int clipHeight;

	// used internally
	private int leftArg;
	private int actionCommand;
	private int actionArg;
	private int rightArg;
	private int viewBottom;
	private boolean scrolling;
	private int contentHeight;

	private static int[][][] screenTable = null;
	private static int[] textCache = null;
	private static boolean textCacheValid = false;

	private static boolean isActionItem(int kind) {
		// items above kind 200 are selectable actions (buttons and such)

		return kind > 200;
	}

	public static void loadScreenTable() {
		// load entire screen table into memory
		// this table defines how to display each screen
		// including what to draw and how much space

		if (screenTable != null)
			return;

		DataInputStream in = null;

		try {
			in = new DataInputStream(Utils.getResource("/mt"));

			byte screenCount = in.readByte();
			// The table is assigned before reading, so a failed read leaves it partly filled with
			// null screens. Later calls return early, and openScreen skips null screens.
			screenTable = new int[screenCount][][];
			for (byte screen = 0; screen < screenCount; screen++) {

				// read flags for this screen
				byte flags = in.readByte();
				// read the number of elements
				byte elemCount = in.readByte();
				// elements + flags row
				screenTable[screen] = new int[elemCount + 1][];
				screenTable[screen][0] = new int[] { flags };

				for (int i = 1; i <= elemCount; i++) {
					byte rowSize = in.readByte();
					screenTable[screen][i] = new int[rowSize];

					// Slot 0 is the unsigned kind byte. Slots 1 and 2 are not stored in the
					// resource and start at 0. Elsewhere, slot 1 is read as the item height and
					// slot 2 as flags.
					screenTable[screen][i][0] = (in.readByte() & 0xFF);
					for (int j = 3; j < rowSize; j++)
						screenTable[screen][i][j] = in.readInt();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Throwable t) {
			}
		}
	}

	public MenuList() {
		resetState();
	}

	public MenuList(int screen) {
		openScreen(screen, -1, false);
	}

	// this has to be called before loading a new screen
	private void resetState() {
		clipTop = 0;
		marginLeft = 0;
		marginRight = 0;
		marginBottom = 0;
		contentWidth = 0;
		viewHeight = 0;
		canScrollDown = false;
		canScrollUp = false;
		leftLabel = 0;
		leftCommand = -1;
		rightLabel = 0;
		rightCommand = -1;
		actionCommand = -1;
		leftArg = -1;
		rightArg = -1;
		actionArg = -1;
		ItemRenderer.setScreenBounds(this);
		selected = -1;
		scrollTarget = 0;
		scrollOffset = 0;
		style = 1;
		laidOut = false;
		itemCount = 0;
		items = new int[8][];
		textCacheValid = false;
	}

	// this has to be called before showing the menu
	public final void layout(boolean justCheckVisibility) {

		if (laidOut)
			return;

		// resize itemCache
		itemCache = new Object[itemCount];

		// itemOffsets has one entry more than itemCount. The last entry is the total content
		// height, which handleKey reads as the end of the selected item.
		itemOffsets = new int[itemCount + 1];
		contentHeight = 0;
		ItemRenderer.setScreenBounds(this);
		ItemRenderer.layoutItem(this);

		contentTop = clipTop + 4;
		contentLeft = marginLeft + 3;
		contentRight = Draw.screenWidth - marginRight - 3;
		viewBottom = Draw.screenHeight - marginBottom;

		contentWidth = contentRight - contentLeft;
		viewHeight = viewBottom - contentTop;

		for (int i = 0; i < itemCount; i++) {
			int[] item = items[i];
			itemCache[i] = ItemRenderer.measureItem(this, i, item[0], item);
		}

		// if the right soft-key command is unset and this menu has history items
		if (rightCommand == -1 && history != null && history.size() > 0) {
			rightCommand = 4101;
			rightLabel = 16504;
		}

		recomputeOffsets();

		// content taller than the view: set the scroll flags
		if (contentHeight > viewHeight) {
			canScrollDown = true;
			canScrollUp = false;
		}

		if (selected == -1)
			selected = firstVisibleIndex();

		selectItem(selected, -1);
		// The first layout snaps to the target instead of easing toward it in paint.
		scrollOffset = scrollTarget;
		laidOut = true;
	}

	public final void relayout(boolean justCheckVisibility) {
		// Selection and scroll offset are reapplied after the rebuild, so the view does not jump.
		// History is not touched.
		int oldSelected = selected;
		int oldScrollOffset = scrollOffset;

		if (screenId == -1) {
			laidOut = false;
			layout(false);
		} else
			openScreen(screenId, -1, false);

		selectItem(oldSelected, -1);
		scrollOffset = oldScrollOffset;
	}

	public final void showScreen(int screen) {
		openScreen(screen, -1, false);
	}

	public final void navigateTo(int screen, int sub) {
		openScreen(screen, sub, true);
	}

	public final void openScreen(int screen, int sub, boolean addToHistory) {
		// Exceptions, such as a screen index outside the table, are swallowed. When one occurs
		// after resetState, the menu is left empty and not laid out.
		try {
			int oldScreen = screenId;

			if (addToHistory) {
				if (oldScreen != -1) {
					// save the internal menu state

					if (history == null)
						history = new Stack();

					// State is saved before resetState clears it. goBack restores it from these
					// four slots in the same order: screen, sub, selection, savedState.
					history.push(new Object[] { new Integer(screenId),
							new Integer(subId), new Integer(selected),
							savedState, });

				}
			}

			resetState();

			screenId = screen;
			subId = sub;

			// load screen template from the screen table

			if (screen != -1) {
				int[][] screenNode = screenTable[screen];

				if (screenNode != null) {
					style = screenNode[0][0];

					// add items and read the command rows
					for (int i = 1; i < screenNode.length; i++) {
						int[] row = screenNode[i];

						// Rows of kind 100 and up become items. Kind 1 sets the left soft key and
						// kind 2 the right one, both from slots 3 and 4.
						if (row[0] >= 100)
							addItem(row);
						else
							switch (row[0]) {
								case 1 :
									leftCommand = row[3];
									leftLabel = row[4];
									break;
								case 2 :
									rightCommand = row[3];
									rightLabel = row[4];
									break;
							}
					}
				}
			}

			ItemRenderer.setupScreen(this, screen);
			layout(false);
		} catch (Exception ex) {
		}
	}

	public final void goBack() {
		if (history != null && history.size() > 0) {
			Object[] node = (Object[]) history.pop();
			openScreen(((Integer) node[0]).intValue(),
			((Integer) node[1]).intValue(), false);
			selectItem(((Integer) node[2]).intValue(), -1);
			savedState = node[3];
			scrollOffset = scrollTarget;
		} else
			HG.closeMenu();
	}

	public final void setItemParam(int item, int value) {
		if (item < 0 || item >= items.length)
			return;
		// Slot 4 is written only if the row has more than 4 entries.
		if (4 >= items[item].length)
			return;
		items[item][4] = value;
	}

	public final void addItem(int[] item) {
		// add it to the items array
		// resize the array if needed
		if (itemCount >= items.length) {
			int[][] newItems = new int[items.length + 4][];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}
		items[itemCount] = item;
		itemCount++;
	}

	public final void insertItem(int[] item, int index) {
		// add it to the items array
		// resize the array if needed
		if (itemCount >= items.length) {
			int[][] newItems = new int[items.length + 4][];
			System.arraycopy(items, 0, newItems, 0, items.length);
			items = newItems;
		}

		// index must be in 0..itemCount. Rows from index on move one slot right.
		for (int i = itemCount++; i > index; i--)
			items[i] = items[i - 1];

		items[index] = item;
	}

	public final void removeItem(int index) {
		// index must be below itemCount. Later rows move one slot left.
		itemCount--;
		for (int i = index; i < itemCount; i++)
			items[i] = items[i + 1];
	}

	public final int[] getItem(int idx) {
		return items[idx];
	}

	public final Object getItemData(int idx, String value) {
		return buildItemData(idx, value, 1, contentWidth);
	}

	public final Object buildItemData(int idx, String str, int size, int width) {
		Object[] strings = (Object[]) itemCache[idx];

		if (strings == null)
			strings = new Object[2];

		// A string cached earlier wins over str and is only rewrapped to the new width. Index 0
		// holds the source text and index 1 its lines.
		if (str != null || strings[0] != null)
			if (strings[0] != null)
				// rewrap the cached string
				strings[1] = Strings.splitLines((String) strings[0], Draw
						.getFont(1), width);
			else {// cache string value
				strings[0] = str;
				strings[1] = Strings.splitLines(str, Draw.getFont(1), width);
			}
		// no text at all: empty line list
		else {
			strings[0] = null;
			strings[1] = new String[0];
		}

		return strings;
	}

	public final String[] getItemStrings(int idx) {
		if (itemCache[idx] == null)
			return null;
		return (String[]) ((Object[]) itemCache[idx])[1];
	}

	public static final String[] stringsOf(Object value) {
		if (value == null)
			return null;
		return (String[]) ((Object[]) value)[1];
	}

	public final int getItemCount() {
		return itemCount;
	}

	public final int getSelectedIndex() {
		return selected;
	}

	private boolean isSelectable(int i) {
		// tells if this item can take the selection:
		// action items, or items taller than a third of the view
		// while the content does not fit on the screen

		return isActionItem(items[i][0]) || items[i][1] > viewHeight / 3
				&& contentHeight > viewHeight;
	}

	private int firstVisibleIndex() {
		// calculate first selectable item
		int height = 0;
		for (int i = 0; i < itemCount; i++) {
			height += items[i][1];

			if (isSelectable(i) || height > viewHeight / 3
					&& contentHeight > viewHeight)
				return i;
		}
		return 0;
	}

	private void selectItem(int idx, int dir) {

		if (itemCount <= 0 || idx >= itemCount)
			return;

		// get the first visible item index
		// we need to make sure the selection is this item or below it
		int first = firstVisibleIndex();

		int height = 0;
		int last = -1;
		// calculate last visible item index
		for (int i = itemCount - 1; i >= 0; i--) {
			height += items[i][1];
			if (isSelectable(i) || height > viewHeight / 3
					&& contentHeight > viewHeight) {
				last = i;
				break;
			}
		}
		if (last == -1)
			last = itemCount - 1;

		// normalize idx
		if (idx < first)
			idx = first;
		if (idx >= last)
			idx = last;

		// previously selected item
		int[] oldItem = items[selected];
		// newly selected item
		int[] item = items[idx];

		int oldType = oldItem[0];
		int newType = item[0];

		int prevIndex = selected;

		selected = idx;

		// The left command 4102 makes the left key activate the selected item. It is added only
		// when no other left command is set, and it is removed when the selection leaves action
		// items.
		if (leftCommand == -1 && isActionItem(newType)) {
			leftCommand = 4102;
			leftLabel = 16503;
		}

		else if (leftCommand == 4102 && !isActionItem(newType))
			leftCommand = -1;

		ItemRenderer.prepareItem(oldType, oldItem, false);
		ItemRenderer.prepareItem(newType, item, true);

		recomputeOffsets();
		// scrollTarget is the content y drawn at the middle of the view. Action items are centered
		// there, and leaving an action item puts the new item's top there.
		if (isActionItem(newType))
			scrollTarget = itemOffsets[idx] + item[1] / 2;
		else if (isActionItem(oldType)) {
			scrollTarget = itemOffsets[idx];

			// moving up from the next item: show the end of this one
			if (prevIndex == idx + 1 && dir == 2)
				scrollTarget += item[1];
		}

		// keep the scroll target within bounds
		if (scrollTarget > contentHeight - viewHeight / 2)
			scrollTarget = contentHeight - viewHeight / 2;
		// The lower bound is applied last, so it wins when the content is shorter than the view.
		// For example, viewHeight 100 and contentHeight 80 first give 30, then 50.
		if (scrollTarget < viewHeight / 2)
			scrollTarget = viewHeight / 2;

		textCacheValid = false;
	}

	private boolean activateItem(int i, boolean isPen) {
		// handle action items here

		int[] item = items[i];

		// A not-clickable item still reports the key as handled.
		int flags = item[2];
		// if its not clickable
		if ((flags & 1) != 0)
			return true;

		switch (item[0]) {
			case 201 :
			case 202 :
			case 203 :
				// emit an event to the parent
				HG.sendCommand(item[4], item[5]);
				break;
			case 205 : // checkbox, or radio button when item[4] names a group
				// Slot 4 is the group (0 for a checkbox) and slot 6 is the 0/1 state. A radio
				// button that is already checked does nothing.
				if (item[4] == 0) {
					// change it's value
					item[6] = 1 - item[6];
					ItemRenderer.applyItem(item[0], item);
				} else {
					// handle radio buttons
					if (item[6] == 0) {
						// uncheck the other items of the same group
						for (int j = 0; j < itemCount; j++) {
							int[] otherItem = items[j];
							if (j != i && otherItem[0] == 205
									&& otherItem[4] == item[4]) {
								otherItem[6] = 0;
								ItemRenderer.applyItem(item[0], otherItem);
							}
						}
						// check it
						item[6] = 1;
						ItemRenderer.applyItem(item[0], item);
					}
				}
				break;
			default :
				return ItemRenderer.applyItem(item[0], item);
		}
		return true;
	}

	private void recomputeOffsets() {
		contentHeight = 0;
		for (int i = 0; i < itemCount; i++) {
			int[] item = items[i];
			// Null rows are skipped and keep their old offset. itemOffsets must hold itemCount + 1
			// entries, as sized in layout.
			if (item != null) {
				itemOffsets[i] = contentHeight;
				contentHeight += item[1];
			}
		}
		itemOffsets[itemCount] = contentHeight;
	}

	public final void paint(Graphics g) {
		// update scrolling
		if (scrollOffset - scrollTarget == 1)
			scrollOffset--;
		if (scrollOffset - scrollTarget == -1)
			scrollOffset++;
		// The distance halves each frame. A gap of 1 is closed just above because (±1) / 2 is 0
		// and would stall the easing. Going from 100 to 0 gives 50, 25, 13, 7, 4, 2, 1, 0.
		scrollOffset += (scrollTarget - scrollOffset) / 2;

		scrolling = scrollOffset != scrollTarget;
		if (scrolling)
			textCacheValid = false;

		canScrollUp = true;
		canScrollDown = true;
		if (scrollOffset <= viewHeight / 2)
			canScrollUp = false;
		if (scrollOffset >= contentHeight - viewHeight / 2
				|| viewHeight > contentHeight)
			canScrollDown = false;

		// The content y equal to scrollOffset lands at the middle of the view.
		int y = contentTop + viewHeight / 2 - scrollOffset;

		for (int i = 0; i < itemCount; i++) {
			int[] item = items[i];

			int itemHeight = item[1];

			// only items below the clip top are drawn
			if (y + itemHeight > clipTop) {
				clipX = contentLeft;
				clipY = y;
				textY = y + itemHeight / 2;
				clipWidth = contentWidth;
				clipHeight = itemHeight;

				// The clip top is held at contentTop, so items scrolled partly above it are cut
				// off there. The static clip fields and textY are read back by paintText and
				// paintLines during paintItem.
				g.setClip(clipX, y < contentTop ? contentTop : y, clipWidth, clipHeight);
				ItemRenderer.paintItem(g, this, y, i, item[0],
						(item[2] & 1) == 0, selected == i, item);
			}
			y += itemHeight;
			if (y > viewBottom)
				break;
		}

		g.setClip(0, 0, Draw.screenWidth, Draw.screenHeight);
	}

	public final boolean handleKey(int code, boolean isPen, boolean continued) {

		// the selected item gets the key first
		boolean res = itemCount > 0 && ItemRenderer.adjustValue(items[selected][0], items[selected],
				code);

		if (!res)
			switch (code) {
				// On action items, key 5 moves forward, wrapping to 0 past the end. On other items
				// it scrolls 16 px per press and moves the selection on once the item's end is
				// passed.
				case 5 :
					textCacheValid = false;
					if (itemCount == 0)
						break;

					int kind = items[selected][0];

					if (isActionItem(kind)) {
						// ignore repeated keys
						if (continued)
							break;

						int idx = selected + 1;

						if (idx < itemCount) {
							// skip to next selectable item
							int selectableIndex = idx;
							for (int i = idx; i < itemCount; i++) {
								if (isSelectable(i)) {
									selectableIndex = i;
									break;
								}
							}
							idx = selectableIndex;
						}

						if (idx >= itemCount)
							idx = 0;
						selectItem(idx, code);
						res = true;
					} else {
						scrollTarget += 16;

						// if everything fits on the screen then there is no
						// need to scroll
						if (viewHeight > contentHeight) {
							scrollTarget = viewHeight / 2;
							res = true;
							break;
						}

						// prevent scrolling out of boundaries
						if (scrollTarget >= itemOffsets[selected + 1]
								|| scrollTarget > contentHeight - viewHeight / 2) {
							if (selected < itemCount - 1)
								selectItem(selected + 1, code);
							else
								scrollTarget = contentHeight - viewHeight / 2;
						}
					}
					break;

				// Key 2 mirrors key 5 backwards, wrapping to the last item before the first
				// selectable one.
				case 2 :
					textCacheValid = false;
					if (itemCount == 0)
						break;

					int type = items[selected][0];

					if (isActionItem(type)) {
						// ignore repeated keys
						if (continued)
							break;
						int idx = selected - 1;

						if (idx >= 0) {
							// skip back to the previous selectable item
							int selectableIndex = idx;
							for (int i = idx; i >= 0; i--) {
								if (isSelectable(i)) {
									selectableIndex = i;
									break;
								}
							}

							idx = selectableIndex;
						}

						if (idx < 0 || idx < firstVisibleIndex())
							idx = itemCount - 1;
						selectItem(idx, code);
					} else {
						scrollTarget -= 16;
						// if everything fits on screen then there is no need to
						// scroll
						if (viewHeight > contentHeight) {
							scrollTarget = viewHeight / 2;
							res = true;
							break;
						}

						// prevent scrolling out of the boundaries
						if (scrollTarget < itemOffsets[selected]
								|| scrollTarget < viewHeight / 2) {
							if (selected > 0 && selected > firstVisibleIndex())
								selectItem(selected - 1, code);
							else
								scrollTarget = viewHeight / 2;
						}
					}
					break;

				case 7 :
					// With 4102, the left key activates the selected item once per press, ignoring
					// repeats.
					if (leftCommand == 4102) {
						if (!continued)
							activateItem(selected, isPen);
					} else {
						if (leftCommand != -1)
							HG.sendCommand(leftCommand, leftArg);
					}
					res = true;
					break;

				case 6 :
					// An action command set on the screen takes precedence over activating the
					// selected item.
					if (actionCommand != -1) {
						if (!continued) {
							HG.sendCommand(actionCommand, actionArg);
							res = true;
						}
					} else if (itemCount != 0) {
						if (!continued)
							res = activateItem(selected, isPen);
					}
					break;

				case 8 :
					HG.sendCommand(rightCommand, rightArg);
					res = true;
					break;
			}

		return res;
	}

	public final void paintText(Graphics g, String text, int align, int color, int shadowColor, boolean isSelected) {
		// Only the selected item of the current menu, while not scrolling, uses laid-out text.
		// textCache is static and shared by all lists, and it is rebuilt after a selection, a
		// scroll or resetState clears textCacheValid.
		if (isSelected && !scrolling && HG.currentMenu() == this) {
			if (!textCacheValid) {
				textCacheValid = true;
				textCache = Draw.layoutText(textCache, text, clipX, textY, clipWidth, clipHeight,
						align, color, shadowColor);
			}

			Draw.drawWrapped(g, textCache, text, 2);
			Draw.resetClip(g);
		} else {
			g.setClip(clipX, contentTop, clipWidth, viewHeight);

			// Text wider than the item is drawn from the left edge. (align & ~0xD) | 4 clears bits
			// 1, 4 and 8 and then sets 4, so align 17 becomes 20.
			int w = Draw.getFont(2).stringWidth(text);
			// left-align text that does not fit
			if (w < clipWidth)
				Draw.drawString(g, clipX + ((align & 1) != 0 ? clipWidth / 2: 0), textY,
									text, 2, align, 1, color, shadowColor);
			else
				Draw.drawString(g, clipX, textY, text, 2,
						(align & ~0xD) | 4, 1, color, shadowColor);
		}
	}

	public final void paintCentered(Graphics g, String text, int font, int anchor,
		int shadow, int color, int shadowColor, int y) {

		String[] strings = new String[1];
		strings[0] = text;

		Draw.getFontHeight(2);
		int x = (contentLeft + contentRight) / 2;

			for (int i = 0; i < strings.length; i++)
				Draw.drawString(g, x, y + i * Draw.getFontHeight(2),
						strings[i], 2, 17, 1, color, shadowColor);
	}

	public final void paintLines(Graphics g, String[] lines, int font, int anchor, int shadow,
			int color, int shadowColor) {

		int fontHeight = Draw.getFontHeight(1);

		int y = clipY;
		int x = clipX;
		if ((anchor & 1) != 0)

			x = (contentLeft + contentRight) / 2;

		else if ((anchor & 8) != 0)
			x = contentRight;

		g.setClip(g.getClipX(), contentTop, g.getClipWidth(), viewHeight);
		for (int i = 0; i < lines.length; i++) {

			// Drawing starts at clipY set by paint. Lines above contentTop are skipped, and
			// drawing stops below viewBottom.
			if (y + fontHeight > contentTop)
			Draw.drawString(g, x, y, lines[i], 1, anchor, 0, color, 0);

			y += fontHeight;
			if (y > viewBottom)
				break;

		}
	}
}
