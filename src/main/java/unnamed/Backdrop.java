/*
 * Runs the background weather effects and a timed queue of sound events. paintBackground draws two
 * tiled, scrolling layers of image 14 and, for weather 2, random white flashes on a timer that
 * also queues sound event 8 through scheduleEvent. checkEvents polls that queue and plays whatever
 * is due; updateCycles empties it and sets both cycle counters.
 */
package unnamed;

import hg.HG;

import javax.microedition.lcdui.Graphics;

public final class Backdrop {

	public static boolean levelEnded = false;

	/**
	 * Parallel lists: index i of eventIds and eventTimes is one event, kept sorted by time so the
	 * earliest is at index 0.
	 */
	private static IntList eventIds = new IntList();
	private static IntList eventTimes = new IntList();
	private static int nextCheck;
	private static int cycleSecond;
	private static int cycleMinute;

	private static int nextEffectTime;
	private static int effectDuration;
	private static boolean blinkOn;

	public static void resetTimers() {
		// for lightning
		nextEffectTime = HG.elapsedTime
				+ Utils.randomRange(10000, 20000);
		// Flashes may happen only between nextEffectTime and nextEffectTime + effectDuration.
		effectDuration = Utils.randomRange(150, 550);
		blinkOn = false;
	}

	public static void paintBackground(Graphics g) {
		switch (GameState.weather) {
			case 1 :
				int seed = 0;

				// The 65536 and MAX_VALUE terms keep the sum positive so the remainder below stays
				// non-negative; seed is 0, so its terms add nothing. Dividing the camera by 9/11
				// makes the layer move faster than the camera.
				int scrollX = 65536 + (Integer.MAX_VALUE - HG.elapsedTime) / 10
						+ seed * Draw.getImageWidth(14) / 65536
						- GameController.cameraX * 11 / 9;
				int scrollY = 65536 + HG.elapsedTime / 7
						+ seed * Draw.getImageHeight(14) / 65536
						- GameController.cameraY * 11 / 9;

				// Tiles start one image before the screen edge, so any offset below the image size
				// still covers the whole screen.
				int offX = scrollX % Draw.getImageWidth(14);
				int offY = scrollY % Draw.getImageHeight(14);

				// first layer
				for (int x = -Draw.getImageWidth(14); x < Draw.screenWidth; x += Draw
						.getImageWidth(14))
					for (int y = -Draw.getImageHeight(14); y < Draw.screenHeight; y += Draw
							.getImageHeight(14))
						Draw.drawSprite(g, x + offX, y + offY, 14, 0);

				// second layer
				scrollX = 65536 + (Integer.MAX_VALUE - HG.elapsedTime) / 14
						+ seed * Draw.getImageWidth(14) / 65536
						- GameController.cameraX * 10 / 9;
				scrollY = 65536 + HG.elapsedTime / 5
						+ seed * Draw.getImageHeight(14) / 65536
						- GameController.cameraY * 10 / 9;

				offX = scrollX % Draw.getImageWidth(14);
				offY = scrollY % Draw.getImageHeight(14);

				for (int x = -Draw.getImageWidth(14); x < Draw.screenWidth; x += Draw
						.getImageWidth(14))
					for (int y = -Draw.getImageHeight(14); y < Draw.screenHeight; y += Draw
							.getImageHeight(14))
						Draw.drawSprite(g, x + offX, y + offY, 14, 1);

				break;

			case 2 : // lightning
				if (HG.elapsedTime > nextEffectTime) {

					// Once the window has ended, the next one is rescheduled; this frame may still
					// flash, because the outer test was already passed.
					if (HG.elapsedTime > nextEffectTime
							+ effectDuration) {
						// restart timer
						nextEffectTime = HG.elapsedTime
								+ Utils.randomRange(10000, 20000);
						effectDuration = Utils.randomRange(150, 550);
						blinkOn = false;

						scheduleEvent(HG.elapsedTime
								+ Utils.randomRange(350, 1000), 8);
					}

					if (Utils.coinFlip())
					// flash
					{
						// Alternates a white fill with a dark one (64 or 0), each with a 50%
						// chance per frame.
						if (blinkOn) {
							Draw.fillScreen(g,
									Utils.coinFlip()
											? 64
											: 0);
							blinkOn = false;
						} else {
							Draw.fillScreen(g, 0xFFFFFF);
							blinkOn = true;
						}
					} else
						blinkOn = false;
				} else
					blinkOn = false;

				seed = 0;

				scrollX = 65536 + (Integer.MAX_VALUE - HG.elapsedTime) / 10
						+ seed * Draw.getImageWidth(14) / 65536
						- GameController.cameraX * 11 / 9;
				scrollY = 65536 + HG.elapsedTime / 7
						+ seed * Draw.getImageHeight(14) / 65536
						- GameController.cameraY * 11 / 9;

				offX = scrollX % Draw.getImageWidth(14);
				offY = scrollY % Draw.getImageHeight(14);

				// first layer
				for (int x = -Draw.getImageWidth(14); x < Draw.screenWidth; x += Draw
						.getImageWidth(14))
					for (int y = -Draw.getImageHeight(14); y < Draw.screenHeight; y += Draw
							.getImageHeight(14))
						Draw.drawSprite(g, x + offX, y + offY, 14, 0);

				// second layer
				scrollX = 65536 + (Integer.MAX_VALUE - HG.elapsedTime) / 8
						+ seed * Draw.getImageWidth(14) / 65536
						- GameController.cameraX * 10 / 9;
				scrollY = 65536 + HG.elapsedTime / 4
						+ seed * Draw.getImageHeight(14) / 65536
						- GameController.cameraY * 10 / 9;

				offX = scrollX % Draw.getImageWidth(14);
				offY = scrollY % Draw.getImageHeight(14);

				for (int x = -Draw.getImageWidth(14); x < Draw.screenWidth; x += Draw
						.getImageWidth(14))
					for (int y = -Draw.getImageHeight(14); y < Draw.screenHeight; y += Draw
							.getImageHeight(14))
						Draw.drawSprite(g, x + offX, y + offY, 14, 2);

				break;
		}
	}

	public static void checkEvents() {
		// nextCheck is set 100 past now, and the next check needs more than 100 past that, so
		// checks run about every 200 time units.
		if (HG.elapsedTime - nextCheck > 100) {
			nextCheck = HG.elapsedTime + 100;
			// play the first event once it is due
			if (eventTimes.count > 0 && eventTimes.first() < HG.elapsedTime) {
				eventTimes.removeAt(0);
				int eventId = eventIds.first();
				eventIds.removeAt(0);

				// A negative id plays group 2 and requeues itself 120000 later, so it repeats
				// until the queue is cleared.
				if (eventId >= 0) {
					SoundPlayer.play(eventId);
				} else {
					SoundPlayer.playGroup(2);
					scheduleEvent(HG.elapsedTime + 120000,
							Integer.MIN_VALUE);
				}
			}
		}
	}

	public static void scheduleEvent(int time, int eventId) {
		if (Backdrop.levelEnded)
			return;

		int index = 0;
		for (int i = 0; i < eventTimes.count; i++) {
			int oldTime = eventTimes.get(i);

			// An old event up to 500 before the new time conflicts. Example: old at 1000 and new
			// at 1200 with higher priority, so the new one takes slot i; otherwise it goes right
			// after.
			if (oldTime < time && oldTime + 500 > time) {
				// time conflict: a higher-priority event replaces the old
				// one, otherwise both are kept
				if (SoundPlayer.getPriority(eventIds.get(i)) < SoundPlayer.getPriority(eventId)) {
					eventTimes.set(time, i);
					eventIds.set(eventId, i);
				} else {
					eventTimes.insert(time, i + 1);
					eventIds.insert(eventId, i + 1);
				}
				return;
			}
			if (oldTime > time)
				break;

			index = i + 1;
		}

		eventTimes.insert(time, index);
		eventIds.insert(eventId, index);
	}

	public static void updateCycles() {
		// clear sound array
		eventIds.clear();
		eventTimes.clear();

		nextCheck = HG.elapsedTime + 500;

		// Both counters end in 1..N, with 0 mapped to N. Example: elapsedTime 600000 gives
		// 600000/10/1000/15 = 4, 4 % 4 = 0, so cycleSecond is 4; 600000/10/1000/60 = 1, so
		// cycleMinute is 1.
		cycleSecond = (HG.elapsedTime / 10 / 1000 / 15) % 4;
		cycleMinute = (HG.elapsedTime / 10 / 1000 / 60) % 12;

		if (cycleSecond == 0)
			cycleSecond = 4;
		if (cycleMinute == 0)
			cycleMinute = 12;
	}

}
