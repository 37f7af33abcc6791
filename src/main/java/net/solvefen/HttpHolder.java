package net.solvefen;

/**
 * Holder for the process-wide {@link HttpClient}.
 */
public abstract class HttpHolder {
    /**
     * Created once, when the class loads, and shared by every caller.
     */
    public static final HttpClient shared = new HttpClient();
}
