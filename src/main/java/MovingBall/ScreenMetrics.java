package MovingBall;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The size of a full-screen canvas on this device, read once before the game canvas loads.
 */
public final class ScreenMetrics {

    public static int screenWidth, screenHeight;

    static {
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) { }
        };
        probe.setFullScreenMode(true);
        screenWidth  = probe.getWidth();
        screenHeight = probe.getHeight();
    }
}
