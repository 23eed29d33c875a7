/*
 * Builds level 3's five objects, placed by their top-left corners, with three targets. The bonus
 * counter is zeroed, and two objects start hidden.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Level 3: targets of kinds 2, 0 and 3; objects 1 and 3 show once the canvas reveals them.
 */
public final class LevelThreeScene extends LevelScene {

    public static int bonusPoints;

    public LevelThreeScene() {
        super(GameCanvas.bg3, false, new GameObject[] {
                new GameObject(2, GameCanvas.itemSprite18, column(2), row(4)),
                new GameObject(1, GameCanvas.itemSprite11, column(10), row(4)),
                new GameObject(0, GameCanvas.itemSprite16, column(2), row(11)),
                new GameObject(4, GameCanvas.itemSprite31, column(16), row(11)),
                new GameObject(3, GameCanvas.itemSprite17, column(12), row(16)),
        }, new Sprite[] { GameCanvas.itemSprite18, GameCanvas.itemSprite16, GameCanvas.itemSprite17 });
        bonusPoints = 0;
        // These are indices: index 1 is kind 1 (itemSprite11) and index 3 is kind 4
        // (itemSprite31).
        getObjects()[1].setRevealed(false);
        getObjects()[3].setRevealed(false);
    }

    int points() {
        return bonusPoints;
    }
}
