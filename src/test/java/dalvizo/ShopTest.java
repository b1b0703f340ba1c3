/*
 * Runs the shops from a village game whose bag the setup empties. visit opens an NPC's shop, key
 * presses pick entries and counts, and each test reads the gold, the bag or item box, and the
 * shopDialog field. The dialog codes seen here are 2 for a completed deal, 1 for too little gold,
 * 3 for a refused charm, 4 for goods sent to the box, and 0 for none.
 */
package dalvizo;

import static org.junit.Assert.*;

import game.GameData;

import org.junit.Before;
import org.junit.Test;

/** Buy, sell and change equipment, entered from a new game and driven by keys. */
public class ShopTest {
    private Game g;

    @Before
    public void start() throws Exception {
        g = Game.inVillage();
        java.util.Arrays.fill(GameData.inventory, (short) 0);
    }

    private int dialog() throws Exception {
        return (Integer) g.field("shopDialog");
    }

    private int gold() {
        return Assets.player.gold[0];
    }

    @Test
    public void buyingTwoPotionsTakesTwiceThePriceAndFillsTheBag() throws Exception {
        g.visit(59);
        g.press(53);
        // Key 5 picks the item, key 6 raises the count to 2, and key 5 buys: 500 - 2 * 20 = 460
        // gold.
        g.press(53, 54, 53);
        assertEquals(2, dialog());
        assertEquals(500 - 2 * 20, gold());
        assertEquals(2, GameData.attrValue(41, GameData.inventory));
        g.press(-7);
        assertEquals(0, dialog());
    }

    @Test
    public void tooLittleGoldBuysNothing() throws Exception {
        Assets.player.gold[0] = 30;
        g.visit(59);
        g.press(53);
        // Two potions cost 40, more than the 30 held, so the gold and the bag stay unchanged.
        g.press(53, 54, 53);
        assertEquals(1, dialog());
        assertEquals(30, gold());
        assertEquals(0, GameData.attrValue(41, GameData.inventory));
    }

    @Test
    public void withAFullBagTheGoodsGoToTheItemBox() throws Exception {
        // Forty-eight distinct items, 100 to 147, fill the bag. One potion still sells for 500 -
        // 20 = 480 gold left, and it lands in the item box.
        for (int id = 100; id < 148; id++) {
            GameData.addItem(id, 1, 0);
        }
        g.visit(59);
        g.press(53);
        g.press(53, 53);
        assertEquals(4, dialog());
        assertEquals(480, gold());
        assertEquals(1, GameData.attrValue(41, GameData.itemBox));
    }

    @Test
    public void aSecondCharmOfAKindIsRefused() throws Exception {
        // Item 7 is held first, so the charm at the sixth entry, item 6, is refused and no gold is
        // taken.
        GameData.addItem(7, 1, 0);
        g.visit(59);
        g.press(53);
        g.press(56, 56, 56, 56, 56, 53, 54, 53);
        assertEquals(3, dialog());
        assertEquals(500, gold());
        assertEquals(0, GameData.attrValue(6, GameData.inventory));
    }

    @Test
    public void aBoughtStrengthCharmRaisesTheAttack() {
        int attack = GameData.attackValue(0, Assets.player.equipment[0], 0);
        g.visit(59);
        g.press(53);
        g.press(56, 56, 56, 56, 56, 53, 53);
        assertEquals(1, GameData.attrValue(6, GameData.inventory));
        // The bought charm adds 10 to the attack while it sits in the bag.
        assertEquals(attack + 10, GameData.attackValue(0, Assets.player.equipment[0], 0));
    }

    @Test
    public void sellingAStackPaysItsSalePriceAndTheNextSlotMovesUp() {
        GameData.addItem(42, 3, 0);
        GameData.addItem(58, 1, 0);
        g.visit(59);
        g.press(56, 53);
        // Three of item 42 sell at 30 each, 90 in all, and the emptied slot 0 takes item 58.
        g.press(53, 54, 54, 54, 53, 52, 53);
        assertEquals(500 + 3 * 30, gold());
        assertEquals(0, GameData.attrValue(42, GameData.inventory));
        assertEquals(58, GameData.inventory[0]);
    }

    @Test
    public void changingTheWeaponSwapsItWithTheBoxAndTheAttackAndSetEffectsFollow() throws Exception {
        // At the start the attack is base 10 plus 5 from the weapon. After the swap with the box
        // weapon, stats[0] is 14, equipped slot 1 becomes -1, defence is 5 lower, and the old
        // weapon sits in box[0] at level 0.
        assertEquals(10, Assets.player.stats[0]);
        assertArrayEquals(new int[] {0, 1}, GameData.equippedSlots());
        assertEquals(10 + 5, GameData.attackValue(0, Assets.player.equipment[0], 0));
        int defence = Assets.player.stats[2] + Assets.player.stats[3];
        g.visit(58);
        g.press(53);
        g.press(53, 52, 53);
        assertEquals(2, dialog());
        assertEquals(3, Assets.player.equipment[0][0]);
        assertEquals(1, Assets.player.equipment[0][2]);
        assertEquals(0, GameData.box[0]);
        assertEquals(0, GameData.levelOf(0, GameData.box));
        assertEquals(14, Assets.player.stats[0]);
        assertArrayEquals(new int[] {0, -1}, GameData.equippedSlots());
        assertEquals(14, GameData.attackValue(0, Assets.player.equipment[0], 0));
        assertEquals(defence - 5, Assets.player.stats[2] + Assets.player.stats[3]);
        g.press(53);
        assertEquals(0, dialog());
    }
}
