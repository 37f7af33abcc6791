/*
 * Creates nine fixed token pairs at class load, each joining the left and right PairToken of the
 * same ordinal word, such as firstLeft with firstRight. DefaultOverlayValues reads these fields
 * during its own initialisation, so all nine are set before its map is built.
 */
package animation.values;

import androidx.compose.ui.platform.e0_2;

public abstract class ThemeColorPairs {
    /**
     * The fields are declared in alphabetical order but assigned in ordinal order in the static
     * block below. Each is final and assigned exactly once.
     */
    public static final e0_2 eighthTokenPair;
    public static final e0_2 fifthTokenPair;
    public static final e0_2 firstTokenPair;
    public static final e0_2 fourthTokenPair;
    public static final e0_2 ninthTokenPair;
    public static final e0_2 secondTokenPair;
    public static final e0_2 seventhTokenPair;
    public static final e0_2 sixthTokenPair;
    public static final e0_2 thirdTokenPair;

    static {
        PairToken firstLeft = PairToken.firstLeft;
        PairToken firstRight = PairToken.firstRight;
        firstTokenPair = new e0_2(firstLeft, firstRight);
        PairToken secondLeft = PairToken.secondLeft;
        PairToken secondRight = PairToken.secondRight;
        secondTokenPair = new e0_2(secondLeft, secondRight);
        PairToken thirdLeft = PairToken.thirdLeft;
        PairToken thirdRight = PairToken.thirdRight;
        thirdTokenPair = new e0_2(thirdLeft, thirdRight);
        PairToken fourthLeft = PairToken.fourthLeft;
        PairToken fourthRight = PairToken.fourthRight;
        fourthTokenPair = new e0_2(fourthLeft, fourthRight);
        PairToken fifthLeft = PairToken.fifthLeft;
        PairToken fifthRight = PairToken.fifthRight;
        fifthTokenPair = new e0_2(fifthLeft, fifthRight);
        PairToken sixthLeft = PairToken.sixthLeft;
        PairToken sixthRight = PairToken.sixthRight;
        sixthTokenPair = new e0_2(sixthLeft, sixthRight);
        PairToken seventhLeft = PairToken.seventhLeft;
        PairToken seventhRight = PairToken.seventhRight;
        seventhTokenPair = new e0_2(seventhLeft, seventhRight);
        PairToken eighthLeft = PairToken.eighthLeft;
        PairToken eighthRight = PairToken.eighthRight;
        eighthTokenPair = new e0_2(eighthLeft, eighthRight);
        PairToken ninthLeft = PairToken.ninthLeft;
        PairToken ninthRight = PairToken.ninthRight;
        // After this last assignment, all nine fields hold separate, newly constructed instances.
        ninthTokenPair = new e0_2(ninthLeft, ninthRight);
    }
}
