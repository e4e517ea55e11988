/*
 * Tracks mission objectives in three static lists plus a title string id, and lists them in an
 * InfoPanel queued with GameController. save and load use the same field order: version, elapsed,
 * title, each list's count and entries, then Board.flags and GameState.running. load only appends
 * to the lists, so entries already present stay ahead of the loaded ones unless clear runs first.
 * update checks the effect and unit lists to end or save the scenario.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/** Mission progress tracker. Holds three objective lists ("units", "buildings", "effects") and the mission's title text id. */
public final class WorldState
{
	private static int version;
	private static int elapsed;
	private static int titleText;
	private static Vector units = new Vector();
	private static Vector buildings = new Vector();
	private static Vector effects = new Vector();

	public static void clear()
	{
		units.removeAllElements();
		buildings.removeAllElements();
		effects.removeAllElements();
		titleText = 0;
	}

	public static void buildPanel()
	{
		InfoPanel panel = new InfoPanel();
		// 16496 | 1 is 16497, which InfoPanel.draw maps to the sprite drawn left of centre above
		// the box.
		panel.setMode(16496 | 1);

		if (GameState.level.kind != -1) 
		{
			// Mission set: list its objectives
			panel.showText(Strings.get(titleText), 2, 0, 1, Draw.getColor(22), Draw.getColor(22));
			Objective objective;

			for (int i = 0; i < units.size(); i++) 
			{
				objective = (Objective) units.elementAt(i);
				objective.showLabel(panel);
			}

			for (int i = 0; i < buildings.size(); i++) 
			{
				objective = (Objective) buildings.elementAt(i);
				objective.showLabel(panel);
			}

			for (int i = 0; i < effects.size(); i++) 
			{
				objective = (Objective) effects.elementAt(i);
				objective.showLabel(panel);
			}
		}
		else
		{
			// No mission: show GameState.day as years, months and days
			panel.showText(Strings.get(126), 1, 0, 1, Draw.getColor(21), Draw.getColor(21));
			panel.showText(Strings.get(259), 2, 0, 1, Draw.getColor(22), Draw.getColor(22));
			StringBuffer buffer = new StringBuffer();
			// A year is 12 months of 31 days: day 400 gives year 1, month 0 and day 28, so the
			// month part is skipped and the text joins the year and day parts.
			int day = GameState.day % 31;
			int month = ((GameState.day % (31 * 12)) / 31);
			int year = (GameState.day / (31 * 12));
			
			if (year > 0) 
			{
				buffer = buffer.append(year).append(' ').append((year != 1)? Strings.get(261) : Strings.get(260));
			}

			if (month > 0) 
			{
				if (buffer.length() > 0) 
				{
					buffer = buffer.append(',').append(' ');
				}

				buffer = buffer.append(month).append(' ').append((month != 1)? Strings.get(258) : Strings.get(257));
			}

			// A zero day part is shown only when GameState.day is 0, so the text is never empty;
			// at day 372 only "1" and the year string appear.
			if (day != 0 || GameState.day == 0) 
			{
				if (buffer.length() > 0) 
				{
					buffer = buffer.append(',').append(' ');
				}

				buffer = buffer.append(day).append(' ').append((day != 1)? Strings.get(256) : Strings.get(255));
			}

			panel.showText(buffer.toString(), 1, 0, 1, Draw.getColor(25), Draw.getColor(25));
		}
		GameController.enqueueAction(panel);
	}

	public static void save(DataOutputStream stream) throws IOException
	{
		// Each write here must match the read order in load, or every later field is misread.
		stream.writeInt(version);
		stream.writeInt(elapsed);
		stream.writeInt(titleText);
		stream.writeInt(units.size());

		for (int i = 0; i < units.size(); i++) 
		{
			((Objective) units.elementAt(i)).writeState(stream);
		}

		stream.writeInt(buildings.size());

		for (int i = 0; i < buildings.size(); i++) 
		{
			((Objective) buildings.elementAt(i)).writeState(stream);
		}

		stream.writeInt(effects.size());

		for (int i = 0; i < effects.size(); i++) 
		{
			((Objective) effects.elementAt(i)).writeState(stream);
		}

		// The flag count comes from the current Board.flags length, not from the stream, so saving
		// and loading need arrays of equal length.
		for (int i = 0; i < Board.flags.length; i++) 
		{
			stream.writeBoolean(Board.flags[i]);
		}

		stream.writeBoolean(GameState.running);
	}

	public static void load(DataInputStream stream) throws IOException
	{
		version = stream.readInt();
		elapsed = stream.readInt();
		titleText = stream.readInt();
		int count = stream.readInt();

		for (int i = 0; i < count; i++) 
		{
			units.addElement(new Objective(stream));
		}

		count = stream.readInt();

		for (int i = 0; i < count; i++) 
		{
			buildings.addElement(new Objective(stream));
		}

		count = stream.readInt();

		for (int i = 0; i < count; i++) 
		{
			effects.addElement(new Objective(stream));
		}

		for (int i = 0; i < Board.flags.length; i++) 
		{
			Board.flags[i] = stream.readBoolean();
		}

		GameState.running = stream.readBoolean();
	}

	/**
	 * Calls Scenario.quitGame() for each incomplete effect objective, and
	 * Scenario.saveGame() once every unit objective is complete.
	 */
	public static void update()
	{
		// quitGame runs once for each incomplete effect objective, so several can trigger it in
		// one update.
		for (int i = 0; i < effects.size(); i++) 
		{
			if (!((Objective) effects.elementAt(i)).isComplete()) 
			{
				Scenario.quitGame();
			}
		}
		// An empty unit list never leads to saveGame.
		if (units.size() > 0) 
		{
			for (int i = 0; i < units.size(); i++) 
			{
				if (!((Objective) units.elementAt(i)).isComplete()) 
				{
					return;
				}
			}
			Scenario.saveGame();
		}
	}
	private WorldState()
	{
	}
}
