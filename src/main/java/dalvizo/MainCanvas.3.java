package dalvizo;

import com.nokia.mid.ui.FullCanvas;
import game.GameData;
import game.GameData2;
import game.Hero;
import game.Hud;
import game.SpriteDrawer;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Drawing routines for the attribute upgrade screen, the action menu, the shop screen,
// the status bars and an outlined text helper.
public class MainCanvas
extends FullCanvas implements GameData2, Runnable {
    MIDlet midlet2;
    String message;
    public Assets gameState;
    private Graphics graphics;
    int lineHeight;

    /**
     * Draws the attribute upgrade screen. First come the frames and a page of equipment rows with
     * a selection marker and a scroll bar. Then nextPage picks the stat gain (0) or the material
     * and gold cost (1) of the next level. The confirmReminder popup is drawn last so it covers
     * the rest.
     */
    public void drawAttributeUpgrade(Image[][] images, int triggerGroup, int[] triggerIndex, short[] equipment, short[][][] img_x_y_imgWidth_imgHeight, short[][][][] frameX_Y_imgIndices, short[][][][] actionIndices, short[] attrs, int[][][] z_slot_hand, int confirmReminder, int nextPage, int[] size_pageSize_currentLine_pageLine, Hud hud) {
        int i8;
        this.graphics.setFont(fontSmall);
        int n = 16;
        int n2 = 51;
        int n3 = 113;
        short s2 = 0;
        short n4 = 0;
        int n8 = 0;
        int n5 = 20;
        int n6 = 0;
        int n7 = 0;
        int[] nArray = GameData.itemTable;
        String[][] stringArray = GameData.attrNames;
        int[][] nArray2 = GameData.upgradeCosts;
        short[] sArray = GameData.levels;
        String[] stringArray2 = new String[]{"\u5c5e\u6027\u5347\u7ea7"};
        int n9 = 0;
        // The clip is reset to the full 176x208 screen, since drawExpBar leaves it narrowed.
        this.graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frameX_Y_imgIndices[44][75], 0, 0, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        drawFrames(images[44], frameX_Y_imgIndices[44][67 + GameData.portraitOffset - 56], n - 16 + n6, 48, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        drawFrames(images[44], frameX_Y_imgIndices[44][41], n + 64 + n6, 16, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString(stringArray2[triggerGroup], 112 + n6, n2 - 32, 17);
        drawFrames(images[44], frameX_Y_imgIndices[44][39], n + n6, 48, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        drawFrames(images[44], frameX_Y_imgIndices[44][40], n + n6, 128, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        int n10 = 0;
        int n11 = 0;
        for (i8 = 0; i8 < size_pageSize_currentLine_pageLine[3]; ++i8) {
            if (equipment.length < 3 * (i8 + 1)) continue;
            // The top entry of the page is the selected entry minus its line on the page; i8 then
            // adds the row. For example, selected entry 7 on page line 2 puts entry 5 on row 0.
            s2 = equipment[3 * (z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][2] - size_pageSize_currentLine_pageLine[2] + i8)];
            short s = equipment[3 * (z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][2] - size_pageSize_currentLine_pageLine[2] + i8) + 2];
            if (s >= 0) {
                // The level is read two slots past the stored index.
                n4 = sArray[s + 2];
            }
            // itemTable holds five ints per item: +2 is the icon's background colour and +1 picks
            // the icon's frame in images[46].
            this.graphics.setColor(nArray[s2 * 5 + 2]);
            this.graphics.fillRect(n10 + n + n6, n11 + n2 + i8 * n5, 16, 16);
            SpriteDrawer.drawSprite(images[46][img_x_y_imgWidth_imgHeight[46][nArray[s2 * 5 + 1]][0]], img_x_y_imgWidth_imgHeight[46][nArray[s2 * 5 + 1]][1], img_x_y_imgWidth_imgHeight[46][nArray[s2 * 5 + 1]][2], img_x_y_imgWidth_imgHeight[46][nArray[s2 * 5 + 1]][3], img_x_y_imgWidth_imgHeight[46][nArray[s2 * 5 + 1]][4], n10 + n + n6, n11 + n2 + i8 * n5, 20, 0, this.graphics);
            this.graphics.setColor(0);
            // Only item ids 5 to 32 show a level after the name.
            if (s2 >= 5 && s2 <= 32) {
                this.graphics.drawString(new StringBuffer().append(GameData2.itemNames[s2]).append(" ").append(n4).append("\u7ea7").toString(), n10 + n + 32 + n6, n11 + n2 + i8 * n5, 20);
                continue;
            }
            this.graphics.drawString(GameData2.itemNames[s2], n10 + n + 32 + n6, n11 + n2 + i8 * n5, 20);
        }
        AddASwitch(hud, 0, n - 1 + n6, n2 - 1 + size_pageSize_currentLine_pageLine[2] * n5, images, img_x_y_imgWidth_imgHeight, frameX_Y_imgIndices, actionIndices);
        // i8 is reused as the page count, with three shorts per equipment entry. n12 is the page
        // holding the selection. For example, 12 entries with page size 4 give 3 pages, and entry
        // 9 is on page 2.
        i8 = equipment.length / 3 / size_pageSize_currentLine_pageLine[1];
        int n12 = z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][2] / size_pageSize_currentLine_pageLine[1];
        int n13 = 155 + n6;
        int n14 = 52;
        int n19 = 3;
        int n15 = 56;
        // The bar only shows with two or more pages, which also keeps the i8 - 1 divisor above
        // zero.
        if (i8 > 1) {
            // scroll bar track and thumb
            this.graphics.setColor(13746085);
            this.graphics.fillRect(n13, n14, n19, n15);
            // The thumb travels the 56-pixel track minus its own 10-pixel height. Page 2 of 3
            // gives 52 + 46 * 2 / 2 = 98, the bottom of the track.
            this.graphics.fillRect(n13 - 2, n14 + (n15 - 10) * n12 / (i8 - 1), n19 + 4, 10);
        }
        n10 = n + n6;
        n11 = 128;
        int n16 = 0;
        int[] nArray3 = null;
        this.graphics.setColor(0);
        if (equipment.length > 0) {
            s2 = equipment[z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][2] * 3];
            short s = equipment[z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][2] * 3 + 2];
            if (s >= 0) {
                n4 = sArray[s + 2];
            }
            // nArray3 stays null when the list is empty. Both pages test equipment.length before
            // reading it. An element 0 above zero means another level exists.
            nArray3 = GameData.upgradeInfo(s2, n4);
        }
        if (nextPage == 0) {
            this.graphics.setColor(0xFFFFFF);
            this.graphics.drawString("\u63090\u952e\u67e5\u770b\u5347\u7ea7\u6240\u9700", 88, n3, 17);
            drawFrames(images[44], frameX_Y_imgIndices[44][82], n10 + 84, n11 + 3 + 1 * this.lineHeight, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
            this.graphics.setColor(0);
            if (equipment.length > 0 && z_slot_hand[triggerGroup][triggerIndex[triggerGroup]][0] > 0) {
                this.graphics.drawString(stringArray[s2][1], n10 + 10, n11 + n16, 20);
                // substring(4, 6) needs the attribute name to be at least six characters long, or
                // it throws.
                this.graphics.drawString(new StringBuffer().append(stringArray[s2][1].substring(4, 6)).append("\uff1a+").append(GameData.statValue(s2, n4)).toString(), n10 + 10, n11 + n16 + 1 * this.lineHeight, 20);
                if (nArray3[0] > 0) {
                    this.graphics.drawString(new StringBuffer().append("+").append(GameData.statValue(nArray3[0], nArray3[1])).toString(), n10 + 96 + 16, n11 + n16 + 1 * this.lineHeight, 20);
                } else {
                    this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7", n10 + 86 + 16, n11 + n16 + this.lineHeight, 20);
                }
            }
        } else if (nextPage == 1) {
            int n17;
            this.graphics.setColor(0xFFFFFF);
            this.graphics.drawString("\u63090\u952e\u67e5\u770b\u5c5e\u6027\u589e\u5f3a", 88, n3, 17);
            this.graphics.setColor(0);
            if (equipment.length > 0) {
                if (nArray3[0] > 0) {
                    // the last entry of the cost row is the gold price
                    n17 = nArray2[s2].length - 1;
                    // A cost row holds (item id, required count) pairs, followed by four trailing
                    // entries that are not drawn as materials; the gold price is the last of them.
                    // A row of length 10 draws pairs at 0, 2 and 4, one 16-pixel line each.
                    for (int i = 0; i < nArray2[s2].length - 4; i += 2) {
                        this.graphics.setColor(GameData.itemTable[nArray2[s2][i] * 5 + 2]);
                        this.graphics.fillRect(n10, n11 + n16 + (i >> 1) * 16, 16, 16);
                        SpriteDrawer.drawSprite(images[46][img_x_y_imgWidth_imgHeight[46][GameData.itemTable[nArray2[s2][i] * 5 + 1]][0]], img_x_y_imgWidth_imgHeight[46][GameData.itemTable[nArray2[s2][i] * 5 + 1]][1], img_x_y_imgWidth_imgHeight[46][GameData.itemTable[nArray2[s2][i] * 5 + 1]][2], img_x_y_imgWidth_imgHeight[46][GameData.itemTable[nArray2[s2][i] * 5 + 1]][3], img_x_y_imgWidth_imgHeight[46][GameData.itemTable[nArray2[s2][i] * 5 + 1]][4], n10, n11 + n16 + (i >> 1) * 16, 20, 0, this.graphics);
                        this.graphics.setColor(0);
                        this.graphics.drawString(GameData2.itemNames[nArray2[s2][i]], n10 + 32, n11 + n16 + (i >> 1) * 16, 20);
                        int owned = GameData.attrValue(nArray2[s2][i], GameData.levels);
                        // A material count is drawn in red when the required amount exceeds the
                        // amount owned.
                        if (nArray2[s2][i + 1] > owned) {
                            this.graphics.setColor(16711680);
                        } else {
                            this.graphics.setColor(0);
                        }
                        this.graphics.drawString(new StringBuffer().append(owned).append("/").append(nArray2[s2][i + 1]).toString(), 118 + n6, n11 + n16 + (i >> 1) * 16, 20);
                    }
                    if (nArray2[s2][n17] > Assets.gameData.gold[0]) {
                        this.graphics.setColor(16711680);
                    } else {
                        this.graphics.setColor(0);
                    }
                    // The gold count starts right after the label width measured in fontSmall, so
                    // the two line up whatever the label's width.
                    this.graphics.drawString(new StringBuffer().append(Assets.gameData.gold[0]).append("/").append(nArray2[s2][n17]).toString(), n10 + fontSmall.stringWidth("\u82b1\u8d39\u91d1\u94b1:"), n11 + n16 + 48, 20);
                    this.graphics.setColor(0);
                    this.graphics.drawString("\u82b1\u8d39\u91d1\u94b1:", n10, n11 + n16 + 48, 20);
                } else {
                    this.graphics.setColor(0);
                    this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7", n10, n11 + n16, 20);
                }
            }
        }
        int i15 = 24 + n6;
        int i16 = 70;
        int i17 = 144;
        int i18 = 68;
        // Any positive confirmReminder dims the screen and opens the popup frame. Values 1 to 5
        // choose the text; other positive values show an empty popup.
        if (confirmReminder > 0) {
            drawImageAt(this.graphics, 0, Assets.overlay[0], 0, 0, 176, 208);
            drawFrames(images[44], frameX_Y_imgIndices[44][42], i15, i16, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        switch (confirmReminder) {
            case 1: {
                // The finished text appears once flags[17] reaches flags[18]; the same pair sets
                // how full the bar is.
                if (GameData.flags[17] >= GameData.flags[18]) {
                    // Anchor 33 is BOTTOM|HCENTER, so the text is centred across the popup and
                    // sits on its middle line.
                    this.graphics.drawString("\u5c5e\u6027\u5347\u7ea7\u6210\u529f!", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
                } else {
                    this.graphics.drawString("\u5347\u7ea7\u4e2d...", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
                }
                fillBarRatio(i15 + 14, i16 + 44, 115, 6, GameData.flags[17], GameData.flags[18], gradientColor(GameData.flags[17], GameData.flags[18]));
                // The white frame around the progress bar is drawn only when flags[19] is even, so
                // it blinks as that value changes.
                if (GameData.flags[19] % 2 != 0) break;
                this.graphics.setColor(0xFFFFFF);
                this.graphics.drawRect(i15 + 14 - 2, i16 + 44 - 2, 115 + 3, 6 + 3);
                break;
            }
            case 2: {
                this.graphics.drawString("\u5c5e\u6027\u5347\u7ea7\u5931\u8d25!", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
                break;
            }
            case 3: {
                this.graphics.drawString("\u91d1\u94b1\u4e0d\u8db3!", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
                break;
            }
            case 4: {
                this.graphics.drawString("\u5347\u7ea7\u6750\u6599\u4e0d\u8db3!", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
                break;
            }
            case 5: {
                this.graphics.drawString("\u5df2\u7ecf\u6ee1\u7ea7!", i15 + (i17 >> 1), i16 + (i18 >> 1), 33);
            }
        }
        // The softkey frames are drawn after the overlay, so they are never dimmed.
        drawFrames(images[44], frameX_Y_imgIndices[44][48], 0, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        drawFrames(images[44], frameX_Y_imgIndices[44][49], 160, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
    }

    /**
     * Dims the screen and lists GameData.menuOrder labels as buttons 25 pixels apart, highlighting
     * entry z_slot_hand[n][2].
     */
    public void drawBuyDialog(Image[][] images, int[] nextPage, short[][][] img_x_y_imgWidth_imgHeight, short[][][][] frameX_Y_imgIndices, short[][][][] actionIndices, int n, int[][] z_slot_hand, int[] size_pageSize_currentLine_pageLine, int confirmReminder, int isNewAchieve, Hud hud) {
        int n4;
        int n5 = 76;
        this.graphics.setFont(fontSmall);
        this.graphics.setClip(0, 0, 176, 208);
        drawImageAt(this.graphics, 0, Assets.overlay[0], 0, 0, 176, 208);
        drawFrames(images[44], frameX_Y_imgIndices[44][3], 12, n5, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        drawFrames(images[44], frameX_Y_imgIndices[44][79], 0, n5 - 45, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        this.graphics.setColor(0);
        Graphics graphics = this.graphics;
        Graphics graphics2 = this.graphics;
        Graphics graphics3 = this.graphics;
        // 1 | 0x10 is HCENTER|TOP, centring on x 88, half the screen width.
        graphics.drawString("\u4f60\u9700\u8981\u8fdb\u884c\u4ec0\u4e48\u64cd\u4f5c?", 88, 15 + n5, 1 | 0x10);
        for (n4 = 0; n4 < GameData.menuOrder.length; ++n4) {
            // A red 74x24 rectangle under a 70x20 fill leaves a 2-pixel red border around the
            // selected button.
            if (n4 == z_slot_hand[n][2]) {
                this.graphics.setColor(16711680);
                this.graphics.fillRect(49, 110 + n4 * 25 - 2, 74, 24);
                this.graphics.setColor(GameData2.colors[GameData.flags[4]]);
                this.graphics.fillRect(51, 110 + n4 * 25, 70, 20);
            }
            drawFrames(images[44], frameX_Y_imgIndices[44][6], 51, 110 + n4 * 25, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
            this.graphics.setColor(0);
            Graphics graphics4 = this.graphics;
            String string = GameData2.menuLabels[GameData.menuOrder[n4]];
            Graphics graphics5 = this.graphics;
            Graphics graphics6 = this.graphics;
            graphics4.drawString(string, 88, 112 + n4 * 25, 1 | 0x10);
        }
    }

    /**
     * Mode n = 0 lists a page of items with prices; n = 1 shows quantity and cost for the selected
     * one. nextPage holds two ints per item, the id and then the price. Prices are shown as
     * absolute values.
     */
    public void drawPurchaseDialog(Image[][] images, int[] nextPage, short[][][] img_x_y_imgWidth_imgHeight, short[][][][] frameX_Y_imgIndices, short[][][][] actionIndices, int n, int[][] z_slot_hand, int[] size_pageSize_currentLine_pageLine, int confirmReminder, int titleX, Hud hud) {
        int n3;
        int n4;
        this.graphics.setFont(fontSmall);
        int n5 = 0;
        int n6 = 27;
        int n7 = 110;
        drawFrames(images[44], frameX_Y_imgIndices[44][75], 0, 0, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        GameData gameData = Assets.gameData;
        drawFrames(images[44], frameX_Y_imgIndices[44][67 + GameData.portraitOffset - 56], 0 + n5, 48, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        n4 = 16;
        n3 = 1 * n4 + n5;
        int n8 = 3 * n4;
        drawFrames(images[44], frameX_Y_imgIndices[44][41], 5 * n4 + n5, 1 * n4, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString(GameData.titleTable[1][3][0][0], 7 * n4 + n5, 1 * n4, 17);
        drawFrames(images[44], frameX_Y_imgIndices[44][35], n3, n8, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        int n9 = 0 + n5;
        int n10 = 8 * n4;
        drawFrames(images[44], frameX_Y_imgIndices[44][44], n9, n10, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        this.graphics.setColor(0);
        if (GameData.hint != null) {
            this.graphics.drawString(GameData.hint, titleX, n10, 20);
        }
        this.graphics.setColor(0);
        // The owned count always uses the selection in row 0 of z_slot_hand, whatever n is.
        this.graphics.drawString(new StringBuffer().append("\u6301\u6709\u6570\u91cf: ").append(GameData.attrValue(nextPage[z_slot_hand[0][2] * 2], GameData.levels)).toString(), n9 + n4, n10 + 2 * n4, 20);
        this.graphics.drawString(new StringBuffer().append("\u91d1\u94b1: ").append(gameData.gold[0]).toString(), n9 + n4, n10 + 3 * n4, 20);
        int n11 = 0;
        int[] nArray = GameData.itemTable;
        n4 = 0;
        switch (n) {
            case 1: {
                int n12 = nextPage[z_slot_hand[0][2] * 2 + 1];
                this.graphics.setColor(0);
                this.graphics.drawString(GameData2.itemNames[nextPage[z_slot_hand[0][2] * 2]], 88, n8, 17);
                this.graphics.drawString("\u8d2d\u4e70\u6570\u91cf:", n3, n8 + 18, 20);
                this.graphics.drawString(new StringBuffer().append("").append(z_slot_hand[n][0]).toString(), 123 + n5, n8 + 35, 33);
                this.graphics.drawString("\u8d2d\u4e70\u82b1\u8d39:", n3, n8 + 44, 20);
                // Cost equals quantity times unit price, shown without sign. For example, 3 at -20
                // shows 60.
                this.graphics.drawString(new StringBuffer().append("").append(Math.abs(z_slot_hand[n][0] * n12)).toString(), 125 + n5, n8 + 44, 17);
                // The quantity selector marker appears only for item ids above 32.
                if (nextPage[z_slot_hand[0][2] * 2] > 32) {
                    AddASwitch(hud, 0, 115 + n5, n8 + 18, images, img_x_y_imgWidth_imgHeight, frameX_Y_imgIndices, actionIndices);
                }
                drawFrames(images[44], frameX_Y_imgIndices[44][48], 0, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
                drawFrames(images[44], frameX_Y_imgIndices[44][49], 160, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
                break;
            }
            case 0: {
                for (int i = 0; i < size_pageSize_currentLine_pageLine[3]; ++i) {
                    // This is the same top-of-page arithmetic as the upgrade screen, with a
                    // 22-pixel row pitch.
                    int n14 = nextPage[2 * (z_slot_hand[n][2] - size_pageSize_currentLine_pageLine[2] + i)];
                    int n15 = Math.abs(nextPage[2 * (z_slot_hand[n][2] - size_pageSize_currentLine_pageLine[2] + i) + 1]);
                    this.graphics.setColor(nArray[n14 * 5 + 2]);
                    this.graphics.fillRect(n3 + 0, n8 + 4 + i * 22, 16, 16);
                    SpriteDrawer.drawSprite(images[46][img_x_y_imgWidth_imgHeight[46][nArray[n14 * 5 + 1]][0]], img_x_y_imgWidth_imgHeight[46][nArray[n14 * 5 + 1]][1], img_x_y_imgWidth_imgHeight[46][nArray[n14 * 5 + 1]][2], img_x_y_imgWidth_imgHeight[46][nArray[n14 * 5 + 1]][3], img_x_y_imgWidth_imgHeight[46][nArray[n14 * 5 + 1]][4], n3 + 0, n8 + 4 + i * 22, 20, 0, this.graphics);
                    this.graphics.setColor(0);
                    this.graphics.drawString(GameData2.itemNames[n14], n3 + n6, n8 + 4 + i * 22, 20);
                    this.graphics.drawString(new StringBuffer().append("$").append(n15).toString(), n7 + n5, n8 + 4 + i * 22, 20);
                }
                AddASwitch(hud, 0, n3 - 2, n8 + 2 + size_pageSize_currentLine_pageLine[2] * 22, images, img_x_y_imgWidth_imgHeight, frameX_Y_imgIndices, actionIndices);
                drawFrames(images[44], frameX_Y_imgIndices[44][48], 0, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
                drawFrames(images[44], frameX_Y_imgIndices[44][49], 160, 192, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
            }
        }
        int n16 = 160;
        // The thumb moves per item, not per page, over 64 - 10 = 54 pixels. Item 4 of 5 sits at n8
        // + 54, the bottom.
        int n17 = nextPage.length >> 1;
        int n18 = z_slot_hand[n][2];
        if (n17 > 1) {
            // scroll bar track and thumb
            this.graphics.setColor(13746085);
            this.graphics.fillRect(n16 + 2 + n5, n8, 3, 64);
            this.graphics.fillRect(n16 + n5, n8 + 54 * n18 / (n17 - 1), 7, 10);
        }
        n4 = 16 + n5;
        n3 = 70;
        int n19 = 144;
        int n20 = 68;
        if (confirmReminder > 0) {
            drawImageAt(this.graphics, 0, Assets.overlay[0], 0, 0, 176, 208);
            drawFrames(images[44], frameX_Y_imgIndices[44][42], n4, n3, 0, img_x_y_imgWidth_imgHeight[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        if (confirmReminder == 1) {
            this.graphics.drawString("\u91d1\u94b1\u4e0d\u8db3!", n4 + (n19 >> 1), n3 + (n20 >> 1), 33);
        } else if (confirmReminder == 2) {
            this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", n4 + (n19 >> 1), n3 + (n20 >> 1), 33);
        } else if (confirmReminder == 3) {
            this.graphics.drawString("\u8be5\u7c7b\u578b\u62a4\u7b26\u4e0d\u80fd\u518d\u8d2d\u4e70!", n4 + (n19 >> 1), n3 + (n20 >> 1), 33);
        } else if (confirmReminder == 4) {
            this.graphics.drawString("\u8d2d\u4e70\u6210\u529f!", n4 + (n19 >> 1), n3 + (n20 >> 1), 33);
            this.graphics.drawString("\u5df2\u653e\u5165\u9053\u5177\u7bb1!", n4 + (n19 >> 1), n3 + (n20 >> 1) + this.lineHeight, 33);
        }
    }

    /**
     * Draws the status panel at (mode, n2). The health bar is 134 pixels at full health, so 50 of
     * 100 gives 67. Below it come the segmented bar, its outline with an end cap, and the bag
     * list.
     */
    public void drawExpBar(Image[][] images, GameData gameData, int mode, int n2, short[][][] img_x_y_imgWidth_imgHeight, short[][][][] frameX_Y_imgIndices, short[][][][] actionIndices) {
        this.graphics.setFont(fontSmall);
        int n3 = 0;
        int n4 = 35;
        int n5 = 15;
        int n6 = 35;
        int n7 = 21;
        n3 = 134;
        int n8 = 100;
        short[][] nArray = GameData.skillSlots;
        int[] nArray2 = new int[]{16711680, 16776960, 65280, 255};
        int n9 = 0;
        this.graphics.setClip(0, 0, 176, 208);
        drawFrames(images[45], frameX_Y_imgIndices[45][0], mode + 0, n2 + 0, 0, img_x_y_imgWidth_imgHeight[45], 1, 0, 0);
        this.graphics.setColor(65280);
        // The health bar turns red whenever flags[67] % 3 equals 1, so it flashes as that value
        // counts.
        if (GameData.flags[67] % 3 == 1) {
            this.graphics.setColor(16711680);
        }
        this.graphics.fillRect(mode + n4, n2 + n5, gameData.hp[0] * n3 / gameData.hp[1], 4);
        this.graphics.setColor(35291);
        // The second bar is drawn through a clip rectangle of width bars[10] * 135 / 100. The
        // coloured segments are therefore revealed in proportion to bars[10] out of 100. For
        // example, 50 shows the first 67 pixels.
        this.graphics.setClip(mode + n6, n2 + n7, gameData.bars[10] * (n3 + 1) / n8, 4);
        // Entries 1 to 4 of the current skill's skillSlots row give how many 10-pixel segments to
        // draw in each of the four colours. Drawing stops at the first zero entry, or at once if
        // the skill id is negative.
        for (int i = 1; i < 5 && gameData.skillIds[0][0] >= 0 && nArray[gameData.skillIds[0][0]][i] != 0; ++i) {
            for (int j = 0; j < nArray[gameData.skillIds[0][0]][i]; ++j) {
                this.graphics.setColor(nArray2[i - 1]);
                this.graphics.fillRect(mode + n6 - 1 + n9 + j * 10, n2 + n7 - 1 + 1, 10, 4);
            }
            n9 += 10 * nArray[gameData.skillIds[0][0]][i];
        }
        // The full clip is restored before the outlines, which lie outside the narrowed clip.
        this.graphics.setClip(0, 0, 176, 208);
        this.graphics.setColor(0);
        this.graphics.drawRect(mode + n4 - 1, n2 + n5 - 1, n3 + 1, 4 + 1);
        this.graphics.drawRect(mode + n6, n2 + n7 - 1, gameData.bars[11], 4 + 1);
        int n10 = 10;
        SpriteDrawer.drawSprite(images[45][img_x_y_imgWidth_imgHeight[45][n10][0]], img_x_y_imgWidth_imgHeight[45][n10][1], img_x_y_imgWidth_imgHeight[45][n10][2], img_x_y_imgWidth_imgHeight[45][n10][3], img_x_y_imgWidth_imgHeight[45][n10][4], mode + n6 + gameData.bars[11] + 1, n2 + n7 - 1 + 0, 20, 6, this.graphics);
        // Bag entries are read bagStride ints at a time. Each entry with id 5 or more gets one
        // right-aligned line at x 166 (anchor 24 is TOP|RIGHT). The first id below 5 ends the
        // whole method, so every shown entry must come before it.
        for (int i2 = 0; i2 < GameData.bagItems.length; i2 += GameData.bagStride) {
            if (GameData.bagItems[i2] >= 5) {
                drawOutlinedText(new StringBuffer().append(GameData.bagNames[GameData.bagItems[i2]]).append(" ").append(GameData.bagItems[i2 + 3]).append("/").append(GameData.bagItems[i2 + 1]).toString(), 166, n2 + 28 + i2 * this.lineHeight / GameData.bagStride, 24, this.graphics, fontSmall, 16711680, 0xFFFFFF);
                continue;
            }
            return;
        }
    }

    /**
     * Draws only for rank 13 and above: the name from bagNames[rank] and a 95-pixel health bar.
     * For example, 30 of 60 gives 47 pixels.
     */
    public void drawBreakthroughBar(Image[][] images, Hero hero, int linei, int position, short[][][] img_x_y_imgWidth_imgHeight, short[][][][] frameX_Y_imgIndices, short[][][][] actionIndices) {
        int n2 = hero.hp[0];
        int n3 = hero.hp[1];
        int n4 = 0;
        if (hero.rank >= 13) {
            int n5 = hero.rank;
            int n6 = hero.hp[0];
            int n7 = hero.hp[1];
            this.graphics.setColor(16711680);
            drawOutlinedText(GameData.bagNames[n5], 124, 143, 17, this.graphics, fontSmall, 16711680, 0xFFFFFF);
            this.graphics.setColor(65280);
            if (GameData.flags[68] % 3 == 1) {
                this.graphics.setColor(16711680);
            }
            this.graphics.fillRect(74, 165, 95 * n6 / n7, 3);
            this.graphics.setColor(0);
            this.graphics.drawRect(74, 164, 95, 3 + 1);
            drawFrames(images[45], frameX_Y_imgIndices[45][17], 67, 162, 0, img_x_y_imgWidth_imgHeight[45], 1, 0, 0);
        }
    }

    /**
     * Draws the string in colour n4 at the four one-pixel offsets, then in n5 on top. The caller's
     * colour is restored; the font is left set to the one passed in.
     */
    public void drawOutlinedText(String string, int n, int n2, int n3, Graphics graphics, Font font, int n4, int n5) {
        int n6 = graphics.getColor();
        graphics.setFont(font);
        // outline: the text drawn one pixel off in each direction
        int[][] nArrayArray = new int[][]{{0, -1}, {0, 1}, {-1, 0}, {1, 0}};
        graphics.setColor(n4);
        for (int i = 0; i < nArrayArray.length; ++i) {
            graphics.drawString(string, n + nArrayArray[i][0], n2 + nArrayArray[i][1], n3);
        }
        graphics.setColor(n5);
        graphics.drawString(string, n, n2, n3);
        graphics.setColor(n6);
    }

}
