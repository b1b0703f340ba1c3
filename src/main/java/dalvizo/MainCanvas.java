/*
 * Renders the screens of a fixed 176 by 208 game on a full-screen canvas and runs its frame loop.
 * Most draw methods go through the graphics field, which paint fills in from its argument before
 * it draws state backgrounds and calls assets.render, so they are meant to run while a paint is in
 * progress. World positions count y upward and become screen rows through 208 - (y - cameraY), and
 * sprites are assembled from part records that index cell tables holding an image index, a source
 * rectangle and a transform. The thread running on this canvas first plays a timed splash phase
 * while checkLevel is below 1, then updates Assets about every 70 ms until exitRequested is set.
 * The static initializer reads a resource into data, and the two-argument constructor unwraps it
 * with an RC4 key derived from a SHA-1 digest into a string table and a splash image.
 */
package dalvizo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import game.Actor;
import game.GameData2;
import game.GameData;
import game.Hero;
import game.Hud;
import game.SpriteDrawer;
import game.Util;
import java.io.InputStream;
import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import unnamed.GameMIDlet;



// Game canvas: draws actors, map objects and the equipment screen.
public class MainCanvas extends FullCanvas
    implements GameData2, Runnable
{

    /**
     * Public static flag that the static initializer and the one-argument constructor both set to
     * false.
     */
    public static boolean loaded;
    /**
     * Graphics context shared by the drawing helpers. paint assigns it only once checkLevel is at
     * least 1, so a helper called before the first such paint finds it null, and one called
     * outside paint draws with the context from the last paint.
     */
    private Graphics graphics;
    /**
     * MIDlet given to the one-argument constructor. run calls notifyDestroyed on it when the game
     * loop ends, and openUrl sends platform requests through it.
     */
    MIDlet midlet2;
    /**
     * Row spacing in pixels for text lists and dialog lines. It is 16 after the one-argument
     * constructor; the two-argument constructor leaves it at 0.
     */
    int lineHeight;
    int phase;
    int mode;
    /**
     * Text colour used by the settings screen outlines and the battle map. The one-argument
     * constructor sets it to 0xd0a460.
     */
    public int color;
    /**
     * Flipped by the # key in keyPressed.
     */
    boolean paused;
    long lastTime;
    String message;
    int level;
    /**
     * Same 20-slot array as stringTable, because the static initializer assigns both fields from
     * one expression.
     */
    private static String stringCache[];
    /**
     * Holds the raw bytes read from /_bb. During loadResources it is replaced by the decrypted
     * payload and then set to null once the image has been built from it.
     */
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
    private int values[];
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
    /**
     * Created by initCanvas in the one-argument constructor. paint, run, the key handlers and many
     * draw methods go through it. The two-argument constructor does not create it.
     */
    public Assets assets = null;
    String text;
    /**
     * Tested at the top of each pass of the game loop in run. Once it is true the loop ends and
     * the MIDlet is destroyed.
     */
    public static boolean exitRequested = false;
    /**
     * Twenty strings. loadResources fills them from the first 80 payload bytes, paint rewrites one
     * entry per call while checkLevel is below 1, and the isHash methods hash entries 4, 13 and
     * 18.
     */
    private static String[] stringTable;
    /**
     * Index of the next stringTable entry that paint passes through decodeString. It stops growing
     * at 20, so each entry is rewritten once.
     */
    private int counter = 0;
    /** Frame delay of the splash loop */
    private int frameDelay = 64;
    /** Duration the splash loop runs for */
    private long offsetTime = 2048;
    /** Time accumulated by the splash loop */
    private static long elapsedTime = 0;
    private byte splashStep = 2;
    /**
     * Static MIDlet set by the two-argument constructor. loadResources, cleanup and
     * getCurrentDisplayable rely on it being set first.
     */
    private static MIDlet midlet;
    /**
     * Value that the first payload byte must have, or decryptPayload rejects the payload.
     */
    private byte headerTag = 2;
    /**
     * The 256-byte RC4 permutation. initRc4 sets it up and every rc4Crypt call keeps swapping its
     * cells.
     */
    private final byte[] buffer = new byte[256];
    /**
     * RC4 index i, written back by rc4Crypt so that the next call continues the same keystream.
     */
    private int rc4I;
    /**
     * Holds the RC4 index j between rc4Crypt calls. initRc4 resets it to 0 together with rc4I.
     */
    private int cleanupDone;

    // SHA-1 state
    private int digestH0;
    private int digestH1;
    private int digestH2;
    private int digestH3;
    /**
     * Counts bits, not bytes: processDigestBlock adds 512 for each 64-byte block, and finishDigest
     * adds the buffered bytes times 8 before padding.
     */
    private long digestByteCount;
    /**
     * Number of bytes waiting in bytes for a full 64-byte block, always 0 to 63 between calls.
     */
    private int digestBufferLen;
    /**
     * 64-byte staging block for partial input. finishDigest sets it to null once the digest is
     * complete, and initDigest allocates a new one.
     */
    private byte[] bytes;
    /**
     * The 80-word message schedule that every processDigestBlock call fills and reuses.
     */
    private int[] digestWords;

    /**
     * Phase counter shared by the static helpers. It is 0 during the splash, run raises it to 1
     * when the splash loop ends, and the first hideNotify after that raises it to 2. Below 1,
     * paint shows only the splash image, and currentTime, getResource and getCurrentDisplayable
     * give 0 or null.
     */
    private static int checkLevel = 0;
    /**
     * These three values are what isHash4Invalid, isHash13Invalid and isHash18Invalid compare
     * against a string hash minus elapsedTime.
     */
    private static int expectedHash4 = 154875313;
    private static long expectedHash13 = 176564591;
    private static int expectedHash18 = 15484806;

    /**
     * Runs once when the class loads. Both string table fields get the same 20 slots, and up to
     * 1925 bytes of the /_bb resource are read into data. Any exception, such as a missing
     * resource, is swallowed and leaves data as a zero-filled array.
     */
    static
    {
        stringTable = stringCache = new String[20];
        data = new byte[1925];
        loaded = false;
        Object obj = null;
        byte abyte0[] = new byte[1925];
        try
        {
            // A path beginning with / is resolved from the root of the jar, whichever class is
            // used to look it up.
            InputStream inputstream = "".getClass().getResourceAsStream("/_bb");
            inputstream.read(data);
            inputstream.close();
        }
        catch(Exception exception) { }
    }

    /**
     * Sets the display defaults, switches to full screen, creates Assets through initCanvas and
     * finally starts a thread that runs run on this canvas. Because the thread starts last, run
     * cannot see assets unset.
     */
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
        initCanvas();
        loaded = false;
        (new Thread(this)).start();
    }

    /**
     * Draws each part of weapon frame weaponFrame so that it follows the hand part it replaces.
     * parentMatrix is that hand part's transform and (partX, partY) its offset, both supplied by
     * drawCharacter, so every weapon part is turned by the hand's matrix before it is placed next
     * to it. A null actor draws relative to the world origin instead of an actor position.
     */
    private void drawWeaponParts(Actor actor, int spriteSetId, int imageSetId, int facing, Image images[][], short cells[][][], short frames[][][][], int parentMatrix[][], int partX, int partY, int weaponFrame, 
            int cameraX, int cameraY)
    {
        int screenX;
        int screenY;
        // Screen y flips the world's upward y. An actor at y 50 with the camera at y 10 lands on
        // screen row 208 - 40 = 168.
        if(actor == null)
        {
            screenX = 0;
            screenY = 208 - (0 - cameraY);
        } else
        {
            screenX = actor.posX - cameraX;
            screenY = 208 - (actor.posY - cameraY);
        }
        // Starts as the hand matrix. For facing 2 it becomes the mirror transform applied to that
        // matrix, so mirrored weapon parts combine both.
        int facingMatrix[][] = parentMatrix;
        for(int partNo = 0; partNo < frames[spriteSetId][weaponFrame].length; partNo++)
        {
            // Each part row begins with a cell id, and the cell row at that id holds the image
            // index followed by source x, y, width and height.
            short cellId = frames[spriteSetId][weaponFrame][partNo][0];
            int pos[] = GameData.partOffset(cells[spriteSetId][cellId], frames[spriteSetId][weaponFrame][partNo]);
            int extent[] = GameData.partSize(cells[spriteSetId][cellId], frames[spriteSetId][weaponFrame][partNo], false);
            int turnedSize[] = GameData.transform(parentMatrix, extent, false);
            int localMatrix[][] = GameData.partMatrix(frames[spriteSetId][weaponFrame][partNo]);
            // The offset's y is negated before the matrix turns it and negated again afterwards,
            // because the matrix works with y pointing up while the screen counts y down.
            pos[1] *= -1;
            int turnedPos[] = GameData.transform(parentMatrix, pos, false);
            turnedPos[1] *= -1;
            // Orientation 7 reverses the whole turned offset, on top of the y flips, before
            // alignOffset fits it to the turned width and height.
            if(GameData.orientation(parentMatrix) == 7)
            {
                turnedPos[0] *= -1;
                turnedPos[1] *= -1;
            }
            turnedPos = GameData.alignOffset(turnedPos, GameData.orientation(parentMatrix), turnedSize[0], turnedSize[1]);
            // extent is turned again with the flag set to true. The result gives the clip size and
            // the width used when the part is mirrored below.
            extent = GameData.transform(parentMatrix, extent, true);
            // Mirroring for facing 2 reflects the part about x 0. A part at x 4 that is 10 wide
            // moves to x -14, so its right edge ends at -4.
            if(facing == 2)
            {
                turnedPos[0] = 0 - (turnedPos[0] + extent[0]);
                facingMatrix = GameData.multiply(SpriteDrawer.transforms[4], parentMatrix);
            }
            // The drawn orientation comes from the possibly mirrored hand matrix combined with the
            // part's own matrix.
            int orient = GameData.orientation(GameData.multiply(facingMatrix, localMatrix));
            // The clip is set to the part's own screen rectangle before each part is drawn, so
            // each drawRegion call is limited to that rectangle.
            graphics.setClip(screenX + partX + turnedPos[0], screenY + partY + turnedPos[1], extent[0], extent[1]);
            // Anchor 20 is TOP | LEFT, so (x, y) is the part's top-left corner.
            SpriteDrawer.drawRegion(images[imageSetId][cells[spriteSetId][cellId][0]], cells[spriteSetId][cellId][1], cells[spriteSetId][cellId][2], cells[spriteSetId][cellId][3], cells[spriteSetId][cellId][4], screenX + partX + turnedPos[0], screenY + partY + turnedPos[1], 20, orient, graphics);
        }

    }

    /**
     * Draws an actor's current animation frame part by part. anims[set][animation][frame][1] names
     * the frame in frames, each part row starts with a cell id into cells, and the partOffset,
     * partSize and partMatrix helpers read the rest of the row. For sprite set 0, status[18] hides
     * cells 126 and 163 and stops the weapon from being drawn in place of cells 115 to 117.
     */
    public void drawCharacter(Actor actor, Image images[][], short cells[][][], short frames[][][][], short anims[][][][], short aword3[][][], short aword4[][][], int cameraX, 
            int cameraY)
    {
        // State is compared with bit 7 cleared, so a state of 133 counts as 5. Actors in states 5
        // to 39 are skipped unless they are Hero objects with flags[2] set and active. Because of
        // the cast, any actor in that range must be a Hero.
        if((actor.state & 0xffffff7f) >= 5 && (actor.state & 0xffffff7f) < 40 && (!((Hero)actor).flags[2] || !((Hero)actor).active))
            return;
        // The image table and the cell table are both indexed by the actor's spriteSet.
        int imageSetId = actor.spriteSet;
        int spriteSetId = actor.spriteSet;
        int animFrame = actor.frame;
        int screenX = actor.posX - cameraX;
        int screenY = 208 - (actor.posY - cameraY);
        byte anim = actor.animation[0];
        // animation[0] picks the animation and frame picks the step inside it; field 1 of that
        // step is the frame id into frames.
        short frameId = anims[imageSetId][anim][animFrame][1];
        int facingMatrix[][] = null;
        for(int partNo = 0; partNo < frames[spriteSetId][frameId].length; partNo++)
        {
            short cellId = frames[spriteSetId][frameId][partNo][0];
            int pos[] = GameData.partOffset(cells[spriteSetId][cellId], frames[spriteSetId][frameId][partNo]);
            int extent[] = GameData.partSize(cells[spriteSetId][cellId], frames[spriteSetId][frameId][partNo], false);
            int localMatrix[][] = GameData.partMatrix(frames[spriteSetId][frameId][partNo]);
            // For facing 2 the part is mirrored across x 0 the same way drawWeaponParts does it,
            // and facingMatrix becomes the mirror transform applied to the part's matrix.
            if(actor.facing == 2)
            {
                pos[0] = 0 - (pos[0] + extent[0]);
                facingMatrix = GameData.multiply(SpriteDrawer.transforms[4], localMatrix);
            }
            // parts 126 and 163 are hidden while status[18] is set
            if(spriteSetId == 0 && ((GameData)actor).status[18] != 0 && (cellId == 126 || cellId == 163))
                continue;
            // parts 115..117 are replaced by the equipped weapon's parts
            if(spriteSetId == 0 && cellId >= 115 && cellId <= 117)
            {
                // The weapon frame is the weapon's base frame plus the cell's distance from 115,
                // so with a base of 40, cell 116 draws frame 41. The hand part's matrix and offset
                // are passed in as the parent transform.
                if(((GameData)actor).status[18] == 0)
                    drawWeaponParts(actor, actor.spriteSet, actor.spriteSet, actor.facing, images, cells, frames, localMatrix, pos[0], pos[1], GameData.weaponTable[actor.weapon][0] + (cellId - 115), cameraX, cameraY);
                // The hand cell itself is never drawn, whether or not the weapon was drawn in its
                // place.
                continue;
            }
            // facingMatrix is assigned only for facing 2. For other facings orientation is called
            // with null, and any -1 result falls back to the part's own matrix.
            int orient = GameData.orientation(facingMatrix);
            if(orient == -1)
                orient = GameData.orientation(localMatrix);
            // Both the clip and the draw position are the actor's screen point plus the part's
            // offset.
            graphics.setClip(screenX + pos[0], screenY + pos[1], extent[0], extent[1]);
            SpriteDrawer.drawRegion(images[imageSetId][cells[spriteSetId][cellId][0]], cells[spriteSetId][cellId][1], cells[spriteSetId][cellId][2], cells[spriteSetId][cellId][3], cells[spriteSetId][cellId][4], screenX + pos[0], screenY + pos[1], 20, orient, graphics);
        }

    }

    /**
     * Draws map objects stored as triples of column, row and code, in 16-pixel tiles with rows
     * counted upward. The upper bits of the code pick a row of objectCells (image, source x, y,
     * width, height) and its low three bits pick a transform. A non-null g replaces the canvas
     * graphics, so objects can be drawn into another target.
     */
    public void drawMapObjects(short objects[], Image tileImages[], int cameraX, int cameraY, short objectCells[][], Graphics g,  int viewWidth, int viewHeight)
    {
        Graphics target = g != null?g : graphics;
        int firstCol = cameraX / 16;
        int firstRow = cameraY / 16;
        target.setClip(0, 0,  viewWidth,  viewHeight);
        // Triples are read in list order, so later objects are drawn over earlier ones.
        for(int entry = 0; entry < objects.length; entry += 3)
        {
            if(objects[entry + 2] < 0)
                continue;
            // The code packs the object id and the transform. Code 45 is object 5 with transform
            // 5, and the swap below turns that transform into 7.
            int objectId = objects[entry + 2] >> 3;
            int transformCode = objects[entry + 2] & 7;
            // Transforms 5 and 7 trade places between the codes stored in the map and the values
            // passed to drawRegion; every other transform is kept as it is.
            if(transformCode == 5)
                transformCode = 7;
            else
            if(transformCode == 7)
                transformCode = 5;
            short objWidth;
            short objHeight;
            // For odd transforms the cell's columns 4 and 3 are used as width and height, in that
            // order, when culling.
            if(transformCode % 2 == 1)
            {
                objWidth = objectCells[objectId][4];
                objHeight = objectCells[objectId][3];
            } else
            {
                objWidth = objectCells[objectId][3];
                objHeight = objectCells[objectId][4];
            }
            // Culling works in 16-pixel tiles: a camera x of 40 starts at tile 2. The view is
            // viewWidth/16 tiles wide and one extra row is allowed vertically.
            if(objects[entry] + objWidth / 16 < firstCol || objects[entry] > firstCol +  viewWidth / 16 || objects[entry + 1] + objHeight / 16 < firstRow || objects[entry + 1] > firstRow +  viewHeight / 16 + 1)
                continue;
            // Anchor 36 is BOTTOM | LEFT, so the object's bottom-left corner sits on its tile.
            // Column 3, row 2 with the camera at 0, 0 lands at x 48, y viewHeight - 32.
            SpriteDrawer.drawRegion(tileImages[objectCells[objectId][0]], objectCells[objectId][1], objectCells[objectId][2], objectCells[objectId][3], objectCells[objectId][4], objects[entry] * 16 - cameraX, viewHeight - (objects[entry + 1] * 16 - cameraY), 36, transformCode, target);
        }

    }

    /**
     * Tiles image over the given rectangle on the graphics field. g and i are not read, so the
     * target is always the canvas graphics.
     */
    public void drawImageAt(Graphics g, int i, Image image, int x, int y, int w, int h)
    {
        tileImage(image, x, y, w, h);
    }

    /**
     * Draws through the canvas graphics with the given anchor and transform.
     */
    public void drawImageRegion(Image image, int srcX, int srcY, int w, int h, int x, int y, int anchor, int transform)
    {
        SpriteDrawer.drawRegion(image, srcX, srcY, w, h, x, y, anchor, transform, graphics);
    }

    /**
     * Draws a line between two world points. x is shifted by the camera and y is flipped as 208 -
     * (y - cameraY). The caller's colour is restored afterwards, but the clip is left at the full
     * 176 by 208 screen.
     */
    public void drawLine(int x1, int y1, int x2, int y2, int color, int cameraX, int cameraY)
    {
        int savedColor = graphics.getColor();
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.drawLine(x1-cameraX, 208 - (y1-cameraY), x2-cameraX, 208 - (y2-cameraY));
        graphics.setColor(savedColor);
    }

    /**
     * Draws the equipment swap screen. stepKinds[stepNo] selects the weapon page (2) or the
     * necklace page (3), records holds 7 shorts per inventory entry, and selection[2] is the
     * selected entry. The inventory grid, the cursor unit and an optional confirmation dialog are
     * drawn over the panel.
     */
    public void drawEquipPanel(Image images[][], short records[], short aword1[][], short cells[][][], short frames[][][][], short anims[][][][], int selection[], int stepNo, int stepKinds[], 
            int gridLayout[], int dialogState, int dialogChoice, Hud hud)
    {
        graphics.setFont(GameData2.fontSmall);
        int boxX = 16;
        int boxY = 16;
        // Frame 75 is drawn first at the origin, so everything after it is painted on top.
        drawFrames(images[44], frames[44][75], 0, 0, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][37], boxX, boxY, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][84], boxX, boxY + 32, 0, cells[44], 1, 0, 0);
        graphics.setColor(0);
        // The title is centred at x 88, the middle of the screen, with anchor 17 (TOP | HCENTER).
        if(stepKinds[stepNo] == 2)
            graphics.drawString("\u8BF7\u9009\u62E9\u8981\u66F4\u6362\u7684\u6B66\u5668", 88, boxY, 17);
        else
        if(stepKinds[stepNo] == 3)
            graphics.drawString("\u8BF7\u9009\u62E9\u8981\u66F4\u6362\u7684\u9879\u94FE", 88, boxY, 17);
        // The hint line near the bottom is drawn in white, whichever page is shown.
        graphics.setColor(0xffffff);
        graphics.drawString("\u63095\u952E\u786E\u5B9A,\u53F3\u8F6F\u952E\u8DF3\u8FC7", 88, 190, 17);
        int slotColors[][] = GameData.itemColors;
        short weaponStats[][] = GameData.weaponTable;
        int armorRows[][][] = GameData.armorStats;
        int gemColors[][] = GameData.enchantColors;
        String slotNames[][] = GameData.equipNames;
        int infoX = 20;
        int infoY = 75;
        // Both pages print the same labels. The values next to them appear only when the selected
        // entry is filled.
        if(stepKinds[stepNo] == 2)
        {
            // Entries are 7 shorts: field 0 is the item code, field 1 must be above 0 for the
            // entry to count as filled, field 2 is the level, and the gem sockets start at field
            // 3.
            int weaponOffset = selection[2] * 7;
            // The hundreds of the code give the category. The rest of the code, minus
            // rankThresholds[category], gives the row in that category's tables.
            int weaponCategory = records[weaponOffset] / 100;
            if(records[weaponOffset + 1] > 0)
            {
                // weaponIndex indexes the category's name and colour tables, and it also indexes
                // weaponTable directly.
                int weaponIndex = records[weaponOffset] - GameData2.rankThresholds[weaponCategory];
                short weaponLevel = records[weaponOffset + 2];
                graphics.setColor(0);
                graphics.drawString("\u6B66\u5668: ", infoX, infoY, 20);
                // itemColors keeps three ints per entry; the one at +2 is the name colour.
                graphics.setColor(slotColors[weaponCategory][weaponIndex * 3 + 2]);
                graphics.drawString(slotNames[weaponCategory][weaponIndex], infoX + 37, infoY, 20);
                graphics.setColor(0);
                graphics.drawString("\u653B\u51FB:", infoX, infoY + 32, 20);
                // attackValue receives the entry's offset and the whole records array, with mode
                // 1.
                graphics.drawString("" + GameData.attackValue(weaponOffset, records, 1), infoX + 37, infoY + 32, 20);
                graphics.drawString("\u5C5E\u6027:", infoX, infoY + 16, 20);
                // Column 8 of weaponTable picks the damage-type text. 0 and 1 each have their own
                // wording, and any other value gets the third one.
                if(weaponStats[weaponIndex][8] == 0)
                    graphics.drawString("\u706B\u7130\u4F24\u5BB3", infoX + 37, infoY + 16, 20);
                else
                if(weaponStats[weaponIndex][8] == 1)
                    graphics.drawString("\u51B0\u51BB\u4F24\u5BB3", infoX + 37, infoY + 16, 20);
                else
                    graphics.drawString("\u7269\u7406\u4F24\u5BB3", infoX + 37, infoY + 16, 20);
                // weaponTraits is indexed by the raw item code here, not by weaponIndex.
                graphics.drawString("\u7279\u6027:" + GameData.weaponTraits[records[weaponOffset]], infoX, infoY + 96, 20);
                graphics.drawString("\u9644\u9B54:", infoX, infoY + 48, 20);
                // Column 5 of weaponTable is the number of sockets. Each socket is drawn 16 pixels
                // below the previous one.
                for(int socket = 0; socket < weaponStats[weaponIndex][5]; socket++)
                {
                    // A socket value is type * 100 + level, so 302 is type 3 at level 2, coloured
                    // with enchantColors[3][1]. A level of 0 shows grey.
                    int gemType = records[weaponOffset + (socket + 3)] / 100;
                    int gemLevel = records[weaponOffset + (socket + 3)] % 100;
                    if(gemLevel < 1)
                        graphics.setColor(0x9e9e9e);
                    else
                        graphics.setColor(gemColors[gemType][gemLevel - 1]);
                    graphics.fillRect(infoX + 37, infoY + 48 + socket * 16, 16, 16);
                    // A filled socket takes its icon from idList by type; an empty socket uses
                    // cell 0 of set 46.
                    if(records[weaponOffset + 3 + socket] > 0)
                    {
                        SpriteDrawer.drawRegion(images[46][cells[46][GameData2.idList[gemType]][0]], cells[46][GameData2.idList[gemType]][1], cells[46][GameData2.idList[gemType]][2], cells[46][GameData2.idList[gemType]][3], cells[46][GameData2.idList[gemType]][4], infoX + 37, infoY + 48 + socket * 16, 20, 0, graphics);
                        graphics.setColor(0);
                        graphics.drawString(GameData.enchantNames[gemType][gemLevel], infoX + 37 + 18, infoY + 48 + socket * 16, 20);
                    } else
                    {
                        SpriteDrawer.drawRegion(images[46][cells[46][0][0]], cells[46][0][1], cells[46][0][2], cells[46][0][3], cells[46][0][4], infoX + 37, infoY + 48 + socket * 16, 20, 0, graphics);
                    }
                }

            } else
            {
                // With an empty entry only the labels are drawn, with no values beside them.
                graphics.setColor(0);
                graphics.drawString("\u6B66\u5668: ", infoX, infoY, 20);
                graphics.drawString("\u653B\u51FB:", infoX, infoY + 32, 20);
                graphics.drawString("\u5C5E\u6027:", infoX, infoY + 16, 20);
                graphics.drawString("\u7279\u6027:", infoX, infoY + 96, 20);
                graphics.drawString("\u9644\u9B54:", infoX, infoY + 48, 20);
            }
        } else
        if(stepKinds[stepNo] == 3)
        {
            int necklaceOffset = selection[2] * 7;
            int necklaceCategory = records[necklaceOffset] / 100;
            if(records[necklaceOffset + 1] > 0)
            {
                // The necklace row is found the same way as the weapon row: code minus
                // rankThresholds of its category.
                int necklaceIndex = records[necklaceOffset] - GameData2.rankThresholds[necklaceCategory];
                short necklaceLevel = records[necklaceOffset + 2];
                graphics.setColor(0);
                graphics.drawString("\u9879\u94FE: ", infoX, infoY, 20);
                graphics.drawString(slotNames[necklaceCategory][necklaceIndex], infoX + 37, infoY, 20);
                graphics.drawString("\u9632\u5FA1: ", infoX, infoY + 16, 20);
                // Defence is the base value in armorStats column 0 plus defenseBonus for the
                // entry's level. Columns 1 and 2 are the two resistances printed below it.
                graphics.drawString("" + (armorRows[necklaceCategory][necklaceIndex][0] + GameData.defenseBonus(necklaceIndex, necklaceLevel)), infoX + 37, infoY + 16, 20);
                graphics.drawString("\u706B\u8010: ", infoX, infoY + 32, 20);
                graphics.drawString("" + armorRows[necklaceCategory][necklaceIndex][1], infoX + 37, infoY + 32, 20);
                graphics.drawString("\u51B0\u8010: ", infoX, infoY + 48, 20);
                graphics.drawString("" + armorRows[necklaceCategory][necklaceIndex][2], infoX + 37, infoY + 48, 20);
                graphics.drawString("\u7279\u6027: ", infoX, infoY + 64, 20);
                // armorTraits is indexed by the row within the category.
                graphics.drawString(GameData.armorTraits[necklaceIndex], infoX + 37, infoY + 64, 20);
            } else
            {
                graphics.setColor(0);
                graphics.drawString("\u9879\u94FE: ", infoX, infoY, 20);
                graphics.drawString("\u9632\u5FA1: ", infoX, infoY + 16, 20);
                graphics.drawString("\u706B\u8010: ", infoX, infoY + 32, 20);
                graphics.drawString("\u51B0\u8010: ", infoX, infoY + 48, 20);
                graphics.drawString("\u7279\u6027: ", infoX, infoY + 64, 20);
            }
        }
        // inventory grid, starting at the first visible row
        int slotNo = (selection[2] / gridLayout[1] - gridLayout[2]) * gridLayout[1];
        // gridLayout[1] columns by gridLayout[3] rows are drawn. Each cell is 16 pixels, offset by one pixel
        // inside the frame at (16, 48).
        for(int gridCell = 0; gridCell < gridLayout[1] * gridLayout[3]; gridCell++)
        {
            // slotNo keeps counting across rows in record order, so each grid cell reads the 7
            // shorts at slotNo * 7.
            int slotStart = slotNo * 7;
            // Empty slots draw nothing, so the backdrop shows through their cells.
            if(records[slotStart + 1] > 0)
            {
                int itemCategory = records[slotStart] / 100;
                // itemColors +0 is the icon cell id and +1 is the fill colour of the cell's
                // square.
                int iconId = slotColors[itemCategory][(records[slotStart] - GameData2.rankThresholds[itemCategory]) * 3];
                graphics.setColor(slotColors[itemCategory][(records[slotStart] - GameData2.rankThresholds[itemCategory]) * 3 + 1]);
                graphics.fillRect(16 + gridCell % gridLayout[1] * 16 + 1, 48 + gridCell / gridLayout[1] * 16 + 1, 16, 16);
                SpriteDrawer.drawRegion(images[46][cells[46][iconId][0]], cells[46][iconId][1], cells[46][iconId][2], cells[46][iconId][3], cells[46][iconId][4], 16 + gridCell % gridLayout[1] * 16 + 1, 48 + gridCell / gridLayout[1] * 16 + 1, 20, 0, graphics);
            }
            slotNo++;
        }

        // The cursor unit is placed at column gridLayout[0] and screen row gridLayout[2], one
        // pixel above and to the left of the 16-pixel cell corner.
        drawUnit(hud, 0, gridLayout[0] * 16 - 1, gridLayout[2] * 16 - 1,  images, cells, frames, anims);
        // Dialog frames use y 70 from here on; boxX stays at 16.
        boxY = 70;
        // A positive dialogState covers the panel with the background and a dialog frame.
        if(dialogState > 0)
        {
            // The background is tiled over the whole panel before the dialog frame is drawn.
            drawImageAt(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], frames[44][65], boxX, boxY, 0, cells[44], 1, 0, 0);
        }
        graphics.setColor(0);
        // States 2 and 3 add the yes/no question; other positive states show only the empty dialog
        // frame.
        if(dialogState == 2 || dialogState == 3)
        {
            // The choice marker sits at x 35 when dialogChoice is 1 and at x 99 otherwise, matching the two
            // answer labels.
            drawFrames(images[44], frames[44][56], dialogChoice == 1 ? 35 : 99, boxY + 30, 0, cells[44], 1, 0, 0);
            graphics.drawString("\u662F\u5426\u66F4\u6362?", 88, boxY + 4, 17);
            graphics.drawString("\u662F", boxX + 45, boxY + 30, 17);
            graphics.drawString("\u5426", boxX + 108, boxY + 30, 17);
        }
    }


	
	
/**
 * Draws the necklace strengthening screen: a scrolling list of 7-short records showing icon, name
 * and level, then either the selected entry's current and next-level stats (promptMode 0) or the
 * materials and gold the next level needs (promptMode 1), and finally a result box chosen by
 * dialogState. titles has one entry, so menuLevel must be 0.
 */
public void drawActionMenu(Image[][] images, int menuLevel, int[] menuPages, short[] records, short[][][] spriteTable, short[][][][] frameTable, short[][][][] animTable, 
		short[] battleData, int[][][] selectionData, int dialogState, int promptMode, int[] listWindow, Actor cursorUnit){
	int r,i,indentX,selectedRecord;
	// Every record is 7 shorts. Field 6 is 1 when field 2 holds the level itself; otherwise field
	// 2 is an index into levelTable, read at +2.
	int dataLength=7;

			// Small font for the whole screen.
			graphics.setFont(fontSmall);//小字体
			int startX=16;
			int startY=48;
			int startY2=80;
			int rowHeight=20;
			int xOffset=0;
			int yOffset=0;
			int rank=0;
			int inventoryOffset=0;
			int itemCode=0;
			int cost=0;
			int[][] itemStyles=GameData.itemColors;
			// craftRecipes rows list material id and count pairs. The entry three from the end is
			// -1 when there is no next item, and the last entry is the gold cost.
			int[][][] blueprints=assets.craftRecipes;
			// levelTable is read at field 2 + 2 for records whose field 6 is not 1.
			short[] levels=assets.levelTable;
			String[][] rankNames=GameData.equipNames;
			int materialId=0;
			String[] titles={"项链强化"};
	
			// The clip is reset to the full screen because earlier drawing may have left it
			// narrowed.
			graphics.setClip(0, 0, 176, 208);
			
			drawFrames(images[44], frameTable[44][75], 0, 0, 0, spriteTable[44], 1, 0, 0);

			// Frame 67 + portraitOffset - 56 is the portrait frame; with portraitOffset 56 it is
			// frame 67.
			drawFrames(images[44],frameTable[44][67+GameData.portraitOffset-56], 0+xOffset, 48, 0, spriteTable[44], 1, 0, 0);
			// In promptMode 0, four frame-82 rows are drawn from y 130, lineHeight apart, as the
			// backing for the next-level column at x 128.
			if(promptMode==0){
				for(r=0;r<4;r++){
					drawFrames(images[44], frameTable[44][82], 100+xOffset, 130+r*lineHeight, 0, spriteTable[44], 1, 0, 0);
				}
			}
			
			drawFrames(images[44], frameTable[44][41], startX + 64+xOffset, 16, 0, spriteTable[44], 1, 0, 0);
			graphics.setColor(0);
			// The title is centred at x 112, above frame 41, which is drawn at x 80.
			graphics.drawString(titles[menuLevel], 88+24+xOffset, 16, 17);
			drawFrames(images[44], frameTable[44][39], startX+xOffset, startY, 0, spriteTable[44], 1, 0, 0);
			drawFrames(images[44], frameTable[44][40], startX+xOffset, startY+80, 0, spriteTable[44], 1, 0, 0);
									
			// indentX and r stay 0 and only take part in the list positions.
			indentX=0;
			r=0;
			// Rows are records of dataLength (7) shorts, and listWindow[2] is the screen row of the
			// selected record. The first visible record is therefore selection minus listWindow[2]. For
			// example, with selection 5 and listWindow[2] 2, row 0 shows record 3, starting at index 21.
			for(i=0;i<listWindow[3];i++){
				// The loop stops drawing once records holds fewer than i + 1 entries, so a short
				// list shows only the rows it has.
				if(records.length>=(i+1)*dataLength){
				int rowIndex=(selectionData[menuLevel][menuPages[menuLevel]][2]-listWindow[2]+i)*dataLength;
				short code=records[rowIndex];
				// Field 0 is an item code. The hundreds give the rank and the rest, less
				// rankThresholds[rank], gives the index within that rank. Each index has three
				// itemColors entries: sprite, fill colour and name colour.
				rank=code/100;
			
				inventoryOffset=(code-(rankThresholds[rank]))*3;
				
				
			// The row's square is filled with itemColors +1 before the icon is drawn over it.
			graphics.setColor(itemStyles[rank][inventoryOffset+1]);
			graphics.fillRect(startX+indentX+xOffset, startY+r+i*rowHeight,16, 16);
			SpriteDrawer.drawRegion(images[46][spriteTable[46][itemStyles[rank][inventoryOffset+0]][0]], spriteTable[46][itemStyles[rank][inventoryOffset+0]][1], spriteTable[46][itemStyles[rank][inventoryOffset+0]][2], spriteTable[46][itemStyles[rank][inventoryOffset+0]][3], spriteTable[46][itemStyles[rank][inventoryOffset+0]][4], startX+indentX+xOffset, startY+r+i*rowHeight, 20, 0, graphics);
			
			// Level text appears only on menu level 0. Its x follows the name's width in
			// fontSmall, so it sits right after the name.
			if(menuLevel==0){
				
				if(records[rowIndex+6]==1){
					graphics.setColor(itemStyles[rank][inventoryOffset+2]);
					graphics.drawString(rankNames[rank][code-(rankThresholds[rank])], startX+indentX+24+xOffset, startY+r+i*rowHeight, 20);
					graphics.setColor(0);
					graphics.drawString(" 强化等级 "+records[rowIndex+2], startX+xOffset+indentX+24+fontSmall.stringWidth(rankNames[rank][code-(rankThresholds[rank])]), startY+r+i*rowHeight, 20);
				}else{
					graphics.setColor(itemStyles[rank][inventoryOffset+2]);
					graphics.drawString(rankNames[rank][code-(rankThresholds[rank])], startX+xOffset+indentX+24, startY+r+i*rowHeight, 20);
					graphics.setColor(0);
					// A stored index of 3 reads levelTable[5], two places further on.
					graphics.drawString(" 强化等级 "+levels[records[rowIndex+2]+2], startX+xOffset+indentX+24+fontSmall.stringWidth(rankNames[rank][code-(rankThresholds[rank])]), startY+r+i*rowHeight, 20);
				}
			}
			
			}
			}
		
			
			graphics.setColor(0);
			// The selection frame is drawn at screen row listWindow[2], not at the absolute record
			// index.
			drawUnit(cursorUnit, 0, startX-1+xOffset, startY-1+listWindow[2]*rowHeight, images, spriteTable, frameTable, animTable);
			// scroll bar: page count and current page
			int pages=(records.length/dataLength+listWindow[1]-1)/listWindow[1];
			int page=selectionData[menuLevel][menuPages[menuLevel]][2]/listWindow[1];
			int barX=163+xOffset;
			int barY=52;
			int barWidth=3;
			int barHeight=56;
			// The bar appears only with more than one page, which also keeps pages - 1 from being
			// zero in the division. With 10 records on pages of 4 there are 3 pages, and selection
			// 9 is on page 2, which puts the thumb at 52 + 46 * 2 / 2 = 98, at the bottom.
			if(pages>1){
				graphics.setColor(0xd1bfa5);
				graphics.fillRect(barX, barY, barWidth, barHeight);
				graphics.fillRect(barX-2, barY+(barHeight-10)*page/(pages-1),barWidth+4,10);
			}
			graphics.setColor(0);
	
			int listX=16+xOffset;
			int listY=130;
			// Offset of the selected record in records; both prompt pages read its fields.
			selectedRecord=selectionData[menuLevel][menuPages[menuLevel]][2]*dataLength;
			if(records.length>0){
			// inventoryOffset is reused here to hold the selected record's field 2, which serves
			// as the levelTable index.
			inventoryOffset=records[selectedRecord+2];
			}
			if(promptMode==0){
			// The item code comes from selectionData field 0, while the level comes from the
			// record that the selection points to.
			itemCode=selectionData[menuLevel][menuPages[menuLevel]][0];
			rank=itemCode/100;
			graphics.setColor(0xffffff);
			// White hint text is centred at x 88 just above the info block.
			graphics.drawString("按0键查看所需材料", 88, 113, 17);	
			graphics.setColor(0);
			if(records.length>0){
			if(records[selectedRecord+6]==1){
			graphics.drawString("等级："+records[selectedRecord+2], startX+10+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			// Defence is the armorStats base value plus defenseBonus for the current level; both
			// use the row within the rank.
			graphics.drawString("防御："+(GameData.armorStats[rank][itemCode-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode-(rankThresholds[rank]),records[selectedRecord+2])), startX+10+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			// Below level 10 the preview shows level + 1 of the same item, so level 3 previews
			// defenseBonus at 4. From 10 on it shows level 1 of the next item code, and only when
			// the recipe's third-from-last entry is not -1.
			if(records[selectedRecord+2]<10){
			graphics.drawString(""+(records[selectedRecord+2]+1), startX+112+xOffset, startY+startY2+yOffset+0*lineHeight, 20);
			graphics.drawString(""+(GameData.armorStats[rank][itemCode-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode-(rankThresholds[rank]),records[selectedRecord+2]+1)), startX+112+xOffset, startY+startY2+yOffset+1*lineHeight, 20);
			}else if(blueprints[rank][itemCode-(rankThresholds[rank])][blueprints[rank][itemCode-(rankThresholds[rank])].length-3]!=-1){
			graphics.drawString("1", startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			graphics.drawString(""+(GameData.armorStats[rank][itemCode+1-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode+1-(rankThresholds[rank]),1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}
			}else{
			graphics.drawString("等级："+levels[inventoryOffset+2], startX+10+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			graphics.drawString("防御："+(GameData.armorStats[rank][itemCode-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode-(rankThresholds[rank]),levels[inventoryOffset+2])), startX+10+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			if(levels[inventoryOffset+2]<10){
			graphics.drawString(""+(levels[inventoryOffset+2]+1), startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			graphics.drawString(""+(GameData.armorStats[rank][itemCode-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode-(rankThresholds[rank]),levels[inventoryOffset+2]+1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}else if(blueprints[rank][itemCode-(rankThresholds[rank])][blueprints[rank][itemCode-(rankThresholds[rank])].length-3]!=-1){
			graphics.drawString("1", startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			graphics.drawString(""+(GameData.armorStats[rank][itemCode+1-(rankThresholds[rank])][0]+GameData.defenseBonus(itemCode+1-(rankThresholds[rank]),1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}
			}
			// level decides the resistance preview below. Under 10 it previews the same item's
			// values, otherwise the next item's.
			short level;
			// This test uses field 6 above 0, while the level text above tests field 6 equal to 1.
			if(records[selectedRecord+6]>0){
			level=records[selectedRecord+2];
			}else{
			level=levels[inventoryOffset+2];
			}
			graphics.setColor(0);
			// Fire and ice resistance do not depend on level, so the preview column repeats
			// columns 1 and 2 unless the next item is shown.
			graphics.drawString("火耐："+GameData.armorStats[rank][itemCode-(rankThresholds[rank])][1], startX+10+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			graphics.drawString("冰耐："+GameData.armorStats[rank][itemCode-(rankThresholds[rank])][2], startX+10+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			if(level<10){
			graphics.drawString(""+GameData.armorStats[rank][itemCode-(rankThresholds[rank])][1], startX+112+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			graphics.drawString(""+GameData.armorStats[rank][itemCode-(rankThresholds[rank])][2], startX+112+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			}else if(blueprints[rank][itemCode-(rankThresholds[rank])][blueprints[rank][itemCode-(rankThresholds[rank])].length-3]!=-1){
			graphics.drawString(""+GameData.armorStats[rank][itemCode+1-(rankThresholds[rank])][1], startX+112+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			graphics.drawString(""+GameData.armorStats[rank][itemCode+1-(rankThresholds[rank])][2], startX+112+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			}
			}
		   }else if(promptMode==1){
			graphics.setColor(0xffffff);
			graphics.drawString("按0键查看装备属性", 88, 113, 17);
			if(records.length>0){
			// promptMode 1 takes the item code from the selected record itself rather than from
			// selectionData.
			itemCode=records[selectionData[menuLevel][menuPages[menuLevel]][2]*dataLength];
			rank=itemCode/100;
				short level;
				if(records[selectedRecord+6]>0){
					level=records[selectedRecord+2];
				}else{
					level=levels[inventoryOffset+2];
				}
			// Below level 10 the next level's materials are listed; at 10 or more they are listed
			// only when a next item exists.
			if(level<10){
		    // In this page the recipe rows are indexed by itemCode - 200. The loop reads pairs
		    // until three entries before the end; each pair is a material id followed by the count
		    // needed.
		    for(i=0;i<blueprints[rank][itemCode-200].length-3;i+=2){
		     // cost is the row's final entry and is read again on each pass; the gold line after
		     // the loop uses it.
		     cost=blueprints[rank][itemCode-200][blueprints[rank][itemCode-200].length-1];
		     materialId=blueprints[rank][itemCode-200][i];
			 // itemTable uses five ints per material: offset 1 is the sprite index and offset 2
			 // is the fill colour.
			 graphics.setColor(GameData.itemTable[materialId*5+2]);
			 // One material per 16-pixel row, since i >> 1 turns the pair offset into a row
			 // number.
			 graphics.fillRect(listX,listY+(i>>1)*16+yOffset, 16, 16);
			 SpriteDrawer.drawRegion(images[46][spriteTable[46][GameData.itemTable[materialId*5+1]][0]], spriteTable[46][GameData.itemTable[materialId*5+1]][1], spriteTable[46][GameData.itemTable[materialId*5+1]][2], spriteTable[46][GameData.itemTable[materialId*5+1]][3], spriteTable[46][GameData.itemTable[materialId*5+1]][4],listX,listY+(i>>1)*16+yOffset, 20, 0, graphics);
			 graphics.setColor(0);
			 graphics.drawString(itemNames[materialId], listX+32, listY+yOffset+(i>>1)*16, 20);
			 // attrValue gives how many of materialId the inventory holds. The count is drawn in
			 // red when it falls short of the requirement.
			 r=GameData.attrValue(materialId, GameData.inventory);
	            if(blueprints[rank][itemCode-200][i+1]>r){
			 graphics.setColor(0xff0000);
			 }else{
			 graphics.setColor(0);	
			 }
			 graphics.drawString(r+"/"+blueprints[rank][itemCode-200][i+1], 118+xOffset, listY+(i>>1)*16+yOffset, 20);
		    }
	        // Gold is drawn in red when the player's gold[0] is below cost.
	        if(cost>Assets.player.gold[0]){
			 graphics.setColor(0xff0000);
			}else{
			 graphics.setColor(0);	
			}
			 // The owned/needed gold figure starts right after the label's width in fontSmall, and
			 // the label itself is then drawn in black.
			 graphics.drawString(Assets.player.gold[0]+"/"+cost, listX+fontSmall.stringWidth("花费金钱:"), listY+48+yOffset, 20);
			 graphics.setColor(0);
			 graphics.drawString("花费金钱:", listX, listY+48+yOffset, 20);
			}else if(blueprints[rank][itemCode-rankThresholds[rank]][blueprints[rank][itemCode-rankThresholds[rank]].length-3]!=-1){
			// With a next item, the same recipe row is listed with its materials and gold.
			for(i=0;i<blueprints[rank][itemCode-200].length-3;i+=2){
		     cost=blueprints[rank][itemCode-200][blueprints[rank][itemCode-200].length-1];
		     materialId=blueprints[rank][itemCode-200][i];
			 graphics.setColor(GameData.itemTable[materialId*5+2]);
			 graphics.fillRect(listX,listY+(i>>1)*16+yOffset, 16, 16);
			 SpriteDrawer.drawRegion(images[46][spriteTable[46][GameData.itemTable[materialId*5+1]][0]], spriteTable[46][GameData.itemTable[materialId*5+1]][1], spriteTable[46][GameData.itemTable[materialId*5+1]][2], spriteTable[46][GameData.itemTable[materialId*5+1]][3], spriteTable[46][GameData.itemTable[materialId*5+1]][4],listX,listY+(i>>1)*16+yOffset, 20, 0, graphics);
			 graphics.setColor(0);
			 graphics.drawString(itemNames[materialId], listX+32, listY+yOffset+(i>>1)*16, 20);
			 r=GameData.attrValue(materialId, GameData.inventory);
	            if(blueprints[rank][itemCode-200][i+1]>r){
			 graphics.setColor(0xff0000);
			 }else{
			 graphics.setColor(0);	
			 }
			 graphics.drawString(r+"/"+blueprints[rank][itemCode-200][i+1], 118+xOffset, listY+yOffset+(i>>1)*16, 20);
		    }
	        if(cost>Assets.player.gold[0]){
			 graphics.setColor(0xff0000);
			}else{
			 graphics.setColor(0);	
			}
			graphics.drawString(Assets.player.gold[0]+"/"+cost, listX+fontSmall.stringWidth("花费金钱:"), listY+yOffset+48, 20);
			 graphics.setColor(0);
			 graphics.drawString("花费金钱:", listX, listY+yOffset+48, 20);
			}else{
	    	// Neither a lower level nor a next item applies, so a max-level message is centred
	    	// below the list.
	    	graphics.setColor(0);
	    	graphics.drawString("已升到最高级！", 88, listY+yOffset+16, 17);
			}
			}
		   }
			// Result box position and size, shared by all dialog states below.
			int boxX=16+xOffset;
			int boxY=70;
			int boxWidth=144;
			int boxHeight=68;
	        // Any positive dialogState covers the screen with the background and a message frame;
	        // state 1 adds no text of its own.
	        if(dialogState>0){
	        	drawImageAt(graphics,0,Assets.backgrounds[0],0,0,176,208);
	        	drawFrames(images[44],frameTable[44][42],boxX,boxY,0,spriteTable[44],1,0,0);
	        	}
	        	
			graphics.setColor(0);
			if(dialogState==1){
				
			}else if(dialogState==2){
				// Anchor 0x21 (BOTTOM | HCENTER) puts the text's bottom at the box's vertical
				// middle, y 104.
				graphics.drawString("材料不足!",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			}else if(dialogState==3){
				graphics.drawString("装备箱已满!",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			}else if(dialogState==4){
			    // GameData.state[17] is progress and GameData.state[18] is the total. The text switches to
			    // done once progress reaches the total.
			    if(GameData.state[17]>=GameData.state[18]){
					graphics.drawString("加工完成!",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			    }else{
			    	graphics.drawString("加工中...",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			    }
			    // The bar is 115 pixels wide. With state[17] at 3 of 6 it fills 57 pixels, and
			    // gradientColor gives yellow for that step.
			    fillBarRatio(boxX+14,boxY+44,115,6, GameData.state[17], GameData.state[18],gradientColor(GameData.state[17], GameData.state[18]));
			    // The frame around the bar is drawn only on even GameData.state[19] values, so it blinks
			    // as that counter advances.
			    if(GameData.state[19]%2==0){
			      graphics.setColor(0xffffff);
			      graphics.drawRect(boxX+14-2,boxY+44-2, 118, 9);
			    }
			}else if(dialogState==5){
				graphics.drawString("余额不足!",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			}else if(dialogState==6){
				graphics.drawString("已经满级!",boxX+(boxWidth>>1),boxY+(boxHeight>>1),0x21);
			}
		
	
		// The two corner frames at y 192 are drawn last, so no dialog covers them.
		drawFrames(images[44], frameTable[44][48], 0, 192, 0, spriteTable[44], 1, 0, 0);
		drawFrames(images[44], frameTable[44][49], 160, 192, 0, spriteTable[44], 1, 0, 0);
}
	/**
	 * Draws the menu entries, each looked up in menuLabels by its code in entries, with the cursor
	 * beside row menuCursor[2].
	 */
	public void paintItemList(Image[][] images, short[] entries, short[][][] spriteTable, short[][][][] frameTable, short[][][][] animTable, int[] menuCursor) {
		// The background is tiled before the menu frame, so the list always starts from a cleared
		// screen.
		graphics.setClip(0, 0, 176, 208);
		drawImageAt(graphics,0,Assets.backgrounds[0],0,0,176,208);	
		graphics.setFont(fontSmall);//小字体

		
		int startX=16;
		int startY=16;
		int rowHeight=24;
		int xOffset=0;
		
		// Frame 5 holds the list; its rows start 32 pixels below it.
		drawFrames(images[44], frameTable[44][5], startX + xOffset, startY, 0, spriteTable[44], 1, 0, 0);
		for (int i=0 ; i<entries.length ; i++) {
			// The cursor image sits 30 pixels in and 2 pixels above the row's text line. Rows are
			// 24 pixels apart, starting at y 48.
			if (i==menuCursor[2]) {
				graphics.drawImage(Assets.cursors[1], startX+30+xOffset, startY + 32 + i * rowHeight-2, 0);
			}
				int outlineColor;
				// the second entry is greyed out in these states
				if(i==1&&(GameData.state[43]>0||assets.storyFlag==0)){
					    outlineColor=0x9c9c9c;
				}else{
						outlineColor = 0x946932;
				}
			// The label comes from menuLabels at the code in entries, not at the row number, and
			// is drawn as outlined text with a pale fill.
			drawOutlinedText(menuLabels[entries[i]], startX + 48+xOffset, startY + 32 + i * rowHeight+2,20, graphics, fontSmall, outlineColor,0xEEDD88);
		}
		// The corner frames at y 192 are drawn after the list.
		drawFrames(images[44], frameTable[44][48], 0, 192, 0, spriteTable[44], 1, 0, 0);
		drawFrames(images[44], frameTable[44][49], 160, 192, 0, spriteTable[44], 1, 0, 0);
	}



// Drawing routines for the attribute upgrade screen, the action menu, the shop screen,
// the status bars and an outlined text helper.

    /**
     * Draws the attribute upgrade screen. First come the frames and a page of equipment rows with
     * a selection marker and a scroll bar. Then viewMode picks the stat gain (0) or the material
     * and gold cost (1) of the next level. The confirmReminder popup is drawn last so it covers
     * the rest.
     */
    public void drawAttributeUpgrade(Image[][] images, int menuLevel, int[] menuPages, short[] equipment, short[][][] cells, short[][][][] frames, short[][][][] anims, short[] attrs, int[][][] selections, int confirmReminder, int viewMode, int[] listWindow, Hud hud) {
        // i8 is the row counter of the list loop and is reused afterwards as the page count.
        int i8;
        this.graphics.setFont(fontSmall);
        int listX = 16;
        int listY = 51;
        int hintY = 113;
        short itemId = 0;
        short itemLevel = 0;
        int rowHeight = 20;
        int xOffset = 0;
        // itemTable holds five ints per item: +1 is the icon cell and +2 is the square's fill
        // colour.
        int[] itemInfo = GameData.itemTable;
        String[][] statNames = GameData.attrNames;
        // upgradeCosts rows list material and count pairs, with the gold price in the last slot.
        int[][] costRows = GameData.upgradeCosts;
        // The level of a listed item is looked up in inventory through the bag offset stored in
        // its entry.
        short[] inventory = GameData.inventory;
        // titles has one entry, so menuLevel must be 0 here.
        String[] titles = new String[]{"\u5c5e\u6027\u5347\u7ea7"};
        this.graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frames[44][75], 0, 0, 0, cells[44], 1, 0, 0);
        // The portrait frame uses the same 67 + portraitOffset - 56 rule as the other upgrade
        // screens.
        drawFrames(images[44], frames[44][67 + GameData.portraitOffset - 56], listX - 16 + xOffset, 48, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][41], listX + 64 + xOffset, 16, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString(titles[menuLevel], 112 + xOffset, listY - 32, 17);
        drawFrames(images[44], frames[44][39], listX + xOffset, 48, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][40], listX + xOffset, 128, 0, cells[44], 1, 0, 0);
        int baseX = 0;
        int baseY = 0;
        for (i8 = 0; i8 < listWindow[3]; ++i8) {
            // Rows beyond the list's length are skipped rather than drawn empty. Entries are 3
            // shorts: item id, a second short this method does not read, and the bag offset.
            if (equipment.length < 3 * (i8 + 1)) continue;
            // The first visible entry is the selection minus the cursor's screen row
            // listWindow[2].
            itemId = equipment[3 * (selections[menuLevel][menuPages[menuLevel]][2] - listWindow[2] + i8)];
            short bagOffset = equipment[3 * (selections[menuLevel][menuPages[menuLevel]][2] - listWindow[2] + i8) + 2];
            // A negative bag offset leaves itemLevel at the value from the previous row, or at 0
            // for the first row.
            if (bagOffset >= 0) {
                itemLevel = inventory[bagOffset + 2];
            }
            // The square is filled with the item's itemTable colour, then the icon is drawn over
            // it.
            this.graphics.setColor(itemInfo[itemId * 5 + 2]);
            this.graphics.fillRect(baseX + listX + xOffset, baseY + listY + i8 * rowHeight, 16, 16);
            SpriteDrawer.drawRegion(images[46][cells[46][itemInfo[itemId * 5 + 1]][0]], cells[46][itemInfo[itemId * 5 + 1]][1], cells[46][itemInfo[itemId * 5 + 1]][2], cells[46][itemInfo[itemId * 5 + 1]][3], cells[46][itemInfo[itemId * 5 + 1]][4], baseX + listX + xOffset, baseY + listY + i8 * rowHeight, 20, 0, this.graphics);
            this.graphics.setColor(0);
            // Items 5 to 32 show their level after the name; other items show the name alone.
            if (itemId >= 5 && itemId <= 32) {
                this.graphics.drawString(new StringBuffer().append(GameData2.itemNames[itemId]).append(" ").append(itemLevel).append("\u7ea7").toString(), baseX + listX + 32 + xOffset, baseY + listY + i8 * rowHeight, 20);
                continue;
            }
            this.graphics.drawString(GameData2.itemNames[itemId], baseX + listX + 32 + xOffset, baseY + listY + i8 * rowHeight, 20);
        }
        // The cursor unit goes one pixel above and to the left of screen row listWindow[2], 20
        // pixels per row.
        drawUnit(hud, 0, listX - 1 + xOffset, listY - 1 + listWindow[2] * rowHeight, images, cells, frames, anims);
        // i8 is reused as the page count, with three shorts per equipment entry. page is the page
        // holding the selection. For example, 12 entries with page size 4 give 3 pages, and entry
        // 9 is on page 2.
        i8 = (equipment.length / 3 + listWindow[1] - 1) / listWindow[1];
        // The selection's page, with listWindow[1] entries per page.
        int page = selections[menuLevel][menuPages[menuLevel]][2] / listWindow[1];
        int barX = 155 + xOffset;
        int barY = 52;
        int barWidth = 3;
        int barHeight = 56;
        // The bar appears only with more than one page, which also keeps i8 - 1 above zero.
        if (i8 > 1) {
            // scroll bar track and thumb
            this.graphics.setColor(13746085);
            this.graphics.fillRect(barX, barY, barWidth, barHeight);
            // The thumb travels 46 pixels. On page 2 of 3 it sits at 52 + 46 * 2 / 2 = 98.
            this.graphics.fillRect(barX - 2, barY + (barHeight - 10) * page / (i8 - 1), barWidth + 4, 10);
        }
        baseX = listX + xOffset;
        baseY = 128;
        int yOffset = 0;
        int[] nextLevel = null;
        this.graphics.setColor(0);
        if (equipment.length > 0) {
            // The selected entry's id and level are read the same way as in the list.
            itemId = equipment[selections[menuLevel][menuPages[menuLevel]][2] * 3];
            short bagOffset = equipment[selections[menuLevel][menuPages[menuLevel]][2] * 3 + 2];
            if (bagOffset >= 0) {
                itemLevel = inventory[bagOffset + 2];
            }
            // nextLevel stays null when the list is empty. Both pages test equipment.length before
            // reading it. An element 0 above zero means another level exists.
            nextLevel = GameData.upgradeInfo(itemId, itemLevel);
        }
        // viewMode 0 shows the stat at the current level and, at x 112, after the next level.
        if (viewMode == 0) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.drawString("\u63090\u952e\u67e5\u770b\u5347\u7ea7\u6240\u9700", 88, hintY, 17);
            // Frame 82 backs the preview value one lineHeight below the block's top.
            drawFrames(images[44], frames[44][82], baseX + 84, baseY + 3 + 1 * this.lineHeight, 0, cells[44], 1, 0, 0);
            this.graphics.setColor(0);
            // Stats appear only when selection field 0 is positive and the list is not empty.
            if (equipment.length > 0 && selections[menuLevel][menuPages[menuLevel]][0] > 0) {
                this.graphics.drawString(statNames[itemId][1], baseX + 10, baseY + yOffset, 20);
                // Characters 4 and 5 of the stat name form the short label before the value, so
                // stat names must be at least 6 characters long.
                this.graphics.drawString(new StringBuffer().append(statNames[itemId][1].substring(4, 6)).append("\uff1a+").append(GameData.statValue(itemId, itemLevel)).toString(), baseX + 10, baseY + yOffset + 1 * this.lineHeight, 20);
                // nextLevel is non-null here because the list was checked to be non-empty before
                // upgradeInfo was called.
                if (nextLevel[0] > 0) {
                    // The preview uses the id and level returned by upgradeInfo, in elements 0 and
                    // 1.
                    this.graphics.drawString(new StringBuffer().append("+").append(GameData.statValue(nextLevel[0], nextLevel[1])).toString(), baseX + 96 + 16, baseY + yOffset + 1 * this.lineHeight, 20);
                } else {
                    this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7", baseX + 86 + 16, baseY + yOffset + this.lineHeight, 20);
                }
            }
        } else if (viewMode == 1) {
            int goldIndex;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.drawString("\u63090\u952e\u67e5\u770b\u5c5e\u6027\u589e\u5f3a", 88, hintY, 17);
            this.graphics.setColor(0);
            if (equipment.length > 0) {
                if (nextLevel[0] > 0) {
                    // the last entry of the cost row is the gold price
                    goldIndex = costRows[itemId].length - 1;
                    // Pairs are read while i is at least four entries short of the end, so a row
                    // of 8 lists materials at 0 and 2 and ends with gold at 7.
                    for (int i = 0; i < costRows[itemId].length - 4; i += 2) {
                        this.graphics.setColor(GameData.itemTable[costRows[itemId][i] * 5 + 2]);
                        // Material rows are 16 pixels apart, since i >> 1 turns the pair offset
                        // into a row number.
                        this.graphics.fillRect(baseX, baseY + yOffset + (i >> 1) * 16, 16, 16);
                        SpriteDrawer.drawRegion(images[46][cells[46][GameData.itemTable[costRows[itemId][i] * 5 + 1]][0]], cells[46][GameData.itemTable[costRows[itemId][i] * 5 + 1]][1], cells[46][GameData.itemTable[costRows[itemId][i] * 5 + 1]][2], cells[46][GameData.itemTable[costRows[itemId][i] * 5 + 1]][3], cells[46][GameData.itemTable[costRows[itemId][i] * 5 + 1]][4], baseX, baseY + yOffset + (i >> 1) * 16, 20, 0, this.graphics);
                        this.graphics.setColor(0);
                        this.graphics.drawString(GameData2.itemNames[costRows[itemId][i]], baseX + 32, baseY + yOffset + (i >> 1) * 16, 20);
                        // attrValue gives the owned count of that material from
                        // GameData.inventory.
                        int owned = GameData.attrValue(costRows[itemId][i], GameData.inventory);
                        // Red (16711680) marks a shortfall; otherwise the count is drawn in black.
                        if (costRows[itemId][i + 1] > owned) {
                            this.graphics.setColor(16711680);
                        } else {
                            this.graphics.setColor(0);
                        }
                        this.graphics.drawString(new StringBuffer().append(owned).append("/").append(costRows[itemId][i + 1]).toString(), 118 + xOffset, baseY + yOffset + (i >> 1) * 16, 20);
                    }
                    // The gold figure turns red when the player's gold[0] is below the price.
                    if (costRows[itemId][goldIndex] > Assets.player.gold[0]) {
                        this.graphics.setColor(16711680);
                    } else {
                        this.graphics.setColor(0);
                    }
                    // The gold figure starts after the label's width in fontSmall, 48 pixels below
                    // the block's top.
                    this.graphics.drawString(new StringBuffer().append(Assets.player.gold[0]).append("/").append(costRows[itemId][goldIndex]).toString(), baseX + fontSmall.stringWidth("\u82b1\u8d39\u91d1\u94b1:"), baseY + yOffset + 48, 20);
                    this.graphics.setColor(0);
                    this.graphics.drawString("\u82b1\u8d39\u91d1\u94b1:", baseX, baseY + yOffset + 48, 20);
                } else {
                    this.graphics.setColor(0);
                    this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7", baseX, baseY + yOffset, 20);
                }
            }
        }
        int boxX = 24 + xOffset;
        int boxY = 70;
        int boxWidth = 144;
        int boxHeight = 68;
        // Any positive confirmReminder covers the screen with the background and a message frame
        // before the text is drawn.
        if (confirmReminder > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], frames[44][42], boxX, boxY, 0, cells[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        // Every case places centred text at the box's vertical middle with anchor 33 (BOTTOM |
        // HCENTER); case 1 also draws the progress bar.
        switch (confirmReminder) {
            case 1: {
                // The finished text appears once GameData.state[17] reaches GameData.state[18]; the same pair sets
                // how full the bar is.
                if (GameData.state[17] >= GameData.state[18]) {
                    this.graphics.drawString("\u5c5e\u6027\u5347\u7ea7\u6210\u529f!", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                } else {
                    this.graphics.drawString("\u5347\u7ea7\u4e2d...", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                }
                // gradientColor goes from red through yellow to green as state[17] approaches
                // state[18].
                fillBarRatio(boxX + 14, boxY + 44, 115, 6, GameData.state[17], GameData.state[18], gradientColor(GameData.state[17], GameData.state[18]));
                // The white frame around the progress bar is drawn only when GameData.state[19] is even, so
                // it blinks as that value changes.
                if (GameData.state[19] % 2 != 0) break;
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawRect(boxX + 14 - 2, boxY + 44 - 2, 115 + 3, 6 + 3);
                break;
            }
            case 2: {
                this.graphics.drawString("\u5c5e\u6027\u5347\u7ea7\u5931\u8d25!", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            }
            case 3: {
                this.graphics.drawString("\u91d1\u94b1\u4e0d\u8db3!", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            }
            case 4: {
                this.graphics.drawString("\u5347\u7ea7\u6750\u6599\u4e0d\u8db3!", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            }
            case 5: {
                this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7!", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
            }
        }
        // The corner frames at y 192 are drawn last, on top of any dialog.
        drawFrames(images[44], frames[44][48], 0, 192, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][49], 160, 192, 0, cells[44], 1, 0, 0);
    }

    /**
     * Dims the screen and lists GameData.menuOrder labels as buttons 25 pixels apart, highlighting
     * entry selections[page][2].
     */
    public void drawBuyDialog(Image[][] images, int[] nextPage, short[][][] cells, short[][][][] frames, short[][][][] anims, int page, int[][] selections, int[] listWindow, int confirmReminder, int isNewAchieve, Hud hud) {
        int row;
        // dialogY places the question frame; the buttons start at y 110 regardless of it.
        int dialogY = 76;
        this.graphics.setFont(fontSmall);
        this.graphics.setClip(0, 0, 176, 208);
        drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
        // The background is tiled first, then the question frame and the frame 45 pixels above it.
        drawFrames(images[44], frames[44][3], 12, dialogY, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][79], 0, dialogY - 45, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString("\u4f60\u9700\u8981\u8fdb\u884c\u4ec0\u4e48\u64cd\u4f5c?", 88, 15 + dialogY, 1 | 0x10);
        // One 25-pixel row per entry of menuOrder.
        for (row = 0; row < GameData.menuOrder.length; ++row) {
            // The selected button gets a red border 2 pixels wider on each side, then an inner
            // fill in colors[state[4]]; the button frame and its label are then drawn on top.
            if (row == selections[page][2]) {
                this.graphics.setColor(16711680);
                this.graphics.fillRect(49, 110 + row * 25 - 2, 74, 24);
                this.graphics.setColor(GameData2.colors[GameData.state[4]]);
                this.graphics.fillRect(51, 110 + row * 25, 70, 20);
            }
            drawFrames(images[44], frames[44][6], 51, 110 + row * 25, 0, cells[44], 1, 0, 0);
            this.graphics.setColor(0);
            // menuOrder maps the row to a menuLabels index.
            String label = GameData2.menuLabels[GameData.menuOrder[row]];
            // Anchor 1 | 0x10 is HCENTER | TOP, centring each label at x 88.
            this.graphics.drawString(label, 88, 112 + row * 25, 1 | 0x10);
        }
    }

    /**
     * Page 0 lists a page of items with prices; page 1 shows quantity and cost for the selected
     * one. goods holds two ints per item, the id and then the price. Prices are shown as
     * absolute values.
     */
    public void drawPurchaseDialog(Image[][] images, int[] goods, short[][][] cells, short[][][][] frames, short[][][][] anims, int page, int[][] selections, int[] listWindow, int confirmReminder, int tickerX, Hud hud) {
        int n3;
        int n4;
        this.graphics.setFont(fontSmall);
        int xOffset = 0;
        int nameIndent = 27;
        int priceX = 110;
        drawFrames(images[44], frames[44][75], 0, 0, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][67 + GameData.portraitOffset - 56], 0 + xOffset, 48, 0, cells[44], 1, 0, 0);
        // n4 is the 16-pixel unit of this layout; it is reused later as the dialog's x.
        n4 = 16;
        // n3 is the list's left edge, 16; it is reused later as the dialog's y.
        n3 = 1 * n4 + xOffset;
        int listY = 3 * n4;
        drawFrames(images[44], frames[44][41], 5 * n4 + xOffset, 1 * n4, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        // texts[1][3][0][0] supplies the title, centred at x 112 over frame 41.
        this.graphics.drawString(GameData.texts[1][3][0][0], 7 * n4 + xOffset, 1 * n4, 17);
        drawFrames(images[44], frames[44][35], n3, listY, 0, cells[44], 1, 0, 0);
        int infoX = 0 + xOffset;
        int infoY = 8 * n4;
        // Frame 44 at y 128 holds the hint, the owned count and the gold line.
        drawFrames(images[44], frames[44][44], infoX, infoY, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        if (GameData.hint != null) {
            this.graphics.drawString(GameData.hint, tickerX, infoY, 20);
        }
        this.graphics.setColor(0);
        // The owned count always uses the selection in row 0 of selections, whatever page is.
        this.graphics.drawString(new StringBuffer().append("\u6301\u6709\u6570\u91cf: ").append(GameData.attrValue(goods[selections[0][2] * 2], GameData.inventory)).toString(), infoX + n4, infoY + 2 * n4, 20);
        // The gold line sits under the owned count, 16 pixels lower.
        this.graphics.drawString(new StringBuffer().append("\u91d1\u94b1: ").append(Assets.player.gold[0]).toString(), infoX + n4, infoY + 3 * n4, 20);
        int[] itemInfo = GameData.itemTable;
        // Page 0 is the item list and page 1 is the quantity step; other values draw only the
        // shared parts.
        switch (page) {
            case 1: {
                // Page 1 multiplies the quantity in selections[1][0] by the unit price. Math.abs
                // prints the total as a positive figure even when the price or quantity is
                // negative.
                int unitPrice = goods[selections[0][2] * 2 + 1];
                this.graphics.setColor(0);
                this.graphics.drawString(GameData2.itemNames[goods[selections[0][2] * 2]], 88, listY, 17);
                this.graphics.drawString("\u8d2d\u4e70\u6570\u91cf:", n3, listY + 18, 20);
                // Anchor 33 (BOTTOM | HCENTER) puts the quantity's bottom at listY + 35.
                this.graphics.drawString(new StringBuffer().append("").append(selections[page][0]).toString(), 123 + xOffset, listY + 35, 33);
                this.graphics.drawString("\u8d2d\u4e70\u82b1\u8d39:", n3, listY + 44, 20);
                this.graphics.drawString(new StringBuffer().append("").append(Math.abs(selections[page][0] * unitPrice)).toString(), 125 + xOffset, listY + 44, 17);
                // Goods with ids above 32 also get unit 0 drawn beside the quantity.
                if (goods[selections[0][2] * 2] > 32) {
                    drawUnit(hud, 0, 115 + xOffset, listY + 18, images, cells, frames, anims);
                }
                drawFrames(images[44], frames[44][48], 0, 192, 0, cells[44], 1, 0, 0);
                drawFrames(images[44], frames[44][49], 160, 192, 0, cells[44], 1, 0, 0);
                break;
            }
            case 0: {
                // Page 0 draws listWindow[3] rows 22 pixels apart, starting at the selection minus
                // its screen row, so goods must hold at least listWindow[3] items from the first
                // visible one.
                for (int i = 0; i < listWindow[3]; ++i) {
                    int itemId = goods[2 * (selections[page][2] - listWindow[2] + i)];
                    // Prices are shown as absolute values, as the method comment says.
                    int price = Math.abs(goods[2 * (selections[page][2] - listWindow[2] + i) + 1]);
                    this.graphics.setColor(itemInfo[itemId * 5 + 2]);
                    this.graphics.fillRect(n3 + 0, listY + 4 + i * 22, 16, 16);
                    SpriteDrawer.drawRegion(images[46][cells[46][itemInfo[itemId * 5 + 1]][0]], cells[46][itemInfo[itemId * 5 + 1]][1], cells[46][itemInfo[itemId * 5 + 1]][2], cells[46][itemInfo[itemId * 5 + 1]][3], cells[46][itemInfo[itemId * 5 + 1]][4], n3 + 0, listY + 4 + i * 22, 20, 0, this.graphics);
                    this.graphics.setColor(0);
                    this.graphics.drawString(GameData2.itemNames[itemId], n3 + nameIndent, listY + 4 + i * 22, 20);
                    this.graphics.drawString(new StringBuffer().append("$").append(price).toString(), priceX + xOffset, listY + 4 + i * 22, 20);
                }
                // The cursor unit goes 2 pixels above and to the left of screen row listWindow[2].
                drawUnit(hud, 0, n3 - 2, listY + 2 + listWindow[2] * 22, images, cells, frames, anims);
                drawFrames(images[44], frames[44][48], 0, 192, 0, cells[44], 1, 0, 0);
                drawFrames(images[44], frames[44][49], 160, 192, 0, cells[44], 1, 0, 0);
            }
        }
        int barX = 160;
        // The thumb moves per item, not per page, over 64 - 10 = 54 pixels. Item 4 of 5 sits at listY
        // + 54, the bottom.
        int itemCount = goods.length >> 1;
        int selected = selections[page][2];
        // The bar appears only when there is more than one item, which also keeps itemCount - 1
        // above zero.
        if (itemCount > 1) {
            // scroll bar track and thumb
            this.graphics.setColor(13746085);
            this.graphics.fillRect(barX + 2 + xOffset, listY, 3, 64);
            this.graphics.fillRect(barX + xOffset, listY + 54 * selected / (itemCount - 1), 7, 10);
        }
        // From here n4 is the dialog's x (16) and n3 its y (70).
        n4 = 16 + xOffset;
        n3 = 70;
        int boxWidth = 144;
        int boxHeight = 68;
        if (confirmReminder > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], frames[44][42], n4, n3, 0, cells[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        // Codes 2 and 4 both report a completed purchase; code 4 adds a second line one lineHeight
        // lower.
        if (confirmReminder == 1) {
            this.graphics.drawString("\u91d1\u94b1\u4e0d\u8db3!", n4 + (boxWidth >> 1), n3 + (boxHeight >> 1), 33);
        } else if (confirmReminder == 2) {
            this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", n4 + (boxWidth >> 1), n3 + (boxHeight >> 1), 33);
        } else if (confirmReminder == 3) {
            this.graphics.drawString("\u8be5\u7c7b\u578b\u62a4\u7b26\u4e0d\u80fd\u518d\u8d2d\u4e70!", n4 + (boxWidth >> 1), n3 + (boxHeight >> 1), 33);
        } else if (confirmReminder == 4) {
            this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", n4 + (boxWidth >> 1), n3 + (boxHeight >> 1), 33);
            this.graphics.drawString("\u5df2\u653e\u5165\u9053\u5177\u7bb1!", n4 + (boxWidth >> 1), n3 + (boxHeight >> 1) + this.lineHeight, 33);
        }
    }

    /**
     * Draws the status panel at (x, y). The health bar is 134 pixels at full health, so 50 of
     * 100 gives 67. Below it come the segmented bar, its outline with an end cap, and the bag
     * list.
     */
    public void drawExpBar(Image[][] images, GameData gameData, int x, int y, short[][][] cells, short[][][][] frames, short[][][][] anims) {
        this.graphics.setFont(fontSmall);
        int barWidth;
        int hpBarX = 35;
        int hpBarY = 15;
        int segBarX = 35;
        int segBarY = 21;
        barWidth = 134;
        // Percentage scale of bars[10].
        int barMax = 100;
        short[][] segmentCounts = GameData.weaponTable;
        // Colours of segment groups 1 to 4, in order: red, yellow, green, blue.
        int[] segmentColors = new int[]{16711680, 16776960, 65280, 255};
        int segmentX = 0;
        this.graphics.setClip(0, 0, 176, 208);
        // Frame 0 of set 45 is the panel; the bars are drawn on top of it.
        drawFrames(images[45], frames[45][0], x + 0, y + 0, 0, cells[45], 1, 0, 0);
        this.graphics.setColor(65280);
        // The health bar turns red whenever GameData.state[67] % 3 equals 1, so it flashes as that value
        // counts.
        if (GameData.state[67] % 3 == 1) {
            this.graphics.setColor(16711680);
        }
        // hp[1] must be non-zero, since it divides the width.
        this.graphics.fillRect(x + hpBarX, y + hpBarY, gameData.hp[0] * barWidth / gameData.hp[1], 4);
        this.graphics.setColor(35291);
        // The segment area is clipped to bars[10] percent of 135 pixels, so 40 gives 54 and any
        // segments past that are cut off.
        this.graphics.setClip(x + segBarX, y + segBarY, gameData.bars[10] * (barWidth + 1) / barMax, 4);
        // Entries 1 to 4 of the current skill's weaponTable row give how many 10-pixel segments to
        // draw in each of the four colours. Drawing stops at the first zero entry, or at once if
        // the skill id is negative.
        for (int i = 1; i < 5 && gameData.equipment[0][0] >= 0 && segmentCounts[gameData.equipment[0][0]][i] != 0; ++i) {
            for (int j = 0; j < segmentCounts[gameData.equipment[0][0]][i]; ++j) {
                this.graphics.setColor(segmentColors[i - 1]);
                // Each segment is 10 by 4 pixels, starting one pixel left of the bar's x, and
                // segments follow each other without gaps.
                this.graphics.fillRect(x + segBarX - 1 + segmentX + j * 10, y + segBarY - 1 + 1, 10, 4);
            }
            // segmentX moves past all segments of this colour, so the next colour starts where
            // this one ended: counts 3 and 2 put the second colour at 30.
            segmentX += 10 * segmentCounts[gameData.equipment[0][0]][i];
        }
        this.graphics.setClip(0, 0, 176, 208);
        this.graphics.setColor(0);
        // The health outline is one pixel larger than the bar on every side.
        this.graphics.drawRect(x + hpBarX - 1, y + hpBarY - 1, barWidth + 1, 4 + 1);
        // The segment outline is bars[11] wide, and the cap drawn next sits just past its right
        // end.
        this.graphics.drawRect(x + segBarX, y + segBarY - 1, gameData.bars[11], 4 + 1);
        int capCell = 10;
        // Transform 6 is applied to the cap cell when it is drawn.
        SpriteDrawer.drawRegion(images[45][cells[45][capCell][0]], cells[45][capCell][1], cells[45][capCell][2], cells[45][capCell][3], cells[45][capCell][4], x + segBarX + gameData.bars[11] + 1, y + segBarY - 1 + 0, 20, 6, this.graphics);
        // bagItems holds bagStride shorts per entry. Field 0 is the entry's id, and fields 3 and 1
        // are printed as field 3 / field 1.
        for (int entry = 0; entry < GameData.bagItems.length; entry += GameData.bagStride) {
            // The first entry with an id below 5 ends the whole method, so only the entries before
            // it are listed.
            if (GameData.bagItems[entry] >= 5) {
                // Lines are right-aligned at x 166 with anchor 24 (TOP | RIGHT), one lineHeight
                // apart, because entry / bagStride is the line number.
                drawOutlinedText(new StringBuffer().append(GameData.bagNames[GameData.bagItems[entry]]).append(" ").append(GameData.bagItems[entry + 3]).append("/").append(GameData.bagItems[entry + 1]).toString(), 166, y + 28 + entry * this.lineHeight / GameData.bagStride, 24, this.graphics, fontSmall, 16711680, 0xFFFFFF);
                continue;
            }
            return;
        }
    }

    /**
     * Draws a name and a 95-pixel health bar in the lower right, only for heroes of rank 13 or
     * above; lower ranks draw nothing.
     */
    public void drawBreakthroughBar(Image[][] images, Hero hero, int linei, int position, short[][][] cells, short[][][][] frames, short[][][][] anims) {
        int n2 = hero.hp[0];
        int n3 = hero.hp[1];
        if (hero.rank >= 13) {
            int bossRank = hero.rank;
            int currentHp = hero.hp[0];
            int maxHp = hero.hp[1];
            this.graphics.setColor(16711680);
            // The name comes from bagNames at the hero's rank and is centred at x 124.
            drawOutlinedText(GameData.bagNames[bossRank], 124, 143, 17, this.graphics, fontSmall, 16711680, 0xFFFFFF);
            this.graphics.setColor(65280);
            // The bar flashes red whenever state[68] % 3 is 1.
            if (GameData.state[68] % 3 == 1) {
                this.graphics.setColor(16711680);
            }
            // The width is 95 * hp / max, so 40 of 80 gives 47; hp[1] must be non-zero.
            this.graphics.fillRect(74, 165, 95 * currentHp / maxHp, 3);
            this.graphics.setColor(0);
            this.graphics.drawRect(74, 164, 95, 3 + 1);
            // Frame 17 of set 45 is drawn over the bar's left end at (67, 162).
            drawFrames(images[45], frames[45][17], 67, 162, 0, cells[45], 1, 0, 0);
        }
    }

    /**
     * Draws the string in colour outlineColor at the four one-pixel offsets, then in fillColor on top. The caller's
     * colour is restored; the font is left set to the one passed in.
     */
    public void drawOutlinedText(String string, int x, int y, int anchor, Graphics graphics, Font font, int outlineColor, int fillColor) {
        int savedColor = graphics.getColor();
        // The font is set on the passed Graphics, which may differ from the canvas field.
        graphics.setFont(font);
        // outline: the text drawn one pixel off in each direction
        int[][] offsets = new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        graphics.setColor(outlineColor);
        for (int i = 0; i < offsets.length; ++i) {
            graphics.drawString(string, x + offsets[i][0], y + offsets[i][1], anchor);
        }
        // The fill is drawn last, so the outline shows only where it sticks out around the glyphs.
        graphics.setColor(fillColor);
        graphics.drawString(string, x, y, anchor);
        graphics.setColor(savedColor);
    }


// Main game canvas: screen drawing routines for the item slots, task and result dialogs,
// settings, about and splash screens, and some small drawing helpers.

  public void drawItemSlots(Image[][] images, int leftX,
                              int topY, short[] itemSlots, int[] itemSlotsCount,
                              short[][][] cells, short[][][][] frameSets,
                              short[][][][] anims, Hud hud) {
    // Draws a bar of three item slots at (leftX, topY). Each slot has a unit from hud, a 16-pixel
    // colour square and the item's icon. The items are fixed: itemTable offsets 205, 290 and 310
    // are items 41, 58 and 62 at five ints each.
    int shiftX = 0;
    graphics.setClip(0, 0, 176, 208);
    graphics.setFont(GameData2.fontSmall);
    // Frame 1 of set 45 is the bar behind the slots.
    drawFrames(images[45], frameSets[45][1], leftX + shiftX, topY, 0, cells[45], 1, 0, 0);
    // slotPos holds an x, y pair for each slot, relative to (leftX, topY).
    int[] slotPos = {22 + shiftX, 18, 84 + shiftX, 18, 143 + shiftX, 18};

    graphics.setClip(0, 0, 176, 208);
    drawUnit(hud, 1, leftX + 22 + shiftX, topY + 5, images, cells, frameSets,
             anims);
    // slot is zero-based; each block sets it to the slot's number minus one before reading
    // slotPos.
    int slot = 1 - 1;

    // A slot with a count of 0 gets a grey square but still shows the item icon.
    if (itemSlotsCount[0] > 0)
      graphics.setColor(GameData.itemTable[205 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 16, 16);
    // cells[46][f][0] picks the image in images[46], and entries 1 to 4 go to drawRegion. The
    // sprite is drawn after the square so it sits on top.
    SpriteDrawer.drawRegion(images[46][cells[46][GameData.itemTable[205 + 1]][0]], cells[46][GameData.itemTable[205 + 1]][1], cells[46][GameData.itemTable[205 + 1]][2],
                            cells[46][GameData.itemTable[205 + 1]][3], cells[46][GameData.itemTable[205 + 1]][4], leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 20, 0, graphics);

    // Unit 2 goes above the second slot, 81 pixels in.
    drawUnit(hud, 2, leftX + 81 + shiftX, topY + 5, images, cells, frameSets,
             anims);
    slot = 2 - 1;

    if (itemSlotsCount[1] > 0)
      graphics.setColor(GameData.itemTable[290 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 16, 16);
    SpriteDrawer.drawRegion(images[46][cells[46][GameData.itemTable[290 + 1]][0]], cells[46][GameData.itemTable[290 + 1]][1], cells[46][GameData.itemTable[290 + 1]][2],
                            cells[46][GameData.itemTable[290 + 1]][3], cells[46][GameData.itemTable[290 + 1]][4], leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 20, 0, graphics);

    // Unit 3 goes one pixel lower than the other two.
    drawUnit(hud, 3, leftX + 143 + shiftX, topY + 6, images, cells, frameSets,
             anims);
    slot = 3 - 1;

    if (itemSlotsCount[2] > 0)
      graphics.setColor(GameData.itemTable[310 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 16, 16);
    SpriteDrawer.drawRegion(images[46][cells[46][GameData.itemTable[310 + 1]][0]], cells[46][GameData.itemTable[310 + 1]][1], cells[46][GameData.itemTable[310 + 1]][2],
                            cells[46][GameData.itemTable[310 + 1]][3], cells[46][GameData.itemTable[310 + 1]][4], leftX + slotPos[slot * 2], topY + slotPos[slot * 2 + 1], 20, 0, graphics);
    // The clip is reset to the full screen before the counts are printed.
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);

    // Counts are printed for the first two slots only, 18 pixels below the bar's top.
    graphics.drawString("x" + itemSlotsCount[0],
                        leftX + 40 + shiftX, topY + 18, 20);
    graphics.drawString("x" + itemSlotsCount[1],
                        leftX + 103 + shiftX, topY + 18, 20);

  }

  /**
   * Draws at most count lines of lines starting at index start, stopping early at the end of the
   * array; a null or empty list draws nothing. row starts at 0, so the first drawn line always lands
   * at drawY whatever start is. outlined 0 uses the current colour and font; any other value draws
   * outlined fontSmall text with outlineColor and textColor.
   */
  private void drawTextLines(String[] lines, int start, int count, int drawX,
                             int drawY, int lineHeight, int anchor, int outlined,
                             int outlineColor, int textColor) {
    if (lines != null && lines.length > 0) {
      // i walks the array from start while row counts the lines drawn.
      int i = start;
      int row = 0;

      while (i < start + count
             && i < lines.length) {
        if (outlined == 0) {
          graphics.drawString(lines[i],
                               drawX, drawY + row * lineHeight, anchor);
        } else {
          // Outlined text always uses fontSmall, whatever font is currently set.
          drawOutlinedText(lines[i],
                           drawX, drawY + row * lineHeight, anchor,
                           graphics,
                           GameData2.fontSmall,
                           outlineColor, textColor);
        }

        i++;
        row++;
      }
    }

  }

  /**
   * Sets colour and font and resets the clip to the whole screen through setColorFont before
   * drawing; all three stay set afterwards.
   */
  public void drawStringWithFont(String str, int drawX, int drawY,
                                  int anchor, int colour, Font font) {
    setColorFont(colour, font);
    graphics.drawString(str, drawX, drawY, anchor);
  }

  /**
   * Besides colour and font, it also resets the clip to the full screen.
   */
  public void setColorFont(int colour, Font font) {
    graphics.setColor(colour);
    graphics.setFont(font);
    graphics.setClip(0, 0, 176, 208);
  }

  //****************************************************************************
  //描画：スクロール一覧
  //パラメータ
  //images		:		リソースデータ格納先
  //currentFrame:		現在のフレーム
  //param			:		描画パラメータ
  //****************************************************************************
  public void drawScrollList(Image[][] images,
                             int currentFrame, int[] frames,
                             short[][][] frameSets,
                             short[][][][] modules,
                             short[][][][] putModules, int[][][] param,
                             int drawY, int drawLimit) {
    int thumbOffsetY = 0;
    graphics.setClip(0, 0, 176, 208);

    // Frame 75 covers the screen first. scrollLines is then shown one page at a time, with
    // state[24] as the first line and state[25] as the lines per page.
    drawFrames(images[44],
                modules[44][75],
                0, 0,
                0, frameSets[44], 1, 0,
                0);

    int thumbHeight = 0;
    int trackY = 18;
    // The track runs from y 18 to 188, leaving room for the corner frame.
    int trackHeight = 208 - 38;

    int scrollW = 3;
    // thumbHeight is still 0 at this point, so scrollX is 160. thumbHeight is reassigned to the thumb length
    // below.
    int scrollX = 176 - 16 + thumbHeight;

    // number of pages, rounded up
    int pageCount = GameData.scrollLines.length / GameData.state[25]
        + (GameData.scrollLines.length % GameData.state[25] == 0 ? 0 : 1);

    // scrollLines must be non-empty and state[25] positive, or pageCount or the division here is
    // zero and an ArithmeticException follows.
    thumbHeight = trackHeight / pageCount;

    graphics.setColor(0xd1bfa5);
    graphics.fillRect(scrollX,
                      trackY + 0,
                      scrollW,
                      trackHeight);
    // state[24] is the first visible line, so state[24] / state[25] is the current page. The
    // product is taken before dividing by pageCount - 1, so only one truncation happens. With
    // trackHeight 170 and 5 pages, thumbHeight is 34 and page 2 puts the thumb 2 * 136 / 4 = 68 px down. The
    // thumb is 2 px wider than the track on each side.
    graphics.fillRect(scrollX - 2,
                      trackY +
                      ( (GameData.state[24] /
                         GameData.state[25]) *
                       (trackHeight - thumbHeight) /
                       Math.max(pageCount - 1, 1) +
                       thumbOffsetY),
                      scrollW + 4,
                      thumbHeight);

    graphics.setColor(0x000000);
    graphics.setFont(fontSmall);

    // Lines are drawn in plain text from (16, 32); with outlined set to 0 the two outline colours
    // have no effect.
    drawTextLines(GameData.scrollLines,
                  GameData.state[24],
                  GameData.state[25],
                  16,
                  32,
                  lineHeight,
                  20, 0,
                  0xff0000, 0xffffff);
    // Frame 49 goes in the bottom-right 16-pixel corner.
    drawFrames(images[44],
                modules[44]
                [49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);

  }

  public void drawAboutScreen(Image[][] images,
                              int currentFrame, int[] frames,
                              short[][][] frameSets,
                              short[][][][] modules,
                              short[][][][] putModules, int[][][] param,
                              int drawY, int drawLimit) {
    graphics.setClip(0, 0, 176, 208);

    // Frame 75 fills the screen behind the text.
    drawFrames(images[44],
                modules[44][75],
                0, 0,
                0, frameSets[44], 1, 0,
                0);

    String[] aboutList = {
        "关  于", "七神器-羿神之弓", "公司信息:",
        "名称:示例互动（演示）",
        "数码娱乐工作室", "简称:示例互动",
        "客服邮箱:support@studio.example",
        "客服电话:000-00000000"};

    graphics.setClip(0, 0,
                     176,
                     208);
    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);
    // Eight lines are centred at x 88, 20 pixels apart from y 20, so the last one sits at y 160.
    for (int i = 0;
         i < aboutList.length; i++) {
      graphics.drawString(aboutList[i],
                          88,
                          20 + 20 * i,
                          Graphics.HCENTER | Graphics.TOP);
    }

    // Frame 49 in the bottom-right corner closes the screen.
    drawFrames(images[44],
                modules[44]
                [49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);

  }

  //****************************************************************************
  //描画：設定画面
  //パラメータ
  //images		:		リソースデータ格納先
  //currentFrame:		現在のフレーム
  //param			:		描画パラメータ
  //****************************************************************************
  public void drawSettingsScreen(Image[][] images,
                                 int currentFrame, int[] frames,
                                 short[][][] frameSets,
                                 short[][][][] modules,
                                 short[][][][] putModules, int[][][] param,
                                 int drawY, int drawLimit) {
    graphics.setClip(0, 0, 176, 208);
    // The backdrop is drawn before the title.
    drawFrames(images[44], modules[44][75], 0, 0, 0, frameSets[44], 1, 0, 0);

    // The title uses fontLarge with a black outline and the canvas colour as its fill.
    drawOutlinedText("游戏设置", 88, 20,
        Graphics.HCENTER | Graphics.TOP, graphics, GameData2.fontLarge, 0,
        this.color);

    // The rest of the screen uses the small font.
    graphics.setFont(fontSmall);

    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0x000000);

    // The bars start labelWidth to the right of x 46, so their position follows the label's width in
    // fontSmall.
    int labelWidth = fontSmall.stringWidth(
        "背景音乐 : ");    //背景音楽長さ取得
    drawOutlinedText("背景音乐 : ", 46 + 30, 125,
        Graphics.HCENTER | Graphics.TOP, graphics,
        GameData2.fontSmall, 0, this.color);

    // Util.flag(1) gives how many of the four bars are filled; bars start at y 120.
    drawBars(46 + labelWidth, 120, 0x000000, 0xffffff,
             Util.flag( (byte) 1),
             4);
    // Frame 49 in the bottom-right corner.
    drawFrames(images[44],
                modules[44][49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);
  }

  public void drawSplash(Image[][] images,
                         int currentFrame, int[] frames,
                         short[][][] frameSets,
                         short[][][][] modules,
                         short[][][][] putModules, int[][][] param,
                         int drawY, int drawLimit) {
    graphics.setColor(0x000000);
    graphics.setClip(0, 0, 176, 208);

    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);
    // The screen is cleared to black before the images.
    graphics.fillRect(0, 0, 176, 208);
    // The splash image is centred on the screen, and the footer's bottom-left corner sits at x -1
    // on the bottom edge.
    graphics.drawImage(GameData.splashImage, 88,
                       104, Graphics.VCENTER | Graphics.HCENTER);
    graphics.drawImage(GameData.splashFooter, - 1,
                       208, Graphics.BOTTOM | Graphics.LEFT);

  }

  //****************************************************************************
  //描画（音量などのバーが並んだバーチャート）
  //パラメータ
  //x				:		基準X軸座標
  //y				:		基準Y軸座標
  //color			:		バー表示色
  //lineColor		:		バーの線描画色
  //nowVol		:		現在のバーの個数
  //totalVol		:		バーの総数
  //****************************************************************************
  private void drawBars(int x, int y, int color, int lineColor,
                        int nowVol,
                        int totalVol) {
    // Bars grow by 4 pixels each and share one baseline: bar i is (i + 1) * 4 high with its top at
    // y + (totalVol - i) * 4, so every bottom is at y + (totalVol + 1) * 4. With totalVol 4 the
    // bottoms are at y + 20 and bar 3 is 16 high. Bars are 8 wide and 11 apart.
    int barWidth = 8;
    int unitHeight = 4;
    int columnSpace = 3;

    graphics.setColor(color);

    // Only the first nowVol bars are filled. All totalVol bars get an outline afterwards, so a
    // filled bar's outline sits over its fill.
    if (nowVol > 0) {
      for (int i = 0; i < nowVol; i++) {
        //現在の音量をバーで描画
        graphics.fillRect(x + i * (barWidth + columnSpace),
                          y + (totalVol - i) * unitHeight,
                          barWidth,
                          i * unitHeight + unitHeight);
      }
    }

    graphics.setColor(lineColor);
    for (int i = 0; i < totalVol; i++) {
      //枠を描画
      graphics.drawRect(x + i * (barWidth + columnSpace),
                        y + (totalVol - i) * unitHeight,
                        barWidth, i * unitHeight + unitHeight);
    }
  }

  public void drawTaskDetail(Image[][] images,
                             int taskLevel, int levelIndex,
                             int[][] doneFlags,
                             String[][] taskTitles,
                             short[][][] frameSets,
                             short[][][][] modules,
                             short[][][][] putModules, int callCode,
                             int menuSel,
                             int[] scrollInfo, Hud hud) {

    // levelNames turns levelIndex 0 to 8 into a numeral word and 9 into an empty string.
    String[] levelNames = {
        "一", "二", "三", "四", "五", "六", "七", "八", "九", ""};
    // Indexed by levelStatus, which the loop below leaves at 1 or 2.
    int[] levelColor = {
        0xff0000, 0xFFFF00, 0x00ff00};

    // All text on this screen uses the small font.
    graphics.setFont(fontSmall);

    // lastPage + 1 is the entry count shown in the page counter.
    int lastPage = doneFlags.length - 1;
    // The first value comes from the shown entry, but the loop below replaces it when doneFlags is
    // not empty.
    int levelStatus = doneFlags[scrollInfo[0]][0];
    int doneCount = 0;

    // levelStatus ends at 2 when the sum of doneFlags[i][0] reaches doneFlags.length, otherwise at 1. The value
    // read from doneFlags above is replaced on the last pass.
    for (int i = 0; i < doneFlags.length; i++) {
      doneCount += doneFlags[i][0];

      if (i == doneFlags.length - 1) {

        if (doneCount >= doneFlags.length) {
          levelStatus = 2;
        }
        else {
          levelStatus = 1;
        }

      }
    }

//绘制任务描述等级窗口;绘制任务卷轴
    int taskWinX = 0;
    int taskWinY = 16;

    //绘制背景
    drawFrames(images[44], modules[44][75], 0, 0,
               0, frameSets[44], 1, 0, 0);
    // Frame 37 at (16, 16) holds the title line.
    drawFrames(images[44], modules[44][37],
               16 + taskWinX,
               taskWinY,
               0, frameSets[44], 1,
               0, 0);
    graphics.setColor(0x000000);

    // With portraitOffset at 56, this reads row 5.
    String title =
        GameData.texts[1][GameData.portraitOffset - 56 + 5][0][0];

    graphics.drawString(title, 65 + taskWinX,
                        taskWinY,
                        Graphics.LEFT | Graphics.TOP);

    // The portrait frame uses frame 67 + portraitOffset - 56, 64 pixels below the title.
    drawFrames(images[44], modules[44][
               67 + GameData.portraitOffset - 56], 0 + taskWinX,
               taskWinY + 64, 0, frameSets[44], 1, 0, 0);

    // The difficulty marker, the level icon and the level word all hang off this point. The icon
    // is module 8 + levelIndex + levelStatus * 8, so levelIndex 2 with levelStatus 2 gives 26.
    int markX = 64 + taskWinX; // 标识坐标位置
    int markY = 48;

    //描绘难度标识
    drawFrames(images[44], modules[44][45],
               markX, markY, 0,
               frameSets[44], 1, 0, 0);

    //描绘等级图标
    drawFrames(images[44], modules[44][8 + levelIndex + levelStatus * 8],
               markX + 16, markY, 0, frameSets[44],
               1, 0, 0);
    //绘制难易度文字
    drawOutlinedText(levelNames[levelIndex],
                     markX,
                     markY + 1,
                     Graphics.LEFT | Graphics.TOP, graphics,
                     GameData2.fontSmall,
                     0x946932,
                     levelColor[levelStatus]);
    // The page counter is one-based: scrollInfo[2] + 1 over doneFlags.length.
    graphics.setColor(0xfff799);
    // The counter is drawn at x 128 in a pale yellow.
    graphics.drawString( (scrollInfo[2] + 1) + "/" +
                        (lastPage + 1), markX + 64, markY + 2,
                        Graphics.LEFT | Graphics.TOP);

    // Frame 36 at (16, 80) holds the task text.
    drawFrames(images[44], modules[44][36],
               0 + 16 + taskWinX,
               80, 0, frameSets[44], 1, 0,
               0);
    // Module 66 appears only when the shown entry has a positive doneFlags[...][0] and the text is at
    // its first line.
    if (doneFlags[scrollInfo[0]][0] > 0 && GameData.state[24] == 0) {
      drawFrames(images[44], modules[44][66],
                 0 + 45 + taskWinX, 91, 0, frameSets[44], 1, 0,
                 0);
    }

    //描绘任务内容
    int textX = 16 + taskWinX; //基本座標Ｘ
    // Title of the entry at y 80; the lines follow 16 pixels lower.
    int textY = 80; //基本座標Ｙ
    graphics.setColor(0x000000);
    // taskLevel selects the row of taskTitles and scrollInfo[2] the entry.
    graphics.drawString(taskTitles[taskLevel][scrollInfo[2]], 88,
                        textY,
                        Graphics.HCENTER | Graphics.TOP);

    // The task scroll bar is 3 pixels wide at x 156, running 105 pixels from y 85.
    int scrollX = 160 - 4 + taskWinX;
    int scrollW = 3;
    int scrollY = 16 + 20 + 49;
    int scrollH = 105;
    //描绘ｓｃｒｏｌｌ
    // number of pages, rounded up
    int pageCount = GameData.taskLines.length / GameData.state[25]
        + (GameData.taskLines.length % GameData.state[25] == 0 ? 0 : 1);
    // taskLines must be non-empty and state[25] positive, or these divisions fail.
    int scH = scrollH / pageCount; //bar length per page
    graphics.setColor(0xd1bfa5);
    graphics.fillRect(scrollX,
                      scrollY + 0,
                      scrollW, scrollH);
    // The thumb moves by pages like the other scroll bars, and is 2 pixels wider than the track on
    // each side.
    graphics.fillRect(scrollX - 2, scrollY +
                      (GameData.state[24] / GameData.state[25]) *
                      (scrollH - scH) / Math.max(pageCount - 1, 1),
                      scrollW + 4, scH);

    graphics.setColor(0x000000);
    // Plain text from (21, 96), paged by state[24] and state[25].
    drawTextLines(GameData.taskLines,
                  GameData.state[24], GameData.state[25],
                  textX + 5, textY + 16, lineHeight,
                  Graphics.LEFT | Graphics.TOP, 0,
                  0xff0000, 0xffffff);

    if (GameData.state[76] == 0) {
      drawUnit(hud, 5, 22 + 12 + taskWinX,
               textY, images, frameSets, modules, putModules);
      drawUnit(hud, 6, 100 + 22 + taskWinX,
               textY, images, frameSets, modules, putModules);
    }

    // dialogY is 50, and the dialogs below are laid out relative to it.
    int dialogY = 96 - 46 + 0; //方块Ｙ位置

    // A positive callCode covers the screen for a dialog. Otherwise the soft-key corner frames are
    // drawn, the right one only while state[43] is 0 or less.
    if (callCode > 0) {
      drawImageAt(graphics, 0,
                   Assets.backgrounds[0], 0, 0,
                   176, 208);
    }
    else {
      drawFrames(images[44], modules[44]
                  [48],
                  0, 208 - 16,
                  0,
                  frameSets[44],
                  1, 0, 0);
      if (GameData.state[43] <= 0) {
        //描画：前进标识箭头
        drawFrames(images[44], modules[44]
                    [49],
                    176 - 16, 208 - 16,
                    0,
                    frameSets[44],
                    1, 0, 0);
      }
    }

    graphics.setColor(0x000000);
    // callCodes 1 and 99 draw the same yes/no layout with different questions. The marker sits at
    // x 23 for menuSel 1 and at x 101 otherwise, at y 90, next to the yes and no labels at x 53
    // and 131.
    if (callCode == 1) {
      drawFrames(images[44], modules[44][65],
                 0 + 11 + 5, dialogY, 0,
                 frameSets[44], 1, 0,
                 0);

      graphics.setColor(0x000000);
      // Anchor HCENTER | BOTTOM puts the question's bottom two lineHeights below dialogY.
      graphics.drawString("确定接受这项任务吗?",
                          88, dialogY + 2 * lineHeight,
                          Graphics.HCENTER |
                          Graphics.BOTTOM);

      drawFrames(images[44], modules[44][56],
                 menuSel == 1 ? 23 + taskWinX :
                 101 + taskWinX, 96 - 6,
                 0,
                 frameSets[44], 1, 0,
                 0);
      graphics.drawString("是", 88 - 35,
                          dialogY + 40,
                          Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("否", 88 + 43,
                          dialogY + 40,
                          Graphics.HCENTER | Graphics.TOP);
    }

    else {
      if (callCode == 4) {
        // callCode 4 uses message frame 42 and one line of text.
        drawFrames(images[44], modules[44][42],
                   0 + 11 + 6,
                   dialogY, 0, frameSets[44],
                   1, 0, 0);
        graphics.setColor(0x000000);
        // 11 + 64 + 13 = 88, the screen centre, bottom-anchored at dialogY + 30 = 80.
        graphics.drawString("任务出发!",
                            0 + 11 + (129 >> 1) + 13,
                            dialogY + (60 >> 1),
                            Graphics.HCENTER | Graphics.BOTTOM);
      }
      else if (callCode == 99) {
        //绘制整个框框
        drawFrames(images[44], modules[44][65],
                   0 + 11 + 5, dialogY, 0,
                   frameSets[44], 1, 0,
                   0);

        graphics.setColor(0x000000);
        // Same layout as callCode 1, with a different question.
        graphics.drawString("需要更换装备吗?", 88,
                            dialogY + 2 * lineHeight,
                            Graphics.HCENTER |
                            Graphics.BOTTOM);

        drawFrames(images[44], modules[44][56],
                   menuSel == 1 ? 23 + taskWinX :
                   101 + taskWinX, 96 - 6, 0,
                   frameSets[44], 1,
                   0, 0);
        graphics.drawString("是",
                            88 - 35,
                            dialogY + 40,
                            Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("否",
                            88 + 43,
                            dialogY + 40,
                            Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  //信息框描画
  public void drawMessageBox(Image[][] images, String[] messageList,
                             short[][][] frameSets,
                             short[][][][] modules, int callCode) {
    // titleY places the frame at y 48, and the text starts 32 pixels below it.
    int titleY = 48;
    int textGap = 16;
    graphics.setFont(fontSmall);
    graphics.setClip(0, 0, 176, 208);
    // The screen is covered with the background before the message frame.
    drawImageAt(graphics, 0,
                 Assets.backgrounds[0], 0, 0, 176, 208);
    drawFrames(images[44], modules[44]
                [3],
                0, titleY,
                0,
                frameSets[44],
                1, 0, 0);
    // callCodes 56 to 61 add one of frames 76 to 81 under the title, so 58 gives 78.
    if (callCode >= 56 && callCode <= 61) {
      drawFrames(images[44], modules[44]
                  [76 + (callCode - 56)],
                  0, titleY + 16, 0,
                  frameSets[44],
                  1, 0, 0);
    }
    graphics.setColor(0x000000);

    // Text starts at (27, 80) and pages like the other scrolling text, by state[24] and state[25].
    drawTextLines(messageList,
                  GameData.state[24],
                  GameData.state[25],
                  27,
                  textGap + 16 + titleY,
                  lineHeight, 20,
                  0, 0xff0000, 0xffffff);

    drawFrames(images[44],
                modules[44]
                [48],
                0, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);
    // The right corner frame appears only while state[43] is 0 or less.
    if (GameData.state[43] <= 0) {
      //描画：前进标识箭头
      drawFrames(images[44], modules[44]
                  [49],
                  176 - 16, 208 - 16,
                  0,
                  frameSets[44],
                  1, 0, 0);
    }
  }

  public void clearScreen(Image[][] images, int currentFrame) {

    graphics.setClip(0, 0, 176, 208);
    // Both branches pick white, so the whole screen clears to white whatever currentFrame is.
    if (currentFrame % 2 == 0) {
      graphics.setColor(0xffffff);
    }
    else {
      graphics.setColor(0xffffff);
    }

    graphics.fillRect(0, 0, 176, 208);
  }

  public void drawBackground(Image[][] images,
                                    int currentFrame) {

    graphics.setClip(0, 0,
                     176,
                     208);
    // Even frames tile backgrounds[1] and odd frames backgrounds[2], so the two alternate every
    // frame.
    if (currentFrame % 2 == 0) {
      tileImage(Assets.backgrounds[1], 0, 0, 176, 208);
    } else {
      tileImage(Assets.backgrounds[2], 0, 0, 176, 208);
    }
  }

  /**
   * callCode 0 fills a black box centred on (drawX, drawY) with a yellow outline one pixel wider
   * on each side. callCode 1 draws black bands above and below a centred strip of the given
   * height, and ignores drawX and drawY. With height 100 the top band is 54 pixels tall and the
   * bottom band starts at y 154.
   */
  public void drawHighlightBox(int drawX, int drawY, int width, int height,
                                int callCode) {
    graphics.setColor(0x000000);

    if (callCode == 0) {
      graphics.fillRect(drawX - (width >> 1),
                        drawY - (height >> 1), width, height);
      //外枠描画
      graphics.setColor(0xffff00);
      // The outline is one pixel wider on the left and right only, not at the top or bottom.
      graphics.drawRect(drawX - (width >> 1) - 1,
                        drawY - (height >> 1),
                        width + 2, height);
    }
    else if (callCode == 1) {
      graphics.fillRect(0, 0, width, (208 - height) >> 1);
      // The bottom band is given height (208 + height) / 2.
      graphics.fillRect(0, (208 + height) >> 1, width,
                        (208 + height) >> 1);
    }
  }

  public void drawLevelResult(Image[][] images,
                              int currentFrame, int[][][] param,
                              short[][][] frameSets,
                              short[][][][] modules, int callCode,
                              int drawY, int showOver, int pLimit,
                              int stayT, boolean kHold) {
    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);

    // rewardItems holds three ints per reward: item id, count and a third value this screen does
    // not read.
    int[] rewards = GameData.rewardItems;
    // itemTable holds five ints per item, with the icon cell at +1 and the square colour at +2.
    int[] itemRows = GameData.itemTable;
    int shiftX = 0;
    // From callCode 2 on, black bands cover the top and bottom 60 pixels before the screen is
    // covered with the background.
    if (callCode > 1) {
      graphics.fillRect(0, 0, 176, 60);
      graphics.fillRect(0, 148, 176, 60);
      drawImageAt(graphics, 0,
                   Assets.backgrounds[0], 0, 0, 176, 208);
    }

    int winY = 70;
    int winX = 16 + shiftX;
    int winW = 144;

    // callCodes 1 and 2 both draw frame 91 at the screen centre.
    if (callCode == 1) {
      drawFrames(images[44], modules[44]
                  [91],
                  176 / 2, 208 / 2, 0,
                  frameSets[44],
                  1, 0, 0);
    }

    else if (callCode == 2) {
      drawFrames(images[44], modules[44]
                  [91],
                  176 / 2, 208 / 2, 0,
                  frameSets[44],
                  1, 0, 0);
      // The skip hint appears only once showOver reaches stayT.
      if (showOver >=
          stayT) {
        drawOutlinedText("按5键跳过",
                         176 / 2, 208 - 10,
                         Graphics.HCENTER | Graphics.BOTTOM, graphics,
                         GameData2.fontSmall,
                         0xff0000, 0xffffff);
      }
    }

    else if (callCode == 3) {
      // callCode 3 shows two completion lines in message frame 42.
      drawFrames(images[44], modules[44]
                  [42],
                  winX,
                  winY, 0,
                  frameSets[44],
                  1, 0, 0);
      graphics.setColor(0);
      graphics.drawString("恭喜任务完成!",
                          winX + (winW >> 1),
                          winY + 10,
                          Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("收取任务奖励!",
                          winX + (winW >> 1),
                          winY + 10 + lineHeight,
                          Graphics.HCENTER | Graphics.TOP);
    }

//描画：道具奖励
    else {
      if (callCode == 4) {
        drawFrames(images[44], modules[44][43],
                   winX,
                   32, 0, frameSets[44],
                   1, 0, 0);
        int iconX = winX + 16;
        int iconY = 48;
        int rowGap = 25;
        int iconSize = 16;

        // Reward rows are 25 pixels apart, so the third reward (i = 6) sits at y 48 + 50 = 98.
        for (int i = 0; i < rewards.length; i += 3) {
          graphics.setColor(itemRows[ (rewards[i] * 5) + 2]);
          graphics.fillRect(iconX,
                            iconY + i / 3 * rowGap,
                            iconSize,
                            iconSize);

          // The icon is drawn over its colour square at the same corner.
          SpriteDrawer.drawRegion(images[46][frameSets[46][itemRows[ (rewards[i] * 5) + 1]][0]],
                                  frameSets[46][itemRows[ (rewards[i] * 5) + 1]][1], frameSets[46][itemRows[ (
              rewards[i] * 5) + 1]][2],
                                  frameSets[46][itemRows[ (rewards[i] * 5) + 1]][3], frameSets[46][itemRows[ (
              rewards[i] * 5) + 1]][4], iconX,
                                  iconY + i / 3 * rowGap, 20, 0,
                                  graphics);

          graphics.setColor(0x000000);
          // Each reward line reads name x count, 42 pixels in from the frame's edge.
          graphics.drawString(GameData2.
                              itemNames[rewards[i]] +
                              " x" +
                              rewards[i + 1],
                              winX + 42,
                              iconY + i / 3 * rowGap, 20);
        }

        graphics.setColor(0x000000);
        // The money line and the closing line are centred at y 122 and 144.
        graphics.drawString("奖励金钱:" +
                            GameData.rewardMoney, 88, 122,
                            Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(
            "奖励已放入道具包", 88, 144,
            Graphics.HCENTER | Graphics.TOP);

      }
    }
  }

  public void drawRewardDialog(Image[][] images,
                               int currentFrame, int[][][] param,
                               short[][][] frameSets,
                               short[][][][] modules, int callCode,
                               int drawX, int drawY, int pWidth, int pHeight,
                               boolean kHold) {
    // The background is tiled first, whatever callCode is.
    drawImageAt(graphics, 0,
                 Assets.backgrounds[0], 0, 0, 176, 208);

    int winY = 70;
    int winX = 16 + 0;

    // The letterbox uses pWidth and pHeight only; in mode 1 drawHighlightBox ignores drawX and
    // drawY.
    if (callCode > 0) {
      drawHighlightBox(drawX, drawY, pWidth, pHeight, 1);
    }

    if (callCode == 2) {
      drawFrames(images[44], modules[44][42],
                   winX,
                   winY, 0, frameSets[44],
                   1, 0, 0);
      graphics.setColor(0x000000);
      // The two lines start one lineHeight above y 104, so they straddle the middle of the screen.
      drawTextLines(new String[] {
                    "角色重伤昏倒", "重新来挑战吧!"
                    }, 0, 2, 88, 104 - lineHeight, lineHeight,
                    Graphics.HCENTER | Graphics.TOP, 0, 0xff0000, 0xffffff);
    }
  }

// Drawing code for the task list, the selection menu, the detail panel and the room map.

    public void drawTaskList(Image[][] images, int levelIndex, short[][] boardRows, int[][][] progress, int[][][] unlocks,
            short[][][] cells, short[][][][] modules, int lockedHint, int[] selection) {
        this.graphics.setFont(fontSmall);
        // levelNames maps task numbers 0 to 8 to a numeral word; 9 maps to an empty string.
        String[] levelNames = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", ""};
        drawFrames(images[44], modules[44][75], 0, 0, 0, cells[44], 1, 0, 0);
        int shiftX = 0;
        int xStart = 16 + shiftX;
        int yStart = 16;
        drawFrames(images[44], modules[44][37], xStart, yStart, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString(GameData.texts[1][4][0][0], 88, yStart, 17);
        this.graphics.setColor(9726258);
        // A coloured strip covers the frame's title line, and the prompt is drawn over it.
        this.graphics.fillRect(xStart, yStart, 144, 16);
        this.graphics.setColor(0);
        this.graphics.drawString("请选择任务级别", 88, yStart, 17);

        int cursorX = 18 + shiftX;
        int listY = 48;
        int rowHeight = 16;
        int labelX = 28 + shiftX;
        int labelY = 48;
        int statusX = 128 + shiftX;
        int statusY = 48;
        int iconX = 41 + shiftX;
        int iconY = 48;
        // boardRows[levelIndex] lists the rows for this level, each either a task number or a
        // marker value.
        for (int row = 0; row < boardRows[levelIndex].length; row++) {
            short rowTask = boardRows[levelIndex][row];
            // The cursor image goes 2 pixels above the selected row.
            if (row == selection[2]) {
                this.graphics.drawImage(Assets.cursors[0], cursorX, (listY - 2) + (row * rowHeight), 0);
            }
            // Negative values and values of 100 or more are status rows, and their text always
            // goes at listY, not at the row's own y. Label rows index levelNames, so their value must
            // be 0..9; 9 is blank.
            if (rowTask < 0) {
                this.graphics.setColor(16711680);
                drawOutlinedText("无紧急事态任务", 88, listY, 17, this.graphics, fontSmall, 16711680, 16777215);
            } else if (rowTask < 0 || rowTask >= 100) {
                this.graphics.setColor(16711680);
                drawOutlinedText("紧急事态任务!!!", 88, listY, 17, this.graphics, fontSmall, 16711680, 16777215);
            } else {
                // A row's progress is at rowTask + i * 2, and its unlock conditions are in unlocks
                // one entry later.
                byte done = GameData.countCompleted(progress[boardRows[levelIndex][row] + (levelIndex * 2)]);
                byte unlockDone = GameData.countCompleted(unlocks[boardRows[levelIndex][row] + (levelIndex * 2) + 1]);
                // A task is locked when, above level 0, it has no unlock list and taskFlags is 0,
                // or when its unlock list is not fully complete.
                if ((levelIndex > 0 && unlocks[boardRows[levelIndex][row] + (levelIndex * 2) + 1].length == 0 && GameData.taskFlags[boardRows[levelIndex][row] + (levelIndex * 2) + 1] == 0) || (unlocks[boardRows[levelIndex][row] + (levelIndex * 2) + 1].length > 0 && unlockDone < unlocks[boardRows[levelIndex][row] + (levelIndex * 2) + 1].length)) {
                    drawOutlinedText("未开启", statusX, statusY + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 16711680);
                    // Locked, complete and open rows take icon frames starting at 8, 24 and 16, so
                    // task 3 uses frame 11, 27 or 19.
                    drawFrames(images[44], modules[44][8 + boardRows[levelIndex][row]], iconX, iconY + (row * rowHeight), 0, cells[44], 1, 0, 0);
                    drawOutlinedText(levelNames[boardRows[levelIndex][row]], labelX, labelY + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 16711680);
                } else if (done >= progress[boardRows[levelIndex][row] + (levelIndex * 2)].length || done < 0) {
                    drawOutlinedText("已完成", statusX, statusY + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 65280);
                    drawFrames(images[44], modules[44][24 + boardRows[levelIndex][row]], iconX, iconY + (row * rowHeight), 0, cells[44], 1, 0, 0);
                    drawOutlinedText(levelNames[boardRows[levelIndex][row]], labelX, labelY + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 65280);
                } else {
                    // An open task shows done/total only once taskFlags marks it; an unmarked open
                    // task leaves its row blank.
                    if (GameData.taskFlags[boardRows[levelIndex][row] + (levelIndex * 2) + 1] > 0) {
                        drawOutlinedText(done + "/" + progress[boardRows[levelIndex][row] + (levelIndex * 2)].length, statusX, statusY + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 16711680);
                        drawFrames(images[44], modules[44][16 + boardRows[levelIndex][row]], iconX, iconY + (row * rowHeight), 0, cells[44], 1, 0, 0);
                        drawOutlinedText(levelNames[boardRows[levelIndex][row]], labelX, labelY + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 16711680);
                    }
                }
            }
        }
        int boxX = 16 + shiftX;
        int boxY = 70;
        String[] hintLines = {"该星级尚未开启!", "完成紧急事态任务", "就可以开启新的星级"};
        // Any positive lockedHint covers the list with the background and a three-line notice.
        if (lockedHint > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], modules[44][42], boxX, boxY, 0, cells[44], 1, 0, 0);
            this.graphics.setColor(0);
            // Notice lines start 2 pixels inside the box, one lineHeight apart.
            for (int line = 0; line < hintLines.length; line++) {
                this.graphics.drawString(hintLines[line], 88, (boxY + 2) + (line * this.lineHeight), 17);
            }
        }
        drawFrames(images[44], modules[44][48], 0, 192, 0, cells[44], 1, 0, 0);
        // The right softkey frame shows only while GameData.state[43] is 0 or less.
        if (GameData.state[43] <= 0) {
            drawFrames(images[44], modules[44][49], 160, 192, 0, cells[44], 1, 0, 0);
        }
    }

    public void drawSelectMenu(Image[][] images, short[][][] cells, short[][][][] modules, short[] menuIds,
            int menuHint, int[] selection) {
        this.graphics.setFont(fontSmall);

        this.graphics.setClip(0, 0, 176, 208);

        // The background is tiled before the menu frame.
        drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);

        int shiftX = 0;
        int x = 16 + shiftX;
        int y = 40;

        int rowGap = 24;

        // Frame 4 holds the menu; items start 32 pixels below it.
        drawFrames(images[44], modules[44][4], x, y, 0, cells[44], 1, 0, 0);
        for (int item = 0; item < menuIds.length; item++) {
            // The cursor image sits 30 pixels in and 2 pixels above the selected item's text.
            if (item == selection[2]) {
                this.graphics.drawImage(Assets.cursors[1], x + 30, ((y + 32) + (item * rowGap)) - 2, 0);
            }
            // Each label is outlined text looked up in menuLabels by the id in menuIds, 24 pixels
            // apart.
            drawOutlinedText(menuLabels[menuIds[item]], x + 48, ((y + 32) + (item * rowGap)) + 2, 20, this.graphics, fontSmall, 9726258, 15654280);
            // The corner frames are drawn on every pass of the loop.
            drawFrames(images[44], modules[44][48], 0, 192, 0, cells[44], 1, 0, 0);
            drawFrames(images[44], modules[44][49], 160, 192, 0, cells[44], 1, 0, 0);
        }

        int boxX = 16 + shiftX;
        int boxY = 70;
        int boxWidth = 144;
        int boxHeight = 68;
        // Any positive menuHint covers the menu with the background and a box, but only 1 to 4
        // add a prompt.
        if (menuHint > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], modules[44][42], boxX, boxY, 0, cells[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        // Hints 2 and 4 share the same text.
        switch (menuHint) {
            case 1:
                this.graphics.drawString("请选择\"装备加工\"", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            case 2:
            case 4:
                this.graphics.drawString("请选择\"武器加工\"", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            case 3:
                this.graphics.drawString("请按左右到附魔页面", boxX + (boxWidth >> 1), boxY + (boxHeight >> 1), 33);
                break;
            default:
                break;
        }
    }

    public void drawDetailPanel(Image[][] images, int tab, int[] tabSelection, short[] step, short[] dt,
            short[][][] cells, short[][][][] frames, short[][][][] anims, short[] MENU_SHOP,
            int[][][] cursors, int gameMode_2, int bossX, int[][] windows, int hintX, Hud hud) {
        // All text on this panel uses the small font.
        this.graphics.setFont(fontSmall);
        // Top of the three-line stat block to the right of frame 52.
        int statsY = 17;
        int x = 16;
        int y = 96;
        int shiftX = 0;
        int[][] equipRows = GameData.itemColors;
        short[][] weaponRows = GameData.weaponTable;
        int[][] gemPalette = GameData.enchantColors;
        // The player's equipment records: field 0 is the item id, field 2 is the level, and gems
        // start at field 3.
        short[][] playerEquip = Assets.player.equipment;
        // categoryPos holds the icon position for each equipment category 0 to 4.
        int[][] categoryPos = new int[][]{{22 + shiftX, 108}, {44 + shiftX, 204}, {22 + shiftX, 148}, {148 + shiftX, 204}, {148 + shiftX, 228}};
        // socketPos places up to three gem sockets in a row at y 106.
        int[][] socketPos = new int[][]{{102 + shiftX, 106}, {120 + shiftX, 106}, {138 + shiftX, 106}};
        String[][] equipLabels = GameData.equipNames;
        this.graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frames[44][75], 0, 0, 0, cells[44], 1, 0, 0);
        // tab 0 lists inventory items, tab 1 shows the equipped items and set bonuses, and tab 2
        // shows the quest text.
        switch (tab) {
            case 0:
                drawFrames(images[44], frames[44][44], 0 + shiftX, 176, 0, cells[44], 1, 0, 0);
                this.graphics.setColor(0);
                // The hint line is drawn only when hintText is set, starting at hintX.
                if (GameData.hintText != null) {
                    this.graphics.drawString(GameData.hintText, hintX + shiftX, 178, 20);
                }
                drawFrames(images[44], frames[44][39], x + shiftX, y, 0, cells[44], 1, 0, 0);
                // Rows stop at the window's row count, at itemSlots' length, or when the first
                // visible index would be negative. inventory holds 3 shorts per entry: id, then
                // count.
                for (int row = 0; row < windows[tabSelection[tab]][3] && row < GameData.itemSlots.length
                        && ((cursors[tab][tabSelection[tab]][2] - windows[tabSelection[tab]][2]) + row) * 3 >= 0; row++) {
                    // The first visible entry is the selection minus its screen row in windows.
                    short itemId = GameData.inventory[((cursors[tab][tabSelection[tab]][2] - windows[tabSelection[tab]][2]) + row) * 3];
                    this.graphics.setColor(GameData.itemTable[(itemId * 5) + 2]);
                    this.graphics.fillRect(x + 16 + shiftX, y + 4 + (row * 20), 16, 16);
                    SpriteDrawer.drawRegion(images[46][cells[46][GameData.itemTable[(itemId * 5) + 1]][0]], cells[46][GameData.itemTable[(itemId * 5) + 1]][1], cells[46][GameData.itemTable[(itemId * 5) + 1]][2], cells[46][GameData.itemTable[(itemId * 5) + 1]][3], cells[46][GameData.itemTable[(itemId * 5) + 1]][4], x + 16 + shiftX, y + 4 + (row * 20), 20, 0, this.graphics);
                    this.graphics.setColor(0);
                    this.graphics.drawString(itemNames[itemId], (x + 16) + 32 + shiftX, (y + 6) + (row * 20), 20);
                    // The count is printed as x n at x 125, beside the name.
                    this.graphics.drawString(" x " + GameData.inventory[((cursors[tab][tabSelection[tab]][2] - windows[tabSelection[tab]][2]) + row) * 3 + 1], 125 + shiftX, (y + 4) + (row * 20), 20);
                }
                // The cursor sits at row windows[..][2], 20 pixels per row, 2 pixels above and to
                // the left of the icon.
                drawUnit(hud, 0, ((x + 16) - 2) + shiftX, ((y + 4) - 2) + (windows[tabSelection[tab]][2] * 20), images, cells, frames, anims);
                break;
            case 1: {
                // Frame 54 backs both the equipment tab and the quest tab.
                drawFrames(images[44], frames[44][54], x + shiftX, y, 0, cells[44], 1, 0, 0);
                for (int slot = 0; slot < playerEquip.length; slot++) {
                    // Only slots 0 and 2 are listed. The category indexes categoryPos, so it must
                    // stay in 0..4.
                    if (slot == 0 || slot == 2) {
                        int category = playerEquip[slot][0] / 100;
                        // An equipment id is category * 100 plus an offset from rankThresholds[category].
                        // itemColors keeps three ints per entry: icon, slot colour and name
                        // colour. For example, id 205 is category 2, entry (205 - rankThresholds[2]) * 3.
                        int entry = (playerEquip[slot][0] - rankThresholds[category]) * 3;
                        this.graphics.setColor(equipRows[category][entry + 2]);
                        // The name is followed directly by the level from equipment[category][2].
                        this.graphics.drawString(equipLabels[category][playerEquip[slot][0] - rankThresholds[category]] + Assets.player.equipment[category][2], categoryPos[category][0] + 20, categoryPos[category][1], 20);
                        // Category 0 keeps the name colour for its square; other categories switch
                        // to the slot colour at +1.
                        if (category != 0) {
                            this.graphics.setColor(equipRows[category][entry + 1]);
                        }
                        // The square and icon go at the category's fixed position, with the name
                        // 20 pixels to the right.
                        this.graphics.fillRect(categoryPos[category][0], categoryPos[category][1], 16, 16);
                        SpriteDrawer.drawRegion(images[46][cells[46][equipRows[category][entry]][0]], cells[46][equipRows[category][entry]][1], cells[46][equipRows[category][entry]][2], cells[46][equipRows[category][entry]][3], cells[46][equipRows[category][entry]][4], categoryPos[category][0], categoryPos[category][1], 20, 0, this.graphics);
                    }
                }
                this.graphics.setColor(0);
                // The weapon's trait line goes one lineHeight below its category's position, at x
                // 42.
                this.graphics.drawString("" + GameData.weaponTraits[playerEquip[0][0]], 42, categoryPos[playerEquip[0][0] / 100][1] + this.lineHeight, 20);
                int gemType = 0;
                // The socket count is column 5 of weaponTable for the slot-0 item, and socketPos
                // has places for three. A gem is type * 100 + level, with level counted from 1:
                // 302 is type 3 with colour enchantColors[3][1]. An empty socket (0) is grey and uses
                // icon entry 0.
                for (int socket = 0; socket < weaponRows[playerEquip[0][0]][5]; socket++) {
                    if (playerEquip[0][3 + socket] == 0) {
                        this.graphics.setColor(10395294);
                    } else {
                        gemType = playerEquip[0][3 + socket] / 100;
                        int gemLevel = playerEquip[0][3 + socket] % 100;
                        this.graphics.setColor(gemPalette[gemType][gemLevel - 1]);
                    }
                    this.graphics.fillRect(socketPos[socket][0], socketPos[socket][1], 16, 16);
                    if (playerEquip[0][3 + socket] > 0) {
                        SpriteDrawer.drawRegion(images[46][cells[46][idList[gemType]][0]], cells[46][idList[gemType]][1], cells[46][idList[gemType]][2], cells[46][idList[gemType]][3], cells[46][idList[gemType]][4], socketPos[socket][0], socketPos[socket][1], 20, 0, this.graphics);
                    } else {
                        SpriteDrawer.drawRegion(images[46][cells[46][0][0]], cells[46][0][1], cells[46][0][2], cells[46][0][3], cells[46][0][4], socketPos[socket][0], socketPos[socket][1], 20, 0, this.graphics);
                    }
                }
                this.graphics.setColor(0);
                // equippedSlots returns set effect ids, with negative values for unused entries.
                // Each effect's lines after the first are listed lineHeight apart from y 166.
                int[] effectIds = GameData.equippedSlots();
                int lineCount = 0;
                for (int effect = 0; effect < effectIds.length; effect++) {
                    if (effectIds[effect] >= 0) {
                        // Field 0 of each bonus text is skipped here, so only the effect lines are
                        // shown.
                        for (int line = 0; line < GameData.setBonusTexts[effectIds[effect]].length - 1; line++) {
                            this.graphics.drawString(GameData.setBonusTexts[effectIds[effect]][line + 1], 42 + shiftX, 164 + (lineCount * this.lineHeight) + 2, 20);
                            lineCount++;
                        }
                    }
                }
                break;
            }
            case 2: {
                // Tab 2 shares frame 54 with tab 1.
                drawFrames(images[44], frames[44][54], x + shiftX, y, 0, cells[44], 1, 0, 0);
                int barX = 152 + shiftX;
                int barY = 105;
                int barWidth = 3;
                int barHeight = 78;
                if (GameData.questText != null) {
                    // The page count rounds up: 25 lines at 10 per page (GameData.state[25]) give 3 pages
                    // and a 26 px thumb. The thumb offset divides by length - 1 (at least 1), so
                    // this needs GameData.state[25] above zero.
                    int length = (GameData.questText.length / GameData.state[25]) + (GameData.questText.length % GameData.state[25] == 0 ? 0 : 1);
                    // thumbHeight is the bar height divided by the page count, rounded down.
                    int thumbHeight = barHeight / length;
                    this.graphics.setColor(13746085);
                    this.graphics.fillRect(barX, barY, barWidth, barHeight);
                    // GameData.state[24] divided by GameData.state[25] is the page number. With 3 pages, line 20 is
                    // page 2, which puts the thumb at 105 + 2 * 52 / 2 = 157. Its bottom then
                    // meets the bar's end at 183.
                    this.graphics.fillRect(barX - 2, barY + (((GameData.state[24] / GameData.state[25]) * (barHeight - thumbHeight)) / Math.max(length - 1, 1)), barWidth + 4, thumbHeight);
                    this.graphics.setColor(0);
                    // Quest lines start at (21, 106), paged by state[24] and state[25].
                    drawTextLines(GameData.questText, GameData.state[24], GameData.state[25], x + 5 + shiftX, y + 10, this.lineHeight, 20, 0, 16711680, 16777215);
                    break;
                }
                this.graphics.setColor(0);
                // Without quest text, a single centred line replaces the list.
                this.graphics.drawString("尚未接受任务", 88, 110, 17);
                break;
            }
            default:
                break;
        }
        // Frame 52 holds the stat block at the top of every tab.
        drawFrames(images[44], frames[44][52], 16 + shiftX, 16, 0, cells[44], 1, 0, 0);
        this.graphics.setColor(0);
        // Health is printed as current/max from player.hp.
        this.graphics.drawString("命 " + Assets.player.hp[0] + "/" + Assets.player.hp[1], 70 + shiftX, statsY, 20);
        // Attack comes from attackValue on the player's weapon record with mode 0.
        this.graphics.drawString("攻 " + GameData.attackValue(0, playerEquip[0], 0), 70, statsY + this.lineHeight, 20);
        // Defence is stats[2] plus stats[3]. The next line shows stats[5] and stats[4] with their
        // two labels.
        this.graphics.drawString("防 " + (Assets.player.stats[2] + Assets.player.stats[3]), 120 + shiftX, statsY + this.lineHeight, 20);
        this.graphics.drawString("火 " + Assets.player.stats[5], 70 + shiftX, statsY + (2 * this.lineHeight), 20);
        this.graphics.drawString("冰 " + Assets.player.stats[4], 120 + shiftX, statsY + (2 * this.lineHeight), 20);
        int[][] tabLabelX = new int[][]{new int[]{128, 20, 75}, new int[]{75, 128, 20}, new int[]{20, 75, 128}};
        // The two tab frames sit at x 49 and 105 on y 74, around the middle label.
        drawFrames(images[44], frames[44][55], 49 + shiftX, 74, 0, cells[44], 1, 0, 0);
        drawFrames(images[44], frames[44][56], 105 + shiftX, 74, 0, cells[44], 1, 0, 0);
        // The labels rotate with tab, so the open page's name lands at x 75, between the
        // two frames. State 0 is 道具, 1 is 装备, 2 is 任务, and any other value overruns tabLabelX.
        this.graphics.drawString("装备", tabLabelX[tab][0] + shiftX, 74, 20);
        this.graphics.drawString("任务", tabLabelX[tab][1] + shiftX, 74, 20);
        this.graphics.drawString("道具", tabLabelX[tab][2] + shiftX, 74, 20);
        drawFrames(images[44], frames[44][49], 160, 192, 0, cells[44], 1, 0, 0);
    }

    /**
     * Draws the area map: each room as a filled rectangle with a shadow and outline, doors as
     * short lines on cell edges, the player marker and the markers of heroes in each room. Map
     * cells are 10 by 12 pixels with rows counting upward from y 143, and originCol and originRow
     * scroll the map by whole cells.
     */
    public void drawBattleMap(Image[][] images, short[][][] cells, short[][][][] modules, short[] rooms,
            short[][] roomDoors, short[] roomTypes, byte[] roomSizes, int playerMapX, int playerMapY,
            int originCol, int originRow) {
        graphics.setFont(fontSmall);
        graphics.setClip(0, 0, 176, 208);
        // The background is tiled over the whole screen before the rooms are drawn.
        tileImage(Assets.backgrounds[0], 0, 0, 176, 208);
        graphics.setColor(color);
        int cellW = 10;
        int cellH = 12;
        int doorInset = 3;
        // left and bottom place the map origin: column originCol starts at x 30, and row
        // originRow's bottom edge sits at y 143.
        int left = 30;
        int bottom = 65;
        // shadow behind each room
        for (int room = 0; room < rooms.length; room += 3) {
            // rooms holds triples of room id, column and row. roomSizes gives two bytes per room
            // type, width then height.
            byte roomW = roomSizes[roomTypes[rooms[room]] * 2];
            byte roomH = roomSizes[roomTypes[rooms[room]] * 2 + 1];
            graphics.setColor(0);
            // Rows count upward, so a room's top edge is at 143 - (row - originRow + height) * 12;
            // row 2 with height 1 and origin 0 gives y 107. The shadow starts 2 pixels out and is
            // 5 pixels larger, leaving a 3-pixel rim past the right and bottom edges.
            graphics.fillRect(left + (rooms[room + 1] - originCol) * cellW - 2, 208 - bottom - (rooms[room + 2] - originRow + roomH) * cellH - 2, roomW * cellW + 5, roomH * cellH + 5);
        }
        // Shadows are drawn in their own pass first, so no shadow covers a neighbouring room.
        for (int room = 0; room < rooms.length; room += 3) {
            byte roomW = roomSizes[roomTypes[rooms[room]] * 2];
            byte roomH = roomSizes[roomTypes[rooms[room]] * 2 + 1];
            // areaColors is indexed by areaIndex, so areaIndex must stay within 0 to 9.
            int[] areaColors = new int[]{248, 40764, 40764, 9502843, 9502843, 43244, 43244, 14614564, 14614564, 14614564};
            int markedColor = 8487297;
            // Rooms found in markedRooms for the current area get markedColor instead of the area
            // colour.
            if (SpriteDrawer.indexOf((byte) rooms[room], Assets.markedRooms[GameData.areaIndex]) < 0) {
                graphics.setColor(areaColors[GameData.areaIndex]);
            } else {
                graphics.setColor(markedColor);
            }
            graphics.fillRect(left + (rooms[room + 1] - originCol) * cellW, 208 - bottom - (rooms[room + 2] - originRow + roomH) * cellH, roomW * cellW, roomH * cellH);
            graphics.setColor(16777215);
            // A white outline is drawn over each filled room.
            graphics.drawRect(left + (rooms[room + 1] - originCol) * cellW, 208 - bottom - (rooms[room + 2] - originRow + roomH) * cellH, roomW * cellW, roomH * cellH);
        }
        // doors: bit 8 right, 4 left, 1 top, 2 bottom edge of a cell
        for (int room = 0; room < rooms.length; room += 3) {
            // roomDoors is indexed by room / 3, so its order must follow the room triples. Each
            // entry is a triple: column and row inside the room, then side flags. One cell may
            // carry several flags.
            for (int door = 0; door < roomDoors[room / 3].length; door += 3) {
                short doorCol = roomDoors[room / 3][door + 0];
                short doorRow = roomDoors[room / 3][door + 1];
                // A right door is a vertical line on the cell's right edge, inset 3 pixels at the
                // top and bottom, with 3-pixel white ticks at both ends. The left door is the same
                // line on the cell's left edge.
                if ((roomDoors[room / 3][door + 2] & 8) == 8) {
                    int x1;
                    int x2 = x1 = left + (rooms[room + 1] + doorCol + 1 - originCol) * cellW;
                    int y1 = 208 - bottom - (rooms[room + 2] + doorRow + 1 - originRow) * cellH + doorInset;
                    int y2 = 208 - bottom - (rooms[room + 2] + doorRow - originRow) * cellH - doorInset;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                    graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                }
                if ((roomDoors[room / 3][door + 2] & 4) == 4) {
                    int x1;
                    int x2 = x1 = left + (rooms[room + 1] + doorCol - originCol) * cellW;
                    int y1 = 208 - bottom - (rooms[room + 2] + doorRow + 1 - originRow) * cellH + doorInset;
                    int y2 = 208 - bottom - (rooms[room + 2] + doorRow - originRow) * cellH - doorInset;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                    graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                }
                // A top door is a horizontal line on the cell's top edge, inset 3 pixels at each
                // end, with white end marks. The bottom door uses the cell's bottom edge.
                if ((roomDoors[room / 3][door + 2] & 1) == 1) {
                    int x1 = left + (rooms[room + 1] + doorCol - originCol) * cellW + doorInset;
                    int x2 = left + (rooms[room + 1] + doorCol + 1 - originCol) * cellW - doorInset;
                    int y1;
                    int y2 = y1 = 208 - bottom - (rooms[room + 2] + doorRow + 1 - originRow) * cellH;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1, y1, x1, y2);
                    graphics.drawLine(x2, y1, x2, y2);
                }
                if ((roomDoors[room / 3][door + 2] & 2) == 2) {
                    int x1 = left + (rooms[room + 1] + doorCol - originCol) * cellW + doorInset;
                    int x2 = left + (rooms[room + 1] + doorCol + 1 - originCol) * cellW - doorInset;
                    int y1;
                    int y2 = y1 = 208 - bottom - (rooms[room + 2] + doorRow - originRow) * cellH;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1, y1, x1, y2);
                    graphics.drawLine(x2, y1, x2, y2);
                }
            }
        }
        // Multiplying by cellW before dividing by mapScaleX keeps the part-cell offset. A position
        // of 330 with a scale of 60 gives 55 px, where dividing first would give 50. originCol
        // and originRow shift the map by whole cells.
        int playerX = left + (playerMapX * cellW / GameData.mapScaleX - originCol * cellW);
        int playerY = 208 - bottom - (playerMapY * cellH / GameData.mapScaleY - originRow * cellH);
        // Frame 93 marks the player.
        drawFrames(images[44], modules[44][93], playerX, playerY, 0, cells[44], 1, 0, 0);
        // Six hero slots are checked against each room. A hero whose attributes[7] equals the room
        // id is placed by its posX scaled into the room, while its height is fixed at 128 map
        // units.
        for (int room = 0; room < rooms.length; room += 3) {
            for (int slot = 0; slot < 6; slot++) {
                // getActor may return null for an empty slot, which is skipped.
                Hero actor = this.assets.getActor(Assets.actors, slot);
                if (actor != null && actor.attributes[7] == rooms[room]) {
                    int actorX = left + (actor.posX * cellW / GameData.mapScaleX + rooms[room + 1] * cellW - originCol * cellW);
                    int actorY = 208 - bottom - (128 * cellH / GameData.mapScaleY + rooms[room + 2] * cellH - originRow * cellH);
                    drawFrames(images[44], modules[44][92], actorX, actorY, 0, cells[44], 1, 0, 0);
                }
            }
        }
    }


    /**
     * Draws the weapon upgrade screen (menuLevel 0) and the enchant screen (menuLevel 1).
     * subMenuIndex[menuLevel] is the page: 0 the item list, 1 the chosen item's enchant slots, 2
     * the enchant choice. menuMode picks stats (0) or costs (1), result draws a progress or
     * message box, and 99 draws a yes/no confirmation.
     */
    public void drawUpgradePanel(Image[][] resources, int menuLevel, int[] subMenuIndex
    		, short[] upgradeData, short[] displayData, short[][][] cells, short[][][][] frames
    		, short[][][][] anims, short[] weaponIcons, int[][][] menuSelections, int result
    		, int menuMode, int[][] pageWindows, int confirm, Hud hud) {
    	graphics.setFont(fontSmall);
    		// Local variables
    		int panelX = 16;        // X position of panel
    		int panelY = 48;        // Y position of panel
    		int selectX = 16;          // X position of current selection
    		int selectY = 52;          // Y position of current selection
    		int itemOffsetX = 0;
    		int listOffsetY = 0;    // Y offset of the material list
    		int slotLevel = 1; // Enchant level of the current slot
    		short weaponLevel = 0;   // value shown after a weapon name
    		int[][] itemColors = GameData.itemColors; // Item color palette
    		short[][] itemProperties = GameData.weaponTable; // Per item data, [5] is the number of gem slots
    		int[][] gemColors = GameData.enchantColors; // Enchant colors by category and level
    		int[][][] upgradeCosts = assets.upgradeTable; // Upgrade material and gold costs
    		String[][] enchantEffect = assets.enchantEffects;
    		String[][] weaponNames = GameData.equipNames;
    		// Panel titles
    		String[] titles = {"武器升级", "武器附魔"};

    		// ====== DRAW BACKGROUND ======
    		graphics.setClip(0, 0, 176, 208);
    			// Draw panel background
    		drawFrames(resources[44], frames[44][75], 0, 0, 0, cells[44], 1, 0, 0);
    			// Draw hero portrait
    		drawFrames(resources[44], frames[44][67 + GameData.portraitOffset - 56], 0 + itemOffsetX, 48, 0, cells[44], 1, 0, 0);
    			// Draw category-specific title

    		if (menuLevel == 0 || menuLevel == 1 && subMenuIndex[menuLevel] == 0) {
    			// The two hud units beside the title appear only while state[87] is positive.
    			if (GameData.state[87] > 0) {
    				drawUnit(hud, 5, panelX + 44 + itemOffsetX, 16, resources, cells, frames,
    						anims);
    				drawUnit(hud, 6, panelX + 128 + itemOffsetX, 16, resources, cells, frames,
    						anims);
    			}

    			drawFrames(resources[44], frames[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, cells[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			graphics.drawString(titles[menuLevel], panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}else if(menuLevel == 1 && subMenuIndex[menuLevel] == 1){
    			drawFrames(resources[44], frames[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, cells[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			graphics.drawString("选择位置", panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}else if(menuLevel == 1 && subMenuIndex[menuLevel] == 2){
    			drawFrames(resources[44], frames[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, cells[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			graphics.drawString("选择附魔", panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}

    		// Draw item list frame (top)
    		drawFrames(resources[44], frames[44][39], panelX + itemOffsetX, panelY, 0, cells[44], 1, 0, 0);
    		// Draw item list frame (bottom)
    		drawFrames(resources[44], frames[44][40], panelX + itemOffsetX, panelY + 80, 0, cells[44], 1, 0, 0);

    		// ====== PROCESS SELECTED ITEM DATA ======
    			// Default: item list
    		short[] dataList = upgradeData;

    		// Page 0 lists upgradeData from y 48; the other pages keep selectY at 52.
    		if (subMenuIndex[menuLevel] == 0) {
    			selectY = panelY;
    		} else if (subMenuIndex[menuLevel] == 1) {
    			if (menuLevel == 0 || menuLevel == 1) {
    					// Get item data and category
    				int itemIndex = dataList[menuSelections[menuLevel][subMenuIndex[menuLevel] - 1][2] * 7];

    				int category = itemIndex / 100;       // Item category

    				int itemType = (itemIndex - GameData2.rankThresholds[category]) * 3;

    				dataList = displayData;  // Switch to the enchant slot list
    			}
    		} else if (subMenuIndex[menuLevel] == 2 && menuLevel == 1) {
    				// Get enchant data and category
    			int itemIndex = dataList[menuSelections[menuLevel][subMenuIndex[menuLevel] - 1][2] * 7]; // Item index
    			// The selection from page 1 holds a gem code, category * 100 + level, so 203 is
    			// category 2 at level 3.
    			int category = itemIndex / 100;            // Enchant category

    				// Get enchant level
    			slotLevel = itemIndex % 100;
    				// Render the selected enchant (color box, icon and name)
    			if (slotLevel > 0) {
    				// The chosen gem is shown above the list in a 20-pixel square with its icon
    				// and name.
    				graphics.setColor(gemColors[category][slotLevel - 1]);
				graphics.fillRect(panelX + itemOffsetX, panelY + 0, 20, 20);

				// idList maps an enchant category to a frame in cells[46]. Each frame holds
				// the image index into resources[46] followed by the four values passed to
				// drawRegion. Frame 0 is the one used for an empty slot.
				SpriteDrawer.drawRegion(resources[46][cells[46][idList[category]][0]], cells[46][idList[category]][1], cells[46][idList[category]][2], cells[46][idList[category]][3], cells[46][idList[category]][4], panelX + itemOffsetX, panelY + 0, 20, 0, graphics); // Render icon

				graphics.setColor(0);
				graphics.drawString(attributeNames[category], panelX + 24 + itemOffsetX, panelY, 20); // Render name
    			}
    			// Page 2 also lists displayData.
    			dataList = displayData;
    		}

    		// ====== RENDER ITEM LIST/DETAILS ======
    		for (int row = 0; row < pageWindows[subMenuIndex[menuLevel]][3]; row++) {
    				// Check if item slot exists in data
    			if (dataList.length >= (row + 1) * 7) {
    				// The first visible record is the selected index minus the cursor row kept in
    				// pageWindows[..][2]. For example, selection 5 with the cursor on row 2 starts
    				// the page at record 3, so row 0 reads from offset 21.
    				int materialBase = (menuSelections[menuLevel][subMenuIndex[menuLevel]][2] - pageWindows[subMenuIndex[menuLevel]][2] + row) * 7;
    				// Records are 7 shorts here too, and a negative id leaves the row blank.
    				short itemIndex = dataList[materialBase];

    				if (itemIndex >= 0) {
    					// The level suffix is computed only for rows showing weapons.
    					if (menuLevel == 0 || (menuLevel == 1 && subMenuIndex[menuLevel] == 0)) {
    						// When record offset 6 is 1, the value after the name comes from the
    						// player's own stats. Otherwise it is read from levelTable at the index
    						// in record offset 2, plus 2.
    						if (upgradeData[materialBase + 6] == 1) {
    							weaponLevel = Assets.player.equipment[0][2];
    						} else {
    							weaponLevel = Assets.levelTable[(upgradeData[materialBase + 2]) + 2];
    						}
    					}
    						// ====== CALCULATE ITEM PROPERTIES ======
    					int category = itemIndex / 100;   // Item category
    					// On enchant pages the row square takes the gem colour. A level above the
    					// colour table's length leaves whatever colour was set before.
    					if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    							// Get enchant level
    						slotLevel = itemIndex % 100;
    						if (slotLevel <= 0) {
    								// Empty enchant slot
    							graphics.setColor(0x737376); // Grey
    						} else if (slotLevel <= gemColors[category].length) {
    								// Valid enchant
    							graphics.setColor(gemColors[category][slotLevel - 1]);
    						}
    					} else {
    							// Normal equipment/weapon
    						graphics.setColor(itemColors[category][(itemIndex - GameData2.rankThresholds[category]) * 3 + 2]); // Set text color
								// Render item name
    						if (menuLevel == 0) {
    							// Both branches draw the same name plus level text.
    							graphics.drawString(weaponNames[category][itemIndex - GameData2.rankThresholds[category]] + weaponLevel, selectX + 24 + itemOffsetX, selectY + row * 20, 20);
    						} else {
    							graphics.drawString(weaponNames[category][itemIndex - GameData2.rankThresholds[category]] + weaponLevel, selectX + 24 + itemOffsetX, selectY + row * 20, 20);
    						}

    						// After the name, the colour switches to the square colour at +1.
    						graphics.setColor(itemColors[category][(itemIndex - GameData2.rankThresholds[category]) * 3 + 1]); // Set background color
    					}

							// Render item background
						graphics.fillRect(selectX + itemOffsetX, selectY + row * 20, 16, 16);
    						// Enchant pages draw the gem icon, or the empty icon on page 1 when
    						// the level is 0.
    						if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    								// Enchant menu - show enchant icon or empty slot
    							if (subMenuIndex[menuLevel] == 1) {
    								if (slotLevel > 0) {
									SpriteDrawer.drawRegion(resources[46][cells[46][idList[category]][0]], cells[46][idList[category]][1], cells[46][idList[category]][2], cells[46][idList[category]][3], cells[46][idList[category]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    								} else {
    										// Empty enchant icon
									SpriteDrawer.drawRegion(resources[46][cells[46][0][0]], cells[46][0][1], cells[46][0][2], cells[46][0][3], cells[46][0][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    								}
    							} else if (subMenuIndex[menuLevel] == 2) {
									SpriteDrawer.drawRegion(resources[46][cells[46][idList[category]][0]], cells[46][idList[category]][1], cells[46][idList[category]][2], cells[46][idList[category]][3], cells[46][idList[category]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    							}
    						} else {
    								// Normal equipment menu - draw item icon
    							int entryBase = (itemIndex - GameData2.rankThresholds[category]) * 3;
									// Weapon rows draw the item icon, then one small square per
									// gem slot, 17 pixels apart from x 101.
									SpriteDrawer.drawRegion(resources[46][cells[46][itemColors[category][entryBase + 0]][0]], cells[46][itemColors[category][entryBase + 0]][1], cells[46][itemColors[category][entryBase + 0]][2], cells[46][itemColors[category][entryBase + 0]][3], cells[46][itemColors[category][entryBase + 0]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics);

    								// Render gem slots
    							for (int gem = 0; gem < itemProperties[itemIndex][5]; gem++) {
    								// Gem slots sit at record offsets 3 onward, one per slot, and
    								// itemProperties[itemIndex][5] gives how many there are. Each
    								// slot value is category * 100 + level.
    								slotLevel = dataList[materialBase + 3 + gem] % 100;
    								// A slot with a level draws its colour and icon; an empty slot
    								// draws grey with icon cell 0.
    								if (slotLevel > 0) {
    									graphics.setColor(gemColors[dataList[materialBase + 3 + gem] / 100][slotLevel - 1]);
    								} else {
    									graphics.setColor(0x737376);
    								}
									graphics.fillRect(selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 20, 16, 16);
									if (slotLevel > 0) {
										SpriteDrawer.drawRegion(resources[46][cells[46][idList[dataList[(materialBase + 3) + gem]/100]][0]], cells[46][idList[dataList[(materialBase + 3) + gem]/100]][1], cells[46][idList[dataList[(materialBase + 3) + gem]/100]][2], cells[46][idList[dataList[(materialBase + 3) + gem]/100]][3], cells[46][idList[dataList[(materialBase + 3) + gem]/100]][4], selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
									} else {
										// Empty enchant icon
										SpriteDrawer.drawRegion(resources[46][cells[46][0][0]], cells[46][0][1], cells[46][0][2], cells[46][0][3], cells[46][0][4], selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
									}
    							}
    						}

    							// ====== RENDER ENCHANT LEVEL TEXT ======
    						graphics.setColor(0);
    						// On enchant pages the row text gives the gem name and level, or a
    						// note for an empty or maxed slot.
    						if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    							if (subMenuIndex[menuLevel] == 1) {
    								if (slotLevel > 0) {
    									graphics.drawString(GameData2.attributeNames[category] + " " + slotLevel + "级", selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								} else {
    										// Empty enchant slot
    									graphics.drawString("空附魔位置", selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}
    							} else if (subMenuIndex[menuLevel] == 2) {
     								// Levels up to the last enchantTable index show their number.
     								// A level past it shows "已满级".
     								if(slotLevel <= assets.enchantTable[category].length-1){
    									graphics.drawString(GameData2.attributeNames[category] + " " + slotLevel + "级", selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}else{
    									graphics.drawString(GameData2.attributeNames[category]+" 已满级" , selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}
    							}
    						}
    				}
    			}
    		}

    		// ====== RENDER ITEM DESCRIPTION/COST ======
    		int textX = 16;         // X position for text
    		// The description and cost block starts at (16, 130).
    		int textY = 130;          // Y position for text block
    		graphics.setColor(0);

    		// menuMode 0 shows descriptions and stats, menuMode 1 shows material and gold costs.
    		if (menuMode == 0) {
    				// ====== DESCRIPTION MODE ======
    			if ((menuLevel == 0) || (menuLevel == 0 && subMenuIndex[menuLevel] != 0) || (menuLevel == 1 && subMenuIndex[menuLevel] == 2)) {
						graphics.setColor(0xFFFFFF); // Set text color to white
    				// White hint text centred just above the block.
    				graphics.drawString("按0键查看所需材料", 88, 112 + 1, 17);
    			}

    			if (menuLevel == 0) {
    					// Weapon upgrade menu
    				if (dataList.length > 0) {
    					if (subMenuIndex[menuLevel] == 0) {
    						// Page 0 shows stats from forgeList and page 1 from upgradeStats, both
    						// through drawItemStats.
    						drawItemStats(graphics, resources, cells, frames, anims, itemProperties, menuLevel, subMenuIndex, menuSelections, assets.forgeList);
    					} else if (subMenuIndex[menuLevel] == 1) {
    						drawItemStats(graphics, resources, cells, frames, anims, itemProperties, menuLevel, subMenuIndex, menuSelections, assets.upgradeStats);
    					}
    				}
    			} else if (menuLevel == 1) {
    					// Enchant menu
    				if (subMenuIndex[menuLevel] == 0) {
    					if (dataList.length > 0) {
    						// Enchant page 0 shows the same stats block using upgradeData.
    						drawItemStats(graphics, resources, cells, frames, anims, itemProperties, menuLevel, subMenuIndex, menuSelections, upgradeData);
    					}
    				} else if (subMenuIndex[menuLevel] == 1) {
    						// ====== RENDER ENCHANT STATS ======
    					int enchantCode = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];    // Selected enchant
    					// The selected gem code is split into category and level.
    					int category = enchantCode / 100;           // Enchant category
    					int enchantLevel = enchantCode % 100;           // Enchant level

    					// A level of 0 means the slot has no enchant.
    					if (enchantLevel <= 0) {
    						graphics.drawString("当前位置未附魔", textX + itemOffsetX, textY, 20);
    					} else {
							graphics.setColor(0xFFFFFF); // Set text color to white
    						graphics.drawString("按0键查看所需材料", 88, 112, 17);

    						graphics.setColor(0);
    						graphics.drawString("当前附魔: " + GameData2.attributeNames[category] + enchantLevel + "级", textX + itemOffsetX, textY, 20);
    						// The weapon trait is looked up from the id selected on enchant page
    						// 0.
    						graphics.drawString("武器特性: " + GameData.weaponTraits[menuSelections[menuLevel][0][0]], textX + itemOffsetX, textY + lineHeight, 20);
    						// enchantEffect is indexed by category and level.
    						graphics.drawString("附魔效果: " + enchantEffect[category][enchantLevel], textX + itemOffsetX, textY + 2 * lineHeight, 20);
    					}
    				} else if (subMenuIndex[menuLevel] == 2) {
    						// ====== ENCHANT UPGRADE DESCRIPTION ======
    					int chosen = menuSelections[menuLevel][subMenuIndex[menuLevel]][0]; // Selected enchant
    					int category = chosen / 100;      // Enchant category
    					int enchantLevel = chosen % 100;      // Enchant level
							graphics.setColor(0);

    					// When the level is past enchantEffect's length, the current effect falls
    					// back to the last enchantTable level.
    					if (enchantLevel < enchantEffect[category].length) {
    						graphics.drawString("当前效果:" + enchantEffect[category][enchantLevel], textX + itemOffsetX, textY, 20);
    					} else {
    						graphics.drawString("当前效果:" + enchantEffect[category][assets.enchantTable[category].length - 1], textX + itemOffsetX, textY, 20); // Maximum level effect
    					}
    					// The full-level effect is the one at enchantTable's last level.
    					graphics.drawString("满级效果:" + enchantEffect[category][assets.enchantTable[category].length - 1], textX + itemOffsetX, textY + lineHeight, 20);
    				}
    			}
    		} else if (menuMode == 1) {
    				// ====== COST MODE ======
    			if ((menuLevel == 0) || (menuLevel == 0 && subMenuIndex[menuLevel] != 0) || (menuLevel == 1 && subMenuIndex[menuLevel] == 2)) {
    				graphics.setColor(0xFFFFFF); // Set text color to white
    				graphics.drawString("按0键查看武器属性", 88, 112 + 1, 17);
    			}

    			if (menuLevel == 0) {
    					// Weapon upgrade menu - resource requirements
      					int chosen = menuSelections[menuLevel][subMenuIndex[menuLevel]][2];      // Selected item index

    				// Costs are drawn only when there is something listed.
    				if (dataList.length > 0) {

 						short weaponTier;
						// Record 0 takes its tier from the player's stats. Every other record
						// indexes levelTable with record offset 2.
						if (chosen == 0) {
    						weaponTier = Assets.player.equipment[0][0];
   						} else {
    						weaponTier = Assets.levelTable[(upgradeData[chosen * 7 + 2]) + 0];
    					}
    					// Only tier column 0 of upgradeCosts is read.
    					int upgradeTier = 0;
						// Pairs end four entries before the end of the row, and the last entry is
						// the gold cost.
						int goldIndex = upgradeCosts[weaponTier][upgradeTier].length - 1;      // Last element is the gold cost
    					for (int costIndex = 0; costIndex < upgradeCosts[weaponTier][upgradeTier].length - 4; costIndex += 2) {
    							// Set color for material icon background
    						graphics.setColor(GameData.itemTable[(upgradeCosts[weaponTier][upgradeTier][costIndex] * 5) + 2]);
    						// Material rows are 20 pixels apart here, since costIndex >> 1 is the
    						// row number.
    						graphics.fillRect(textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 16, 16);

							// itemTable keeps five entries per material: +1 is the icon frame
							// drawn here and +2 the box color set just above.
							SpriteDrawer.drawRegion(resources[46][cells[46][GameData.itemTable[upgradeCosts[weaponTier][upgradeTier][costIndex] * 5 + 1]][0]], cells[46][GameData.itemTable[upgradeCosts[weaponTier][upgradeTier][costIndex + 0] * 5 + 1]][1], cells[46][GameData.itemTable[upgradeCosts[weaponTier][upgradeTier][costIndex + 0] * 5 + 1]][2], cells[46][GameData.itemTable[upgradeCosts[weaponTier][upgradeTier][costIndex + 0] * 5 + 1]][3], cells[46][GameData.itemTable[upgradeCosts[weaponTier][upgradeTier][costIndex + 0] * 5 + 1]][4], textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon

    						// The material name goes 32 pixels right of its icon.
    						graphics.setColor(0);
    						graphics.drawString(itemNames[upgradeCosts[weaponTier][upgradeTier][costIndex]], textX + 32 + itemOffsetX, textY + listOffsetY + (costIndex >> 1) * 20, 20); // Render material name

    							// Owned material quantity
    						int ownedCount = GameData.attrValue(upgradeCosts[weaponTier][upgradeTier][costIndex], GameData.inventory);

    						// The quantity turns red when the count returned by GameData.attrValue is below
    						// the requirement.
    						if (upgradeCosts[weaponTier][upgradeTier][costIndex + 1] > ownedCount) {
    							graphics.setColor(0xFF0000); // Set color to red
    						}else{
    				            graphics.setColor(0); // Set color to black
    						}
    						graphics.drawString(ownedCount + "/" + upgradeCosts[weaponTier][upgradeTier][costIndex + 1], 118 + itemOffsetX, textY + listOffsetY + (costIndex >> 1) * 20, 20); // Render quantity text
    					}

    						// Check if gold is sufficient
							if (upgradeCosts[weaponTier][upgradeTier][goldIndex] > Assets.player.gold[0]) {
								graphics.setColor(0xFF0000); // Set color to red
    						} else {
								graphics.setColor(0); // Set color to black
    						}

						// Render gold cost
    					graphics.drawString(Assets.player.gold[0] + "/" + upgradeCosts[weaponTier][upgradeTier][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") + itemOffsetX, textY + listOffsetY + 44, 20);
   						graphics.setColor(0); // Set color to black
    					// The label goes first on the line; the gold figure after its width was
    					// drawn above.
    					graphics.drawString("花费金钱:", textX + itemOffsetX, textY + listOffsetY + 44, 20);
    				}
    			} else if (menuLevel == 1) {
    					// Enchant menu
    				if (subMenuIndex[menuLevel] == 0) {
    					if (dataList.length > 0) {
    						// Enchant page 0 shows stats in cost mode as well.
    						drawItemStats(graphics, resources, cells, frames, anims, itemProperties, menuLevel, subMenuIndex, menuSelections, upgradeData);
    					}
    				} else if (subMenuIndex[menuLevel] == 1) {
							// ====== RENDER ENCHANT RESOURCE REQUIREMENTS ======
    					int chosen = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];      // Selected enchant
						int category = chosen / 100;
						int enchantLevel = chosen % 100;

    					// An empty slot has no next level to price.
    					if (enchantLevel <= 0) {
    						graphics.drawString("当前位置未附魔", textX + itemOffsetX, textY, 20);
    					} else {
    						// The cost shown is for the next level, so a gem at level 2 reads
    						// enchantTable[category][3].
    						enchantLevel = enchantLevel + 1;

       						graphics.setColor(0xFFFFFF); // Set text color to white
    						graphics.drawString("按0键查看武器属性", 88, 112, 17);
       						graphics.setColor(0); // Set color to black

    							// Costs of the next level, if there is one
    						if (enchantLevel < assets.enchantTable[category].length) {
    							// Pairs run while costIndex is below length - 2, and the last
    							// entry of the row is the gold cost.
    							int goldIndex = assets.enchantTable[category][enchantLevel].length - 1;      // Last element is the gold cost
    							for (int costIndex = 0; costIndex < assets.enchantTable[category][enchantLevel].length - 2; costIndex += 2) {
    									// Set material icon background color
    								graphics.setColor(GameData.itemTable[(assets.enchantTable[category][enchantLevel][costIndex] * 5) + 2]);
									graphics.fillRect(textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 16, 16); // Fill material icon background
									SpriteDrawer.drawRegion(resources[46][cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][0]], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][1], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][2], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][3], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][4], textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon
    								graphics.setColor(0);
									graphics.drawString(itemNames[assets.enchantTable[category][enchantLevel][costIndex]], textX + 32 + itemOffsetX, textY + listOffsetY + (costIndex >> 1) * 20, 20);

    								// Owned material quantity
    								int ownedCount = GameData.attrValue(assets.enchantTable[category][enchantLevel][costIndex], GameData.inventory);
    							 	// Owned counts below the requirement are drawn in red.
    							 	if (assets.enchantTable[category][enchantLevel][costIndex + 1] > ownedCount) {
    									graphics.setColor(0xFF0000); // Set color to red
    									} else {
										graphics.setColor(0); // Set color to black
    								}
    								// The count goes at x 118 as owned/needed.
    								graphics.drawString(ownedCount+"/"+assets.enchantTable[category][enchantLevel][costIndex +1], 118+itemOffsetX, textY+listOffsetY+(costIndex>>1)*20, 20);
    							}

    								// Check if gold is sufficient
								if(assets.enchantTable[category][enchantLevel][goldIndex] > Assets.player.gold[0]){
									graphics.setColor(0xFF0000); // Set color to red
								}else{
									graphics.setColor(0); // Set color to black
								}

    							// Render gold cost
								graphics.drawString(Assets.player.gold[0]+"/"+assets.enchantTable[category][enchantLevel][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") +itemOffsetX, textY + 40 + listOffsetY, 20);
								graphics.setColor(0); // Set color to black
								graphics.drawString("花费金钱:", textX+itemOffsetX, textY + 40 + listOffsetY, 20);
    						} else {
    								// Maximum level reached
    							graphics.drawString(GameData2.attributeNames[category] + " 已满级", textX + itemOffsetX, textY + listOffsetY, 20);
    						}
    					}
      				} else if (subMenuIndex[menuLevel] == 2) {
						// ====== ENCHANT UPGRADE RESOURCE REQUIREMENTS ======
      					int chosen = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];      // Selected enchant
						int category = chosen / 100;
						int enchantLevel = chosen % 100;

       					// Page 2 prices the selected gem's current level entry, with no + 1.
       					if (enchantLevel < assets.enchantTable[category].length) {
   							// The gold cost is again the last entry of the enchantTable row.
   							int goldIndex = assets.enchantTable[category][enchantLevel].length - 1;      // Last element is the gold cost
   							for (int costIndex = 0; costIndex < assets.enchantTable[category][enchantLevel].length - 2; costIndex +=2) {
    									// Set material icon background color
    								graphics.setColor(GameData.itemTable[(assets.enchantTable[category][enchantLevel][costIndex] * 5) + 2]);
									graphics.fillRect(textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 16, 16); // Fill material icon background
									SpriteDrawer.drawRegion(resources[46][cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][0]], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][1], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][2], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][3], cells[46][GameData.itemTable[assets.enchantTable[category][enchantLevel][costIndex] * 5 + 1]][4], textX + itemOffsetX, textY + (costIndex >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon

    								graphics.setColor(0);
									graphics.drawString(itemNames[assets.enchantTable[category][enchantLevel][costIndex]], textX + 32 + itemOffsetX, textY + listOffsetY + (costIndex >> 1) * 20, 20);

    								// Owned material quantity
    								int ownedCount = GameData.attrValue(assets.enchantTable[category][enchantLevel][costIndex], GameData.inventory);

    							 	if (assets.enchantTable[category][enchantLevel][costIndex + 1] > ownedCount) {
    									graphics.setColor(0xFF0000); // Set color to red
    							 	} else {
										graphics.setColor(0); // Set color to black
    								}
    								// Same owned/needed layout as the page 1 cost list.
    								graphics.drawString(ownedCount+"/"+assets.enchantTable[category][enchantLevel][costIndex +1], 118+itemOffsetX, textY+listOffsetY + (costIndex>>1) * 20, 20);
    							}

    							// Check if gold is sufficient
								if(assets.enchantTable[category][enchantLevel][goldIndex] > Assets.player.gold[0]){
									graphics.setColor(0xFF0000); // Set color to red
								}else{
									graphics.setColor(0); // Set color to black
								}
   						       	// The gold line sits 44 pixels below the block's top here, 4 lower
   						       	// than on page 1.
   						       	graphics.drawString(Assets.player.gold[0]+ "/"+assets.enchantTable[category][enchantLevel][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") +itemOffsetX, textY + listOffsetY + 44, 20);
       							graphics.setColor(0); // Set color to black
						        graphics.drawString("花费金钱:", textX+itemOffsetX, textY + listOffsetY + 44, 20);
    					} else {
    							// Maximum level reached
							graphics.drawString(GameData2.attributeNames[category] + " 已满级", textX + itemOffsetX, textY + listOffsetY, 20);
    					}
    				}
    			}
    		}

    		// ====== DRAW NAVIGATION BUTTONS ======
    		drawFrames(resources[44], frames[44][48], 0, 192, 0, cells[44], 1, 0, 0); // Left soft key
    		// The soft-key frames go into the bottom corners before the cursor and scroll bar.
    		drawFrames(resources[44], frames[44][49], 160, 192, 0, cells[44], 1, 0, 0); // Right soft key

    		// ====== DRAW SELECTION CURSOR ======
    		drawUnit(hud, 0, selectX - 1 + itemOffsetX, selectY - 1 + pageWindows[subMenuIndex[menuLevel]][2] * 20, resources, cells, frames, anims);
      		// Draw scrollbar
    		int pageCount = (dataList.length / 7 + pageWindows[subMenuIndex[menuLevel]][1] - 1) / pageWindows[subMenuIndex[menuLevel]][1];
    		// pageWindows[..][1] is the page size. For example, 9 records on pages of 3 give 3
    		// pages.
    		int currentPage = (menuSelections[menuLevel][subMenuIndex[menuLevel]][2]) / pageWindows[subMenuIndex[menuLevel]][1];
    		// The scroll bar sits at x 152 over the list frame.
    		int barX = 152 + itemOffsetX;
    		int barY = 52;
    		int barWidth = 3;
    		int barHeight = 56;
    		// The bar appears only with more than one page, which keeps pageCount - 1 above zero.
    		if (pageCount > 1) {
    			graphics.setColor(0xD1BFA5);
    			graphics.fillRect(barX, barY, barWidth, barHeight);
    			// The thumb travels 46 pixels: page 1 of 3 puts it at 52 + 46 * 1 / 2 = 75.
    			graphics.fillRect(barX - 2, barY + (barHeight - 10) * currentPage / (pageCount - 1), barWidth + 4, 10);
    		}

    		// ====== MESSAGE BOX ======
    		int boxX = 16 + itemOffsetX;
    		int boxY = 70;
    		int msgWidth = 144;
    		int msgHeight = 68;
    		// Any positive result, 99 included, covers the screen and draws message frame 42.
    		if (result > 0) {
    			drawImageAt(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);

    				// Draw message box background
    			drawFrames(resources[44], frames[44][42], boxX, boxY, 0, cells[44], 1, 0, 0);
    		}
			graphics.setColor(0); // Set color to black

    		// Texts for the same result codes differ between the two menus; codes 3 to 5 mean
    		// different things in each.
    		switch (menuLevel) {
    			case 0: // Weapon upgrade
    				// Result 1 shows progress and switches to the finished text when state[17]
    				// reaches state[18].
    				if (result == 1) {
    						// ====== UPGRADE IN PROGRESS / COMPLETED ======
    					if ((GameData.state[17] >= GameData.state[18])) {
   							// Reaching GameData.state[18] with GameData.state[17] marks the work as done.
   							// Anchor 33 is HCENTER | BOTTOM, so the text ends at the box's
   							// vertical middle, boxY + 34.
   							graphics.drawString("升级完成!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    					}else{
   							graphics.drawString("升级中...", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    					}
    					// The same two GameData.state entries drive the bar fill and its color.
    					fillBarRatio(boxX + 14, boxY + 44, 115, 6, GameData.state[17], GameData.state[18], gradientColor(GameData.state[17], GameData.state[18]));
   						// The white frame is drawn only on even values of GameData.state[19], so it
   						// blinks as that counter advances.
   						if (GameData.state[19] % 2 == 0) {
   								// Blinking frame around the progress bar
   							graphics.setColor(0xFFFFFF);
   							graphics.drawRect(boxX + 14 - 2, boxY + 44 - 2, 118, 9);
   						}
    				} else if (result == 2) {
    						// Insufficient materials
    					graphics.drawString("材料不足!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				} else if (result == 3) {
    						// Insufficient gold
    					graphics.drawString("余额不足!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				} else if (result == 4) {
    					// Result 4 on the weapon menu is a prompt rather than an error.
    					graphics.drawString("请按左右到附魔页面!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				} else if (result == 5) {
    						// Maximum level reached
    					graphics.drawString("已经满级!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				}
    				// Any other result draws only the cleared box.
    				break;

    			case 1: // Enchant
    				// The enchant menu uses the same progress layout for result 1.
    				if (result == 1) {
    						// ====== ENCHANT IN PROGRESS / SUCCEEDED ======
       					if ((GameData.state[17] >=GameData.state[18])) {
      						graphics.drawString("附魔成功!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    					}else{
      						graphics.drawString("附魔中...", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    					}
    					fillBarRatio(boxX + 14, boxY + 44, 115, 6, GameData.state[17], GameData.state[18], gradientColor(GameData.state[17], GameData.state[18]));
    					if (GameData.state[19] % 2 == 0) {
    							// Blinking frame around the progress bar
   							graphics.setColor(0xFFFFFF);
   							graphics.drawRect(boxX + 14 - 2, boxY + 44 - 2, 118, 9);
   						}
    				} else if (result == 2) {
    						// Insufficient materials
   						graphics.drawString("材料不足!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
   					} else if (result == 3) {
    						// Enchant failed
   						graphics.drawString("附魔失败!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				} else if (result == 4) {
    						// Maximum level reached
     					graphics.drawString("已经满级!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				} else if (result == 5) {
    						// Insufficient gold
     					graphics.drawString("余额不足!", boxX + (msgWidth >> 1), boxY + (msgHeight >> 1), 33);
    				}
    				// Other result codes draw no text on the enchant menu.
    				break;

    			default:
    				break;
    		}

    		// ====== DRAW CONFIRMATION MESSAGE ======
    		String[] confirmTexts = {"确定要升级?", "确定要附魔?"};
    		// Because 99 is positive, the screen is already covered and frame 42 drawn;
    		// confirmTexts is indexed by menuLevel.
    		if (result == 99) {
    				// Selection marker on "yes" or "no"
    			drawFrames(resources[44], frames[44][56], confirm == 1 ? 35 + itemOffsetX : 99 + itemOffsetX, boxY + 30, 0, cells[44], 1, 0, 0);
    			// The question is centred at x 88, 4 pixels inside the box.
    			graphics.drawString(confirmTexts[menuLevel], 88, boxY + 4, 17);
    			graphics.drawString("是", boxX + 45 + itemOffsetX, boxY + 30, 17);
    			graphics.drawString("否", boxX + 108 + itemOffsetX, boxY + 30, 17);
    		}
	}


    /**
     * Maps progress to a colour running from red through yellow to green, with blue always 0. With
     * totalStep 10, step 2 gives green 255 * 2 / 5 = 102 (0xFF6600), step 5 pure yellow, step 8
     * red 255 - 153 = 102 (0x66FF00), and step 10 or more pure green. totalStep must be at least
     * 2, since its half becomes a divisor once green reaches 255.
     */
    private int gradientColor(int step, int totalStep)//梯度颜色
    {
        int red = 255;
        int green = 255;
        // Half of the total, rounded down; the colour changes direction there.
        int totalStepHalf = totalStep >> 1;//取半
        // In the first half only green rises; red stays at 255.
        if (step < totalStepHalf) {
            green = (green * step) / totalStepHalf;
        }
        // Green is below 255 only in the first half, so this branch covers the second half,
        // including step equal to the half.
        if (green >= 255) {
            red = red - (red * (step - totalStepHalf)) / (totalStepHalf);
        }
        // At or past the total, red is cleared regardless, giving pure green 0x00FF00.
        if (step >= totalStep) {
            red = 0;
        }
        // Red goes in bits 16 to 23 and green in bits 8 to 15.
        return (red << 16) + (green << 8);
    }

    // 绘制道具的攻击、蓄力、附魔和特性
    private void drawItemStats(Graphics graphics, Image images[][], short cells[][][],
            short frames[][][][], short anims[][][][], short itemProperties[][], int menuLevel, int[] subMenuIndex, int menuSelections[][][], short records[])
    {
        // Draws the stats block from y 130: attack, a colour gauge of charge cells, enchant slots
        // or the slot count, and the trait line. For menuLevel 0 a second column 76 pixels to the
        // right previews the upgraded item. weaponTable rows supply the attack colour (column 8),
        // the gauge counts (columns 1 to 4), the slot count (column 5) and the attack bonus
        // (column 7).
        String[] traits = GameData.weaponTraits;
        int[] gaugeColor = new int[]{0xff0000, 0xffff00, 0x00ff00, 0x0000ff};
        // itemId is field 0 of the current page's selection; a negative id skips every value but
        // keeps the labels.
        int itemId = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];
        int originX = 0;
        // When menuLevel is 0, a second column 76 px to the right shows the values the item would have
        // after upgrading.
        int columnGap = 76; // 第二列相对第一列的横向距离
        int originY = 0;
        int gemColors[][] = GameData.enchantColors;
        // Blank 7-short record that only ever receives the next item's id.
        short nextRecord[] = new short[7];
        // An empty forgeList draws nothing, since the level below is read from it.
        if (assets.forgeList.length <= 0) {
            return;
        }

//攻击
        int left = 16;
        int top = 130 + originY;
        // labelWidth is the width of the attack label plus 10, so values start just past the
        // labels.
        int labelWidth = GameData2.fontSmall.stringWidth(
                "攻击") + 10;
        String labels[];
        // menuLevel 0 uses colon labels with an empty fourth label; other levels name all four
        // rows.
        if (menuLevel == 0) {
            labels = new String[]{"攻击:", "蓄力:", "附魔位置:", ""};
        } else {
            labels = new String[]{"攻击", "蓄力", "附魔", "特性"};
        }
        for (int i = 0; i < labels.length; i++) {
            graphics.setColor(0x000000);
            graphics.drawString(labels[i], left + originX, top + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            // On menuLevel 0 each row gets frame 82 at x 102 as the backing for the preview
            // column.
            if (menuLevel == 0) {
                drawFrames(images[44], frames[44][82], left + 86 + originX, top + 4 + i * lineHeight, 0, cells[44], 1, 0, 0);
            }
        }
        short level;
        // Each forgeList record is 7 shorts. Field 6 equal to 1 takes the hero's level, and any
        // other value takes the level from levelTable at field 2 plus 2.
        if (assets.forgeList[menuSelections[menuLevel][0][2] * 7 + 6] == 1) {
            level = Assets.player.equipment[0][2];
        } else {
            level = Assets.levelTable[assets.forgeList[menuSelections[menuLevel][0][2] * 7 + 2] + 2];
        }

        // Values are drawn only for a non-negative id.
        if (itemId >= 0) {
            // Column 8 picks the attack colour: 0 red-orange, 1 light blue, anything else black.
            if (itemProperties[itemId][8] == 0) {
                graphics.setColor(0xfa1e0c);
            } else if (itemProperties[itemId][8] == 1) {
                graphics.setColor(0x5ce1fc);
            } else {
                graphics.setColor(0);
            }
            // Both branches print the same attack value; only menuLevel 0 adds the preview.
            if (menuLevel == 1)
            {
                graphics.drawString("" + assets.attackOf(menuSelections[menuLevel][0][2] * 7, assets.forgeList),
                        left + labelWidth + originX, top, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                graphics.drawString("" + assets.attackOf(menuSelections[menuLevel][0][2] * 7, assets.forgeList),
                        left + labelWidth + originX, top, Graphics.TOP
                        | Graphics.LEFT);

                // Below level 10 the preview adds weaponTable column 7 to the current attack. At
                // 10 or more it shows the next item's attack, when upgradeTable marks one.
                if (level < 10) {
                    graphics.drawString("" + (itemProperties[menuSelections[menuLevel][subMenuIndex[menuLevel]][0]][7] + assets.attackOf(menuSelections[menuLevel][0][2] * 7, assets.forgeList)), left + labelWidth + columnGap + originX, top, Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    // nextRecord carries only the next item's id in field 0; its other fields are
                    // 0.
                    nextRecord[0] = (short) (itemId + 1);
                    if (assets.upgradeTable[itemId][1][0] != -1) {
                        graphics.drawString("" + assets.upgradedAttackOf(0, nextRecord), left + labelWidth + columnGap + originX, top, Graphics.TOP
                                | Graphics.LEFT);
                    }
                }
            }
        }
//攻击点数横向
        int gaugeCells = 0;

        // menuLevel 1 draws 10 by 10 cells, while menuLevel 0 draws 4-pixel-wide cells so the
        // current and preview gauges fit side by side.
        if (menuLevel == 1) {
            int gaugeDx = 0;
            for (int colorSlot = 1; colorSlot < 5; colorSlot++) {
                if (itemId < 0) {
                    break;
                }
                if (itemProperties[itemId][colorSlot] == 0) {
                    break;
                }
                // Columns 1 to 4 of weaponTable count cells per colour and stop at the first zero.
                // Counts 2, 1, 0 draw two red cells and then one yellow cell, 30 pixels in all.
                gaugeCells = gaugeCells + itemProperties[itemId][colorSlot];
                for (int cellIndex = 0; cellIndex < itemProperties[itemId][colorSlot]; cellIndex++) {
                    graphics.setColor(gaugeColor[colorSlot - 1]);
                    graphics.fillRect(left + labelWidth + gaugeDx + cellIndex * 10 + originX, top - 2 + lineHeight + 5, 10, 10);

                }
                gaugeDx = gaugeDx + 10 * itemProperties[itemId][colorSlot];
            }
            graphics.setColor(0xffffff);
            // A white outline surrounds all drawn cells, one pixel outside the first.
            graphics.drawRect(left + labelWidth - 1 + originX, top - 2 + lineHeight + 5 - 1, gaugeCells * 10, 11);
        } else {
            int currentCells = 0;
            int cellDx = 0;
            for (int colorSlot = 1; colorSlot < 5; colorSlot++) {
                if (itemId < 0) {
                    break;
                }
                if (itemProperties[itemId][colorSlot] == 0) {
                    break;
                }
                currentCells = currentCells + itemProperties[itemId][colorSlot];
                for (int cellIndex = 0; cellIndex < itemProperties[itemId][colorSlot]; cellIndex++) {
                    graphics.setColor(gaugeColor[colorSlot - 1]);
                    graphics.fillRect(left + labelWidth + cellDx + cellIndex * 4 + originX, top - 2 + lineHeight + 5, 4, 10);
                }
                cellDx = cellDx + 4 * itemProperties[itemId][colorSlot];
            }
            graphics.setColor(0xffffff);
            graphics.drawRect(left + labelWidth - 1 + originX, top - 2 + lineHeight + 5 - 1, currentCells * 4, 11);
            // Below level 10 the preview gauge repeats the current one in the second column.
            if (level < 10) {
                int previewCells = 0;
                cellDx = 0;
                for (int colorSlot = 1; colorSlot < 5; colorSlot++) {
                    if (itemId < 0) {
                        break;
                    }
                    if (itemProperties[itemId][colorSlot] == 0) {
                        break;
                    }
                    previewCells = previewCells + itemProperties[itemId][colorSlot];
                    for (int cellIndex = 0; cellIndex < itemProperties[itemId][colorSlot]; cellIndex++) {
                        graphics.setColor(gaugeColor[colorSlot - 1]);
                        graphics.fillRect(left + columnGap + labelWidth + cellDx + cellIndex * 4 + originX, top - 2 + lineHeight + 5, 4, 10);
                    }
                    cellDx = cellDx + 4 * itemProperties[itemId][colorSlot];
                }
                graphics.setColor(0xffffff);
                graphics.drawRect(left + columnGap + labelWidth - 1 + originX, top - 2 + lineHeight + 5 - 1, previewCells * 4, 11);
            } else {
                int nextCells = 0;
                // At level 10 or more the preview uses the next item's row, only when upgradeTable
                // marks a next item.
                if (itemId >= 0 && assets.upgradeTable[itemId][1][0] != -1) {
                    int nextCellDx = 0;
                    for (int colorSlot = 1; colorSlot < 5; colorSlot++) {
                        if (itemId < 0) {
                            break;
                        }
                        // The preview reads row itemId + 1 of weaponTable.
                        if (itemProperties[itemId + 1][colorSlot] == 0) {
                            break;
                        }
                        nextCells = nextCells + itemProperties[itemId + 1][colorSlot];
                        for (int cellIndex = 0; cellIndex < itemProperties[itemId + 1][colorSlot]; cellIndex++) {
                            graphics.setColor(gaugeColor[colorSlot - 1]);
                            graphics.fillRect(left + columnGap + labelWidth + nextCellDx + cellIndex * 4 + originX, top - 2 + lineHeight + 5, 4, 10);
                        }
                        nextCellDx = nextCellDx + 4 * itemProperties[itemId + 1][colorSlot];
                    }
                    graphics.setColor(0xffffff);
                    graphics.drawRect(left + columnGap + labelWidth - 1 + originX, top - 2 + lineHeight + 5 - 1, nextCells * 4, 11);
                }
            }
        }

        ///附魔
        int recordBase = menuSelections[menuLevel][subMenuIndex[menuLevel]][2] * 7;
        // Gem slots are read from the record at the current page's selection.
        if (itemId >= 0) {
            if (menuLevel == 1) {
                for (int slot = 0; slot < itemProperties[itemId][5]; slot++) {
                    // A gem code is element * 100 + level, so 302 is element 3 at level 2.
                    final int gemElement = records[recordBase + 3 + slot] / 100;
                    int gemColorIndex = records[recordBase + 3 + slot] % 100 - 1;
                    // A slot at level 0 is grey with the empty icon; levels past the colour table
                    // draw nothing.
                    if (gemColorIndex + 1 <= 0) {
                        graphics.setColor(0x737376);
                        graphics.fillRect(left + labelWidth + slot * 21 + originX, top - 2 + lineHeight * 2, 16, 16);
                        SpriteDrawer.drawRegion(images[46][cells[46][0][0]], cells[46][0][1], cells[46][0][2], cells[46][0][3], cells[46][0][4], left + labelWidth + slot * 21 + originX, top - 2 + lineHeight * 2, 20, 0, graphics);
                    } else if (gemColorIndex + 1 <= gemColors[gemElement].length) {
                        // gemColors is indexed by the level minus one.
                        graphics.setColor(gemColors[gemElement][gemColorIndex]);
                        graphics.fillRect(left + labelWidth + slot * 21 + originX, top - 2 + lineHeight * 2, 16, 16);
                        SpriteDrawer.drawRegion(images[46][cells[46][GameData2.idList[gemElement]][0]], cells[46][GameData2.idList[gemElement]][1], cells[46][GameData2.idList[gemElement]][2], cells[46][GameData2.idList[gemElement]][3], cells[46][GameData2.idList[gemElement]][4], left + labelWidth + slot * 21 + originX, top - 2 + lineHeight * 2, 20, 0, graphics);
                    }
                }
            } else {
                // menuLevel 0 prints the slot count from column 5 instead of the gems.
                graphics.setColor(0);
                graphics.drawString("" + itemProperties[itemId][5], left + labelWidth + 20 + originX, top + lineHeight * 2, Graphics.TOP
                        | Graphics.LEFT);
                // The preview count is the same below level 10 and the next item's count
                // otherwise.
                if (level < 10) {
                    graphics.drawString("" + itemProperties[itemId][5], left + labelWidth + 20 + columnGap + originX, top + lineHeight * 2, Graphics.TOP
                            | Graphics.LEFT);
                } else if (assets.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString("" + itemProperties[itemId + 1][5], left + labelWidth + 20 + columnGap + originX, top + lineHeight * 2, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }

        ///特性
        graphics.setColor(0);
        if (itemId >= 0) {
            if (menuLevel == 1) {
                // menuLevel 1 prints the whole trait after the label.
                graphics.drawString(traits[itemId], left + labelWidth + originX, top + 3 * lineHeight, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                graphics.drawString(traits[itemId], left + originX, top + 3 * lineHeight, Graphics.TOP
                        | Graphics.LEFT);
                if (level < 10) {
                    // substring(4) drops the first four characters of the trait, so traits must be
                    // at least four characters long.
                    graphics.drawString(traits[itemId].substring(4), left + columnGap + 10 + 20 + originX, top + 3 * lineHeight, Graphics.TOP
                            | Graphics.LEFT);
                } else if (assets.upgradeTable[itemId][1][0] != -1) {
                    // The next item's trait is shortened the same way.
                    graphics.drawString(traits[itemId + 1].substring(4), left + columnGap + 10 + 20 + originX, top + 3 * lineHeight, Graphics.TOP
                            | Graphics.LEFT);
                }

            }
        }
    }

    // mode 0: 直接按帧数据绘制；mode 1: 按镜头偏移绘制，flip 为 2 时水平翻转
    public void drawFrames(Image images[], short frame[][], int x, int y, int mode, short[][] cells, int flip, int cameraX, int cameraY) {
        // A null image array draws nothing.
        if (images == null) {
            return;
        }
        // Stays null unless a part is mirrored.
        int flipMatrix[][] = null;
        switch (mode) {
            case 0:
                // mode 0 draws each part row (cell, dx, dy, transform) relative to (x, y) in
                // screen space with anchor TOP | LEFT; the camera and flip arguments have no
                // effect in this mode.
                for (int i = 0; i < frame.length; i++)
                {
                    // The cell row gives the image index and source x, y, width and height; field
                    // 3 of the part is its transform.
                    SpriteDrawer.drawRegion(images[cells[frame[i][0]][0]], cells[frame[i][0]][1], cells[frame[i][0]][2], cells[frame[i][0]][3], cells[frame[i][0]][4], frame[i][1] + x, frame[i][2] + y, 20, frame[i][3], graphics);
                }
                break;
            case 1:
                // mode 1 treats (x, y) as a world point, turns it into a screen point through the
                // camera with y flipped, and mirrors each part for flip 2. Other modes draw
                // nothing.
                for (int part = 0; part < frame.length; part++) {
                    int i = frame[part][0];
                    int[] partOffset = GameData.partOffset(cells[i], frame[part]);
                    int[] partSize = GameData.partSize(cells[i], frame[part], false);
                    int partMatrix[][] = GameData.partMatrix(frame[part]);
                    // Mirroring reflects the part about x 0, so a part at x 2 that is 8 wide moves
                    // to x -10.
                    if (flip == 2) {
                        partOffset[0] = -(partOffset[0] + partSize[0]);
                        flipMatrix = GameData.multiply(SpriteDrawer.transforms[4], partMatrix);
                    }

                    int screenX = x - cameraX;
                    // y flips: a world y of 100 with the camera at 20 gives screen row 128.
                    int screenY = 208 - (y - cameraY);

                    // flipMatrix stays null when there is no flip. A result of -1 falls back to the
                    // part's own matrix.
                    int transform = GameData.orientation(flipMatrix);
                    if (transform == -1) {
                        transform = GameData.orientation(partMatrix);
                    }
                    // Each part is clipped to its own rectangle, and the clip is left there
                    // afterwards.
                    graphics.setClip(screenX + partOffset[0], screenY + partOffset[1], partSize[0], partSize[1]);
                    SpriteDrawer.drawRegion(images[cells[i][0]], cells[i][1], cells[i][2], cells[i][3], cells[i][4], screenX + partOffset[0], screenY + partOffset[1], 20, transform, graphics);
                }
                break;
        }
    }

    public void fillBarRatio(int x, int y, int w, int h, int current, int maximum, int color) {
        // The current colour is saved so the caller's colour survives the fill.
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        // The filled width is w * current / maximum, so current should be between 0 and maximum to stay inside w. The
        // previous colour is restored afterwards.
        graphics.fillRect(x, y, w * current / maximum, h);
        // maximum must be non-zero, since it divides the width; drawHpBar checks maxHP before
        // calling.
        graphics.setColor(oldColor);
    }

    /**
     * Clears the whole screen in the current colour, then draws a 156 by 2 bar at y 178 inside a
     * frame 2 pixels larger on each side. The bar is filled only when maxHP is positive.
     */
    public void drawHpBar(int hp, int maxHP) {
        graphics.fillRect(0, 0, 176, 208);
        graphics.setClip(0, 0, 176, 208);
        int barX = 10;
        int barY = 30;
        int barW = 156;
        int barH = 2;

        graphics.setColor(0x8cbe14);
        if (maxHP > 0) {
            fillBarRatio(barX, 208 - barY, barW, barH, hp, maxHP, 0x8cbe14);
        }
        graphics.setColor(0xbbbeb5);
        // The frame's top is at y 176 and it is 5 pixels tall.
        graphics.drawRect(barX - 2, 208 - (barY + 2), barW + 4, barH + 3);
    }

    /**
     * Draws hud.units[slot] in screen space, with no camera shift.
     */
    public void drawUnit(game.Hud hud, int slot, int x, int y,
            Image images[][], short cells[][][], short[][][][] frames,
            short anims[][][][]) {

        drawObject(hud.units[slot], x, y, 0, images, cells, frames, anims, 0, 0);
    }

    /**
     * unit is an int array: 0 sprite set, 1 animation, 2 frame counter, 5 and 6 offset, 7 flip, 8
     * must be 1 for anything to be drawn, 11 absolute position when 1, and 12 draw mode.
     * Animations of one frame or fewer are not drawn at all.
     */
    public void drawObject(int unit[], int x, int y, int drawMode, Image[][] images,
            short[][][] cells, short[][][][] frames, short[][][][] anims, int cameraX, int cameraY) {
        if (unit[8] == 1) {
            int spriteId = unit[0];
            int animationID = unit[1];
            int animationCounter = unit[2];

            if (anims[spriteId][animationID].length <= 1) {
                return;
            }
            // Field 1 of the animation step is the frame id in frames.
            int frameIndex = anims[spriteId][animationID][animationCounter][1];
            int dx;
            int dy;
            if (unit[11] == 1) { // 绝对坐标
                dx = unit[5];
                dy = unit[6];
            } else {
                dx = x + unit[5];
                dy = y + unit[6];
            }
            graphics.setClip(0, 0, 176, 208);
            // Mode 0 ignores flip and camera; mode 1 takes the flip from unit[7] and uses the
            // camera. Other mode values draw nothing.
            switch (unit[12]) {
                case 0:

                    drawFrames(images[spriteId], frames[spriteId][frameIndex], dx, dy, 0, cells[spriteId], 1, cameraX, cameraY);
                    break;
                case 1:
                    drawFrames(images[spriteId], frames[spriteId][frameIndex], dx, dy, 1, cells[spriteId], (byte) unit[7], cameraX, cameraY);
                    break;
            }
        }
    }

    /**
     * Draws one more column and row than fit whole, so partial tiles cover the right and bottom
     * edges. A 50-pixel image over 176 pixels draws 4 columns, the last clipped at 176. The clip
     * stays at the rectangle afterwards.
     */
    public void tileImage(Image img, int x, int y, int width, int height) {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        graphics.setClip(x, y, width, height);
        // The image's width and height must be non-zero, since they divide the area.
        int countY = height / imgHeight;
        int countX = width / imgWidth;
        for (int row = 0; row <= countY; row++) {
            for (int col = 0; col <= countX; col++) {
                graphics.drawImage(img, x + col * imgWidth, y + row * imgHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Called from the one-argument constructor; Assets receives this canvas.
     */
    private void initCanvas() {
        setFullScreenMode(true);
        assets = new Assets(this);
    }

    /**
     * Forwarded to Assets each time the canvas becomes visible.
     */
    public void showNotify() {
        assets.onShow();
    }

    /**
     * The first hide while checkLevel is 1 only raises it to 2 and skips onHide and the repaint.
     * Later hides notify Assets and force a repaint at once.
     */
    public void hideNotify() {

        if (checkLevel == 1) {
            checkLevel += 1;
            return;
        }
        assets.onHide();

        repaint();
        serviceRepaints();
    }

    /**
     * A press sets state 1 when the key was at 0 or 3, and 3 in any other case. # also toggles
     * paused, and Assets handles the key last.
     */
    public void keyPressed(int keyCode) {

        // The key's previous state is read before it is changed.
        int keyState = assets.getKeyState(keyCode);
        if (keyState != 0 && keyState != 3) {
            assets.setKeyState(keyCode, 3);
        } else {
            assets.setKeyState(keyCode, 1);
        }
        if (keyCode == Canvas.KEY_POUND) {
            paused = !paused;
        }
        assets.onKey(keyCode);
    }

    /**
     * A key at state 2 first goes back to 0. In game state 7, sub state 18, the digit keys 2, 4, 6
     * and 8 (codes 50 to 56) and codes -1 to -4 move to state 3 if they were at 1 when released;
     * every other key, and every other state, resets to 0.
     */
    public void keyReleased(int keyCode) {

        int keyState = assets.getKeyState(keyCode);
        if (keyState == 2) {
            assets.setKeyState(keyCode, 0);
        }
        if (assets.gameState[0] == 7 && assets.subState[0] == 18
                && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2)) {
            // keyState is the value read before the first reset, so a key pressed and released
            // within a frame still counts as 1 here.
            if (keyState == 1) {
                assets.setKeyState(keyCode, 3);
            } else {
                assets.setKeyState(keyCode, 0);
            }
        } else {
            assets.setKeyState(keyCode, 0);
        }
    }

    /**
     * Before checkLevel reaches 1, paint only shows the splash image on black and rewrites one
     * stringTable entry through decodeString per call, 20 in all. After that it keeps g for the
     * draw methods, paints a background or the map for certain states, and calls assets.render.
     */
    protected void paint(Graphics g) {
        if (checkLevel < 1) {
            if (counter < 20) {
                stringTable[counter] = decodeString(stringTable[counter]);
                counter++;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            // image is null until loadResources has built it, and until then only black is shown.
            if (image != null) {
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
                        | Graphics.VCENTER);
            }
            return;
        }
        // From here on the draw methods use this context.
        graphics = g;
        if (graphics == null) {
            return;
        }

        // States 4/0, 2 and 22 start from the shared background, and state 7/18 starts from the
        // map, before render draws over them.
        if (assets.gameState[0] == 4 && assets.subState[0] == 0) {
            graphics.setClip(0, 0, 176, 208);
            SpriteDrawer.drawBackground(0, 0, 176, 208, 0, graphics);
        }
        if (assets.gameState[0] == 2 || assets.gameState[0] == 22) {
            graphics.setClip(0, 0, 176, 208);
            SpriteDrawer.drawBackground(0, 0, 176, 208, 0, graphics);
        }
        if (assets.gameState[0] == 7 && assets.subState[0] == 18) {
            assets.drawMap(assets.mapData, assets.camera, assets.tileImages, 176, 208, 0, 0, graphics, true);
        }
        assets.render();
    }

    /**
     * One thread serves two phases. While checkLevel is below 1 it runs the splash: each shown
     * frame adds 64 to elapsedTime until it reaches 2048, which takes 32 frames of at least 64 ms
     * each; then it raises checkLevel and asks the MIDlet to restart the canvas. Otherwise it runs
     * the game loop until exitRequested is set or an exception occurs, then destroys the MIDlet.
     */
    public void run() {

        if (checkLevel < 1) {
            for (; elapsedTime < offsetTime;) {

                // While the canvas is hidden elapsedTime does not grow, so the splash loop keeps
                // polling until the canvas is shown.
                if (isShown()) { //判断是否在屏幕上显示
                    long startTime = System.currentTimeMillis();
                    onIdle();
                    repaint();
                    serviceRepaints();
                    int interval = (int) (System.currentTimeMillis() - startTime);
                    // A frame shorter than 64 ms sleeps out the rest; either way the frame counts
                    // as 64 ms toward the splash time.
                    if (interval < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - interval);
                        } catch (Exception e) {
                        }
                        elapsedTime += frameDelay;
                    } else {
                        elapsedTime += frameDelay;
                        continue;
                    }

                }

            }
            // checkLevel is raised before cleanup, so the restarted canvas sees the splash as
            // finished.
            incrementCheckLevel();
            try {
                // cleanup's exceptions are swallowed, and the thread then ends.
                cleanup();
            } catch (Exception e) {
            }
            return;
        }

        try {
            while (!exitRequested) {
                long startTime = System.currentTimeMillis();
                // preUpdate runs before the state-specific steps and the repaint.
                assets.preUpdate();
                // State 30 shows one frame for 2 seconds and then moves to 21. State 31 steps a
                // cutscene: each step paints and waits cutscene[step][6] ms, and after the last
                // step the cutscene ends, the map id is copied from mapIds[1] and state 1 follows.
                switch (assets.gameState[0]) {
                    case 30:
                        repaint();
                        serviceRepaints();
                        Thread.sleep(2000);
                        assets.gameState[0] = 21;
                        break;
                    case 31:
                        // The cutscene is refreshed at step 0, before its first frame is painted.
                        if (Assets.cutsceneStep == 0) {
                            assets.refreshCutscene();
                        }
                        repaint();
                        serviceRepaints();
                        Thread.sleep(assets.cutscene[Assets.cutsceneStep][6]);
                        Assets.cutsceneStep++;
                        if (Assets.cutsceneStep >= assets.cutscene.length) {
                            Assets.cutsceneActive = false;
                            assets.refreshCutscene();
                            assets.mapIds[0] = assets.mapIds[1];
                            assets.gameState[0] = 1;
                        }
                        break;
                }
                // Every pass repaints and waits for the paint before updating, so update never
                // runs alongside a paint.
                repaint();
                serviceRepaints();

                assets.update();

                long endTime = System.currentTimeMillis();
                // The loop aims at 70 ms per pass: a pass that took 25 ms sleeps 45.
                if (endTime - startTime < 70) {
                    Thread.sleep(70 - (endTime - startTime));
                }
            }
        } catch (Exception err) {
        }

        // Reached when exitRequested is set or any exception, including an interrupted sleep,
        // leaves the loop.
        midlet2.notifyDestroyed();
    }

    public void drawLogo() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        // The logo is centred on the black screen.
        graphics.drawImage(assets.logoImage, 176 / 2, 208 / 2, Graphics.HCENTER
                | Graphics.VCENTER);
    }

    /**
     * Clears to white, draws the background, then up to three portrait slots from the current
     * cutscene row, which holds a code and a value per slot. Code -1 leaves a slot empty, 0 and 1
     * shift the slot right by 11 or left by 10, 3 and 4 move it to slot 0's or slot 2's x, and 5
     * draws the picture chosen by the value instead of a portrait.
     */
    public void drawCutscene() {
        // The clip is reset to the current clip's size, anchored at the origin.
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());

        graphics.drawImage(assets.cutsceneBackground, 0, 0, 0);

        for (int i = 0; i < 3; i++) {
            if (assets.cutscene[Assets.cutsceneStep][i * 2] != -1) {
                int slotX = assets.portraitX[i];
                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 0) {
                    slotX += (0 + 6 + 5);
                } else if (assets.cutscene[Assets.cutsceneStep][i * 2] == 1) {
                    slotX -= (0 + 6 + 4);
                }

                // Codes 3 and 4 replace the slot's x outright, taking the x of slot 0 or slot 2.
                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 3) {
                    slotX = assets.portraitX[0];
                } else if (assets.cutscene[Assets.cutsceneStep][i * 2] == 4) {
                    slotX = assets.portraitX[2];
                }

                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 5) {
                    // emoteShiftX moves slots 1 and 2 one pixel left.
                    final int emoteShiftX[] = {0, -1, -1};
                    // The value is matched against emoteIds to pick one of three pictures; a value
                    // matching none draws nothing.
                    if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[0]) {
                        graphics.drawImage(assets.emoteImage, slotX + emoteShiftX[i], 73, Graphics.HCENTER
                                | Graphics.TOP);
                    } else if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[1]) {
                        // This case draws portraits[5], since the code itself indexes portraits.
                        graphics.drawImage(assets.portraits[assets.cutscene[Assets.cutsceneStep][i * 2]], slotX + emoteShiftX[i], 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[2]) {

                        graphics.drawImage(assets.effectImage, slotX + emoteShiftX[i], 72, Graphics.HCENTER
                                | Graphics.TOP);
                    }
                } else {
                    // Other codes draw portraits at the code's index, with y at 100 plus the
                    // value, so code 1 with value -4 draws portraits[1] at y 96.
                    graphics.drawImage(assets.portraits[assets.cutscene[Assets.cutsceneStep][i * 2]], slotX, 100 + assets.cutscene[Assets.cutsceneStep][i * 2 + 1], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public void openUrl(String url) {
        try {
            // A failed platform request is ignored.
            midlet2.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // 此处不作处理.
        }
    }



    /**
     * 显示对话框
     *
     * @param dialogId 对话框ID: 47-确认退出, 48-更多游戏
     * @param icon     对话框图标
     */
    public void paintDialog(int dialogId, Image icon) {
        // Dialog 47 and dialog 48 are the only ones drawn; any other id leaves the screen as it
        // was.
        if (dialogId == 47) {
            // 确认退出对话框
            graphics.setColor(0);
            graphics.setFont(GameData2.fontSmall);
            graphics.fillRect(0, 0, 176, 208);
            graphics.setColor(0xa9c1cd);
            graphics.drawString("确认退出", 88, 104, 17);
            // 4 | 0x20 is LEFT | BOTTOM and 8 | 0x20 is RIGHT | BOTTOM, pinning the two labels to
            // the bottom corners.
            graphics.drawString("否", 0, 208, 4 | 0x20);
            graphics.drawString("是", 176, 208, 8 | 0x20);
        } else if (dialogId == 48) {
            // 更多游戏画面
            graphics.setClip(0, 0, 176, 208);
            graphics.setColor(0);
            graphics.fillRect(0, 0, 176, 208);
            // The icon is centred horizontally and vertically on the screen with anchor 17.
            graphics.drawImage(icon, 88, (208 - icon.getHeight()) >> 1, 17);
            graphics.setColor(0xffffff);
            graphics.setFont(GameData2.fontSmall);
            graphics.drawString("更多精彩游戏", 88, 84, 17);
            graphics.drawString("尽在游戏频道", 88, 104, 17);
            graphics.drawString("wap.mobilegames.example", 88, 124, 17);
            graphics.drawString("确定", 0, 208, 4 | 0x20);
            graphics.drawString("退出", 176, 208, 8 | 0x20);
        }
    }

    /**
     * 确认联网对话框
     */
    public void paintConfirmNetwork() {
        graphics.setColor(0);
        graphics.setFont(GameData2.fontSmall);
        graphics.fillRect(0, 0, 176, 208);
        graphics.setColor(0xa9c1cd);
        graphics.drawString("确认联网", 88, 104, 17);
        // Labels sit in the bottom corners, yes on the left.
        graphics.drawString("是", 0, 208, 4 | 0x20);
        graphics.drawString("否", 176, 208, 8 | 0x20);
    }

    /**
     * Standard RC4 key schedule: the identity permutation is shuffled by the key bytes, repeating
     * the key as often as needed, and both stream indexes are reset.
     */
    private void initRc4(byte[] key) {
        for (int i = 0; i < 256; i++) {
            buffer[i] = (byte) i;
        }

        int j = 0;
        for (int i = 0; i < 256; i++) {
            // + binds tighter than &, so the sum is masked to 0..255. Signed bytes in buffer and
            // key still give the right index, because masking keeps the sum modulo 256.
            j = j + buffer[i] + key[i % key.length] & 255;
            byte tmp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = tmp;
        }

        rc4I = 0;
        cleanupDone = 0;
    }

    /**
     * Starts from 147, then for each byte from the last to the first multiplies by 147 and xors in
     * the byte. For "a" (byte 97) this gives 147 * 147 = 21609, then 21609 xor 97 = 21512. Bytes
     * come from the platform's default encoding and are signed, so bytes above 127 xor in as
     * negative values.
     */
    private static final int hashString(String str) {
        byte[] strBytes = str.getBytes();
        int hash = 147;

        try {
            for (int i = strBytes.length; i > 0; ) {
                i--;
                hash = hash * 147 ^ strBytes[i];
            }
        } catch (Exception e) {
        }

        return hash;
    }

    /**
     * Returns 0 until the splash is over, so anyone timing with it sees no time pass before then.
     */
    public static long currentTime() {
        return checkLevel >= 1 ? System.currentTimeMillis() : 0;
    }

    /**
     * Returns null until checkLevel reaches 1. With no class it resolves the path from the jar
     * root, adding a leading / when it is missing, so "img.png" becomes "/img.png".
     */
    public static InputStream getResource(Class clazz, String path) {
        if (checkLevel >= 1) {
            if (clazz != null) {
                return clazz.getResourceAsStream(path);
            }

            if (!path.startsWith("/")) {
                path = "/" + path;
            }

            Class currentClass = "".getClass();
            return currentClass.getResourceAsStream(path);
        }
        return null;
    }

    /**
     * Subtracts 1 from each character and then xors it with the character's position: 0 for the
     * first, 1 for the second and so on.
     */
    private String decodeString(String str) {
        char[] chars = new char[str.length()];
        str.getChars(0, str.length(), chars, 0);

        int counter = (char) 0;
        for (int i = 0; i < chars.length; i++) {
            // - binds tighter than ^, so the subtraction happens before the xor.
            chars[i] = (char) (chars[i] - 1 ^ counter++);
        }

        return new String(chars);
    }

    /**
     * RC4 keystream: each byte advances i and j, swaps the two cells and xors the source byte with
     * the cell at their sum. i and j are written back, so consecutive calls continue one stream,
     * and src and dst may be the same array at the same offset because each byte is read before it
     * is written.
     */
    private void rc4Crypt(byte[] src, int srcOffset, byte[] dst, int dstOffset, int length) {
        int i = rc4I;
        int j = cleanupDone;

        for (int k = 0; k < length; k++) {
            i = i + 1 & 255;
            j = j + buffer[i] & 255;

            byte tmp = buffer[i];
            buffer[i] = buffer[j];
            buffer[j] = tmp;

            // The signed cell values are added and masked, which gives the same index as adding
            // them unsigned modulo 256.
            dst[dstOffset + k] = (byte) (src[srcOffset + k] ^ buffer[buffer[i] + buffer[j] & 255]);
        }

        rc4I = i;
        cleanupDone = j;
    }

    /**
     * Loads the standard SHA-1 starting words. The fifth word is kept in cursor, set to 0xC3D2E1F0
     * (-1009589776 as an int), and fresh block and schedule arrays are allocated because
     * finishDigest drops them.
     */
    private final void initDigest() {
        digestH0 = 0x67452301;
        digestH1 = 0xefcdab89;
        digestH2 = 0x98badcfe;
        digestH3 = 0x10325476;
        cursor = 0;
        digestByteCount = 0;
        digestBufferLen = 0;
        cursor = -1009589776;
        bytes = new byte[64];
        digestWords = new int[80];
    }

    /**
     * Writes value big-endian into four bytes.
     */
    private static void writeInt(byte[] buf, int offset, int value) {
        buf[offset] = (byte) (value >>> 24);
        buf[offset + 1] = (byte) (value >>> 16);
        buf[offset + 2] = (byte) (value >>> 8);
        buf[offset + 3] = (byte) value;
    }

    /**
     * One SHA-1 compression of the 64 bytes at bufferOffset, folding them into the five state
     * words.
     */
    private void processDigestBlock(byte[] block, int bufferOffset) {
        int[] w = digestWords;

        for (int i = 0; i < 16; i++) {
            // The first byte needs no mask, since shifting by 24 pushes its sign bits out of the
            // int.
            w[i] = block[bufferOffset++] << 24 |
                    (block[bufferOffset++] & 255) << 16 |
                    (block[bufferOffset++] & 255) << 8 |
                    block[bufferOffset++] & 255;
        }

        // Each further word is the xor of four earlier ones, rotated left by one bit.
        for (int i = 16; i < 80; i++) {
            int val = w[i - 3] ^ w[i - 8] ^ w[i - 14] ^ w[i - 16];
            w[i] = val << 1 | val >>> 31;
        }

        int a = digestH0;
        int b = digestH1;
        int c = digestH2;
        int d = digestH3;
        int e = cursor;

        int i = 0;
        // Rounds 0 to 19, 20 to 39, 40 to 59 and 60 to 79 use the choose, parity, majority and
        // parity functions with the four standard SHA-1 round constants, written here as signed
        // ints.
        for (; i < 20; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b & c | ~b & d) + e + w[i] + 1518500249;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 40; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b ^ c ^ d) + e + w[i] + 1859775393;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 60; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b & c | b & d | c & d) + e + w[i] - 1894007588;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }
        for (; i < 80; i++) {
            int sa = a << 5 | a >>> 27;
            int t = sa + (b ^ c ^ d) + e + w[i] - 899497514;
            e = d;
            d = c;
            c = b << 30 | b >>> 2;
            b = a;
            a = t;
        }

        digestH0 += a;
        digestH1 += b;
        digestH2 += c;
        digestH3 += d;
        cursor += e;

        // The bit count also grows for the padding blocks that finishDigest feeds, which does not
        // change the digest because the length is read before padding.
        digestByteCount += 512;
    }

    /**
     * Pads with 0x80, zeros and the 64-bit big-endian bit length, using one extra block when the
     * marker leaves fewer than 8 bytes, then writes the 20-byte result. With 50 bytes buffered the
     * length goes at 56 in the same block; with 60 buffered a second block is needed. The staging
     * arrays are dropped afterwards, so a second call only rewrites the final state words.
     */
    private final void finishDigest(byte[] out, int outOffset) {
        byte[] buffer = bytes;
        if (buffer != null) {
            int bufferOffset = digestBufferLen;
            long totalBits = digestByteCount + (bufferOffset << 3);
            buffer[bufferOffset++] = (byte) -128;

            // Past 56 there is no room for the 8-byte length, so the block is zero-filled and
            // processed first.
            if (bufferOffset > 56) {
                while (bufferOffset < 64) {
                    buffer[bufferOffset++] = (byte) 0;
                }
                processDigestBlock(buffer, 0);
                bufferOffset = 0;
            }

            while (bufferOffset < 56) {
                buffer[bufferOffset++] = (byte) 0;
            }

            writeInt(buffer, 56, (int) (totalBits >> 32));
            writeInt(buffer, 60, (int) totalBits);

            processDigestBlock(buffer, 0);

            // Dropping the arrays marks the digest as finished.
            bytes = null;
            digestWords = null;
        }

        writeInt(out, outOffset, digestH0);
        writeInt(out, outOffset + 4, digestH1);
        writeInt(out, outOffset + 8, digestH2);
        writeInt(out, outOffset + 12, digestH3);
        writeInt(out, outOffset + 16, cursor);
    }

    /**
     * Returns the 20-byte digest in a new array.
     */
    private final byte[] digest() {
        byte[] result = new byte[20];
        finishDigest(result, 0);
        return result;
    }

    /**
     * Tops up a partly filled block first, hashes whole 64-byte blocks straight from src, and
     * keeps the remainder. With 10 bytes buffered, 60 new ones fill the block with 54 and leave 6
     * waiting; a short input that does not fill the block is simply appended.
     */
    private final void updateDigest(byte[] src, int srcOffset, int length) {
        if (digestBufferLen > 0) {
            int remaining = 64 - digestBufferLen;
            if (length >= remaining) {
                System.arraycopy(src, srcOffset, bytes, digestBufferLen, remaining);
                processDigestBlock(bytes, 0);
                digestBufferLen = 0;
                srcOffset += remaining;
                length -= remaining;
            }
        }

        // Whole blocks are hashed straight from src without copying.
        while (length >= 64) {
            processDigestBlock(src, srcOffset);
            srcOffset += 64;
            length -= 64;
        }

        System.arraycopy(src, srcOffset, bytes, digestBufferLen, length);
        digestBufferLen += length;
    }

    /**
     * Needs the static midlet set by the two-argument constructor. It returns null when nothing is
     * current, and also before the splash ends.
     */
    public static Displayable getCurrentDisplayable() {
        Display display = Display.getDisplay(midlet);
        if (display.getCurrent() == null) return null;
        return checkLevel < 1 ? null : display.getCurrent();
    }

    /**
     * Called by run once the splash loop finishes.
     */
    private void incrementCheckLevel() {
        checkLevel++;
    }

    /**
     * Reads four bytes as a big-endian int.
     */
    private static int readInt(byte[] data, int offset) {
        return (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 |
                (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
    }

    /**
     * Checks and unwraps a payload made of a tag byte, 7 key bytes and an RC4-encrypted body. The
     * body decrypts to a 4-byte result size, a 4-byte marker that must be -1, the content, and a
     * 20-byte SHA-1 of the first 8 payload bytes plus everything before that hash. 36 is the
     * smallest valid length: 8 header bytes, 8 size and marker bytes and the 20-byte hash.
     */
    private byte[] decryptPayload(byte[] headerBytes, byte[] payload) {
        int payloadLen = payload.length;

        // A wrong tag, a short payload, a hash mismatch or a wrong marker all throw
        // IllegalArgumentException.
        if (payloadLen < 36 || payload[0] != headerTag) {
            throw new IllegalArgumentException();
        }

        // SHA1(payload[1:8] + headerBytes)
        initDigest();
        updateDigest(payload, 1, 7);
        updateDigest(headerBytes, 0, headerBytes.length);
        // The RC4 key is the 20-byte digest of payload bytes 1 to 7 followed by headerBytes.
        initRc4(digest());

        // Decrypt the rest
        byte[] decrypted = new byte[payloadLen - 8];
        // The body is decrypted from payload offset 8 into a new array.
        rc4Crypt(payload, 8, decrypted, 0, payloadLen - 8);

        // Verify SHA1(payload[0:8] + decrypted[0:len-28]) == decrypted[len-28:len-8]
        initDigest();
        // For a 1925-byte payload the body is 1917 bytes, its first 1889 are hashed after the 8
        // header bytes, and the stored hash sits at body offsets 1897 to 1916.
        updateDigest(payload, 0, 8);
        updateDigest(decrypted, 0, payloadLen - 28);
        byte[] calculatedHash = digest();

        // Any differing byte rejects the payload.
        for (int i = 0; i < 20; i++) {
            if (calculatedHash[i] != decrypted[payloadLen - 28 + i]) {
                throw new IllegalArgumentException();
            }
        }

        int resultSize = readInt(decrypted, 0);
        // The marker word must be -1 for the payload to be accepted.
        int magic = readInt(decrypted, 4);
        byte[] result = new byte[resultSize];

        if (magic != -1) {
            throw new IllegalArgumentException();
        }

        // The content is payloadLen - 36 bytes copied from body offset 8, so resultSize must be at
        // least that or the copy throws; a larger size leaves zeros at the end.
        System.arraycopy(decrypted, 8, result, 0, payloadLen - 36);
        return result;
    }

    /**
     * Builds the 16-byte headerBytes from two decoded 8-byte strings and unwraps data with them;
     * any exception returns null.
     */
    private byte[] loadPayload() {
        try {
            // Build decryption key
            byte[] keyBytes = new byte[16];
            byte[] extra = decodeString("86d4>321").getBytes();
            System.arraycopy(extra, 0, keyBytes, 0, 8);
            extra = decodeString("52;7b2h1").getBytes();
            System.arraycopy(extra, 0, keyBytes, 8, 8);

            // data still holds the raw resource read by the static initializer at this point.
            return decryptPayload(keyBytes, data);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Replaces data with the unwrapped payload, turns its first 80 bytes into 20 decimal strings
     * for stringTable, and decodes the rest as an image. A null payload fails on the first read
     * and, like any other error, clears data and destroys the MIDlet.
     */
    private void loadResources() {
        try {
            byte[] payload = loadPayload();
            data = payload;

            // Initialize string table
            int offset = 0;
            // Each entry is a big-endian int printed in decimal: bytes 00 00 01 00 become "256".
            for (int i = 0; i < stringTable.length; i++) {
                int value = (data[offset] & 255) << 24 | (data[offset + 1] & 255) << 16 |
                        (data[offset + 2] & 255) << 8 | data[offset + 3] & 255;
                StringBuffer sb = new StringBuffer();
                sb.append("");
                sb.append(value);
                stringTable[i] = sb.toString();
                offset += 4;
            }

            // Load image
            image = Image.createImage(data, 80, data.length - 80);
            // The payload is dropped once the image exists.
            data = null;

            if (image == null) {
                midlet.notifyDestroyed();
            }
        } catch (Exception e) {
            // The static midlet must already be set, as the two-argument constructor does before
            // calling this method.
            data = null;
            midlet.notifyDestroyed();
        }
    }

    /**
     * Draws a black outline at the four one-pixel offsets, then the label in white, all anchored
     * top-left.
     */
    private static final void drawOutlinedString(Graphics g, String label, int x, int y) {
        g.setColor(0x000000);
        g.drawString(label, x, y - 1, 20);
        g.drawString(label, x - 1, y, 20);
        g.drawString(label, x + 1, y, 20);
        g.drawString(label, x, y + 1, 20);
        g.setColor(0xffffff);
        g.drawString(label, x, y, 20);
    }

    /**
     * Requires the static midlet to be a GameMIDlet. run calls this once the splash loop ends.
     */
    public void cleanup() throws Exception {
        ((GameMIDlet) midlet).restartCanvas();
        ((GameMIDlet) midlet).resumeGame();
    }

    /**
     * Called once per shown splash frame, before the repaint.
     */
    private void onIdle() {
    }

    /**
     * Used for the splash phase: resets elapsedTime, records the MIDlet, unwraps the resources and
     * then shows this canvas. It creates no Assets and starts no thread; startThread does the
     * latter.
     */
    public MainCanvas(MIDlet app, int frameRate) {
        elapsedTime = 0;
        midlet = app;
        // loadResources runs before the canvas is shown, so the first paint already finds image
        // set or the MIDlet destroyed.
        loadResources();
        setFullScreenMode(true);
        Display.getDisplay(midlet).setCurrent(this);
    }

    /**
     * Starts a thread running run on this canvas.
     */
    public void startThread() {
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Once the splash has finished, elapsedTime is 2048, so this compares expectedHash18 with
     * hashString(stringTable[18]) - 2048 and returns true on a mismatch.
     */
    public static boolean isHash18Invalid() {
        return expectedHash18 != hashString(stringTable[18]) - elapsedTime;
    }

    /**
     * The int hash is widened to long before elapsedTime is subtracted.
     */
    public static boolean isHash13Invalid() {
        return expectedHash13 != (long) hashString(stringTable[13]) - elapsedTime;
    }

    /**
     * Same comparison as the other two, for entry 4.
     */
    public static boolean isHash4Invalid() {
        return expectedHash4 != hashString(stringTable[4]) - elapsedTime;
    }


    /**
     * When the selected slot holds an item, compares the equipped item of its category (left) with
     * the selected item (right). When the slot is empty, shows every equipped item and the
     * weapon's gems instead. The bag grid, cursor, active set bonuses and an optional dialog
     * follow.
     */
    public void drawEquipScreen(Image[][] images, short[] slots, short[][] equippedItems, short[][][] cellTable, short[][][][] frames, short[][][][] extraFrames, int[] selection, int slotIndex, int[] counts, int[] gridLayout, int dialogState, int dialogChoice, Hud hud) {
        graphics.setFont(GameData2.fontSmall);

        // Frame 75 covers the screen first.
        drawFrames(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);

        int[][] slotColors = GameData.itemColors;
        short[][] weaponStats = GameData.weaponTable;
        int[][] gemColors = GameData.enchantColors;
        String[][] slotNames = GameData.equipNames;

        // panelX shifts the bag grid and panelY the top panels.
        int panelX = 0;
        int panelY = 6;
        int gemType = 0;

        // Icon positions for categories 0 to 4 in the overview.
        int[][] equipPositions = {{17, 25}, {17, 54}, {17, 84}, {133, 54}, {133, 84}};
        // Records are 7 shorts, and selection[2] is the selected record.
        int slotOffset = selection[2] * 7;
        // The hundreds of the id give the category; the item's row is the id minus
        // rankThresholds[category].
        int category = slots[slotOffset] / 100;
        // A filled slot shows the comparison; an empty slot shows the overview of everything
        // equipped.
        if (slots[slotOffset + 1] > 0) {
            // Currently equipped item on the left
            drawFrames(images[44], frames[44][33], 13, panelY, 0, cellTable[44], 1, 0, 0);
            // A negative id in equippedItems means nothing is equipped in this category, so the left
            // panel stays empty.
            if (equippedItems[category][0] >= 0) {
                // The equipped item's row in its category tables.
                int itemIndex = equippedItems[category][0] - GameData2.rankThresholds[category];
                short itemLevel = equippedItems[category][2];
                graphics.setColor(slotColors[category][itemIndex * 3 + 2]);
                graphics.drawString(slotNames[category][itemIndex], 22, panelY + 6, 20);
                graphics.setColor(0);
                // Weapons show attack and gems; other categories show defence and the two
                // resistances.
                if (category == 0) {
                    if (weaponStats[itemIndex][8] == 0) {
                        graphics.setColor(16391692);
                    } else if (weaponStats[itemIndex][8] == 1) {
                        graphics.setColor(6087164);
                    } else {
                        graphics.setColor(0);
                    }

                    // The equipped weapon's attack is baseAttack[0] plus bonusFor on the player's
                    // own weapon record; the candidate's attack is weaponTable column 6 plus
                    // bonusFor on its record.
                    graphics.drawString("\u653b\u51fb: " + (Assets.player.baseAttack[0] + GameData.bonusFor(0, Assets.player.equipment[0])), 17, panelY + 6 + lineHeight, 20);
                    graphics.setColor(0);
                    graphics.drawString("\u9b54\u6cd5: ", 17, panelY + 6 + 2 * lineHeight, 20);

                    for (int gem = 0; gem < weaponStats[itemIndex][5]; gem++) {
                        if (equippedItems[category][3 + gem] == 0) {
                            graphics.setColor(10395294);
                        } else {
                            gemType = equippedItems[category][3 + gem] / 100;
                            int gemLevel = equippedItems[category][3 + gem] % 100;
                            graphics.setColor(gemColors[gemType][gemLevel - 1]);
                        }

                        // Gem squares are 20 pixels wide, 27 apart, at y 81 on both sides.
                        graphics.fillRect(21 + gem * 27, 81, 20, 20);
                        if (equippedItems[category][3 + gem] > 0) {
                            SpriteDrawer.drawRegion(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], 21 + gem * 27, 81, 20, 0, graphics);
                        } else {
                            SpriteDrawer.drawRegion(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], 21 + gem * 27, 81, 20, 0, graphics);
                        }
                    }
                } else {
                    graphics.drawString("\u9632\u5fa1:" + (GameData.armorStats[category][itemIndex][0] + GameData.defenseBonus(itemIndex, itemLevel)), 12, panelY + 6 + lineHeight, 20);
                    graphics.drawString("\u706b\u8010:" + GameData.armorStats[category][itemIndex][1], 12, panelY + 6 + 2 * lineHeight, 20);
                    graphics.drawString("\u51b0\u8010:" + GameData.armorStats[category][itemIndex][2], 12, panelY + 6 + 3 * lineHeight, 20);
                }
            }

            // The two frame-56 markers at x 109 sit between the panels.
            drawFrames(images[44], frames[44][56], 109, 33, 0, cellTable[44], 1, 0, 0);
            drawFrames(images[44], frames[44][56], 109, 64, 0, cellTable[44], 1, 0, 0);

            // Selected item on the right
            int itemIndex = slots[slotOffset] - GameData2.rankThresholds[category];
            // The candidate's level comes from levelOf on its record.
            short itemLevel = (short) GameData.levelOf(slotOffset, slots);
            drawFrames(images[44], frames[44][33], 137, panelY, 0, cellTable[44], 1, 0, 0);
            graphics.setColor(slotColors[category][itemIndex * 3 + 2]);
            graphics.drawString(slotNames[category][itemIndex], 146, panelY + 6, 20);
            graphics.setColor(0);
            if (category == 0) {
                if (weaponStats[itemIndex][8] == 0) {
                    graphics.setColor(16391692);
                } else if (weaponStats[itemIndex][8] == 1) {
                    graphics.setColor(6087164);
                } else {
                    graphics.setColor(0);
                }

                graphics.drawString("\u653b\u51fb: " + (weaponStats[itemIndex][6] + GameData.bonusFor(slotOffset, slots)), 141, panelY + 6 + lineHeight, 20);
                graphics.drawString("\u9b54\u6cd5: ", 141, panelY + 6 + 2 * lineHeight, 20);

                for (int gem = 0; gem < weaponStats[itemIndex][5]; gem++) {
                    if (slots[slotOffset + 3 + gem] == 0) {
                        graphics.setColor(10395294);
                    } else {
                        gemType = slots[slotOffset + 3 + gem] / 100;
                        int gemLevel = slots[slotOffset + 3 + gem] % 100;
                        graphics.setColor(gemColors[gemType][gemLevel - 1]);
                    }

                    graphics.fillRect(145 + gem * 27, 81, 20, 20);
                    if (slots[slotOffset + 3 + gem] > 0) {
                        SpriteDrawer.drawRegion(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], 145 + gem * 27, 81, 20, 0, graphics);
                    } else {
                        SpriteDrawer.drawRegion(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], 145 + gem * 27, 81, 20, 0, graphics);
                    }
                }
            } else {
                graphics.drawString("\u9632\u5fa1:" + (GameData.armorStats[category][itemIndex][0] + GameData.defenseBonus(itemIndex, itemLevel)), 137, panelY + 6 + lineHeight, 20);
                graphics.drawString("\u706b\u8010:" + GameData.armorStats[category][itemIndex][1], 137, panelY + 6 + 2 * lineHeight, 20);
                graphics.drawString("\u51b0\u8010:" + GameData.armorStats[category][itemIndex][2], 137, panelY + 6 + 3 * lineHeight, 20);
            }
        } else {
            // Overview of all equipped items
            drawFrames(images[44], frames[44][34], 11, panelY, 0, cellTable[44], 1, 0, 0);
            graphics.setColor(0);

            // Every equipped slot is drawn at its category's position, not its slot index.
            for (int slot = 0; slot < equippedItems.length; slot++) {
                // A negative id means nothing is equipped in this slot.
                if (equippedItems[slot][0] >= 0) {
                    category = equippedItems[slot][0] / 100;
                    // itemColors holds three ints per item: sprite row, background color and name
                    // color. These are read at +0, +1 and +2.
                    int colorIndex = (equippedItems[slot][0] - GameData2.rankThresholds[category]) * 3;
                    graphics.setColor(slotColors[category][colorIndex + 2]);
                    graphics.drawString(slotNames[category][equippedItems[slot][0] - GameData2.rankThresholds[category]], equipPositions[category][0] + 22, equipPositions[category][1], 20);
                    graphics.setColor(slotColors[category][colorIndex + 1]);
                    graphics.fillRect(equipPositions[category][0], equipPositions[category][1], 20, 20);
                    SpriteDrawer.drawRegion(images[46][cellTable[46][slotColors[category][colorIndex]][0]], cellTable[46][slotColors[category][colorIndex]][1], cellTable[46][slotColors[category][colorIndex]][2], cellTable[46][slotColors[category][colorIndex]][3], cellTable[46][slotColors[category][colorIndex]][4], equipPositions[category][0], equipPositions[category][1], 20, 0, graphics);
                }
            }

            // The gem row for the overview sits at y 25 from x 139, 30 apart.
            int[][] gemPositions = {{139, 25}, {169, 25}, {199, 25}};
            // Gems are shown only when a weapon is equipped; gemPositions has room for three.
            for (int gem = 0; equippedItems[0][0] >= 0 && gem < weaponStats[equippedItems[0][0]][5]; gem++) {
                if (equippedItems[0][3 + gem] == 0) {
                    graphics.setColor(10395294);
                } else {
                    gemType = equippedItems[0][3 + gem] / 100;
                    int gemLevel = equippedItems[0][3 + gem] % 100;
                    graphics.setColor(gemColors[gemType][gemLevel - 1]);
                }

                graphics.fillRect(gemPositions[gem][0], gemPositions[gem][1], 20, 20);
                if (equippedItems[0][3 + gem] > 0) {
                    SpriteDrawer.drawRegion(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], gemPositions[gem][0], gemPositions[gem][1], 20, 0, graphics);
                } else {
                    SpriteDrawer.drawRegion(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], gemPositions[gem][0], gemPositions[gem][1], 20, 0, graphics);
                }
            }
        }

        // Bag grid
        graphics.setColor(0);
        // Frame 1 holds the bag grid below the panels.
        drawFrames(images[44], frames[44][1], panelX + 11, panelY + 108, 0, cellTable[44], 1, 0, 0);
        // The first visible bag row is the selection's row minus the cursor row, as in
        // drawEquipPanel.
        int gridIndex = (selection[2] / gridLayout[1] - gridLayout[2]) * gridLayout[1];
        for (int cell = 0; cell < gridLayout[1] * gridLayout[3]; cell++) {
            int entryOffset = gridIndex * 7;
            if (slots[entryOffset + 1] > 0) {
                int cellCategory = slots[entryOffset] / 100;
                int icon = slotColors[cellCategory][(slots[entryOffset] - GameData2.rankThresholds[cellCategory]) * 3];
                graphics.setColor(slotColors[cellCategory][(slots[entryOffset] - GameData2.rankThresholds[cellCategory]) * 3 + 1]);
                // Bag cells are 20 pixels wide on a 22-pixel pitch, from (22, 125).
                graphics.fillRect(panelX + 24 - 2 + cell % gridLayout[1] * 22, panelY + 114 + 5 + cell / gridLayout[1] * 22, 20, 20);
                SpriteDrawer.drawRegion(images[46][cellTable[46][icon][0]], cellTable[46][icon][1], cellTable[46][icon][2], cellTable[46][icon][3], cellTable[46][icon][4], panelX + 24 - 2 + cell % gridLayout[1] * 22, panelY + 114 + 5 + cell / gridLayout[1] * 22, 20, 0, graphics);
            }
            gridIndex++;
        }

        // The cursor unit is placed at 22 pixels per column and row.
        drawUnit(hud, 0, gridLayout[0] * 22, gridLayout[2] * 22, images, cellTable, frames, extraFrames);
        // Frame 38 holds the set bonus list at y 247.
        drawFrames(images[44], frames[44][38], 11, 247, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);
        // equippedSlots returns effect ids, with negatives for unused entries.
        int[] setEffects = GameData.equippedSlots();
        int line = 0;

        for (int i = 0; i < setEffects.length; i++) {
            if (setEffects[i] >= 0) {
                int labelWidth;
                // Field 0 of each bonus text is a piece count. Above 1 it is printed after the set
                // name; otherwise only the name is shown. setNames holds one name per two effect
                // ids.
                if (Integer.parseInt(GameData.setBonusTexts[setEffects[i]][0]) > 1) {
                    graphics.drawString(GameData.setNames[setEffects[i] / 2] + GameData.setBonusTexts[setEffects[i]][0] + "\u4ef6 : ", 29, 256 + line * lineHeight, 20);
                    labelWidth = GameData2.fontSmall.stringWidth(GameData.setNames[setEffects[i] / 2] + GameData.setBonusTexts[setEffects[i]][0] + "\u4ef6 : ");
                } else {
                    graphics.drawString(GameData.setNames[setEffects[i] / 2] + " : ", 29, 256 + line * lineHeight, 20);
                    labelWidth = GameData2.fontSmall.stringWidth(GameData.setNames[setEffects[i] / 2] + " : ");
                }

                // Each bonus line after the label takes its own line; the first one shares the
                // label's line.
                for (int bonus = 0; bonus < GameData.setBonusTexts[setEffects[i]].length - 1; bonus++) {
                    graphics.drawString(GameData.setBonusTexts[setEffects[i]][bonus + 1], labelWidth + 29, 256 + line * lineHeight, 20);
                    line++;
                }
            }
        }

        int dialogX = 42;
        int dialogY = 110;
        int dialogWidth = 162;
        int dialogHeight = 86;
        // A positive dialogState covers the screen, fills the dialog area and draws frame 65.
        if (dialogState > 0) {
            drawImageAt(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(11437648);
            graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
            drawFrames(images[44], frames[44][65], dialogX, dialogY, 0, cellTable[44], 1, 0, 0);
        }

        graphics.setColor(0);
        if (dialogState == 1) {
            // The marker sits at x 60 for dialogChoice 1 and 123 otherwise, at y 161.
            drawFrames(images[44], frames[44][56], dialogChoice == 1 ? 60 : 123, 161, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f\u5426\u66f4\u6362?", 88, dialogY + 23, 17);
            graphics.drawString("\u662f", dialogX + 45, dialogY + 51, 17);
            graphics.drawString("\u5426", dialogX + 108, dialogY + 51, 17);
        } else if (dialogState == 2) {
            graphics.drawString("\u88c5\u5907\u66f4\u6362\u5b8c\u6210!", dialogX + (dialogWidth >> 1), dialogY + (dialogHeight >> 1), 33);
        }
    }

    /**
     * Shows the bag as a grid of 3-short entries (type, count, level), with the selected item's
     * name, sale price and the player's gold. slotIndex 0 is the item grid and 1 the quantity
     * step, and a yes/no dialog asks for confirmation.
     */
    public void drawSellScreen(Image[][] images, int slotIndex, int[] selection, short[] slots, short[][][] cellTable, short[][][][] frames, short[][][][] extraFrames, int[][][] slotLayouts, int[][][] gridLayouts, int dialogState, int dialogChoice, int textX, Hud hud) {
        graphics.setFont(GameData2.fontSmall);
        int x = 10;
        int y = 12;
        int infoY = 110;
        // itemTable holds five ints per item: +1 the icon cell, +2 the square colour and +4 the
        // price.
        int[] iconToSpriteRegion = GameData.itemTable;
        String[] items = GameData2.itemNames;
        drawFrames(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        // The selected entry is always read through layout 0's selection, even on the quantity
        // step.
        short itemType = slots[slotLayouts[0][selection[0]][2] * 3];
        short itemCount = slots[slotLayouts[0][selection[0]][2] * 3 + 1];
        short itemLevel = slots[slotLayouts[0][selection[0]][2] * 3 + 2];
        drawFrames(images[44], frames[44][0], x, y, 0, cellTable[44], 1, 0, 0);
        drawFrames(images[44], frames[44][44], 0, infoY, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);

        // Name and hint appear only when the selected entry holds something.
        if (itemCount > 0) {
            graphics.drawString(GameData.hintText, textX, infoY + 4, 20);
            // The count is printed after the name only on the grid step.
            if (slotIndex == 0) {
                graphics.drawString(items[itemType] + " x " + itemCount, 48, 82, 20);
            } else {
                graphics.drawString(items[itemType], 48, 82, 20);
            }
        }

        // Scroll bar
        int pageCount = slots.length / 3 / gridLayouts[0][selection[0]][1];
        // The page follows the current step's selection.
        int page = slotLayouts[slotIndex][selection[slotIndex]][2] / gridLayouts[0][selection[0]][1];
        int barX = 166;
        int barY = 14;
        int barWidth = 3;
        int barHeight = 55;
        graphics.setColor(6502424);
        // A dark strip is drawn behind the scroll bar even when there is only one page.
        graphics.fillRect(161, 14, 10, 55);
        if (pageCount > 1) {
            graphics.setColor(13746085);
            graphics.fillRect(barX, barY, barWidth, barHeight);
            graphics.fillRect(barX - 2, barY + (barHeight - 10) * page / (pageCount - 1), barWidth + 4, 10);
        }

        // The first visible cell is the selection's row minus the cursor row, times the row width.
        int itemIndex = (slotLayouts[0][selection[0]][2] / gridLayouts[0][selection[0]][1] - gridLayouts[0][selection[0]][2]) * gridLayouts[0][selection[0]][1];
        for (int cell = 0; cell < gridLayouts[0][selection[0]][1] * gridLayouts[0][selection[0]][3]; cell++) {
            int entryOffset = itemIndex * 3;
            if (slots[entryOffset + 1] > 0) {
                // itemTable holds five ints per item type: +1 sprite row, +2 background
                // color, +4 price.
                graphics.setColor(iconToSpriteRegion[slots[entryOffset] * 5 + 2]);
                // Cells are 17 pixels apart across and 19 down, from (12, 14).
                graphics.fillRect(x + 2 + cell % gridLayouts[0][selection[0]][1] * 17, y + 2 + cell / gridLayouts[0][selection[0]][1] * 19, 16, 16);
                SpriteDrawer.drawRegion(images[46][cellTable[46][iconToSpriteRegion[slots[entryOffset] * 5 + 1]][0]], cellTable[46][iconToSpriteRegion[slots[entryOffset] * 5 + 1]][1], cellTable[46][iconToSpriteRegion[slots[entryOffset] * 5 + 1]][2], cellTable[46][iconToSpriteRegion[slots[entryOffset] * 5 + 1]][3], cellTable[46][iconToSpriteRegion[slots[entryOffset] * 5 + 1]][4], x + 2 + cell % gridLayouts[0][selection[0]][1] * 17, y + 2 + cell / gridLayouts[0][selection[0]][1] * 19, 20, 0, graphics);
            }

            itemIndex++;
        }

        // The cursor unit uses the current step's layout at 17 pixels per column and 18 per row.
        drawUnit(hud, 0, gridLayouts[slotIndex][selection[slotIndex]][0] * 17, gridLayouts[slotIndex][selection[slotIndex]][2] * 18, images, cellTable, frames, extraFrames);

        graphics.setColor(0);
        int price;
        // A negative table value scales the price by the item's level
        if (iconToSpriteRegion[itemType * 5 + 4] > 0) {
            // A positive table price sells for half, so 50 gives 25. A negative one is multiplied
            // by the level and halved, so -40 at level 3 gives 60.
            price = iconToSpriteRegion[itemType * 5 + 4] >> 1;
        } else {
            price = -(iconToSpriteRegion[itemType * 5 + 4] * itemLevel >> 1);
        }

        // The quantity step shows the quantity and price times quantity; the grid step shows the
        // unit price.
        if (slotIndex == 1) {
            graphics.drawString("" + slotLayouts[slotIndex][selection[slotIndex]][0], 113, 84, 20);
            graphics.drawString("\u51fa\u552e\u4ef7\u683c:" + price * slotLayouts[1][selection[1]][0], 88, 150, 17);
        } else {
            graphics.drawString("\u51fa\u552e\u5355\u4ef7:" + price, 88, 150, 17);
        }

        // Current gold is shown on every step.
        graphics.drawString("\u73b0\u6709\u91d1\u94b1:" + Assets.player.gold[0], 88, 170, 17);
        int dialogX = 16;
        int dialogY = 70;
        int dialogWidth = 129;
        int dialogHeight = 68;
        // A positive dialogState covers the screen, fills the dialog area and draws frame 65.
        if (dialogState > 0) {
            drawImageAt(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(11437648);
            graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
            drawFrames(images[44], frames[44][65], dialogX, dialogY, 0, cellTable[44], 1, 0, 0);
        }

        graphics.setColor(0);
        if (dialogState == 1) {
            // The marker sits at x 27 for dialogChoice 1 and 95 otherwise, at y 101.
            drawFrames(images[44], frames[44][56], dialogChoice == 1 ? 27 : 95, 101, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f\u5426\u51fa\u552e\u8be5\u7269\u54c1?", 88, dialogY + 13, 17);
            graphics.drawString("\u662f", dialogX + 30, dialogY + 31, 17);
            graphics.drawString("\u5426", dialogX + 98, dialogY + 31, 17);
        }
    }

    public void drawMainMenu(Image[][] images, short[][][][] extraFrames, short[][][][] frames, short[][][] cellTable, short[] slots, int[] selection, int menuIndex, int dialogState, int dialogChoice) {
        graphics.setFont(GameData2.fontSmall);
        graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        graphics.setClip(0, 0, 176, 208);
        // Frame 0 of set 48 is drawn over the backdrop.
        drawFrames(images[48], frames[48][0], 0, 0, 0, cellTable[48], 1, 0, 0);
        // Units 4 and 5 of Assets.units are drawn in screen space.
        drawUnit(Assets.units, 4, 0, 0, images, cellTable, frames, extraFrames);
        drawUnit(Assets.units, 5, 0, 0, images, cellTable, frames, extraFrames);
        // Frame 9 plus the index of selection[0] in itemKinds labels the current choice at the
        // bottom of the screen.
        drawFrames(images[48], frames[48][9 + SpriteDrawer.indexOfKind(selection[0], GameData2.itemKinds)], 88, 175, 0, cellTable[48], 1, 0, 0);
        int offset = 0;
        int x = 16 + offset;
        int y = 70;
        int dialogWidth = 144;

        // Only dialogState 1 draws the new-game confirmation.
        if (dialogState == 1) {
            drawImageAt(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(0);
            drawFrames(images[44], frames[44][42], x, y, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u65b0\u6e38\u620f\u4f1a\u6e05\u9664\u5b58\u6863!", x + (dialogWidth >> 1), y + 3, 17);
            graphics.drawString("\u786e\u5b9a\u65b0\u6e38\u620f\u5417!", x + (dialogWidth >> 1), y + 3 + lineHeight, 17);
            // The marker sits at x 35 for dialogChoice 1 and 99 otherwise.
            drawFrames(images[44], frames[44][56], dialogChoice == 1 ? 35 + offset : 99 + offset, y + 40, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f", x + 45, y + 40, 20);
            graphics.drawString("\u5426", x + 108, y + 40, 20);
        }
    }

    public void drawTitleFrame(Image[][] images, short[][][][] extraFrames, short[][][][] frames, short[][][] cellTable, short[] slots, int[] selection, int iconIndex) {
        graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        // Frame iconIndex of set 47 is drawn at the screen centre over the backdrop.
        drawFrames(images[47], frames[47][iconIndex], 88, 104, 0, cellTable[47], 1, 0, 0);
    }

    /**
     * Uses the Nokia DirectGraphics ARGB fill for alpha 1 to 254 and a plain fill for 255 or more;
     * alpha 0 or below draws nothing. color must fit in 24 bits, since the alpha byte is added on
     * top: alpha 128 with 0x000000 gives 0x80000000.
     */
    public void fillTranslucentRect(int alpha, int color, int x, int y, int w, int h) {
        // Corners of the rectangle as x and y arrays, clockwise from the top left.
        int[][] points = {{x, w + x, w + x, x}, {y, y, y + h, y + h}};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The clip is the rectangle itself, so nothing outside it is touched.
        graphics.setClip(x, y, w, h);
        // Alpha goes into the top byte; fully opaque values use a plain fill
        if (alpha < 255 && alpha > 0) {
            directGraphics.fillPolygon(points[0], 0, points[1], 0, 4, ((alpha & 0xff) << 24) + color);
        } else if (alpha > 0) {
            // Fully opaque values use a plain fillRect in the given colour.
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
        }
    }

    /**
     * Fills on the given Graphics, which may differ from the canvas field, and leaves its clip at
     * the rectangle.
     */
    public void fillAreaOn(int x, int y, int w, int h, int color, Graphics g) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Same as fillAreaOn on the canvas graphics; the clip stays at the rectangle.
     */
    public void fillArea(int x, int y, int w, int h, int color) {
        graphics.setClip(x, y, w, h);
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public void drawLines(String[] lines, int x, int y, int color) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.setFont(GameData2.fontSmall);

        // Lines are centered vertically around y
        for (int i = 0; i < lines.length; i++) {
            // Three lines at y 100 with lineHeight 16 sit at 84, 100 and 116. Anchor 17 centres
            // each line at x, with a black outline and the given colour as fill.
            drawOutlinedText(lines[i], x, y - (lines.length >> 1) * lineHeight + i * lineHeight, 17, graphics, GameData2.fontSmall, 0, color);
        }
    }
}
