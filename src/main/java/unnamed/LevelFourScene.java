/*
 * Builds level 4's nine objects, placed by their top-left corners, and zeroes the shared bonus
 * counter. Only the eight sprites of kinds 0 to 7 are targets, so object 8 never holds back a
 * clear.
 */
package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Level 4: targets of kinds 0 to 7, and object 8, which goes with the kind 0 hit.
 */
public final class LevelFourScene extends LevelScene {

    /**
     * Static, shared by every instance of this level, and reset by each construction.
     */
    public static int bonusPoints;

    public LevelFourScene() {
        // Example on a 240x320 screen: object 8 at column(20), row(10) has its top-left corner at
        // 240*20/24 = 200 and 320*10/32 = 100.
        super(GameCanvas.bg4, false, new GameObject[] {
                new GameObject(0, GameCanvas.itemSprite25, column(1), row(16)),
                new GameObject(1, GameCanvas.itemSprite21, column(1), row(10)),
                new GameObject(2, GameCanvas.itemSprite19, column(1), row(4)),
                new GameObject(3, GameCanvas.itemSprite24, column(6), row(4)),
                new GameObject(4, GameCanvas.itemSprite23, column(11), row(4)),
                new GameObject(5, GameCanvas.itemSprite26, column(12), row(16)),
                new GameObject(6, GameCanvas.itemSprite22, column(16), row(4)),
                new GameObject(7, GameCanvas.itemSprite20, column(11), row(10)),
                new GameObject(8, GameCanvas.itemSprite34, column(20), row(10)),
        }, new Sprite[] { GameCanvas.itemSprite25, GameCanvas.itemSprite21, GameCanvas.itemSprite19,
                GameCanvas.itemSprite24, GameCanvas.itemSprite23, GameCanvas.itemSprite26,
                GameCanvas.itemSprite22, GameCanvas.itemSprite20 });
        bonusPoints = 0;
    }

    int points() {
        return bonusPoints;
    }
}
