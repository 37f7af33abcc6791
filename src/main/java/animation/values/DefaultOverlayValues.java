/*
 * Builds fixed constants for overlay animation: one shared inset quad and, at class load, a
 * nine-entry map that pairs each ThemeColorPairs token pair with a float weight. Loading this
 * class makes ThemeColorPairs initialise first, because the static block reads its fields.
 */
package animation.values;

import geometry.FloatQuad;
import geometry.OffsetUnit;
import geometry.SizeUnit;

import java.util.LinkedHashMap;

import kotlin.Pair;

import maps.MapFill;

import sizing.Capacities;

import units.IntOffsetUnit;
import units.IntSizeUnit;

public abstract class DefaultOverlayValues {
    /**
     * All four sides are 0.5f, and the one instance is held for the life of the class.
     */
    public static final FloatQuad defaultInsets = new FloatQuad(0.5f, 0.5f, 0.5f, 0.5f);

    static {
        Float half = Float.valueOf(0.5f);
        Float one = Float.valueOf(1.0f);
        // Weights by slot: the second, eighth and seventh pairs get 1.0; the first gets 0.01; the
        // ninth, fifth and sixth get 0.5; the third and fourth get 0.1.
        Pair[] pairs = new Pair[9];
        pairs[0] = new Pair(ThemeColorPairs.secondTokenPair, one);
        pairs[1] = new Pair(ThemeColorPairs.eighthTokenPair, one);
        // Static reads; their values are not used.
        int intOffsetUnit = IntOffsetUnit.unit;
        pairs[2] = new Pair(ThemeColorPairs.seventhTokenPair, one);
        pairs[3] = new Pair(ThemeColorPairs.firstTokenPair, Float.valueOf(0.01f));
        pairs[4] = new Pair(ThemeColorPairs.ninthTokenPair, half);
        int offsetUnit = OffsetUnit.unit;
        pairs[5] = new Pair(ThemeColorPairs.fifthTokenPair, half);
        int sizeUnit = SizeUnit.unit;
        pairs[6] = new Pair(ThemeColorPairs.sixthTokenPair, half);
        Float tenth = Float.valueOf(0.1f);
        pairs[7] = new Pair(ThemeColorPairs.thirdTokenPair, tenth);
        int intSizeUnit = IntSizeUnit.unit;
        pairs[8] = new Pair(ThemeColorPairs.fourthTokenPair, tenth);
        // Capacity comes from Capacities.mapCapacity for the nine pairs. LinkedHashMap keeps
        // insertion order, so the map follows the array order above, not the token order.
        MapFill.putAll(new LinkedHashMap(Capacities.mapCapacity(9)), pairs);
    }
}
