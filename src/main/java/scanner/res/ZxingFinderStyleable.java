/*
 * Holds a five-entry array of attribute ids and, for each attribute, its index into that array.
 */
package scanner.res;

public abstract class ZxingFinderStyleable {
    public static int[] zxing_finder;
    public static int zxing_finder_zxing_possible_result_points;
    public static int zxing_finder_zxing_result_view;
    public static int zxing_finder_zxing_viewfinder_laser;
    public static int zxing_finder_zxing_viewfinder_laser_visibility;
    public static int zxing_finder_zxing_viewfinder_mask;

    static {
        // Order matters here. Each index field below must equal its attribute's position in this
        // array, so reordering the array means updating indexes 0 to 4.
        zxing_finder = new int[]{2130904402, 2130904403, 2130904404, 2130904405, 2130904406};
        zxing_finder_zxing_possible_result_points = 0;
        zxing_finder_zxing_result_view = 1;
        zxing_finder_zxing_viewfinder_laser = 2;
        zxing_finder_zxing_viewfinder_laser_visibility = 3;
        zxing_finder_zxing_viewfinder_mask = 4;
    }
}
