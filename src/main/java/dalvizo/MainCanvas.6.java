package dalvizo;

import com.nokia.mid.ui.FullCanvas;
import game.GameData2;
import game.Hud;
import game.SpriteDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements GameData2, Runnable {
    private Graphics graphics;
    public Assets gameState;
    int lineHeight;
    int level;

    /**
     * Draws the weapon upgrade screen (menuLevel 0) or the enchant screen (menuLevel 1).
     * subMenuIndex[menuLevel] picks the page. menuMode 0 shows the description and menuMode 1 the
     * material cost. result picks the message box: 0 draws none and 99 draws the yes/no prompt.
     * titles and confirmTexts hold two entries each, so menuLevel must be 0 or 1. Records in
     * upgradeData and displayData are 7 shorts long.
     */
    public void drawUpgradePanel(Image[][] resources, int menuLevel, int[] subMenuIndex
    		, short[] upgradeData, short[] displayData, short[][][] itemImages, short[][][][] iconTable
    		, short[][][][] additionalIcons, short[] weaponIcons, int[][][] menuSelections, int result
    		, int menuMode, int[][] leveltable, int confirm, Hud gamecha) {
    	// The font is set first so that the fontSmall.stringWidth measurements used to place the
    	// gold amounts match the text actually drawn.
    	graphics.setFont(fontSmall);
    		// Local variables
    		int panelX = 16;        // X position of panel
    		int panelY = 48;        // Y position of panel
    		int selectX = 16;          // X position of current selection
    		int selectY = 52;          // Y position of current selection
    		int itemOffsetX = 0;
    		int listOffsetY = 0;    // Y offset of the material list
    		int equipmentValue = 1; // Enchant level of the current slot
    		short armorBonus = 0;   // value shown after a weapon name
    		int[][] itemColors = gameState.itemColors; // Item color palette
    		short[][] itemTierCounts = gameState.itemCounts; // Per item data, [5] is the number of gem slots
    		int[][] gemColors = gameState.gemColors; // Enchant colors by category and level
    		int[][] enchantMaterialIndices = gameState.materialIndices;
    		int[][][] upgradeCosts = gameState.upgradeCosts; // Upgrade material and gold costs
    		String[][] enchantEffect = gameState.enchantEffects;
    		String[][] weaponNames = gameState.weaponNames;
    		int arrowX = 52;        // X position of arrow on item list
    		int arrowY = 56;        // Y position of arrow on item list
    		// Panel titles
    		String[] titles = {"武器升级", "武器附魔"};

    		// ====== DRAW BACKGROUND ======
    		graphics.setClip(0, 0, 176, 208);
    			// Draw panel background
    		drawFrames(resources[44], iconTable[44][75], 0, 0, 0, itemImages[44], 1, 0, 0);
    			// Draw hero portrait
    		drawFrames(resources[44], iconTable[44][67 + gameState.heroFrame - 56], 0 + itemOffsetX, 48, 0, itemImages[44], 1, 0, 0);
    			// Draw category-specific title

    		if (menuLevel == 0 || menuLevel == 1 && subMenuIndex[menuLevel] == 0) {
    			if (gameState.counters[87] > 0) {
    				drawUnit(gamecha, 5, panelX + 44 + itemOffsetX, 16, resources, itemImages, iconTable,
    						additionalIcons);
    				drawUnit(gamecha, 6, panelX + 128 + itemOffsetX, 16, resources, itemImages, iconTable,
    						additionalIcons);
    			}

    			drawFrames(resources[44], iconTable[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, itemImages[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			// Anchor 17 is HCENTER | TOP, so the title is centred on x 112 at y 16, over the
    			// title frame drawn at x 80.
    			graphics.drawString(titles[menuLevel], panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}else if(menuLevel == 1 && subMenuIndex[menuLevel] == 1){
    			drawFrames(resources[44], iconTable[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, itemImages[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			graphics.drawString("选择位置", panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}else if(menuLevel == 1 && subMenuIndex[menuLevel] == 2){
    			drawFrames(resources[44], iconTable[44][41], panelX + 64 + itemOffsetX, panelY - 32, 0, itemImages[44], 1, 0, 0); // Title frame
    			graphics.setColor(0);
    			graphics.drawString("选择附魔", panelX + 96 + itemOffsetX, panelY - 32, 17); // Render panel title
    		}

    		// Draw item list frame (top)
    		drawFrames(resources[44], iconTable[44][39], panelX + itemOffsetX, panelY, 0, itemImages[44], 1, 0, 0);
    		// Draw item list frame (bottom)
    		drawFrames(resources[44], iconTable[44][40], panelX + itemOffsetX, panelY + 80, 0, itemImages[44], 1, 0, 0);

    		// ====== PROCESS SELECTED ITEM DATA ======
    			// Default: item list
    		short[] dataList = upgradeData;

    		// Page 0 starts the list at the panel origin. The other pages keep selectX and selectY
    		// at 16 and 52, four pixels below the frame.
    		if (subMenuIndex[menuLevel] == 0) {
    			selectX = panelX;
    			selectY = panelY;
    		} else if (subMenuIndex[menuLevel] == 1) {
    			if (menuLevel == 0 || menuLevel == 1) {
    					// Get item data and category
    				int itemIndex = dataList[menuSelections[menuLevel][subMenuIndex[menuLevel] - 1][2] * 7];

    				// Item and enchant values pack category * 100 + a number. For example, 203 is
    				// category 2 with number 3.
    				int category = itemIndex / 100;       // Item category

    				int itemType = (itemIndex - GameData2.rankThresholds[category]) * 3;

    				// The chosen item is read from upgradeData using the index stored for page 0,
    				// and only then does the list switch to displayData. The loop below therefore
    				// draws enchant slots.
    				dataList = displayData;  // Switch to the enchant slot list
    			}
    		} else if (subMenuIndex[menuLevel] == 2 && menuLevel == 1) {
    				// Get enchant data and category
    			int itemIndex = dataList[menuSelections[menuLevel][subMenuIndex[menuLevel] - 1][2] * 7]; // Item index
    			int category = itemIndex / 100;            // Enchant category

    				// Get enchant level
    			equipmentValue = itemIndex % 100;
    				// Render the selected enchant (color box, icon and name)
    			if (equipmentValue > 0) {
    				graphics.setColor(gemColors[category][equipmentValue - 1]);
				graphics.fillRect(panelX + itemOffsetX, panelY + 0, 20, 20);

				// idList maps an enchant category to a frame in itemImages[46]. Each frame holds
				// the image index into resources[46] followed by the four values passed to
				// drawSprite. Frame 0 is the one used for an empty slot.
				SpriteDrawer.drawSprite(resources[46][itemImages[46][idList[category]][0]], itemImages[46][idList[category]][1], itemImages[46][idList[category]][2], itemImages[46][idList[category]][3], itemImages[46][idList[category]][4], panelX + itemOffsetX, panelY + 0, 20, 0, graphics); // Render icon

				graphics.setColor(0);
				// Anchor 20 is LEFT | TOP, the same anchor used for all list text.
				graphics.drawString(attributeNames[category], panelX + 24 + itemOffsetX, panelY, 20); // Render name
    			}
    			// The enchant choices are drawn from displayData as well.
    			dataList = displayData;
    		}

    		// ====== RENDER ITEM LIST/DETAILS ======
    		for (int row = 0; row < leveltable[subMenuIndex[menuLevel]][3]; row++) {
    				// Check if item slot exists in data
    			if (dataList.length >= (row + 1) * 7) {
    				// The first visible record is the selected index minus the cursor row kept in
    				// leveltable[..][2]. For example, selection 5 with the cursor on row 2 starts
    				// the page at record 3, so row 0 reads from offset 21.
    				int materialBase = (menuSelections[menuLevel][subMenuIndex[menuLevel]][2] - leveltable[subMenuIndex[menuLevel]][2] + row) * 7;
    				short itemIndex = dataList[materialBase];

    				// A record with a negative item index is empty and draws nothing.
    				if (itemIndex >= 0) {
    					if (menuLevel == 0 || (menuLevel == 1 && subMenuIndex[menuLevel] == 0)) {
    						// When record offset 6 is 1, the value after the name comes from the
    						// player's own stats. Otherwise it is read from tierTable at the index
    						// in record offset 2, plus 2.
    						if (upgradeData[materialBase + 6] == 1) {
    							armorBonus = Assets.player.stats[0][2];
    						} else {
    							armorBonus = gameState.tierTable[(upgradeData[materialBase + 2]) + 2];
    						}
    					}
    						// ====== CALCULATE ITEM PROPERTIES ======
    					int category = itemIndex / 100;   // Item category
    					if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    							// Get enchant level
    						equipmentValue = itemIndex % 100;
    						// A level of 0 marks an empty enchant slot, which is drawn grey.
    						// Filled levels map to gemColors[category][level - 1], so level 1
    						// takes the first color.
    						if (equipmentValue <= 0) {
    								// Empty enchant slot
    							graphics.setColor(0x737376); // Grey
    						} else if (equipmentValue <= gemColors[category].length) {
    								// Valid enchant
    							graphics.setColor(gemColors[category][equipmentValue - 1]);
    						}
    					} else {
    							// Normal equipment/weapon
    						graphics.setColor(itemColors[category][(itemIndex - GameData2.rankThresholds[category]) * 3 + 2]); // Set text color
								// Render item name
    						if (menuLevel == 0) {
    							graphics.drawString(weaponNames[category][itemIndex - GameData2.rankThresholds[category]] + armorBonus, selectX + 24 + itemOffsetX, selectY + row * 21, 20);
    						} else {
    							graphics.drawString(weaponNames[category][itemIndex - GameData2.rankThresholds[category]] + armorBonus, selectX + 24 + itemOffsetX, selectY + row * 21, 20);
    						}

    						// itemColors keeps three entries per item, starting at (itemIndex -
    						// rankThresholds[category]) * 3. Entry +0 is the icon frame, +1 the
    						// box color and +2 the name color.
    						graphics.setColor(itemColors[category][(itemIndex - GameData2.rankThresholds[category]) * 3 + 1]); // Set background color
    					}

							// Render item background
						graphics.fillRect(selectX + itemOffsetX, selectY + row * 20, 16, 16);
    						if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    								// Enchant menu - show enchant icon or empty slot
    							if (subMenuIndex[menuLevel] == 1) {
    								if (equipmentValue > 0) {
									SpriteDrawer.drawSprite(resources[46][itemImages[46][idList[category]][0]], itemImages[46][idList[category]][1], itemImages[46][idList[category]][2], itemImages[46][idList[category]][3], itemImages[46][idList[category]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    								} else {
    										// Empty enchant icon
									SpriteDrawer.drawSprite(resources[46][itemImages[46][0][0]], itemImages[46][0][1], itemImages[46][0][2], itemImages[46][0][3], itemImages[46][0][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    								}
    							} else if (subMenuIndex[menuLevel] == 2) {
									SpriteDrawer.drawSprite(resources[46][itemImages[46][idList[category]][0]], itemImages[46][idList[category]][1], itemImages[46][idList[category]][2], itemImages[46][idList[category]][3], itemImages[46][idList[category]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics); // Render icon
    							}
    						} else {
    								// Normal equipment menu - draw item icon
    							int iconregin = (itemIndex - GameData2.rankThresholds[category]) * 3;
									SpriteDrawer.drawSprite(resources[46][itemImages[46][itemColors[category][iconregin + 0]][0]], itemImages[46][itemColors[category][iconregin + 0]][1], itemImages[46][itemColors[category][iconregin + 0]][2], itemImages[46][itemColors[category][iconregin + 0]][3], itemImages[46][itemColors[category][iconregin + 0]][4], selectX + itemOffsetX, selectY + row * 20, 20, 0, graphics);

    								// Render gem slots
    							for (int gem = 0; gem < itemTierCounts[itemIndex][5]; gem++) {
    								// Gem slots sit at record offsets 3 onward, one per slot, and
    								// itemTierCounts[itemIndex][5] gives how many there are. Each
    								// slot value is category * 100 + level.
    								equipmentValue = dataList[materialBase + 3 + gem] % 100;
    								if (equipmentValue > 0) {
    									graphics.setColor(gemColors[dataList[materialBase + 3 + gem] / 100][equipmentValue - 1]);
    								} else {
    									graphics.setColor(0x737376);
    								}
									// Gem boxes start 85 px right of the list and step 17 px, so
									// the 16 px boxes leave a 1 px gap.
									graphics.fillRect(selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 21, 16, 16);
									if (equipmentValue > 0) {
										SpriteDrawer.drawSprite(resources[46][itemImages[46][idList[dataList[(materialBase + 3) + gem]/100]][0]], itemImages[46][idList[dataList[(materialBase + 3) + gem]/100]][1], itemImages[46][idList[dataList[(materialBase + 3) + gem]/100]][2], itemImages[46][idList[dataList[(materialBase + 3) + gem]/100]][3], itemImages[46][idList[dataList[(materialBase + 3) + gem]/100]][4], selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 21, 20, 0, graphics); // Render icon
									} else {
										// Empty enchant icon
										SpriteDrawer.drawSprite(resources[46][itemImages[46][0][0]], itemImages[46][0][1], itemImages[46][0][2], itemImages[46][0][3], itemImages[46][0][4], selectX + 85 + gem * 17 + itemOffsetX, selectY + row * 21, 20, 0, graphics); // Render icon
									}
    							}
    						}

    							// ====== RENDER ENCHANT LEVEL TEXT ======
    						graphics.setColor(0);
    						if (menuLevel == 1 && subMenuIndex[menuLevel] > 0) {
    							if (subMenuIndex[menuLevel] == 1) {
    								if (equipmentValue > 0) {
    									graphics.drawString(GameData2.attributeNames[category] + " " + equipmentValue + "级", selectX + 24 + itemOffsetX, selectY + (row) * 23, 20);
    								} else {
    										// Empty enchant slot
    									graphics.drawString("空附魔位置", selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}
    							} else if (subMenuIndex[menuLevel] == 2) {
     								// Levels below the last enchantTable index show their number.
     								// The last index or anything above it shows "已满级".
     								if(equipmentValue <= gameState.enchantTable[category].length-1){
    									graphics.drawString(GameData2.attributeNames[category] + " " + equipmentValue + "级", selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}else{
    									graphics.drawString(GameData2.attributeNames[category]+" 已满级" , selectX + 24 + itemOffsetX, selectY + (row) * 20, 20);
    								}
    							}
    						}
    				}
    			}
    		}

    		if (subMenuIndex[menuLevel] == 1) {
    			if (menuLevel == 0) {
    				arrowX = 52;
    				arrowY = 56;
    			} else if (menuLevel == 2) {
    				arrowX = 52;
    				arrowY = 56;
    			}
    		}

    		// ====== RENDER ITEM DESCRIPTION/COST ======
    		int textX = 16;         // X position for text
    		int by = 130;          // Y position for text block
    		graphics.setColor(0);

    		if (menuMode == 0) {
    				// ====== DESCRIPTION MODE ======
    			if ((menuLevel == 0) || (menuLevel == 0 && subMenuIndex[menuLevel] != 0) || (menuLevel == 1 && subMenuIndex[menuLevel] == 2)) {
						// This hint appears on the upgrade pages and on the enchant choice page.
						// The slot page draws its own hint one pixel higher, and only for a filled
						// slot.
						graphics.setColor(0xFFFFFF); // Set text color to white
    				graphics.drawString("按0键查看所需材料", 88, 112 + 1, 17);
    			}

    			if (menuLevel == 0) {
    					// Weapon upgrade menu
    				if (dataList.length > 0) {
    					if (subMenuIndex[menuLevel] == 0) {
    						drawItemStats(graphics, resources, itemImages, iconTable, additionalIcons, itemTierCounts, menuLevel, subMenuIndex, menuSelections, gameState.weaponStats);
    					} else if (subMenuIndex[menuLevel] == 1) {
    						drawItemStats(graphics, resources, itemImages, iconTable, additionalIcons, itemTierCounts, menuLevel, subMenuIndex, menuSelections, gameState.upgradeStats);
    					}
    				}
    			} else if (menuLevel == 1) {
    					// Enchant menu
    				if (subMenuIndex[menuLevel] == 0) {
    					if (dataList.length > 0) {
    						drawItemStats(graphics, resources, itemImages, iconTable, additionalIcons, itemTierCounts, menuLevel, subMenuIndex, menuSelections, upgradeData);
    					}
    				} else if (subMenuIndex[menuLevel] == 1) {
    						// ====== RENDER ENCHANT STATS ======
    					int w1 = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];    // Selected enchant
    					int category = w1 / 100;           // Enchant category
    					int enchantLevel = w1 % 100;           // Enchant level

    					// An empty slot (level 0) shows only the "当前位置未附魔" note.
    					if (enchantLevel <= 0) {
    						w1 = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];
    						category = w1 / 100;
    						enchantLevel = w1 % 100;
    						graphics.drawString("当前位置未附魔", textX + itemOffsetX, by, 20);
    					} else {
							graphics.setColor(0xFFFFFF); // Set text color to white
    						graphics.drawString("按0键查看所需材料", 88, 112, 17);

    						graphics.setColor(0);
    						graphics.drawString("当前附魔: " + GameData2.attributeNames[category] + enchantLevel + "级", textX + itemOffsetX, by, 20);
    						// weaponTraits is indexed by the value stored for page 0 of this menu.
    						graphics.drawString("武器特性: " + gameState.weaponTraits[menuSelections[menuLevel][0][0]], textX + itemOffsetX, by + lineHeight, 20);
    						graphics.drawString("附魔效果: " + enchantEffect[category][enchantLevel], textX + itemOffsetX, by + 2 * lineHeight, 20);
    					}
    				} else if (subMenuIndex[menuLevel] == 2) {
    						// ====== ENCHANT UPGRADE DESCRIPTION ======
    					int w = menuSelections[menuLevel][subMenuIndex[menuLevel]][0]; // Selected enchant
    					int category = w / 100;      // Enchant category
    					int enchantLevel = w % 100;      // Enchant level
							graphics.setColor(0);

    					// A level past the effect table falls back to the effect at the last
    					// enchantTable index, which is also the one shown as the full-level
    					// effect.
    					if (enchantLevel < enchantEffect[category].length) {
    						graphics.drawString("当前效果:" + enchantEffect[category][enchantLevel], textX + itemOffsetX, by, 20);
    					} else {
    						graphics.drawString("当前效果:" + enchantEffect[category][gameState.enchantTable[category].length - 1], textX + itemOffsetX, by, 20); // Maximum level effect
    					}
    					graphics.drawString("满级效果:" + enchantEffect[category][gameState.enchantTable[category].length - 1], textX + itemOffsetX, by + lineHeight, 20);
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
      					int w = menuSelections[menuLevel][subMenuIndex[menuLevel]][2];      // Selected item index

    				if (dataList.length > 0) {

 						short weaponTier;
						// Record 0 takes its tier from the player's stats. Every other record
						// indexes tierTable with record offset 2.
						if (w == 0) {
    						weaponTier = Assets.player.stats[0][0];
   						} else {
    						weaponTier = gameState.tierTable[(upgradeData[w * 7 + 2]) + 0];
    					}
    					int upgradeTier = 0;
						// Cost rows are (material id, quantity) pairs, with the gold cost in the
						// last entry.
						int goldIndex = upgradeCosts[weaponTier][upgradeTier].length - 1;      // Last element is the gold cost
    					// The loop stops 4 before the end, so the last four entries are never
    					// listed as materials. For example, a 7-entry row lists the pairs at 0 and
    					// 2 and reads gold from 6.
    					for (int h0 = 0; h0 < upgradeCosts[weaponTier][upgradeTier].length - 4; h0 += 2) {
    							// Set color for material icon background
    						graphics.setColor(gameState.attrTable[(upgradeCosts[weaponTier][upgradeTier][h0] * 5) + 2]);
    						graphics.fillRect(textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 16, 16);

							// attrTable keeps five entries per material: +1 is the icon frame
							// drawn here and +2 the box color set just above.
							SpriteDrawer.drawSprite(resources[46][itemImages[46][gameState.attrTable[upgradeCosts[weaponTier][upgradeTier][h0] * 5 + 1]][0]], itemImages[46][gameState.attrTable[upgradeCosts[weaponTier][upgradeTier][h0 + 0] * 5 + 1]][1], itemImages[46][gameState.attrTable[upgradeCosts[weaponTier][upgradeTier][h0 + 0] * 5 + 1]][2], itemImages[46][gameState.attrTable[upgradeCosts[weaponTier][upgradeTier][h0 + 0] * 5 + 1]][3], itemImages[46][gameState.attrTable[upgradeCosts[weaponTier][upgradeTier][h0 + 0] * 5 + 1]][4], textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon

    						graphics.setColor(0);
    						graphics.drawString(itemNames[upgradeCosts[weaponTier][upgradeTier][h0]], textX + 32 + itemOffsetX, by + listOffsetY + (h0 >> 1) * 20, 20); // Render material name

    							// Owned material quantity
    						int difnum = gameState.countOf(upgradeCosts[weaponTier][upgradeTier][h0], gameState.playerItems);

    						// The quantity turns red when the count returned by countOf is below
    						// the requirement.
    						if (upgradeCosts[weaponTier][upgradeTier][h0 + 1] > difnum) {
    							graphics.setColor(0xFF0000); // Set color to red
    						}else{
    				            graphics.setColor(0); // Set color to black
    						}
    						graphics.drawString(difnum + "/" + upgradeCosts[weaponTier][upgradeTier][h0 + 1], 118 + itemOffsetX, by + listOffsetY + (h0 >> 1) * 20, 20); // Render quantity text
    					}

    						// Check if gold is sufficient
							if (upgradeCosts[weaponTier][upgradeTier][goldIndex] > Assets.player.gold[0]) {
								graphics.setColor(0xFF0000); // Set color to red
    						} else {
								graphics.setColor(0); // Set color to black
    						}

						// Render gold cost
    					graphics.drawString(Assets.player.gold[0] + "/" + upgradeCosts[weaponTier][upgradeTier][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") + itemOffsetX, by + listOffsetY + 44, 20);
   						// The color is reset after the amount may have been drawn red, so the
   						// label stays black.
   						graphics.setColor(0); // Set color to black
    					// The label sits at textX while the amount is shifted right by the label's
    					// width in fontSmall, so the two read as one line.
    					graphics.drawString("花费金钱:", textX + itemOffsetX, by + listOffsetY + 44, 20);
    				}
    			} else if (menuLevel == 1) {
    					// Enchant menu
    				if (subMenuIndex[menuLevel] == 0) {
    					if (dataList.length > 0) {
    						drawItemStats(graphics, resources, itemImages, iconTable, additionalIcons, itemTierCounts, menuLevel, subMenuIndex, menuSelections, upgradeData);
    					}
    				} else if (subMenuIndex[menuLevel] == 1) {
							// ====== RENDER ENCHANT RESOURCE REQUIREMENTS ======
    					int w = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];      // Selected enchant
						int category = w / 100;
						int enchantLevel = w % 100;

    					if (enchantLevel <= 0) {
    						w = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];
    						category = w / 100;
    						enchantLevel = w % 100;
    						graphics.drawString("当前位置未附魔", textX + itemOffsetX, by, 20);
    					} else {
    						// The slot page shows the cost of the next level. For example, a slot
    						// at level 3 lists row enchantTable[category][4].
    						enchantLevel = enchantLevel + 1;

       						graphics.setColor(0xFFFFFF); // Set text color to white
    						graphics.drawString("按0键查看武器属性", 88, 112, 17);
       						graphics.setColor(0); // Set color to black

    							// Costs of the next level, if there is one
    						if (enchantLevel < gameState.enchantTable[category].length) {
    							// This is reached only when a next level exists.
    							// enchantTable[category].length is the number of cost rows, and a
    							// level at or past it shows "已满级" instead.
    							int goldIndex = gameState.enchantTable[category][enchantLevel].length - 1;      // Last element is the gold cost
    							// The loop stops 2 before the end, so every pair before the gold
    							// entry is listed. For example, a 5-entry row lists the pairs at 0
    							// and 2 and reads gold from 4.
    							for (int h0 = 0; h0 < gameState.enchantTable[category][enchantLevel].length - 2; h0 += 2) {
    									// Set material icon background color
    								graphics.setColor(gameState.attrTable[(gameState.enchantTable[category][enchantLevel][h0] * 5) + 2]);
									graphics.fillRect(textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 16, 16); // Fill material icon background
									SpriteDrawer.drawSprite(resources[46][itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][0]], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][1], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][2], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][3], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][4], textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon
    								graphics.setColor(0);
									graphics.drawString(itemNames[gameState.enchantTable[category][enchantLevel][h0]], textX + 32 + itemOffsetX, by + listOffsetY + (h0 >> 1) * 20, 20);

    								// Owned material quantity
    								int difnum = gameState.countOf(gameState.enchantTable[category][enchantLevel][h0], gameState.playerItems);
    							 	if (gameState.enchantTable[category][enchantLevel][h0 + 1] > difnum) {
    									graphics.setColor(0xFF0000); // Set color to red
    									} else {
										graphics.setColor(0); // Set color to black
    								}
    								graphics.drawString(difnum+"/"+gameState.enchantTable[category][enchantLevel][h0 +1], 118+itemOffsetX, by+listOffsetY+(h0>>1)*20, 20);
    							}

    								// Check if gold is sufficient
								if(gameState.enchantTable[category][enchantLevel][goldIndex] > Assets.player.gold[0]){
									graphics.setColor(0xFF0000); // Set color to red
								}else{
									graphics.setColor(0); // Set color to black
								}

    							// Render gold cost
								graphics.drawString(Assets.player.gold[0]+"/"+gameState.enchantTable[category][enchantLevel][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") +itemOffsetX, by + 40 + listOffsetY, 20);
								graphics.setColor(0); // Set color to black
								graphics.drawString("花费金钱:", textX+itemOffsetX, by + 40 + listOffsetY, 20);
    						} else {
    								// Maximum level reached
    							graphics.drawString(GameData2.attributeNames[category] + " 已满级", textX + itemOffsetX, by + listOffsetY, 20);
    						}
    					}
      				} else if (subMenuIndex[menuLevel] == 2) {
						// ====== ENCHANT UPGRADE RESOURCE REQUIREMENTS ======
      					int w = menuSelections[menuLevel][subMenuIndex[menuLevel]][0];      // Selected enchant
						int category = w / 100;
						int enchantLevel = w % 100;

       					// On the enchant choice page the stored level itself indexes the cost row,
       					// with no +1.
       					if (enchantLevel < gameState.enchantTable[category].length) {
   							int goldIndex = gameState.enchantTable[category][enchantLevel].length - 1;      // Last element is the gold cost
   							for (int h0 = 0; h0 < gameState.enchantTable[category][enchantLevel].length - 2; h0 +=2) {
    									// Set material icon background color
    								graphics.setColor(gameState.attrTable[(gameState.enchantTable[category][enchantLevel][h0] * 5) + 2]);
									graphics.fillRect(textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 16, 16); // Fill material icon background
									SpriteDrawer.drawSprite(resources[46][itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][0]], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][1], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][2], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][3], itemImages[46][gameState.attrTable[gameState.enchantTable[category][enchantLevel][h0] * 5 + 1]][4], textX + itemOffsetX, by + (h0 >> 1) * 20 + listOffsetY, 20, 0, graphics); // Render material icon

    								graphics.setColor(0);
									graphics.drawString(itemNames[gameState.enchantTable[category][enchantLevel][h0]], textX + 32 + itemOffsetX, by + listOffsetY + (h0 >> 1) * 20, 20);

    								// Owned material quantity
    								int difnum = gameState.countOf(gameState.enchantTable[category][enchantLevel][h0], gameState.playerItems);

    							 	if (gameState.enchantTable[category][enchantLevel][h0 + 1] > difnum) {
    									graphics.setColor(0xFF0000); // Set color to red
    							 	} else {
										graphics.setColor(0); // Set color to black
    								}
    								graphics.drawString(difnum+"/"+gameState.enchantTable[category][enchantLevel][h0 +1], 118+itemOffsetX, by+listOffsetY + (h0>>1) * 20, 20);
    							}

    							// Check if gold is sufficient
								if(gameState.enchantTable[category][enchantLevel][goldIndex] > Assets.player.gold[0]){
									graphics.setColor(0xFF0000); // Set color to red
								}else{
									graphics.setColor(0); // Set color to black
								}
   						       	graphics.drawString(Assets.player.gold[0]+ "/"+gameState.enchantTable[category][enchantLevel][goldIndex], textX + GameData2.fontSmall.stringWidth("花费金钱:") +itemOffsetX, by + listOffsetY + 44, 20);
       							graphics.setColor(0); // Set color to black
						        graphics.drawString("花费金钱:", textX+itemOffsetX, by + listOffsetY + 44, 20);
    					} else {
    							// Maximum level reached
							graphics.drawString(GameData2.attributeNames[category] + " 已满级", textX + itemOffsetX, by + listOffsetY, 20);
    					}
    				}
    			}
    		}

    		// ====== DRAW NAVIGATION BUTTONS ======
    		drawFrames(resources[44], iconTable[44][48], 0, 192, 0, itemImages[44], 1, 0, 0); // Left soft key
    		drawFrames(resources[44], iconTable[44][49], 160, 192, 0, itemImages[44], 1, 0, 0); // Right soft key

    		// ====== DRAW SELECTION CURSOR ======
    		drawUnit(gamecha, 0, selectX - 1 + itemOffsetX, selectY - 1 + leveltable[subMenuIndex[menuLevel]][2] * 20, resources, itemImages, iconTable, additionalIcons);
      		// Draw scrollbar
    		int pageCount = (dataList.length / 7) / leveltable[subMenuIndex[menuLevel]][1];
    		// leveltable[..][1] is the page size. For example, 9 records on pages of 3 give 3
    		// pages.
    		int currentPage = (menuSelections[menuLevel][subMenuIndex[menuLevel]][2]) / leveltable[subMenuIndex[menuLevel]][1];
    		int barX = 152 + itemOffsetX;
    		int barY = 52;
    		int barWidth = 3;
    		int barHeight = 56;
    		// The bar is drawn only when there is more than one page, which also keeps pageCount -
    		// 1 from being zero.
    		if (pageCount > 1) {
    			graphics.setColor(0xD1BFA5);
    			graphics.fillRect(barX, barY, barWidth, barHeight);
    			// The thumb travels 46 px, the bar height minus its own 10 px. Page 1 of 3 puts it
    			// at 52 + 46 * 1 / 2 = 75.
    			graphics.fillRect(barX - 2, barY + (barHeight - 10) * currentPage / (pageCount - 1), barWidth + 4, 10);
    		}

    		// ====== MESSAGE BOX ======
    		int xx = 16 + itemOffsetX;
    		int yy = 70;
    		int msgWidth = 144;
    		int msgHeight = 68;
    		// Any non-zero result first dims the whole 176 x 208 screen with overlay 0 and then
    		// draws the box. Result 99 uses the same box for the yes/no prompt.
    		if (result > 0) {
    			drawImageAt(graphics, 0, Assets.overlays[0], 0, 0, 176, 208);

    				// Draw message box background
    			drawFrames(resources[44], iconTable[44][42], xx, yy, 0, itemImages[44], 1, 0, 0);
    		}
			graphics.setColor(0); // Set color to black

    		switch (menuLevel) {
    			case 0: // Weapon upgrade
    				if (result == 1) {
    						// ====== UPGRADE IN PROGRESS / COMPLETED ======
    					if ((gameState.counters[17] >= gameState.counters[18])) {
   							// Reaching counters[18] with counters[17] marks the work as done.
   							// Anchor 33 is HCENTER | BOTTOM, so the text ends at the box's
   							// vertical middle, yy + 34.
   							graphics.drawString("升级完成!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    					}else{
   							graphics.drawString("升级中...", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    					}
    					// The same two counters drive the bar fill and its color.
    					drawProgressBar(xx + 14, yy + 44, 115, 6, gameState.counters[17], gameState.counters[18], progressColor(gameState.counters[17], gameState.counters[18]));
   						// The white frame is drawn only on even values of counters[19], so it
   						// blinks as that counter advances.
   						if (gameState.counters[19] % 2 == 0) {
   								// Blinking frame around the progress bar
   							graphics.setColor(0xFFFFFF);
   							graphics.drawRect(xx + 14 - 2, yy + 44 - 2, 118, 9);
   						}
    				} else if (result == 2) {
    						// Insufficient materials
    					graphics.drawString("材料不足!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				} else if (result == 3) {
    						// Insufficient gold
    					graphics.drawString("余额不足!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				} else if (result == 4) {
    					graphics.drawString("请按左右到附魔页面!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				} else if (result == 5) {
    						// Maximum level reached
    					graphics.drawString("已经满级!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				}
    				break;

    			case 1: // Enchant
    				if (result == 1) {
    						// ====== ENCHANT IN PROGRESS / SUCCEEDED ======
       					if ((gameState.counters[17] >=gameState.counters[18])) {
      						graphics.drawString("附魔成功!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    					}else{
      						graphics.drawString("附魔中...", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    					}
    					drawProgressBar(xx + 14, yy + 44, 115, 6, gameState.counters[17], gameState.counters[18], progressColor(gameState.counters[17], gameState.counters[18]));
    					if (gameState.counters[19] % 2 == 0) {
    							// Blinking frame around the progress bar
   							graphics.setColor(0xFFFFFF);
   							graphics.drawRect(xx + 14 - 2, yy + 44 - 2, 118, 9);
   						}
    				} else if (result == 2) {
    						// Insufficient materials
   						graphics.drawString("材料不足!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
   					} else if (result == 3) {
    						// Enchant failed
   						graphics.drawString("附魔失败!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				} else if (result == 4) {
    						// Maximum level reached
     					graphics.drawString("已经满级!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				} else if (result == 5) {
    						// Insufficient gold
     					graphics.drawString("余额不足!", xx + (msgWidth >> 1), yy + (msgHeight >> 1), 33);
    				}
    				break;

    			default:
    				break;
    		}

    		// ====== DRAW CONFIRMATION MESSAGE ======
    		String[] confirmTexts = {"确定要升级?", "确定要附魔?"};
    		// Result 99 is the confirm prompt. confirm == 1 puts the marker under "是" at x 35, and
    		// any other value puts it under "否" at x 99.
    		if (result == 99) {
    				// Selection marker on "yes" or "no"
    			drawFrames(resources[44], iconTable[44][56], confirm == 1 ? 35 + itemOffsetX : 99 + itemOffsetX, yy + 30, 0, itemImages[44], 1, 0, 0);
    			// confirmTexts is indexed by menuLevel, so only 0 and 1 are valid here.
    			graphics.drawString(confirmTexts[menuLevel], 88, yy + 4, 17);
    			graphics.drawString("是", xx + 45 + itemOffsetX, yy + 30, 17);
    			graphics.drawString("否", xx + 108 + itemOffsetX, yy + 30, 17);
    		}
	}
}
