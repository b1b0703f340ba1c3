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
    public static Image[] overlay;
    public static Image[] overlays;
    /** [0] the task-list arrow, [1] the menu arrow. */
    public static Image[] cursors;
    /** The player; hero and gameData are the same object. */
    public static GameData player;
    public static GameData hero;
    public static GameData gameData;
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
    public TileMap mapData;
    /** {x, y} of the camera's bottom-left corner in the world (y up). */
    public int[] camera = new int[2];
    public Image[] tileImages;

    // ---- other names of GameData's tables and of the player's bag
    public String[] traitNames = GameData.weaponTraits;
    public String[] weaponTraits = GameData.weaponTraits;
    public int[][] elementColors = GameData.enchantColors;
    public int[][] gemColors = GameData.enchantColors;
    public int[][] equipColors = GameData.itemColors;
    public int[][] itemColors = GameData.itemColors;
    public String[][] equipNames = GameData.equipNames;
    public String[][] weaponNames = GameData.equipNames;
    public int[][][] equipStats = GameData.armorStats;
    public short[][] itemCounts = GameData.weaponTable;
    public int[] materialInfo = GameData.itemTable;
    public int[] attrTable = GameData.itemTable;
    public short[] inventory = GameData.inventory;
    public short[] playerItems = GameData.inventory;
    public int[] gameVars = GameData.state;
    public int[] counters = GameData.state;

    // ---- the forge's tables
    /** Weapon upgrade rows by weapon id: [0] the level-up cost, [1][0] != -1 when it evolves. */
    public int[][][] upgradeTable;
    public int[][][] craftRecipes;
    public int[][][] enchantTable;
    public String[][] enchantEffects;
    public int[][] materialIndices;
    /** The upgrade screen's lists of 7-short records: weapons, and the chosen weapon's sockets. */
    public short[] equipData;
    public short[] weaponStats;
    public short[] upgradeStats;
    /** The equipment box's levels: {id, count, level} per box record, whose field 2 is the offset. */
    public static short[] levelTable = new short[3 * 32];
    public static short[] tierTable = levelTable;
    public static short[] unitStats = levelTable;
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
        backgrounds = overlay = overlays = new Image[] {image("/bg0.png"), image("/bg1.png"), image("/bg2.png")};
        cursors = new Image[] {image("/cursor0.png"), image("/cursor1.png")};
        logoImage = image("/logo.png");
        GameData.splashImage = image("/splash.png");
        GameData.splashFooter = image("/footer.png");
        units = new Hud();
        units.units = new int[7][13];
        hud.units = new int[7][13];
        setUnit(units, 4, 4, 28, 163);
        setUnit(units, 5, 5, 132, 163);
        player = hero = gameData = new GameData();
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
            int perPage = GameData.state[25];
            int last = (GameData.scrollLines.length - 1) / perPage * perPage;
            int line = GameData.state[24] + (isUp(key) ? -perPage : perPage);
            GameData.state[24] = Math.max(0, Math.min(last, line));
        } else if (screen == 3 && (isLeft(key) || isRight(key))) {
            Util.setFlag((byte) 1, Util.flag((byte) 1) + (isLeft(key) ? -1 : 1));
        } else if (key == -7 || (screen != 3 && isConfirm(key))) {
            enter(returnState, 0);
        }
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
                canvas.paintDialog(48, logoImage);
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
            int[] sizes = ints(text, "sizes");
            roomSizes = new byte[sizes.length];
            for (int i = 0; i < sizes.length; i++) {
                roomSizes[i] = (byte) sizes[i];
            }
            int n = mapLines.length - 1;
            roomMaps = new TileMap[n];
            roomList = new short[3 * n];
            roomDoors = new short[n][];
            roomTypes = new short[n];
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
            a.imageSet = a.spriteSet = 5;
            a.animation[0] = (byte) (rank - 56);
        } else {
            a.imageSet = a.spriteSet = kinds[rank][1];
            a.hp[0] = a.hp[1] = kinds[rank][2];
            a.facing = 2;
        }
        return a;
    }

    /** The last loading step: the hero at the map's start, unarmed in the village, then 7/18. */
    private void startMap() {
        int[] head = mapLines[0][0];
        GameData p = player;
        p.imageSet = p.spriteSet = 0;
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
        canvas.paused = false;
        setUnit(hud, 1, 1, -2, 11);
        setUnit(hud, 2, 1, 1, 11);
        setUnit(hud, 3, 1, -35, 10);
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
        short[][] steps = anims[a.imageSet][anim];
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

    private void updateMap() {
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

    /** Walks, jumps, goes through doors, charges and strikes, counts down the hero's timers. */
    private void updateHero() {
        GameData p = player;
        int dx = 0;
        if (isDown(52) || isDown(-3)) {
            dx = -SPEED;
            p.facing = 2;
        } else if (isDown(54) || isDown(-4)) {
            dx = SPEED;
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
            p.bars[10] = Math.min(fullCharge(), p.bars[10] + 2);
        } else if (chargeKey != 0) {
            chargeKey = 0;
            strike();
        }
        if (p.status[GameData.POISON] > 0 && --p.status[GameData.POISON] % 15 == 0) {
            p.hp[0] = (short) Math.max(0, p.hp[0] - 1);
        }
        attackTimer = Math.max(0, attackTimer - 1);
        invulnerable = Math.max(0, invulnerable - 1);
        GameData.state[67] = Math.max(0, GameData.state[67] - 1);
        GameData.state[68] = Math.max(0, GameData.state[68] - 1);
        // GameData.state hides Actor.state, the hero's state that drawCharacter reads.
        int state = invulnerable > 14 ? 4 : attackTimer > 0 ? 3 : !onGround ? 2 : dx != 0 ? 1 : 0;
        ((Actor) p).state = state;
        step(p, state);
    }

    /** The charge that fills the weapon's gauge: bars[11] pixels of the HUD's 135-pixel track. */
    private int fullCharge() {
        return player.bars[11] * 100 / 135;
    }

    /** The hero's blow: the charged weapon's damage to every monster in the box in front of him. */
    private void strike() {
        GameData p = player;
        int damage = GameData.hitDamage(p.bars[10], fullCharge());
        p.bars[10] = 0;
        attackTimer = 6;
        int x = p.facing == 2 ? p.posX - HALF - 24 : p.posX + HALF;
        for (int i = 0; i < actors.length; i++) {
            Hero a = (Hero) actors[i];
            if (a.active && a.rank < 56 && touches(a, x, p.posY, 24, TALL)) {
                a.hp[0] = (short) Math.max(0, a.hp[0] - damage);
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
            player.hp[0] = (short) Math.min(player.hp[1], player.hp[0] + POTION);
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
        for (int n = 0; n < 3; n++) {
            slotCounts[n] = GameData.attrValue(SLOT_ITEMS[n], GameData.inventory);
            hud.units[n + 1][8] = slotCounts[n] > 0 ? 1 : 0;
        }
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

    /** Loads the village map with the hero restored; a task under way is dropped. */
    public void backToVillage() {
        player.hp[0] = player.hp[1];
        player.status[GameData.POISON] = 0;
        GameData.bagItems[0] = 0;
        GameData.questText = null;
        mapIds[0] = 0;
        enter(1, 0);
    }

    // ================================================================ in-game menu (2), status panel, NPCs (4/0)

    /** Opens an NPC's dialogue (4/0); the map calls it when 5 is pressed next to NPC 56..61. */
    public void talkTo(int npc) {
    }

    /** Opens the in-game menu (2/0); the map calls it on the right soft key. */
    public void openMenu() {
    }

    /** Returns from a job screen to the current NPC's service menu. */
    public void backToNpcMenu() {
    }

    private void menuKey(int key) {
    }

    private void renderMenu() {
    }

    private void npcKey(int key) {
    }

    private void renderNpc() {
    }

    // ================================================================ shop and equipment: 4/4 change equipment, 4/5 sell, 4/6 buy

    /** Opens a shop screen, 4, 5 or 6. */
    public void openShop(int screen) {
    }

    private void shopKey(int key) {
    }

    private void updateShop() {
    }

    private void renderShop() {
    }

    // ================================================================ forge: 4/7 weapon processing, 4/8 necklace processing, 4/9 attribute upgrade

    /** Opens a forge screen, 7, 8 or 9. */
    public void openForge(int screen) {
    }

    private void forgeKey(int key) {
    }

    private void updateForge() {
    }

    private void renderForge() {
    }

    // ================================================================ tasks: 4/1 board, 4/2 detail, 4/3 equipment wizard, the result on the map

    public void openTaskBoard() {
    }

    private void taskKey(int key) {
    }

    private void updateTask() {
    }

    private void renderTask() {
    }

    /** The map calls it once the task's objectives are met: the result sequence starts over the map. */
    public void taskComplete() {
    }

    /** True while the result sequence runs; the map then stands still and draws renderResult on top. */
    public boolean resultShowing() {
        return false;
    }

    public void renderResult() {
    }

    /** A key pressed on the map while the result sequence runs. */
    public void resultKey(int key) {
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
            GameData.load(in);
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

    public int[] frameOffset(short[] cell, short[] part) {
        return GameData.partOffset(cell, part);
    }

    public int[] frameSize(short[] cell, short[] part, boolean raw) {
        return GameData.partSize(cell, part, raw);
    }

    public int[][] frameMatrix(short[] part) {
        return GameData.partMatrix(part);
    }

    public int[][] multiplyMatrix(int[][] a, int[][] b) {
        return GameData.multiply(a, b);
    }

    public int matrixToTransform(int[][] m) {
        return GameData.orientation(m);
    }

    public int attackOf(int offset, short[] records) {
        return GameData.attackValue(offset, records, 1);
    }

    public int upgradedAttackOf(int offset, short[] record) {
        return GameData.calcAttack(offset, record, 1);
    }

    public int countItem(int itemId, short[] bag) {
        return GameData.attrValue(itemId, bag);
    }

    public int countOf(int itemId, short[] bag) {
        return GameData.attrValue(itemId, bag);
    }

    public int defenseBonus(int index, int level) {
        return GameData.defenseBonus(index, level);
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
            Vector parts = new Vector();
            int start = 0;
            while (start <= entries[i].length() && entries[i].length() > 0) {
                int end = entries[i].indexOf('|', start);
                if (end < 0) {
                    end = entries[i].length();
                }
                parts.addElement(numbers(entries[i].substring(start, end)));
                start = end + 1;
            }
            result[i] = new int[parts.size()][];
            parts.copyInto(result[i]);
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
