package unnamed;

import MovingBall.GameConfig;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * What the five level scenes share: the background, the objects, the ball rolling along the bottom
 * and the rule that ends the level. The level is cleared once every target sprite is hidden, and
 * failed once the ball has rolled off the right edge first; 40 updates later its dialog shows, and
 * after that nothing changes.
 */
abstract class LevelScene {

    /** Updates between the end of the level and its dialog. */
    private static final int DIALOG_DELAY = 40;

    private static final int UNDECIDED = 0, CLEARED = 1, FAILED = 2;

    private final Image background;
    private final boolean centred;
    private final GameObject[] objects;
    private final Sprite[] targets;
    private final Sprite ball = GameCanvas.itemSprite5;
    private final int ballY;
    private int ballX;
    private int updates;
    private int result = UNDECIDED;
    private int endUpdates;

    /**
     * centred puts each sprite's centre on its object's position, as the hit boxes of levels 1 and 2
     * reach one item size each side of it; otherwise the position is the sprite's top-left corner.
     */
    LevelScene(Image background, boolean centred, GameObject[] objects, Sprite[] targets) {
        this.background = background;
        this.centred = centred;
        this.objects = objects;
        this.targets = targets;
        ballX = -ball.getWidth();
        ballY = GameCanvas.screenHeight - GameConfig.bottomBarImage.getHeight() - ball.getHeight();
        // A level begins undecided, whatever the last one left.
        GameCanvas.showLevelClearImageFlag = false;
        GameCanvas.showLevelFailImageFlag = false;
        GameCanvas.showLevelFailDialog = false;
    }

    /** x of a layout column: the width is split into 24 columns. */
    static int column(int n) {
        return GameCanvas.screenWidth * n / 24;
    }

    /** y of a layout row: the height is split into 32 rows. */
    static int row(int n) {
        return GameCanvas.screenHeight * n / 32;
    }

    /** The level's bonus points, shown at the top left. */
    abstract int points();

    /** While true the ball does not roll. */
    boolean ballWaits() {
        return false;
    }

    public final GameObject[] getObjects() {
        return objects;
    }

    public final int getObjectCount() {
        return objects.length;
    }

    public void update() {
        if (endUpdates == DIALOG_DELAY) {
            return;
        }
        ball.nextFrame();
        if (result == UNDECIDED) {
            if (allTargetsHidden()) {
                result = CLEARED;
                GameCanvas.showLevelClearImageFlag = true;
            } else if (ballX >= GameCanvas.screenWidth) {
                result = FAILED;
                GameCanvas.showLevelFailImageFlag = true;
            } else if (!ballWaits() && ++updates % 2 == 0) {
                ballX++;
            }
        } else if (++endUpdates == DIALOG_DELAY) {
            if (result == CLEARED) {
                GameCanvas.showExitDialog = true;
            } else {
                GameCanvas.showLevelFailDialog = true;
            }
        }
    }

    private boolean allTargetsHidden() {
        for (int i = 0; i < targets.length; i++) {
            if (targets[i].isVisible()) {
                return false;
            }
        }
        return true;
    }

    public final void draw(Graphics g) {
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < objects.length; i++) {
            GameObject object = objects[i];
            if (object.isRevealed() && !object.isCollected()) {
                Sprite sprite = object.getSpec().getSprite();
                int x = object.getPosition().getX();
                int y = object.getPosition().getY();
                if (centred) {
                    x -= sprite.getWidth() / 2;
                    y -= sprite.getHeight() / 2;
                }
                sprite.setPosition(x, y);
                sprite.paint(g);
            }
        }
        ball.setPosition(ballX, ballY);
        ball.paint(g);
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(points()), 4, 2, Graphics.TOP | Graphics.LEFT);
    }
}
