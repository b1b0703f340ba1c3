package dalvizo;

import game.Actor;
import game.GameData;
import game.GameData2;
import game.Hero;
import game.Hud;
import game.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The state manager: screens and their keys, the frame's logic and drawing, the sprite sets and
 * the saved game. gameState[0]/subState[0]: 30 logo, 21 splash, 22 title and its system screens,
 * 31 cutscene, 1 loading, 7/18 the map, 2 the in-game menu, 4 the village services.
 */
public class Assets {
    /** [0] the dim tile drawn under dialogs, [1] and [2] the alternating backgrounds. */
    public static Image[] backgrounds;
    /** [0] the task-list arrow, [1] the menu arrow. */
    public static Image[] cursors;
    /** The player. */
    public static GameData player;
    /** The title menu's units (4 and 5 are its two animated items). */
    public static Hud units;
    /** Per area, the rooms drawn grey on the room map. */
    public static byte[][] markedRooms;
    /** The actors of the current map. */
    public static Actor[] actors;
    public static int cutsceneStep;
    public static boolean cutsceneActive;

    public int[] gameState = new int[1];
    public int[] subState = new int[1];
    /** [0] the current map, [1] the map queued by a cutscene. */
    public int[] mapIds = new int[2];
    /** Rows {code, value, code, value, code, value, milliseconds}. */
    public int[][] cutscene;
    public int[] portraitX;
    public int[] emoteIds;
    public Image[] portraits;
    public Image emoteImage;
    public Image effectImage;
    public Image cutsceneBackground;
    public Image logoImage;
    /** The 48-pixel icon of the more-games screen. */
    private Image moreGamesIcon;
    public TileMap mapData;
    /** {x, y} of the camera's bottom-left corner in the world (y up). */
    public int[] camera = new int[2];
    public Image[] tileImages;

    // ---- the forge's tables
    /** Weapon upgrade rows by weapon id: [0] the level-up cost, [1][0] != -1 when it evolves. */
    public int[][][] upgradeTable;
    public int[][][] craftRecipes;
    public int[][][] enchantTable;
    public String[][] enchantEffects;
    public int[][] materialIndices;
    /** The upgrade screen's list of 7-short records of the chosen weapon's sockets. */
    public short[] upgradeStats;
    /** The equipment box's levels: {id, count, level} per box record, whose field 2 is the offset. */
    public static short[] levelTable = new short[3 * 32];
    /** 0 until the story lets the hero return to the village from a task. */
    public int storyFlag;

    /** Image, cell, frame and animation tables of every sprite set. */
    public Image[][] images = new Image[64][];
    public short[][][] cells = new short[64][][];
    public short[][][][] frames = new short[64][][][];
    public short[][][][] anims = new short[64][][][];
    /** The units of every screen but the title: 0 cursor, 1..3 item-bar marks, 5 and 6 arrows. */
    public Hud hud = new Hud();
    /** Frames since the current screen opened. */
    public int tick;

    /** The channel address the more-games screen shows. */
    public static final String CHANNEL_URL = "http://wap.mobilegames.example";

    private static final int[] KEYS = {48, 49, 50, 51, 52, 53, 54, 55, 56, 57, 35, 42, -1, -2, -3, -4, -5, -6, -7};
    private int[] keyStates = new int[KEYS.length];
    private Vector pendingKeys = new Vector();
    private MainCanvas canvas;
    /** Carousel index of the title menu, its dialog (0 none, 1 new game) and the dialog's choice. */
    private int titleIndex;
    private int[] titleSelection = new int[3];
    private int dialog;
    private int choice;
    /** The state a system screen returns to. */
    private int returnState;

    public Assets(MainCanvas canvas) {
        this.canvas = canvas;
        for (int set = 0; set < images.length; set++) {
            loadSprites(set);
        }
        backgrounds = new Image[] {image("/bg0.png"), image("/bg1.png"), image("/bg2.png")};
        cursors = new Image[] {image("/cursor0.png"), image("/cursor1.png")};
        logoImage = image("/logo.png");
        moreGamesIcon = image("/icon.png");
        GameData.splashImage = image("/splash.png");
        GameData.splashFooter = image("/footer.png");
        units = new Hud();
        units.units = new int[7][13];
        hud.units = new int[7][13];
        setUnit(units, 4, 4, 28, 163);
        setUnit(units, 5, 5, 132, 163);
        player = new GameData();
        Util.load();
        gameState[0] = 30;
    }

    // ---------------------------------------------------------------- keys

    public void onShow() {
        clearKeys();
    }

    public void onHide() {
        clearKeys();
    }

    public int getKeyState(int keyCode) {
        int i = keyIndex(keyCode);
        return i < 0 ? 0 : keyStates[i];
    }

    public void setKeyState(int keyCode, int state) {
        int i = keyIndex(keyCode);
        if (i >= 0) {
            keyStates[i] = state;
        }
    }

    /** Queues the press for the next update, which runs on the game's thread. */
    public void onKey(int keyCode) {
        pendingKeys.addElement(new Integer(keyCode));
    }

    private static int keyIndex(int keyCode) {
        for (int i = 0; i < KEYS.length; i++) {
            if (KEYS[i] == keyCode) {
                return i;
            }
        }
        return -1;
    }

    private void clearKeys() {
        for (int i = 0; i < keyStates.length; i++) {
            keyStates[i] = 0;
        }
        pendingKeys.removeAllElements();
    }

    /** True while the key is down (pressed, held or tapped and not yet seen). */
    public boolean isDown(int keyCode) {
        return getKeyState(keyCode) != 0;
    }

    private static boolean isConfirm(int key) {
        return key == 53 || key == -5 || key == -6;
    }

    private static boolean isLeft(int key) {
        return key == 52 || key == -3;
    }

    private static boolean isRight(int key) {
        return key == 54 || key == -4;
    }

    private static boolean isUp(int key) {
        return key == 50 || key == -1;
    }

    private static boolean isDown2(int key) {
        return key == 56 || key == -2;
    }

    // ---------------------------------------------------------------- the frame

    /** Handles the keys pressed since the last frame. */
    public void preUpdate() {
        while (!pendingKeys.isEmpty()) {
            int key = ((Integer) pendingKeys.elementAt(0)).intValue();
            pendingKeys.removeElementAt(0);
            handleKey(key);
        }
    }

    public void update() {
        switch (gameState[0]) {
            case 21:
                if (tick > 60) {
                    enter(22, 0);
                }
                break;
            case 1:
                updateLoading();
                break;
            case 7:
                updateMap();
                break;
            case 4:
                updateVillage();
                break;
        }
        // Key states age: a press is held from the next frame on, a tap is seen once.
        for (int i = 0; i < keyStates.length; i++) {
            if (keyStates[i] == 1) {
                keyStates[i] = 2;
            } else if (keyStates[i] == 3) {
                keyStates[i] = 0;
            }
        }
        animate(units);
        animate(hud);
        tick++;
    }

    /** Opens a screen. */
    public void enter(int state, int sub) {
        gameState[0] = state;
        subState[0] = sub;
        tick = 0;
        canvas.paused = false;
    }

    private void handleKey(int key) {
        switch (gameState[0]) {
            case 21:
                enter(22, 0);
                break;
            case 22:
                titleKey(key);
                break;
            case 7:
                mapKey(key);
                break;
            case 2:
                menuKey(key);
                break;
            case 4:
                villageKey(key);
                break;
        }
    }

    public void render() {
        switch (gameState[0]) {
            case 30:
                canvas.drawLogo();
                break;
            case 21:
                canvas.drawSplash(images, tick, null, cells, frames, anims, null, 0, 0);
                break;
            case 22:
                renderTitle();
                break;
            case 31:
                canvas.drawCutscene();
                break;
            case 1:
                renderLoading();
                break;
            case 7:
                renderMap();
                break;
            case 2:
                renderMenu();
                break;
            case 4:
                renderVillage();
                break;
        }
    }

    /** The village's service screens: 4/0 an NPC's dialogue and menu, 4/1..4/3 tasks, 4/4..4/6 shop, 4/7..4/9 forge. */
    private void villageKey(int key) {
        int sub = subState[0];
        if (sub == 0) {
            npcKey(key);
        } else if (sub <= 3) {
            taskKey(key);
        } else if (sub <= 6) {
            shopKey(key);
        } else {
            forgeKey(key);
        }
    }

    private void updateVillage() {
        int sub = subState[0];
        // The merchant's selected button shimmers through the three highlight colours.
        GameData.state[4] = tick / 4 % 3;
        if (sub >= 1 && sub <= 3) {
            updateTask();
        } else if (sub >= 4 && sub <= 6) {
            updateShop();
        } else if (sub >= 7) {
            updateForge();
        }
    }

    private void renderVillage() {
        int sub = subState[0];
        if (sub == 0) {
            renderNpc();
        } else if (sub <= 3) {
            renderTask();
        } else if (sub <= 6) {
            renderShop();
        } else {
            renderForge();
        }
    }

    // ---------------------------------------------------------------- title menu and system screens

    private void titleKey(int key) {
        switch (subState[0]) {
            case 0:
                if (dialog == 1) {
                    if (isLeft(key) || isRight(key)) {
                        choice = 1 - choice;
                    } else if (key == -7 || (isConfirm(key) && choice == 0)) {
                        dialog = 0;
                    } else if (isConfirm(key)) {
                        dialog = 0;
                        deleteSave();
                        newGame();
                    }
                } else if (isLeft(key)) {
                    titleIndex = (titleIndex + GameData2.itemKinds.length - 1) % GameData2.itemKinds.length;
                } else if (isRight(key)) {
                    titleIndex = (titleIndex + 1) % GameData2.itemKinds.length;
                } else if (isConfirm(key)) {
                    openTitleEntry(GameData2.itemKinds[titleIndex]);
                }
                titleSelection[0] = GameData2.itemKinds[titleIndex];
                titleSelection[2] = titleIndex;
                break;
            case 1:
            case 2:
            case 3:
                systemScreenKey(key);
                break;
            case 4:
                if (key == -6) {
                    canvas.openUrl(CHANNEL_URL);
                    enter(22, 0);
                } else if (key == -7) {
                    enter(22, 0);
                }
                break;
            case 5:
                if (key == -7) {
                    enter(22, 6);
                } else if (key == -6) {
                    enter(22, 0);
                }
                break;
            case 6:
                if (key == -6) {
                    canvas.openUrl(CHANNEL_URL);
                    MainCanvas.exitRequested = true;
                } else if (key == -7) {
                    MainCanvas.exitRequested = true;
                }
                break;
        }
    }

    private void openTitleEntry(int label) {
        switch (label) {
            case 0:
                if (hasSave()) {
                    dialog = 1;
                    choice = 0;
                } else {
                    newGame();
                }
                break;
            case 1:
                if (hasSave()) {
                    loadGame();
                }
                break;
            case 2:
                openSystemScreen(1);
                break;
            case 3:
                openSystemScreen(2);
                break;
            case 6:
                openSystemScreen(3);
                break;
            case 34:
            case 35:
                enter(22, 4);
                break;
            case 7:
                enter(22, 5);
                break;
        }
    }

    /** Help (1), about (2) or settings (3), opened from the title (22) or the in-game menu (2). */
    private void openSystemScreen(int screen) {
        returnState = gameState[0];
        if (screen == 1) {
            GameData.scrollLines = readLines("/text/help.txt");
            GameData.state[24] = 0;
            GameData.state[25] = 9;
        }
        enter(gameState[0], screen);
    }

    private void systemScreenKey(int key) {
        int screen = subState[0];
        if (screen == 1 && (isUp(key) || isDown2(key))) {
            page(GameData.scrollLines, isUp(key));
        } else if (screen == 3 && (isLeft(key) || isRight(key))) {
            Util.setFlag((byte) 1, Util.flag((byte) 1) + (isLeft(key) ? -1 : 1));
        } else if (key == -7 || (screen != 3 && isConfirm(key))) {
            enter(returnState, 0);
        }
    }

    /** Turns a page of a text paged by state[24] (its first line) and state[25] (lines a page), within its pages. */
    private static void page(String[] lines, boolean up) {
        int perPage = GameData.state[25];
        int last = (lines.length - 1) / perPage * perPage;
        GameData.state[24] = Math.max(0, Math.min(last, GameData.state[24] + (up ? -perPage : perPage)));
    }

    private void renderTitle() {
        switch (subState[0]) {
            case 0:
                canvas.drawMainMenu(images, anims, frames, cells, null, titleSelection, titleIndex, dialog, choice);
                break;
            case 1:
            case 2:
            case 3:
                renderSystemScreen();
                break;
            case 4:
                canvas.paintConfirmNetwork();
                break;
            case 5:
                canvas.paintDialog(47, null);
                break;
            case 6:
                canvas.paintDialog(48, moreGamesIcon);
                break;
        }
    }

    /** Help (1), about (2) or settings (3), the subState of the title or of the in-game menu. */
    private void renderSystemScreen() {
        if (subState[0] == 1) {
            canvas.drawScrollList(images, tick, null, cells, frames, anims, null, 0, 0);
        } else if (subState[0] == 2) {
            canvas.drawAboutScreen(images, tick, null, cells, frames, anims, null, 0, 0);
        } else {
            canvas.drawSettingsScreen(images, tick, null, cells, frames, anims, null, 0, 0);
        }
    }

    /** Starts a new game: a fresh player and data, then the opening cutscene before the first map. */
    public void newGame() {
        GameData.reset();
        storyFlag = 0;
        mapIds[1] = 0;
        cutscene = null;
        cutsceneStep = 0;
        cutsceneActive = true;
        enter(31, 0);
    }

    // ================================================================ the map: 1 loading, 7/18 playing

    // Characters (Heroes) keep in attributes: [0] frames of the animation step, [1] hit flash
    // frames, [4] vertical speed, [7] room id (-1 once dead). The player is one of them.

    /** Pixels a step, the jump's speed, the fall's pull and top speed (world y points up). */
    private static final int SPEED = 4;
    private static final int JUMP = 11;
    private static final int GRAVITY = 1;
    private static final int FALL = 12;
    /** The hero's box: half its width and its height, anchored at his feet. */
    private static final int HALF = 5;
    private static final int TALL = 24;
    /** The solid tile ('F') that is a platform: it holds from above, and characters pass it from below and beside. */
    private static final int PLATFORM = 5;
    /** Frames in a minute: the canvas runs a frame each 70 ms. */
    private static final int MINUTE = 60000 / 70;
    /** The hp a potion gives back. */
    private static final int POTION = 50;
    /** The items of the three quick slots: potion, antidote, map. */
    private static final int[] SLOT_ITEMS = {41, 58, 62};

    /** data/maps.txt, read once. */
    private static Hashtable mapText;
    /** Monster kinds by rank: {rank, sprite set, hp, attack, speed, width, height, drop, poisons}. */
    private short[][] kinds;
    /** The rooms of the current map; mapData is the one the hero is in. */
    private TileMap[] roomMaps;
    /** For the room map: {id, col, row} per room, the doors per room, the type by room id, {w, h} per type. */
    private short[] roomList;
    private short[][] roomDoors;
    private short[] roomTypes;
    private byte[] roomSizes;
    /** The map objects' regions {image, x, y, w, h} in tileImages. */
    private short[][] objectCells;
    private int sky;
    /** The loading map's lines: {area, sky, start room, x, y}, then per room its number groups. */
    private int[][][] mapLines;
    private int loadStep;
    /** The key whose press started the charge (53 or -5), 0 when none. */
    private int chargeKey;
    /** What carry keeps over to the next frame: [0] the step's hundredths, [1] the charge's, [2] the regained hp's. */
    private int[] carried = new int[3];
    private int attackTimer;
    /** Frames the hero cannot be hurt again after a hit. */
    private int invulnerable;
    private boolean onGround;
    private boolean roomMapOpen;
    /** The defeat screen: 0 none, 1 the letterbox closing, 2 its message; the strip's height. */
    private int defeat;
    private int defeatHeight;
    private int[] slotCounts = new int[3];

    private static Hashtable mapText() {
        if (mapText == null) {
            mapText = readSections("/data/maps.txt");
        }
        return mapText;
    }

    /** State 1: loads the map mapIds[0], places the hero and its actors, then enters 7/18. */
    private void updateLoading() {
        Hashtable text = mapText();
        if (loadStep == 0) {
            mapLines = groups(text, "m" + mapIds[0]);
            GameData.areaIndex = mapLines[0][0][0];
            sky = mapLines[0][0][1];
            if (kinds == null) {
                loadMapParts(text);
            }
            int n = mapLines.length - 1;
            roomMaps = new TileMap[n];
            roomList = new short[3 * n];
            roomDoors = new short[n][];
            roomTypes = new short[n];
            if (markedRooms == null) {
                markedRooms = new byte[10][];
            }
            markedRooms[GameData.areaIndex] = new byte[n];
            for (int i = 0; i < n; i++) {
                markedRooms[GameData.areaIndex][i] = -1;
            }
        } else if (loadStep <= roomMaps.length) {
            buildRoom(loadStep - 1, text);
        } else if (loadStep == roomMaps.length + 1) {
            Vector list = new Vector();
            for (int k = 0; k < roomMaps.length; k++) {
                int[] a = mapLines[k + 1][3];
                for (int i = 0; i + 2 < a.length; i += 3) {
                    list.addElement(newActor(a[i], roomMaps[k].room, a[i + 1], a[i + 2]));
                }
            }
            actors = new Hero[list.size()];
            list.copyInto(actors);
        } else {
            startMap();
            return;
        }
        loadStep++;
    }

    /** What every map shares, read once: the room sizes, the tile images, the objects' regions, the monster kinds. */
    private void loadMapParts(Hashtable text) {
        int[] sizes = ints(text, "sizes");
        roomSizes = new byte[sizes.length];
        for (int i = 0; i < sizes.length; i++) {
            roomSizes[i] = (byte) sizes[i];
        }
        tileImages = new Image[ints(text, "tiles")[0]];
        for (int i = 0; i < tileImages.length; i++) {
            tileImages[i] = image("/map/t" + i + ".png");
        }
        objectCells = rows(text, "objects");
        short[][] rows = rows(text, "kinds");
        kinds = new short[15][];
        for (int i = 0; i < rows.length; i++) {
            kinds[rows[i][0]] = rows[i];
        }
    }

    /** Builds room k of the loading map: its tile layers (0 background, 1 solid) and objects. */
    private void buildRoom(int k, Hashtable text) {
        int[] r = mapLines[k + 1][0];
        TileMap m = new TileMap();
        m.room = r[0];
        m.col = r[1];
        m.row = r[2];
        m.width = roomSizes[r[3] * 2] * 11;
        m.height = roomSizes[r[3] * 2 + 1] * 13;
        m.layers = new short[2][m.height][m.width];
        String[] lines = strings(text, "t" + r[4]);
        for (int y = 0; y < m.height; y++) {
            int line = lines.length - 1 - y;
            for (int x = 0; x < m.width; x++) {
                char c = line >= 0 && x < lines[line].length() ? lines[line].charAt(x) : '.';
                m.layers[0][y][x] = (short) (c >= 'a' && c <= 'z' ? c - 'a' : -1);
                m.layers[1][y][x] = (short) (c >= 'A' && c <= 'Z' ? c - 'A' : -1);
            }
        }
        m.objects = toShorts(mapLines[k + 1][2]);
        roomMaps[k] = m;
        roomList[3 * k] = (short) r[0];
        roomList[3 * k + 1] = (short) r[1];
        roomList[3 * k + 2] = (short) r[2];
        roomDoors[k] = toShorts(mapLines[k + 1][1]);
        roomTypes[r[0]] = (short) r[3];
    }

    /** A villager (rank 56..61, sprite set 5) or a monster of a kind, standing on a tile of a room. */
    private Hero newActor(int rank, int roomId, int x, int y) {
        Hero a = new Hero();
        a.rank = rank;
        a.attributes[7] = (short) roomId;
        a.posX = x * 16 + 8;
        a.posY = y * 16;
        if (rank >= 56) {
            a.spriteSet = 5;
            a.animation[0] = (byte) (rank - 56);
        } else {
            a.spriteSet = kinds[rank][1];
            a.hp[0] = a.hp[1] = kinds[rank][2];
            a.facing = 2;
        }
        return a;
    }

    /** The last loading step: the hero at the map's start, unarmed in the village, then 7/18. */
    private void startMap() {
        int[] head = mapLines[0][0];
        GameData p = player;
        p.spriteSet = 0;
        p.status[18] = mapIds[0] == 0 ? 1 : 0;
        p.status[GameData.POISON] = 0;
        p.posX = head[3] * 16 + 8;
        p.posY = head[4] * 16;
        p.facing = 0;
        p.attributes[4] = 0;
        p.bars[10] = 0;
        GameData.state[67] = GameData.state[68] = 0;
        chargeKey = attackTimer = invulnerable = defeat = 0;
        roomMapOpen = false;
        setUnit(hud, 1, 1, -2, 11);
        setUnit(hud, 2, 1, 1, 11);
        setUnit(hud, 3, 1, -2, 10);
        countSlots();
        enterRoom(head[2]);
        follow();
        loadStep = 0;
        enter(7, 18);
        if (mapIds[0] == 0) {
            storyFlag = 1;
            saveGame();
        }
    }

    /** Makes room k current: its actors become active, and it shows grey on the room map. */
    private void enterRoom(int k) {
        mapData = roomMaps[k];
        for (int i = 0; i < actors.length; i++) {
            ((Hero) actors[i]).active = ((Hero) actors[i]).attributes[7] == mapData.room;
        }
        byte[] marks = markedRooms[GameData.areaIndex];
        for (int i = 0; i < marks.length && marks[i] != mapData.room; i++) {
            if (marks[i] == -1) {
                marks[i] = (byte) mapData.room;
                break;
            }
        }
    }

    /** The room holding the map-global point (x, y), or -1. */
    private int roomAt(int x, int y) {
        for (int k = 0; k < roomMaps.length; k++) {
            TileMap m = roomMaps[k];
            if (x >= m.col * 176 && x < m.col * 176 + m.width * 16 && y >= m.row * 208 && y < m.row * 208 + m.height * 16) {
                return k;
            }
        }
        return -1;
    }

    /** The solid tile at the room point (x, y), or -1; beside and below the room counts as tile 0. */
    private int tile(int x, int y) {
        if (x < 0 || y < 0 || x >= mapData.width * 16) {
            return 0;
        }
        return y < mapData.height * 16 ? mapData.layers[1][y >> 4][x >> 4] : -1;
    }

    /** True when the point blocks a character: a solid tile but a platform, which only holds from above. */
    private boolean solid(int x, int y) {
        int t = tile(x, y);
        return t >= 0 && t != PLATFORM;
    }

    /** True when a character whose feet were at fromY lands on the tile at (x, y). */
    private boolean lands(int x, int y, int fromY) {
        return solid(x, y) || tile(x, y) == PLATFORM && fromY >= (y >> 4) + 1 << 4;
    }

    /** Moves a character dx pixels and by its vertical speed against solid tiles: 1 blocked sideways, 2 on the ground. */
    private int move(Hero a, int dx, int half, int tall) {
        int result = 0;
        int x = a.posX + dx;
        int edge = dx > 0 ? x + half - 1 : x - half;
        if (dx != 0 && (solid(edge, a.posY) || solid(edge, a.posY + tall / 2) || solid(edge, a.posY + tall - 1))) {
            x = dx > 0 ? (edge >> 4 << 4) - half : ((edge >> 4) + 1 << 4) + half;
            result = 1;
        }
        a.posX = x;
        int vy = Math.max(a.attributes[4] - GRAVITY, -FALL);
        int y = a.posY + vy;
        if (vy < 0 && (lands(x - half, y, a.posY) || lands(x + half - 1, y, a.posY))) {
            y = (y >> 4) + 1 << 4;
            vy = 0;
            result |= 2;
        } else if (vy > 0 && (solid(x - half, y + tall - 1) || solid(x + half - 1, y + tall - 1))) {
            y = ((y + tall - 1) >> 4 << 4) - tall;
            vy = 0;
        }
        a.posY = y;
        a.attributes[4] = (short) vy;
        return result;
    }

    /** Plays an animation of the character's set: a new one starts at its first step. */
    private void step(Hero a, int anim) {
        short[][] steps = anims[a.spriteSet][anim];
        if (a.animation[0] != anim) {
            a.animation[0] = (byte) anim;
            a.frame = 0;
            a.attributes[0] = 0;
        } else if (++a.attributes[0] >= steps[a.frame][0]) {
            a.attributes[0] = 0;
            a.frame = (a.frame + 1) % steps.length;
        }
    }

    /** True when the monster's box overlaps the box at (x, y) of size w x h. */
    private boolean touches(Hero a, int x, int y, int w, int h) {
        short[] kind = kinds[a.rank];
        return a.posX - kind[5] / 2 < x + w && x < a.posX + kind[5] / 2 && a.posY < y + h && y < a.posY + kind[6];
    }

    private boolean fresh(int key) {
        return getKeyState(key) == 1 || getKeyState(key) == 3;
    }

    /** The item bar's counts of the three quick items, and whether each slot is lit. */
    private void countSlots() {
        for (int n = 0; n < 3; n++) {
            slotCounts[n] = GameData.attrValue(SLOT_ITEMS[n], GameData.inventory);
            hud.units[n + 1][8] = slotCounts[n] > 0 ? 1 : 0;
        }
    }

    private void updateMap() {
        countSlots();
        if (canvas.paused || roomMapOpen || resultShowing()) {
            return;
        }
        if (defeat > 0) {
            if (defeat == 1 && (defeatHeight -= 10) <= 68) {
                defeatHeight = 68;
                defeat = 2;
            }
            return;
        }
        updateHero();
        for (int i = 0; i < actors.length; i++) {
            Hero a = (Hero) actors[i];
            if (a.active && a.rank >= 56) {
                step(a, a.rank - 56);
            } else if (a.active) {
                updateMonster(a);
            }
        }
        follow();
        if (player.hp[0] <= 0) {
            defeat = 1;
            defeatHeight = 208;
        }
    }

    /** Walks, jumps, goes through doors, charges and strikes, counts down the hero's timers; the worn weapon's enchants lengthen the step, speed the charge and give back hp. */
    private void updateHero() {
        GameData p = player;
        int dx = 0;
        int step = carry(SPEED * (100 + GameData.enchantValue(3)), 100, 0);
        if (isDown(52) || isDown(-3)) {
            dx = -step;
            p.facing = 2;
        } else if (isDown(54) || isDown(-4)) {
            dx = step;
            p.facing = 0;
        }
        if (onGround && (fresh(50) || fresh(-1))) {
            p.attributes[4] = JUMP;
        }
        int x = p.posX + dx;
        if (x - HALF < 0 || x + HALF > mapData.width * 16) {
            int gx = mapData.col * 176 + x;
            int gy = mapData.row * 208 + p.posY;
            int k = roomAt(gx + (dx < 0 ? -HALF : HALF), gy);
            if (k >= 0) {
                TileMap next = roomMaps[k];
                p.posX = Math.max(HALF, Math.min(next.width * 16 - HALF, gx - next.col * 176));
                p.posY = gy - next.row * 208;
                enterRoom(k);
                dx = 0;
            }
        }
        onGround = (move(p, dx, HALF, TALL) & 2) != 0;
        if (chargeKey != 0 && isDown(chargeKey)) {
            p.bars[10] = Math.min(fullCharge(), p.bars[10] + carry(2 * (100 + GameData.enchantValue(4)), 100, 1));
        } else if (chargeKey != 0) {
            chargeKey = 0;
            strike();
        }
        if (p.status[GameData.POISON] > 0 && --p.status[GameData.POISON] % 15 == 0) {
            p.hp[0] = (short) Math.max(0, p.hp[0] - 1);
        }
        heal(carry(GameData.enchantValue(1), MINUTE, 2));
        attackTimer = Math.max(0, attackTimer - 1);
        invulnerable = Math.max(0, invulnerable - 1);
        GameData.state[67] = Math.max(0, GameData.state[67] - 1);
        GameData.state[68] = Math.max(0, GameData.state[68] - 1);
        // GameData.state hides Actor.state, the hero's state that drawCharacter reads.
        int state = invulnerable > 14 ? 4 : attackTimer > 0 ? 3 : !onGround ? 2 : dx != 0 ? 1 : 0;
        ((Actor) p).state = state;
        step(p, state);
    }

    /** Adds amount to what carry k kept; gives the whole units of size unit and keeps the rest. */
    private int carry(int amount, int unit, int k) {
        carried[k] += amount;
        int whole = carried[k] / unit;
        carried[k] %= unit;
        return whole;
    }

    /** Gives the hero back hp, never above his max. */
    private void heal(int hp) {
        if (hp > 0) {
            player.hp[0] = (short) Math.min(player.hp[1], player.hp[0] + hp);
        }
    }

    /** The charge that fills the weapon's gauge: bars[11] pixels of the HUD's 135-pixel track. */
    private int fullCharge() {
        return player.bars[11] * 100 / 135;
    }

    /** The hero's blow: the charged weapon's damage to every monster in the box in front of him; 吸取生命 heals him by its share of what it took. */
    private void strike() {
        GameData p = player;
        int damage = GameData.hitDamage(p.bars[10], fullCharge());
        p.bars[10] = 0;
        attackTimer = 6;
        int x = p.facing == 2 ? p.posX - HALF - 24 : p.posX + HALF;
        for (int i = 0; i < actors.length; i++) {
            Hero a = (Hero) actors[i];
            if (a.active && a.rank < 56 && touches(a, x, p.posY, 24, TALL)) {
                int dealt = Math.min(a.hp[0], damage);
                a.hp[0] -= dealt;
                heal((dealt * GameData.enchantValue(2) + 99) / 100);
                a.attributes[1] = 6;
                if (a.rank >= 13) {
                    GameData.state[68] = 15;
                }
                if (a.hp[0] == 0) {
                    a.active = false;
                    a.attributes[7] = -1;
                    GameData.addItem(kinds[a.rank][7], 1, 0);
                    if (GameData.countKill(a.rank)) {
                        taskComplete();
                    }
                }
            }
        }
    }

    /** Patrols, turning at walls and ledges; flashes while hit; hurts (and may poison) the hero on touch, then turns away. */
    private void updateMonster(Hero a) {
        short[] kind = kinds[a.rank];
        int half = kind[5] / 2;
        int moved = move(a, a.facing == 2 ? -kind[4] : kind[4], half, kind[6]);
        if ((moved & 1) != 0 || (moved & 2) != 0 && tile(a.posX + (a.facing == 2 ? -half - 1 : half), a.posY - 1) < 0) {
            a.facing = 2 - a.facing;
        }
        a.attributes[1] = (short) Math.max(0, a.attributes[1] - 1);
        step(a, a.attributes[1] > 0 ? 1 : 0);
        GameData p = player;
        if (invulnerable == 0 && touches(a, p.posX - HALF, p.posY, 2 * HALF, TALL)) {
            p.hp[0] = (short) Math.max(0, p.hp[0] - GameData.damageTaken(kind[3]));
            GameData.state[67] = 15;
            invulnerable = 20;
            a.facing = a.posX < p.posX ? 2 : 0;
            if (kind[8] == 1) {
                p.status[GameData.POISON] = 200;
            }
        }
    }

    /** The camera follows the hero inside the room. */
    private void follow() {
        camera[0] = Math.max(0, Math.min(mapData.width * 16 - 176, player.posX - 88));
        camera[1] = Math.max(0, Math.min(mapData.height * 16 - 208, player.posY - 80));
    }

    private void mapKey(int key) {
        if (resultShowing()) {
            resultKey(key);
        } else if (defeat > 0) {
            if (defeat == 2 && isConfirm(key)) {
                backToVillage();
            }
        } else if (roomMapOpen) {
            roomMapOpen = false;
        } else if (canvas.paused) {
            return;
        } else if (key == -7) {
            openMenu();
        } else if (key == 53 || key == -5) {
            Hero npc = villagerNear();
            if (npc != null) {
                talkTo(npc.rank);
            } else if (player.status[18] == 0) {
                chargeKey = key;
            }
        } else if (key == 49 && GameData.removeItem(41, 1)) {
            heal(POTION);
        } else if (key == 51 && GameData.removeItem(58, 1)) {
            player.status[GameData.POISON] = 0;
        } else if (key == 55 && GameData.attrValue(62, GameData.inventory) > 0) {
            roomMapOpen = true;
        }
    }

    /** The villager the hero stands next to, or null. */
    private Hero villagerNear() {
        for (int i = 0; i < actors.length; i++) {
            Hero a = (Hero) actors[i];
            if (a.active && a.rank >= 56 && Math.abs(a.posX - player.posX) < 20 && Math.abs(a.posY - player.posY) < 24) {
                return a;
            }
        }
        return null;
    }

    private void renderLoading() {
        canvas.setColorFont(0, GameData2.fontSmall);
        canvas.drawHpBar(loadStep, roomMaps == null ? 1 : roomMaps.length + 2);
    }

    /** Over the tiles: the actors, the hero, the HUD, and the boss bar, room map or defeat screen. */
    private void renderMap() {
        Hero boss = null;
        for (int i = 0; i < actors.length; i++) {
            Hero a = (Hero) actors[i];
            if (a.active) {
                canvas.drawCharacter(a, images, cells, frames, anims, null, null, camera[0], camera[1]);
                boss = a.rank >= 13 && a.rank < 56 ? a : boss;
            }
        }
        canvas.drawCharacter(player, images, cells, frames, anims, null, null, camera[0], camera[1]);
        canvas.drawExpBar(images, player, 0, 0, cells, frames, anims);
        canvas.drawItemSlots(images, 0, 170, GameData.itemSlots, slotCounts, cells, frames, anims, hud);
        if (boss != null) {
            canvas.drawBreakthroughBar(images, boss, 0, 0, cells, frames, anims);
        }
        if (roomMapOpen) {
            canvas.drawBattleMap(images, cells, frames, roomList, roomDoors, roomTypes, roomSizes, mapData.col * 176 + player.posX, mapData.row * 208 + player.posY, 0, 0);
        }
        if (defeat > 0) {
            canvas.drawRewardDialog(images, tick, null, cells, frames, defeat, 0, 0, 176, defeatHeight, false);
        }
        if (resultShowing()) {
            renderResult();
        }
    }

    /** Loads the village map with the hero restored; a task under way is dropped, with its forced step. */
    public void backToVillage() {
        player.hp[0] = player.hp[1];
        player.status[GameData.POISON] = 0;
        GameData.bagItems[0] = 0;
        GameData.questText = null;
        GameData.state[43] = 0;
        mapIds[0] = 0;
        enter(1, 0);
    }

    // ================================================================ in-game menu (2), status panel, NPCs (4/0)

    /** The in-game menu's entries (menuLabels codes); entry 1 (return to the village) may be refused. */
    private static final short[] MENU_ENTRIES = {19, 5, 13, 6, 2, 16};
    /** The in-game menu's cursor {code, -, row}. */
    private int[] menuCursor = new int[3];
    /** The status panel's tab: 0 items, 1 equipment, 2 task. */
    private int detailTab;
    /** The bag's cursor record {item id, -, slot} and window {-, rows per page, cursor row, visible rows}. */
    private int[] bagCursor = new int[3];
    private int[][][] bagCursors = {{bagCursor}};
    private int[][] bagWindow = {{0, 3, 0, 0}};
    /** Per tab, the cursor record and window in use (always the first). */
    private int[] detailIndex = new int[3];
    /** The tick at which the item description started to scroll. */
    private int tickerStart;
    /** The NPCs' lines, service menus and item descriptions. */
    private Hashtable npcTexts = readSections("/data/npc.txt");
    /** The current NPC's lines, and its service menu (null while it talks). */
    private String[] npcLines;
    private short[] npcMenu;
    private int[] npcCursor = new int[3];
    private int[][] npcCursors = {npcCursor};
    /**
     * The tutorial hint drawn over the smith's and keeper's menu: 1 choose 装备加工, 2 and 4 choose
     * 武器加工, 3 go to the enchant page; any key hides it.
     */
    private int menuHint;

    /** Opens an NPC's dialogue (4/0); the map calls it when 5 is pressed next to NPC 56..61. */
    public void talkTo(int npc) {
        GameData.portraitOffset = npc;
        npcLines = strings(npcTexts, "talk" + npc);
        npcMenu = null;
        GameData.state[24] = 0;
        GameData.state[25] = 5;
        enter(4, 0);
    }

    /** Opens the in-game menu (2/0); the map calls it on the right soft key. */
    public void openMenu() {
        menuCursor[0] = MENU_ENTRIES[0];
        menuCursor[2] = 0;
        enter(2, 0);
    }

    /**
     * Returns from a job screen to the current NPC's service menu; an NPC without one (the task
     * giver, who opens the task board) sends the player back to the map.
     */
    public void backToNpcMenu() {
        short[] menu = GameData.portraitOffset == 59 ? GameData.menuOrder : toShorts(ints(npcTexts, "menu" + GameData.portraitOffset));
        if (menu.length == 0) {
            enter(7, 18);
            return;
        }
        npcMenu = menu;
        npcCursor[0] = menu[0];
        npcCursor[2] = 0;
        // Until the enchant page is known ([87]), the smith's menu first points to 武器加工.
        menuHint = GameData.portraitOffset == 57 && GameData.state[87] == 0 ? 2 : 0;
        enter(4, 0);
    }

    private void menuKey(int key) {
        int sub = subState[0];
        if (sub == 1 || sub == 3) {
            systemScreenKey(key);
        } else if (sub == 4) {
            detailKey(key);
        } else if (isUp(key) || isDown2(key)) {
            menuCursor[2] = (menuCursor[2] + (isUp(key) ? MENU_ENTRIES.length - 1 : 1)) % MENU_ENTRIES.length;
            menuCursor[0] = MENU_ENTRIES[menuCursor[2]];
        } else if (key == -7) {
            enter(7, 18);
        } else if (isConfirm(key)) {
            switch (menuCursor[0]) {
                case 19:
                    enter(7, 18);
                    break;
                case 5:
                    if (GameData.state[43] <= 0 && storyFlag != 0) {
                        backToVillage();
                    }
                    break;
                case 13:
                    detailTab = 0;
                    bagCursor[2] = bagWindow[0][2] = 0;
                    setUnit(hud, 0, 0, 0, 0);
                    openTab();
                    break;
                case 6:
                    openSystemScreen(3);
                    break;
                case 2:
                    openSystemScreen(1);
                    break;
                case 16:
                    saveGame();
                    enter(22, 0);
                    break;
            }
        }
    }

    /** The status panel: left/right change the tab, up/down move the bag's cursor or page the task. */
    private void detailKey(int key) {
        if (key == -7) {
            enter(2, 0);
        } else if (isLeft(key) || isRight(key)) {
            detailTab = (detailTab + (isLeft(key) ? 2 : 1)) % 3;
            openTab();
        } else if (detailTab == 0 && (isUp(key) || isDown2(key))) {
            int slot = Math.max(0, Math.min(bagCount() - 1, bagCursor[2] + (isUp(key) ? -1 : 1)));
            bagWindow[0][2] = Math.max(0, Math.min(bagWindow[0][3] - 1, bagWindow[0][2] + slot - bagCursor[2]));
            bagCursor[2] = slot;
            showItem();
        } else if (detailTab == 2 && GameData.questText != null && (isUp(key) || isDown2(key))) {
            page(GameData.questText, isUp(key));
        }
    }

    /** Opens the status panel's current tab: the bag's window and description, or the task's first page. */
    private void openTab() {
        bagWindow[0][3] = Math.min(3, bagCount());
        GameData.state[24] = 0;
        GameData.state[25] = 5;
        enter(2, 4);
        showItem();
    }

    /** The bag's slots up to the last filled one. */
    private static int bagCount() {
        int count = 0;
        for (int i = 0; i < GameData.inventory.length; i += 3) {
            if (GameData.inventory[i + 1] > 0) {
                count = i / 3 + 1;
            }
        }
        return count;
    }

    /** Sets the description ticker to the selected bag item: its name and its line in npc.txt. */
    private void showItem() {
        int id = GameData.inventory[bagCursor[2] * 3];
        bagCursor[0] = id;
        GameData.hintText = null;
        if (GameData.inventory[bagCursor[2] * 3 + 1] > 0) {
            GameData.hintText = GameData2.itemNames[id];
            String[] hints = strings(npcTexts, "itemHints");
            for (int i = 0; i < hints.length; i++) {
                if (hints[i].startsWith(id + "|")) {
                    GameData.hintText += " " + hints[i].substring(hints[i].indexOf('|') + 1);
                }
            }
        }
        tickerStart = tick;
    }

    private void renderMenu() {
        int sub = subState[0];
        if (sub == 1 || sub == 3) {
            renderSystemScreen();
        } else if (sub == 4) {
            // The description scrolls 2 pixels a frame from x 16 and comes back from the right edge.
            int width = GameData.hintText == null ? 0 : GameData2.fontSmall.stringWidth(GameData.hintText);
            int x = 176 - ((tick - tickerStart) * 2 + 160) % (176 + width);
            canvas.drawDetailPanel(images, detailTab, detailIndex, null, null, cells, frames, anims, null, bagCursors, 0, 0, bagWindow, x, hud);
        } else {
            canvas.paintItemList(images, MENU_ENTRIES, cells, frames, anims, menuCursor);
        }
    }

    /** 4/0: 5 or the left soft key pages the lines, the right soft key skips them; then the service menu. */
    private void npcKey(int key) {
        if (npcMenu == null) {
            if (isConfirm(key)) {
                GameData.state[24] += GameData.state[25];
            } else if (key == -7 && GameData.state[43] <= 0) {
                GameData.state[24] = npcLines.length;
            }
            if (GameData.state[24] >= npcLines.length) {
                if (GameData.portraitOffset == 60) {
                    openTaskBoard();
                } else {
                    backToNpcMenu();
                }
            }
        } else if (menuHint > 0) {
            menuHint = 0;
        } else if (isUp(key) || isDown2(key)) {
            npcCursor[2] = (npcCursor[2] + (isUp(key) ? npcMenu.length - 1 : 1)) % npcMenu.length;
            npcCursor[0] = npcMenu[npcCursor[2]];
        } else if (key == -7) {
            enter(7, 18);
        } else if (isConfirm(key)) {
            switch (npcCursor[0]) {
                case 26:
                    openShop(4);
                    break;
                case 27:
                case 36:
                    openShop(5);
                    break;
                case 37:
                    openShop(6);
                    break;
                case 29:
                case 30:
                case 31:
                    openForge(npcCursor[0] - 22);
                    break;
                default:
                    enter(7, 18);
                    break;
            }
        }
    }

    private void renderNpc() {
        if (npcMenu == null) {
            canvas.drawMessageBox(images, npcLines, cells, frames, GameData.portraitOffset);
        } else if (GameData.portraitOffset == 59) {
            canvas.drawBuyDialog(images, null, cells, frames, anims, 0, npcCursors, null, 0, 0, hud);
        } else {
            canvas.drawSelectMenu(images, cells, frames, npcMenu, menuHint, npcCursor);
        }
    }

    // ================================================================ shop and equipment: 4/4 change equipment, 4/5 sell, 4/6 buy

    /** Per page (0 the list or grid, 1 the quantity), the cursor {value, -, index}. */
    private int[][] shopSel;
    /** Per page, the window {column, columns, screen row, visible rows}. */
    private int[][] shopWin;
    /** The same, as the sell screen takes them: [page][0], with its selection of row 0 on both pages. */
    private int[][][] sellSel;
    private int[][][] sellWin;
    private int[] sellRow = new int[2];
    /** The page shown, the dialog (buy: message 1..4; sell and equip: 1 yes/no, equip 2 done), its choice. */
    private int shopPage;
    private int shopDialog;
    private int shopChoice;
    /** The x of the description ticker. */
    private int tickerX;

    /** Opens a shop screen: 4 change equipment, 5 sell, 6 buy. */
    public void openShop(int screen) {
        enter(4, screen);
        shopSel = new int[2][3];
        shopWin = new int[][] {{0, screen == 4 ? 6 : screen == 5 ? 8 : 1, 0, 3}, {0, 1, 0, 1}};
        sellSel = new int[][][] {{shopSel[0]}, {shopSel[1]}};
        sellWin = new int[][][] {{shopWin[0]}, {shopWin[1]}};
        shopPage = shopDialog = 0;
        if (screen == 6) {
            GameData.portraitOffset = 59;
            shopWin[0][3] = Math.min(3, GameData.goods.length / 2);
        }
        shopCursor();
        moveShop(0);
    }

    /** Places the cursor, HUD unit 0: at the grid's origin, or round the quantity on a sell page 1. */
    private void shopCursor() {
        int sub = subState[0];
        setUnit(hud, 0, 0, sub == 4 ? 23 : sub == 6 ? 0 : shopPage == 0 ? 11 : 109, sub == 4 ? 126 : sub == 6 ? 0 : shopPage == 0 ? 13 : 82);
    }

    /** The records of the screen's list: goods, bag slots or box records. */
    private int shopCount() {
        int sub = subState[0];
        return sub == 6 ? GameData.goods.length / 2 : sub == 5 ? GameData.inventory.length / 3 : GameData.box.length / 7;
    }

    /** Moves the cursor of page 0 by step records, keeping the window on it; sets the value and the ticker. */
    private void moveShop(int step) {
        int[] sel = shopSel[0];
        int[] win = shopWin[0];
        int i = sel[2] + step;
        if (i >= 0 && i < shopCount()) {
            win[2] = Math.max(0, Math.min(win[3] - 1, win[2] + i / win[1] - sel[2] / win[1]));
            win[0] = i % win[1];
            sel[2] = i;
        }
        i = sel[2];
        int sub = subState[0];
        sel[0] = sub == 6 ? GameData.goods[2 * i] : sub == 5 ? GameData.inventory[3 * i] : GameData.box[7 * i];
        if (sub == 6) {
            GameData.hint = GameData.goodsTexts[i];
        } else if (sub == 5) {
            // The merchant's description when he sells the item, else its name.
            GameData.hintText = GameData2.itemNames[sel[0]];
            for (int g = 0; g < GameData.goods.length; g += 2) {
                if (GameData.goods[g] == sel[0]) {
                    GameData.hintText = GameData.goodsTexts[g / 2];
                }
            }
        }
        tickerX = 16;
    }

    private void shopKey(int key) {
        int sub = subState[0];
        int i = shopSel[0][2];
        if (shopDialog == 1 && sub != 6) {
            if (isLeft(key) || isRight(key)) {
                shopChoice = 1 - shopChoice;
            } else if (key == -7 || (isConfirm(key) && shopChoice == 0)) {
                shopDialog = 0;
            } else if (isConfirm(key) && sub == 5) {
                GameData.sell(i, shopSel[1][0]);
                shopDialog = shopPage = 0;
                shopCursor();
                moveShop(0);
            } else if (isConfirm(key)) {
                GameData.equip(i);
                shopDialog = 2;
            }
        } else if (shopDialog > 0) {
            shopDialog = 0;
        } else if (key == -7 && shopPage == 1) {
            shopPage = 0;
            shopCursor();
        } else if (key == -7) {
            backToNpcMenu();
        } else if (shopPage == 1) {
            int[] quantity = shopSel[1];
            int most = sub == 5 ? GameData.inventory[3 * i + 1] : shopSel[0][0] > 32 ? 99 : 1;
            if (isLeft(key) || isRight(key)) {
                quantity[0] = Math.max(1, Math.min(most, quantity[0] + (isLeft(key) ? -1 : 1)));
            } else if (isConfirm(key) && sub == 5) {
                shopDialog = 1;
                shopChoice = 0;
            } else if (isConfirm(key)) {
                shopDialog = GameData.buy(shopSel[0][0], quantity[0], Math.abs(GameData.goods[2 * i + 1]));
                shopPage = shopDialog == 2 || shopDialog == 4 ? 0 : 1;
            }
        } else if (isConfirm(key) && (sub == 6 || (sub == 5 && GameData.inventory[3 * i + 1] > 1))) {
            // The quantity page of the goods or of a stack.
            shopPage = 1;
            shopSel[1][0] = 1;
            shopSel[1][2] = i;
            shopCursor();
        } else if (isConfirm(key) && (sub == 5 ? GameData.inventory[3 * i + 1] : GameData.box[7 * i + 1]) > 0) {
            // Sell a single item, or change equipment: the yes/no dialog.
            shopSel[1][0] = 1;
            shopDialog = 1;
            shopChoice = 0;
        } else {
            int columns = shopWin[0][1];
            boolean grid = columns > 1;
            moveShop(isUp(key) ? -columns : isDown2(key) ? columns : grid && isLeft(key) ? -1 : grid && isRight(key) ? 1 : 0);
        }
    }

    /** Scrolls the description ticker left, wrapping once the text has gone. */
    private void updateShop() {
        String text = subState[0] == 6 ? GameData.hint : GameData.hintText;
        tickerX -= 2;
        if (text != null && tickerX < -GameData2.fontSmall.stringWidth(text)) {
            tickerX = 176;
        }
    }

    private void renderShop() {
        if (subState[0] == 4) {
            canvas.drawEquipScreen(images, GameData.box, player.equipment, cells, frames, anims, shopSel[0], 0, null, shopWin[0], shopDialog, shopChoice, hud);
        } else if (subState[0] == 5) {
            canvas.drawSellScreen(images, shopPage, sellRow, GameData.inventory, cells, frames, anims, sellSel, sellWin, shopDialog, shopChoice, tickerX, hud);
        } else {
            canvas.drawPurchaseDialog(images, GameData.goods, cells, frames, anims, shopPage, shopSel, shopWin[0], shopDialog, tickerX, hud);
        }
    }

    // ================================================================ forge: 4/7 weapon processing, 4/8 necklace processing, 4/9 attribute upgrade

    /** The screen's list: weapons or necklaces (7-short records), or attribute items {id, -, bag offset}. */
    public short[] forgeList;
    /** The enchant pages' lists: the chosen weapon's sockets and the 5 enchant choices, {code, 0...}. */
    private short[] forgeSockets;
    private short[] forgeChoices;
    /** Per entry of forgeList, its box record; -1 for the equipped piece. */
    private int[] forgeRecord;
    /** Weapon processing: 0 upgrade, 1 enchant (reachable once GameData.state[87] > 0, set on the first visit). */
    private int forgeLevel;
    /** Per menu level its page; the cursor records [level][page] {value, -, index}; the windows by page. */
    private int[] forgePage = new int[2];
    private int[][][] forgeSel = new int[2][3][3];
    private int[][] forgeWin = new int[3][4];
    /** The dialog code, the '0' view and the yes/no choice (1 yes). */
    private int forgeResult;
    private int forgeMode;
    private int forgeConfirm;
    /** The cost row paid when the work in progress ends, and its count of trailing entries. */
    private int[] forgeCost;
    private int forgeTail;
    /** drawActionMenu takes its cursor unit from an Actor: this one shares the hud's units. */
    private Actor forgeCursor = new Actor();

    /** Opens a forge screen, 7, 8 or 9. */
    public void openForge(int screen) {
        if (upgradeTable == null) {
            Hashtable t = readSections("/data/forge.txt");
            upgradeTable = groups(t, "upgradeTable");
            enchantTable = groups(t, "enchantTable");
            craftRecipes = groups(t, "craftRecipes");
            enchantEffects = GameData.enchantNames;
        }
        GameData.portraitOffset = 57;
        forgeCursor.units = hud.units;
        setUnit(hud, 0, 0, 0, 0);
        setUnit(hud, 5, 2, 0, 0);
        setUnit(hud, 6, 3, 0, 0);
        forgeLevel = forgeResult = forgeMode = forgePage[0] = forgePage[1] = 0;
        for (int p = 0; p < 3; p++) {
            forgeSel[0][p][2] = forgeSel[1][p][2] = forgeWin[p][2] = 0;
            forgeWin[p][1] = forgeWin[p][3] = 3;
        }
        if (screen == 7 && GameData.state[87] == 0) {
            GameData.state[87] = 1;
            forgeResult = 4;
        }
        enter(4, screen);
        forgeBuild();
    }

    /** The list shown on a page: 0 forgeList, 1 the sockets, 2 the enchant choices. */
    private short[] forgeArray(int page) {
        return page == 0 ? forgeList : page == 1 ? forgeSockets : forgeChoices;
    }

    private int forgeStride() {
        return subState[0] == 9 ? 3 : 7;
    }

    /** The dialog code of the work in progress: 4 on the necklace screen, else 1. */
    private int forgeWork() {
        return subState[0] == 8 ? 4 : 1;
    }

    /** Builds the lists from the equipment, box and bag, and writes the cursor records' values. */
    private void forgeBuild() {
        int screen = subState[0];
        short[] list = new short[screen == 9 ? 15 : 7 * 25];
        forgeRecord = new int[25];
        int n = 0;
        if (screen == 9) {
            for (int id = 5; id <= 21; id += 4) {
                int offset = GameData.levelItem(id);
                if (offset >= 0) {
                    list[3 * n] = (short) id;
                    list[3 * n++ + 2] = (short) offset;
                }
            }
        } else {
            int cat = screen == 7 ? 0 : 2;
            short[] equipped = player.equipment[cat];
            if (equipped[0] >= 0) {
                System.arraycopy(equipped, 0, list, 0, 7);
                list[6] = 1;
                forgeRecord[n++] = -1;
            }
            for (int k = 0; k * 7 < GameData.box.length; k++) {
                if (GameData.box[7 * k + 1] > 0 && GameData.box[7 * k] / 100 == cat) {
                    System.arraycopy(GameData.box, 7 * k, list, 7 * n, 7);
                    forgeRecord[n++] = k;
                }
            }
        }
        forgeList = new short[n * forgeStride()];
        System.arraycopy(list, 0, forgeList, 0, forgeList.length);
        if (forgePage[1] > 0) {
            int w = forgeSel[1][0][2] * 7;
            forgeSockets = new short[7 * GameData.weaponTable[forgeList[w]][5]];
            for (int s = 0; s * 7 < forgeSockets.length; s++) {
                forgeSockets[7 * s] = forgeList[w + 3 + s];
            }
            int code = forgeSockets[7 * forgeSel[1][1][2]];
            forgeChoices = new short[7 * 5];
            for (int t = 0; t < 5; t++) {
                forgeChoices[7 * t] = (short) (t * 100 + (code / 100 == t ? code % 100 : 0) + 1);
            }
        }
        for (int p = 0; p <= forgePage[forgeLevel]; p++) {
            short[] shown = forgeArray(p);
            int[] sel = forgeSel[forgeLevel][p];
            sel[0] = shown.length > 0 ? shown[sel[2] * forgeStride()] : 0;
        }
    }

    private void forgeKey(int key) {
        int page = forgePage[forgeLevel];
        int[] sel = forgeSel[forgeLevel][page];
        int count = forgeArray(page).length / forgeStride();
        if (forgeResult == 99) {
            if (isLeft(key) || isRight(key)) {
                forgeConfirm = 1 - forgeConfirm;
            } else if (isConfirm(key) && forgeConfirm == 1) {
                forgeStart();
            } else if (isConfirm(key) || key == -7) {
                forgeResult = 0;
            }
        } else if (forgeResult > 0) {
            // A message closes on any key; the work in progress does not.
            if (forgeResult != forgeWork() || GameData.state[17] >= GameData.state[18]) {
                forgeResult = 0;
            }
        } else if ((isUp(key) || isDown2(key)) && count > 0) {
            int dir = isUp(key) ? -1 : 1;
            if (sel[2] + dir >= 0 && sel[2] + dir < count) {
                sel[2] += dir;
                forgeWin[page][2] = Math.max(0, Math.min(forgeWin[page][3] - 1, forgeWin[page][2] + dir));
            }
        } else if (key == 48) {
            forgeMode = 1 - forgeMode;
        } else if (key == -7) {
            if (page > 0) {
                forgePage[forgeLevel]--;
            } else {
                backToNpcMenu();
            }
        } else if (subState[0] == 7 && page == 0 && GameData.state[87] > 0 && (isLeft(key) || isRight(key))) {
            forgeLevel = 1 - forgeLevel;
            System.arraycopy(sel, 0, forgeSel[forgeLevel][0], 0, 3);
        } else if (isConfirm(key) && count > 0) {
            forgeChoose(sel[2]);
        }
        if (gameState[0] == 4 && subState[0] >= 7) {
            forgeBuild();
        }
    }

    /** '5' on entry i of the page: the next page, a refusal at the top level, or the work's checks. */
    private void forgeChoose(int i) {
        int screen = subState[0];
        int id = forgeList[forgeSel[forgeLevel][0][2] * forgeStride()];
        if (screen == 9) {
            int level = GameData.inventory[forgeList[3 * i + 2] + 2];
            if (GameData.upgradeInfo(id, level)[0] <= 0) {
                forgeResult = 5;
            } else {
                forgeStart();
            }
        } else if (screen == 8) {
            int[] recipe = craftRecipes[2][id - 200];
            if (GameData.levelOf(7 * i, forgeList) >= 10 && recipe[recipe.length - 3] == -1) {
                forgeResult = 6;
            } else {
                forgeStart();
            }
        } else if (forgeLevel == 0) {
            forgeResult = GameData.levelOf(7 * i, forgeList) >= 10 && upgradeTable[id][1][0] == -1 ? 5 : 99;
        } else if (forgePage[1] < 2) {
            int next = ++forgePage[1];
            forgeSel[1][next][2] = forgeWin[next][2] = 0;
        } else {
            int code = forgeChoices[7 * i];
            forgeResult = code % 100 > enchantTable[code / 100].length - 1 ? 4 : 99;
        }
        forgeConfirm = 1;
    }

    /** Checks the cost of the chosen work; when the bag and purse hold it, the progress bar starts. */
    private void forgeStart() {
        int screen = subState[0];
        int i = forgeSel[forgeLevel][0][2];
        int id = forgeList[i * forgeStride()];
        int noGold = 5;
        if (screen == 9) {
            forgeCost = GameData.upgradeCosts[id];
            forgeTail = 4;
            noGold = 3;
        } else if (screen == 8) {
            forgeCost = craftRecipes[2][id - 200];
            forgeTail = 3;
        } else if (forgeLevel == 0) {
            forgeCost = upgradeTable[id][0];
            forgeTail = 4;
            noGold = 3;
        } else {
            int code = forgeSel[1][2][0];
            forgeCost = enchantTable[code / 100][code % 100];
            forgeTail = 1;
        }
        if (!GameData.hasMaterials(forgeCost, forgeTail)) {
            forgeResult = screen == 9 ? 4 : 2;
        } else if (player.gold[0] < forgeCost[forgeCost.length - 1]) {
            forgeResult = noGold;
        } else {
            forgeResult = forgeWork();
            GameData.state[17] = GameData.state[19] = 0;
            GameData.state[18] = 20;
        }
    }

    /** The work's end: the cost is paid, then the level rises, the piece evolves, or the socket is filled, unless luck fails. */
    private void forgeFinish() {
        GameData.pay(forgeCost, forgeTail);
        int i = forgeSel[forgeLevel][0][2];
        if (subState[0] == 9) {
            if (GameData.random.nextInt(5) != 0) {
                GameData.inventory[GameData.levelItem(forgeList[3 * i]) + 2]++;
                GameData.recompute();
            } else {
                forgeResult = 2;
            }
        } else if (forgeLevel == 1) {
            if (GameData.random.nextInt(5) != 0) {
                GameData.setSocket(forgeRecord[i], forgeSel[1][1][2], forgeSel[1][2][0]);
            } else {
                forgeResult = 3;
            }
        } else {
            int id = forgeList[7 * i];
            int level = GameData.levelOf(7 * i, forgeList);
            GameData.setPiece(forgeRecord[i], id / 100, level < 10 ? id : id + 1, level < 10 ? level + 1 : 1);
        }
        forgeBuild();
    }

    private void updateForge() {
        if (forgeResult == forgeWork()) {
            GameData.state[19]++;
            if (GameData.state[17] < GameData.state[18] && ++GameData.state[17] >= GameData.state[18]) {
                forgeFinish();
            }
        }
    }

    private void renderForge() {
        int screen = subState[0];
        boolean choices = forgePage[forgeLevel] == 2;
        if (screen == 7) {
            canvas.drawUpgradePanel(images, forgeLevel, forgePage, choices ? forgeSockets : forgeList, choices ? forgeChoices : forgeSockets,
                    cells, frames, anims, null, forgeSel, forgeResult, forgeMode, forgeWin, forgeConfirm, hud);
        } else if (screen == 8) {
            canvas.drawActionMenu(images, 0, forgePage, forgeList, cells, frames, anims, null, forgeSel, forgeResult, forgeMode, forgeWin[0], forgeCursor);
        } else {
            canvas.drawAttributeUpgrade(images, 0, forgePage, forgeList, cells, frames, anims, null, forgeSel, forgeResult, forgeMode, forgeWin[0], hud);
        }
    }

    // ================================================================ tasks: 4/1 board, 4/2 detail, 4/3 equipment wizard, the result on the map

    private Hashtable taskData = readSections("/data/tasks.txt");
    private Hashtable taskText = readSections("/text/tasks.txt");
    /** The task giver's board, rows [0]: star levels 0..9, or -1 for "no emergency task". */
    private short[][] boardRows = rows(taskData, "board");
    /** Per star level, its sub-tasks {t}; at star level + 1, the sub-tasks done before it opens. */
    private int[][][] levelTasks = groups(taskData, "progress");
    private int[][][] levelUnlock = groups(taskData, "unlock");
    /** Per sub-task: {area map, 1 if forced}, objective (rank, count) pairs, reward triples, {money}. */
    private int[][][] tasks = groups(taskData, "tasks");
    /** Per star level, the titles of its sub-tasks. */
    private String[][] taskTitles;
    /** The board's cursor {-, -, row} and its hint box (1 shown) for a locked level. */
    private int[] boardIndex = new int[3];
    private int lockedHint;
    /** The detail's star level, its sub-task {index, -, index} and their done flags [k][0]. */
    private int taskLevel;
    private int[] subIndex = new int[3];
    private int[][] subDone;
    /** The sub-task shown in the detail, and the one accepted and run. */
    private int taskId;
    private int runningTask;
    /** The detail's dialog (0 none, 1 accept?, 99 change equipment?, 4 departing) and the yes/no choice (1 yes). */
    private int taskCall;
    private int taskChoice;
    /** The equipment wizard's steps: 2 the weapon, 3 the necklace. */
    private static final int[] WIZARD_STEPS = {2, 3};
    private int wizardStep;
    /** The step's box records, with their level inline, and where each is in the box. */
    private short[] wizardList = new short[7 * 27];
    private int[] wizardBox = new int[27];
    private int wizardCount;
    /** The wizard's cursor {-, -, index}, its grid {column, 9 columns, line, 1 row} and its dialog (2 or 3). */
    private int[] wizardSel = new int[3];
    private int[] wizardGrid = {0, 9, 0, 1};
    private int wizardDialog;
    /** The result's screen (0 none, 1 banner, 3 complete, 4 rewards) and the tick it began. */
    private int resultCode;
    private int resultStart;
    /** Frames the banner shows before it is letterboxed, and before 5 may skip it. */
    private static final int BANNER = 20;
    private static final int STAY = 15;

    /** Opens the task board (4/1); a star level whose conditions are met is marked open. */
    public void openTaskBoard() {
        String[] lines = strings(taskData, "titles");
        taskTitles = new String[lines.length][];
        for (int r = 0; r < lines.length; r++) {
            taskTitles[r] = GameData.splitLine(lines[r]);
            if (!levelLocked(r)) {
                GameData.taskFlags[r + 1] = 1;
            }
        }
        lockedHint = 0;
        enter(4, 1);
    }

    /** True while some of star level r's unlock conditions are unmet. */
    private boolean levelLocked(int r) {
        int[][] unlock = levelUnlock[r + 1];
        return unlock.length > 0 && GameData.countCompleted(unlock) < unlock.length;
    }

    private void taskKey(int key) {
        if (subState[0] == 1) {
            boardKey(key);
        } else if (subState[0] == 2) {
            taskDetailKey(key);
        } else {
            wizardKey(key);
        }
    }

    private void boardKey(int key) {
        int r = boardRows[0][boardIndex[2]];
        if (lockedHint > 0) {
            lockedHint = 0;
        } else if (isUp(key) || isDown2(key)) {
            boardIndex[2] = Math.max(0, Math.min(boardRows[0].length - 1, boardIndex[2] + (isUp(key) ? -1 : 1)));
        } else if (isConfirm(key) && r >= 0 && r < 100) {
            if (levelLocked(r)) {
                lockedHint = 1;
            } else {
                openDetail(r, 0);
            }
        } else if (key == -7 && GameData.state[43] <= 0) {
            backToNpcMenu();
        }
    }

    /** Shows sub-task s of star level r (4/2), its text from the first line. */
    private void openDetail(int r, int s) {
        int[][] subs = levelTasks[r];
        taskLevel = r;
        subIndex[0] = subIndex[2] = s;
        subDone = new int[subs.length][1];
        for (int k = 0; k < subs.length; k++) {
            subDone[k][0] = GameData.taskFlags[GameData.TASK_DONE + subs[k][0]];
        }
        taskId = subs[s][0];
        GameData.taskLines = strings(taskText, "" + taskId);
        GameData.state[24] = 0;
        GameData.state[25] = 5;
        GameData.state[76] = subs.length > 1 ? 0 : 1;
        setUnit(hud, 5, 2, 0, 0);
        setUnit(hud, 6, 3, 0, 0);
        taskCall = 0;
        enter(4, 2);
    }

    private void taskDetailKey(int key) {
        int count = levelTasks[taskLevel].length;
        if (taskCall == 0) {
            if ((isLeft(key) || isRight(key)) && count > 1) {
                openDetail(taskLevel, (subIndex[2] + (isLeft(key) ? count - 1 : 1)) % count);
            } else if (isUp(key) || isDown2(key)) {
                page(GameData.taskLines, isUp(key));
            } else if (isConfirm(key)) {
                taskCall = 1;
                taskChoice = 1;
            } else if (key == -7 && GameData.state[43] <= 0) {
                enter(4, 1);
            }
        } else if (taskCall != 4 && (isLeft(key) || isRight(key))) {
            taskChoice = 1 - taskChoice;
        } else if (taskCall != 4 && (isConfirm(key) || key == -7)) {
            boolean yes = isConfirm(key) && taskChoice == 1;
            if (taskCall == 1) {
                taskCall = yes ? 99 : 0;
            } else if (yes) {
                openWizard(0);
            } else {
                setOff();
            }
        }
    }

    /** Shows 任务出发! on the detail; the area loads a moment later. */
    private void setOff() {
        taskCall = 4;
        enter(4, 2);
    }

    /** Step s of the equipment wizard (4/3) lists the box's weapons or necklaces; after the last step, the departure. */
    private void openWizard(int s) {
        wizardStep = s;
        if (s >= WIZARD_STEPS.length) {
            setOff();
            return;
        }
        int category = WIZARD_STEPS[s] == 2 ? 0 : 2;
        wizardCount = 0;
        for (int i = 0; i < wizardList.length; i++) {
            wizardList[i] = 0;
        }
        for (int k = 0; k * 7 < GameData.box.length; k++) {
            if (GameData.box[k * 7 + 1] > 0 && GameData.box[k * 7] / 100 == category) {
                System.arraycopy(GameData.box, k * 7, wizardList, wizardCount * 7, 7);
                wizardList[wizardCount * 7 + 2] = (short) GameData.levelOf(k * 7, GameData.box);
                wizardList[wizardCount * 7 + 6] = 1;
                wizardBox[wizardCount++] = k;
            }
        }
        wizardSel[2] = wizardGrid[0] = 0;
        wizardDialog = 0;
        setUnit(hud, 0, 0, 17, 49);
        enter(4, 3);
    }

    private void wizardKey(int key) {
        int index = wizardSel[2];
        if (wizardDialog > 0) {
            if (isLeft(key) || isRight(key)) {
                taskChoice = 1 - taskChoice;
            } else if (isConfirm(key) && taskChoice == 1) {
                GameData.equip(wizardBox[index]);
                openWizard(wizardStep + 1);
            } else if (isConfirm(key) || key == -7) {
                wizardDialog = 0;
            }
        } else if (isLeft(key) || isRight(key) || isUp(key) || isDown2(key)) {
            index += isLeft(key) ? -1 : isRight(key) ? 1 : isUp(key) ? -9 : 9;
            wizardSel[2] = Math.max(0, Math.min(wizardCount - 1, index));
            wizardGrid[0] = wizardSel[2] % 9;
        } else if (isConfirm(key) && index < wizardCount) {
            wizardDialog = WIZARD_STEPS[wizardStep];
            taskChoice = 1;
        } else if (key == -7) {
            openWizard(wizardStep + 1);
        }
    }

    private void updateTask() {
        if (subState[0] == 2 && taskCall == 4 && tick >= 15) {
            depart();
        }
    }

    /** Accepts the sub-task: its objectives, its text for the status panel, the forced step (until done); then its area loads. */
    private void depart() {
        int[][] task = tasks[taskId];
        int n = task[1].length / 2;
        for (int k = 0; k <= n; k++) {
            int i = k * GameData.bagStride;
            GameData.bagItems[i] = k < n ? task[1][2 * k] : 0;
            GameData.bagItems[i + 1] = k < n ? task[1][2 * k + 1] : 0;
            GameData.bagItems[i + 2] = GameData.bagItems[i + 3] = 0;
        }
        GameData.questText = GameData.taskLines;
        GameData.state[43] = GameData.taskFlags[GameData.TASK_DONE + taskId] > 0 ? 0 : task[0][1];
        taskCall = 0;
        runningTask = taskId;
        mapIds[0] = task[0][0];
        enter(1, 0);
    }

    private void renderTask() {
        if (subState[0] == 1) {
            canvas.drawTaskList(images, 0, boardRows, levelTasks, levelUnlock, cells, frames, lockedHint, boardIndex);
        } else if (subState[0] == 2) {
            canvas.drawTaskDetail(images, taskLevel, taskLevel, subDone, taskTitles, cells, frames, anims, taskCall, taskChoice, subIndex, hud);
        } else {
            canvas.drawEquipPanel(images, wizardList, null, cells, frames, anims, wizardSel, wizardStep, WIZARD_STEPS, wizardGrid, wizardDialog, taskChoice, hud);
        }
    }

    /** The map calls it once the task's objectives are met: the result sequence starts over the map. */
    public void taskComplete() {
        GameData.rewardItems = tasks[runningTask][2];
        GameData.rewardMoney = tasks[runningTask][3][0];
        resultCode = 1;
        resultStart = tick;
    }

    /** True while the result sequence runs; the map then stands still and draws renderResult on top. */
    public boolean resultShowing() {
        return resultCode > 0;
    }

    /** The result's screen: the banner, letterboxed (2) after BANNER frames, until 5 moves on. */
    private int resultScreen() {
        return resultCode == 1 && tick - resultStart >= BANNER ? 2 : resultCode;
    }

    public void renderResult() {
        canvas.drawLevelResult(images, tick, null, cells, frames, resultScreen(), 0, tick - resultStart - BANNER, 0, STAY, false);
    }

    /** A key pressed on the map while the result sequence runs: 5 skips the banner (after STAY), shows the rewards, returns to the village. */
    public void resultKey(int key) {
        int screen = resultScreen();
        if (isConfirm(key) && (screen > 2 || (screen == 2 && tick - resultStart - BANNER >= STAY))) {
            resultCode = screen == 4 ? 0 : screen + 1;
            if (screen == 3) {
                reward();
            } else if (screen == 4) {
                backToVillage();
            }
        }
    }

    /** The rewards go to the bag and the purse; the sub-task counts as done, its objectives clear, and the game saves. */
    private void reward() {
        int[] items = GameData.rewardItems;
        for (int i = 0; i < items.length; i += 3) {
            GameData.addItem(items[i], items[i + 1], items[i + 2]);
        }
        player.gold[0] += GameData.rewardMoney;
        GameData.taskFlags[GameData.TASK_DONE + runningTask] = 1;
        GameData.bagItems[0] = 0;
        GameData.questText = null;
        GameData.state[43] = 0;
        saveGame();
    }

    // ---------------------------------------------------------------- the saved game

    private static final String SAVE = "save";

    public boolean hasSave() {
        return readRecord(SAVE) != null;
    }

    public void deleteSave() {
        try {
            RecordStore.deleteRecordStore(SAVE);
        } catch (Exception e) {
        }
    }

    /** Saves the map, the player, the bag and the story. */
    public void saveGame() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(mapIds[0]);
            out.writeInt(storyFlag);
            out.writeInt(runningTask);
            GameData.save(out);
            writeRecord(SAVE, bytes.toByteArray());
        } catch (Exception e) {
        }
    }

    /** Loads the saved game and enters its map. */
    public void loadGame() {
        try {
            DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(readRecord(SAVE)));
            GameData.reset();
            mapIds[0] = in.readInt();
            storyFlag = in.readInt();
            runningTask = in.readInt();
            GameData.load(in);
            GameData.questText = GameData.bagItems[0] >= 5 ? strings(taskText, "" + runningTask) : null;
            enter(1, 0);
        } catch (Exception e) {
        }
    }

    public static byte[] readRecord(String name) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, false);
            try {
                return store.getNumRecords() > 0 ? store.getRecord(1) : null;
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            return null;
        }
    }

    public static void writeRecord(String name, byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(name, true);
            try {
                if (store.getNumRecords() > 0) {
                    store.setRecord(1, data, 0, data.length);
                } else {
                    store.addRecord(data, 0, data.length);
                }
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
        }
    }

    // ---------------------------------------------------------------- drawing helpers

    /** Prepares the cutscene's rows and images while cutsceneActive, else releases them. */
    public void refreshCutscene() {
        if (cutsceneActive) {
            Hashtable text = mapText();
            int[][][] rows = groups(text, "cutscene");
            cutscene = new int[rows.length][];
            for (int i = 0; i < rows.length; i++) {
                cutscene[i] = rows[i][0];
            }
            portraitX = ints(text, "cutX");
            emoteIds = ints(text, "emotes");
            portraits = new Image[6];
            for (int i = 0; i < portraits.length; i++) {
                portraits[i] = image("/cut/p" + i + ".png");
            }
            cutsceneBackground = image("/cut/bg.png");
            emoteImage = image("/cut/emote.png");
            effectImage = image("/cut/effect.png");
        } else {
            cutscene = null;
            portraitX = null;
            emoteIds = null;
            portraits = null;
            cutsceneBackground = emoteImage = effectImage = null;
            cutsceneStep = 0;
        }
    }

    /** The room's sky, its tile layers seen by the camera (world y up) and, when objects, its decorations. */
    public void drawMap(TileMap map, int[] camera, Image[] tiles, int w, int h, int offX, int offY, Graphics g, boolean objects) {
        g.setClip(offX, offY, w, h);
        g.setColor(sky);
        g.fillRect(offX, offY, w, h);
        for (int l = 0; l < map.layers.length; l++) {
            for (int r = camera[1] >> 4; r <= (camera[1] + h) >> 4 && r < map.height; r++) {
                for (int c = camera[0] >> 4; c <= (camera[0] + w) >> 4 && c < map.width; c++) {
                    if (map.layers[l][r][c] >= 0) {
                        g.drawImage(tiles[map.layers[l][r][c]], offX + c * 16 - camera[0], offY + h - (r * 16 + 16 - camera[1]), Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        if (objects) {
            canvas.drawMapObjects(map.objects, tiles, camera[0], camera[1], objectCells, g, w, h);
        }
    }

    public Hero getActor(Actor[] list, int slot) {
        return list != null && slot >= 0 && slot < list.length && list[slot] instanceof Hero ? (Hero) list[slot] : null;
    }

    public int attackOf(int offset, short[] records) {
        return GameData.attackValue(offset, records, 1);
    }

    /** The attack of a record's weapon at level 1, the level a weapon has once it evolves. */
    public int upgradedAttackOf(int offset, short[] record) {
        return GameData.weaponTable[record[offset]][6] + GameData.weaponTable[record[offset]][7];
    }

    /** Shows unit n of a Hud with an animation of the HUD set 45. */
    public static void setUnit(Hud owner, int n, int anim, int x, int y) {
        int[] unit = owner.units[n];
        unit[0] = 45;
        unit[1] = anim;
        unit[2] = 0;
        unit[3] = 0;
        unit[5] = x;
        unit[6] = y;
        unit[8] = 1;
    }

    /** Steps every visible unit's animation; [3] counts the frames of the current step. */
    private void animate(Hud owner) {
        for (int n = 0; n < owner.units.length; n++) {
            int[] unit = owner.units[n];
            short[][] anim = unit[8] == 1 && anims[unit[0]] != null ? anims[unit[0]][unit[1]] : null;
            if (anim != null && anim.length > 0 && ++unit[3] >= anim[unit[2] % anim.length][0]) {
                unit[3] = 0;
                unit[2] = (unit[2] + 1) % anim.length;
            }
        }
    }

    // ---------------------------------------------------------------- resources

    /** An image of the game, or null when there is none. */
    public static Image image(String path) {
        try {
            InputStream in = MainCanvas.getResource(Assets.class, path);
            return in == null ? null : Image.createImage(in);
        } catch (Exception e) {
            return null;
        }
    }

    /** The non-blank, non-comment lines of a text resource; an empty array when it is missing. */
    public static String[] readLines(String path) {
        Vector lines = new Vector();
        try {
            InputStream in = MainCanvas.getResource(Assets.class, path);
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[512];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                String text = new String(bytes.toByteArray(), "UTF-8");
                int start = 0;
                while (start < text.length()) {
                    int end = text.indexOf('\n', start);
                    if (end < 0) {
                        end = text.length();
                    }
                    String line = text.substring(start, end);
                    int comment = line.indexOf('#');
                    line = (comment >= 0 ? line.substring(0, comment) : line).trim();
                    if (line.length() > 0) {
                        lines.addElement(line);
                    }
                    start = end + 1;
                }
            }
        } catch (Exception e) {
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** The sections of a table resource: "[name]" lines open a section, each other line is an entry. */
    public static Hashtable readSections(String path) {
        Hashtable sections = new Hashtable();
        String[] lines = readLines(path);
        Vector section = null;
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("[") && lines[i].endsWith("]")) {
                section = new Vector();
                sections.put(lines[i].substring(1, lines[i].length() - 1), section);
            } else if (section != null) {
                section.addElement(lines[i].equals("-") ? "" : lines[i]);
            }
        }
        return sections;
    }

    /** A section's entries as text. */
    public static String[] strings(Hashtable sections, String name) {
        Vector section = (Vector) sections.get(name);
        String[] result = new String[section == null ? 0 : section.size()];
        if (section != null) {
            section.copyInto(result);
        }
        return result;
    }

    /** The numbers of a text, in order. */
    public static int[] numbers(String text) {
        Vector values = new Vector();
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '-' || (c >= '0' && c <= '9')) {
                int end = i + 1;
                while (end < text.length() && text.charAt(end) != ' ' && text.charAt(end) != '|' && text.charAt(end) != '\t') {
                    end++;
                }
                String number = text.substring(i, end);
                boolean negative = number.startsWith("-");
                String digits = negative ? number.substring(1) : number;
                int value = digits.startsWith("0x") ? Integer.parseInt(digits.substring(2), 16) : Integer.parseInt(digits);
                values.addElement(new Integer(negative ? -value : value));
                i = end;
            } else {
                i++;
            }
        }
        int[] result = new int[values.size()];
        for (int k = 0; k < result.length; k++) {
            result[k] = ((Integer) values.elementAt(k)).intValue();
        }
        return result;
    }

    /** All the numbers of a section, entry after entry. */
    public static int[] ints(Hashtable sections, String name) {
        String[] entries = strings(sections, name);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < entries.length; i++) {
            all.append(entries[i]).append(' ');
        }
        return numbers(all.toString());
    }

    /** A section's entries, each split at '|' into groups of numbers. */
    public static int[][][] groups(Hashtable sections, String name) {
        String[] entries = strings(sections, name);
        int[][][] result = new int[entries.length][][];
        for (int i = 0; i < entries.length; i++) {
            String[] parts = GameData.splitLine(entries[i]);
            result[i] = new int[parts.length][];
            for (int k = 0; k < parts.length; k++) {
                result[i][k] = numbers(parts[k]);
            }
        }
        return result;
    }

    /** A section's entries as rows of shorts. */
    public static short[][] rows(Hashtable sections, String name) {
        String[] entries = strings(sections, name);
        short[][] result = new short[entries.length][];
        for (int i = 0; i < entries.length; i++) {
            result[i] = toShorts(numbers(entries[i]));
        }
        return result;
    }

    public static short[] toShorts(int[] values) {
        short[] result = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (short) values[i];
        }
        return result;
    }

    /** Reads sprite set /sprite/N.txt and its images /sprite/N_i.png, when the set exists. */
    private void loadSprites(int set) {
        Hashtable sections = readSections("/sprite/" + set + ".txt");
        if (sections.isEmpty()) {
            return;
        }
        int count = ints(sections, "images")[0];
        images[set] = new Image[count];
        for (int i = 0; i < count; i++) {
            images[set][i] = image("/sprite/" + set + "_" + i + ".png");
        }
        cells[set] = rows(sections, "cells");
        frames[set] = toShorts(groups(sections, "frames"));
        anims[set] = toShorts(groups(sections, "anims"));
    }

    private static short[][][] toShorts(int[][][] groups) {
        short[][][] result = new short[groups.length][][];
        for (int i = 0; i < groups.length; i++) {
            result[i] = new short[groups[i].length][];
            for (int k = 0; k < groups[i].length; k++) {
                result[i][k] = toShorts(groups[i][k]);
            }
        }
        return result;
    }
}
