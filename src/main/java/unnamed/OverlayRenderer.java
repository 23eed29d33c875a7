package unnamed;

import MovingBall.ApplicationMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The start menu, drawn over the empty game: a heading and one row for each of the five levels.
 * The height is split into 8 equal bands; band 0 holds the heading and bands 1 to 5 the levels.
 */
public final class OverlayRenderer {

    private static final int BANDS = 8;
    private static final int LEVELS = 5;

    private final ApplicationMidlet midlet;
    private int width, height;

    public OverlayRenderer(ApplicationMidlet midlet) {
        this.midlet = midlet;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void draw(Graphics g) {
        int band = height / BANDS;
        g.setColor(0x102040);
        g.fillRect(0, 0, width, height);
        g.setColor(0xFFFFFF);
        g.drawString("Select level", width / 2, band / 2, Graphics.BASELINE | Graphics.HCENTER);
        for (int level = 1; level <= LEVELS; level++) {
            g.drawRect(10, level * band + 2, width - 21, band - 5);
            g.drawString("Level " + level, width / 2, level * band + band / 2, Graphics.BASELINE | Graphics.HCENTER);
        }
    }

    public void handlePointer(int x, int y) {
        startLevel(y * BANDS / height);
    }

    public void handleKey(int keyCode) {
        startLevel(keyCode - Canvas.KEY_NUM0);
    }

    private void startLevel(int level) {
        switch (level) {
            case 1: midlet.loadLevel1(); break;
            case 2: midlet.loadLevel2(); break;
            case 3: midlet.loadLevel3(); break;
            case 4: midlet.loadLevel4(); break;
            case 5: midlet.loadLevel5(); break;
            default: break;
        }
    }
}
