/*
 * Simulates the map's workers. Each unit has one of five kinds (0 to 4), sits in static per-kind
 * vectors, and is advanced by each call of tickAll. A unit runs a script, an int array of packed
 * commands. In an idle or waiting state it fetches the current command, and executeCommand either
 * applies it at once (register arithmetic, jumps, bookkeeping) or starts a walk, a timed work pose
 * or a wait. When that walk or work ends, tick finishes the command and advanceScript steps the
 * index and picks the next state. setState ties every state to a sprite, an animation and a place
 * in the per-tile unit lists of GameState.level.effects, which sortByY orders and paint draws.
 * save and load keep only kind-0 building assignments and unit counts, then rebuild homes and jobs
 * from them.
 */
package unnamed;

import hg.HG;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Instances come only from create, which puts each unit into the vectors for its kind and
 * registers the matching CommandCodec opcode.
 */
public final class Unit {

	/**
	 * Sprite id passed to Draw.drawSprite; resetTask sets -1 while the unit is hidden.
	 */
	private int animationId;

	/**
	 * Chooses which static vectors hold the unit and which branch each per-kind switch takes; only
	 * values 0 to 4 are handled.
	 */
	public int kind;

	/**
	 * home is where a unit with no script walks back to and rests; target is the building whose
	 * entrance, occupant and type the script steps use.
	 */
	public Building home;
	public Building target;

	/**
	 * Only written and read by save and load in this class.
	 */
	public int variant;

	/**
	 * Goods field OR'd with a count, in the same packing as a command; zero means empty-handed,
	 * and paint draws the load when it is non-zero.
	 */
	int carrying;
	/**
	 * While non-zero, tick only counts it down and does nothing else.
	 */
	public int waitTicks;

	/**
	 * Map object that opcodes 0x04000000, 0x12000000 and 0x22000000 walk to or take goods from;
	 * setScript clears it.
	 */
	public MapObject resourceObject;

	/**
	 * Packed commands run in order; scriptIndex wraps to 0 after the last one in advanceScript.
	 */
	private int[] script;
	private int scriptIndex;
	// packed opcode, goods and amount of the current script step
	private int command;
	/**
	 * Numeric register of the script: set by the 0xA0000000 to 0xA4000000 arithmetic steps and by
	 * pickups, and tested by the 0xA6000000 and 0xA7000000 jumps.
	 */
	private int carried;
	/**
	 * Values 0 to 10; setState gives the look of each one and tick gives its behaviour.
	 */
	private int state;

	/**
	 * Reassigning the same array does nothing, so the current step continues. Otherwise a unit
	 * holding goods is first sent to deliver them. Its command becomes opcode 0x23000000 with the
	 * carried goods, and it walks to the target's entrance, or the main building's entrance if
	 * there is no target. The completion branch in tick then deposits the load. An empty-handed
	 * unit simply drops to state 0. The new script starts at step 0 once the unit is idle again.
	 */
	public final void setScript(int[] script)  {
		if (this.script == script) {
			return;
		}
		// Skips the redirect when a delivery is already under way, so a second script change
		// during the walk does not restart it.
		if (CommandCodec.getOpcode(command) != 0x23000000) {
		if (carrying != 0) {
			command = 0x23000000 | carrying;
			if (target != null) {
				if (target.entrance == null) {
					target.initEntrance();
				}
				waitTicks = 0;
				startMoveTo(target.entrance);
				// admit is called only when the old script's first step has goods field
				// 0x000F0000; the check uses the old array, which is why it comes before the
				// assignment below.
				if ((this.script != null) && (CommandCodec.goodsOf(this.script[0]) == 0x000F0000)) {
					target.admit(carrying);
				}
			} else {
				waitTicks = 0;
				startMoveTo(Building.mainBuilding.entrance);
			}
		} else {
			command = 0;
			setState(0);
		}
		}
		this.script = script;
		scriptIndex = 0;
		resourceObject = null;
	}

	/**
	 * Found path and the walk along it: pathIndex is the node being walked to, and pathDirection
	 * is +1 or -1 depending on which end of the path the walk started from.
	 */
	private Pathfinder path;
	private int pathDirection;
	private int pathIndex;
	/**
	 * Neighbour in the tile list that registerInGrid builds; null at the list head.
	 */
	private Unit prevUnit;

	// Intrusive unit occupancy list
	Unit nextUnit;

	/**
	 * Integer.MIN_VALUE in cellX means the unit is in no tile list; cellY is only meaningful while
	 * cellX holds a tile.
	 */
	private int cellX = Integer.MIN_VALUE;
	private int cellY = Integer.MIN_VALUE;

	/**
	 * Tile the unit is drawn from; the offsets below are pixels relative to that tile.
	 */
	private int tileX;
	private int tileY;
	/**
	 * Tile the current walking step ends on.
	 */
	private int stepEndX;
	private int stepEndY;
	private int offsetX;
	private int offsetY;
	/**
	 * advanceMovement moves offsetX and offsetY one notch per tick toward these.
	 */
	private int targetOffsetX;
	private int targetOffsetY;
	/**
	 * Vertical lift eased toward targetBob by one pixel per tick; it is -16 while walking between
	 * two tiles that are both unwalkable.
	 */
	private int bobOffset;
	private int targetBob;
	/**
	 * One of 0x00, 0x10, 0x20 or 0x30, added to the animation frame to pick a direction.
	 */
	private int facing;
	private Animation animator;

	/**
	 * Active lists are the ones tickAll runs for kinds 2 to 4. Idle lists hold kind-2 and kind-3
	 * units waiting for assignIdleKind2 or assignIdleKind3. The "All" lists hold every unit of a
	 * kind.
	 */
	public static Vector kind1Units;
	public static Vector kind0JoblessUnits;
	public static Vector kind0AllUnits;
	public static Vector kind0HomelessUnits;
	public static Vector kind2ActiveUnits;
	public static Vector kind2IdleUnits;
	public static Vector kind2AllUnits;
	public static Vector kind3ActiveUnits;
	public static Vector kind3IdleUnits;
	public static Vector kind3AllUnits;
	public static Vector kind4ActiveUnits;
	public static Vector kind4AllUnits;

	static {
  // Each Vector starts with room for 32 units and grows by 16.
  kind1Units = new Vector(32, 16);
  kind0JoblessUnits = new Vector(32, 16);
  kind0AllUnits = new Vector(32, 16);
  kind0HomelessUnits = new Vector(32, 16);
  kind2ActiveUnits = new Vector(32, 16);
  kind2IdleUnits = new Vector(32, 16);
  kind2AllUnits = new Vector(32, 16);
  kind3ActiveUnits = new Vector(32, 16);
  kind3IdleUnits = new Vector(32, 16);
  kind3AllUnits = new Vector(32, 16);
  kind4ActiveUnits = new Vector(32, 16);
  kind4AllUnits = new Vector(32, 16);
	}

	private Unit()  {
		animator = new Animation();
	}

	/**
	 * Removes the unit from every list of its kind and unregisters its opcode. A kind-2 or kind-3
	 * unit gives up its place in a side-0 home, and an idle unit is assigned at once to fill it. A
	 * kind-4 unit also leaves the waiting and boarded lists of its target's counter. Finally the
	 * animation stops and the unit leaves its tile list; home and target are left as they are.
	 */
	public final void destroy()  {
		switch (kind) {
		    case 0:
			kind0JoblessUnits.removeElement(this);
			kind0AllUnits.removeElement(this);
			kind0HomelessUnits.removeElement(this);
			CommandCodec.unregisterOpcode(0x00120000);
			break;
		    case 1:
			kind1Units.removeElement(this);
			CommandCodec.unregisterOpcode(0x00140000);
			break;
		    case 2:
			kind2ActiveUnits.removeElement(this);
			kind2IdleUnits.removeElement(this);
			kind2AllUnits.removeElement(this);
			CommandCodec.unregisterOpcode(0x000D0000);
			if ((home != null) && (home.side == 0)) {
				home.occupants--;
				assignIdleKind2();
			}
			break;
		    case 3:
			kind3ActiveUnits.removeElement(this);
			kind3IdleUnits.removeElement(this);
			kind3AllUnits.removeElement(this);
			CommandCodec.unregisterOpcode(0x000C0000);
			if ((home != null) && (home.side == 0)) {
				home.occupants--;
				assignIdleKind3();
			}
			break;
		    case 4:
			if ((home != null) && (home.side == 1)) {
				home.occupants--;
			}
			kind4ActiveUnits.removeElement(this);
			kind4AllUnits.removeElement(this);
			if ((target != null) && (target.counter != null)) {
				target.counter.waiting.removeElement(this);
				target.counter.boarded.removeElement(this);
			}
			CommandCodec.unregisterOpcode(0x00130000);
			break;
		}
		animator.stop();
		unregisterFromGrid();
	}

	/**
	 * Waits 2 to 15 ticks before the first step. State 7 is set after startPath, which sets state
	 * 2, so that arrival runs tick's counter handling instead of finishing a script command.
	 */
	public final void moveTo(Cell cell)  {
		waitTicks = Utils.randomRange(2,15);
		startPath(cell.getGridX(), cell.getGridY());
		setState(7);
	}

	/**
	 * Does not relink the unit in the grid; the next setState that calls registerInGrid uses the
	 * new tile.
	 */
	public final void setPosition(int x, int y)  {
		tileX = x;
		tileY = y;
		offsetX = 0;
		offsetY = 0;
	}

	/**
	 * Kinds 0, 2 and 3 start at the main building with no job: attachTo(null) puts them in their
	 * homeless or idle list. Kind 1 only joins its list. A kind-4 unit is registered only while
	 * neighbour buildings exist; otherwise it is returned but never ticked.
	 */
	public static Unit create(int kind)  {
		Unit unit = new Unit();
		unit.kind = kind;
		switch (kind) {
		    case 0:
			kind0AllUnits.addElement(unit);
			kind0JoblessUnits.addElement(unit);
			unit.attachTo(null);
			unit.setPosition(Building.mainBuilding.getGridX(),
					Building.mainBuilding.getGridY());
			CommandCodec.registerOpcode(0x00120000);
			break;
		    case 1:
			kind1Units.addElement(unit);
			CommandCodec.registerOpcode(0x00140000);
			break;
		    case 2:
			kind2ActiveUnits.addElement(unit);
			kind2AllUnits.addElement(unit);
			unit.attachTo(null);
			unit.setPosition(Building.mainBuilding.getGridX(),
					Building.mainBuilding.getGridY());
			// Event 8 for a new kind-2 unit and event 9 for kind 3; kinds 0, 1 and 4 trigger none.
			Scenario.triggerEvent(8);
			CommandCodec.registerOpcode(0x000D0000);
			break;
		    case 3:
			kind3ActiveUnits.addElement(unit);
			kind3AllUnits.addElement(unit);
			unit.attachTo(null);
			unit.setPosition(Building.mainBuilding.getGridX(),
					Building.mainBuilding.getGridY());
			Scenario.triggerEvent(9);
			CommandCodec.registerOpcode(0x000C0000);
			break;
		    case 4:
			if (Building.neighbourBuildings.size() > 0) {
				kind4ActiveUnits.addElement(unit);
				kind4AllUnits.addElement(unit);
				unit.attachTo(null);
				// attachTo(null) clears home before calling SimulationState.assign, so home is
				// non-null here only if that call set one.
				if (GameState.level.isLoaded && (unit.home != null)) {
					unit.setPosition(unit.home.gridX, unit.home.gridY);
				}
				CommandCodec.registerOpcode(0x00130000);
			}
			break;
		}
		return unit;
	}

	// Bulk creation helper
	public static void createMany(int kind, int count)  {
		// Each call goes through create, so every unit is listed and registered; a count of zero
		// or less creates none.
		for (int i = 0; i < count; i++) {
			create(kind);
		}
	}

	/**
	 * Side effects run before target is reassigned at the end, so setScript(null) below still sees
	 * the old target and a carried load goes to its entrance.
	 */
	public final void setTarget(Building building)  {
		switch (kind) {
		    case 0:
			if (target != null) {
				if (building == null) {
					// State 3 can move a working unit to a slot tile or add an offset, so it is
					// snapped back onto the old target's tile first.
					switch (state) {
					    case 3:
						this.tileX = target.getGridX();
						this.tileY = target.getGridY();
						this.offsetX = 0;
						this.offsetY = 0;
						break;
					}
					kind0JoblessUnits.addElement(this);
					setScript(null);
				}
			} else if ((target == null) && (building != null)) {
				kind0JoblessUnits.removeElement(this);
			}
			break;
		    case 1:
			// A kind-1 unit that loses its target is destroyed, not left idle.
			if (building == null) {
				destroy();
			}
			break;
		    case 4:
			// Requires home to be non-null. A kind-4 unit is reassigned unless its home is side 1
			// and has no counter.
			if ((building == null) && ((home.counter != null) || (home.side != 1))) {
				SimulationState.assign(this);
			}
			break;
		}
		target = building;
	}

	/**
	 * A unit resting hidden at home (state 1) is first set back to state 0, so it shows again and
	 * looks at its script on the next tick.
	 */
	public final void attachTo(Building building)  {
		if (state == 1) {
			setState(0);
		}
		switch (kind) {
		    case 0:
			if (building != null) {
				home = building;
				kind0HomelessUnits.removeElement(this);
			} else {
				if (!kind0HomelessUnits.contains(this)) {
					kind0HomelessUnits.addElement(this);
				}
				home = Building.mainBuilding;
			}
			break;
		    case 2:
			// occupants of the new home goes up, but the old home's count is only lowered on the
			// null branch below.
			if (building != null) {
				home = building;
				building.occupants++;
				kind2IdleUnits.removeElement(this);
			} else {
				if (home != null) {
					home.occupants--;
				}
				if (!kind2IdleUnits.contains(this)) {
					kind2IdleUnits.addElement(this);
				}
				home = Building.mainBuilding;
			}
			break;
		    case 3:
			if (building != null) {
				home = building;
				building.occupants++;
				kind3IdleUnits.removeElement(this);
			} else {
				if (home != null) {
					home.occupants--;
				}
				if (!kind3IdleUnits.contains(this)) {
					kind3IdleUnits.addElement(this);
				}
				home = Building.mainBuilding;
			}
			break;
		    case 4:
			// For kind 4 the old home is always released and the new one taken. A null building
			// hands the unit to SimulationState.assign.
			if (home != null) {
				home.occupants--;
			}
			home = building;
			if (building != null) {
				building.occupants++;
			} else {
				SimulationState.assign(this);
			}
			break;
		}
	}

	/**
	 * Kind 2 at its own home: 75 if home.getCount() is 0, else the speed table value for the
	 * home's type. Kind 2 at the main building or without a home: 50. Kind 3: 5. Kind 4: table
	 * value, or 0 with no home. Every other kind: 0.
	 */
	public final int getSpeed()  {
		switch (kind) {
		    case 2:
			if ((home != null) && (home != Building.mainBuilding)) {
				return (home.getCount() == 0) ? 75 : Costs.kind2Speeds[home.typeId];
			}
			return 50;
		    case 3:
			return 5;
		    case 4:
			return (home != null) ? Costs.kind4Speeds[home.typeId] : 0;
		}
		return 0;
	}

	/**
	 * state is stored before anything else, so later calls in this method see the new value. Each
	 * case sets sprite, animation, facing and grid membership. Work states (3 to 6) do not set
	 * waitTicks; executeCommand sets the duration around the call.
	 */
	public final void setState(int nextState)  {
		state = nextState;
		switch (nextState) {
		    case 0:
			switch (kind) {
			    case 0:
				registerInGrid();
				animationId = 191;
				animator.play(Animation.IDLE);
				facing = 0;
				return;
			    case 1:
				registerInGrid();
				animationId = 201;
				animator.play(Animation.IDLE);
				facing = 0;
				return;
			}
			// Kinds 2 to 4 have no idle sprite: resetTask unlinks them from the grid and drops any
			// load.
			resetTask();
			break;
		    case 1:
			// State 1 is hidden at home; resetTask also clears carrying.
			resetTask();
			break;
		    case 2:
		    case 7:
			registerInGrid();
			animator.play(Animation.WALK);
			updateFacing();
			switch (kind) {
			    case 0:
				// A loaded kind-0 or kind-1 unit walks with a separate sprite.
				animationId = (carrying == 0) ? 192 : 193;
				return;
			    case 1:
				animationId = (carrying == 0) ? 202 : 203;
				return;
			    case 2:
				animationId = 206;
				return;
			    case 3:
				animationId = 207;
				return;
			    case 4:
				animationId = 208;
				return;
			}
			break;
		    case 3:
			registerInGrid();
			animator.play(Animation.WORK);
			facing = 0;
			if (kind == 0) {
				// Needs a non-null target. The pose and the fixed pixel offsets depend on the
				// building type.
				switch (target.typeId) {
				    case 4:
					resetTask();
					// Type 4 hides the worker and plays the slot animation of the building
					// instead.
					target.slots[0].animator.play(Animation.SLOT_ACTIVE);
					return;
				    case 6:
					animationId = 196;
					offsetX = 10;
					offsetY = -8;
					return;
				    case 7:
					animator.play(Animation.WORK_HEAVY);
					animationId = 198;
					offsetX = 10;
					offsetY = -9;
					Backdrop.scheduleEvent(HG.elapsedTime, 12);
					return;
				    case 8:
					// Unlinked first because the tile may change to the slot. If the slot has no
					// coordinates, the unit stays out of the tile lists and so is not drawn.
					unregisterFromGrid();
					animator.play(Animation.WORK_AT_SLOT);
					animationId = 197;
					Pathfinder.reserveSlot(target);
					if ((target.slots[0].gridX == -1) || (target.slots[0].gridY == -1)) {
						return;
					}
					tileX = target.slots[0].gridX;
					tileY = target.slots[0].gridY;
					// Random horizontal spread from -10 to 10 so several workers at one slot do
					// not overlap exactly.
					offsetX = Utils.randomRange(-10,10);
					offsetY = -8;
					registerInGrid();
					return;
				    case 9:
					animationId = 195;
					Backdrop.scheduleEvent(HG.elapsedTime, 13);
					// Spread only when the building has more than one unit.
					if (target.getCount() > 1) {
						randomizeOffset();
					}
					return;
				    case 10:
					animator.play(Animation.WORK_HEAVY);
					animationId = 198;
					Backdrop.scheduleEvent(HG.elapsedTime, 19);
					randomizeOffset();
					return;
				    case 12:
					animator.play(Animation.WORK_ALT);
					resetTask();
					return;
				    case 13:
					animationId = 194;
					return;
				}
				// Other building types use the default work sprite.
				animationId = 194;
				return;
			}
			resetTask();
			return;
		    case 4:
			registerInGrid();
			animator.play(Animation.WORK);
			facing = 0;
			// resourceObject must be set, normally by opcode 0x04000000; type 16 gets the heavy
			// pose.
			switch (resourceObject.type) {
			    case 16:
				animator.play(Animation.WORK_HEAVY);
				animationId = 198;
				Backdrop.scheduleEvent(HG.elapsedTime, 24);
				randomizeOffset();
				return;
			}
			animationId = 194;
			return;
		    case 5:
			registerInGrid();
			// An empty goods field picks the light carrying pose, any goods the heavy one.
			if (CommandCodec.goodsOf(carrying) == 0) {
				animator.play(Animation.WORK);
				animationId = 195;
				Backdrop.scheduleEvent(HG.elapsedTime, 13);
			} else {
				animator.play(Animation.WORK_HEAVY);
				animationId = 198;
				Backdrop.scheduleEvent(HG.elapsedTime, 12);
			}
			randomizeOffset();
			facing = 0;
			return;
		    case 6:
			registerInGrid();
			if (kind == 1) {
				animationId = 204;
			} else {
				animationId = 194;
			}
			animator.play(Animation.WORK);
			facing = 0;
			return;
		    case 9:
			registerInGrid();
			// Rest time falls as morale rises: morale 40 gives (100 - 40) * 30 / 100 = 18 ticks,
			// and morale 100 gives 0.
			waitTicks = (100 - CommandCodec.morale) * 30 / 100;
			if (kind == 0) {
				animationId = 199;
				animator.play(Animation.REST);
				facing = 0;
			} else {
				resetTask();
			}
			return;
		    case 10:
			registerInGrid();
			// Default wait of 7 ticks; several callers overwrite waitTicks right after.
			waitTicks = 7;
			animator.play(Animation.WAIT);
			facing = 0;
			randomizeOffset();
			if (kind == 0) {
				animationId = 200;
			} else {
				animationId = 205;
			}
		}
	}

	/**
	 * Only applied while offsetX is 0, so a unit already shifted keeps its place.
	 */
	private void randomizeOffset()  {
		if (offsetX == 0) {
			// offsetY is minus a random number from 1 to 8, and offsetX becomes twice offsetY. For
			// a draw of 3: offsetY = -3 and offsetX = (-6) / 2 << 1 = -6.
			offsetY = -Utils.randomRange(1,8);
			offsetX = (offsetY << 1) / 2 << 1;
			// A coin flip may mirror the shift unless the tile is blocking; a passable tile then
			// forces the shift positive.
			if (!GameState.level.tiles[tileX][tileY].isBlocking() && Utils.coinFlip()) {
				offsetX = -offsetX;
			}
			if (GameState.level.tiles[tileX][tileY].isPassable() && (offsetX < 0)) {
				offsetX = -offsetX;
			}
		}
	}

	/**
	 * Only active kind-2, kind-3 and kind-4 units are ticked; idle ones wait for a building. Each
	 * loop re-reads size(), so a unit hired during the kind-0 loop is ticked in the kind-2 loop of
	 * the same pass.
	 */
	public static void tickAll()  {
		for (int i = 0; i < kind0AllUnits.size(); i++) {
			((Unit) kind0AllUnits.elementAt(i)).tick();
		}
		for (int i = 0; i < kind1Units.size(); i++) {
			((Unit) kind1Units.elementAt(i)).tick();
		}
		for (int i = 0; i < kind2ActiveUnits.size(); i++) {
			((Unit) kind2ActiveUnits.elementAt(i)).tick();
		}
		for (int i = 0; i < kind3ActiveUnits.size(); i++) {
			((Unit) kind3ActiveUnits.elementAt(i)).tick();
		}
		for (int i = 0; i < kind4ActiveUnits.size(); i++) {
			((Unit) kind4ActiveUnits.elementAt(i)).tick();
		}
	}

	/**
	 * A wait of 3 returns on the first two calls and acts on the third. A negative value is
	 * decremented and then reset to 0, so the unit acts at once.
	 */
	private void tick()  {
		if (waitTicks != 0) {
			waitTicks--;
			if (waitTicks > 0) {
				return;
			} else {
				waitTicks = 0;
			}
		}
		// States 0, 9 and 10 fetch the step at scriptIndex. State 1 stays hidden until a script
		// exists. States 2 and 7 walk. States 3 to 6 are timed work that ends here once the wait
		// has run out. Every other state, such as 8, does nothing.
		switch (state) {
		    case 0:
		    case 9:
		    case 10:
			if (script != null) {
				command = script[scriptIndex];
				executeCommand();
				return;
			}
			// With no script the unit walks home and then rests hidden on the home tile; home must
			// be set.
			if ((tileX == home.getGridX()) && (tileY == home.getGridY())) {
				setState(1);
				return;
			}
			startMoveTo(home);
			return;
		    case 1:
			if (script != null) {
				setState(0);
				command = script[scriptIndex];
				executeCommand();
			}
			return;
		    case 2:
			// When the walk is over, control falls through to finishing the command.
			if (advanceMovement()) {
				break;
			}
			return;
		    case 3:
		    case 4:
		    case 5:
		    case 6:
			break;
		    case 7:
			if (advanceMovement()) {
				// A walk started by moveTo ends at a counter: the counter is told, and state 8
				// leaves the unit alone in tick.
				if ((target != null) && (target.counter != null)) {
					target.counter.onArrive(this);
					setState(8);
					return;
				}
				setState(0);
			}
			return;
		    default:
			return;
		}
		// the step's walk or work is over: finish the current command
		if (command != 0) {
			int opcode = CommandCodec.getOpcode(command);
			int goods = CommandCodec.goodsOf(command);
			int amount = CommandCodec.countOf(command);
			if (target != null) {
				if (target.entrance == null) {
					target.initEntrance();
				}
				if (target.occupant == null) {
					target.initOccupant();
				}
			}
			switch (opcode) {
			    // If the unit stopped short of the entrance, for example because no path was
			    // found, the walk is started again; the step is only complete on the entrance
			    // tile.
			    case 0x01000000:
				if ((target.entrance.getGridX() == tileX)
						&& (target.entrance.getGridY() == tileY)) {
					break;
				}
				startMoveTo(target.entrance);
				return;
			    case 0x05000000:
				// With no occupant the step gives up. scriptIndex is set to 0, and advanceScript
				// below then reads step 0 and leaves the index at 1.
				if (target.occupant == null) {
					scriptIndex = 0;
					break;
				}
				if ((target.occupant.getGridX() == tileX)
						&& (target.occupant.getGridY() == tileY)) {
					break;
				}
				startMoveTo(target.occupant);
				return;
			    case 0x10000000:
			    case 0x11000000:
			    case 0x12000000:
			    case 0x30000000:
			    case 0x31000000:
				// These pickup steps end at the target, where the load is handed over, so carrying
				// is cleared.
				carrying = 0;
				break;
			    case 0x20000000: {
				// If nothing fit, the unit waits in state 10 with bubble 0x4055. The index is not
				// advanced, so the whole step, walk included, is executed again after the wait. A
				// partial deposit still empties the hands but shows bubble 0x4054.
				int taken = CommandCodec.deposit(goods, amount);
				if (taken == 0) {
					setState(10);
					waitTicks = Utils.randomRange(2,15);
					target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4055);
					return;
				}
				carrying = 0;
				if (taken < amount) {
					target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4054);
				}
				break;
			    }
			    case 0x21000000:
			    case 0x22000000: {
				// carried is reduced by the count in the hand and kept at 0 or above: carried 5
				// with a hand of 3 leaves 2.
				carried -= CommandCodec.countOf(carrying);
				carried = Math.max(carried, 0);
				int taken = CommandCodec.deposit(goods,
						CommandCodec.countOf(carrying));
				// Only waitTicks is set and the state stays 2. When the wait ends, advanceMovement
				// reports arrival again, because the path is cleared, and this deposit runs once
				// more.
				if (taken == 0) {
					waitTicks = Utils.randomRange(2,15);
					target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4055);
					return;
				}
				carrying = 0;
				if (taken < amount) {
					target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4054);
				}
				break;
			    }
			    case 0x23000000:
				// Finishes the delivery set up by setScript: whatever fits is deposited and the
				// rest of the load is dropped.
				CommandCodec.deposit(goods, amount);
				carrying = 0;
				break;
			    case 0x40000000:
				// Ends a work pose at the target: the unit is put back on the target tile with a
				// small fixed offset in place of the work offsets.
				if ((tileX == target.getGridX()) && (tileY == target.getGridY())) {
					break;
				}
				tileX = target.getGridX();
				tileY = target.getGridY();
				offsetX = -2;
				offsetY = -1;
				break;
			    case 0x42000000:
				// Hands the register value, not the packed load, to the target.
				target.receive(carried);
				carrying = 0;
				break;
			}
		}
		// Every completed or dropped step ends here, which also picks the next state.
		advanceScript();
	}

	/**
	 * Steps that take no time break to advanceScript at the end. Walks return right after
	 * startMoveTo, so tick completes them on arrival. Steps that must wait set waitTicks and
	 * return without advancing, so the same step is executed again later.
	 */
	private void executeCommand()  {
		int opcode = CommandCodec.getOpcode(command);
		int goods = CommandCodec.goodsOf(command);
		int amount = CommandCodec.countOf(command);
		if (target != null) {
			if (target.entrance == null) {
				target.initEntrance();
			}
			if (target.occupant == null) {
				target.initOccupant();
			}
		}
		switch (opcode) {
		    // Register steps use amount as the operand.
		    case 0xA0000000:
			carried = amount;
			break;
		    case 0xA1000000:
			carried += amount;
			break;
		    case 0xA2000000:
			carried = Math.max(carried - amount, 0);
			break;
		    case 0xA3000000:
			carried *= amount;
			break;
		    case 0xA4000000:
			carried /= amount;
			break;
		    case 0xA5000000:
			// Jumps set scriptIndex to amount and return with the state unchanged, so the step
			// they point to runs on the next tick.
			scriptIndex = amount;
			return;
		    case 0xA6000000:
			// Jumps when the register is non-zero; otherwise it moves on.
			if (carried != 0) {
				scriptIndex = amount;
				return;
			}
			advanceScript();
			return;
		    case 0xA7000000:
			// Jumps when the register is zero.
			if (carried == 0) {
				scriptIndex = amount;
				return;
			}
			advanceScript();
			return;
		    case 0xF0000000:
			// Pauses in state 0 for 2 to 15 ticks and then advances; advanceScript's own state
			// choice follows.
			setState(0);
			waitTicks = Utils.randomRange(2,15);
			break;
		    case 0xF1000000:
			// The index moves on before the unit hides at home for 100 to 140 ticks, so the next
			// step runs when it wakes. For kind 1, each tile of distance from target to occupant
			// and entrance takes 20 ticks off a 100-tick bonus: a distance of 3 adds 40, and a
			// distance of 7 removes 40.
			advanceScript();
			setState(1);
			waitTicks = Utils.randomRange(100,140);
			if (kind == 1) {
				int distance = 0;
				if (target.occupant != null) {
					distance = Pathfinder.distance(target, target.occupant);
				}
				if (target.entrance != null) {
					distance += Pathfinder.distance(target, target.entrance);
				}
				waitTicks += (10 - (distance << 1)) * 10;
				return;
			}
			return;
		    case 0xF2000000:
			// Sets the load directly from the step's goods and count.
			carrying = goods | amount;
			break;
		    case 0x01000000:
			// Walk steps: tick completes them once the unit stops.
			startMoveTo(target.entrance);
			return;
		    case 0x02000000:
			startMoveTo(home);
			return;
		    case 0x03000000:
			startMoveTo(target);
			return;
		    case 0x04000000:
			// A resource object is reused while its timer is positive. Otherwise a type-9 target
			// looks for a new one, and the step repeats after 2 to 15 ticks, this time walking to
			// whatever was found.
			if ((resourceObject != null) && (resourceObject.timer > 0)) {
				startMoveTo(resourceObject);
				return;
			}
			switch (target.typeId) {
			    case 9:
				resourceObject = Pathfinder.findObject(target);
				break;
			}
			waitTicks = Utils.randomRange(2,15);
			return;
		    case 0x05000000:
			// With no occupant, kind 1 gives up the trip: 2 is taken from the resource, the
			// register is cleared, and it waits in state 10. Other kinds retry after 42 or more
			// ticks.
			if (target.occupant == null) {
				if (kind == 1) {
					CommandCodec.addResource(-2);
					carried = 0;
					advanceScript();
					waitTicks = Utils.randomRange(2,15) + 7;
					setState(10);
					offsetY = 0;
					offsetX = 0;
					return;
				}
				waitTicks = Utils.randomRange(2,15) + 40;
				return;
			}
			if (kind == 1) {
				// Kind 1 marks the trip with a register value of 1, which the jump steps can test.
				carried = 1;
			}
			startMoveTo(target.occupant);
			return;
		    case 0x06000000:
			// Without a main building the step is retried after a short wait.
			if (Building.mainBuilding == null) {
				waitTicks = Utils.randomRange(2,15);
				return;
			}
			startMoveTo(Building.mainBuilding);
			return;
		    case 0x10000000: {
			// If any goods moved, the unit carries them to the target. Otherwise it waits and
			// shows bubble 0x4057 at the entrance. Goods 0x110000 show that bubble at the main
			// building with sprite 17; any other goods show it at the target.
			int moved = CommandCodec.transfer(goods, amount);
			if (moved > 0) {
				carrying = goods | moved;
				startMoveTo(target);
				return;
			}
			setState(10);
			target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4057);
			if (CommandCodec.goodsOf(goods) != 0x110000) {
				target.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4057);
				return;
			}
			Building.mainBuilding.postBubble(CommandCodec.spriteIds[17], 0x4057);
			return;
		    }
		    case 0x11000000:
			// The count asked for is the low four bits of amount. A short withdrawal still goes
			// ahead but posts bubble 0x4056, and nothing at all posts 0x4057 and waits.
			carried = CommandCodec.withdraw(goods, amount);
			if (carried > 0) {
				carrying = goods | carried;
				startMoveTo(target);
				if (carried < (amount & 0xf)) {
					target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4056);
					target.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4056);
				}
				return;
			}
			target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4057);
			target.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4057);
			setState(10);
			return;
		    case 0x12000000:
			// If the object yields nothing, a type-9 target drops the object and restarts the
			// script from 0, so a new object gets looked for.
			carried = CommandCodec.takeFromObject(amount, resourceObject);
			if (carried > 0) {
				carrying = goods | carried;
				startMoveTo(target);
				return;
			}
			switch (target.typeId) {
			    case 9:
				resourceObject = null;
				scriptIndex = 0;
				break;
			}
			waitTicks = Utils.randomRange(2,15);
			return;
		    case 0x13000000:
			// The load is the packed value returned by the target's countUnits; the register takes
			// its count part.
			carrying = this.target.countUnits();
			if (carrying > 0) {
				carried = CommandCodec.countOf(carrying);
				startMoveTo(target);
				return;
			}
			setState(10);
			return;
		    case 0x20000000:
			// The delivery starts only while the stock of these goods is below maxStock. Otherwise
			// the unit waits 9 or more ticks with bubble 0x4055, and the same step runs again.
			carrying = goods | amount;
			if (CommandCodec.stockOf(goods) < CommandCodec.maxStock) {
				startMoveTo(target.entrance);
				return;
			}
			setState(10);
			waitTicks = Utils.randomRange(2,15) + 7;
			target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4055);
			return;
		    case 0x21000000:
			// An amount of 0 means everything in the register: with carried 7, amount 0 loads 7
			// and amount 3 loads 3.
			if (amount == 0) {
				amount = carried;
			}
			carrying = goods | Math.min(carried, amount);
			if (CommandCodec.stockOf(goods) < CommandCodec.maxStock) {
				startMoveTo(target.entrance);
				return;
			}
			setState(10);
			waitTicks = Utils.randomRange(2,15) + 7;
			target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4055);
			return;
		    case 0x22000000:
			// Refills the register from the resource object first, then applies the same rule as
			// 0x21000000.
			carried = CommandCodec.takeFromObject(amount, resourceObject);
			if (amount == 0) {
				amount = carried;
			}
			carrying = goods | Math.min(carried, amount);
			if (CommandCodec.stockOf(goods) < CommandCodec.maxStock) {
				startMoveTo(target.entrance);
				return;
			}
			setState(10);
			waitTicks = Utils.randomRange(2,15) + 7;
			target.entrance.postBubble(CommandCodec.spriteIds[goods >> 16], 0x4055);
			return;
		    case 0x30000000:
			// If nothing can be eaten, 2 is taken from the resource... 3 is taken from the
			// resource, three goods bubbles appear at the target, and the unit waits 82 or more
			// ticks before trying again.
			carried = CommandCodec.eat(amount, target.typeId);
			if (carried > 0) {
				carrying = carried;
				startMoveTo(target);
				return;
			}
			CommandCodec.addResource(-3);
			target.postBubble(CommandCodec.spriteIds[2], 0x4057);
			target.postBubble(CommandCodec.spriteIds[4], 0x4057);
			target.postBubble(CommandCodec.spriteIds[7], 0x4057);
			setState(10);
			waitTicks = Utils.randomRange(2,15) + 80;
			return;
		    case 0x31000000:
			// Goods 0x00050000 are carried to the target even when gather returns 0.
			carried = CommandCodec.gather(amount, target.occupant, kind);
			carrying = 0x00050000 | carried;
			startMoveTo(target);
			return;
		    case 0x40000000:
			// Timed work: amount is the length in ticks, and tick completes the step once it has
			// passed. State 3 hides units other than kind 0.
			waitTicks = amount;
			setState(3);
			return;
		    case 0x41000000:
			waitTicks = amount;
			setState(4);
			return;
		    case 0x42000000:
			setState(5);
			waitTicks = amount;
			return;
		    case 0x43000000:
			if (this.target.occupant != null) {
				// The work time comes from the occupant's type. With no occupant the script
				// restarts and the unit walks to the target.
				waitTicks = Costs.waitTimes[this.target.occupant.typeId];
				setState(6);
				return;
			}
			scriptIndex = 0;
			startMoveTo(target);
			return;
		    case 0x50000000:
			// Holds the script while the target is at capacity, so the hire steps that follow only
			// run when there is room.
			if (target.occupants >= Board.capacity(target.typeId, target.level)) {
				waitTicks = Utils.randomRange(2,15);
				return;
			}
			advanceScript();
			return;
		    case 0x51000000: {
			// The new unit is first listed as idle at the main building by create, then attachTo
			// moves it into the target and counts it as an occupant.
			Unit hired = create(2);
			hired.attachTo(target);
			hired.setState(0);
			break;
		    }
		    case 0x52000000: {
			Unit hired = create(3);
			hired.attachTo(target);
			hired.setState(0);
			break;
		    }
		    case 0x60000000:
			// Holds the script once Economy.index has reached Economy.total.
			if (Economy.index >= Economy.total) {
				waitTicks = Utils.randomRange(2,15);
				return;
			}
			break;
		    case 0x61000000:
			// Each run adds one to progress. Reaching the threshold for the current rank moves to
			// the next rank, resets progress and shows the start messages. waitTicks is set after
			// advanceScript, so amount replaces any wait chosen there.
			if (Economy.index < Economy.total) {
				Economy.progress++;
				if (Economy.progress >= Board.rankThresholds[Economy.index]) {
					Economy.index++;
					Economy.progress = 0;
					Scenario.showStartMessages();
				}
			}
			advanceScript();
			waitTicks = amount;
			return;
		}
		// Steps that take no time go straight on to the next one.
		advanceScript();
	}

	/**
	 * The opcode read is the step just finished, taken before the index moves: with a length of 4,
	 * index 3 wraps to 0. A null script resets the index and the command.
	 */
	private void advanceScript()  {
		int opcode;
		if (script == null) {
			scriptIndex = 0;
			command = 0;
			opcode = 0;
		} else {
			opcode = CommandCodec.getOpcode(script[scriptIndex]);
			scriptIndex++;
			if (scriptIndex >= script.length) {
				scriptIndex = 0;
			}
		}
		switch (kind) {
		    case 0:
			// Kind 0 goes back to idle with no wait when morale is above the random draw, and
			// otherwise rests in state 9, so higher morale means fewer rests.
			if (CommandCodec.morale > Utils.randomInt(50)) {
				setState(0);
				waitTicks = 0;
				return;
			}
			setState(9);
			return;
		    case 1:
			// Kind 1 hides at home after finishing a 0x40000000 work step.
			if (opcode == 0x40000000) {
				setState(1);
				return;
			}
			break;
		}
		setState(0);
	}

	/**
	 * Returns true once the walk is over. The unit is unlinked first and relinked at the end, so
	 * it always sits in the list of its current tile; on arrival it stays unlinked until the
	 * caller's next setState.
	 */
	private boolean advanceMovement()  {
		unregisterFromGrid();
		if ((offsetX == targetOffsetX) && (offsetY == targetOffsetY)) {
			boolean arrived = false;
			if (path == null) {
				arrived = true;
			} else {
				int nextX = path.xs.get(pathIndex);
				int nextY = path.ys.get(pathIndex);
				// Right after startPath, the step end equals the current tile, which is the first
				// node, so the index moves on to the second node.
				if ((stepEndX == nextX) && (stepEndY == nextY)) {
					pathIndex += pathDirection;
					// Past either end of the path: the offsets are snapped, the unit stands on the
					// last node, and the path is cleared, so later calls report arrival at once.
					if ((pathIndex < 0) || (pathIndex >= path.length)) {
						targetOffsetX = 0;
						offsetX = 0;
						targetOffsetY = 0;
						offsetY = 0;
						tileX = stepEndX;
						tileY = stepEndY;
						path = null;
						arrived = true;
					} else {
						nextX = path.xs.get(pathIndex);
						nextY = path.ys.get(pathIndex);
					}
				}
				if (!arrived) {
					// Each step covers 32 pixels across and 16 down. For +x and -y the tile
					// changes at the end of the step and the offset grows from 0. For -x and +y
					// the tile changes at once and the offset shrinks to 0. In both cases the unit
					// is drawn from one of the step's two tiles.
					tileX = stepEndX;
					tileY = stepEndY;
					int dx = nextX - tileX;
					int dy = nextY - tileY;
					if (dx > 0) {
						stepEndX = nextX;
						stepEndY = nextY;
						offsetX = 0;
						offsetY = 0;
						targetOffsetX = 32;
						targetOffsetY = -16;
					} else if (dx < 0) {
						tileX = nextX;
						tileY = nextY;
						stepEndX = nextX;
						stepEndY = nextY;
						offsetX = 32;
						offsetY = -16;
						targetOffsetX = 0;
						targetOffsetY = 0;
					} else if (dy > 0) {
						tileX = nextX;
						tileY = nextY;
						stepEndX = nextX;
						stepEndY = nextY;
						offsetX = -32;
						offsetY = -16;
						targetOffsetX = 0;
						targetOffsetY = 0;
					} else if (dy < 0) {
						stepEndX = nextX;
						stepEndY = nextY;
						offsetX = 0;
						offsetY = 0;
						targetOffsetX = -32;
						targetOffsetY = -16;
					}
					updateFacing();
					targetBob = (!Pathfinder.isWalkable(tileX,
							tileY) && !Pathfinder.isWalkable(stepEndX,
							stepEndY)) ? -16 : 0;
				}
			}
			if (arrived) {
				return true;
			}
		}
		// Offsets move 2 pixels across and 1 down per tick, so one tile step takes 16 ticks.
		if (offsetX < targetOffsetX) {
			offsetX += 2;
		} else if (offsetX > targetOffsetX) {
			offsetX -= 2;
		}
		if (offsetY < targetOffsetY) {
			offsetY += 1;
		} else if (offsetY > targetOffsetY) {
			offsetY -= 1;
		}
		if (bobOffset > targetBob) {
			bobOffset--;
		} else if (bobOffset < targetBob) {
			bobOffset++;
		}
		registerInGrid();
		return false;
	}

	/**
	 * If Pathfinder.find returns null, the next advanceMovement reports arrival straight away. A
	 * path can list its nodes from either end, so the walk direction is chosen by which end is the
	 * current tile.
	 */
	private void startPath(int destX, int destY)  {
		path = Pathfinder.find(tileX, tileY, destX, destY);
		if (path != null) {
			if ((path.xs.get(0) == tileX) && (path.ys.get(0) == tileY)) {
				pathIndex = 0;
				pathDirection = 1;
			} else {
				pathIndex = path.xs.count - 1;
				pathDirection = -1;
			}
		}
		targetOffsetX = 0;
		targetOffsetY = 0;
		targetBob = 0;
		// Setting the step end to the current tile makes the first advanceMovement match the start
		// node.
		stepEndX = tileX;
		stepEndY = tileY;
		// setState(2) comes last so the walking sprite and facing use the reset targets.
		setState(2);
	}

	private void startMoveTo(Cell cell)  {
		startPath(cell.getGridX(), cell.getGridY());
	}

	/**
	 * Chooses one of four diagonal directions from the signs of the remaining movement. If either
	 * axis has nothing left to move, facing is left as it was.
	 */
	private void updateFacing()  {
		if (offsetX > targetOffsetX) {
			if (offsetY > targetOffsetY) {
				facing = 0x00000010;
				return;
			} else if (offsetY < targetOffsetY) {
				facing = 0x00000000;
				return;
			}
		} else if (offsetX < targetOffsetX) {
			if (offsetY > targetOffsetY) {
				facing = 0x00000020;
				return;
			} else if (offsetY < targetOffsetY) {
				facing = 0x00000030;
				return;
			}
		}
	}

	/**
	 * Unlinks first so the unit is never in two lists, then pushes it onto the front of its tile's
	 * list.
	 */
	private void registerInGrid()  {
		unregisterFromGrid();
		cellX = tileX;
		cellY = tileY;
		nextUnit = GameState.level.effects[cellX][cellY];
		prevUnit = null;
		if (nextUnit != null) {
			nextUnit.prevUnit = this;
		}
		GameState.level.effects[cellX][cellY] = this;
	}

	public final void unregisterFromGrid()  {
		// A unit that is in no list is left alone.
		if (cellX == Integer.MIN_VALUE) {
			return;
		}
		if (GameState.level.effects[cellX][cellY] != null) {
			// A unit with no predecessor is the list head, so the tile slot moves on to its
			// successor.
			if (prevUnit != null) {
				prevUnit.nextUnit = nextUnit;
			} else {
				GameState.level.effects[cellX][cellY] = nextUnit;
			}
			if (nextUnit != null) {
				nextUnit.prevUnit = prevUnit;
			}
		}
		prevUnit = null;
		nextUnit = null;
		cellX = Integer.MIN_VALUE;
	}

	/**
	 * Sorts a tile's list by offsetY, smallest first, by swapping neighbours. After a swap the
	 * walk steps back to the element before the swapped pair to check it again. For [A:5, B:3], A
	 * and B are swapped and B, now first, is returned. The tile slot in GameState.level.effects is
	 * not updated, so the caller must store the head that is returned.
	 */
	public static Unit sortByY(Unit head)  {
		Unit first = head;
		if (head == null) {
			return null;
		}
		for (; head != null;) {
			if ((head.nextUnit != null)
					&& (head.nextUnit.offsetY < head.offsetY)) {
				if (head.prevUnit != null) {
					head.prevUnit.nextUnit = head.nextUnit;
				}
				head.nextUnit.prevUnit = head.prevUnit;
				head.prevUnit = head.nextUnit;
				Unit rest = head.nextUnit.nextUnit;
				head.nextUnit.nextUnit = head;
				head.nextUnit = rest;
				if (rest != null) {
					rest.prevUnit = head;
				}
				if (head.prevUnit.prevUnit != null) {
					head = head.prevUnit.prevUnit;
				}
			} else {
				head = head.nextUnit;
			}
		}
		// The original head may have moved, so the new head is found by following prev links back.
		for (; first.prevUnit != null; first = first.prevUnit) {
			;
		}
		return first;
	}

	/**
	 * Draws the unit at the tile's screen point plus its offsets and bob. The frame is the
	 * direction base plus the animation frame.
	 */
	public final void paint(Graphics g, int x, int y)  {
		Draw.drawSprite(g, x + offsetX, y + offsetY + bobOffset,
				animationId, facing + animator.frame);
		// carried goods
		if (carrying != 0) {
			int sprite = CommandCodec.spriteIds[CommandCodec.goodsOf(carrying) >> 16];
			int count = CommandCodec.countOf(carrying);
			// Goods 0x00110000 show at most four icons.
			if (CommandCodec.goodsOf(carrying) == 0x00110000) {
				count = Math.min(4, count);
			}
			// Icons are 2 pixels apart and start count / 2 to the left: a count of 3 draws at -1,
			// 1 and 3 from the unit's x, above the sprite's height.
			for (int i = 0; i < count; i++) {
				Draw.drawSprite(g,
						(x + offsetX) - (count / 2) + (i << 1),
						y + offsetY + bobOffset
								- Draw.getImageHeight(animationId),
						0x70, sprite);
			}
		}
	}

	/**
	 * Hides the unit (out of the tile lists, no sprite, no animation) and empties its hands.
	 */
	private final void resetTask()  {
		unregisterFromGrid();
		animationId = -1;
		facing = 0;
		carrying = 0;
		animator.play(null);
	}

	/**
	 * Only the twelve vectors are emptied; the units' own fields are left as they are.
	 */
	public static void clearAll()  {
		kind1Units.removeAllElements();
		kind0JoblessUnits.removeAllElements();
		kind0AllUnits.removeAllElements();
		kind0HomelessUnits.removeAllElements();
		kind2ActiveUnits.removeAllElements();
		kind2IdleUnits.removeAllElements();
		kind2AllUnits.removeAllElements();
		kind3ActiveUnits.removeAllElements();
		kind3IdleUnits.removeAllElements();
		kind3AllUnits.removeAllElements();
		kind4ActiveUnits.removeAllElements();
		kind4AllUnits.removeAllElements();
	}

	/**
	 * Costs 6 for each homeless kind-0 unit, then adds an amount by weather: +2, -5 or -10 for
	 * weather 0, 1 or 2, and nothing otherwise. Three homeless units in weather 1 give -18 and
	 * then -5.
	 */
	public static void updateUpkeep()  {
		CommandCodec.addResource(kind0HomelessUnits.size() * -6);
		switch (GameState.weather) {
		    case 0:
			CommandCodec.addResource(2);
			return;
		    case 1:
			CommandCodec.addResource(-5);
			return;
		    case 2:
			CommandCodec.addResource(-10);
			return;
		}
	}

	public static void save(DataOutputStream stream) throws IOException {
		// The first count assumes the kind-0 units with a target are exactly those not on the
		// jobless list; load reads this many index-and-variant records.
		stream.writeShort(kind0AllUnits.size() - kind0JoblessUnits.size());
		for (int i = 0; i < kind0AllUnits.size(); i++) {
			Unit unit = (Unit) kind0AllUnits.elementAt(i);
			if (unit.target != null) {
				stream.writeShort(Building.allBuildings.indexOf(unit.target));
				stream.writeByte(unit.variant);
			}
			// Each unit's load goes back to CommandCodec, since load creates units with empty
			// hands.
			CommandCodec.returnGoods(unit.carrying);
		}
		stream.writeShort(kind0JoblessUnits.size());
		// Written as kind 3 first, then kind 2; load reads them in the same order.
		stream.writeShort(kind3ActiveUnits.size());
		stream.writeShort(kind2ActiveUnits.size());
	}

	/**
	 * Reads fields in exactly the order save wrote them. Kind-0 units are created and then given
	 * back to their buildings. Next come the jobless units, then residents placed into ready
	 * side-0 houses, then kind-3 and kind-2 units, which join the idle lists and are spread over
	 * free buildings.
	 */
	public static void load(DataInputStream stream)
			throws IOException {
		short count = stream.readShort();
		for (int j = 0; j < count; j++) {
			Unit u = Unit.create(0);
			Building building = (Building) Building.allBuildings.elementAt(stream.readShort());
			u.variant = stream.readByte();
			u.setPosition(building.getGridX(), building.getGridY());
			building.addUnit(u);
			// Starts are staggered by two ticks per unit: the fourth unit (j = 3) waits 6.
			u.waitTicks = j << 1;
		}
		Unit.createMany(0, stream.readShort());
		for (int k = 0; k < Building.allBuildings.size(); k++) {
			Building b = (Building) Building.allBuildings.elementAt(k);
			if (b.side == 0) {
				// Each ready side-0 house of type 3 takes Board.houseResidents[level] units from
				// the front of the homeless list. Every other side-0 building is refreshed.
				if ((b.typeId == 3) && b.isReady()) {
					for (int m = 0; m < Board.houseResidents[b.level]; m++) {
						Unit unit = (Unit) Unit.kind0HomelessUnits.firstElement();
						kind0HomelessUnits.removeElementAt(0);
						unit.attachTo(b);
						// Residents without a job are placed on their house's tile.
						if (unit.target == null) {
							unit.setPosition(b.getGridX(), b.getGridY());
						}
					}
				} else {
					b.refresh();
				}
			}
		}
		Unit.createMany(3, stream.readShort());
		Unit.createMany(2, stream.readShort());
		assignIdleKind3();
		assignIdleKind2();
	}

	/**
	 * Fills ready side-0 buildings of type 13 that are below capacity, in building order, until
	 * either the buildings or the idle units run out. Units are placed on the building's tile only
	 * while the level is loaded.
	 */
	public static void assignIdleKind3()  {
		for (int i = 0; (i < Building.allBuildings.size())
				&& (Unit.kind3IdleUnits.size() > 0); i++) {
			Building b = (Building) Building.allBuildings.elementAt(i);
			if ((b.typeId != 13)
					|| (b.side != 0)
					|| !b.isReady()
					|| (b.occupants >= Board.capacity(b.typeId,
							b.level))) {
				continue;
			}
			Unit unit = (Unit) Unit.kind3IdleUnits.firstElement();
			Unit.kind3IdleUnits.removeElementAt(0);
			unit.attachTo(b);
			if (GameState.level.isLoaded) {
				unit.setPosition(b.gridX, b.gridY);
			}
			i--; // fill this one before the next (a load re-homes all at once)
		}
	}

	/**
	 * Same fill as assignIdleKind3, for kind-2 units and buildings of type 14.
	 */
	public static void assignIdleKind2()  {
		for (int i = 0; (i < Building.allBuildings.size())
				&& (Unit.kind2IdleUnits.size() > 0); i++) {
			Building b = (Building) Building.allBuildings.elementAt(i);
			if ((b.typeId != 14)
					|| (b.side != 0)
					|| !b.isReady()
					|| (b.occupants >= Board.capacity(b.typeId,
							b.level))) {
				continue;
			}
			Unit unit = (Unit) Unit.kind2IdleUnits.firstElement();
			Unit.kind2IdleUnits.removeElementAt(0);
			unit.attachTo(b);
			if (GameState.level.isLoaded) {
				unit.setPosition(b.gridX, b.gridY);
			}
			i--; // fill this one before the next (a load re-homes all at once)
		}
	}
}
