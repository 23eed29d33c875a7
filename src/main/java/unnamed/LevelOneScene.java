package unnamed;

import javax.microedition.lcdui.game.Sprite;

/**
 * Level 1: tap above object 0 to hide it; that unlocks object 4, hit by a tap below object 3.
 */
public final class LevelOneScene extends LevelScene {

    public static int bonusPoints;

    public LevelOneScene() {
        super(GameCanvas.bg1, true, new GameObject[] {
                new GameObject(0, GameCanvas.itemSprite6, column(6), row(10)),
                new GameObject(1, GameCanvas.itemSprite1, column(6), row(16)),
                new GameObject(2, GameCanvas.itemSprite3, column(12), row(6)),
                new GameObject(3, GameCanvas.itemSprite7, column(18), row(11)),
                new GameObject(4, GameCanvas.itemSprite4, column(18), row(18)),
        }, new Sprite[] { GameCanvas.itemSprite6, GameCanvas.itemSprite4 });
        bonusPoints = 0;
        getObjects()[4].setLocked(true);
    }

    int points() {
        return bonusPoints;
    }

    /** Object 4 stays locked while object 0's sprite shows. */
    public void update() {
        getObjects()[4].setLocked(getObjects()[0].getSpec().getSprite().isVisible());
        super.update();
    }
}
