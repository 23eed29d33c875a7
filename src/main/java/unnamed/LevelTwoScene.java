/*
 * Builds level 2's five objects, centred on their positions, with three targets. It holds the ball
 * through ballWaits while bonusPending is true.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Level 2: a hit on kind 1 or 7 sets bonusPending, and the ball waits until kind 3 is hit.
 */
public final class LevelTwoScene extends LevelScene {

    public static int bonusPoints;

    /**
     * Nothing in this class sets it. While it stays true, LevelScene.update never moves the ball,
     * so the ball cannot end the level.
     */
    public boolean bonusPending;

    public LevelTwoScene() {
        // Centred: column(5), row(6) on a 240x320 screen puts kind 1's sprite centre at (50, 60).
        super(GameCanvas.bg2, true, new GameObject[] {
                new GameObject(1, GameCanvas.itemSprite12, column(5), row(6)),
                new GameObject(7, GameCanvas.itemSprite15, column(5), row(12)),
                new GameObject(3, GameCanvas.itemSprite14, column(15), row(16)),
                new GameObject(0, GameCanvas.itemSprite10, column(15), row(8)),
                new GameObject(2, GameCanvas.itemSprite13, column(6), row(18)),
        }, new Sprite[] { GameCanvas.itemSprite12, GameCanvas.itemSprite15, GameCanvas.itemSprite14 });
        bonusPoints = 0;
    }

    int points() {
        return bonusPoints;
    }

    boolean ballWaits() {
        return bonusPending;
    }
}
