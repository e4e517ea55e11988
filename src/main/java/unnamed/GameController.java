/*
 * Runs the map screen's interaction as a state machine on stateId. The key handlers and setState
 * move between free cursor movement, an option ring, build and sub-object placement, building
 * panels with a menu strip, and queued InfoPanels. updateMovement turns held directions into
 * cursor velocity and scrolls the camera at the screen edges. update keeps the camera inside a
 * quadrilateral that initLayout derives from the level and screen size, and updateHover picks what
 * lies under a stopped cursor. drawScreen paints the HUD, the bottom corner images and what the
 * current state shows, reading the same static fields the handlers set.
 */
package unnamed;

import hg.HG;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Every field is static and shared by all methods. stateId selects the behaviour of update,
 * updateHover, drawScreen and both key handlers, while setState prepares each state's panel size,
 * menu, focus and message. A new state therefore needs a case in setState as well as in the
 * drawing and key switches.
 */
public final class GameController {
    /**
     * Highlighted data row while panelMode is 1. The market panel sets it to -1 when focus moves
     * to the menu strip, which stops drawMarketPanel's auto-scroll.
     */
    private static int selectedRow;

    /**
     * Index into menuIds/menuValues of the highlighted menu item; addMenuItem leaves it on the
     * most recently added item.
     */
    private static int menuCursor;

    /**
     * Last selectable data row in panelMode 1; moving down from it, or up from row 0, hands focus
     * to the menu strip.
     */
    private static int maxRow;

    /**
     * Top-left corner of the centred panel; setState recomputes it as (screen size minus panel
     * size) / 2 for each panel state.
     */
    public static int panelX;

    public static int panelY;

    /**
     * State before the most recent setState. Cancel in states 7, 8 and 9 passes it back to
     * setState, which re-runs that state's setup rather than restoring its old fields.
     */
    private static int previousStateId;

    /**
     * Current mode of the controller. -2 shows currentPanel; -1 makes update and onKeyPressed do
     * nothing and drawScreen draw only the HUD; 0 and 1 are free cursor movement; other values are
     * menus, placement and building panels prepared in setState.
     */
    public static int stateId;

    /**
     * World-pixel position of the screen's top-left corner; tile (tx, ty) appears at screen (32tx
     * + 32ty - cameraX, 16ty - 16tx - cameraY), the projection tryPickTile uses.
     */
    public static int cameraX;

    public static int cameraY;

    /**
     * Panel size in pixels; the draw methods lay rows out from panelY and size bars from
     * panelWidth, while panelHeight is used only to centre the panel.
     */
    public static int panelWidth;

    public static int panelHeight;

    /**
     * Panels waiting to be shown. update pulls the next one while the state is 0 or 1, and case 36
     * of setState resizes the first entry's text box in place.
     */
    public static Vector actionQueue = new Vector();

    /**
     * Panel shown in state -2. It is handed to Scenario.applyResult when the next queued panel
     * replaces it, and setState(0) or setState(1) drops it.
     */
    private static InfoPanel currentPanel;

    /**
     * Cursor position in screen pixels; updateMovement moves it and pushes the camera when it
     * crosses the screen margins.
     */
    private static int cursorX;

    private static int cursorY;

    /**
     * Cursor speed in pixels per updateMovement call, built up by moveStepFast, capped by moveStep
     * (scaled by verticalSpeedFactor for Y) and decayed by friction.
     */
    private static int velocityX;

    private static int velocityY;

    /**
     * Direction from the last key event, -1, 0 or 1 per axis. Both key handlers zero it first, so
     * any key event that is not a direction stops acceleration.
     */
    private static int inputDirX;

    private static int inputDirY;

    /**
     * Tile under the last point given to updateTileFromScreen; updateViewBounds reuses it as
     * scratch and leaves the bottom-right screen corner's tile here.
     */
    private static int tileX;

    private static int tileY;

    /**
     * Building types offered in state 3, filled by resetSelection in ascending type order;
     * buildMaxLevels holds the highest available level at the same index.
     */
    private static IntList buildTypes = new IntList();

    private static IntList buildMaxLevels = new IntList();

    /**
     * Despite their names, boundLeft/boundTop, originX/originY, boundRight/boundBottom and
     * cornerRight/cornerBottom are four (x, y) corners, in that order, of the quadrilateral update
     * keeps the camera inside; initLayout computes them.
     */
    private static int boundLeft;

    private static int boundTop;

    private static int originX;

    private static int originY;

    private static int boundRight;

    private static int boundBottom;

    private static int cornerRight;

    private static int cornerBottom;

    /**
     * Side lengths of that quadrilateral: top is corner 1 to 2, left 2 to 3, bottom 3 to 4 and
     * right 4 back to 1. update divides its cross products by them to get pixel distances.
     */
    private static double edgeLengthTop;

    private static double edgeLengthLeft;

    private static double edgeLengthRight;

    private static double edgeLengthBottom;

    /**
     * Index into buildTypes chosen in state 3.
     */
    private static int selectedTypeIndex;

    /**
     * Level chosen in state 3, from 0 to buildMaxLevels at selectedTypeIndex.
     */
    private static int selectedBuildLevel;

    /**
     * Option picked in the state 2 ring, 0 when none. onCommandKey opens state 3 for 1, state 25
     * or 22 for 2, state 23 for 3, and WorldState.buildPanel for 4.
     */
    private static int subMenuKind;

    /**
     * Map tile under the cursor from updateHoveredTile, or null outside the level.
     */
    private static Tile hoverTile = null;

    /**
     * Object under the cursor from the last pick. updateHoveredTile and tryPickTile set it before
     * they set selectedBuilding, so a building picked from the map always comes with it.
     */
    private static MapObject hoverObject = null;

    /**
     * Building the panels and confirmation states act on, set by a map pick or setSelection.
     * States 7 to 29 other than 22, 23 and 25 dereference it without a null check.
     */
    public static Building selectedBuilding = null;

    /**
     * Message shown at the bottom of the screen; null hides it, and showMessage replaces it.
     */
    private static TextBox messageBox;

    /**
     * Set once the cursor stops, so updateHover evaluates hints and picking once per stop; cleared
     * when the cursor moves or a state resets hover.
     */
    private static boolean messageShown = false;

    /**
     * Object following the cursor in states 4 and 6; its canPlaceAt and place decide where and
     * whether it is put down.
     */
    private static Cell activeMover = null;

    /**
     * Building whose buildable types state 5 offers; its place or stopProduction is called when
     * that placement chain ends or is cancelled.
     */
    private static Building subObjectOwner = null;

    /**
     * Type ids from subObjectOwner.getBuildableTypes; subObjectCursor indexes them and wraps in
     * both directions in state 5.
     */
    private static int[] subObjectTypes = null;

    private static int subObjectCursor = 0;

    /**
     * Rows shown in the list and market panels: the list size capped at maxRowsOnScreen.
     */
    private static int visibleRowCount;

    /**
     * Scroll position of those lists in pixels, 18 per row, kept between 0 and maxScrollOffset.
     */
    private static int scrollOffset;

    private static int maxScrollOffset;

    /**
     * Ids listed in the state 22 panel and the state 25 market; reset rebuilds both from Scenario.
     */
    public static IntList stockList;

    public static IntList marketList;

    /**
     * Parallel lists for the menu strip. menuIds is the image drawn for each item, where 161 marks
     * an item getSelectedId acts on and 162 one it reports as -1; menuValues is the action code,
     * also used as the sprite frame.
     */
    private static IntList menuIds = new IntList();

    private static IntList menuValues = new IntList();

    /**
     * Which part of a panel has focus: 1 for the data rows, with arrows, 3 for the menu strip,
     * whose cursor highlight drawMenuItems draws only in mode 3.
     */
    private static int panelMode;

    /**
     * Tile range visible on screen, from updateViewBounds, clamped to the level.
     */
    public static int viewMaxX;

    public static int viewMinY;

    public static int viewMinX;

    public static int viewMaxY;

    /**
     * Rows a list panel may show, between 3 and 6, set by initLayout from the screen height.
     */
    private static int maxRowsOnScreen;

    /**
     * Top cursor speed, derived from the shorter screen side in initLayout.
     */
    private static int moveStep;

    /**
     * Acceleration added per updateMovement call while a direction is held.
     */
    private static int moveStepFast;

    /**
     * Deceleration per call once no direction is held.
     */
    private static int friction;

    /**
     * Pixels scrolled per up or down key in the state 22 list; initLayout sets it to half a row.
     */
    public static int scrollStep;

    /**
     * Vertical speed multiplier set by update from the camera position: 1 inside the bounds, 3 or
     * 4 outside. updateMovement applies it to both the acceleration and the cap.
     */
    private static int verticalSpeedFactor = 1;

    /**
     * Per-frame step: serves the panel queue, then pulls the camera back inside the quadrilateral
     * from initLayout. A camera past two adjacent sides is in a corner region, where the side it
     * is further past wins and a tie snaps to the shared corner. A camera past a single side is
     * projected onto it with clampToSegment.
     */
    public static void update() {
        switch (stateId) {
            // In state -2 only the open panel ticks; the break still lets the camera clamp below
            // run.
            case -2:
                currentPanel.tick();
                break;

            // State -1 skips the camera clamp as well.
            case -1:
                return;

            // Queued panels are opened only from the free-cursor states, so a panel never opens on
            // top of a menu or placement.
            case 0:
            case 1:
                if (!actionQueue.isEmpty()) advanceActionQueue();

                break;

            default:
                break;

        }

        // Signed distances of the camera to the four edges of the map's diamond-shaped bounds
        int d1h = (cameraY - boundTop) * (originX - boundLeft) - (cameraX - boundLeft) * (originY - boundTop);
        // Each value is the cross product of a side vector with the camera's offset from that
        // side's start: d1h for corner 1 to 2, d1v for 2 to 3, d2h for 3 to 4, d2v for 4 to 1.
        // With the corners in this order, a positive value means the camera is past that side.
        // Example with raw corners (32,-16), (0,0), (32,16), (64,0): camera (32,0) gives d1h = 16
        // * -32 = -512, inside.
        int d1v = (cameraY - originY) * (boundRight - originX) - (cameraX - originX) * (boundBottom - originY);
        int d2h = (cameraY - boundBottom) * (cornerRight - boundRight) - (cameraX - boundRight) * (cornerBottom - boundBottom);
        int d2v = (cameraY - cornerBottom) * (boundLeft - cornerRight) - (cameraX - cornerRight) * (boundTop - cornerBottom);
        // The speed factor is 1 when no value is positive. It is 3 when the camera is past side
        // 1-2 or side 4-1, the sides meeting at corner 1, and 4 when it is past only the other
        // two.
        if (d2v <= 0 && d1h <= 0) {
            if (d2h <= 0 && d1v <= 0) verticalSpeedFactor = 1;
            else verticalSpeedFactor = 4;
        } else
            verticalSpeedFactor = 3;

        // Set when the camera is snapped to a corner, which skips the side projection below.
        boolean clamped = false;

        if (d1h > 0 && d1v > 0) {
            // Past both sides meeting at originX/originY: dividing by the side lengths gives pixel
            // distances, and the smaller is zeroed so the projection below uses the side the
            // camera is further past. Example: d1h 300 / 30 = 10 and d1v 100 / 20 = 5 zero d1v.
            // Equal distances snap to the corner, including both truncating to 0 when each is
            // under a pixel.
            d1v = (int) (d1v / edgeLengthLeft);
            d1h = (int) (d1h / edgeLengthTop);

            if (d1h > d1v) {
                d1v = 0;
            } else if (d1v > d1h) {
                d1h = 0;
            } else {
                cameraX = originX;
                cameraY = originY;
                clamped = true;
            }
        } else if (d1v > 0 && d2h > 0) {
            // Same rule for the corner boundRight/boundBottom, shared by sides 2-3 and 3-4.
            d1v = (int) (d1v / edgeLengthLeft);
            d2h = (int) (d2h / edgeLengthBottom);

            if (d1v > d2h) {
                d2h = 0;
            } else if (d2h > d1v) {
                d1v = 0;
            } else {
                cameraX = boundRight;
                cameraY = boundBottom;
                clamped = true;
            }
        } else if (d2h > 0 && d2v > 0) {
            // Same rule for the corner cornerRight/cornerBottom, shared by sides 3-4 and 4-1.
            d2v = (int) (d2v / edgeLengthRight);
            d2h = (int) (d2h / edgeLengthBottom);

            if (d2h > d2v) {
                d2v = 0;
            } else if (d2v > d2h) {
                d2h = 0;
            } else {
                cameraX = cornerRight;
                cameraY = cornerBottom;
                clamped = true;
            }
        } else if (d2v > 0 && d1h > 0) {
            // Same rule for the corner boundLeft/boundTop, shared by sides 4-1 and 1-2.
            d2v = (int) (d2v / edgeLengthRight);
            d1h = (int) (d1h / edgeLengthTop);

            if (d2v > d1h) {
                d1h = 0;
            } else if (d1h > d2v) {
                d2v = 0;
            } else {
                cameraX = boundLeft;
                cameraY = boundTop;
                clamped = true;
            }
        }
        // The checks run in side order, so the first positive value left decides which side the
        // camera is projected onto.
        if (!clamped) {
            // No corner: project onto the violated edge
            if (d1h > 0) {
                clampToSegment(boundLeft, boundTop, originX, originY);
            } else if (d1v > 0) {
                clampToSegment(originX, originY, boundRight, boundBottom);
                // Only this side adds a further one-pixel step up after the projection.
                cameraY--;
            } else if (d2h > 0) {
                clampToSegment(boundRight, boundBottom, cornerRight, cornerBottom);
            } else if (d2v > 0) {
                clampToSegment(cornerRight, cornerBottom, boundLeft, boundTop);
            }
        }
    }

    /**
     * Moves the camera to the nearest point of segment A-B. t is the camera's projection onto the
     * segment direction as a fraction of its length, clamped to [0, 1], and the point is truncated
     * to int. Example: A (0,0), B (10,0), camera (14,5) gives t = 140/100 = 1.4, clamped to 1, so
     * the camera lands on (10,0). If A equals B, t is 0/0 = NaN, both checks fail, and the int
     * casts of NaN set the camera to (0, 0).
     */
    private static void clampToSegment(int ax, int ay, int bx, int by) {
        double px = cameraX,
                py = cameraY;
        double ex = bx - ax,
                ey = by - ay;
        double t = ((px - ax) * ex + (py - ay) * ey) / (ex * ex + ey * ey);
        if (t < 0.0) t = 0.0;
        if (t > 1.0) t = 1.0;
        cameraX = (int) (ax + t * ex);
        cameraY = (int) (ay + t * ey);
    }

    /**
     * Drives the hover message and the switch between states 0 and 1 from the cursor. States 4 and
     * 6 keep a label for the object being placed, and states other than 0, 1, 4 and 6 return at
     * once. The first call after the cursor stops checks the HUD hot spots, then picks the map
     * object under the cursor and moves state 0 to 1. While the cursor moves, hover data is
     * cleared and state 1 falls back to 0.
     */
    public static void updateHover() {
        switch (stateId) {
            case 0:
            case 1:
                break;

            case 4:
                // The label is rebuilt only when no message is up, so a message set by picking is
                // not replaced every frame.
                if (messageBox == null) showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                break;

            case 6:
                // Same for state 6, labelled with the sub-object type chosen in state 5.
                if (messageBox == null) showMessage(Building.ofType(subObjectTypes[subObjectCursor], 0));
                break;

            default:
                return;

        }

        // The tile is refreshed even while moving, because drawScreen's placement marker in states
        // 4 and 6 reads tileX and tileY.
        updateTileFromScreen(cursorX, cursorY);
        if (velocityX == 0 && velocityY == 0) {
            // messageShown latches so this block runs once per stop; showMessage(null) clears the
            // old text before a hint or pick sets a new one.
            if (!messageShown) {
                messageShown = true;
                showMessage(null);
                boolean hinted = false;
                if (stateId == 0 || stateId == 1) {
                    // Each hot spot mirrors the area where drawScreen draws the matching HUD image
                    // (109 top-left, 110 top-right, 114 icons), so moving an icon there means
                    // changing the test here.
                    if (cursorX < Draw.getImageWidth(109) && cursorY < Draw.getImageHeight(109)) {
                        showMessage(Strings.get(63));
                        hinted = true;
                    } else if (cursorX > Draw.screenWidth - Draw.getImageWidth(110) && cursorY < Draw.getImageHeight(110)) {
                        showMessage(Strings.get(89));
                        hinted = true;
                    } else if (cursorX > Draw.getImageWidth(109) && cursorX < Draw.getImageWidth(109) + Draw.getImageWidth(114) &&
                            cursorY < Draw.getImageHeight(114)) {
                        // Weather values outside 0 to 2 give no hint, so picking still runs for
                        // them.
                        switch (GameState.weather) {
                            case 0:
                                showMessage(Strings.get(72));
                                hinted = true;
                                break;

                            case 1:
                                showMessage(Strings.get(69));
                                hinted = true;
                                break;

                            case 2:
                                showMessage(Strings.get(71));
                                hinted = true;
                                break;

                            default:
                                break;
                        }
                    } else if (CommandCodec.alertActive && cursorX < Draw.getImageWidth(114) && cursorY > Draw.getImageHeight(109) &&
                            cursorY < Draw.getImageHeight(109) + Draw.getImageHeight(114)) {
                        // Shown only while CommandCodec.alertActive, the condition under which
                        // drawScreen draws the alert icon.
                        showMessage(Strings.get(68));
                        hinted = true;
                    } else if (Unit.kind0AllUnits.size() > 0 &&
                            cursorX > Draw.screenWidth - Draw.getImageWidth(110) - Draw.getImageWidth(114) &&
                            cursorY < Draw.getImageHeight(114)) {
                        // Morale hints use drawScreen's icon thresholds: below 30 or at least 90.
                        // Between them no hint is shown and picking runs.
                        if (CommandCodec.morale < 30) {
                            showMessage(Strings.get(70));
                            hinted = true;
                        } else if (CommandCodec.morale >= 90) {
                            showMessage(Strings.get(66));
                            hinted = true;
                        }
                    } else if (Building.mainBuilding != null) {
                        // The right-hand column holds the homeless-unit icon first when there are
                        // homeless units, then the idle-building icon. The first slot therefore
                        // reports whichever of the two drawScreen put there.
                        if (cursorX > Draw.screenWidth - Draw.getImageWidth(114) &&
                                cursorY > Draw.getImageHeight(110) && cursorY < Draw.getImageHeight(110) + Draw.getImageHeight(114)) {
                            if (Unit.kind0HomelessUnits.size() > 0) {
                                showMessage(Strings.get(67));
                                hinted = true;
                            } else if (Building.idleBuildings.size() == 0) {
                                showMessage(Strings.get(73));
                                hinted = true;
                            }
                        } else if (cursorX > Draw.screenWidth - Draw.getImageWidth(114) &&
                                cursorY > Draw.getImageHeight(110) + Draw.getImageHeight(114) &&
                                cursorY < Draw.getImageHeight(110) + (Draw.getImageHeight(114) << 1) &&
                                Building.idleBuildings.size() == 0) {
                            showMessage(Strings.get(73));
                            hinted = true;
                        }
                    }
                }
                // A hint wins over picking: selectedBuilding is cleared and the state stays as it
                // is.
                if (hinted) {
                    selectedBuilding = null;
                    return;
                }
                // Only a stop with no hint picks an object; state 0 then becomes 1, which makes
                // drawScreen add the tile overlay.
                updateHoveredTile();
                if (stateId == 0) setState(1);
            }
        } else {
            // Movement re-arms the latch and drops the picked object, so no stale overlay is drawn
            // next to a moving cursor.
            messageShown = false;
            hoverObject = null;
            selectedBuilding = null;
            showMessage(null);
            if (stateId == 1) setState(0);
        }
    }

    /**
     * Turns held direction input into cursor velocity per axis, then moves the cursor and converts
     * any overshoot past the margin into camera movement. Example with moveStep 16, moveStepFast 3
     * and friction 8 (a 240-pixel short side): holding right gives X speeds 3, 6, 9, 12, 15, then
     * 18 capped to 16. After release 16 drops to 8 and then to 0, since 8 is not above friction.
     */
    public static void updateMovement() {
        if (inputDirX != 0) {
            velocityX += moveStepFast * inputDirX;
            if (Math.abs(velocityX) > moveStep) velocityX = inputDirX * moveStep;

        } else if (Math.abs(velocityX) > friction) velocityX -= friction * Utils.sign(velocityX);
        else velocityX = 0;

        // Vertical acceleration and cap are multiplied by verticalSpeedFactor; with factor 3 in
        // the example above the cursor gains 9 per call and tops out at 48.
        if (inputDirY != 0) {
            velocityY += moveStepFast * verticalSpeedFactor * inputDirY;
            if (Math.abs(velocityY) > moveStep * verticalSpeedFactor) velocityY = inputDirY * moveStep * verticalSpeedFactor;

        } else if (Math.abs(velocityY) > friction) velocityY -= friction * Utils.sign(velocityY);
        else velocityY = 0;

        cursorX += velocityX;
        cursorY += velocityY;
        // States 30 and above keep the cursor a tenth of the screen away from each edge, and any
        // move beyond that margin scrolls the camera by the same amount. Example: width 240 puts
        // the right limit at 240 - 2 - 24 = 214, so cursorX 220 moves the camera right by 6.
        if (stateId >= 30) {
            if (cursorX < Draw.screenWidth / 10) {
                cameraX -= Draw.screenWidth / 10 - cursorX;
                cursorX = Draw.screenWidth / 10;
            }

            if (cursorY < Draw.screenHeight / 10) {
                cameraY -= Draw.screenHeight / 10 - cursorY;
                cursorY = Draw.screenHeight / 10;
            }

            if (cursorX > Draw.screenWidth - 2 - Draw.screenWidth / 10) {
                cameraX += cursorX - (Draw.screenWidth - 2 - Draw.screenWidth / 10);
                cursorX = Draw.screenWidth - 2 - Draw.screenWidth / 10;
            }

            if (cursorY > Draw.screenHeight - 3 - Draw.screenHeight / 10) {
                cameraY += cursorY - (Draw.screenHeight - 3 - Draw.screenHeight / 10);
                cursorY = Draw.screenHeight - 3 - Draw.screenHeight / 10;
            }

        } else {
            // Other states let the cursor reach x 0 to width-2 and y 0 to height-3, adding the
            // overshoot to the camera. Example: width 240 and cursorX 250 move the camera right by
            // 12 and leave the cursor at 238.
            if (cursorX < 0) {
                cameraX += cursorX;
                cursorX = 0;
            }

            if (cursorY < 0) {
                cameraY += cursorY;
                cursorY = 0;
            }

            if (cursorX > Draw.screenWidth - 2) {
                cameraX += cursorX - (Draw.screenWidth - 2);
                cursorX = Draw.screenWidth - 2;
            }

            if (cursorY > Draw.screenHeight - 3) {
                cameraY += cursorY - (Draw.screenHeight - 3);
                cursorY = Draw.screenHeight - 3;
            }

        }

    }

    /**
     * Each panel state in setState rebuilds the menu strip from scratch with this and addMenuItem.
     */
    private static void clearMenuItems() {
        menuIds.clear();
        menuValues.clear();
    }

    /**
     * Appends an item and moves the cursor to it, so after setState builds a menu the cursor rests
     * on the last item unless the caller moves it.
     */
    private static void addMenuItem(int id, int value) {
        menuIds.add(id);
        menuValues.add(value);
        menuCursor = menuIds.count - 1;
    }

    /**
     * Items spread evenly from panelX + 15 to panelX + panelWidth - 15; a lone item sits at the
     * right end. Example: panelWidth 101 and three items give spacing 35 and x offsets 15, 50 and
     * 85.
     */
    private static void drawMenuItems(Graphics g, int y) {
        if (menuIds.count > 0) {
            int x;
            if (menuIds.count != 1) x = panelX + 15;
            else x = panelX + panelWidth - 15;

            int spacing = (panelWidth - 30) / Math.max(menuIds.count - 1, 1);
            for (int i = 0; i < menuIds.count; i++) Draw.drawSprite(g, x + spacing * i, y, menuIds.get(i),
                    menuValues.get(i));

            // The cursor highlight is drawn over the menu only while panelMode is 3.
            if (panelMode == 3) Draw.drawSprite(g, x + spacing * menuCursor, y, 168, 16531);
        }
    }

    /**
     * Moves the menu cursor left, wrapping from the first item to the last, and shows the new
     * item's label.
     */
    private static void selectPreviousMenuItem() {
        if (menuCursor > 0) menuCursor--;
        else menuCursor = menuIds.count - 1;
        showMessage(getMenuItemLabel());
        SoundPlayer.play(30);
    }

    /**
     * Moves the menu cursor right, wrapping from the last item to the first.
     */
    private static void selectNextMenuItem() {
        if (menuCursor < menuIds.count - 1) menuCursor++;
        else menuCursor = 0;
        showMessage(getMenuItemLabel());
        SoundPlayer.play(30);
    }

    /**
     * Returns the action code of the highlighted item, or -1 when its image is not 161. The key
     * handlers treat -1 as their default case, which does nothing in states 10, 21, 26 and 27 but
     * returns to state 0 in states 22 to 25 and 29.
     */
    private static int getSelectedId() {
        if (menuIds.get(menuCursor) == 161) return menuValues.get(menuCursor);
        return -1;
    }

    /**
     * Label for the highlighted data row in panelMode 1; states other than 10, 21 and 26 yield
     * null, which hides the message.
     */
    private static String getStateLabel() {
        switch (stateId) {
            case 10:
                if (selectedRow == 0) return Strings.get(87);
                return Strings.get(83);

            case 21:
                if (selectedRow == 0) return Strings.get(60);
                return Strings.get(61);

            case 26:
                return Strings.get(81);

            default:
                return null;

        }

    }

    /**
     * Label for the highlighted menu item, chosen by its action code. Code 3, unknown codes, and
     * code 4 with no selected building give null.
     */
    private static String getMenuItemLabel() {
        switch (menuValues.get(menuCursor)) {
            case 0:
                return Strings.get(85);

            case 1:
                return Strings.get(76);

            case 2:
                return Strings.get(82);

            case 4:
                if (selectedBuilding != null) return Building.ofType(selectedBuilding.typeId, selectedBuilding.level);

                break;

            // For code 5 the text depends on the panel: states 22, 23 and 29 use one fixed string,
            // and other panels describe the selected building as complete or not.
            case 5:
                if (stateId != 23 && stateId != 22 && stateId != 29) {
                    if (selectedBuilding != null) {
                        if (selectedBuilding.isComplete()) return Strings.get(84);
                        return Strings.get(75);
                    }
                    return null;
                }
                return Strings.get(86);

            default:
                break;

        }

        return null;
    }

    /**
     * Draws the message only while the speed is at least 1 and a main building exists; setState
     * sets speed 0 for states -2 and 25, so messages are hidden on entering them.
     */
    private static void drawMessage(Graphics g) {
        if (GameState.speed >= 1 && Building.mainBuilding != null) {
            if (messageBox != null) {
                // The box is one image-115 height taller than the larger of the text height and
                // that image height, and sits on the bottom screen edge between the two corner
                // images of width 151.
                int mh = Draw.getImageHeight(115) + Math.max(messageBox.height, Draw.getImageHeight(115));
                int my = Draw.screenHeight - mh;
                Draw.drawBox(g, Draw.getImageWidth(151) + 1, my,
                        Draw.screenWidth - 2 * Draw.getImageWidth(151) - 2, mh, 115);
                messageBox.draw(g, Draw.screenWidth / 2, my + mh / 2, 3);
            }

        }
    }

    /**
     * Builds a new TextBox for each message; its text width is 26 pixels narrower than the box
     * drawMessage draws, and offsetX 30 shifts the text within it.
     */
    private static void showMessage(String text) {
        if (text == null) {
            messageBox = null;
            return;
        }
        messageBox = new TextBox(Draw.screenWidth - 26 - 2 * Draw.getImageWidth(151) - 2, Draw.getFontHeight(1), 5);
        messageBox.setText(text, new int[]{17, -1, -1, 1, 0, Draw.getColor(25), Draw.getColor(25)});
        messageBox.setPadding(2, 0);
        messageBox.offsetX = 30;
        messageBox.offsetY = 0;
    }

    /**
     * Draws the small info overlay beside the cursor in state 1. The selected building decides
     * first: counter bars, per-type stock for an own finished building, construction progress for
     * an unfinished one, or a single slot for another side. Without a building, a hovered object
     * is used, then a blocked tile.
     */
    private static void drawTileOverlay(Graphics g) {
        if (selectedBuilding != null) {
            // A building with a counter shows its guardCount, soldierCount and neighbourCount as
            // three stacked bars, 18 pixels apart, above the cursor.
            if (selectedBuilding.counter != null) {
                int p = 0xc0000 | selectedBuilding.counter.guardCount();
                int s = 0xd0000 | selectedBuilding.counter.soldierCount();
                int t = 0x130000 | selectedBuilding.counter.neighbourCount();
                int x = cursorX - 19;
                int y = cursorY - 54;
                PanelPainter.drawSegmentedBar(g, x, y, p, false, 2);
                y += 18;
                PanelPainter.drawSegmentedBar(g, x, y, s, false, 2);
                y += 18;
                PanelPainter.drawTripleBar(g, x, y, t, false, 2);
                return;
            }
            if (selectedBuilding.side == 0) {
                if (selectedBuilding.isComplete()) {
                    switch (selectedBuilding.typeId) {
                        case 2:
                            PanelPainter.drawSmallSlot(g, cursorX, cursorY, 327681);
                            return;

                        case 3:
                            PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 0x140000 | selectedBuilding.getIconId(), 1);
                            return;

                        case 4:
                        case 6:
                        case 8:
                        case 9:
                        case 12: {
                            // These types show loaded stock when any is loaded, otherwise an empty
                            // slot.
                            int stock = selectedBuilding.getLoaded();
                            if (stock > 0) {
                                PanelPainter.drawTwoSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                        selectedBuilding.getStock());
                                return;
                            }
                            PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 1179648, 1);
                            break;
                        }

                        case 5:
                            // For type 5 the overlay depends on which part was hovered;
                            // hoverObject is non-null here because the picking code sets it before
                            // selectedBuilding.
                            switch (hoverObject.type) {
                                case 96:
                                    PanelPainter.drawSmallSlot(g, cursorX, cursorY, 262145);
                                    return;

                                case 112:
                                    PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 0x30000 |
                                            Math.max(0, hoverObject.timer), 2);
                                    return;

                                case 160: {
                                    int stock = selectedBuilding.getLoaded();
                                    int empty = selectedBuilding.getEmpty();
                                    // Parts of type 160 show loaded and empty stock together, or
                                    // whichever of the two is non-zero, or an empty slot.
                                    if (stock > 0 && empty > 0) {
                                        PanelPainter.drawThreeSlots(g, cursorX, cursorY,
                                                0x120000 | selectedBuilding.getIconId(),
                                                selectedBuilding.getStock(), selectedBuilding.getEmptyStock());
                                        return;
                                    }
                                    if (stock > 0) {
                                        PanelPainter.drawTwoSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                                selectedBuilding.getStock());
                                        return;
                                    }
                                    if (empty > 0) {
                                        PanelPainter.drawTwoSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                                selectedBuilding.getEmptyStock());
                                        return;
                                    }
                                    PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 1179648, 1);
                                    break;
                                }

                                default:
                                    break;
                            }
                            return;

                        case 7:
                        case 10: {
                            // Same choice as for the type 160 part of type 5.
                            int stock = selectedBuilding.getLoaded();
                            int empty = selectedBuilding.getEmpty();
                            if (stock > 0 && empty > 0) {
                                PanelPainter.drawThreeSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                        selectedBuilding.getStock(), selectedBuilding.getEmptyStock());
                                return;
                            }
                            if (stock > 0) {
                                PanelPainter.drawTwoSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                        selectedBuilding.getStock());
                                return;
                            }
                            if (empty > 0) {
                                PanelPainter.drawTwoSlots(g, cursorX, cursorY, 0x120000 | selectedBuilding.getIconId(),
                                        selectedBuilding.getEmptyStock());
                                return;
                            }
                            PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 1179648, 1);
                            return;
                        }

                        case 13:
                            PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 0xc0000 | selectedBuilding.occupants, 1);
                            return;

                        case 14:
                            PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 0xd0000 | selectedBuilding.occupants, 1);
                            return;

                        default:
                            break;
                    }
                    return;
                }
                // Unfinished own buildings show the icon bar and a bar of remaining work, total
                // minus done, out of total.
                int x = cursorX - 14;
                int y = cursorY - 37;
                PanelPainter.drawSegmentedBar(g, x, y, 0x120000 | selectedBuilding.getIconId(), false, 1);
                PanelPainter.drawProgressBar(g, x, y + 18 - 1, 0xf0000 | (selectedBuilding.total - selectedBuilding.done),
                        selectedBuilding.total, false, 28);
                return;
            }
            // Side 1 and every other side each get one fixed slot.
            if (selectedBuilding.side == 1) {
                PanelPainter.drawSmallSlot(g, cursorX, cursorY, 1245185);
                return;
            }
            PanelPainter.drawSmallSlot(g, cursorX, cursorY, 983040);
            return;
        }
        // Without a building, only hovered objects of types 16 and 32 draw anything.
        if (hoverObject != null) {
            switch (hoverObject.type) {
                case 16:
                    PanelPainter.drawCenteredSlot(g, cursorX, cursorY, 0 | hoverObject.timer, 2);
                    return;

                case 32: {
                    int x = cursorX - 18;
                    int y = cursorY - 18;
                    PanelPainter.drawStateIcon(g, x, y, 65537, false);
                    PanelPainter.drawStateIcon(g, x + 18, y, 524289, false);
                    break;
                }

                default:
                    break;
            }
            return;
        }
        // A blocked tile with nothing pickable on it gets a marker.
        if (hoverTile != null && hoverTile.isBlocked()) {
            PanelPainter.drawSmallSlot(g, cursorX, cursorY, 131073);
        }
    }

    /**
     * Draws state 23's panel: a header and three rows of unit and building counts, an extra block
     * of three rows when the panel's top is lower than three image-115 heights, then the menu
     * strip. Each row's y comes from the previous row's drawn height, so the frames are drawn
     * first and the contents after. It reads Building.mainBuilding.level, so the state needs a
     * main building.
     */
    private static void drawUnitInfoPanel(Graphics g) {
        int x = panelX + 8;
        int headerY = panelY;
        int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
        int row2 = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int row3 = row2 + PanelPainter.drawRow(g, panelX, row2, panelWidth);
        int afterRows = row3 + PanelPainter.drawRow(g, panelX, row3, panelWidth);
        int menuY;
        if (panelY > Draw.getImageHeight(115) * 3) {
            int row4 = afterRows + PanelPainter.drawDivider(g, panelX, afterRows, panelWidth);
            int row5 = row4 + PanelPainter.drawRow(g, panelX, row4, panelWidth);
            int row6 = row5 + PanelPainter.drawRow(g, panelX, row5, panelWidth);
            menuY = row6 + PanelPainter.drawFooter(g, panelX, row6, panelWidth);
            PanelPainter.drawSegmentedBar(g, x, row4, 0xc0000 | Unit.kind2ActiveUnits.size(), false, 2);
            PanelPainter.drawSegmentedBar(g, x, row5, 0xd0000 | Unit.kind2IdleUnits.size(), false, 2);
            PanelPainter.drawTripleBar(g, x + 18 + 20 + 1, row4 + (row5 - row4) / 2,
                    0x130000 | Unit.kind4ActiveUnits.size(), false, 2);
        } else {
            menuY = afterRows + PanelPainter.drawFooter(g, panelX, afterRows, panelWidth);
        }
        // Stars compare the main building's level with Board.maxLevel(0), type 0 being the one
        // openContextMenu sends to this panel.
        PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, Building.mainBuilding.level, Board.maxLevel(0));
        PanelPainter.drawSegmentedBar(g, x, row1, 0x120000 | Unit.kind0AllUnits.size(), false, 2);
        PanelPainter.drawSegmentedBarWithMark(g, x, row2, 0x120000 | Unit.kind0JoblessUnits.size(), false, 2, 16, false);
        PanelPainter.drawIconWithLevel(g, x, row3, 1048576, false, 16472, true);
        x += 39;
        PanelPainter.drawSegmentedBar(g, x, row1, 0x140000 | Unit.kind1Units.size(), false, 2);
        PanelPainter.drawSegmentedBarWithMark(g, x, row2, 0xf0000 | Building.queuedBuildings.size(), false, 2, 16, false);
        // The morale bar starts after an 18-pixel icon, ends 6 pixels before the panel edge, and
        // measures against 100.
        int barX = panelX + 8 + 1 + 18;
        PanelPainter.drawProgressBar(g, barX, row3, 0x100000 | CommandCodec.morale, 100, false,
                panelWidth - (barX - panelX) - 6);
        drawMenuItems(g, menuY);
    }

    /**
     * Draws state 22's scrolling list: each stockList entry gets a count bar and a progress bar
     * against CommandCodec.maxStock, clipped to the list area and offset by scrollOffset, followed
     * by a scroll track and the menu strip.
     */
    private static void drawListPanel(Graphics g) {
        int x = panelX + 8;
        int headerY = panelY;
        int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
        int divider = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int listTop = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
        int y = listTop;
        // A full list pulls the first row up 9 pixels, so the area ends mid-row. setState adds the
        // same 9 to maxScrollOffset, which equals content height minus area height, so the last
        // row still scrolls fully into view.
        if (visibleRowCount == maxRowsOnScreen) {
            y += PanelPainter.drawRow(g, panelX, y, panelWidth);
            y -= 9;
            for (int i = 1; i < visibleRowCount; i++) y += PanelPainter.drawRow(g, panelX, y, panelWidth);
        } else {
            for (int i = 0; i < visibleRowCount; i++) y += PanelPainter.drawRow(g, panelX, y, panelWidth);
        }
        int listBottom = y;
        int menuY = y + PanelPainter.drawFooter(g, panelX, y, panelWidth);
        if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, selectedBuilding.level,
                Board.maxLevel(selectedBuilding.typeId));
        PanelPainter.drawSegmentedBar(g, x, row1, CommandCodec.levelOf(1114112), false, 3);
        x += 49;
        PanelPainter.drawSegmentedBar(g, x, row1, CommandCodec.levelOf(983040) | CommandCodec.maxStock, false, 2);
        int iconX = panelX + 8;
        Draw.saveClip(g);
        // Clip to the list area so rows scrolled partly out are cut at its edges.
        g.setClip(0, listTop - 1, Draw.screenWidth, listBottom - listTop + 1);
        // Drawing starts at the first row touching the area and adds one row for the partial row
        // at the bottom. Example: scrollOffset 27 gives first 1, drawn at listTop - 9 and clipped.
        int first = scrollOffset / 18;
        int last = Math.min(first + visibleRowCount + 1, stockList.count);
        for (int i = first; i < last; i++) {
            int id = stockList.get(i);
            PanelPainter.drawSegmentedBar(g, iconX, listTop - scrollOffset + i * 18,
                    CommandCodec.levelOf(id), false, 2);
        }

        iconX += 39;
        for (int i = first; i < last; i++) {
            int id = stockList.get(i);
            PanelPainter.drawProgressBar(g, iconX, listTop - scrollOffset + i * 18, CommandCodec.levelOf(id),
                    CommandCodec.maxStock, false, panelWidth - (iconX - panelX) - 6);
        }

        Draw.restoreClip(g);
        PanelPainter.drawScrollTrack(g, panelX + panelWidth, listTop, listBottom - listTop, scrollOffset,
                maxScrollOffset);
        drawMenuItems(g, menuY);
    }

    /**
     * Draws state 25's market list. Each row has a count bar and a range bar from what can be sold
     * down to and bought up to, and the highlighted row gets arrows. The header shows the traded
     * amount for the highlighted entry, and scrolling eases towards the highlighted row over
     * several frames.
     */
    private static void drawMarketPanel(Graphics g) {
        // Scroll half-way towards keeping the selected row centred
        if (selectedRow != -1) scrollOffset += ((selectedRow - visibleRowCount / 2) * 18 - scrollOffset) / 2;
        // The clamp runs every frame, so a selection near either end cannot scroll past the list.
        // Example: selected row 5 with 4 visible rows aims at (5 - 2) * 18 = 54. From 0 the offset
        // goes 27, 40, 47, 50, 52, 53 and stays there, since (54 - 53) / 2 is 0.
        scrollOffset = Math.max(0, Math.min(scrollOffset, maxScrollOffset));
        int headerY = panelY;
        int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
        int divider = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int listTop = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
        int y = listTop;
        if (visibleRowCount == maxRowsOnScreen) {
            y += PanelPainter.drawRow(g, panelX, y, panelWidth);
            y -= 9;
            for (int i = 1; i < visibleRowCount; i++) y += PanelPainter.drawRow(g, panelX, y, panelWidth);
        } else {
            for (int i = 0; i < visibleRowCount; i++) y += PanelPainter.drawRow(g, panelX, y, panelWidth);
        }
        int listBottom = y;
        int menuY = y + PanelPainter.drawFooter(g, panelX, y, panelWidth);
        int x = panelX + 8;
        Draw.saveClip(g);
        g.setClip(0, listTop - 1, Draw.screenWidth, listBottom - listTop + 1);
        int first = scrollOffset / 18;
        int last = Math.min(first + visibleRowCount + 1, marketList.count);
        for (int i = first; i < last; i++) {
            int id = marketList.get(i);
            PanelPainter.drawSegmentedBar(g, x, listTop - scrollOffset + i * 18, CommandCodec.levelOf(id),
                    selectedRow == i, 2);
        }
        x += 39;
        int target = 0;
        int typeBits = 0;
        int count = 0;
        for (int i = first; i < last; i++) {
            int code = CommandCodec.levelOf(marketList.get(i));
            // low and high bound the range bar: the current count less what is sellable, and plus
            // what is buyable.
            int low = CommandCodec.countOf(code) - CommandCodec.sellableOf(code);
            int high = CommandCodec.countOf(code) + CommandCodec.buyableOf(code);
            int rowY = listTop - scrollOffset + i * 18;
            // Only the highlighted row fills typeBits, count and target for the header, so they
            // stay 0 when the highlight is -1 or outside the drawn rows.
            if (selectedRow == i) {
                typeBits = CommandCodec.goodsOf(code);
                count = CommandCodec.countOf(code);
                target = CommandCodec.tradedOf(code);
                PanelPainter.drawRangeBar(g, x, rowY, code, low, high, CommandCodec.maxStock, true,
                        panelWidth - (x - panelX) - 6);
                PanelPainter.drawArrows(g, panelX, rowY, panelWidth);
            } else {
                PanelPainter.drawRangeBar(g, x, rowY, code, low, high, CommandCodec.maxStock, false,
                        panelWidth - (x - panelX) - 6);
            }
        }
        Draw.restoreClip(g);
        PanelPainter.drawScrollTrack(g, panelX + panelWidth, listTop, listBottom - listTop, scrollOffset,
                maxScrollOffset);
        // Panels wider than 121 pixels show icon, arrow image and traded amount; narrower ones
        // show only the traded amount. A target of 0 shows empty bars instead.
        if (panelWidth > 121) {
            PanelPainter.drawSegmentedBar(g, panelX + panelWidth - 48 - 6, row1, CommandCodec.levelOf(1114112), false, 3);
            if (target != 0) {
                int cx = panelX + 8;
                PanelPainter.drawStateIcon(g, cx, row1, typeBits | count, false);
                cx += 19;
                Draw.drawSprite(g, cx, row1 + 9, 152, 0);
                PanelPainter.drawTripleBarAlt(g, cx + (Draw.getImageWidth(152) + 1), row1, typeBits | target, false, 2);
            } else {
                int cx = panelX + 8;
                PanelPainter.drawEmptyBar(g, cx, row1, false, 0);
                cx += 19;
                Draw.drawSprite(g, cx, row1 + 9, 152, 0);
                PanelPainter.drawEmptyBar(g, cx + (Draw.getImageWidth(152) + 1), row1, false, 2);
            }
        } else {
            PanelPainter.drawSegmentedBar(g, panelX + panelWidth - 38 - 6, row1, CommandCodec.levelOf(1114112), false, 2);
            if (target != 0) {
                PanelPainter.drawTripleBarAlt(g, panelX + 8, row1, typeBits | target, false, 2);
            } else {
                PanelPainter.drawEmptyBar(g, panelX + 8, row1, false, 2);
            }
        }
        if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, panelY, selectedBuilding.level,
                Board.maxLevel(selectedBuilding.typeId));
        drawMenuItems(g, menuY);
    }

    /**
     * Draws state 10's panel for a finished building. It shows a row for its getValue count, a
     * two-colour slot bar when it has both slots and capacity, and an output row when
     * Board.outputOf is positive. The slot-row condition matches setState, which sets maxRow to 1
     * only then.
     */
    private static void drawSidePanel(Graphics g) {
        int x = panelX + 8;
        int startY = panelY;
        boolean selHave = panelMode == 1 && selectedRow == 0;
        boolean selUsed = panelMode == 1 && selectedRow == 1;
        int row1 = startY + PanelPainter.drawHeader(g, panelX, startY, panelWidth);
        int y0 = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        // Without the optional rows, row2 and row3 keep the y just below the first row.
        int row2 = y0;
        int row3 = y0;
        if (selectedBuilding.getSlots() > 0 && selectedBuilding.getCapacity() > 0) {
            y0 += PanelPainter.drawRow(g, panelX, y0, panelWidth);
        }
        if (Board.outputOf(selectedBuilding.typeId, selectedBuilding.level) > 0) {
            int outputRow = y0 + PanelPainter.drawDivider(g, panelX, y0, panelWidth);
            row3 = outputRow;
            y0 = outputRow + PanelPainter.drawRow(g, panelX, outputRow, panelWidth);
        }
        int menuY = y0 + PanelPainter.drawFooter(g, panelX, y0, panelWidth);
        if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, startY, selectedBuilding.level,
                Board.maxLevel(selectedBuilding.typeId));
        PanelPainter.drawStateIcon(g, x, row1, 0x120000 | selectedBuilding.getIconId(), selHave);
        x += 19;
        int barWidth = panelWidth - (x - panelX) - 6;
        PanelPainter.drawProgressBarTicks(g, x, row1, 0x120000 | selectedBuilding.getIconId(), selectedBuilding.getValue(),
                selHave, barWidth);
        if (selectedBuilding.getSlots() > 0 && selectedBuilding.getCapacity() > 0) {
            // Each code is goodsOf of a stock code combined with the loaded or empty count;
            // goodsOf(...) >> 16 later indexes CommandCodec.barFillIds for the colour.
            int loadedCode = CommandCodec.goodsOf(selectedBuilding.getStock()) | selectedBuilding.getLoaded();
            int emptyCode = CommandCodec.goodsOf(selectedBuilding.getEmptyStock()) | selectedBuilding.getEmpty();
            int barX = panelX + 8;
            PanelPainter.drawStateIcon(g, barX, row2, loadedCode | 1, selUsed);
            barX += 19;
            int width = panelWidth - (barX - panelX) - 6 - 18 - 1;
            // The bar is split into getIconId() segments; the loaded colour covers up to that many
            // and the empty colour fills the rest.
            int total = selectedBuilding.getIconId();
            int bx = barX + 1;
            int by = row2 + 1;
            // filled is capped at total. When total is 0, filled is 0 too and the first branch
            // draws a plain bar with no dividers, so no division by filled or total runs.
            int filled = Math.min(CommandCodec.countOf(loadedCode), total);
            int loadedType = CommandCodec.goodsOf(loadedCode) >> 16;
            int emptyType = CommandCodec.goodsOf(emptyCode) >> 16;
            int loadedColor = filled > 0 ? CommandCodec.barFillIds[loadedType] : 96;
            int emptyColor = CommandCodec.barFillIds[emptyType];
            Draw.drawBarFrame(g, bx, by, width, selUsed ? 95 : 94);
            width -= 4;
            if (filled == total) {
                PanelPainter.drawFillBar(g, bx, by, width, loadedColor);
                for (int i = 1; i < filled; i++) {
                    Draw.drawSprite(g, bx + i * (width / filled), by, loadedColor, 16461);
                }
            } else if (filled > 0) {
                // The loaded width is rounded down to a multiple of filled so its dividers are
                // evenly spaced. Example: width 60, total 4, filled 3: 180 / 4 = 45, / 3 = 15, * 3
                // = 45; the empty part starts 2 pixels later and is 13 wide.
                int filledWidth = filled * width / total / filled * filled;
                PanelPainter.drawFillBar(g, bx, by, filledWidth, loadedColor);
                for (int i = 1; i < filled; i++) {
                    Draw.drawSprite(g, bx + i * (filledWidth / filled), by, loadedColor, 16461);
                }
                if (width - filledWidth - 2 > 0) {
                    PanelPainter.drawFillBar(g, bx + filledWidth + 2, by, width - filledWidth - 2, emptyColor);
                }
                // Empty-part dividers are spaced by width / total from the end of the loaded part.
                for (int i = 1; i < total - filled; i++) {
                    Draw.drawSprite(g, bx + filledWidth + i * (width / total), by, emptyColor, 16461);
                }
            } else {
                PanelPainter.drawFillBar(g, bx, by, width, emptyColor);
                for (int i = 1; i < total; i++) {
                    Draw.drawSprite(g, bx + i * (width / total), by, emptyColor, 16461);
                }
            }
            PanelPainter.drawStateIcon(g, panelX + panelWidth - 18 - 6, row2, emptyCode | 1, selUsed);
        }
        if (Board.outputOf(selectedBuilding.typeId, selectedBuilding.level) > 0) {
            int outX = panelX + 8;
            PanelPainter.drawStateIcon(g, outX, row3, selectedBuilding.getProductId(), false);
            outX += 19;
            PanelPainter.drawProgressBarTicks(g, outX, row3, selectedBuilding.getProductId(),
                    Board.outputOf(selectedBuilding.typeId, selectedBuilding.level), false, panelWidth - (outX - panelX) - 6);
        }
        drawMenuItems(g, menuY);
        // In row mode the arrows mark the first row when selectedRow is 0 and the slot row
        // otherwise.
        if (panelMode == 1) {
            if (selectedRow == 0) {
                PanelPainter.drawArrows(g, panelX, row1, panelWidth);
                return;
            }
            PanelPainter.drawArrows(g, panelX, row2, panelWidth);
        }
    }

    /**
     * Draws state 26's panel for an unfinished building: its getValue row, then the remaining work
     * as a bar with the jobless unit count at the right.
     */
    private static void drawBuildPanel(Graphics g) {
        int x = panelX + 8;
        int headerY = panelY;
        boolean sel = panelMode == 1 && selectedRow == 0;
        int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
        int divider = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int row2 = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
        int footerY = row2 + PanelPainter.drawRow(g, panelX, row2, panelWidth);
        int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
        if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, selectedBuilding.level,
                Board.maxLevel(selectedBuilding.typeId));
        PanelPainter.drawStateIcon(g, x, row1, 0x120000 | selectedBuilding.getIconId(), sel);
        x += 19;
        PanelPainter.drawProgressBarTicks(g, x, row1, 0x120000 | selectedBuilding.getIconId(), selectedBuilding.getValue(), sel,
                panelWidth - (x - panelX) - 6);
        int remaining = selectedBuilding.total - selectedBuilding.done;
        int bx = panelX + 8;
        PanelPainter.drawStateIcon(g, bx, row2, 0xf0000 | remaining, false);
        bx += 19;
        // The count takes one or two 10-pixel digits and the bar narrows by the same amount; 12
        // jobless units use 2 digits and take 20 pixels from the bar.
        int digits = Unit.kind0JoblessUnits.size() >= 10 ? 2 : 1;
        int barWidth = panelWidth - (bx - panelX) - 6 - 18 - digits * 10 - 1;
        PanelPainter.drawProgressBar(g, bx, row2, 0xf0000 | remaining, selectedBuilding.total, false, barWidth);
        PanelPainter.drawSegmentedBarWithMark(g, panelX + panelWidth - 6 - 18 - digits * 10, row2, 0x120000 | Unit.kind0JoblessUnits.size(),
                false, digits, 16, false);
        drawMenuItems(g, menuY);
        if (panelMode == 1 && selectedRow == 0) PanelPainter.drawArrows(g, panelX, row1, panelWidth);
    }

    /**
     * Draws state 21's panel for a building's counter: guard and soldier counts as rows of up to 5
     * ticks, then a neighbour-count bar of 5 segments. A building without a counter shows all
     * three as 0.
     */
    private static void drawCounterPanel(Graphics g) {
        int x = panelX + 8;
        boolean firstSelected = panelMode == 1 && selectedRow == 0;
        boolean secondSelected = panelMode == 1 && selectedRow == 1;
        int row1 = panelY + PanelPainter.drawHeader(g, panelX, panelY, panelWidth);
        int row2 = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int divider = row2 + PanelPainter.drawRow(g, panelX, row2, panelWidth);
        int row3 = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
        int footerY = row3 + PanelPainter.drawRow(g, panelX, row3, panelWidth);
        int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
        PanelPainter.drawStateIcon(g, x, row1, 0xc0000 |
                (selectedBuilding.counter != null ? selectedBuilding.counter.guardCount() : 0), firstSelected);
        x += 19;
        PanelPainter.drawProgressBarTicks(g, x, row1, 0xc0000 |
                        (selectedBuilding.counter != null ? selectedBuilding.counter.guardCount() : 0), 5, firstSelected,
                panelWidth - (x - panelX) - 6);
        int sx = panelX + 8;
        PanelPainter.drawStateIcon(g, sx, row2, 0xd0000 |
                (selectedBuilding.counter != null ? selectedBuilding.counter.soldierCount() : 0), secondSelected);
        sx += 19;
        PanelPainter.drawProgressBarTicks(g, sx, row2, 0xd0000 |
                        (selectedBuilding.counter != null ? selectedBuilding.counter.soldierCount() : 0), 5, secondSelected,
                panelWidth - (sx - panelX) - 6);
        PanelPainter.drawStateIcon(g, panelX + panelWidth - 18 - 6, row3, 0x130000 |
                (selectedBuilding.counter != null ? selectedBuilding.counter.neighbourCount() : 0), false);
        int width = panelWidth - 33;
        int code = 0x130000 | (selectedBuilding.counter != null ? selectedBuilding.counter.neighbourCount() : 0);
        int bx = panelX + 8 + 1;
        int by = row3 + 1;
        // At most 5 segments are shown, the same limit as the tick rows above.
        int filled = Math.min(CommandCodec.countOf(code), 5);
        int color = CommandCodec.barFillIds[CommandCodec.goodsOf(code) >> 16];
        Draw.drawBarFrame(g, bx, by, width, 94);
        width -= 4;
        // The bar fills from the right
        if (filled == 5) {
            PanelPainter.drawFillBar(g, bx, by, width, color);
            for (int i = 1; i < filled; i++) {
                Draw.drawSprite(g, bx + i * (width / filled), by, color, 16461);
            }
        } else if (filled > 0) {
            // Rounded to a multiple of filled as in drawSidePanel's slot bar, but placed at the
            // right end, with the grey empty part and its dividers on the left. Example: width 60
            // and 2 filled give 120 / 5 = 24, / 2 = 12, * 2 = 24, drawn from bx + 36, with a
            // 34-pixel empty part.
            int filledWidth = filled * width / 5 / filled * filled;
            PanelPainter.drawFillBar(g, bx + (width - filledWidth), by, filledWidth, color);
            for (int i = 1; i < filled; i++) {
                Draw.drawSprite(g, bx + (width - filledWidth) + i * (filledWidth / filled), by, color, 16461);
            }
            if (width - filledWidth - 2 > 0) {
                PanelPainter.drawFillBar(g, bx, by, width - filledWidth - 2, 96);
            }
            for (int i = 1; i < 5 - filled; i++) {
                Draw.drawSprite(g, bx + i * (width / 5), by, 96, 16461);
            }
        } else {
            PanelPainter.drawFillBar(g, bx, by, width, 96);
            for (int i = 1; i < 5; i++) {
                Draw.drawSprite(g, bx + i * (width / 5), by, 96, 16461);
            }
        }
        drawMenuItems(g, menuY);
        if (panelMode == 1) {
            if (selectedRow == 0) {
                PanelPainter.drawArrows(g, panelX, row1, panelWidth);
                return;
            }
            PanelPainter.drawArrows(g, panelX, row2, panelWidth);
        }
    }

    /**
     * Draws state 27's panel: the building's getValue row, then Economy.progress against the
     * threshold for the current rank, and the rank number. Economy.index is clamped to the last
     * threshold for the bar and to the threshold count for the number. Example: with 5 thresholds
     * and index 7, the bar uses threshold 4 and the number shows 5.
     */
    private static void drawResearchPanel(Graphics g) {
        int x = panelX + 8;
        int headerY = panelY;
        boolean sel = panelMode == 1 && selectedRow == 0;
        int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
        int divider = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
        int row2 = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
        int footerY = row2 + PanelPainter.drawRow(g, panelX, row2, panelWidth);
        int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
        if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, selectedBuilding.level,
                Board.maxLevel(selectedBuilding.typeId));
        PanelPainter.drawStateIcon(g, x, row1, 0x120000 | selectedBuilding.getIconId(), sel);
        x += 19;
        PanelPainter.drawProgressBarTicks(g, x, row1, 0x120000 | selectedBuilding.getIconId(), selectedBuilding.getValue(), sel,
                panelWidth - (x - panelX) - 6);
        int rx = panelX + 8;
        PanelPainter.drawStateIcon(g, rx, row2, 0xe0000 | Economy.progress, false);
        rx += 19;
        int digits = Unit.kind0JoblessUnits.size() >= 10 ? 2 : 1;
        int barWidth = panelWidth - (rx - panelX) - 6 - 18 - digits * 10 - 1;
        int rank = Math.min(Board.rankThresholds.length - 1, Economy.index);
        PanelPainter.drawProgressBar(g, rx, row2, 0xe0000 | Economy.progress, Board.rankThresholds[rank], false, barWidth);
        int shownRank = Math.min(Board.rankThresholds.length, Economy.index);
        PanelPainter.drawSegmentedBarWithMark(g, panelX + panelWidth - 6 - 18 - digits * 10, row2, 0xe0000 | shownRank, false, digits,
                -1, false);
        drawMenuItems(g, menuY);
        if (panelMode == 1 && selectedRow == 0) PanelPainter.drawArrows(g, panelX, row1, panelWidth);
    }

    /**
     * Draws the state 2 option ring around the cursor. With no option picked it draws the frame
     * and each option under the same condition onKeyPressed uses to accept it. Once a direction is
     * picked only that option is drawn, with its highlight toggling every 100 units of
     * HG.elapsedTime.
     */
    private static void drawCommandPanel(Graphics g) {
        switch (subMenuKind) {
            case 1:
                Draw.drawSprite(g, cursorX, cursorY, 166, 16526);
                if (HG.elapsedTime / 100 % 2 == 0) Draw.drawSprite(g, cursorX, cursorY, 165, 16511);
                break;

            case 2:
                // Option 2's image follows CommandCodec.isEnabled, which also decides whether
                // onCommandKey opens state 25 or 22.
                Draw.drawSprite(g, cursorX, cursorY, 166, CommandCodec.isEnabled() ? 16529 : 16528);
                if (HG.elapsedTime / 100 % 2 == 0) Draw.drawSprite(g, cursorX, cursorY, 165, 16514);
                break;

            case 3:
                Draw.drawSprite(g, cursorX, cursorY, 166, 16527);
                if (HG.elapsedTime / 100 % 2 == 0) Draw.drawSprite(g, cursorX, cursorY, 165, 16513);
                break;

            case 4:
                Draw.drawSprite(g, cursorX, cursorY, 166, 16530);
                if (HG.elapsedTime / 100 % 2 == 0) Draw.drawSprite(g, cursorX, cursorY, 165, 16512);
                break;

            default: {
                int cx = cursorX, cy = cursorY;
                Draw.drawSprite(g, cx, cy, 117, 16486);
                Draw.drawSprite(g, cx, cy + Draw.frameHeight(117, 16486), 117, 16487);
                if (GameState.running && buildTypes.count > 0) Draw.drawSprite(g, cursorX, cursorY, 166, 16526);
                if (Building.mainBuilding != null) {
                    Draw.drawSprite(g, cursorX, cursorY, 166, 16530);
                    Draw.drawSprite(g, cursorX, cursorY, 166, CommandCodec.isEnabled() ? 16529 : 16528);
                    Draw.drawSprite(g, cursorX, cursorY, 166, 16527);
                }
                if (GameState.running && buildTypes.count > 0) Draw.drawSprite(g, cursorX, cursorY, 165, 16511);
                if (Building.mainBuilding != null) {
                    Draw.drawSprite(g, cursorX, cursorY, 165, 16512);
                    Draw.drawSprite(g, cursorX, cursorY, 165, 16513);
                    Draw.drawSprite(g, cursorX, cursorY, 165, 16514);
                }
                Draw.drawSprite(g, cursorX, cursorY, 168, 16531);
                break;
            }

        }

    }

    /**
     * Draws the cursor. Placement states 4 and 6 use a fixed image. Otherwise an arrow appears
     * within half an arrow image of an edge, tested left, right, top, bottom so at most one is
     * drawn, or else the plain cursor.
     */
    private static void drawEdgeCursor(Graphics g) {
        if (stateId == 4 || stateId == 6) {
            Draw.drawSprite(g, cursorX, cursorY, 168, 16532);
            return;
        }
        boolean atEdge = false;
        if (cursorX < Draw.getImageWidth(165) / 2) {
            atEdge = true;
            Draw.drawSprite(g, cursorX, cursorY, 165, 16517);
        } else if (cursorX > Draw.screenWidth - Draw.getImageWidth(165) / 2) {
            atEdge = true;
            Draw.drawSprite(g, cursorX, cursorY, 165, 16518);
        } else if (cursorY < Draw.getImageHeight(165) / 2) {
            atEdge = true;
            Draw.drawSprite(g, cursorX, cursorY, 165, 16515);
        } else if (cursorY > Draw.screenHeight - Draw.getImageHeight(165) / 2) {
            atEdge = true;
            Draw.drawSprite(g, cursorX, cursorY, 165, 16516);
        }
        if (!atEdge) Draw.drawSprite(g, cursorX, cursorY, 168, 16531);
    }

    /**
     * Draws one frame: fixed HUD images and counters, the two bottom corner images chosen by state
     * group, then the state's own content, so message and cursor land on top of the HUD.
     */
    public static void drawScreen(Graphics g) {
        Draw.drawSprite(g, 0, 0, 109);
        // The day is shown as GameState.day % 31 + 1.
        Draw.drawNumber(g, 12, 14, GameState.day % 31 + 1, 3, 116);
        Draw.drawSprite(g, Draw.screenWidth, 0, 110);
        Draw.drawNumber(g, Draw.screenWidth - 9, 11, Unit.kind0JoblessUnits.size(), 3, 116);
        // The right-hand column draws the homeless icon first when needed and steps down by the
        // icon image's width before the idle-building icon, the layout updateHover tests.
        if (Building.mainBuilding != null) {
            int y = Draw.getImageHeight(110);
            if (Unit.kind0HomelessUnits.size() > 0) {
                Draw.drawSprite(g, Draw.screenWidth, y, 114, 80);
                y += Draw.getImageWidth(114);
            }
            if (Building.idleBuildings.size() == 0) Draw.drawSprite(g, Draw.screenWidth, y, 114, 16473);
        }
        // The morale icon shows only with units present and morale below 30 or at least 90.
        int bx = Draw.screenWidth - Draw.getImageWidth(110);
        if (Unit.kind0AllUnits.size() > 0 && CommandCodec.morale < 30) Draw.drawSprite(g, bx, 0, 114, 64);
        else if (Unit.kind0AllUnits.size() > 0 && CommandCodec.morale >= 90) Draw.drawSprite(g, bx, 0, 114, 48);
        int x = Draw.getImageWidth(109) + Draw.getImageWidth(114);
        switch (GameState.weather) {
            case 0:
                Draw.drawSprite(g, x, 0, 114, 32);
                break;

            case 1:
                Draw.drawSprite(g, x, 0, 114, 16);
                break;

            case 2:
                Draw.drawSprite(g, x, 0, 114, 0);
                break;

            default:
                break;

        }

        if (CommandCodec.alertActive) Draw.drawSprite(g, Draw.getImageWidth(114), Draw.getImageHeight(109), 114, 96);
        Draw.drawSprite(g, 0, Draw.screenHeight, 149, 0);
        Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 149, 16501);
        // The corner images depend on the state group: -2, the ring and panels (2, 10 to 28), the
        // selection and confirmation states (3 to 9), and the rest.
        switch (stateId) {
            case -2:
                Draw.drawSprite(g, 0, Draw.screenHeight, 151, 16503);
                Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 151, 16504);
                break;

            case 2:
            case 10:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
                Draw.drawSprite(g, 0, Draw.screenHeight, 151, 5);
                Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 151, 16504);
                break;

            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                Draw.drawSprite(g, 0, Draw.screenHeight, 151, 16503);
                Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 151, 16502);
                break;

            default:
                // The left image is drawn every frame at speed below 2 and on alternate 100-unit
                // periods of HG.elapsedTime above that, so it blinks while the speed is above 1.
                if (GameState.speed < 2 || (GameState.speed > 1 &&
                        HG.elapsedTime / 100 % 2 == 0)) Draw.drawSprite(g, 0, Draw.screenHeight, 151, 16507);
                Draw.drawSprite(g, Draw.screenWidth, Draw.screenHeight, 151, 16506);
                break;

        }

        // State -2 draws only the panel and returns before any message; -1 draws nothing more.
        // State 0 falls into the default with message and edge cursor but no tile overlay.
        switch (stateId) {
            case -2:
                currentPanel.draw(g);
                return;

            case -1:
                break;

            case 1:
                // State 1 draws the tile overlay after the cursor, so the overlay sits on top.
                drawMessage(g);
                drawEdgeCursor(g);
                drawTileOverlay(g);
                return;

            case 2:
                drawCommandPanel(g);
                drawMessage(g);
                return;

            case 3: {
                // Shows the chosen type and level at the screen centre, with flags for whether
                // there is more than one type and whether the type has a level above 0. Its cost
                // row is drawn 18 pixels lower.
                PanelPainter.drawPanel(g,
                        Draw.screenWidth / 2,
                        Draw.screenHeight / 2,
                        buildTypes.get(selectedTypeIndex),
                        selectedBuildLevel,
                        buildTypes.count > 1,
                        buildMaxLevels.get(selectedTypeIndex) > 0);
                int[] cost = Board.costRow(buildTypes.get(selectedTypeIndex), selectedBuildLevel);
                PanelPainter.drawItemRowSkipEmpty(g, (Draw.screenWidth - PanelPainter.measureItemRow(cost)) / 2,
                        Draw.screenHeight / 2 + 18, cost);
                drawMessage(g);
                drawMessage(g);
                return;
            }

            case 4:
            case 6:
                // The canPlaceAt result is not used here; onKeyPressed checks it again before
                // place.
                activeMover.canPlaceAt(tileX, tileY);
                activeMover.drawPlacementMarker(g);
                drawEdgeCursor(g);
                drawMessage(g);
                return;

            case 5:
                // The flag tells whether there is more than one sub-object type to cycle through.
                PanelPainter.drawPanel(g,
                        Draw.screenWidth / 2,
                        Draw.screenHeight / 2,
                        subObjectTypes[subObjectCursor],
                        0,
                        subObjectTypes.length > 1,
                        false);
                drawMessage(g);
                return;

            case 7: {
                // Upgrade confirmation showing the next level and its cost row.
                PanelPainter.drawPanel(g,
                        Draw.screenWidth / 2,
                        Draw.screenHeight / 2,
                        selectedBuilding.typeId,
                        selectedBuilding.level + 1,
                        false,
                        false);
                int[] cost = Board.costRow(selectedBuilding.typeId, selectedBuilding.level + 1);
                PanelPainter.drawItemRowSkipEmpty(g, (Draw.screenWidth - PanelPainter.measureItemRow(cost)) / 2,
                        Draw.screenHeight / 2 + 18, cost);
                drawMessage(g);
                drawMessage(g);
                return;
            }

            case 8:
                drawMessage(g);
                return;

            case 9:
                drawMessage(g);
                return;

            case 10:
                drawSidePanel(g);
                drawMessage(g);
                return;

            case 21:
                drawCounterPanel(g);
                drawMessage(g);
                return;

            case 22:
                drawListPanel(g);
                drawMessage(g);
                return;

            case 23:
                drawUnitInfoPanel(g);
                drawMessage(g);
                return;

            case 24: {
                // State 24: residents for the building's level from Board.houseResidents, next to
                // its getValue count.
                int px = panelX + 8;
                int headerY = panelY;
                int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
                int footerY = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
                int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
                if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, selectedBuilding.level,
                        Board.maxLevel(selectedBuilding.typeId));
                PanelPainter.drawSegmentedBar(g, px, row1, 0x120000 | Board.houseResidents[selectedBuilding.level], false, 2);
                px += 39;
                PanelPainter.drawSegmentedBar(g, px, row1, 0x140000 | selectedBuilding.getValue(), false, 2);
                drawMenuItems(g, menuY);
                return;
            }

            case 25:
                drawMarketPanel(g);
                drawMessage(g);
                return;

            case 26:
                drawBuildPanel(g);
                drawMessage(g);
                return;

            case 27:
                drawResearchPanel(g);
                drawMessage(g);
                return;

            case 28: {
                // State 28: a single morale row against 100 below the header, then the menu strip.
                int px = panelX + 8;
                int headerY = panelY;
                int row1 = headerY + PanelPainter.drawHeader(g, panelX, headerY, panelWidth);
                int footerY = row1 + PanelPainter.drawRow(g, panelX, row1, panelWidth);
                int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
                if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, headerY, selectedBuilding.level,
                        Board.maxLevel(selectedBuilding.typeId));
                PanelPainter.drawIconWithLevel(g, px, row1, 1048576, false, 16472, true);
                px += 19;
                int barWidth = panelWidth - (px - panelX) - 6;
                PanelPainter.drawProgressBar(g, px, row1, 0x100000 | CommandCodec.morale, 100, false, barWidth);
                drawMenuItems(g, menuY);
                if (panelMode == 1 && selectedRow == 0) PanelPainter.drawArrows(g, panelX, row1, panelWidth);
                drawMessage(g);
                return;
            }

            case 29: {
                // State 29 draws one detail row, or two separated by a divider when the building
                // has capacity; these are the rows setState measured for panelWidth.
                if (selectedBuilding.getCapacity() == 0) {
                    int px = panelX + 8;
                    int innerWidth = panelWidth - 14;
                    int row1 = panelY + PanelPainter.drawHeader(g, panelX, panelY, panelWidth);
                    int footerY = row1 + PanelPainter.drawTextRow(g, panelX, row1, panelWidth);
                    int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
                    if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, panelY,
                            selectedBuilding.level, Board.maxLevel(selectedBuilding.typeId));
                    // A finished building shows Board's detail row for its level; an unfinished
                    // one shows its own itemRow, skipping empty entries.
                    if (selectedBuilding.isComplete()) {
                        PanelPainter.drawItemRow(g, px + (innerWidth - PanelPainter.measureItemRow(
                                        Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 0))) / 2, row1,
                                Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 0));
                    } else {
                        PanelPainter.drawItemRowSkipEmpty(g, px + (innerWidth -
                                PanelPainter.measureItemRow(selectedBuilding.itemRow)) / 2, row1, selectedBuilding.itemRow);
                    }
                    drawMenuItems(g, menuY);
                } else {
                    int px = panelX + 8;
                    int innerWidth = panelWidth - 14;
                    int row1 = panelY + PanelPainter.drawHeader(g, panelX, panelY, panelWidth);
                    int divider = row1 + PanelPainter.drawTextRow(g, panelX, row1, panelWidth);
                    int row2 = divider + PanelPainter.drawDivider(g, panelX, divider, panelWidth);
                    int footerY = row2 + PanelPainter.drawTextRow(g, panelX, row2, panelWidth);
                    int menuY = footerY + PanelPainter.drawFooter(g, panelX, footerY, panelWidth);
                    if (selectedBuilding != null) PanelPainter.drawStars(g, panelX + panelWidth - 6, panelY,
                            selectedBuilding.level, Board.maxLevel(selectedBuilding.typeId));
                    PanelPainter.drawItemRow(g, px + (innerWidth - PanelPainter.measureItemRow(
                                    Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 0))) / 2, row1,
                            Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 0));
                    PanelPainter.drawItemRow(g, panelX + 8 + (innerWidth - PanelPainter.measureItemRow(
                                    Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 1))) / 2, row2,
                            Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 1));
                    drawMenuItems(g, menuY);
                }
                drawMessage(g);
                return;
            }

            default:
                drawMessage(g);
                drawEdgeCursor(g);
                break;

        }

    }

    /**
     * Rebuilds buildTypes and buildMaxLevels from Board.isAvailable: for each type 0 to 14 it
     * records the highest available level from 2 down to 0 and skips types with none. Example: a
     * type available at levels 0 and 1 is added once with max level 1. The selection returns to
     * the first type at level 0.
     */
    private static void resetSelection() {
        buildTypes.clear();
        buildMaxLevels.clear();
        for (int i = 0; i < 15; i++) {
            for (int j = 2; j >= 0; j--) {
                if (Board.isAvailable(i, j)) {
                    buildTypes.add(i);
                    buildMaxLevels.add(j);
                    break;
                }
            }
        }

        selectedTypeIndex = 0;
        selectedBuildLevel = 0;
    }

    /**
     * Switches state and prepares it. The speed is forced to 1 outside the free states 0 and 1,
     * kept at least 1 inside them, and set to 0 for -2 and 25. Each panel state then sizes and
     * centres the panel, rebuilds the menu strip, and picks focus and message. Entering a state
     * again repeats this setup from scratch.
     */
    public static void setState(int newState) {
        // Recorded before any setup, so a nested setState from inside a case (as in case 3)
        // overwrites it with the state being entered.
        previousStateId = stateId;
        stateId = newState;
        if (newState != 0 && newState != 1) GameState.speed = 1;
        else GameState.speed = Math.max(1, GameState.speed);
        if (newState == -2 || newState == 25) GameState.speed = 0;
        switch (newState) {
            // Opening a queued panel drops every selection and placement reference, so nothing
            // chosen before it is still selected after it closes.
            case -2:
                messageShown = false;
                selectedBuilding = null;
                hoverObject = null;
                hoverTile = null;
                activeMover = null;
                subObjectOwner = null;
                return;

            case 0:
                // Unlike state 1, state 0 also clears the message.
                messageShown = false;
                currentPanel = null;
                activeMover = null;
                subObjectOwner = null;
                showMessage(null);
                break;

            case 1:
                // State 1 keeps the message that updateHover's pick has just shown.
                messageShown = false;
                currentPanel = null;
                activeMover = null;
                subObjectOwner = null;
                return;

            case 2:
                subMenuKind = 0;
                // The ring is drawn around the cursor, so the cursor is pulled in by one ring
                // image from each side. At the bottom it also reserves one image-115 height, plus
                // another when that image is shorter than the font.
                cursorX = Math.max(Draw.getImageWidth(117),
                        Math.min(cursorX, Draw.screenWidth - Draw.getImageWidth(117)));
                cursorY = Math.max(Draw.getImageHeight(117), Math.min(cursorY,
                        Draw.screenHeight -
                                Draw.getImageHeight(117) - Draw.getImageHeight(115) -
                                ((Draw.getImageHeight(115) <
                                        Draw.getFontHeight(1))
                                        ? Draw.getImageHeight(115) : 0)));
                showMessage(Strings.get(53));
                // Refreshing the build list here makes the ring's build option and its key reflect
                // current availability.
                resetSelection();
                SoundPlayer.play(35);
                return;

            case 3:
                SoundPlayer.play(37);
                resetSelection();
                showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                // If resetSelection found nothing, the state goes straight back to 0.
                if (buildTypes.size() == 0) {
                    setState(0);
                    return;
                }

                break;

            case 5:
                SoundPlayer.play(37);
                showMessage(Building.ofType(subObjectTypes[subObjectCursor], 0));
                return;

            case 7:
                SoundPlayer.play(37);
                showMessage(Building.ofType(selectedBuilding.typeId, selectedBuilding.level + 1));
                return;

            case 8:
                SoundPlayer.play(34);
                showMessage(Strings.get(selectedBuilding.isComplete() ? 78 : 77));
                return;

            case 9:
                SoundPlayer.play(34);
                showMessage(Strings.get(80));
                return;

            case 10:
                SoundPlayer.play(37);
                // State 10's menu: demolish (code 2), upgrade (code 0) only below the type's max
                // level, then codes 5 and 4. Images 161 or 162 mark whether getSelectedId acts on
                // the first two, and the cursor ends on code 4.
                panelWidth = 101;
                panelHeight = 80;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 2);
                if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                        selectedBuilding.level + 1)
                        ? 161
                        : 162, 0);
                addMenuItem(161, 5);
                addMenuItem(161, 4);
                selectedRow = 0;
                // A second row exists only when the building has both slots and capacity, matching
                // drawSidePanel.
                maxRow = (selectedBuilding.getSlots() > 0 && selectedBuilding.getCapacity() > 0)
                        ? 1
                        : 0;
                panelMode = 1;
                showMessage(getStateLabel());
                return;

            case 21:
                SoundPlayer.play(36);
                panelWidth = 101;
                panelHeight = 98;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                addMenuItem(161, 4);
                // Re-entering 21 from itself keeps the highlighted row.
                if (previousStateId != 21) selectedRow = 0;
                maxRow = 1;
                panelMode = 1;
                showMessage(getStateLabel());
                return;

            case 22:
                SoundPlayer.play(37);
                // Sizing example: 6 entries with maxRowsOnScreen 4 give 4 rows, maxScrollOffset
                // 108 - 72 + 9 = 45 and panelHeight 44 + 72 = 116. An empty list gives 0 rows and
                // a 44-pixel panel.
                visibleRowCount = Math.min(maxRowsOnScreen, stockList.size());
                maxScrollOffset = stockList.size() * 18 - visibleRowCount * 18;
                if (visibleRowCount == maxRowsOnScreen) maxScrollOffset += 9;
                panelWidth = 101;
                panelHeight = 44 + 18 * visibleRowCount;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                scrollOffset = 0;
                clearMenuItems();
                // With a selected building the menu offers demolish and upgrade; without one it
                // offers code 5, which opens state 23.
                if (selectedBuilding != null) {
                    addMenuItem(selectedBuilding.canDemolish()
                            ? 161
                            : 162, 2);
                    if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                            selectedBuilding.level + 1)
                            ? 161
                            : 162, 0);
                } else addMenuItem(161, 5);
                // Focus starts on the menu strip, on its last item, code 4.
                panelMode = 3;
                addMenuItem(161, 4);
                showMessage(getMenuItemLabel());
                return;

            case 23:
                SoundPlayer.play(37);
                panelWidth = 91;
                panelHeight = 98;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                // Without a selected building the menu offers code 5, which switches to the list
                // in state 22.
                if (selectedBuilding != null) {
                    if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                            selectedBuilding.level + 1)
                            ? 161
                            : 162, 0);
                } else addMenuItem(161, 5);
                addMenuItem(161, 4);
                panelMode = 3;
                showMessage(getMenuItemLabel());
                return;

            case 24:
                SoundPlayer.play(37);
                panelWidth = 91;
                panelHeight = 44;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 2);
                if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                        selectedBuilding.level + 1)
                        ? 161
                        : 162, 0);
                addMenuItem(161, 4);
                panelMode = 3;
                showMessage(getMenuItemLabel());
                return;

            case 25:
                SoundPlayer.play(37);
                // Same sizing as state 22 but from marketList; the panel is 135 wide, kept at
                // least 36 pixels narrower than the screen.
                visibleRowCount = Math.min(maxRowsOnScreen, marketList.size());
                maxScrollOffset = marketList.size() * 18 - visibleRowCount * 18;
                if (visibleRowCount == maxRowsOnScreen) maxScrollOffset += 9;
                panelWidth = 135;
                if (panelWidth > Draw.screenWidth - 36) panelWidth = Draw.screenWidth - 36;
                panelHeight = 44 + 18 * visibleRowCount;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                scrollOffset = 0;
                clearMenuItems();
                if (selectedBuilding != null) {
                    addMenuItem(selectedBuilding.canDemolish()
                            ? 161
                            : 162, 2);
                    if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                            selectedBuilding.level + 1)
                            ? 161
                            : 162, 0);
                }
                addMenuItem(161, 4);
                panelMode = 1;
                // The highlight starts at the middle visible row; an empty market gives -1.
                selectedRow = Math.min(marketList.size() - 1, scrollOffset / 18 + visibleRowCount / 2);
                showMessage(getStateLabel());
                return;

            case 26:
                SoundPlayer.play(37);
                panelWidth = 101;
                panelHeight = 80;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                // A building at its maxLevel field gets code 2, otherwise code 1, which the key
                // handler maps to state 9; in both cases the image follows canDemolish.
                if (selectedBuilding.level == selectedBuilding.maxLevel) addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 2);
                else addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 1);
                addMenuItem(161, 5);
                addMenuItem(161, 4);
                selectedRow = 0;
                maxRow = 0;
                panelMode = 1;
                showMessage(getStateLabel());
                return;

            case 27:
                SoundPlayer.play(37);
                panelWidth = 101;
                panelHeight = 80;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                if (selectedBuilding.level == selectedBuilding.maxLevel) addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 2);
                else addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 1);
                addMenuItem(161, 5);
                addMenuItem(161, 4);
                selectedRow = 0;
                maxRow = 0;
                panelMode = 1;
                showMessage(getStateLabel());
                return;

            case 28:
                SoundPlayer.play(37);
                panelWidth = 91;
                panelHeight = 44;
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                addMenuItem(selectedBuilding.canDemolish()
                        ? 161
                        : 162, 2);
                if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId)) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                        selectedBuilding.level + 1)
                        ? 161
                        : 162, 0);
                addMenuItem(161, 4);
                panelMode = 3;
                showMessage(getMenuItemLabel());
                return;

            case 29:
                SoundPlayer.play(37);
                maxScrollOffset = stockList.size() * 18 - visibleRowCount * 18;
                // Width is 14 pixels of padding plus the widest detail row, but at least half the
                // screen. A building without capacity gets one row in a 66-pixel panel, otherwise
                // two rows in 104.
                panelWidth = 14;
                if (selectedBuilding.getCapacity() == 0) {
                    panelHeight = 66;
                    if (selectedBuilding.isComplete()) panelWidth += PanelPainter.measureItemRow(Board.detailRow(selectedBuilding.typeId,
                            selectedBuilding.level, 0));
                    else panelWidth += PanelPainter.measureItemRow(selectedBuilding.itemRow);
                } else {
                    panelHeight = 104;
                    panelWidth += Math.max(PanelPainter.measureItemRow(
                                    Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 0)),
                            PanelPainter.measureItemRow(
                                    Board.detailRow(selectedBuilding.typeId, selectedBuilding.level, 1)));
                }
                panelWidth = Math.max(Draw.screenWidth / 2, panelWidth);
                panelX = (Draw.screenWidth - panelWidth) / 2;
                panelY = (Draw.screenHeight - panelHeight) / 2;
                clearMenuItems();
                if (selectedBuilding != null) {
                    addMenuItem(selectedBuilding.canDemolish()
                            ? 161
                            : 162, 2);
                    // Upgrade is offered only for finished buildings below their max level.
                    if (selectedBuilding.level < Board.maxLevel(selectedBuilding.typeId) && selectedBuilding.isComplete()) addMenuItem(Board.canAdvance(selectedBuilding.typeId,
                            selectedBuilding.level + 1)
                            ? 161
                            : 162, 0);
                }
                addMenuItem(161, 5);
                addMenuItem(161, 4);
                panelMode = 3;
                // The cursor starts on the second-to-last item, code 5.
                menuCursor = menuIds.size() - 2;
                showMessage(getMenuItemLabel());
                return;

            case 35:
                // Same clamp as state 2, but reserving two image-115 heights at the bottom.
                cursorX = Math.max(Draw.getImageWidth(117),
                        Math.min(cursorX, Draw.screenWidth - Draw.getImageWidth(117)));
                cursorY = Math.max(Draw.getImageHeight(117), Math.min(cursorY,
                        Draw.screenHeight -
                                Draw.getImageHeight(117) -
                                (Draw.getImageHeight(115) << 1) -
                                ((Draw.getImageHeight(115) < Draw.getFontHeight(1))
                                        ? Draw.getImageHeight(115) : 0)));
                return;

            case 36:
                // Caps the first queued panel's text box at a quarter of the screen height when it
                // is more than 40 pixels taller than that. Example: screen 320 gives a cap of 80;
                // height 130 becomes 80, while 110 stays.
                if (actionQueue.size() != 0) {
                    InfoPanel panel = (InfoPanel) actionQueue.elementAt(0);
                    panel.textBox.setHeight(panel.textBox.getHeight() - Draw.screenHeight / 4 > 40
                            ? Draw.screenHeight / 4
                            : panel.textBox.getHeight());
                    actionQueue.setElementAt(panel, 0);
                    return;
                }

                break;

            default:
                break;

        }

    }

    /**
     * Converts a screen point to tile coordinates by inverting the tile projection (world x = 32tx
     * + 32ty, y = 16ty - 16tx): x / 2 - y gives 32tx and x / 2 + y gives 32ty. The +32/+16 shift
     * adds half a tile before division. Example at camera 0: screen (128, 0) gives x 160, y 16,
     * col 64, row 96, tile (2, 3). Division rounds toward zero, so up to 31 pixels before tile 0
     * still give 0.
     */
    private static void updateTileFromScreen(int screenX, int screenY) {
        int x = screenX + (cameraX + 32);
        int y = screenY + (cameraY + 16);
        int col = x / 2 - y,
                row = x / 2 + y;
        tileX = col / 32;
        tileY = row / 32;
    }

    /**
     * Finds the tile range to draw from the four screen corners: top-right gives the largest x,
     * top-left the smallest y, bottom-left the smallest x and bottom-right the largest y, with one
     * extra tile on the last two. Each is clamped to the level, and tileX/tileY are left at the
     * bottom-right corner's tile.
     */
    public static void updateViewBounds() {
        updateTileFromScreen(Draw.screenWidth, 0);
        viewMaxX = Math.min(Math.max(tileX, 0), GameState.level.width - 1);
        updateTileFromScreen(0, 0);
        viewMinY = Math.min(Math.max(tileY, 0), GameState.level.height - 1);
        updateTileFromScreen(0, Draw.screenHeight);
        viewMinX = Math.min(Math.max(tileX - 1, 0), GameState.level.width - 1);
        updateTileFromScreen(Draw.screenWidth, Draw.screenHeight);
        viewMaxY = Math.min(Math.max(tileY + 1, 0), GameState.level.height - 1);
    }

    /**
     * Picks what is under the cursor, setting hoverTile, hoverObject and selectedBuilding and
     * showing the found item's name. Outside placement states it hit-tests sprite pixels on the
     * tiles in front of the cursor's tile, then the tile itself. If none hits, the object on the
     * cursor's tile is taken without a pixel test.
     */
    private static void updateHoveredTile() {
        selectedBuilding = null;
        hoverObject = null;
        hoverTile = null;
        int centerX = tileX, centerY = tileY;
        int leftX = tileX - 1, leftY = tileY;
        int belowX = tileX, belowY = tileY + 1;
        int diagonalX = tileX - 1, diagonalY = tileY + 1;
        // hoverTile is set only inside the level, which is what guards the array index in the
        // fallback below.
        if (tileX >= 0 && tileX < GameState.level.width && tileY >= 0 && tileY < GameState.level.height) hoverTile = GameState.level.tiles[tileX][tileY];
        switch (stateId) {
            case 4:
            case 6:
                break;

            default:
                // Objects in front may overlap the tile under the cursor
                if (tryPickTile(diagonalX, diagonalY)) return;

                if (tryPickTile(belowX, belowY)) return;

                if (tryPickTile(leftX, leftY)) return;

                if (tryPickTile(centerX, centerY)) return;

                break;

        }

        // Objects whose isSolid() is true are never picked; a picked object without a building
        // shows its own type's name.
        if (hoverTile != null && (hoverObject = GameState.level.objects[tileX][tileY]) != null && !hoverObject.isSolid()) {
            if (GameState.level.objects[tileX][tileY].building == null) {
                showMessage(Building.ofType(hoverObject.type, 0));
                return;
            }
            selectedBuilding = GameState.level.objects[tileX][tileY].building;
            // For a type 5 building, parts other than type 160 show the part's name instead of the
            // building's.
            if (selectedBuilding.typeId == 5 && hoverObject.type != 160) {
                showMessage(Building.ofType(hoverObject.type, 0));
                return;
            }
            showMessage(Building.ofType(selectedBuilding.typeId, selectedBuilding.level));
        }
    }

    /**
     * Tests whether the object on tile (tx, ty) covers the cursor. ax and ay are the tile's screen
     * position minus the cursor, passed to Draw.hitTest with the object's sprites. A hit sets
     * hoverObject and selectedBuilding as updateHoveredTile's fallback does and returns true;
     * out-of-level tiles return false.
     */
    private static boolean tryPickTile(int tx, int ty) {
        if (tx >= GameState.level.width || tx < 0 || ty >= GameState.level.height || ty < 0) return false;
        int ax = (tx << 5) + (ty << 5) - cameraX - cursorX;
        int ay = (ty << 4) - (tx << 4) - cameraY - cursorY;
        MapObject object;
        if ((object = GameState.level.objects[tx][ty]) != null && !object.isSolid()
                && Draw.hitTest(object.sprite, object.activeSprite, ax, ay)) {
            hoverObject = GameState.level.objects[tx][ty];
            if (GameState.level.objects[tx][ty].building == null) showMessage(Building.ofType(hoverObject.type, 0));
            else {
                selectedBuilding = GameState.level.objects[tx][ty].building;
                if (selectedBuilding.typeId == 5 && hoverObject.type != 160) showMessage(Building.ofType(hoverObject.type, 0));
                else showMessage(Building.ofType(selectedBuilding.typeId, selectedBuilding.level));
            }

            return true;
        }
        return false;
    }

    /**
     * Closes the current panel and opens the next one. The finished panel goes to
     * Scenario.applyResult, the front of actionQueue becomes currentPanel, its text box is capped,
     * it is started and the state becomes -2. With an empty queue the finished panel is still
     * passed on but stays current and the state is unchanged.
     */
    public static void advanceActionQueue() {
        // setState(0) and setState(1) clear currentPanel, so a panel reaches applyResult only when
        // this runs while it is still current.
        if (currentPanel != null) Scenario.applyResult(currentPanel);
        if (!actionQueue.isEmpty()) {
            currentPanel = (InfoPanel) actionQueue.firstElement();
            actionQueue.removeElementAt(0);
            // Same cap as setState's case 36 but on contentHeight: screen 320 and content 150 give
            // 80, while content 110 stays.
            if (currentPanel.textBox != null) currentPanel.textBox.setHeight((currentPanel.textBox.contentHeight -
                    Draw.screenHeight / 4 > 40)
                    ? (Draw.screenHeight / 4)
                    : currentPanel.textBox.contentHeight);
            currentPanel.start();
            setState(-2);
        }
    }

    /**
     * Appends a panel; update opens it once the state is 0 or 1 and earlier panels have been
     * taken.
     */
    public static void enqueueAction(InfoPanel panel) {
        actionQueue.addElement(panel);
    }

    /**
     * Handles a key press in the current state and returns true when it consumed the key. In free
     * and placement states keys 2, 3, 4 and 5 set inputDir to up, left, right and down and return
     * false; in menus they move the selection. Keys 6 and 7 confirm or act, and key 8 backs out of
     * the menu and panel states.
     */
    public static boolean onKeyPressed(int keyCode, boolean repeat) {
        inputDirX = 0;
        inputDirY = 0;
        // Auto-repeated keys are dropped unless mapKey gives a multiple of 100 or the state is one
        // where repeats are allowed: 0, 1, 4, 6 and 22.
        if (repeat && Resources.mapKey(keyCode) % 100 != 0) {
            switch (stateId) {
                case 0:
                case 1:
                case 4:
                case 6:
                case 22:
                    break;

                default:
                    return false;
            }
        }

        switch (stateId) {
            case -2:
                // In state -2 the open panel handles every key.
                return currentPanel.handleKey(keyCode);

            case -1:
                return false;

            case 2:
                // Directions only pick an option, each under the same condition drawCommandPanel
                // uses to show it; onCommandKey then opens it.
                switch (keyCode) {
                    case 2:
                        if (GameState.running && buildTypes.size() > 0) subMenuKind = 1;
                        break;

                    case 3:
                        if (Building.mainBuilding != null) subMenuKind = 3;
                        break;

                    case 4:
                        if (Building.mainBuilding != null) subMenuKind = 2;
                        break;

                    case 5:
                        if (Building.mainBuilding != null) subMenuKind = 4;
                        break;

                    case 6:
                    case 8:
                        setState(0);
                        return true;

                    case 7:
                        openDialog(new MenuList(2));
                        return true;

                    default:
                        break;

                }

                break;

            case 3:
                switch (keyCode) {
                    case 2:
                        // Up and down cycle the level between 0 and the type's max with
                        // wraparound; left and right cycle the type and reset the level to 0.
                        // Example: with 3 types, left from index 0 gives -1 + 3 = 2.
                        if (--selectedBuildLevel < 0) selectedBuildLevel = buildMaxLevels.get(selectedTypeIndex);
                        showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                        SoundPlayer.play(30);
                        return true;

                    case 3:
                        if (--selectedTypeIndex < 0) selectedTypeIndex += buildTypes.size();
                        selectedBuildLevel = 0;
                        showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                        SoundPlayer.play(30);
                        return true;

                    case 4:
                        selectedTypeIndex = ++selectedTypeIndex % buildTypes.size();
                        selectedBuildLevel = 0;
                        showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                        SoundPlayer.play(30);
                        return true;

                    case 5:
                        if (++selectedBuildLevel > buildMaxLevels.get(selectedTypeIndex)) selectedBuildLevel = 0;
                        showMessage(Building.ofType(buildTypes.get(selectedTypeIndex), selectedBuildLevel));
                        SoundPlayer.play(30);
                        return true;

                    case 6:
                    case 7:
                        // The chosen type and level become a new building attached to the cursor
                        // in state 4.
                        activeMover = Building.create(buildTypes.get(selectedTypeIndex), selectedBuildLevel, 0,
                                true);
                        setState(4);
                        SoundPlayer.play(35);
                        return true;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 4:
            case 6:
                switch (keyCode) {
                    case 2:
                        inputDirY = -1;
                        return false;

                    case 3:
                        inputDirX = -1;
                        return false;

                    case 4:
                        inputDirX = 1;
                        return false;

                    case 5:
                        inputDirY = 1;
                        return false;

                    case 6:
                    case 7:
                        // Placement uses the mover's own grid position, and place() returns
                        // whether more follows. If not, state 6 also places the owner and the
                        // chain ends; if so, the placed building becomes the owner and state 5
                        // offers its buildable types.
                        if (activeMover.canPlaceAt(activeMover.getGridX(), activeMover.getGridY())) {
                            boolean wantsMore = activeMover.place();
                            SoundPlayer.play(29);
                            if (!wantsMore) {
                                if (stateId == 6) {
                                    subObjectOwner.place();
                                    subObjectOwner = null;
                                } setState(0);
                            } else {
                                // A mover that is not a Building leaves the previous owner in
                                // place.
                                if (activeMover instanceof Building) subObjectOwner = (Building) activeMover;
                                subObjectTypes = subObjectOwner.getBuildableTypes();
                                setState(5);
                            }
                        }

                        return true;

                    case 8:
                        // Cancelling stops the owner's production, when there is one, before
                        // returning to state 0.
                        if (subObjectOwner != null) subObjectOwner.stopProduction();
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 5:
                if (Resources.mapKey(keyCode) % 100 != 0 && repeat) return false;
                switch (keyCode) {
                    case 3:
                        // Left and right wrap over subObjectTypes: with 3 types, left from 0 gives
                        // 2 and right from 2 gives 0.
                        if (--subObjectCursor < 0) subObjectCursor += subObjectTypes.length;
                        showMessage(Building.ofType(subObjectTypes[subObjectCursor], 0));
                        SoundPlayer.play(30);
                        return true;

                    case 4:
                        subObjectCursor = (subObjectCursor + 1) % subObjectTypes.length;
                        showMessage(Building.ofType(subObjectTypes[subObjectCursor], 0));
                        SoundPlayer.play(30);
                        return true;

                    case 6:
                    case 7:
                        // The owner creates the chosen sub-object, which becomes the mover for
                        // state 6.
                        activeMover = subObjectOwner.startUnit(subObjectTypes[subObjectCursor]);
                        setState(6);
                        SoundPlayer.play(35);
                        return true;

                    case 8:
                        subObjectOwner.stopProduction();
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 7:
                switch (keyCode) {
                    case 7: {
                        // startUpgrade's result picks the next step: false ends in state 0, and
                        // true makes selectedBuilding the owner and offers its buildable types,
                        // from the first, in state 5.
                        boolean placing = selectedBuilding.startUpgrade();
                        SoundPlayer.play(29);
                        if (!placing) {
                            if (stateId == 6) {
                                subObjectOwner.place();
                                subObjectOwner = null;
                            }
                            setState(0);
                        } else {
                            if (stateId != 6) subObjectCursor = 0;
                            subObjectTypes = (subObjectOwner = selectedBuilding).getBuildableTypes();
                            setState(5);
                        }

                        return true;
                    }

                    case 8:
                        // Cancel reopens the previous state through setState, so its panel, menu
                        // and focus are rebuilt rather than restored, and previousStateId becomes
                        // 7.
                        setState(previousStateId);
                        return true;

                    default:
                        break;

                }

                break;

            case 8:
                switch (keyCode) {
                    case 7:
                        SoundPlayer.play(31);
                        // Demolishing returns to the free state at once.
                        selectedBuilding.demolish();
                        setState(0);
                        return true;

                    case 8:
                        setState(previousStateId);
                        return true;

                    default:
                        break;

                }

                break;

            case 9:
                switch (keyCode) {
                    case 7:
                        SoundPlayer.play(31);
                        selectedBuilding.stopProduction();
                        setState(0);
                        return true;

                    case 8:
                        setState(previousStateId);
                        return true;

                    default:
                        break;

                }

                break;

            case 10:
            case 26:
            case 27:
                switch (keyCode) {
                    case 7:
                        // Key 7 opens the type's help page and only breaks, so it falls through to
                        // the mode handling, which ignores key 7, and the method returns false.
                        openDialog(new MenuList(helpScreenFor(selectedBuilding.typeId)));
                        break;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                // Menu mode: up focuses the last data row and down the first, left and right move
                // along the menu. Key 6 acts on the code: 0 opens state 7 (startUpgrade), 1 state
                // 9 (stopProduction), 2 state 8 (demolish), 4 closes, 5 opens state 29.
                if (panelMode == 3) {
                    switch (keyCode) {
                        case 2:
                            selectedRow = maxRow;
                            panelMode = 1;
                            showMessage(getStateLabel());
                            return true;

                        case 3:
                            selectPreviousMenuItem();
                            return true;

                        case 4:
                            selectNextMenuItem();
                            return true;

                        case 5:
                            selectedRow = 0;
                            panelMode = 1;
                            showMessage(getStateLabel());
                            return true;

                        case 6:
                            switch (getSelectedId()) {
                                case 0:
                                    setState(7);
                                    break;

                                case 1:
                                    setState(9);
                                    break;

                                case 2:
                                    setState(8);
                                    break;

                                case 4:
                                    setState(0);
                                    break;

                                case 5:
                                    setState(29);
                                    break;

                                default:
                                    break;

                            }

                            break;

                        default:
                            break;

                    }

                    break;
                }

                // Row mode: up and down move between rows and pass to the menu strip past either
                // end, landing on its last item.
                switch (keyCode) {
                    case 2:
                        if (selectedRow > 0) {
                            selectedRow--;
                            showMessage(getStateLabel());
                        } else {
                            panelMode = 3;
                            menuCursor = menuIds.size() - 1;
                            showMessage(getMenuItemLabel());
                        }

                        return true;

                    case 3:
                        // On the first row left calls queueUnit and right removeUnit then refresh.
                        // On the slot row left moves one from loaded to empty and right the
                        // reverse, each only while the counts allow. Example: 3 loaded, 1 empty,
                        // capacity 4: left calls moveSlot(2, 2).
                        if (selectedRow == 0) {
                            selectedBuilding.queueUnit();
                            SoundPlayer.play(30);
                        } else if (selectedBuilding.getLoaded() > 0 && selectedBuilding.getEmpty() < selectedBuilding.getCapacity()) {
                            selectedBuilding.moveSlot(selectedBuilding.getLoaded() - 1,
                                    selectedBuilding.getEmpty() + 1);
                            SoundPlayer.play(30);
                        }

                        return true;

                    case 4:
                        if (selectedRow == 0) {
                            selectedBuilding.removeUnit();
                            selectedBuilding.refresh();
                            SoundPlayer.play(30);
                        } else if (selectedBuilding.getEmpty() > 0 && selectedBuilding.getLoaded() < selectedBuilding.getSlots()) {
                            selectedBuilding.moveSlot(selectedBuilding.getLoaded() + 1,
                                    selectedBuilding.getEmpty() - 1);
                            SoundPlayer.play(30);
                        }

                        return true;

                    case 5:
                        if (selectedRow < maxRow) {
                            selectedRow++;
                            showMessage(getStateLabel());
                        } else {
                            panelMode = 3;
                            menuCursor = menuIds.size() - 1;
                            showMessage(getMenuItemLabel());
                        }

                        return true;

                    case 6:
                        panelMode = 3;
                        menuCursor = menuIds.size() - 1;
                        showMessage(getMenuItemLabel());
                        return true;

                    default:
                        break;

                }

                break;

            case 21:
                // Key 7 shows help and 8 closes; other keys follow the same focus rules as states
                // 10, 26 and 27, but in menu mode only code 4 acts.
                switch (keyCode) {
                    case 7:
                        openDialog(new MenuList(19));
                        return true;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        if (panelMode == 3) {
                            switch (keyCode) {
                                case 2:
                                    selectedRow = maxRow;
                                    panelMode = 1;
                                    showMessage(getStateLabel());
                                    return true;

                                case 3:
                                    selectPreviousMenuItem();
                                    return true;

                                case 4:
                                    selectNextMenuItem();
                                    return true;

                                case 5:
                                    selectedRow = 0;
                                    panelMode = 1;
                                    showMessage(getStateLabel());
                                    return true;

                                case 6:
                                    switch (getSelectedId()) {
                                        case 4:
                                            setState(0);
                                            break;

                                        default:
                                            break;

                                    }

                                    break;

                                default:
                                    break;

                            }

                            break;
                        }

                        switch (keyCode) {
                            case 2:
                                if (selectedRow > 0) {
                                    selectedRow--;
                                    showMessage(getStateLabel());
                                } else {
                                    panelMode = 3;
                                    menuCursor = menuIds.size() - 1;
                                    showMessage(getMenuItemLabel());
                                }

                                return true;

                            case 3:
                                // Left calls setPrimary(false) on the first row or
                                // setSecondary(false) on the second, only when a counter exists.
                                if (selectedRow == 0) {
                                    if (selectedBuilding.counter != null) {
                                        selectedBuilding.counter.setPrimary(false);
                                        SoundPlayer.play(30);
                                    }
                                } else if (selectedBuilding.counter != null) {
                                    selectedBuilding.counter.setSecondary(false);
                                    SoundPlayer.play(30);
                                }

                                return true;

                            case 4:
                                // Right creates the counter on first use; the first row needs a
                                // unit in kind3AllUnits and the second one in kind2AllUnits.
                                // Creating the counter from the second row also moves the
                                // highlight to it.
                                if (selectedRow == 0) {
                                    if (Unit.kind3AllUnits.size() > 0) {
                                        if (selectedBuilding.counter == null) selectedBuilding.counter = new Counter(selectedBuilding);
                                        selectedBuilding.counter.sendGuard();
                                        SoundPlayer.play(30);
                                    }
                                } else if (Unit.kind2AllUnits.size() > 0) {
                                    if (selectedBuilding.counter == null) {
                                        selectedBuilding.counter = new Counter(selectedBuilding);
                                        selectedBuilding.counter.sendSoldier();
                                        SoundPlayer.play(30);
                                        selectedRow = 1;
                                        showMessage(getStateLabel());
                                    } else selectedBuilding.counter.sendSoldier();
                                }

                                return true;

                            case 5:
                                if (selectedRow < maxRow) {
                                    selectedRow++;
                                    showMessage(getStateLabel());
                                } else {
                                    panelMode = 3;
                                    menuCursor = menuIds.size() - 1;
                                    showMessage(getMenuItemLabel());
                                }

                                return true;

                            case 6:
                                panelMode = 3;
                                menuCursor = menuIds.size() - 1;
                                showMessage(getMenuItemLabel());
                                return true;

                            default:
                                break;

                        }

                        break;

                }

                break;

            case 22:
                switch (keyCode) {
                    // Up and down scroll by scrollStep within 0 and maxScrollOffset and return
                    // false; left and right move through the menu.
                    case 2:
                        scrollOffset = Math.max(0, scrollOffset - scrollStep);
                        break;

                    case 3:
                        selectPreviousMenuItem();
                        return true;

                    case 4:
                        selectNextMenuItem();
                        return true;

                    case 5:
                        scrollOffset = Math.min(maxScrollOffset, scrollOffset + scrollStep);
                        break;

                    case 6:
                        // Code 5 switches to state 23 with no building selected and the cursor on
                        // its first item; -1 and any other code close.
                        switch (getSelectedId()) {
                            case 0:
                                setState(7);
                                break;

                            case 2:
                                setState(8);
                                break;

                            case 5:
                                selectedBuilding = null;
                                setState(23);
                                // Set after setState, which left the cursor on the last item.
                                menuCursor = 0;
                                showMessage(getMenuItemLabel());
                                break;

                            default:
                                setState(0);
                                break;

                        }

                        return true;

                    case 7:
                        openDialog(new MenuList(4));
                        return true;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 23:
                switch (keyCode) {
                    case 3:
                        selectPreviousMenuItem();
                        return true;

                    case 4:
                        selectNextMenuItem();
                        return true;

                    case 6:
                        // Key 6 acts only in menu mode, which setState sets for this state: code 0
                        // targets the main building for an upgrade, and code 5 opens the list in
                        // state 22.
                        if (panelMode == 3) {
                            switch (getSelectedId()) {
                                case 0:
                                    selectedBuilding = Building.mainBuilding;
                                    setState(7);
                                    break;

                                case 5:
                                    selectedBuilding = null;
                                    setState(22);
                                    menuCursor = 0;
                                    showMessage(getMenuItemLabel());
                                    break;

                                default:
                                    setState(0);
                                    break;

                            }
                        }

                        return true;

                    case 7:
                        openDialog(new MenuList(6));
                        // As in the building panels, key 7 breaks after opening help, so the
                        // method returns false.
                        break;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 24:
            case 28:
                switch (keyCode) {
                    case 3:
                        selectPreviousMenuItem();
                        return true;

                    case 4:
                        selectNextMenuItem();
                        return true;

                    case 6:
                        if (panelMode == 3) {
                            switch (getSelectedId()) {
                                case 0:
                                    setState(7);
                                    break;

                                case 2:
                                    setState(8);
                                    break;

                                default:
                                    setState(0);
                                    break;

                            }
                        }

                        return true;

                    case 7:
                        openDialog(new MenuList(helpScreenFor(selectedBuilding.typeId)));
                        break;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 25:
                // Menu mode: up returns focus to the middle visible row, and key 6 with code 2
                // opens the demolish confirmation while any other code closes.
                if (panelMode == 3) {
                    switch (keyCode) {
                        case 2:
                            panelMode = 1;
                            selectedRow = Math.min(marketList.size() - 1, scrollOffset / 18 + visibleRowCount / 2);
                            showMessage(getStateLabel());
                            break;

                        case 3:
                            selectPreviousMenuItem();
                            return true;

                        case 4:
                            selectNextMenuItem();
                            return true;

                        case 6:
                            switch (getSelectedId()) {
                                case 2:
                                    setState(8);
                                    break;

                                default:
                                    setState(0);
                                    break;

                            }

                            return true;

                        case 7:
                            openDialog(new MenuList(10));
                            return true;

                        case 8:
                            setState(0);
                            return true;

                        default:
                            break;

                    }

                    break;
                }

                // Row mode: up and down wrap over the list, left calls sell and right buy for the
                // highlighted entry, all returning false. Key 6 moves focus to the menu and sets
                // selectedRow to -1, which stops drawMarketPanel following a row.
                switch (keyCode) {
                    case 2:
                        if (--selectedRow < 0) selectedRow = marketList.size() - 1;
                        return false;

                    case 3:
                        CommandCodec.sell(marketList.get(selectedRow));
                        return false;

                    case 4:
                        CommandCodec.buy(marketList.get(selectedRow));
                        return false;

                    case 5:
                        if (++selectedRow > marketList.size() - 1) selectedRow = 0;
                        return false;

                    case 6:
                        selectedRow = -1;
                        panelMode = 3;
                        menuCursor = menuIds.size() - 1;
                        showMessage(getMenuItemLabel());
                        return true;

                    case 7:
                        openDialog(new MenuList(10));
                        return true;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            case 29:
                switch (keyCode) {
                    case 3:
                        selectPreviousMenuItem();
                        return true;

                    case 4:
                        selectNextMenuItem();
                        return true;

                    case 6:
                        if (panelMode == 3) {
                            switch (getSelectedId()) {
                                case 0:
                                    setState(7);
                                    break;

                                case 2:
                                    setState(8);
                                    break;

                                case 5:
                                    // Code 5 opens the building's own panel through
                                    // openContextMenu, then forces menu focus on that panel's
                                    // second-to-last item.
                                    openContextMenu();
                                    panelMode = 3;
                                    menuCursor = menuIds.size() - 2;
                                    showMessage(getMenuItemLabel());
                                    break;

                                default:
                                    setState(0);
                                    break;

                            }
                        }

                        return true;

                    case 7:
                        openDialog(new MenuList(helpScreenFor(selectedBuilding.typeId)));
                        break;

                    case 8:
                        setState(0);
                        return true;

                    default:
                        break;

                }

                break;

            default:
                // States without their own case land here; directions set inputDir for
                // updateMovement and return false.
                switch (keyCode) {
                    case 2:
                        inputDirY = -1;
                        return false;

                    case 3:
                        inputDirX = -1;
                        return false;

                    case 4:
                        inputDirX = 1;
                        return false;

                    case 5:
                        inputDirY = 1;
                        return false;

                    case 6:
                        // Confirming over the top-left HUD image ends the level. Elsewhere the
                        // cursor stops, the object under it is picked, and the picked building's
                        // panel opens, or the option ring when nothing is picked.
                        if (cursorX < Draw.getImageWidth(109) && cursorY < Draw.getImageHeight(109)) {
                            GameState.endLevel();
                            return true;
                        }
                        resetMotion();
                        messageShown = false;
                        updateHoveredTile();
                        if (hoverObject != null && selectedBuilding != null) {
                            if (selectedBuilding != null) openContextMenu();
                        } else setState(2);

                        return true;

                    case 7:
                        // Toggles the speed between 1 and 3; from 0 or any value other than 1 it
                        // becomes 1.
                        if (GameState.speed != 0 && GameState.speed == 1) GameState.speed = 3;
                        else GameState.speed = 1;
                        return true;

                    case 19:
                        GameState.endLevel();
                        return true;

                    case 20:
                        // Without a main building the camera goes to initLayout's start position.
                        // Otherwise it centres on the building: world position minus half the
                        // screen. Example: tile (3, 5) on a 240 by 320 screen gives cameraX 96 +
                        // 160 - 120 = 136 and cameraY 80 - 48 - 160 = -128.
                        if (Building.mainBuilding == null) {
                            cameraX = boundLeft;
                            cameraY = cornerBottom;
                        } else {
                            cameraX = (Building.mainBuilding.getGridX() << 5) +
                                    (Building.mainBuilding.getGridY() << 5) - Draw.screenWidth / 2;
                            cameraY = (Building.mainBuilding.getGridY() << 4) -
                                    (Building.mainBuilding.getGridX() << 4) - Draw.screenHeight / 2;
                        }

                        return true;

                    default:
                        break;

                }

                break;

        }

        return false;
    }

    /**
     * Handles the second key path: in state -2 the open panel's dismiss decides; in state 2 a
     * direction key opens the picked option; other states return false. With no option picked,
     * state 2 returns true without changing state.
     */
    public static boolean onCommandKey(int keyCode) {
        inputDirX = 0;
        inputDirY = 0;
        switch (stateId) {
            case -2:
                return currentPanel.dismiss();

            case 2:
                switch (keyCode) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        switch (subMenuKind) {
                            case 1:
                                setState(3);
                                break;

                            case 2:
                                // Code 2 opens the market when CommandCodec.isEnabled, otherwise
                                // the list.
                                setState(CommandCodec.isEnabled()
                                        ? 25
                                        : 22);
                                break;

                            case 3:
                                setState(23);
                                break;

                            case 4:
                                setState(0);
                                WorldState.buildPanel();
                                break;

                            default:
                                break;

                        }

                        return true;

                    default:
                        return false;

                }

            default:
                break;

        }

        return false;
    }

    /**
     * Sets the dialog's right command and label before handing it to HG.push.
     */
    private static void openDialog(MenuList menu) {
        menu.rightCommand = 4101;
        menu.rightLabel = 16504;
        HG.push(menu);
    }

    /**
     * Opens the panel for selectedBuilding, which must be non-null. An own-side building without a
     * counter gets state 26 while unfinished, else by type: 0 to 23, 1 to 22, 2 to 28, 3 to 24, 11
     * to 25, 12 to 27, others to 10. Other sides, or buildings with a counter, open state 21, but
     * only while a main building exists; otherwise the state is unchanged.
     */
    public static void openContextMenu() {
        if (selectedBuilding.side == 0 && selectedBuilding.counter == null) {
            if (!selectedBuilding.isComplete()) {
                setState(26);
                return;
            }
            switch (selectedBuilding.typeId) {
                case 0:
                    setState(23);
                    return;

                case 1:
                    setState(22);
                    return;

                case 2:
                    setState(28);
                    return;

                case 3:
                    setState(24);
                    return;

                case 11:
                    setState(25);
                    return;

                case 12:
                    setState(27);
                    return;

                default:
                    setState(10);
                    return;

            }
        }
        if (Building.mainBuilding != null) setState(21);
    }

    /**
     * Maps building types 0 to 14 to the MenuList page opened by key 7 in the building panels; any
     * other type gets page 22.
     */
    private static int helpScreenFor(int typeId) {
        switch (typeId) {
            case 0:
                return 28;

            case 1:
                return 27;

            case 2:
                return 26;

            case 3:
                return 32;

            case 4:
                return 24;

            case 5:
                return 35;

            case 6:
                return 37;

            case 7:
                return 33;

            case 8:
                return 34;

            case 9:
                return 25;

            case 10:
                return 29;

            case 11:
                return 30;

            case 12:
                return 23;

            case 13:
                return 36;

            case 14:
                return 38;

            default:
                return 22;

        }
    }

    /**
     * Selects a building from outside the map pick and opens its panel by the same rules as a
     * pick.
     */
    public static void setSelection(Building building) {
        selectedBuilding = building;
        openContextMenu();
    }

    /**
     * True only when the building is the selected one and the state is neither 0, 1 nor -1;
     * entering state -2 clears selectedBuilding.
     */
    public static boolean isSelected(Building building) {
        if (stateId != 0 && stateId != 1 && stateId != -1) {
            if (selectedBuilding == building) return true;
            return false;
        }
        return false;
    }

    /**
     * Computes camera bounds, input tuning and list row count for the current level and screen,
     * and places the camera. The bounds start as the world positions of tiles (W, 0), (0, 0), (0,
     * H) and (W, H). They are pulled in by fixed margins, widened when the map is under half the
     * screen, and shifted by the screen size because the camera is the screen's top-left corner.
     * It reads GameState.level and the screen size.
     */
    public static void initLayout() {
        int levelW = GameState.level.width;
        int levelH = GameState.level.height;
        // Example for a 10 by 10 map: (320, -160), (0, 0), (320, 160) and (640, 0), which the
        // margins below turn into (288, -192), (-42, 0), (288, 152) and (619, -16).
        boundLeft = (levelW << 6) / 2;
        boundTop = (levelW << 5) / -2;
        originX = 0;
        originY = 0;
        boundRight = (levelH << 6) / 2;
        boundBottom = (levelH << 5) / 2;
        cornerRight = boundRight + boundLeft;
        cornerBottom = boundBottom + boundTop;
        boundLeft = boundLeft - 32;
        boundTop = boundTop - 32;
        originX = originX - 42;
        boundRight = boundRight - 32;
        boundBottom = boundBottom - 8;
        cornerRight = cornerRight - 21;
        cornerBottom = cornerBottom - 16;
        // A vertical span under half the screen pushes the first and third corners apart. In the
        // example on a 320-pixel screen, 152 - 0 = 152 < 160, so shift 8 gives boundTop -200 and
        // boundBottom 160.
        if ((boundBottom - Math.max(boundTop, originY)) < (Draw.screenHeight / 2)) {
            int shift = Draw.screenHeight / 2 - (boundBottom - Math.max(originY, cornerBottom));
            boundTop = boundTop - shift;
            boundBottom = boundBottom + shift;
        }
        // Same horizontally: originX and cornerRight are pushed apart when the span is under half
        // the screen width.
        if ((cornerRight - Math.max(boundLeft, boundRight)) < (Draw.screenWidth / 2)) {
            int shift = Draw.screenWidth / 2 - (cornerRight - Math.max(boundLeft, boundRight));
            originX = originX - shift;
            cornerRight = cornerRight + shift;
        }
        // Converts corners to camera positions: the top and bottom corners sit half a width left,
        // the left and right corners half a height up, and the bottom corner's y a full height and
        // the right corner's x a full width back.
        boundLeft = boundLeft - Draw.screenWidth / 2;
        originY = originY - Draw.screenHeight / 2;
        boundRight = boundRight - Draw.screenWidth / 2;
        boundBottom = boundBottom - Draw.screenHeight;
        cornerRight = cornerRight - Draw.screenWidth;
        cornerBottom = cornerBottom - Draw.screenHeight / 2;

        // Edge lengths used to normalise the distances in update()
        edgeLengthTop = Math.sqrt((boundLeft - originX) * (boundLeft - originX) +
                (boundTop - originY) * (boundTop - originY));
        edgeLengthLeft = Math.sqrt((boundRight - originX) * (boundRight - originX) +
                (boundBottom - originY) * (boundBottom - originY));
        edgeLengthBottom = Math.sqrt((boundRight - cornerRight) * (boundRight - cornerRight) +
                (boundBottom - cornerBottom) * (boundBottom - cornerBottom));
        edgeLengthRight = Math.sqrt((boundLeft - cornerRight) * (boundLeft - cornerRight) +
                (boundTop - cornerBottom) *
                        (boundTop -
                                cornerBottom));
        cursorX = Draw.screenWidth / 4;
        cursorY = Draw.screenHeight / 4;
        // Speeds scale with the shorter screen side, each at least 1: 240 pixels give moveStep 16,
        // moveStepFast 3 and friction 8.
        moveStep = Math.max(1, Math.min(Draw.screenWidth, Draw.screenHeight) * 50 / 750);
        moveStepFast = Math.max(1, moveStep * 50 / 250);
        friction = Math.max(1, moveStep * 50 / 100);
        scrollStep = 9;
        // Rows fitting beside the HUD images and panel chrome, kept to 3 to 6. Example: screen
        // height 320 with a 20-pixel image 109 gives (320 - 94) / 18 = 12, capped to 6.
        maxRowsOnScreen = (Draw.screenHeight -
                (18 + (Draw.getImageHeight(109) << 1) + 36)) /
                18;
        maxRowsOnScreen = Math.min(maxRowsOnScreen, 6);
        maxRowsOnScreen = Math.max(maxRowsOnScreen, 3);
        // Without a main building the camera starts at (boundLeft, cornerBottom); otherwise it
        // centres on the main building as key 20 does.
        if (Building.mainBuilding == null) {
            cameraX = boundLeft;
            cameraY = cornerBottom;

        } else {
            cameraX = (Building.mainBuilding.getGridX() << 5) +
                    (Building.mainBuilding.getGridY() << 5) - Draw.screenWidth / 2;
            cameraY = (Building.mainBuilding.getGridY() << 4) -
                    (Building.mainBuilding.getGridX() << 4) - Draw.screenHeight / 2;
        }

    }

    /**
     * Stops the cursor at once; onKeyPressed calls it on confirm so the pick uses the cursor's
     * current position.
     */
    private static void resetMotion() {
        inputDirX = 0;
        velocityX = 0;
        inputDirY = 0;
        velocityY = 0;
    }

    /**
     * Returns to the free state with an empty queue and no hover, then rebuilds the stock and
     * market lists from Scenario. stateId is set to 0 before setState(0), so previousStateId
     * becomes 0 as well.
     */
    public static void reset() {
        stateId = 0;
        actionQueue.removeAllElements();
        currentPanel = null;
        setState(0);
        hoverObject = null;
        messageShown = false;
        hoverTile = null;
        showMessage(null);
        stockList = Scenario.buildStockList(); marketList = Scenario.buildMarketList();
    }

    /**
     * All members are static, so no instance is created.
     */
    private GameController() {
    }

}
