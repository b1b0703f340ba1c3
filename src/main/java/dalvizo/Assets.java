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

    /** State 1: loads the map mapIds[0], places the hero and its actors, then enters 7/18. */
    private void updateLoading() {
    }

    private void renderLoading() {
    }

    private void updateMap() {
    }

    private void mapKey(int key) {
    }

    private void renderMap() {
    }

    /** Loads the village map with the hero restored. */
    public void backToVillage() {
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

    /** The screen's list: weapons or necklaces (7-short records), or attribute items {id, -, bag offset}. */
    private short[] forgeList;
    /** The enchant pages' lists: the chosen weapon's sockets and the 5 enchant choices, {code, 0...}. */
    private short[] forgeSockets;
    private short[] forgeChoices;
    /** Per entry of forgeList, its box record; -1 for the equipped piece. */
    private int[] forgeRecord;
    /** Weapon processing: 0 upgrade, 1 enchant (reachable once counters[87] > 0, set on the first visit). */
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
        if (screen == 7 && counters[87] == 0) {
            counters[87] = 1;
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
        equipData = weaponStats = forgeList;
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
            if (forgeResult != forgeWork() || counters[17] >= counters[18]) {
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
        } else if (subState[0] == 7 && page == 0 && counters[87] > 0 && (isLeft(key) || isRight(key))) {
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
            int level = GameData.levels[forgeList[3 * i + 2] + 2];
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
            counters[17] = counters[19] = 0;
            counters[18] = 20;
        }
    }

    /** The work's end: the cost is paid, then the level rises, the piece evolves, or the socket is filled, unless luck fails. */
    private void forgeFinish() {
        GameData.pay(forgeCost, forgeTail);
        int i = forgeSel[forgeLevel][0][2];
        if (subState[0] == 9) {
            if (GameData.random.nextInt(5) != 0) {
                GameData.levels[forgeList[3 * i + 2] + 2]++;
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
            counters[19]++;
            if (counters[17] < counters[18] && ++counters[17] >= counters[18]) {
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

    public void refreshCutscene() {
    }

    public void drawMap(TileMap map, int[] camera, Image[] tiles, int w, int h, int offX, int offY, Graphics g, boolean objects) {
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

    /** The attack of a record's weapon at level 1, the level a weapon has once it evolves. */
    public int upgradedAttackOf(int offset, short[] record) {
        return GameData.weaponTable[record[offset]][6] + GameData.weaponTable[record[offset]][7];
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
