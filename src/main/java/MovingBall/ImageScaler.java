package MovingBall;

import javax.microedition.lcdui.Image;

/**
 * Nearest-neighbour image scaling, and the corner button image.
 */
public final class ImageScaler {

    /**
     * The corner button at the bottom right; a tap on it goes back to the menu.
     */
    public static Image cornerImage;

    static {
        try { cornerImage = Image.createImage("/res/corner.png"); } catch (Exception e) { }
    }

    /**
     * Scales source to width x height by picking the nearest source pixel, keeping transparency.
     */
    public static Image scale(Image source, int width, int height) {
        int sourceWidth  = source.getWidth();
        int sourceHeight = source.getHeight();
        int[] sourcePixels = new int[sourceWidth * sourceHeight];
        source.getRGB(sourcePixels, 0, sourceWidth, 0, 0, sourceWidth, sourceHeight);

        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int row = y * sourceHeight / height * sourceWidth;
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = sourcePixels[row + x * sourceWidth / width];
            }
        }
        return Image.createRGBImage(pixels, width, height, true);
    }
}
