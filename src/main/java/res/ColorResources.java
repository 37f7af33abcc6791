package res;

/**
 * Colour ids absent from R; build/PublicXml.java pins res/values colours of these names to them.
 */
public abstract class ColorResources {
    public static int text_primary = 2131035008;
    public static int text_brand_red_primary = 2131035009;
    public static int text_brand_red_secondary = 2131035010;
    public static int text_disable_secoedary = 2131035011;
    public static int text_disable_color = 2131035012;
    public static int btn_text_secondary = 2131035013;
}
