/*
 * Keeps static tuning values for a periodic kind-4 unit population and applies them to shared game
 * state. configure sets the values and tick runs a check once GameState.day passes nextCheck: it
 * spawns units up to the smaller of target and the neighbour buildings' total capacity, then adds
 * minCount entries to a chosen building's counter. balance moves a counter toward a desired size,
 * refill creates type-14 buildings to cover a shortage, and save and load keep one fixed field
 * order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SimulationState {
   /**
    * A value of -1 switches tick off entirely; otherwise tick runs on the first day strictly
    * greater than this.
    */
   private static int nextCheck;
   private static int target;
   private static int minCount;
   private static int maxAttempts;
   private static int percent;
   private static int chance;
   private static int maxCount;
   private static IntList targetTypes;
   private static int margin;
   
   private SimulationState() {
   }


   public static void configure(int next, int margin, int percent, int minCount, int maxCount, int chance, int maxAttempts, int target) {
      // configure empties targetTypes and adds nothing back; in this class only load puts entries
      // into it.
      targetTypes.clear();
      nextCheck = next;
      SimulationState.margin = margin;
      SimulationState.percent = percent;
      SimulationState.chance = chance;
      SimulationState.minCount = minCount;
      SimulationState.maxCount = maxCount;
      SimulationState.maxAttempts = maxAttempts;
      SimulationState.target = target;
   }

   public static void tick() {
      if (nextCheck == -1) {
         return;
      }

      if (GameState.day > nextCheck) {
         int capacity;
         // Reschedules relative to today, e.g. day 10 with margin 5 sets 15, so the next run
         // happens on day 16.
         nextCheck = margin + GameState.day;
         capacity = 0;
         for (int i = 0; i < Building.neighbourBuildings.size(); i++) {
            Building b = (Building)Building.neighbourBuildings.elementAt(i);
            capacity += Board.capacity(b.typeId, b.level);
         }

         int attempts = 0;
         // attempts is post-incremented, so at most maxAttempts units are created per tick even if
         // the active count does not rise; zero capacity means no spawns.
         while (Unit.kind4ActiveUnits.size() < Math.min(target, capacity) && (attempts++) < maxAttempts) {
            Unit adult = Unit.create(4);
            if (adult.home != null) {
               adult.setPosition(adult.home.getGridX(), adult.home.getGridY());
            }
         }


         Building building = null;
         if (targetTypes.count > 0) {
            // A random listed type is tried first, and the lookup with -1 below covers both an
            // empty list and a type with no building.
            int typeId = SimulationState.targetTypes.get(Utils.randomInt(targetTypes.count));
            building = WorldMap.findBuilding(typeId, 0);
         }

         if (building == null) {
            building = WorldMap.findBuilding(-1, 0);
         }

         // Needs at least one kind-4 unit in the whole list; the counter is created lazily on
         // first use.
         if (building != null && Unit.kind4AllUnits.size() > 0) {
            if (building.counter == null) {
               building.counter = new Counter(building);
            }

            for (int i = 0; i < minCount; i++) {
               building.counter.add();
            }

            Scenario.showHint(building);
         }

      }
   }

   public static void balance(Counter counter) {
      int desired;
      int delta;
      int i;
      if (GameState.level.paused) {
         return;
      }

      // A side-1 building with nothing available or reserved is driven to zero.
      if (counter.available() + counter.reserved() <= 0 && counter.building.side == 1) {
         desired = 0;
      } else {
         // percent of available, at least minCount, capped at 5, e.g. available 30 at 10 percent
         // gives 3. A side-1 building is then raised to its capacity, which can exceed 5.
         desired = Math.min(Math.max(counter.available() * percent / 100, minCount), 5);
         if (counter.building.side == 1) {
            desired = Math.max(Board.capacity(counter.building.typeId, counter.building.level), desired);
         }
      }

      delta = desired - counter.count();
      int max;
      if (delta > 0) {
         // Growth is limited by maxCount minus used, so once used reaches maxCount nothing is
         // added; shrinking has no such limit.
         max = Math.min(maxCount - counter.used, delta);
         for (i = 0; i < max; i++) {
            counter.add();
         }
      } else if (delta < 0) {
         for (i = 0; i < Math.abs(delta); i++) {
            counter.remove();
         }
      }

   }

   public static void maybeTrigger(Building b) {
      if (Utils.randomInt(100) < chance) {
         b.pulse();
      }
   }

   public static void refill() {
      int adultTarget = 0;
      Building camp = null;
      if (GameState.level.kind == -1) {
         // Only levels of kind -1 get extra adults, between target and target+3; elsewhere none
         // are created.
         adultTarget = Utils.randomRange(target, target + 3);
      }

      int capacity = 0;
      for (int i = 0; i < Building.neighbourBuildings.size(); i++) {
         Building b = (Building)Building.neighbourBuildings.elementAt(i);
         capacity += Board.capacity(b.typeId, b.level);
      }

      // fill the missing capacity with the largest buildings first
      int shortage = Math.max(target, adultTarget) - capacity;
      if (shortage > 0) {
         // Largest camps are used only while the shortage is at least twice their capacity. With
         // capacities 8, 4 and 2, a shortage of 19 gives one large, two medium and two small
         // camps, overshooting by 1.
         for (; shortage >= Board.capacity(14, 2) << 1; shortage -= Board.capacity(14, 2)) {
            camp = Building.create(14, 2, 1);
            GameState.level.walkNear(camp, 0, null);
         }

         for (; shortage >= Board.capacity(14, 1); shortage -= Board.capacity(14, 1)) {
            camp = Building.create(14, 1, 1);
            GameState.level.walkNear(camp, 0, null);
         }

         for (; shortage > 0; shortage -= Board.capacity(14, 0)) {
            camp = Building.create(14, 0, 1);
            GameState.level.walkNear(camp, 0, null);
         }
      }

      Unit.createMany(4, adultTarget);

      // Every active kind-4 unit, not only the new ones, is moved onto its home's grid cell.
      for (int i = 0; i < Unit.kind4ActiveUnits.size(); i++) {
         Unit u = (Unit)Unit.kind4ActiveUnits.elementAt(i);
         if (u.home != null) {
            u.setPosition(u.home.getGridX(), u.home.getGridY());
         }
      }

   }

   public static void assign(Unit sentry) {
      if (Building.neighbourBuildings.size() == 0) {
         sentry.destroy();
         return;
      }

      Building best = null;
      int lowest = Integer.MAX_VALUE;
      for (int i = 0; i < Building.neighbourBuildings.size(); i++) {
         int candidate;
         Building b = (Building)Building.neighbourBuildings.elementAt(i);
         // Lowest occupants minus capacity means the most free room; on a tie the earlier building
         // wins.
         candidate = b.occupants - Board.capacity(b.typeId, b.level);
         if (candidate < lowest) {
            lowest = candidate;
            best = b;
         }
      }

      sentry.attachTo(best);
   }

   public static void save(DataOutputStream out) throws IOException {
      // load reads these fields in exactly this order, so both methods must change together.
      out.writeInt(margin);
      out.writeInt(nextCheck);
      out.writeInt(percent);
      out.writeInt(minCount);
      out.writeInt(maxCount);
      out.writeInt(chance);
      out.writeInt(maxAttempts);
      out.writeInt(target);
      out.writeInt(targetTypes.count);
      for (int i = 0; i < targetTypes.count; i++) {
         out.writeInt(targetTypes.get(i));
      }

      // Only the unit count is stored; load creates that many fresh units without their positions.
      out.writeInt(Unit.kind4ActiveUnits.size());
   }

   public static void load(DataInputStream inp) throws IOException {
      margin = inp.readInt();
      nextCheck = inp.readInt();
      percent = inp.readInt();
      minCount = inp.readInt();
      maxCount = inp.readInt();
      chance = inp.readInt();
      maxAttempts = inp.readInt();
      target = inp.readInt();
      int typeCount = inp.readInt();

      for (int i = 0; i < typeCount; i++) {
         // Entries are appended to whatever targetTypes already holds.
         targetTypes.add(inp.readInt());
      }

      int unitCount = inp.readInt();
      for (int i = 0; i < unitCount; i++) {
         Unit.create(4);
      }

   }

   static {
      targetTypes = new IntList(10, 20);
   }
}
