package res;

/**
 * Theme attribute ids absent from R; build/PublicXml.java pins res/values attrs of these names to them.
 */
public abstract class AttrResources {
    public static int drawable_device_default = 2130904416;
    public static int drawable_main_cast_before = 2130904417;
    public static int drawable_main_casting = 2130904418;
}
