package game;

import dalvizo.Assets;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/** The player, and the game's static tables and rules. */
public class GameData extends Hero {
    // ---- the player
    /** [18] != 0: unarmed (in the village). */
    public int[] status = new int[20];
    public int[] gold = new int[1];
    /** [10] the charge 0..100, [11] the charge gauge's outline width. */
    public int[] bars = new int[12];
    /** Equipped records by category: [0] the weapon, [2] the necklace (7 shorts each, level inline). */
    public short[][] equipment = new short[5][7];
    /** [0] attack, [1] attack from the strength level, charms and sets, [2] + [3] defence, [4] ice, [5] fire resistance. */
    public short[] stats = new short[6];
    public short[] baseAttack = new short[1];

    // ---- global variables: [4] highlight colour, [17]..[19] progress, [24]/[25] text paging,
    // [43] a forced story step, [67]/[68] hit flashes, [76] task arrows, [87] enchant page
    public static int[] state = new int[100];

    private static Hashtable items = Assets.readSections("/data/items.txt");
    private static Hashtable equip = Assets.readSections("/data/equip.txt");
    private static Hashtable texts2 = Assets.readSections("/data/texts.txt");

    // ---- bag and items
    /** 5 ints per item id: -, icon cell of set 46, box colour, a charm's bonus, price (negative: per level). */
    public static int[] itemTable = Assets.ints(items, "itemTable");
    /** The bag: {item id, count, level} triples, the filled slots first; a count of 0 is an empty slot. */
    public static short[] inventory = new short[3 * 48];
    public static short[] itemSlots = new short[inventory.length / 3];
    /**
     * The equipment box: 7-short records {id, count, level offset, socket, socket, socket, 0}; a
     * count of 0 is an empty record. Record k's {id, count, level} is at Assets.levelTable[3k].
     */
    public static short[] box = new short[7 * 24];

    // ---- equipment: id = category * 100 + index
    /** [category][index * 3 + {0 icon, 1 box colour, 2 name colour}] */
    public static int[][] itemColors = perCategory(equip, "itemColors");
    public static String[][] equipNames = new String[5][];
    /** Per weapon: first part frame, gauge segments red/yellow/green/blue, sockets, attack, attack per level, element. */
    public static short[][] weaponTable = Assets.rows(equip, "weaponTable");
    /** [category][index] = {defence, fire resistance, ice resistance}. */
    public static int[][][] armorStats = new int[5][][];
    public static String[] weaponTraits = Assets.strings(equip, "weaponTraits");
    public static String[] armorTraits = Assets.strings(equip, "armorTraits");
    /** [type][level - 1] */
    public static int[][] enchantColors = perCategory(equip, "enchantColors");
    public static String[][] enchantNames = new String[5][];
    public static String[] setNames = Assets.strings(equip, "setNames");
    public static String[][] setBonusTexts = split(Assets.strings(equip, "setBonusTexts"));
    /** Per set effect: {attack, defence} it adds. */
    public static short[][] setBonusValues = Assets.rows(equip, "setBonusValues");

    // ---- attribute upgrade
    public static String[][] attrNames = new String[33][];
    /** Per attribute item: (material, count) pairs, then three values and the gold. */
    public static int[][] upgradeCosts = new int[33][];

    // ---- texts and UI
    public static String[][][][] texts = new String[2][11][1][1];
    public static String hint;
    public static String hintText;
    public static String[] scrollLines;
    public static String[] taskLines;
    public static String[] questText;
    public static short[] menuOrder = Assets.toShorts(Assets.ints(texts2, "menuOrder"));
    /** The NPC being served, 56..61. */
    public static int portraitOffset = 56;

    // ---- HUD, quest, reward, map, splash
    /** The task's objectives: {enemy, needed, -, killed} records, then an id below 5. */
    public static int[] bagItems = new int[16];
    public static int bagStride = 4;
    /** Enemy names by rank. */
    public static String[] bagNames = Assets.strings(texts2, "bagNames");
    public static int[] rewardItems = new int[9];
    public static int rewardMoney;
    public static int[] taskFlags = new int[64];
    public static int areaIndex;
    public static int mapScaleX = 176;
    public static int mapScaleY = 208;
    public static Image splashImage;
    public static Image splashFooter;

    static {
        String[] names = Assets.strings(equip, "equipNames");
        for (int c = 0; c < 5; c++) {
            equipNames[c] = splitLine(c < names.length ? names[c] : "");
            enchantNames[c] = new String[0];
            armorStats[c] = new int[0][];
        }
        int[][][] armor = Assets.groups(equip, "armorStats");
        for (int c = 0; c < armor.length && c < 5; c++) {
            armorStats[c] = armor[c].length == 1 && armor[c][0].length == 0 ? new int[0][] : armor[c];
        }
        String[] enchants = Assets.strings(equip, "enchantNames");
        for (int t = 0; t < enchants.length && t < 5; t++) {
            enchantNames[t] = splitLine(enchants[t]);
        }
        String[] attrs = Assets.strings(equip, "attrNames");
        int[][][] costs = Assets.groups(equip, "upgradeCosts");
        for (int i = 0; i < attrs.length; i++) {
            String[] row = splitLine(attrs[i]);
            int id = Integer.parseInt(row[0]);
            attrNames[id] = new String[] {row[1], row[2]};
            upgradeCosts[id] = costs[i][0];
        }
        String[] titles = Assets.strings(texts2, "titles");
        for (int k = 0; k < titles.length && k < 11; k++) {
            texts[1][k][0][0] = titles[k];
        }
    }

    private static int[][] perCategory(Hashtable sections, String name) {
        int[][][] rows = Assets.groups(sections, name);
        int[][] result = new int[5][];
        for (int c = 0; c < 5; c++) {
            result[c] = c < rows.length && rows[c].length > 0 ? rows[c][0] : new int[0];
        }
        return result;
    }

    /** Splits a line at '|' into trimmed texts. */
    public static String[] splitLine(String line) {
        java.util.Vector parts = new java.util.Vector();
        int start = 0;
        while (line.length() > 0 && start <= line.length()) {
            int end = line.indexOf('|', start);
            if (end < 0) {
                end = line.length();
            }
            parts.addElement(line.substring(start, end).trim());
            start = end + 1;
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    private static String[][] split(String[] lines) {
        String[][] result = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            result[i] = splitLine(lines[i]);
        }
        return result;
    }

    // ---------------------------------------------------------------- the player

    /** A new game's player and data. */
    public static void reset() {
        GameData p = Assets.player;
        for (int i = 0; i < state.length; i++) {
            state[i] = 0;
        }
        for (int i = 0; i < taskFlags.length; i++) {
            taskFlags[i] = 0;
        }
        for (int i = 0; i < inventory.length; i++) {
            inventory[i] = 0;
        }
        addItem(41, 3, 0);
        addItem(58, 2, 0);
        addItem(62, 1, 0);
        for (int i = 0; i < box.length; i++) {
            box[i] = 0;
        }
        for (int i = 0; i < Assets.levelTable.length; i++) {
            Assets.levelTable[i] = 0;
        }
        for (int c = 0; c < p.equipment.length; c++) {
            p.equipment[c][0] = -1;
            for (int k = 1; k < 7; k++) {
                p.equipment[c][k] = 0;
            }
        }
        p.equipment[0][0] = 0;
        p.equipment[2][0] = 200;
        p.equipment[0][1] = p.equipment[2][1] = 1;
        p.equipment[0][6] = p.equipment[2][6] = 1;
        p.gold[0] = 500;
        p.weapon = 0;
        itemBox = new short[itemBox.length];
        boxAdd(3, 1);
        boxAdd(201, 0);
        questText = null;
        bagItems[0] = 0;
        state[25] = 5;
        recompute();
        p.hp[0] = p.hp[1];
    }

    /** The player's stats from the equipment. */
    public static void recompute() {
        GameData p = Assets.player;
        p.weapon = Math.max(0, p.equipment[0][0]);
        p.baseAttack[0] = weaponTable.length > p.weapon ? weaponTable[p.weapon][6] : 0;
        p.stats[0] = (short) attackValue(0, p.equipment[0], 1);
        short[] necklace = p.equipment[2];
        int[] armor = necklace[0] >= 200 && necklace[0] - 200 < armorStats[2].length ? armorStats[2][necklace[0] - 200] : new int[3];
        p.stats[2] = (short) (armor[0] + defenseBonus(necklace[0] - 200, necklace[2]));
        int[] sets = equippedSlots();
        int setAttack = 0;
        int setDefence = 0;
        for (int e = 0; e < sets.length; e++) {
            if (sets[e] >= 0) {
                setAttack += setBonusValues[e][0];
                setDefence += setBonusValues[e][1];
            }
        }
        p.stats[1] = (short) (attrBonus(5) + setAttack);
        p.stats[3] = (short) (attrBonus(9) + setDefence);
        p.stats[4] = (short) (armor[2] + attrBonus(21));
        p.stats[5] = (short) (armor[1] + attrBonus(17));
        p.hp[1] = (short) (100 + attrBonus(13));
        p.bars[11] = 0;
        for (int segment = 1; segment <= 4 && p.weapon < weaponTable.length && weaponTable[p.weapon][segment] > 0; segment++) {
            p.bars[11] += 10 * weaponTable[p.weapon][segment];
        }
    }

    public static void save(DataOutputStream out) throws IOException {
        GameData p = Assets.player;
        out.writeInt(p.gold[0]);
        out.writeShort(p.hp[0]);
        writeShorts(out, inventory);
        writeShorts(out, box);
        writeShorts(out, itemBox);
        writeShorts(out, Assets.levelTable);
        for (int c = 0; c < p.equipment.length; c++) {
            writeShorts(out, p.equipment[c]);
        }
        for (int i = 0; i < state.length; i++) {
            out.writeInt(state[i]);
        }
        for (int i = 0; i < taskFlags.length; i++) {
            out.writeInt(taskFlags[i]);
        }
        for (int i = 0; i < bagItems.length; i++) {
            out.writeInt(bagItems[i]);
        }
    }

    public static void load(DataInputStream in) throws IOException {
        GameData p = Assets.player;
        p.gold[0] = in.readInt();
        short hp = in.readShort();
        readShorts(in, inventory);
        readShorts(in, box);
        readShorts(in, itemBox);
        readShorts(in, Assets.levelTable);
        for (int c = 0; c < p.equipment.length; c++) {
            readShorts(in, p.equipment[c]);
        }
        for (int i = 0; i < state.length; i++) {
            state[i] = in.readInt();
        }
        for (int i = 0; i < taskFlags.length; i++) {
            taskFlags[i] = in.readInt();
        }
        for (int i = 0; i < bagItems.length; i++) {
            bagItems[i] = in.readInt();
        }
        recompute();
        p.hp[0] = hp;
    }

    private static void writeShorts(DataOutputStream out, short[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            out.writeShort(values[i]);
        }
    }

    private static void readShorts(DataInputStream in, short[] values) throws IOException {
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readShort();
        }
    }

    /** Puts items in the bag, on a stack of the same id and level or in an empty slot; false when full. */
    public static boolean addItem(int id, int count, int level) {
        return put(inventory, id, count, level);
    }

    /** Puts items in a bag of triples, on a stack of the same id and level or in an empty slot; false when full. */
    private static boolean put(short[] bag, int id, int count, int level) {
        int free = -1;
        for (int i = 0; i < bag.length; i += 3) {
            if (bag[i + 1] > 0 && bag[i] == id && bag[i + 2] == level) {
                bag[i + 1] += count;
                return true;
            }
            if (bag[i + 1] <= 0 && free < 0) {
                free = i;
            }
        }
        if (free < 0) {
            return false;
        }
        bag[free] = (short) id;
        bag[free + 1] = (short) count;
        bag[free + 2] = (short) level;
        return true;
    }

    /** Takes items of an id out of the bag, from its last stack up; false, taking none, when it holds fewer. */
    public static boolean removeItem(int id, int count) {
        if (attrValue(id, inventory) < count) {
            return false;
        }
        for (int i = inventory.length - 3; i >= 0 && count > 0; i -= 3) {
            if (inventory[i] == id && inventory[i + 1] > 0) {
                int taken = Math.min(count, inventory[i + 1]);
                take(i, taken);
                count -= taken;
            }
        }
        return true;
    }

    /** Takes count items from the bag slot at offset i; an emptied slot closes up, the slots after it moving up. */
    private static void take(int i, int count) {
        inventory[i + 1] -= count;
        if (inventory[i + 1] <= 0) {
            System.arraycopy(inventory, i + 3, inventory, i, inventory.length - i - 3);
            for (int k = inventory.length - 3; k < inventory.length; k++) {
                inventory[k] = 0;
            }
        }
    }

    /** Puts a piece of equipment in the box; its record index, or -1 when the box is full. */
    public static int boxAdd(int id, int level) {
        for (int k = 0; k * 7 < box.length; k++) {
            if (box[k * 7 + 1] <= 0) {
                for (int f = 3; f < 7; f++) {
                    box[k * 7 + f] = 0;
                }
                box[k * 7] = (short) id;
                box[k * 7 + 1] = 1;
                box[k * 7 + 2] = (short) (3 * k);
                Assets.levelTable[3 * k] = (short) id;
                Assets.levelTable[3 * k + 1] = 1;
                Assets.levelTable[3 * k + 2] = (short) level;
                return k;
            }
        }
        return -1;
    }

    // ---------------------------------------------------------------- frame matrices

    /** The part's top-left offset from the frame's anchor. */
    public static int[] partOffset(short[] cell, short[] part) {
        return new int[] {part[1], part[2]};
    }

    /** The part's size on screen; width and height swap for a quarter turn unless raw. */
    public static int[] partSize(short[] cell, short[] part, boolean raw) {
        return !raw && part[3] % 2 == 1 ? new int[] {cell[4], cell[3]} : new int[] {cell[3], cell[4]};
    }

    public static int[][] partMatrix(short[] part) {
        return multiply(SpriteDrawer.transforms[part[3]], new int[][] {{1, 0}, {0, 1}});
    }

    public static int[][] multiply(int[][] a, int[][] b) {
        int[][] m = new int[2][2];
        for (int r = 0; r < 2; r++) {
            for (int c = 0; c < 2; c++) {
                m[r][c] = a[r][0] * b[0][c] + a[r][1] * b[1][c];
            }
        }
        return m;
    }

    /** The transform code whose matrix is m; -1 for null or none. */
    public static int orientation(int[][] m) {
        for (int k = 0; m != null && k < SpriteDrawer.transforms.length; k++) {
            int[][] t = SpriteDrawer.transforms[k];
            if (t[0][0] == m[0][0] && t[0][1] == m[0][1] && t[1][0] == m[1][0] && t[1][1] == m[1][1]) {
                return k;
            }
        }
        return -1;
    }

    public static int[] transform(int[][] m, int[] v, boolean abs) {
        int x = m[0][0] * v[0] + m[0][1] * v[1];
        int y = m[1][0] * v[0] + m[1][1] * v[1];
        return abs ? new int[] {Math.abs(x), Math.abs(y)} : new int[] {x, y};
    }

    /** The top-left corner of a rectangle whose transformed corner and signed size are given. */
    public static int[] alignOffset(int[] corner, int orientation, int w, int h) {
        return new int[] {corner[0] + Math.min(w, 0), corner[1] + Math.min(h, 0)};
    }

    // ---------------------------------------------------------------- rules

    /** The defence a necklace gains at a strengthening level. */
    public static int defenseBonus(int index, int level) {
        return level * (2 + index);
    }

    /** The level of a 7-short record: inline for the equipped item, else in the box's level table. */
    public static int levelOf(int offset, short[] records) {
        return records[offset + 6] == 1 ? records[offset + 2] : Assets.levelTable[records[offset + 2] + 2];
    }

    /** A weapon record's attack above its base. */
    public static int bonusFor(int offset, short[] records) {
        return records[offset] < 0 ? 0 : levelOf(offset, records) * weaponTable[records[offset]][7];
    }

    /** A weapon record's attack: the base, its level and, in mode 0, the strength level and the worn weapon's 攻击强化 percent. */
    public static int attackValue(int offset, short[] records, int mode) {
        if (records[offset] < 0) {
            return 0;
        }
        int attack = weaponTable[records[offset]][6] + bonusFor(offset, records);
        if (mode != 0) {
            return attack;
        }
        attack += Assets.player.stats[1];
        return attack + attack * enchantValue(0) / 100;
    }

    /** The worn weapon's enchants of a type (GameData2.attributeNames): levelTables[type][level] summed over its sockets. */
    public static int enchantValue(int type) {
        short[] weapon = Assets.player.equipment[0];
        int value = 0;
        for (int socket = 3; socket < 6; socket++) {
            value += weapon[socket] / 100 == type ? GameData2.levelTables[type][weapon[socket] % 100] : 0;
        }
        return value;
    }

    /** The bonus an attribute item gives at a level. */
    public static int statValue(int attrId, int level) {
        return level * 5;
    }

    /** An attribute's bonus: its level item's, and that of each charm of its kind in the bag (the item's bonus in items.txt). */
    public static int attrBonus(int attrId) {
        int bonus = statValue(attrId, attrLevel(attrId));
        for (int charm = attrId + 1; charm <= attrId + 3; charm++) {
            bonus += attrValue(charm, inventory) > 0 ? itemTable[charm * 5 + 3] : 0;
        }
        return bonus;
    }

    /** {the next attribute item, its level}, or {0, 0} at the top level. */
    public static int[] upgradeInfo(int attrId, int level) {
        return level < 9 ? new int[] {attrId, level + 1} : new int[] {0, 0};
    }

    /** How many of an item the bag holds. */
    public static int attrValue(int itemId, short[] bag) {
        int count = 0;
        for (int i = 0; i + 2 < bag.length; i += 3) {
            if (bag[i] == itemId && bag[i + 1] > 0) {
                count += bag[i + 1];
            }
        }
        return count;
    }

    /** How many of the conditions are met: each is {sub-task t}, met once t is done; negative when there are none. */
    public static byte countCompleted(int[][] conditions) {
        byte done = 0;
        for (int i = 0; i < conditions.length; i++) {
            if (taskFlags[TASK_DONE + conditions[i][0]] > 0) {
                done++;
            }
        }
        return conditions.length == 0 ? -1 : done;
    }

    // ---------------------------------------------------------------- the map's rules

    /** The player's status index that counts down the frames he stays poisoned. */
    public static final int POISON = 1;

    /** Counts a kill of an enemy rank toward the task's objectives; true when it met the last of them. */
    public static boolean countKill(int rank) {
        boolean counted = false;
        boolean done = true;
        for (int i = 0; i < bagItems.length && bagItems[i] >= 5; i += bagStride) {
            if (bagItems[i] == rank && bagItems[i + 3] < bagItems[i + 1]) {
                bagItems[i + 3]++;
                counted = true;
            }
            done &= bagItems[i + 3] >= bagItems[i + 1];
        }
        return counted && done;
    }

    /** The hp a monster's attack takes from the player, through his defence. */
    public static int damageTaken(int attack) {
        GameData p = Assets.player;
        return Math.max(1, attack - (p.stats[2] + p.stats[3]) / 2);
    }

    /** The damage of the player's hit: the weapon's attack, up to twice it with a full charge. */
    public static int hitDamage(int charge, int full) {
        int attack = attackValue(0, Assets.player.equipment[0], 0);
        return attack + attack * charge / full;
    }

    // ---------------------------------------------------------------- the shop's rules

    private static Hashtable shop = Assets.readSections("/data/shop.txt");
    /** The merchant's goods: {item id, price} pairs, and a description of each. */
    public static int[] goods = Assets.ints(shop, "goods");
    public static String[] goodsTexts = Assets.strings(shop, "goodsTexts");
    /** Per set, the equipment ids of its pieces. */
    public static short[][] setPieces = Assets.rows(shop, "setPieces");
    /** The item box (storage): {item id, count, level} triples; bought items go there when the bag is full. */
    public static short[] itemBox = new short[3 * 48];

    /** Equips box record k: it swaps places with the equipped item of its category. */
    public static void equip(int k) {
        int recordOffset = k * 7;
        short[] worn = Assets.player.equipment[box[recordOffset] / 100];
        short[] old = new short[7];
        System.arraycopy(worn, 0, old, 0, 7);
        int level = levelOf(recordOffset, box);
        System.arraycopy(box, recordOffset, worn, 0, 7);
        worn[2] = (short) level;
        worn[6] = 1;
        System.arraycopy(old, 0, box, recordOffset, 7);
        box[recordOffset + 2] = (short) (3 * k);
        box[recordOffset + 6] = 0;
        Assets.levelTable[3 * k] = old[0];
        Assets.levelTable[3 * k + 1] = old[1];
        Assets.levelTable[3 * k + 2] = old[2];
        recompute();
    }

    /**
     * Buys count items at a unit price. The message: 1 too little gold, 3 a charm of a kind already
     * owned, 2 put in the bag, 4 put in the item box (the bag has no room), 0 no room anywhere.
     */
    public static int buy(int id, int count, int price) {
        GameData p = Assets.player;
        if (p.gold[0] < count * price) {
            return 1;
        }
        // Charms: 6..8 strength, 10..12 defence, 14..16 hp, 18..20 fire, 22..24 ice.
        if (id > 5 && id <= 24 && id % 4 != 1) {
            int firstCharm = (id - 5) / 4 * 4 + 6;
            for (int charm = firstCharm; charm < firstCharm + 3; charm++) {
                if (attrValue(charm, inventory) + attrValue(charm, itemBox) > 0) {
                    return 3;
                }
            }
        }
        int message = addItem(id, count, 0) ? 2 : put(itemBox, id, count, 0) ? 4 : 0;
        if (message > 0) {
            p.gold[0] -= count * price;
            recompute();
        }
        return message;
    }


    /** What the shop pays for one item: half a positive price, or half the price times the level. */
    public static int salePrice(int id, int level) {
        int price = itemTable[id * 5 + 4];
        return price > 0 ? price >> 1 : -(price * level >> 1);
    }

    /** Sells count items of bag slot s (the offset of its triple / 3); a level item sold takes its bonus with it. */
    public static void sell(int s, int count) {
        Assets.player.gold[0] += salePrice(inventory[3 * s], inventory[3 * s + 2]) * count;
        take(3 * s, count);
        recompute();
    }

    // ---------------------------------------------------------------- the forge's rules

    /** The forge's luck: an enchant or an attribute upgrade fails when random.nextInt(5) is 0. */
    public static java.util.Random random = new java.util.Random();

    /** True when the bag holds the (material, count) pairs of a cost row: its entries before the last `tail`. */
    public static boolean hasMaterials(int[] row, int tail) {
        for (int i = 0; i < row.length - tail; i += 2) {
            if (attrValue(row[i], inventory) < row[i + 1]) {
                return false;
            }
        }
        return true;
    }

    /** Spends a cost row: its materials out of the bag and its last entry in gold. */
    public static void pay(int[] row, int tail) {
        for (int i = 0; i < row.length - tail; i += 2) {
            removeItem(row[i], row[i + 1]);
        }
        Assets.player.gold[0] -= row[row.length - 1];
    }

    /** Gives the equipped piece of category cat (k < 0) or box record k a new id and level. */
    public static void setPiece(int k, int cat, int id, int level) {
        if (k < 0) {
            Assets.player.equipment[cat][0] = (short) id;
            Assets.player.equipment[cat][2] = (short) level;
            recompute();
        } else {
            box[7 * k] = Assets.levelTable[3 * k] = (short) id;
            Assets.levelTable[3 * k + 2] = (short) level;
        }
    }

    /** Puts an enchant code, type * 100 + level, in socket s of the equipped weapon (k < 0) or of box record k. */
    public static void setSocket(int k, int s, int code) {
        if (k < 0) {
            Assets.player.equipment[0][3 + s] = (short) code;
        } else {
            box[7 * k + 3 + s] = (short) code;
        }
    }

    /** The bag offset of an item, -1 when the bag holds none. */
    private static int findItem(int id) {
        for (int i = 0; i < inventory.length; i += 3) {
            if (inventory[i] == id && inventory[i + 1] > 0) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The bag offset of an attribute's level item (5, 9, 13, 17, 21), which is put in the bag at
     * level 0 when missing; -1 when the bag is full.
     */
    public static int levelItem(int id) {
        if (findItem(id) < 0) {
            addItem(id, 1, 0);
        }
        return findItem(id);
    }

    /** An attribute's level: the level field of its level item in the bag, 0 without one. */
    public static int attrLevel(int id) {
        int offset = findItem(id);
        return offset < 0 ? 0 : inventory[offset + 2];
    }

    // ---------------------------------------------------------------- the tasks' rules

    /** taskFlags[r + 1] is 1 once star level r is open, taskFlags[TASK_DONE + t] once sub-task t (data/tasks.txt) is done. */
    public static final int TASK_DONE = 20;

    /** Per set effect e (of set e / 2): e when enough of the set's pieces are worn, else -1. */
    public static int[] equippedSlots() {
        int[] found = new int[setBonusTexts.length];
        for (int e = 0; e < setBonusTexts.length; e++) {
            short[] pieces = setPieces[e / 2];
            int worn = 0;
            for (int i = 0; i < pieces.length; i++) {
                worn += Assets.player.equipment[pieces[i] / 100][0] == pieces[i] ? 1 : 0;
            }
            found[e] = worn >= Integer.parseInt(setBonusTexts[e][0]) ? e : -1;
        }
        return found;
    }
}
