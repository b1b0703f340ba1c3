package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/** Draws regions of images with the project's transform codes, and the screen backgrounds. */
public class SpriteDrawer {
    /** One 2x2 matrix per transform code: quarter turns clockwise, plus 4 when mirrored first. */
    public static int[][][] transforms = {
        {{1, 0}, {0, 1}}, {{0, -1}, {1, 0}}, {{-1, 0}, {0, -1}}, {{0, 1}, {-1, 0}},
        {{-1, 0}, {0, 1}}, {{0, -1}, {-1, 0}}, {{1, 0}, {0, -1}}, {{0, 1}, {1, 0}}
    };
    /** MIDP's transform for each of the project's codes. */
    private static final int[] MIDP = {
        Sprite.TRANS_NONE, Sprite.TRANS_ROT90, Sprite.TRANS_ROT180, Sprite.TRANS_ROT270,
        Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT90, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_MIRROR_ROT270
    };

    /** Draws the source rectangle (sx, sy, w, h) of img at (dx, dy) with a transform code. */
    public static void drawRegion(Image img, int sx, int sy, int w, int h, int dx, int dy, int anchor, int transform, Graphics g) {
        g.drawRegion(img, sx, sy, w, h, MIDP[transform & 7], dx, dy, anchor);
    }

    /** Fills the rectangle with background k (0: the screens' dark ground). */
    public static void drawBackground(int x, int y, int w, int h, int k, Graphics g) {
        g.setColor(k == 0 ? 0x202838 : 0x000000);
        g.fillRect(x, y, w, h);
    }

    /** The position of v in a, or -1. */
    public static int indexOf(byte v, byte[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }

    /** The position of v in a, or -1. */
    public static int indexOfKind(int v, short[] a) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] == v) {
                return i;
            }
        }
        return -1;
    }
}
