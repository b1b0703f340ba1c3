package dalvizo;

import com.nokia.mid.ui.FullCanvas;
import game.Actor;
import game.GameData;
import game.GameData2;
import game.Hero;
import game.Hud;
import game.SpriteDrawer;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Game canvas: draws actors, map objects and the equipment screen.
public class MainCanvas extends FullCanvas
    implements GameData2, Runnable
{

    public static boolean loaded;
    private Graphics graphics;
    public GameEngine engine;
    MIDlet midlet2;
    int lineHeight;
    int phase;
    int mode;
    public int color;
    boolean paused;
    long lastTime;
    String message;
    int level;
    private static String stringCache[];
    private static byte data[];
    private int cursor = 0;
    private int offset;
    private long startTime;
    private static long seed;
    private static MIDlet activeMidlet;
    private Image image;
    private byte state = 2;
    private final byte table[] = new byte[256];
    private int index;
    private int total;
    private int position;
    private int step;
    private int width;
    private int height;
    private int count;
    private long timestamp;
    private int value;
    private byte buffer[];
    private int values[];
    private static int counter;
    private static int magic0 = 15484806;
    private static long magic1 = 1402502940;
    private static int magic2 = 62326079;
    private static long magic3 = 154875313;
    private static int magic4 = 154875313;
    private static long magic5 = -1738881721;
    private static int magic6 = 1402502940;
    private static long magic7 = 19526;
    private static int magic8 = -1967520761;
    private static long magic9 = -302347280;
    private static int magic10 = 163930757;
    private static long magic11 = -1106240528;
    private static int magic12 = 432195703;
    private static long magic13 = 176564591;
    private static int magic14 = 154875313;
    private static long magic15 = 19526;
    private static int magic16 = -667551207;
    private static long magic17 = 2000126592;
    private static int magic18 = 15484806;
    private static long magic19 = -1724573912;

    static
    {
        stringCache = new String[20];
        data = new byte[1925];
        counter = 0;
        loaded = false;
        Object obj = null;
        byte abyte0[] = new byte[1925];
        try
        {
            // Read once when the class initialises, before any canvas exists. Any exception is
            // ignored.
            InputStream inputstream = "".getClass().getResourceAsStream("/_bb");
            inputstream.read(data);
            inputstream.close();
        }
        catch(Exception exception) { }
    }

    public MainCanvas(MIDlet midlet)
    {
        midlet2 = null;
        lineHeight = 16;
        phase = 0;
        mode = 0;
        color = 0xd0a460;
        paused = false;
        lastTime = 0L;
        message = "";
        level = 0;
        midlet2 = midlet;
        // loaded is cleared after initCanvas and before the thread starts, so run() sees it false.
        initCanvas();
        loaded = false;
        (new Thread(this)).start();
    }

    private void drawWeaponParts(Actor actor, int i, int j, int k, Image aimage[][], short aword0[][][], short aword1[][][][], int ai[][], int l, int i1, int j1, 
            int k1, int l1)
    {
        int i2 = -1;
        int j2;
        int k2;
        // With no actor the parts are placed relative to the camera only, at world origin.
        if(actor == null)
        {
            j2 = 0;
            k2 = 208 - (0 - l1);
        } else
        {
            j2 = actor.posX - k1;
            k2 = 208 - (actor.posY - l1);
        }
        int ai1[][] = ai;
        int ai2[][] = ai;
        int ai3[] = new int[2];
        int ai4[] = new int[2];
        int ai5[] = new int[2];
        for(int l2 = 0; l2 < aword1[i][j1].length; l2++)
        {
            short word0 = aword1[i][j1][l2][0];
            int ai6[] = GameData.partOffset(aword0[i][word0], aword1[i][j1][l2]);
            int ai7[] = GameData.partSize(aword0[i][word0], aword1[i][j1][l2], false);
            int ai8[] = GameData.transform(ai, ai7, false);
            int ai9[][] = GameData.partMatrix(aword1[i][j1][l2]);
            // The y offset is negated before and after the matrix transform so the rotation runs
            // in world axes, not screen axes.
            ai6[1] *= -1;
            int ai10[] = GameData.transform(ai, ai6, false);
            ai10[1] *= -1;
            // Orientation 7 needs both offset axes reversed before alignment.
            if(GameData.orientation(ai) == 7)
            {
                ai10[0] *= -1;
                ai10[1] *= -1;
            }
            ai10 = GameData.alignOffset(ai10, GameData.orientation(ai), ai8[0], ai8[1]);
            ai7 = GameData.transform(ai, ai7, true);
            // Direction 2 mirrors the weapon like the body: x becomes -(x + width), using the
            // transformed size.
            if(k == 2)
            {
                ai10[0] = 0 - (ai10[0] + ai7[0]);
                ai2 = GameData.multiply(SpriteDrawer.transforms[4], ai);
            }
            int i3 = GameData.orientation(GameData.multiply(ai2, ai9));
            graphics.setClip(j2 + l + ai10[0], k2 + i1 + ai10[1], ai7[0], ai7[1]);
            SpriteDrawer.drawRegion(aimage[j][aword0[i][word0][0]], aword0[i][word0][1], aword0[i][word0][2], aword0[i][word0][3], aword0[i][word0][4], j2 + l + ai10[0], k2 + i1 + ai10[1], 20, i3, graphics);
        }

    }

    public void drawCharacter(Actor actor, Image aimage[][], short aword0[][][], short aword1[][][][], short aword2[][][][], short aword3[][][], short aword4[][][], int i, 
            int j)
    {
        // Bit 7 of the state is masked off before the range test. States 5 to 39 hide the actor
        // unless it is an active hero with flags[2] set, so any actor reaching those states must
        // be a Hero or the cast throws.
        if((actor.state & 0xffffff7f) >= 5 && (actor.state & 0xffffff7f) < 40 && (!((Hero)actor).flags[2] || !((Hero)actor).active))
            return;
        int k = actor.imageSet;
        int l = actor.spriteSet;
        int i1 = actor.state;
        int j1 = actor.frame;
        int k1 = -1;
        int l1 = actor.posX - i;
        // World y grows upward, so it is flipped against the 208-pixel screen height relative to
        // the camera.
        int i2 = 208 - (actor.posY - j);
        byte byte0 = actor.animation[0];
        short word0 = aword2[k][byte0][j1][1];
        int ai[][] = new int[2][3];
        int ai1[][] = (int[][])null;
        int ai2[] = new int[2];
        int ai3[] = new int[2];
        int k3 = 0;
        int l3 = 0;
        for(int j2 = 0; j2 < aword1[l][word0].length; j2++)
        {
            short word1 = aword1[l][word0][j2][0];
            int k2 = j2;
            short word2 = word0;
            int ai4[] = GameData.partOffset(aword0[l][word1], aword1[l][word0][k2]);
            int ai5[] = GameData.partSize(aword0[l][word1], aword1[l][word0][k2], false);
            int ai6[][] = GameData.partMatrix(aword1[l][word0][k2]);
            // Facing 2 mirrors each part horizontally: x becomes -(x + width), so offset 4 with
            // width 10 lands at -14. The matrix is also pre-multiplied by the mirror transform.
            if(actor.facing == 2)
            {
                ai4[0] = 0 - (ai4[0] + ai5[0]);
                ai1 = GameData.multiply(SpriteDrawer.transforms[4], ai6);
            }
            // parts 126 and 163 are hidden while status[18] is set
            if(l == 0 && ((GameData)actor).status[18] != 0 && (word1 == 126 || word1 == 163))
                continue;
            // parts 115..117 are replaced by the equipped weapon's parts
            if(l == 0 && word1 >= 115 && word1 <= 117)
            {
                if(((GameData)actor).status[18] == 0)
                    drawWeaponParts(actor, actor.spriteSet, actor.imageSet, actor.facing, aimage, aword0, aword1, ai6, ai4[0], ai4[1], GameData.weaponTable[((Hud)actor).weapon][0] + (word1 - 115), i, j);
                continue;
            }
            int i3 = GameData.orientation(ai1);
            // When the mirrored matrix gives orientation -1, the part's own matrix decides the
            // orientation.
            if(i3 == -1)
                i3 = GameData.orientation(ai6);
            graphics.setClip(l1 + ai4[0], i2 + ai4[1], ai5[0], ai5[1]);
            SpriteDrawer.drawRegion(aimage[k][aword0[l][word1][0]], aword0[l][word1][1], aword0[l][word1][2], aword0[l][word1][3], aword0[l][word1][4], l1 + ai4[0], i2 + ai4[1], 20, i3, graphics);
        }

    }

    public void drawMapObjects(short aword0[], Image aimage[], int i, int j, short aword1[][], Graphics g,  int ii, int jj)
    {
        Graphics gg = g != null?g : graphics;
        int k = i / 16;
        int l = j / 16;
        gg.setClip(0, 0,  ii,  jj);
        int i1 = -1;
        int j1 = 0;
        int k1 = 0;
        int l1 = 0;
        for(int i2 = 0; i2 < aword0.length; i2 += 3)
        {
            if(aword0[i2 + 2] < 0)
                continue;
            // Each object takes three shorts: tile x, tile y, then a packed value with the object
            // index above bit 3 and the transform in the low 3 bits. A negative packed value means
            // the slot is empty.
            int j2 = aword0[i2 + 2] >> 3;
            int k2 = aword0[i2 + 2] & 7;
            // Transform codes 5 and 7 are swapped before use, so table data and SpriteDrawer
            // disagree on those two.
            if(k2 == 5)
                k2 = 7;
            else
            if(k2 == 7)
                k2 = 5;
            short word0;
            short word1;
            // Odd transform codes swap width and height for the visibility test.
            if(k2 % 2 == 1)
            {
                word0 = aword1[j2][4];
                word1 = aword1[j2][3];
            } else
            {
                word0 = aword1[j2][3];
                word1 = aword1[j2][4];
            }
            // Culling works in 16-pixel tiles: a camera x of 40 starts at tile 2. The view is
            // ii/16 tiles wide and one extra row is allowed vertically.
            if(aword0[i2] + word0 / 16 < k || aword0[i2] > k +  ii / 16 || aword0[i2 + 1] + word1 / 16 < l || aword0[i2 + 1] > l +  jj / 16 + 1)
                continue;
            // Anchor 36 is BOTTOM|LEFT, because y is flipped and the tile row marks the object's
            // base.
            SpriteDrawer.drawRegion(aimage[aword1[j2][0]], aword1[j2][1], aword1[j2][2], aword1[j2][3], aword1[j2][4], aword0[i2] * 16 - i, jj - (aword0[i2 + 1] * 16 - j), 36, k2, gg);
        }

    }

    public void drawImageAt(Graphics g, int i, Image image, int x, int y, int w, int h)
    {
        tileImage(image, x, y, w, h);
    }

    public void drawImageRegion(Image image, int i, int j, int k, int l, int i1, int j1, int k1, int l1)
    {
        SpriteDrawer.drawRegion(image, i, j, k, l, i1, j1, k1, l1, graphics);
    }

    public void drawLine(int x1, int y1, int x2, int y2, int color, int i2, int i3)
    {
        int oc = graphics.getColor();
        // The clip is reset to the full 176x208 screen, and the caller's colour is restored
        // afterwards.
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.drawLine(x1-i2, 208 - (y1-i3), x2-i2, 208 - (y2-i3));
        graphics.setColor(oc);
    }

    public void drawEquipPanel(Image aimage[][], short aword0[], short aword1[][], short aword2[][][], short aword3[][][][], short aword4[][][][], int ai[], int i, int ai1[], 
            int ai2[], int j1, int l, Hud hud)
    {
        graphics.setFont(GameData2.fontSmall);
        int j2 = 16;
        int k2 = 16;
        drawFrames(aimage[44], aword3[44][75], 0, 0, 0, aword2[44], 1, 0, 0);
        drawFrames(aimage[44], aword3[44][37], j2, k2, 0, aword2[44], 1, 0, 0);
        drawFrames(aimage[44], aword3[44][84], j2, k2 + 32, 0, aword2[44], 1, 0, 0);
        graphics.setColor(0);
        if(ai1[i] == 2)
            graphics.drawString("\u8BF7\u9009\u62E9\u8981\u66F4\u6362\u7684\u6B66\u5668", 88, k2, 17);
        else
        if(ai1[i] == 3)
            graphics.drawString("\u8BF7\u9009\u62E9\u8981\u66F4\u6362\u7684\u9879\u94FE", 88, k2, 17);
        graphics.setColor(0xffffff);
        graphics.drawString("\u63095\u952E\u786E\u5B9A,\u53F3\u8F6F\u952E\u8DF3\u8FC7", 88, 190, 17);
        int ai3[][] = GameData.itemColors;
        short aword5[][] = GameData.weaponTable;
        int ai4[][][] = GameData.armorStats;
        int ai5[][] = GameData.enchantColors;
        String as[][] = GameData.itemNames;
        int k1 = 0;
        int l1 = 0;
        int i2 = 0;
        int i3 = 6;
        int j3 = 0;
        int k3 = 0;
        int l3 = 0;
        int i4 = 0;
        int j4 = 0;
        int k4 = 0;
        int l4 = 0;
        int i5 = 0;
        int m5 = 0;
        int j5 = 20;
        int k5 = 75;
        if(ai1[i] == 2 || ai1[i] == 3) { }
        if(ai1[i] == 2)
        {
            int l5 = 0;
            // Each inventory slot is seven shorts. Element 0 is the item id, element 1 is positive
            // only when the slot is filled, and from element 3 on are enchant codes.
            int k6 = ai[2] * 7;
            // The id divided by 100 gives the category, and subtracting that category's
            // rankThresholds entry gives the index within it. For id 305 the category is 3.
            int k7 = aword0[k6] / 100;
            if(aword0[k6 + 1] > 0)
            {
                int k8 = aword0[k6] - GameData2.rankThresholds[k7];
                short word0 = aword0[k6 + 2];
                graphics.setColor(0);
                // Anchor 20 is TOP|LEFT. Values sit 37 pixels right of their labels, and rows are
                // 16 pixels apart.
                graphics.drawString("\u6B66\u5668: ", j5, k5, 20);
                // itemColors holds three ints per item: icon id, background colour, text colour.
                graphics.setColor(ai3[k7][k8 * 3 + 2]);
                graphics.drawString(as[k7][k8], j5 + 37, k5, 20);
                graphics.setColor(0);
                graphics.drawString("\u653B\u51FB:", j5, k5 + 32, 20);
                graphics.drawString("" + GameData.attackValue(k6, aword0, 1), j5 + 37, k5 + 32, 20);
                graphics.drawString("\u5C5E\u6027:", j5, k5 + 16, 20);
                if(aword5[k8][8] == 0)
                    graphics.drawString("\u706B\u7130\u4F24\u5BB3", j5 + 37, k5 + 16, 20);
                else
                if(aword5[k8][8] == 1)
                    graphics.drawString("\u51B0\u51BB\u4F24\u5BB3", j5 + 37, k5 + 16, 20);
                else
                    graphics.drawString("\u7269\u7406\u4F24\u5BB3", j5 + 37, k5 + 16, 20);
                graphics.drawString("\u7279\u6027:" + GameData.weaponTraits[aword0[k6]], j5, k5 + 96, 20);
                graphics.drawString("\u9644\u9B54:", j5, k5 + 48, 20);
                int i10 = (k8 - GameData2.rankThresholds[k7]) * 3;
                // The number of enchant rows comes from column 5 of the weapon's table entry.
                for(int k9 = 0; k9 < aword5[k8][5]; k9++)
                {
                    // An enchant code splits as type = code / 100 and level = code % 100. Code 204
                    // gives type 2, level 4, coloured by enchantColors[2][3]. Level 0 is drawn
                    // grey.
                    int l9 = aword0[k6 + (k9 + 3)] / 100;
                    int m9 = aword0[k6 + (k9 + 3)] % 100;
                    if(m9 < 1)
                        graphics.setColor(0x9e9e9e);
                    else
                        graphics.setColor(ai5[l9][m9 - 1]);
                    graphics.fillRect(j5 + 37, k5 + 48 + k9 * 16, 16, 16);
                    if(aword0[k6 + 3] > 0)
                    {
                        SpriteDrawer.drawRegion(aimage[46][aword2[46][GameData2.idList[l9]][0]], aword2[46][GameData2.idList[l9]][1], aword2[46][GameData2.idList[l9]][2], aword2[46][GameData2.idList[l9]][3], aword2[46][GameData2.idList[l9]][4], j5 + 37, k5 + 48 + k9 * 16, 20, 0, graphics);
                        graphics.setColor(0);
                        graphics.drawString(GameData.enchantNames[l9][m9], j5 + 37 + 18, k5 + 48 + k9 * 16, 20);
                    } else
                    {
                        SpriteDrawer.drawRegion(aimage[46][aword2[46][0][0]], aword2[46][0][1], aword2[46][0][2], aword2[46][0][3], aword2[46][0][4], j5 + 37, k5 + 48 + k9 * 16, 20, 0, graphics);
                    }
                }

            } else
            {
                graphics.setColor(0);
                graphics.drawString("\u6B66\u5668: ", j5, k5, 20);
                graphics.drawString("\u653B\u51FB:", j5, k5 + 32, 20);
                graphics.drawString("\u5C5E\u6027:", j5, k5 + 16, 20);
                graphics.drawString("\u7279\u6027:", j5, k5 + 96, 20);
                graphics.drawString("\u9644\u9B54:", j5, k5 + 48, 20);
            }
        } else
        if(ai1[i] == 3)
        {
            int i6 = 2;
            int l6 = ai[2] * 7;
            int i8 = aword0[l6] / 100;
            if(aword0[l6 + 1] > 0)
            {
                int i9 = aword0[l6] - GameData2.rankThresholds[i8];
                short word1 = aword0[l6 + 2];
                graphics.setColor(0);
                graphics.drawString("\u9879\u94FE: ", j5, k5, 20);
                graphics.drawString(as[i8][i9], j5 + 37, k5, 20);
                graphics.drawString("\u9632\u5FA1: ", j5, k5 + 16, 20);
                // Shown defence is the table base plus a bonus from the item index and the slot's
                // third value.
                graphics.drawString("" + (ai4[i8][i9][0] + GameData.defenseBonus(i9, word1)), j5 + 37, k5 + 16, 20);
                graphics.drawString("\u706B\u8010: ", j5, k5 + 32, 20);
                graphics.drawString("" + ai4[i8][i9][1], j5 + 37, k5 + 32, 20);
                graphics.drawString("\u51B0\u8010: ", j5, k5 + 48, 20);
                graphics.drawString("" + ai4[i8][i9][2], j5 + 37, k5 + 48, 20);
                graphics.drawString("\u7279\u6027: ", j5, k5 + 64, 20);
                graphics.drawString(GameData.armorTraits[i9], j5 + 37, k5 + 64, 20);
            } else
            {
                graphics.setColor(0);
                graphics.drawString("\u9879\u94FE: ", j5, k5, 20);
                graphics.drawString("\u9632\u5FA1: ", j5, k5 + 16, 20);
                graphics.drawString("\u706B\u8010: ", j5, k5 + 32, 20);
                graphics.drawString("\u51B0\u8010: ", j5, k5 + 48, 20);
                graphics.drawString("\u7279\u6027: ", j5, k5 + 64, 20);
            }
        }
        // inventory grid, starting at the first visible row
        int j6 = (ai[2] / ai2[1] - ai2[2]) * ai2[1];
        // ai2[1] columns by ai2[3] rows are drawn. Each cell is 16 pixels, offset by one pixel
        // inside the frame at (16, 48).
        for(int j7 = 0; j7 < ai2[1] * ai2[3]; j7++)
        {
            int k10 = j6 * 7;
            // Empty slots leave their cell blank but still advance the slot index.
            if(aword0[k10 + 1] > 0)
            {
                int l8 = aword0[k10] / 100;
                int j10 = ai3[l8][(aword0[k10] - GameData2.rankThresholds[l8]) * 3];
                graphics.setColor(ai3[l8][(aword0[k10] - GameData2.rankThresholds[l8]) * 3 + 1]);
                graphics.fillRect(16 + j7 % ai2[1] * 16 + 1, 48 + j7 / ai2[1] * 16 + 1, 16, 16);
                SpriteDrawer.drawRegion(aimage[46][aword2[46][j10][0]], aword2[46][j10][1], aword2[46][j10][2], aword2[46][j10][3], aword2[46][j10][4], 16 + j7 % ai2[1] * 16 + 1, 48 + j7 / ai2[1] * 16 + 1, 20, 0, graphics);
            }
            j6++;
        }

        drawUnit(hud, 0, ai2[0] * 16 - 1, ai2[2] * 16 - 1,  aimage, aword2, aword3, aword4);
        j2 = 16;
        k2 = 70;
        int k5i = 144;
        int k5h = 68;
        // A positive j1 covers the panel with the background and a dialog frame.
        if(j1 > 0)
        {
            drawImageAt(graphics, 0, GameEngine.backgrounds[0], 0, 0, 176, 208);
            drawFrames(aimage[44], aword3[44][65], j2, k2, 0, aword2[44], 1, 0, 0);
        }
        graphics.setColor(0);
        if(j1 == 2 || j1 == 3)
        {
            // The choice marker sits at x 35 when l is 1 and at x 99 otherwise, matching the two
            // answer labels.
            drawFrames(aimage[44], aword3[44][56], l == 1 ? 35 : 99, k2 + 30, 0, aword2[44], 1, 0, 0);
            graphics.drawString("\u662F\u5426\u66F4\u6362?", 88, k2 + 4, 17);
            graphics.drawString("\u662F", j2 + 45, k2 + 30, 17);
            graphics.drawString("\u5426", j2 + 108, k2 + 30, 17);
        }
        return;
    }

}
