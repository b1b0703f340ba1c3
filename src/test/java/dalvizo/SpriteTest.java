/*
 * Draws sprite frames and units onto the game's screen image and reads pixels back. First the 176
 * x 208 screen is filled with a ground colour, so any pixel left untouched reads GROUND. Frame 48
 * of image set 44 is the sample part: a 16 x 16 cell, dark at its corners and parchment at (3, 3).
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;
import game.SpriteDrawer;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.Test;

/** The sprite sets as the canvas draws them: frames, mirrored parts, transforms and units. */
public class SpriteTest {
    private static final int GROUND = 0x00ff00, DARK = 0x604020, PARCHMENT = 0xe8d8b0;
    private Game game;
    private Graphics g;

    @Before
    public void start() throws Exception {
        game = Game.start();
        game.paint();
        g = game.screen.getGraphics();
        g.setClip(0, 0, 176, 208);
        g.setColor(GROUND);
        g.fillRect(0, 0, 176, 208);
    }

    private int pixel(int x, int y) {
        int[] rgb = new int[1];
        game.screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB, and the mask drops the alpha so values compare with the RGB
        // constants.
        return rgb[0] & 0xffffff;
    }

    @Test
    public void aUiFrameLandsEachCellAtItsPartsPosition() {
        Assets a = game.assets;
        game.canvas.drawFrames(a.images[44], a.frames[44][48], 0, 192, 0, a.cells[44], 1, 0, 0);
        assertEquals(DARK, pixel(0, 192));
        assertEquals(DARK, pixel(15, 207));
        assertEquals(PARCHMENT, pixel(3, 195));
        assertEquals(GROUND, pixel(16, 192));
    }

    @Test
    public void aMirroredPartLandsAtMinusItsOffsetPlusWidth() {
        Assets a = game.assets;
        game.canvas.drawFrames(a.images[44], a.frames[44][48], 100, 208, 1, a.cells[44], 2, 0, 0);
        assertEquals(DARK, pixel(84, 0));
        assertEquals(DARK, pixel(99, 15));
        assertEquals(PARCHMENT, pixel(96, 3));
        // Mirrored at x 100, the part spans 84 to 99. Its column 3 lands at 100 - 1 - 3 = 96, so
        // column 97 is border.
        assertEquals(DARK, pixel(97, 3));
        assertEquals(GROUND, pixel(100, 0));
    }

    @Test
    public void orientationMapsEveryTransformsMatrixBackToItsCode() {
        for (int code = 0; code < 8; code++) {
            int[][] m = GameData.partMatrix(new short[] {0, 0, 0, (short) code});
            assertEquals(code, GameData.orientation(m));
            // Example: code 1 mirrors to 3 + 4 = 7, code 5 to 3, and code 0 to 4. Codes below 4
            // gain 4 and the others lose it.
            int mirrored = (4 - code % 4) % 4 + (code < 4 ? 4 : 0);
            assertEquals(mirrored, GameData.orientation(GameData.multiply(SpriteDrawer.transforms[4], m)));
        }
        assertEquals(-1, GameData.orientation(null));
    }

    @Test
    public void aUnitWhoseField8IsNotOneDrawsNothing() {
        Assets a = game.assets;
        Assets.setUnit(a.hud, 0, 0, 40, 40);
        a.hud.units[0][8] = 0;
        // With field 8 at 0, every sampled pixel from 30 to 69 stays ground; with field 8 at 1,
        // some pixel from 38 to 61 changes.
        game.canvas.drawUnit(a.hud, 0, 0, 0, a.images, a.cells, a.frames, a.anims);
        for (int y = 30; y < 70; y += 3) {
            for (int x = 30; x < 70; x += 3) {
                assertEquals(GROUND, pixel(x, y));
            }
        }
        a.hud.units[0][8] = 1;
        game.canvas.drawUnit(a.hud, 0, 0, 0, a.images, a.cells, a.frames, a.anims);
        boolean drawn = false;
        for (int y = 38; y < 62; y++) {
            for (int x = 38; x < 62; x++) {
                drawn |= pixel(x, y) != GROUND;
            }
        }
        assertTrue(drawn);
    }
}
