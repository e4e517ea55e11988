/*
 * Describes one level objective read from a stream. type selects what is measured, target gives a
 * threshold, a table row or a day limit, and index optionally picks one of three table columns or
 * serves as a threshold. isComplete compares the live game value with these fields. showLabel
 * prints the label, the current value and usually the goal, coloured by isComplete. Unknown types
 * never complete and print nothing. writeState writes the exact layout the stream constructor
 * reads.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Objective {

    /**
     * A switch selector whose known values are 0 and multiples of 4096 up to 53248.
     */
    private int type;

    private int labelId;

    /**
     * For types 16384, 20480 and 24576 this is a row of Building.readyCounts or pendingCounts, not
     * a threshold.
     */
    private int target;

    /**
     * Null means the three columns 0 to 2 of the row are summed. Type 24576 uses it as the
     * threshold and requires it to be non-null.
     */
    private Integer index;

    public final void showLabel(InfoPanel panel) {
        // Colour 23 marks a completed objective and colour 24 an open one.
        int color = isComplete() ? Draw.getColor(23) : Draw.getColor(24);
        switch (type) {
            case 0:
                // Shows min(current, goal) and then the goal, so progress past the goal is capped.
                // Example: a goal count of 10 with a current count of 12 prints 10 and 10.
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(CommandCodec.countOf(CommandCodec.levelOf(target)), CommandCodec.countOf(target))).append(Strings.get(65562)).append(CommandCodec.countOf(target)).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            default:
                return;

            case 4096:
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(Unit.kind0AllUnits.size(), target)).append(Strings.get(65562)).append(target).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 8192:
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(Economy.index, target)).append(Strings.get(65562)).append(target).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 12288:
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(CommandCodec.morale, target)).append(Strings.get(65562)).append(target).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 16384:
                StringBuffer sb = (new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ');
                // Prints the count and then a fixed 1, with no capping, so three ready buildings
                // print 3 and 1. isComplete needs a count above 0.
                panel.showText(
                        (index != null ? sb
                                .append(Building.readyCounts[target][index.intValue()]).append(Strings.get(65562))
                                .append(1) : sb
                                .append(Building.readyCounts[target][0] + Building.readyCounts[target][1]
                                        + Building.readyCounts[target][2]).append(Strings.get(65562)).append(1))
                                .toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 20480:
                StringBuffer sb1 = (new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ');
                panel.showText(
                        (index != null ? sb1
                                .append(Building.pendingCounts[target][index.intValue()]).append(Strings.get(65562))
                                .append(1) : sb1
                                .append(Building.pendingCounts[target][0] + Building.pendingCounts[target][1]
                                        + Building.pendingCounts[target][2]).append(Strings.get(65562)).append(1))
                                .toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 24576:
                // Sums the three columns of row target and compares the sum with index. Example:
                // counts 2, 1, 0 with index 5 print 3 and 5 and are not complete.
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(Building.readyCounts[target][0] + Building.readyCounts[target][1] + Building.readyCounts[target][2], index.intValue())).append(Strings.get(65562)).append(index.intValue()).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 36864:
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(Palette.quota, target)).append(Strings.get(65562)).append(target).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 40960:
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Math.min(Palette.reserve, target)).append(Strings.get(65562)).append(target).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 45056:
                // Only the current count is printed. The objective completes once the count
                // reaches zero.
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(Unit.kind4ActiveUnits.size()).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 49152:
                // Prints the days left as target minus day. Completion needs day greater than
                // target, so a completed objective shows a negative value, for example -1 with
                // target 5 and day 6.
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(target - GameState.day).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

            case 53248:
                // Prints the same remaining-days value, but this type is complete only while day
                // stays below target.
                panel.showText((new StringBuffer()).append(Strings.get(labelId)).append(Strings.get(65559)).append(' ').append(target - GameState.day).toString(),
                        2,
                        0,
                        1,
                        color,
                        color);
                return;

        }
    }

    public final boolean isComplete() {
        switch (type) {
            case 0:
                return CommandCodec.countOf(CommandCodec.levelOf(target)) >= CommandCodec.countOf(target);

            default:
                return false;

            case 4096:
                return Unit.kind0AllUnits.size() >= target;

            case 8192:
                return Economy.index >= target;

            case 12288:
                return CommandCodec.morale >= target;

            case 16384:
                return index != null ? Building.readyCounts[target][index.intValue()] > 0
                        : Building.readyCounts[target][0] + Building.readyCounts[target][1]
                                + Building.readyCounts[target][2] > 0;

            case 20480:
                return index != null ? Building.pendingCounts[target][index.intValue()] > 0
                        : Building.pendingCounts[target][0] + Building.pendingCounts[target][1]
                                + Building.pendingCounts[target][2] > 0;

            case 24576:
                return Building.readyCounts[target][0] + Building.readyCounts[target][1] + Building.readyCounts[target][2] >= index.intValue();

            case 36864:
                return Palette.quota >= target;

            case 40960:
                // Unlike the other thresholds, this one is complete while the reserve stays below
                // target.
                return Palette.reserve < target;

            case 45056:
                return Unit.kind4ActiveUnits.size() == 0;

            case 49152:
                return GameState.day > target;

            case 53248:
                return GameState.day < target;

        }
    }

    /**
     * Layout: type, labelId and target as ints, then a presence flag, then index only when the
     * flag is true.
     */
    public final void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(type);
        stream.writeInt(labelId);
        stream.writeInt(target);
        stream.writeBoolean(index != null);
        if (index != null) {
            stream.writeInt(index.intValue());
        }
    }

    /**
     * Reads fields in the same order writeState writes them. index stays null when the flag is
     * false.
     */
    public Objective(DataInputStream stream) throws IOException {
        type = stream.readInt();
        labelId = stream.readInt();
        target = stream.readInt();
        if (stream.readBoolean()) {
            index = new Integer(stream.readInt());
        }
    }

    private Objective() {
    }
}
