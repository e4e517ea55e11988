package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Map container holding the terrain tiles, placed objects and units of each grid cell.
 *
 * <p>A map is either generated from its kind or read back from a stream.</p>
 */
public final class WorldMap {

	public int kind;

	public int width;
	public int height;

	/** Skips the border and neighbour checks when placing objects. */
	public boolean freeBuild = false;
	/** Set when the map was read from a stream. */
	public boolean isLoaded = false;
	/** Stops the neighbours' balancing; nothing sets it. */
	public boolean paused = false;

	public int spawnRate;
	/** Number of forest objects to place during generation. */
	public int forestCount;
	/** Number of random positions averaged for each forest object; a negative value shifts the result by half the map. */
	public int gaussFactor;
	/** Number of single objects to place during generation. */
	public int itemCount;

	public int turn;
	public int maxSpawn;
	public int offsetX;
	public int offsetY;
	/** Per-cell terrain, objects and units. */
	public Tile[][] tiles;
	public MapObject[][] objects;
	public Unit[][] effects;
	
	/** Objects registered while loading the map. */
	public Vector placedItems;

	public static int forestSetting;
	public static int rockSetting;
	public static int neighbourSetting;
	
	private static Tile[] terrainTiles;
	private static Tile[] borderTiles;
	private static Tile[] blockedTiles;
	public static Tile[] mountainTiles; // non-private so that MapObject can put mountain tiles under placed objects.

	static {
		// The results are not used.
		Math.max(100, 50);
		Math.max(50, 50);
		Math.max(50, 50);
		Math.max(150, 50);
		Math.max(150, 50);
		Math.max(150, 50);
	}

	/**
	 * Tiles are shared instances created once, so every cell of a kind refers to the same Tile and
	 * changing its fields changes all those cells.
	 */
	private static void initTiles()
	{
		if (terrainTiles == null) {
			terrainTiles = new Tile[Draw.tileVariants(16, 3)];
			for (short i = 0; i < terrainTiles.length; ++i) {
				terrainTiles[i] = new Tile();
				terrainTiles[i].flags = 0;
				terrainTiles[i].baseSprite = 16;
				{
					terrainTiles[i].variantSprite = Draw.spriteFor(i);
				}
			}
		}
		if (borderTiles == null) {
			borderTiles = new Tile[1];
			borderTiles[0] = new Tile();
			// 48 is 0x30, and its 0x20 bit lets the loader pick the border tile.
			borderTiles[0].flags = 48;
			borderTiles[0].baseSprite = 18;
			borderTiles[0].variantSprite = 0;
		}
		if (blockedTiles == null) {
			blockedTiles = new Tile[1];
			blockedTiles[0] = new Tile();
			blockedTiles[0].baseSprite = 21;
			// 79 is 0x4F, and its low bits make the loader pick the blocked tile.
			blockedTiles[0].flags = 79;
			blockedTiles[0].variantSprite = 0;
		}
		if (mountainTiles == null) {
			mountainTiles = new Tile[Draw.tileVariants(17, 3)];
			for (short i = 0; i < mountainTiles.length; ++i) {
				mountainTiles[i] = new Tile();
				// Flag 0x40 lets the loader pick a mountain tile.
				mountainTiles[i].flags = 64;
				mountainTiles[i].baseSprite = 17;
				mountainTiles[i].variantSprite = Draw.spriteFor(i);
			}
		}
	}

	/** Places forest objects around averaged random positions, then single objects at random positions. */
	private void generateTerrain()
	{
		// A zero factor would divide by zero when averaging below.
		if (gaussFactor == 0) {
			throw new IllegalArgumentException("genForestsGaussFactor must not be zero!");
		}

		// Generate forest clusters.
		int cycles = 0;
		for (int i = 0; i < forestCount; ++i) {
			MapObject placeItem = MapObject.createResource();

			// Averaging several random positions gathers the objects around the middle.
			int gaussianRandomX = 0;
			int gaussianRandomY = 0;
			int loop;
			// With |gaussFactor| 3 and width 20, X is the mean of three values from 0 to 19, so it
			// falls near 9 more often than near the edges.
			for (loop = 0; loop < Math.abs(gaussFactor); ++loop) {
				gaussianRandomX += Utils.randomInt(width);
				gaussianRandomY += Utils.randomInt(height);
			}
			int coordinateX = gaussianRandomX / Math.abs(gaussFactor);
			int coordinateY = gaussianRandomY / Math.abs(gaussFactor);
			
			// A negative factor moves the cluster centre to the map edges. With width 20, x 4
			// becomes -6 and wraps to 14.
			if (gaussFactor < 0) {
				coordinateX -= width / 2;
				coordinateY -= height / 2;
				if (coordinateX < 0)
					coordinateX = width + coordinateX;
				if (coordinateY < 0)
					coordinateY = height + coordinateY;
			}

			if (placeItem.canPlaceAt(coordinateX, coordinateY)) {
				placeItem.canPlaceAt(coordinateX, coordinateY);
				placeItem.place();
				cycles = 0;
			} else {
				// A failed cell retries the same index. More than 100 failures in a row end the
				// loop with fewer objects placed.
				++cycles;
				if (cycles > 100) {
					break;
				}
				--i;
			}
		}
		
		
		// Place single objects at random positions.
		cycles = 0;
		// Trees use uniform positions with the same retry limit. Unless freeBuild is set, they
		// also need the one-cell margin.
		for (int i = 0; i < itemCount; ++i) {
			MapObject placeItem = MapObject.createTree();
			
			int coordinateX = Utils.randomInt(width);
			int coordinateY = Utils.randomInt(height);

			if (placeItem.canPlaceAt(coordinateX, coordinateY)) {
				placeItem.canPlaceAt(coordinateX, coordinateY);
				placeItem.place();
				cycles = 0;
			} else {
				++cycles;
				if (cycles > 100) {
					break;
				}
				--i;
			}
		}
	}

	public final void walk(Cell object)
	{
		walkToward(object, 0, 0, 0);
	}

	/**
	 * Places the object at a random free cell. With a target, up to movementRange extra samples
	 * pull the chosen position toward the target's cell.
	 * 
	 * @param movementRange number of extra samples taken per attempt
	 */
	public final void walkNear(Cell object, int movementRange, Cell target)
	{
		if (target != null) {
			walkToward(object, movementRange, target.getGridX(), target.getGridY());
		} else {
			walk(object);
		}
	}

	/**
	 * The first sample is kept unless a placeable extra sample is no farther from the target on
	 * both axes. With movementRange 0 the position is fully random and the target is ignored.
	 */
	private void walkToward(Cell object, int movementRange, int targetX, int targetY)
	{
		int attempts = 0;
		while (true) {
			int coordinateX = Utils.randomInt(width);
			int coordinateY = Utils.randomInt(height);
			for (int i = 0; i < Math.abs(movementRange); ++i) {
				int checkCoordinateX = Utils.randomInt(width);
				int checkCoordinateY = Utils.randomInt(height);
				// These trial calls overwrite the object's stored position; the check below stores
				// the chosen cell again before place().
				if (object.canPlaceAt(checkCoordinateX, checkCoordinateY)) {
					// Move closer to the target
					if (Math.abs(coordinateX - targetX) >= Math.abs(checkCoordinateX - targetX)
							&& Math.abs(coordinateY - targetY) >= Math.abs(checkCoordinateY - targetY)) {
						coordinateX = checkCoordinateX;
						coordinateY = checkCoordinateY;
					}
				}
			}

			if (object.canPlaceAt(coordinateX, coordinateY)) {
				object.place();
				attempts = 0;
			} else {
				// After more than 100 failed attempts the object stays unplaced, with the last
				// tested cell stored.
				++attempts;
				if (attempts > 100) {
					return;
				}
				continue;
			}
			break;
		}

	}
	
	/** Renders tiles, then objects and units of each visible cell, then buildings and the backdrop. */
	public final void paint(Graphics g)
	{
		// Buildings are advanced before the cells that read their state are drawn.
		Building.advanceAll();
		
		// Cells are painted from the top of the screen down so that lower cells overlap higher
		// ones, because screen y grows as i falls and as j rises. Both passes keep this order.
		for (int i = GameController.viewMaxX; i >= GameController.viewMinX; --i) {
			for (int j = GameController.viewMinY; j <= GameController.viewMaxY; ++j) {
				// Isometric projection: cell (2, 3) lands at x = 32 * 5 = 160, y = 16 * (3 - 2) =
				// 16 before the camera offset.
				int x = ((i << 5) + (j << 5)) - GameController.cameraX;
				int y = ((j << 4) - (i << 4)) - GameController.cameraY;
				// The ground layer is painted first so that objects and units are drawn above it.
				{
					Tile tile = tiles[i][j];
					Draw.drawSprite(g, x, y, tile.baseSprite, tile.variantSprite);
				}
			}
		}
		for (int i = GameController.viewMaxX; i >= GameController.viewMinX; --i) {
			for (int j = GameController.viewMinY; j <= GameController.viewMaxY; ++j) {
				int x = ((i << 5) + (j << 5)) - GameController.cameraX;
				int y = ((j << 4) - (i << 4)) - GameController.cameraY;

				{
					// Draw the cell's object before its units.
					if (objects[i][j] != null) {
						objects[i][j].draw(g, x, y);
					}

					// Sort the cell's units, then draw them in that order.
					effects[i][j] = Unit.sortByY(effects[i][j]);

					Unit unit = effects[i][j];
					while (unit != null) {
						unit.paint(g, x, y);
						unit = unit.nextUnit;
					}
				}
			}
		}
		// Buildings are drawn after all cells, above them, and the backdrop last.
		Building.drawAll(g);
		
		Backdrop.paintBackground(g);
	}

	/** Picks a random active building of the given type and level; type -1 matches every type but 0. */
	public static Building findBuilding(int type, int level)
	{
		Vector candidates = new Vector();
		int i;
		if (type != -1) {
			for (i = 0; i < Building.playerBuildings.size(); ++i) {
				Building building;
				if ((building = (Building) Building.playerBuildings.elementAt(i)).typeId == type
						&& building.level == level
						&& building.isReady()) {
					candidates.addElement(building);
				}
			}
		} else {
			for (i = 0; i < Building.playerBuildings.size(); ++i) {
				Building building;
				if ((building = (Building) Building.playerBuildings.elementAt(i)).typeId != 0
						&& building.level == level
						&& building.isReady()) {
					candidates.addElement(building);
				}
			}
		}
		if (candidates.size() > 0) {
			return (Building) candidates.elementAt(Utils.randomInt(candidates.size()));
		}
		return null;
	}

	/** Serializes level dimensions, terrain, and objects without a building. */
	public final void save(DataOutputStream out) throws IOException
	{
		// Written as signed bytes and read back with readByte, so kind must stay in -128..127 and
		// width and height in 1..127.
		out.writeByte(kind);
		out.writeByte(width);
		out.writeByte(height);
		for (int x = 0; x < tiles.length; ++x) {
			for (int y = 0; y < tiles[x].length; ++y) {
				// Only the flags are kept; the loader picks a fresh random variant for each tile.
				out.writeShort(tiles[x][y].flags);
			}
		}
		
		// Objects follow the tiles in the same x-then-y order the loader reads.
		for (int x = 0; x < objects.length; ++x) {
			for (int y = 0; y < objects[x].length; ++y) {
				// Objects attached to a building are not saved.
				if ((objects[x][y] == null) || (objects[x][y].building != null)) {
					out.writeShort(-1);
					continue;
				}
				objects[x][y].save(out);
			}
		}
	}

	/** Creates a new map of the given kind and generates its terrain. */
	public WorldMap(int kind) {
		// GameState.level must point to this map before generation, since canPlaceAt and place
		// read it.
		GameState.level = null;
		GameState.level = this;
		this.kind = kind;

		// Fills in the map size and generation values.
		Costs.apply(this);
		
		maxSpawn = Math.max(1, maxSpawn);

		// Initialise terrain and objects.
		tiles = new Tile[width][height];
		objects = new MapObject[width][height];
		effects = new Unit[width][height];
		placedItems = new Vector();

		initTiles();
		
		// Rows 0 and 1 form the border; the rest starts as plain terrain.
		for (int x = 0; x < width; ++x) {
			for (int y = 2; y < height; ++y) {
				tiles[x][y] = terrainTiles[0];
			}
			tiles[x][1] = blockedTiles[0];
			tiles[x][0] = borderTiles[0];
		}
		
		this.generateTerrain();
		Scenario.runOpenEndAI();
	}

	/** Reconstructs a level from serialized terrain and object data. */
	public WorldMap(DataInputStream in) throws IOException
	{
		GameState.level = null;

		this.isLoaded = true;

		// Set before the objects are read, since canPlaceAt and place use GameState.level.
		GameState.level = this;

		this.kind = in.readByte();
		this.freeBuild = this.kind == -1; // as Costs.apply set it for the new free-game map
		this.width = in.readByte();
		this.height = in.readByte();
		this.tiles = new Tile[this.width][this.height];
		this.objects = new MapObject[this.width][this.height];
		this.effects = new Unit[this.width][this.height];
		// Must exist before objects are read, since MapObject.load adds to it.
		this.placedItems = new Vector();
		
		initTiles();
		
		for (int xx = 0; xx < width; ++xx) {
			for (int yy = 0; yy < height; ++yy) {
				short tileFlags = in.readShort();
				// Tiles are rebuilt from their saved flags. Any of the low four bits gives the
				// blocked tile, then 0x40 a mountain, then 0x20 a border tile, otherwise plain
				// terrain. For example, the blocked flags 79 have low bits 15, and the border
				// flags 48 have 0x20 set and 0x40 clear.
				if ((tileFlags & 0xf) == 0) {
					if ((tileFlags & 0x40) != 0) {
						this.tiles[xx][yy] = mountainTiles[Utils.randomInt(mountainTiles.length)];
					} else if ((tileFlags & 0x20) == 0) {
						this.tiles[xx][yy] = terrainTiles[Utils.randomInt(terrainTiles.length)];
					} else {
						this.tiles[xx][yy] = borderTiles[Utils.randomInt(borderTiles.length)];
					}
				} else {
					this.tiles[xx][yy] = blockedTiles[0];
				}
			}
		}
		
		for (int xx = 0; xx < this.width; ++xx) {
			for (int yy = 0; yy < this.height; ++yy) {
				MapObject placedItem;
				if ((placedItem = MapObject.load(in)) != null) {
					// The result is ignored: the call only stores the position, so every loaded
					// object is placed even where the check would refuse it.
					placedItem.canPlaceAt(xx, yy);
					placedItem.place();
				}
			}
		}
		
	}

}
