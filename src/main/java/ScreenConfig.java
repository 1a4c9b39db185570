/**
 * Screen size: the area that the game canvas paints (full screen). GameMidlet sets it.
 */
public final class ScreenConfig {

    /**
     * Pixels; stays 0 until GameMidlet.startApp sets it.
     */
    public static int screenWidth;
    public static int screenHeight;
}
