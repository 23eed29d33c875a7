package MovingBall;

import javax.microedition.lcdui.Image;

/**
 * Screen ids, the bar images and the links that the bars open.
 */
public final class GameConfig {

    public static int startScreen = 0;
    public static int currentScreen = startScreen;

    public static Image topBarImage, bottomBarImage;

    /**
     * Opened by fire on the top bar row and on the bottom bar row. No real address is known, so both
     * point at this machine.
     */
    public static String firstLinkUrl  = "http://localhost/first";
    public static String secondLinkUrl = "http://localhost/second";

    static {
        try { topBarImage    = Image.createImage("/res/topbar.png"); } catch (Exception e) { }
        try { bottomBarImage = Image.createImage("/res/bottombar.png"); } catch (Exception e) { }
    }
}
