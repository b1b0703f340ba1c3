package dalvizo;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import com.nokia.mid.ui.FullCanvas;
import game.GameData;
import game.GameData2;
import game.Hud;
import game.SpriteDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the equip, sell, main-menu and title screens into the canvas's Graphics, using fixed
 * coordinates for a 176x208 screen.
 */
public class GameCanvas extends FullCanvas implements GameData2, Runnable {

    public Assets gameState;
    private Graphics graphics;
    int lineHeight;
    int mode;
    String message;

    public void drawEquipScreen(Image[][] images, short[] slots, short[][] unitData, short[][][] cellTable, short[][][][] frames, short[][][][] extraFrames, int[] selection, int slotIndex, int[] counts, int[] gridLayout, int dialogState, int dialogChoice, Hud hud) {
        graphics.setFont(GameData2.font);

        drawFrame(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);

        int[][] slotColors = GameData.slotColors;
        short[][] unitStats = GameData.unitStats;
        int[][] gemColors = GameData.gemColors;
        String[][] slotNames = GameData.slotNames;

        int originX = 0;
        int panelX = 0;
        int panelY = 6;
        int extraX = 0;
        int extraY = 0;
        int shiftX = 0;
        int shiftY = 0;
        int gemType = 0;
        int row = 0;
        int column = 0;
        int cursorX = 0;
        int cursorY = 0;

        int[][] equipPositions = {{17, 25}, {17, 54}, {17, 84}, {133, 54}, {133, 84}};
        // Bag entries are 7 shorts each: item id, count, flag, then gem values from index 3. For
        // example, selection[2] = 3 starts the entry at 21.
        int slotOffset = selection[2] * 7;
        // The hundreds of the id give the category; the item's row is the id minus
        // upgradeTable[category].
        int category = slots[slotOffset] / 100;
        // A positive count means the selected cell holds an item, so the equipped and selected
        // items are compared side by side; otherwise an overview of everything equipped is drawn.
        if (slots[slotOffset + 1] > 0) {
            // Currently equipped item on the left
            drawFrame(images[44], frames[44][33], 13, panelY, 0, cellTable[44], 1, 0, 0);
            // A negative id in unitData means nothing is equipped in this category, so the left
            // panel stays empty.
            if (unitData[category][0] >= 0) {
                int itemIndex = unitData[category][0] - GameData2.upgradeTable[category];
                short unitFlag = unitData[category][2];
                graphics.setColor(slotColors[category][itemIndex * 3 + 2]);
                graphics.drawString(slotNames[category][itemIndex], 22, panelY + 6, 20);
                graphics.setColor(0);
                if (category == 0) {
                    if (unitStats[itemIndex][8] == 0) {
                        graphics.setColor(16391692);
                    } else if (unitStats[itemIndex][8] == 1) {
                        graphics.setColor(6087164);
                    } else {
                        graphics.setColor(0);
                    }

                    // The left attack value is built from the player's base attack plus the level
                    // bonus, while the right one uses the item's stats column 6 plus the bag-entry
                    // bonus.
                    graphics.drawString("\u653b\u51fb: " + (Assets.player.baseAttack[0] + GameData.bonusFor(0, Assets.player.levels[0])), 17, panelY + 6 + lineHeight, 20);
                    graphics.setColor(0);
                    graphics.drawString("\u9b54\u6cd5: ", 17, panelY + 6 + 2 * lineHeight, 20);

                    // Column 5 of the item's stats row is its socket count; sockets are 20x20 and
                    // 27 px apart, so the third starts 54 px after the first.
                    for (int gem = 0; gem < unitStats[itemIndex][5]; gem++) {
                        if (unitData[category][3 + gem] == 0) {
                            graphics.setColor(10395294);
                        } else {
                            // A gem value is type*100 + level, and the level is 1-based. For
                            // example, 304 gives type 3 and color gemColors[3][3]. A nonzero value
                            // must therefore have a level of at least 1.
                            gemType = unitData[category][3 + gem] / 100;
                            int gemLevel = unitData[category][3 + gem] % 100;
                            graphics.setColor(gemColors[gemType][gemLevel - 1]);
                        }

                        graphics.fillRect(21 + gem * 27, 81, 20, 20);
                        if (unitData[category][3 + gem] > 0) {
                            // Filled sockets use the gem type's sprite through idList; empty
                            // sockets use sprite row 0 on a grey fill.
                            SpriteDrawer.drawSprite(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], 21 + gem * 27, 81, 20, 0, graphics);
                        } else {
                            SpriteDrawer.drawSprite(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], 21 + gem * 27, 81, 20, 0, graphics);
                        }
                    }
                } else {
                    graphics.drawString("\u9632\u5fa1:" + (GameData.armorStats[category][itemIndex][0] + GameData.defenseBonus(itemIndex, unitFlag)), 12, panelY + 6 + lineHeight, 20);
                    graphics.drawString("\u706b\u8010:" + GameData.armorStats[category][itemIndex][1], 12, panelY + 6 + 2 * lineHeight, 20);
                    graphics.drawString("\u51b0\u8010:" + GameData.armorStats[category][itemIndex][2], 12, panelY + 6 + 3 * lineHeight, 20);
                }
            }

            drawFrame(images[44], frames[44][56], 109, 33, 0, cellTable[44], 1, 0, 0);
            drawFrame(images[44], frames[44][56], 109, 64, 0, cellTable[44], 1, 0, 0);

            // Selected item on the right
            int itemIndex = slots[slotOffset] - GameData2.upgradeTable[category];
            short unitFlag = slots[slotOffset + 2];
            drawFrame(images[44], frames[44][33], 137, panelY, 0, cellTable[44], 1, 0, 0);
            graphics.setColor(slotColors[category][itemIndex * 3 + 2]);
            graphics.drawString(slotNames[category][itemIndex], 146, panelY + 6, 20);
            graphics.setColor(0);
            if (category == 0) {
                if (unitStats[itemIndex][8] == 0) {
                    graphics.setColor(16391692);
                } else if (unitStats[itemIndex][8] == 1) {
                    graphics.setColor(6087164);
                } else {
                    graphics.setColor(0);
                }

                graphics.drawString("\u653b\u51fb: " + (unitStats[itemIndex][6] + GameData.bonusFor(slotOffset, slots)), 141, panelY + 6 + lineHeight, 20);
                graphics.drawString("\u9b54\u6cd5: ", 141, panelY + 6 + 2 * lineHeight, 20);

                for (int gem = 0; gem < unitStats[itemIndex][5]; gem++) {
                    if (slots[slotOffset + 3 + gem] == 0) {
                        graphics.setColor(10395294);
                    } else {
                        gemType = slots[slotOffset + 3 + gem] / 100;
                        int gemLevel = slots[slotOffset + 3 + gem] % 100;
                        graphics.setColor(gemColors[gemType][gemLevel - 1]);
                    }

                    graphics.fillRect(145 + gem * 27, 81, 20, 20);
                    if (slots[slotOffset + 3 + gem] > 0) {
                        SpriteDrawer.drawSprite(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], 145 + gem * 27, 81, 20, 0, graphics);
                    } else {
                        SpriteDrawer.drawSprite(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], 145 + gem * 27, 81, 20, 0, graphics);
                    }
                }
            } else {
                graphics.drawString("\u9632\u5fa1:" + (GameData.armorStats[category][itemIndex][0] + GameData.defenseBonus(itemIndex, unitFlag)), 137, panelY + 6 + lineHeight, 20);
                graphics.drawString("\u706b\u8010:" + GameData.armorStats[category][itemIndex][1], 137, panelY + 6 + 2 * lineHeight, 20);
                graphics.drawString("\u51b0\u8010:" + GameData.armorStats[category][itemIndex][2], 137, panelY + 6 + 3 * lineHeight, 20);
            }
        } else {
            // Overview of all equipped items
            drawFrame(images[44], frames[44][34], 11, panelY, 0, cellTable[44], 1, 0, 0);
            graphics.setColor(0);

            for (int slot = 0; slot < unitData.length; slot++) {
                // This test uses the category left by the previous entry (or by the selected cell
                // on the first pass); category is reassigned for this entry only on the next line.
                if (unitData[slot][0] - GameData2.upgradeTable[category] >= 0) {
                    category = unitData[slot][0] / 100;
                    // slotColors holds three ints per item: sprite row, background color and name
                    // color. These are read at +0, +1 and +2.
                    int colorIndex = (unitData[slot][0] - GameData2.upgradeTable[category]) * 3;
                    graphics.setColor(slotColors[category][colorIndex + 2]);
                    graphics.drawString(slotNames[category][unitData[slot][0] - GameData2.upgradeTable[category]], equipPositions[category][0] + 22, equipPositions[category][1], 20);
                    graphics.setColor(slotColors[category][colorIndex + 1]);
                    graphics.fillRect(equipPositions[category][0], equipPositions[category][1], 20, 20);
                    SpriteDrawer.drawSprite(images[46][cellTable[46][slotColors[category][colorIndex]][0]], cellTable[46][slotColors[category][colorIndex]][1], cellTable[46][slotColors[category][colorIndex]][2], cellTable[46][slotColors[category][colorIndex]][3], cellTable[46][slotColors[category][colorIndex]][4], equipPositions[category][0], equipPositions[category][1], 20, 0, graphics);
                }
            }

            // Only three socket positions exist, so the equipped weapon's socket count must not
            // exceed 3.
            int[][] gemPositions = {{139, 25}, {169, 25}, {199, 25}};
            for (int gem = 0; gem < unitStats[unitData[0][0]][5]; gem++) {
                if (unitData[0][3 + gem] == 0) {
                    graphics.setColor(10395294);
                } else {
                    gemType = unitData[0][3 + gem] / 100;
                    int gemLevel = unitData[0][3 + gem] % 100;
                    graphics.setColor(gemColors[gemType][gemLevel - 1]);
                }

                graphics.fillRect(gemPositions[gem][0], gemPositions[gem][1], 20, 20);
                if (unitData[0][3 + gem] > 0) {
                    SpriteDrawer.drawSprite(images[46][cellTable[46][GameData2.idList[gemType]][0]], cellTable[46][GameData2.idList[gemType]][1], cellTable[46][GameData2.idList[gemType]][2], cellTable[46][GameData2.idList[gemType]][3], cellTable[46][GameData2.idList[gemType]][4], gemPositions[gem][0], gemPositions[gem][1], 20, 0, graphics);
                } else {
                    SpriteDrawer.drawSprite(images[46][cellTable[46][0][0]], cellTable[46][0][1], cellTable[46][0][2], cellTable[46][0][3], cellTable[46][0][4], gemPositions[gem][0], gemPositions[gem][1], 20, 0, graphics);
                }
            }
        }

        // Bag grid
        graphics.setColor(0);
        drawFrame(images[44], frames[44][1], panelX + 11, panelY + 108, 0, cellTable[44], 1, 0, 0);
        // First visible cell = (selected row - cursor's screen row) * columns. gridLayout[1] is
        // the column count, [2] the cursor's screen row, [3] the visible row count and [0] the
        // cursor column. For example, 6 columns, selection 20 and screen row 1 give row 2 and cell
        // index 12.
        int gridIndex = (selection[2] / gridLayout[1] - gridLayout[2]) * gridLayout[1];
        for (int cell = 0; cell < gridLayout[1] * gridLayout[3]; cell++) {
            int offset = gridIndex * 7;
            if (slots[offset + 1] > 0) {
                int type = slots[offset] / 100;
                int icon = slotColors[type][(slots[offset] - GameData2.upgradeTable[type]) * 3];
                graphics.setColor(slotColors[type][(slots[offset] - GameData2.upgradeTable[type]) * 3 + 1]);
                // Cells are laid out on a 22 px pitch: column = cell % columns, row = cell /
                // columns.
                graphics.fillRect(panelX + 24 - 2 + cell % gridLayout[1] * 22, panelY + 114 + 5 + cell / gridLayout[1] * 22, 20, 20);
                SpriteDrawer.drawSprite(images[46][cellTable[46][icon][0]], cellTable[46][icon][1], cellTable[46][icon][2], cellTable[46][icon][3], cellTable[46][icon][4], panelX + 24 - 2 + cell % gridLayout[1] * 22, panelY + 114 + 5 + cell / gridLayout[1] * 22, 20, 0, graphics);
            }
            gridIndex++;
        }

        drawActor(hud, 0, gridLayout[0] * 22, gridLayout[2] * 22, images, cellTable, frames, extraFrames);
        drawFrame(images[44], frames[44][38], 11, 247, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);
        int[] equips = GameData.equippedSlots();
        int startLine = 0;
        int line = 0;

        for (int i = 0; i < equips.length; i++) {
            if (equips[i] >= 0) {
                int equipNameLen = 0;
                // The first bonus text is a numeric piece count; a non-numeric value makes
                // parseInt throw NumberFormatException. Counts above 1 are shown with the piece
                // suffix.
                if (Integer.parseInt(GameData.setBonusTexts[equips[i]][0]) > 1) {
                    // Set names are indexed by half the bonus index, so entries 4 and 5 both
                    // belong to set 2.
                    graphics.drawString(GameData.setNames[equips[i] / 2] + GameData.setBonusTexts[equips[i]][0] + "\u4ef6 : ", 29, 256 + line * lineHeight, 20);
                    equipNameLen = GameData2.font.stringWidth(GameData.setNames[equips[i] / 2] + GameData.setBonusTexts[equips[i]][0] + "\u4ef6 : ");
                } else {
                    graphics.drawString(GameData.setNames[equips[i] / 2] + " : ", 29, 256 + line * lineHeight, 20);
                    equipNameLen = GameData2.font.stringWidth(GameData.setNames[equips[i] / 2] + " : ");
                }

                // Each remaining text is drawn on its own line after the name, and line keeps
                // advancing across all equipped sets.
                for (int text = 0; text < GameData.setBonusTexts[equips[i]].length - 1; text++) {
                    graphics.drawString(GameData.setBonusTexts[equips[i]][text + 1], equipNameLen + 29, 256 + line * lineHeight, 20);
                    line++;
                }
            }
        }

        int dialogX = 42;
        int dialogY = 110;
        int dialogWidth = 162;
        int dialogHeight = 86;
        // Any open dialog first draws the background image over the screen and then the dialog
        // panel on top.
        if (dialogState > 0) {
            drawImage(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(11437648);
            graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
            drawFrame(images[44], frames[44][65], dialogX, dialogY, 0, cellTable[44], 1, 0, 0);
        }

        graphics.setColor(0);
        if (dialogState == 1) {
            // The selection frame sits under "yes" when dialogChoice is 1 and under "no"
            // otherwise.
            drawFrame(images[44], frames[44][56], dialogChoice == 1 ? 60 : 123, 161, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f\u5426\u66f4\u6362?", 88, dialogY + 23, 17);
            graphics.drawString("\u662f", dialogX + 45, dialogY + 51, 17);
            graphics.drawString("\u5426", dialogX + 108, dialogY + 51, 17);
        } else if (dialogState == 2) {
            // Anchor 33 is HCENTER|BOTTOM, so the message's baseline area sits at the dialog's
            // vertical middle.
            graphics.drawString("\u88c5\u5907\u66f4\u6362\u5b8c\u6210!", dialogX + (dialogWidth >> 1), dialogY + (dialogHeight >> 1), 33);
        }
    }

    public void drawSellScreen(Image[][] images, int slotIndex, int[] selection, short[] slots, short[][][] cellTable, short[][][][] frames, short[][][][] extraFrames, int[][][] slotLayouts, int[][][] gridLayouts, int dialogState, int dialogChoice, int textX, Hud hud) {
        graphics.setFont(GameData2.font);
        int x = 10;
        int y = 12;
        int height = 11;
        int infoY = 110;
        int offsetY = 0;
        int[] iconToSpriteRegion = GameData.iconToSpriteRegion;
        String[] items = GameData2.itemNames;
        drawFrame(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        // Sell-list entries are 3 shorts: type, count and level. slotLayouts[0][selection[0]][2]
        // is the selected entry's index.
        short itemType = slots[slotLayouts[0][selection[0]][2] * 3];
        short itemCount = slots[slotLayouts[0][selection[0]][2] * 3 + 1];
        short itemLevel = slots[slotLayouts[0][selection[0]][2] * 3 + 2];
        drawFrame(images[44], frames[44][0], x, y, 0, cellTable[44], 1, 0, 0);
        drawFrame(images[44], frames[44][44], 0, infoY, 0, cellTable[44], 1, 0, 0);
        graphics.setColor(0);

        if (itemCount > 0) {
            graphics.drawString(GameData.hintText, textX, infoY + 4, 20);
            if (slotIndex == 0) {
                graphics.drawString(items[itemType] + " x " + itemCount, 48, 82, 20);
            } else {
                graphics.drawString(items[itemType], 48, 82, 20);
            }
        }

        // Scroll bar
        int pageCount = slots.length / 3 / gridLayouts[0][selection[0]][1];
        int page = slotLayouts[slotIndex][selection[slotIndex]][2] / gridLayouts[0][selection[0]][1];
        int barX = 166;
        int barY = 14;
        int barWidth = 3;
        int barHeight = 55;
        graphics.setColor(6502424);
        graphics.fillRect(161, 14, 10, 55);
        // With a single row the thumb is skipped, which also keeps the pageCount - 1 divisor above
        // zero.
        if (pageCount > 1) {
            graphics.setColor(13746085);
            graphics.fillRect(barX, barY, barWidth, barHeight);
            // The thumb is 10 px tall, so it travels barHeight - 10 px. With 10 rows and row 9 it
            // lands at 14 + 45 = 59, which ends flush with the bar's bottom at 69.
            graphics.fillRect(barX - 2, barY + (barHeight - 10) * page / (pageCount - 1), barWidth + 4, 10);
        }

        int itemIndex = (slotLayouts[0][selection[0]][2] / gridLayouts[0][selection[0]][1] - gridLayouts[0][selection[0]][2]) * gridLayouts[0][selection[0]][1];
        for (int cell = 0; cell < gridLayouts[0][selection[0]][1] * gridLayouts[0][selection[0]][3]; cell++) {
            int type = itemIndex * 3;
            if (slots[type + 1] > 0) {
                // iconToSpriteRegion holds five ints per item type: +1 sprite row, +2 background
                // color, +4 price.
                graphics.setColor(iconToSpriteRegion[slots[type] * 5 + 2]);
                graphics.fillRect(x + 2 + cell % gridLayouts[0][selection[0]][1] * 17, y + 2 + cell / gridLayouts[0][selection[0]][1] * 19, 16, 16);
                SpriteDrawer.drawSprite(images[46][cellTable[46][iconToSpriteRegion[slots[type] * 5 + 1]][0]], cellTable[46][iconToSpriteRegion[slots[type] * 5 + 1]][1], cellTable[46][iconToSpriteRegion[slots[type] * 5 + 1]][2], cellTable[46][iconToSpriteRegion[slots[type] * 5 + 1]][3], cellTable[46][iconToSpriteRegion[slots[type] * 5 + 1]][4], x + 2 + cell % gridLayouts[0][selection[0]][1] * 17, y + 2 + cell / gridLayouts[0][selection[0]][1] * 19, 20, 0, graphics);
            }

            itemIndex++;
        }

        drawActor(hud, 0, gridLayouts[slotIndex][selection[slotIndex]][0] * 17, gridLayouts[slotIndex][selection[slotIndex]][2] * 18, images, cellTable, frames, extraFrames);

        graphics.setColor(0);
        int total = 0;
        int price;
        // A negative table value scales the price by the item's level
        if (iconToSpriteRegion[itemType * 5 + 4] > 0) {
            // A positive table value is halved, rounding down; for example, 25 gives 12.
            price = iconToSpriteRegion[itemType * 5 + 4] >> 1;
        } else {
            // The product is taken before the shift. For example, -40 at level 3 gives -120 >> 1 =
            // -60, which is negated to 60. A value of 0 also lands here and gives 0.
            price = -(iconToSpriteRegion[itemType * 5 + 4] * itemLevel >> 1);
        }

        if (slotIndex == 1) {
            graphics.drawString("" + slotLayouts[slotIndex][selection[slotIndex]][0], 113, 84, 20);
            // In quantity mode the shown total is the unit price times the chosen quantity from
            // slotLayouts[1].
            graphics.drawString("\u51fa\u552e\u4ef7\u683c:" + price * slotLayouts[1][selection[1]][0], 88, 150, 17);
        } else {
            graphics.drawString("\u51fa\u552e\u5355\u4ef7:" + price, 88, 150, 17);
        }

        graphics.drawString("\u73b0\u6709\u91d1\u94b1:" + Assets.player.gold[0], 88, 170, 17);
        int dialogX = 16;
        int dialogY = 70;
        int dialogWidth = 129;
        int dialogHeight = 68;
        if (dialogState > 0) {
            drawImage(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(11437648);
            graphics.fillRect(dialogX, dialogY, dialogWidth, dialogHeight);
            drawFrame(images[44], frames[44][65], dialogX, dialogY, 0, cellTable[44], 1, 0, 0);
        }

        graphics.setColor(0);
        if (dialogState == 1) {
            drawFrame(images[44], frames[44][56], dialogChoice == 1 ? 27 : 95, 101, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f\u5426\u51fa\u552e\u8be5\u7269\u54c1?", 88, dialogY + 13, 17);
            graphics.drawString("\u662f", dialogX + 30, dialogY + 31, 17);
            graphics.drawString("\u5426", dialogX + 98, dialogY + 31, 17);
        }
    }

    public void drawMainMenu(Image[][] images, short[][][][] extraFrames, short[][][][] frames, short[][][] cellTable, short[] slots, int[] selection, int menuIndex, int dialogState, int dialogChoice) {
        graphics.setFont(GameData2.font);
        graphics.setClip(0, 0, 176, 208);
        drawFrame(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        graphics.setClip(20, 20, 136, 168);
        graphics.setClip(0, 0, 176, 208);
        drawFrame(images[48], frames[48][0], 0, 0, 0, cellTable[48], 1, 0, 0);
        drawActor(Assets.units, 4, 0, 0, images, cellTable, frames, extraFrames);
        drawActor(Assets.units, 5, 0, 0, images, cellTable, frames, extraFrames);
        // The label frame is offset by 9 from the kind index of the highlighted entry.
        drawFrame(images[48], frames[48][9 + SpriteDrawer.indexOfKind(selection[0], GameData2.itemKinds)], 88, 175, 0, cellTable[48], 1, 0, 0);
        int offset = 0;
        int x = 16 + offset;
        int y = 70;
        int width = 144;
        int height = 68;

        if (dialogState == 1) {
            drawImage(graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            graphics.setColor(0);
            drawFrame(images[44], frames[44][42], x, y, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u65b0\u6e38\u620f\u4f1a\u6e05\u9664\u5b58\u6863!", x + (width >> 1), y + 3, 17);
            graphics.drawString("\u786e\u5b9a\u65b0\u6e38\u620f\u5417!", x + (width >> 1), y + 3 + lineHeight, 17);
            drawFrame(images[44], frames[44][56], dialogChoice == 1 ? 35 + offset : 99 + offset, y + 40, 0, cellTable[44], 1, 0, 0);
            graphics.drawString("\u662f", x + 45, y + 40, 20);
            graphics.drawString("\u5426", x + 108, y + 40, 20);
        }
    }

    public void drawTitleFrame(Image[][] images, short[][][][] extraFrames, short[][][][] frames, short[][][] cellTable, short[] slots, int[] selection, int iconIndex) {
        graphics.setClip(0, 0, 176, 208);
        drawFrame(images[44], frames[44][75], 0, 0, 0, cellTable[44], 1, 0, 0);
        drawFrame(images[47], frames[47][iconIndex], 88, 104, 0, cellTable[47], 1, 0, 0);
    }

    /**
     * Fills a rectangle with an 8-bit alpha. Values 1..254 blend, 255 and above are drawn opaque,
     * and 0 or less draw nothing.
     */
    public void fillTranslucentRect(int alpha, int color, int x, int y, int w, int h) {
        int[][] points = {{x, w + x, w + x, x}, {y, y, y + h, y + h}};
        DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
        // The clip is anchored at 0,0 with the rectangle's size, so only the part inside 0..w by
        // 0..h can appear.
        graphics.setClip(0, 0, w, h);
        // Alpha goes into the top byte; fully opaque values use a plain fill
        if (alpha < 255 && alpha > 0) {
            // Alpha is added into the top byte, so color must be 24-bit or the sum carries. For
            // example, alpha 128 with 0x0000FF gives 0x800000FF.
            directGraphics.fillPolygon(points[0], 0, points[1], 0, 4, ((alpha & 0xff) << 24) + color);
        } else if (alpha > 0) {
            graphics.setColor(color);
            graphics.fillRect(x, y, w, h);
        }
    }

    /**
     * The clip is left narrowed to this rectangle; later drawing on g must reset it.
     */
    public void fillAreaOn(int x, int y, int w, int h, int color, Graphics g) {
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * The shared Graphics keeps this narrowed clip afterwards; other screens reset it with setClip
     * before drawing.
     */
    public void fillArea(int x, int y, int w, int h, int color) {
        graphics.setClip(x, y, w, h);
        graphics.setColor(color);
        graphics.fillRect(x, y, w, h);
    }

    public void drawLines(String[] lines, int x, int y, int color) {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(color);
        graphics.setFont(GameData2.font);

        // Lines are centered vertically around y
        for (int i = 0; i < lines.length; i++) {
            // The block is centered by starting (n >> 1) lines above y. With 3 lines they land at
            // y - h, y and y + h; an even count sits half a line high.
            drawText(lines[i], x, y - (lines.length >> 1) * lineHeight + i * lineHeight, 17, graphics, GameData2.font, 0, color);
        }
    }
}
