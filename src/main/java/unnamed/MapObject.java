package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Object that lives on a cell of the map grid and can grow, decay, or belong to a building.
 *
 * <p>Map objects decide where other objects may be placed and draw themselves either directly
 * or according to the state of their building.</p>
 */
public final class MapObject implements Cell {

	/** Discriminates the object variants. */
	public int type;

	/** Counter used for growth and decay; some types use it as a sprite id. */
	public int timer;

	/** Growing objects count up to this value. */
	private static final int RESOURCE_GROWTH_TICKS = 30;

	public int sprite;
	public int activeSprite;
	public int inactiveSprite;

	/** Per-object behavior bits. */
	public int flags;
	
	/** Optional animation drawn instead of, or on top of, the resting sprite. */
	public Animation animation;
	/**
	 * Integer.MIN_VALUE marks an object never tested by canPlaceAt, and isPlaced() and
	 * drawPlacementMarker() treat it as off the map.
	 */
	private int gridX = Integer.MIN_VALUE;
	private int gridY = Integer.MIN_VALUE;
	
	/** Optional building this object belongs to. */
	public Building building;
	
	/**
	 * Only types 16 and 112 are listed here, by place() and remove(). clearAll() empties both
	 * lists.
	 */
	private static Vector growing = new Vector(32, 16);
	private static Vector decaying = new Vector(16, 8);
	
	/** Advances growth and decay counters. */
	public static void tickAll()
	{
		// Growing objects count up by one per tick and stop at RESOURCE_GROWTH_TICKS.
		for (int i = 0; i < MapObject.growing.size(); ++i) {
			MapObject resource = ((MapObject) MapObject.growing.elementAt(i));
			if (resource.timer < RESOURCE_GROWTH_TICKS) {
				++resource.timer;
			}
		}
		// Decay only runs once the timer is zero or below: 0 becomes -6, then -12, which resets it
		// to 10. A positive timer is left as it is.
		for (int i = 0; i < MapObject.decaying.size(); ++i) {
			MapObject decay = (MapObject) MapObject.decaying.elementAt(i);
			if (decay.timer <= 0) {
				decay.timer -= 6;
			}
			if (decay.timer <= -10) {
				decay.timer = 10;
			}
		}
	}
	
	/** Draws the object according to its type and optional building state. */
	public final void draw(Graphics g, int x, int y)
	{
		switch (type) {
		case 16:
			// Below half the growth ticks (15) a different sprite is shown, one for timer 9 to 14
			// and another for 0 to 8. From 15 on the resting sprite is shown.
			if (timer < (RESOURCE_GROWTH_TICKS >> 1)) {
				if (timer > 8) {
					activeSprite = 0x4005;
				} else {
					activeSprite = 0x4006;
				}
			} else {
				activeSprite = inactiveSprite;
			}
			Draw.drawSprite(g, x, y, sprite, activeSprite);
			break;
		// These types draw nothing themselves; only the building part below is drawn.
		case 80:
		case 128:
		case 160:
			break;
		// Types 96, 112 and 192 return and skip the building drawing below.
		case 96:
			Draw.drawSprite(g, x, y, sprite, animation.frame);
			return;
		case 112:
			if (timer < 0) {
				// Timer -1 to -4 gives frame 0, and -5 or below gives frame 1, for example -6
				// gives 12 / 10 = 1.
				int frame = Math.min(1, Math.abs(timer << 1) / 10);
				sprite = 33;
				Draw.drawSprite(g, x, y, 33, activeSprite = frame + 0x4010);
				return;
			}
			if (timer > 0) {
				// Timer 1 to 4 gives frame 0, and 5 or above gives frame 1.
				int frame = Math.min(1, (timer << 1) / 10);
				sprite = 32;
				Draw.drawSprite(g, x, y, 32, activeSprite = frame + 0x400D);
				return;
			}
			sprite = 32;
			activeSprite = 0x400C;
			Draw.drawSprite(g, x, y, 32, 0x400C);
			return;
		case 144:
			Draw.drawSprite(g, x, y, 25);
			break;
		case 176:
			Draw.drawSprite(g, x, y, 43);
			break;
		case 192:
			Draw.drawSprite(g, x, y, sprite, activeSprite);
			if (animation != null) {
				// A frame of -1 marks a finished animation.
				if (animation.frame == -1) {
					animation.stop();
					animation = null;
					return;
				}
				// The timer serves as the sprite id of the overlay.
				Draw.drawSprite(g, x, y, timer, animation.frame);
			}
			return;
		default:
			if (animation != null) {
				Draw.drawSprite(g, x, y, sprite, animation.frame);
				break;
			}
			Draw.drawSprite(g, x, y, sprite, activeSprite);
			break;
 		}
		
		if (building == null) {
			return;
		}
		
		// Set on every draw, so only drawn objects mark their building visible.
		building.visible = true;
		if (!building.isReady()) {
			// An unready building is drawn with the timer as sprite id.
			Draw.drawSprite(g, x, y, timer, inactiveSprite);
		} else if ((animation != null) && (!building.hidden)) {
			Draw.drawSprite(g, x, y, sprite, activeSprite + animation.frame);
		} else {
			Draw.drawSprite(g, x, y, sprite, activeSprite);
		}
	}

	/** Draws the marker showing whether the object may be placed at its current position. */
	public final void drawPlacementMarker(Graphics g)
	{
		// The marker may show one cell outside the map, where canPlaceAt returns false and frame
		// 0x10 is drawn. An object never tested keeps Integer.MIN_VALUE and draws nothing.
		if ((gridX < -1) || (gridY < -1) || (gridX >= GameState.level.width + 1) || (gridY >= GameState.level.height + 1)) {
			return;
		}
		int frame = canPlaceAt(gridX, gridY) ? 0x0 : 0x10;
		// Same projection as the map paint, so cell (2, 3) is drawn at x = 160, y = 16 before the
		// camera offset.
		Draw.drawSprite(g, (gridX << 5) + (gridY << 5) - GameController.cameraX,
				(gridY << 4) - (gridX << 4) - GameController.cameraY, 26, frame);
	}

	/**
	 * Puts the object into its grid cell and into the growth or decay lists.
	 *
	 * @return the building's result for types 96 and 112, otherwise `false`
	 */
	public final boolean place()
	{
		// place() writes to the cell stored by the last canPlaceAt call, so canPlaceAt must run
		// first. It replaces whatever the cell held, and an object never tested still holds
		// Integer.MIN_VALUE, so the array access throws.
		GameState.level.objects[gridX][gridY] = this;

		switch (type) {
		case 16:
			MapObject.growing.addElement(this);
			return false;
		case 80:
		case 128:
			// A blocked tile under these types is swapped for a random mountain tile.
			if (GameState.level.tiles[gridX][gridY].isBlocked()) {
				GameState.level.tiles[gridX][gridY] = WorldMap.mountainTiles[Utils.randomInt(WorldMap.mountainTiles.length)];
			}
			return false;
		case 112:
			MapObject.decaying.addElement(this);
			// Types 96 and 112 need a building, or these calls throw. Type 112 is already listed
			// for decay before the call.
			return building.createAnimatedPlace(this);
		case 96:
			return building.createAnimatedPlace(this);
		}
		return false;
	}

	/** Removes the object from its registration lists and frees the grid cell. */
	public final void remove()
	{
		// Clears the cell at the stored position, whatever it holds now.
		GameState.level.objects[gridX][gridY] = null;

		switch (type) {
		case 16:
			MapObject.growing.removeElement(this);
			return;
		case 112:
			MapObject.decaying.removeElement(this);
			break;
		}
	}

	/**
	 * Stores the requested position and checks whether this object may stand there.
	 *
	 * @return `true` when this map object can be legally placed at the requested tile
	 */
	public final boolean canPlaceAt(int x, int y)
	{
		// The position is stored before any check, so a failed test still changes the object's
		// recorded position.
		gridX = x;
		gridY = y;

		if ((x < 0) || (y < 0) || (x >= GameState.level.width) || (y >= GameState.level.height)) {
			return false;
		}

		if (!GameState.level.freeBuild) {
			switch (type) {
			case 32:
			case 80:
			case 96:
			case 112:
			case 128:
			case 144:
			case 160:
				// Unless freeBuild is set, these types need a one-cell margin inside the map. They
				// also need no blocking object (flag 0x1) on the left (x - 1, y), lower (x, y + 1)
				// or diagonal (x - 1, y + 1) neighbour.
				if ((x < 1) || (y < 1) || (x >= GameState.level.width-1) || (y >= GameState.level.height-1)) {
					return false;
				}
				if ((x > 0) && (GameState.level.objects[x - 1][y] != null)
						&& GameState.level.objects[x - 1][y].isBlocking()) {
					return false;
				}
				if ((y < GameState.level.height - 1) && (GameState.level.objects[x][y + 1] != null)
						&& GameState.level.objects[x][y + 1].isBlocking()) {
					return false;
				}
				if ((x > 0) && (y < GameState.level.height - 1) && (GameState.level.objects[x - 1][y + 1] != null)
						&& GameState.level.objects[x - 1][y + 1].isBlocking()) {
					return false;
				}
				break;
			}
		}

		// A cell holding an object with the passable flag 0x2 counts as free.
		boolean isTaken = GameState.level.objects[x][y] != null && !GameState.level.objects[x][y].isPassable();

		switch (type) {
		case 128:
			// Type 128 reverses the default rule and needs a blocked tile.
			if (!isTaken && GameState.level.tiles[x][y].isBlocked()) {
				return true;
			}
			return false;
		case 144:
			// Type 144 may only stand on a cell holding a type-32 object, whether or not that cell
			// counts as taken.
			if (GameState.level.objects[x][y] != null && GameState.level.objects[x][y].type == 32) {
				return true;
			}
			return false;
		default:
			// Default rule: a free cell whose tile has flag 0x10 clear and is not blocked.
			if (!isTaken && ((GameState.level.tiles[x][y].flags & 0x10) == 0)
					&& !GameState.level.tiles[x][y].isBlocked()) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Serializes the object using a small tagged format that matches the loader.
	 *
	 * @param out output stream receiving the save-data bytes
	 */
	public final void save(DataOutputStream out) throws IOException
	{
		// Each record is a short type tag followed by that type's fields, which load() reads back
		// in the same order. Any other type writes only -1, which load() turns into null.
		switch (type) {
		case 16:
			out.writeShort(type);
			out.writeShort(timer);
			out.writeShort(inactiveSprite);
			return;
		case 32:
		case 192:
			out.writeShort(type);
			return;
		case 48:
			out.writeShort(type);
			out.writeBoolean(isSolid());
			return;
		case 64:
			out.writeShort(type);
			out.writeShort(activeSprite);
			return;
		}
		out.writeShort(-1);
	}

	/**
	 * Load the saved state of a map object.
	 *
	 * @param in input stream carrying the save-data
	 * @return reconstructed map object, or `null` for an unknown tag
	 */
	public static MapObject load(DataInputStream in) throws IOException
	{
		MapObject res = null;
		// A tag without a case, including -1, returns null and reads nothing more.
		switch (in.readShort()) {
		case 16:
			res = MapObject.createResource();
			res.timer = in.readShort();
			res.inactiveSprite = in.readShort();
			break;
		case 32:
			res = MapObject.createTree();
			break;
		case 48:
			boolean solid = in.readBoolean();
			res = new MapObject();
			res.type = 48;
			res.sprite = 28;
			res.activeSprite = 0x4009;
			// Flag 0x10 makes isSolid() true after loading and 0x8 makes isHidden() true. 0x20
			// marks the object active.
			res.flags |= solid ? 0x10 : 0x8;
			res.flags |= 0x20;
			break;
		case 64:
			int savedSprite = in.readShort();
			// The saved sprite only decides whether the object joins placedItems; both branches
			// set activeSprite to 0x4009.
			if (savedSprite == 0x4009 || savedSprite == 0x4009) {
				res = new MapObject();
				res.type = 64;
				res.sprite = 0x1d;
				res.activeSprite = 0x4009;
				res.flags |= 0x4;
				res.flags |= 0x20;
				GameState.level.placedItems.addElement(res);
				break;
			}
			
			res = new MapObject();
			res.type = 64;
			res.sprite = 0x1d;
			res.activeSprite = 0x4009;
			res.flags |= 0x4;
			res.flags |= 0x20;
			break;
		case 192:
			// A loaded player gets no closing animation.
			res = MapObject.createPlayer(true);
			break;
		}
		return res;
	}
 	
	public static MapObject createResource()
	{
		MapObject newRes = new MapObject();
		newRes.type = 16;
		newRes.timer = RESOURCE_GROWTH_TICKS; // Fully grown
		newRes.sprite = 24;
		newRes.activeSprite = Utils.coinFlip() ? 0x4003 : 0x4004;
		newRes.inactiveSprite = newRes.activeSprite;
		// Flag 0x1 makes the object block building placement next to it.
		newRes.flags |= 0x1;
		return newRes;
	}

	public static MapObject createTree()
	{
		MapObject newTree = new MapObject();
		newTree.type = 32;
		newTree.timer = Integer.MAX_VALUE;
		newTree.sprite = 25;
		newTree.activeSprite = Draw.spriteFor(Utils.randomInt(Draw.tileVariants(25, 3)));
		return newTree;
	}

	public static MapObject createMarker(Building building)
	{
		MapObject marker = new MapObject();
		marker.building = building;
		marker.type = 176;
		return marker;
	}
	
	public static MapObject createAnimated(Building building)
	{
		MapObject animated = new MapObject();
		animated.type = 96;
		animated.sprite = 34;
		animated.activeSprite = 0;
		animated.animation = new Animation(Animation.SEQUENCE_OPEN);
		animated.building = building;
		animated.timer = Integer.MAX_VALUE;
		return animated;
	}
	
	public static MapObject createTimed(Building building)
	{
		MapObject timed = new MapObject();
		timed.building = building;
		timed.type = 112;
		timed.timer = 0;
		timed.sprite = 32;
		timed.activeSprite = 0;
		return timed;
	}

	public static MapObject createHazard(Building building)
	{
		MapObject hazard = new MapObject();
		hazard.building = building;
		hazard.type = 128;
		return hazard;
	}
	
	public static MapObject createSeedling(Building building)
	{
		MapObject seedling = new MapObject();
		seedling.building = building;
		seedling.type = 144;
		return seedling;
	}
	
	public static MapObject createDecor(Building building)
	{
		MapObject decor = new MapObject();
		decor.building = building;
		decor.type = 160;
		return decor;
	}
	
	/** @param dontAnimate when `false`, the object gets a closing animation */
	public static MapObject createPlayer(boolean dontAnimate)
	{
		MapObject city = new MapObject();
		city.type = 192;
		city.sprite = 51;
		// Flag 0x2 lets canPlaceAt treat this cell as free.
		city.flags = 0x2;
		city.timer = 50;
		city.activeSprite = 0;
		if (!dontAnimate) {
			city.animation = new Animation();
			city.animation.play(Animation.SEQUENCE_CLOSE);
		}
		return city;
	}
	
	/**
	 * Creates the object standing on a building's site.
	 *
	 * @return a new site object for the given building
	 */
	public static MapObject createBuildingSite(Building building)
	{
		MapObject site = new MapObject();
		site.type = 80;
		site.building = building;
		switch (building.typeId) {
		case 0:
		case 12:
			// Sites of building types 0 and 12 block building placement next to them.
			site.flags |= 0x1;
			break;
		}
		return site;
	}

	/** Sets new sprite-ids to show on the map. */
	public final void setSpriteIds(int sprite, int activeSprite)
	{
		this.sprite = sprite;
		this.activeSprite = activeSprite;
	}

	public static void clearAll()
	{
		growing.removeAllElements();
		decaying.removeAllElements();
	}

	/**
	 * @return grid X position of the map object
	 */
	public final int getGridX()
	{
		return gridX;
	}

	/**
	 * @return grid Y position of the map object
	 */
	public final int getGridY()
	{
		return gridY;
	}
	 
	private boolean isBlocking()
	{
		if ((flags & 0x1) != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isActive()
	{
		if ((flags & 0x20) != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isHidden()
	{
		if ((flags & 0x8) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isSolid()
	{
		if ((flags & 0x10) != 0) {
			return true;
		}
		return false;
	}

	public final boolean isPassable()
	{
		if ((flags & 0x2) != 0) {
			return true;
		}
		return false;
	}
	
	public final boolean isPlaced()
	{
		if ((gridX < 0) || (gridX >= GameState.level.width) || (gridY < 0) || (gridY >= GameState.level.height)) {
			return false;
		}
		return GameState.level.objects[gridX][gridY] == this;
	}
	
	private MapObject() { }

}
