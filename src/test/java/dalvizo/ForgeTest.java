/*
 * Drives the smith service of a fresh village game with key presses and checks what weapon
 * upgrade, enchant, necklace processing and attribute upgrade do to the player's equipment, stats,
 * gold and inventory. Each test walks to the villager of rank 57 with visit, pages into the
 * service with presses of key 53, then lets frames(20) finish the processing before checking.
 * Outcome codes are read from the private forgeResult field. Where chance decides, luck fixes
 * GameData.random before the press that rolls.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;
import game.GameData2;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;

/** The smith's weapon processing, necklace processing and attribute upgrade, by keys. */
public class ForgeTest {
    private Game g;

    @Before
    public void start() throws Exception {
        // Save and settings records are cleared first, so no kept game feeds a test.
        g = Game.inVillage();
    }

    private int result() throws Exception {
        // Reflection returns a primitive int field boxed as an Integer, which this cast unboxes.
        return (Integer) g.field("forgeResult");
    }

    private static int owned(int id) {
        return GameData.attrValue(id, GameData.inventory);
    }

    /** Luck that always says n: 0 fails an enchant or attribute upgrade, 1 succeeds. */
    private static void luck(final int n) {
        // Only the bounded nextInt is overridden, returning n whatever the bound; the replacement
        // is static and is never restored here.
        GameData.random = new Random() {
            public int nextInt(int bound) {
                return n;
            }
        };
    }

    @Test
    public void upgradeSpendsTheCostRowRaisesTheLevelAndEvolvesAtTen() throws Exception {
        g.visit(57);
        g.press(53, 53);
        // Before any materials are added, the attempt reports result 4.
        assertEquals(4, result());
        g.press(53);
        GameData.addItem(85, 5, 0);
        GameData.addItem(107, 5, 0);
        int gold = Assets.player.gold[0];
        // Five each of items 85 and 107 show the spend as 5 to 4 and 5 to 3, plus 100 gold.
        g.press(53, 53);
        g.frames(20);
        assertEquals(1, Assets.player.equipment[0][2]);
        assertEquals(4, owned(85));
        assertEquals(3, owned(107));
        assertEquals(gold - 100, Assets.player.gold[0]);
        g.press(53);
        // Forcing level 10 makes the next upgrade evolve: weapon id 0 becomes 1, the level
        // restarts at 1, and stats[0] comes from columns 6 and 7 of weaponTable row 1.
        Assets.player.equipment[0][2] = 10;
        g.press(53, 53);
        g.frames(20);
        assertEquals(1, Assets.player.equipment[0][0]);
        assertEquals(1, Assets.player.equipment[0][2]);
        assertEquals(GameData.weaponTable[1][6] + GameData.weaponTable[1][7], Assets.player.stats[0]);
    }

    /** The materials of a cost row: its (material, count) pairs before the last tail entries. */
    private static void materials(int[] row, int tail, Set<Integer> into) {
        // A row of length 10 with tail 4 gives pairs at 0, 2 and 4, leaving entries 6 to 9 out.
        for (int i = 0; i + 1 < row.length - tail; i += 2) {
            if (row[i + 1] > 0) {
                into.add(row[i]);
            }
        }
    }

    @Test
    public void everyMaterialACostRowNamesHasAShopATaskOrAMonsterAsSource() throws Exception {
        g.visit(57);
        g.press(53, 53);
        Set<Integer> needed = new TreeSet<Integer>();
        // Tails differ per table: tail 4 for row 0 of each upgrade entry, 1 for enchant levels, 3
        // for craft pieces and 4 for upgradeCosts.
        for (int[][] weapon : g.assets.upgradeTable) {
            materials(weapon[0], 4, needed);
        }
        for (int[][] type : g.assets.enchantTable) {
            for (int[] level : type) {
                materials(level, 1, needed);
            }
        }
        for (int[][] category : g.assets.craftRecipes) {
            for (int[] piece : category) {
                materials(piece, 3, needed);
            }
        }
        for (int[] cost : GameData.upgradeCosts) {
            if (cost != null) {
                materials(cost, 4, needed);
            }
        }
        // A material has a source if it sits at an even position of goods, at index 7 of a kinds
        // entry, or at every third entry of a task's third array.
        for (int i = 0; i < GameData.goods.length; i += 2) {
            needed.remove(GameData.goods[i]);
        }
        for (short[] kind : (short[][]) g.field("kinds")) {
            if (kind != null) {
                needed.remove((int) kind[7]);
            }
        }
        for (int[][] task : (int[][][]) g.field("tasks")) {
            for (int i = 0; i < task[2].length; i += 3) {
                needed.remove(task[2][i]);
            }
        }
        // The TreeSet's sorted string names every unsourced id in the failure.
        assertEquals("materials with no source", "[]", needed.toString());
    }

    @Test
    public void upgradeWithoutMaterialsIsRefusedAndSpendsNothing() throws Exception {
        g.visit(57);
        g.press(53, 53);
        g.press(53);
        GameData.addItem(107, 5, 0);
        int gold = Assets.player.gold[0];
        g.press(53, 53);
        // Result 2 marks the refusal; level, item 107 and gold stay unchanged.
        assertEquals(2, result());
        g.frames(20);
        assertEquals(0, Assets.player.equipment[0][2]);
        assertEquals(5, owned(107));
        assertEquals(gold, Assets.player.gold[0]);
    }

    @Test
    public void enchantFillsTheSocketAndAFailedOneSpendsButFillsNothing() throws Exception {
        g.visit(57);
        g.press(53, 53);
        g.press(53);
        GameData.addItem(68, 2, 0);
        GameData.addItem(67, 5, 0);
        luck(1);
        // Integer division applies the percent: attack 50 with 10 percent expects 55.
        int attack = GameData.attackValue(0, Assets.player.equipment[0], 0);
        g.press(54, 53, 53, 53, 53);
        g.frames(20);
        assertEquals(1, Assets.player.equipment[0][3]);
        assertEquals("攻击强化 1级 adds its percent", attack + attack * GameData2.levelTables[0][1] / 100, GameData.attackValue(0, Assets.player.equipment[0], 0));
        g.press(53);
        // With luck 0 the enchant fails with result 3 and the socket stays 1, yet across both
        // attempts item 68 goes from 2 to 0 and item 67 from 5 to 2, and this attempt costs 200
        // gold.
        luck(0);
        int gold = Assets.player.gold[0];
        g.press(53, 53);
        g.frames(20);
        assertEquals(3, result());
        assertEquals(1, Assets.player.equipment[0][3]);
        assertEquals(0, owned(68));
        assertEquals(2, owned(67));
        assertEquals(gold - 200, Assets.player.gold[0]);
    }

    @Test
    public void necklaceDefenceRisesByTheBonus() {
        g.visit(57);
        g.press(53, 56, 53);
        GameData.addItem(81, 1, 0);
        GameData.addItem(115, 2, 0);
        int defence = Assets.player.stats[2];
        g.press(53);
        g.frames(20);
        assertEquals(1, Assets.player.equipment[2][2]);
        // Swapping the level 0 bonus for the level 1 bonus lets every other part of stats[2]
        // cancel out.
        assertEquals(defence + GameData.defenseBonus(0, 1) - GameData.defenseBonus(0, 0), Assets.player.stats[2]);
    }

    @Test
    public void attributeUpgradeRaisesTheStatusPanelsAttack() {
        // Items are added before visiting here.
        GameData.addItem(85, 2, 0);
        GameData.addItem(107, 3, 0);
        g.visit(57);
        g.press(53, 56, 56, 53);
        luck(1);
        int attack = GameData.attackValue(0, Assets.player.equipment[0], 0);
        g.press(53);
        g.frames(20);
        assertEquals(1, GameData.attrLevel(5));
        // Attribute 5 at level 1 adds statValue(5, 1) straight onto the attack value.
        assertEquals(attack + GameData.statValue(5, 1), GameData.attackValue(0, Assets.player.equipment[0], 0));
    }
}
