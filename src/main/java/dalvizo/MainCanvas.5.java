package dalvizo;

import com.nokia.mid.ui.FullCanvas;
import game.GameData;
import game.GameData2;
import game.Hero;
import game.Hud;
import game.SpriteDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Drawing code for the task list, the selection menu, the detail panel and the room map.
public class MainCanvas extends FullCanvas implements GameData2, Runnable {
    private Graphics graphics;
    public Assets assets;
    MIDlet midlet2;
    int lineHeight;
    public int color;
    String message;

    public void drawTaskList(Image[][] images, int i, short[][] heroe, int[][][] progress, int[][][] task,
            short[][][] frames_8_11, short[][][][] modules, int lockedHint, int[] index) {
        this.graphics.setFont(fontSmall);
        String[] mission = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", ""};
        int[] misstionColor = new int[]{16711680, 16776960, 65280};
        int result = 0;
        drawFrames(images[44], modules[44][75], 0, 0, 0, frames_8_11[44], 1, 0, 0);
        int offset = 0;
        int xStart = 16 + offset;
        int yStart = 16;
        drawFrames(images[44], modules[44][37], xStart, yStart, 0, frames_8_11[44], 1, 0, 0);
        this.graphics.setColor(0);
        // Anchor 17 is HCENTER | TOP, and x 88 is the middle of the 176-pixel screen.
        this.graphics.drawString(GameData.texts[1][4][0][0], 88, yStart, 17);
        this.graphics.setColor(9726258);
        this.graphics.fillRect(xStart, yStart, 144, 16);
        this.graphics.setColor(0);
        this.graphics.drawString("请选择任务级别", 88, yStart, 17);

        int padX = 0;
        int padY = 0;
        int cursorX = 18 + offset;
        int listY = 48;
        int listWidth = 140;
        int lineGap = 16;
        int rowHeight = 16;
        int x2 = 28 + offset;
        int y2 = 48;
        int x3 = 128 + offset;
        int y3 = 48;
        int x4 = 41 + offset;
        int y4 = 48;
        for (int row = 0; row < heroe[i].length; row++) {
            short rowTask = heroe[i][row];
            if (row == index[2]) {
                Graphics graphics = this.graphics;
                graphics.drawImage(Assets.cursors[0], cursorX, (listY - 2) + (row * rowHeight), 0);
            }
            // Negative values and values of 100 or more are status rows, and their text always
            // goes at listY, not at the row's own y. Label rows index mission, so their value must
            // be 0..9; 9 is blank.
            if (rowTask < 0) {
                this.graphics.setColor(16711680);
                drawOutlinedText("无紧急事态任务", 88, listY, 17, this.graphics, fontSmall, 16711680, 16777215);
            } else if (rowTask < 0 || rowTask >= 100) {
                this.graphics.setColor(16711680);
                drawOutlinedText("紧急事态任务!!!", 88, listY, 17, this.graphics, fontSmall, 16711680, 16777215);
            } else {
                // A row's progress is at rowTask + i * 2, and its unlock conditions are in task
                // one entry later.
                byte done = GameData.countCompleted(progress[heroe[i][row] + (i * 2)]);
                byte unlockDone = GameData.countCompleted(task[heroe[i][row] + (i * 2) + 1]);
                // A row is locked when, above level 0, it has no conditions and a taskFlags entry
                // of 0, or when its conditions are not all completed. Locked, done and open rows
                // use icons 8, 24 and 16 plus the row value.
                if ((i > 0 && task[heroe[i][row] + (i * 2) + 1].length == 0 && GameData.taskFlags[heroe[i][row] + (i * 2) + 1] == 0) || (task[heroe[i][row] + (i * 2) + 1].length > 0 && unlockDone < task[heroe[i][row] + (i * 2) + 1].length)) {
                    drawOutlinedText("未开启", x3, y3 + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 16711680);
                    drawFrames(images[44], modules[44][8 + heroe[i][row]], x4, y4 + (row * rowHeight), 0, frames_8_11[44], 1, 0, 0);
                    drawOutlinedText(mission[heroe[i][row]], x2, y2 + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 16711680);
                } else if (done >= progress[heroe[i][row] + (i * 2)].length || done < 0) {
                    drawOutlinedText("已完成", x3, y3 + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 65280);
                    drawFrames(images[44], modules[44][24 + heroe[i][row]], x4, y4 + (row * rowHeight), 0, frames_8_11[44], 1, 0, 0);
                    drawOutlinedText(mission[heroe[i][row]], x2, y2 + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 65280);
                } else {
                    // An open, unfinished row is drawn only when its taskFlags entry is above 0.
                    // Otherwise the row stays blank.
                    if (GameData.taskFlags[heroe[i][row] + (i * 2) + 1] > 0) {
                        drawOutlinedText(done + "/" + progress[heroe[i][row] + (i * 2)].length, x3, y3 + (row * rowHeight), 17, this.graphics, fontSmall, 9726258, 16711680);
                        drawFrames(images[44], modules[44][16 + heroe[i][row]], x4, y4 + (row * rowHeight), 0, frames_8_11[44], 1, 0, 0);
                        drawOutlinedText(mission[heroe[i][row]], x2, y2 + (row * rowHeight), 20, this.graphics, fontSmall, 9726258, 16711680);
                    }
                }
            }
        }
        int boxX = 16 + offset;
        int boxY = 70;
        int boxWidth = 128;
        int boxHeight = 68;
        String[] strings = {"该星级尚未开启!", "完成紧急事态任务", "就可以开启新的星级"};
        // The hint paints the whole background first, hiding the list. Its three lines are
        // lineHeight apart from boxY + 2.
        if (lockedHint > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], modules[44][42], boxX, boxY, 0, frames_8_11[44], 1, 0, 0);
            this.graphics.setColor(0);
            for (int line = 0; line < strings.length; line++) {
                this.graphics.drawString(strings[line], 88, (boxY + 2) + (line * this.lineHeight), 17);
            }
        }
        drawFrames(images[44], modules[44][48], 0, 192, 0, frames_8_11[44], 1, 0, 0);
        // The right softkey frame shows only while vars[43] is 0 or less.
        if (GameData.vars[43] <= 0) {
            drawFrames(images[44], modules[44][49], 160, 192, 0, frames_8_11[44], 1, 0, 0);
        }
    }

    public void drawSelectMenu(Image[][] images, short[][][] frames_8_11, short[][][][] modules, short[] menuIds,
            int MENU_EQUIP, int[] indx) {
        this.graphics.setFont(fontSmall);

        this.graphics.setClip(0, 0, 176, 208);

        drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);

        int offset = 0;
        int x = 16 + offset;
        int y = 40;

        int result = 24;

        drawFrames(images[44], modules[44][4], x, y, 0, frames_8_11[44], 1, 0, 0);
        // Rows are 24 px apart from y + 32. Item 1's cursor is at 94 and its label at 98.
        for (int item = 0; item < menuIds.length; item++) {
            if (item == indx[2]) {
                Graphics graphics = this.graphics;
                graphics.drawImage(Assets.cursors[1], x + 30, ((y + 32) + (item * result)) - 2, 0);
            }
            drawOutlinedText(menuLabels[menuIds[item]], x + 48, ((y + 32) + (item * result)) + 2, 20, this.graphics, fontSmall, 9726258, 15654280);
            drawFrames(images[44], modules[44][48], 0, 192, 0, frames_8_11[44], 1, 0, 0);
            drawFrames(images[44], modules[44][49], 160, 192, 0, frames_8_11[44], 1, 0, 0);
        }

        int x2 = 16 + offset;
        int y2 = 70;
        int width = 144;
        int height = 68;
        // Any positive MENU_EQUIP covers the menu with the background and a box, but only 1 to 4
        // add a prompt.
        if (MENU_EQUIP > 0) {
            drawImageAt(this.graphics, 0, Assets.backgrounds[0], 0, 0, 176, 208);
            drawFrames(images[44], modules[44][42], x2, y2, 0, frames_8_11[44], 1, 0, 0);
        }
        this.graphics.setColor(0);
        switch (MENU_EQUIP) {
            case 1:
                // Anchor 33 is HCENTER | BOTTOM, so the prompt's bottom edge sits at y 104, the
                // box's middle, centred on x 88.
                this.graphics.drawString("请选择\"装备加工\"", x2 + (width >> 1), y2 + (height >> 1), 33);
                break;
            case 2:
            case 4:
                this.graphics.drawString("请选择\"武器加工\"", x2 + (width >> 1), y2 + (height >> 1), 33);
                break;
            case 3:
                this.graphics.drawString("请按左右到附魔页面", x2 + (width >> 1), y2 + (height >> 1), 33);
                break;
            default:
                break;
        }
    }

    public void drawDetailPanel(Image[][] images, int DETAIL_STATE, int[] indx, short[] step, short[] dt,
            short[][][] step2, short[][][][] frames_8_11, short[][][][] frames_8_11_2, short[] MENU_SHOP,
            int[][][] indx2, int gameMode_2, int bossX, int[][] indx3, int detail_choose_prop, Hud hud) {
        this.graphics.setFont(fontSmall);
        int originX = 0;
        int ILLEGAL_STATE2 = 17;
        int x = 16;
        int y = 96;
        int ILLEGAL_STATE = 0;
        int colorRGB = 0;
        int colorRGB_2 = 0;
        int i = 1;
        int originY = 0;
        int[][] other = GameData.equipTable;
        short[][] other2 = GameData.equipStats;
        int[][] other3 = GameData.gemColors;
        short[][] playerEquip = Assets.player.equipment;
        int[][] interval = new int[][]{{22 + ILLEGAL_STATE, 108}, {44 + ILLEGAL_STATE, 204}, {22 + ILLEGAL_STATE, 148}, {148 + ILLEGAL_STATE, 204}, {148 + ILLEGAL_STATE, 228}};
        int[][] interval2 = new int[][]{{102 + ILLEGAL_STATE, 106}, {120 + ILLEGAL_STATE, 106}, {138 + ILLEGAL_STATE, 106}};
        String[][] strings = GameData.equipNames;
        this.graphics.setClip(0, 0, 176, 208);
        drawFrames(images[44], frames_8_11[44][75], 0, 0, 0, step2[44], 1, 0, 0);
        switch (DETAIL_STATE) {
            case 0:
                drawFrames(images[44], frames_8_11[44][44], 0 + ILLEGAL_STATE, 176, 0, step2[44], 1, 0, 0);
                this.graphics.setColor(0);
                if (GameData.hintText != null) {
                    this.graphics.drawString(GameData.hintText, detail_choose_prop + ILLEGAL_STATE, 178, 20);
                }
                drawFrames(images[44], frames_8_11[44][39], x + ILLEGAL_STATE, y, 0, step2[44], 1, 0, 0);
                // Rows stop at the visible row count, the slot count or a negative start index,
                // whichever comes first.
                for (int row = 0; row < indx3[indx[DETAIL_STATE]][3] && row < GameData.itemSlots.length
                        && ((indx2[DETAIL_STATE][indx[DETAIL_STATE]][2] - indx3[indx[DETAIL_STATE]][2]) + row) * 3 >= 0; row++) {
                    // The first visible entry is the selected index minus the cursor's screen row,
                    // so the list scrolls to keep the cursor on the selection. inventory has three
                    // shorts per entry, with the count at +1. itemTable has five ints per item,
                    // with the icon at +1 and the slot colour at +2.
                    short itemId = GameData.inventory[((indx2[DETAIL_STATE][indx[DETAIL_STATE]][2] - indx3[indx[DETAIL_STATE]][2]) + row) * 3];
                    this.graphics.setColor(GameData.itemTable[(itemId * 5) + 2]);
                    this.graphics.fillRect(x + 16 + ILLEGAL_STATE, y + 4 + (row * 20), 16, 16);
                    SpriteDrawer.drawRegion(images[46][step2[46][GameData.itemTable[(itemId * 5) + 1]][0]], step2[46][GameData.itemTable[(itemId * 5) + 1]][1], step2[46][GameData.itemTable[(itemId * 5) + 1]][2], step2[46][GameData.itemTable[(itemId * 5) + 1]][3], step2[46][GameData.itemTable[(itemId * 5) + 1]][4], x + 16 + ILLEGAL_STATE, y + 4 + (row * 20), 20, 0, this.graphics);
                    this.graphics.setColor(0);
                    this.graphics.drawString(itemNames[itemId], (x + 16) + 32 + ILLEGAL_STATE, (y + 6) + (row * 20), 20);
                    this.graphics.drawString(" x " + GameData.inventory[((indx2[DETAIL_STATE][indx[DETAIL_STATE]][2] - indx3[indx[DETAIL_STATE]][2]) + row) * 3 + 1], 125 + ILLEGAL_STATE, (y + 4) + (row * 20), 20);
                }
                drawUnit(hud, 0, ((x + 16) - 2) + ILLEGAL_STATE, ((y + 4) - 2) + (indx3[indx[DETAIL_STATE]][2] * 20), images, step2, frames_8_11, frames_8_11_2);
                break;
            case 1: {
                drawFrames(images[44], frames_8_11[44][54], x + ILLEGAL_STATE, y, 0, step2[44], 1, 0, 0);
                for (int slot = 0; slot < playerEquip.length; slot++) {
                    // Only slots 0 and 2 are listed. The category indexes interval, so it must
                    // stay in 0..4.
                    if (slot == 0 || slot == 2) {
                        int category = playerEquip[slot][0] / 100;
                        // An equipment id is category * 100 plus an offset from idList[category].
                        // equipTable keeps three ints per entry: icon, slot colour and name
                        // colour. For example, id 205 is category 2, entry (205 - idList[2]) * 3.
                        int entry = (playerEquip[slot][0] - idList[category]) * 3;
                        this.graphics.setColor(other[category][entry + 2]);
                        this.graphics.drawString(strings[category][playerEquip[slot][0] - idList[category]] + ((int) Assets.player.equipment[category][2]), interval[category][0] + 20, interval[category][1], 20);
                        // Category 0 keeps the name colour as the icon background.
                        if (category != 0) {
                            this.graphics.setColor(other[category][entry + 1]);
                        }
                        this.graphics.fillRect(interval[category][0], interval[category][1], 16, 16);
                        SpriteDrawer.drawRegion(images[46][step2[46][other[category][entry]][0]], step2[46][other[category][entry]][1], step2[46][other[category][entry]][2], step2[46][other[category][entry]][3], step2[46][other[category][entry]][4], interval[category][0], interval[category][1], 20, 0, this.graphics);
                    }
                }
                this.graphics.setColor(0);
                this.graphics.drawString("" + GameData.equipDescriptions[playerEquip[0][0]], 42, interval[playerEquip[0][0] / 100][1] + this.lineHeight, 20);
                int gemType = 0;
                int gemSlot = 0;
                // The socket count is column 5 of equipStats for the slot-0 item, and interval2
                // has places for three. A gem is type * 100 + level, with level counted from 1:
                // 302 is type 3 with colour gemColors[3][1]. An empty socket (0) is grey and uses
                // icon entry 0.
                for (int socket = 0; socket < other2[playerEquip[0][0]][5]; socket++) {
                    if (playerEquip[0][3 + socket] == 0) {
                        this.graphics.setColor(10395294);
                    } else {
                        gemType = playerEquip[0][3 + socket] / 100;
                        int gemLevel = playerEquip[0][3 + socket] % 100;
                        this.graphics.setColor(other3[gemType][gemLevel - 1]);
                    }
                    this.graphics.fillRect(interval2[socket][0], interval2[socket][1], 16, 16);
                    if (playerEquip[0][3 + socket] > 0) {
                        SpriteDrawer.drawRegion(images[46][step2[46][gemIcons[gemType]][0]], step2[46][gemIcons[gemType]][1], step2[46][gemIcons[gemType]][2], step2[46][gemIcons[gemType]][3], step2[46][gemIcons[gemType]][4], interval2[socket][0], interval2[socket][1], 20, 0, this.graphics);
                    } else {
                        SpriteDrawer.drawRegion(images[46][step2[46][0][0]], step2[46][0][1], step2[46][0][2], step2[46][0][3], step2[46][0][4], interval2[socket][0], interval2[socket][1], 20, 0, this.graphics);
                    }
                }
                this.graphics.setColor(0);
                int[] effectIds = GameData.getEffectIds();
                int effectColumn = 0;
                int lineCount = 0;
                for (int effect = 0; effect < effectIds.length; effect++) {
                    if (effectIds[effect] >= 0) {
                        // The first text of each effect is skipped. lineCount runs across all
                        // effects, so their lines stack down from y 166.
                        for (int line = 0; line < GameData.effectTexts[effectIds[effect]].length - 1; line++) {
                            this.graphics.drawString(GameData.effectTexts[effectIds[effect]][line + 1], 42 + ILLEGAL_STATE, 164 + (lineCount * this.lineHeight) + 2, 20);
                            lineCount++;
                        }
                    }
                }
                break;
            }
            case 2: {
                drawFrames(images[44], frames_8_11[44][54], x + ILLEGAL_STATE, y, 0, step2[44], 1, 0, 0);
                int barX = 152 + ILLEGAL_STATE;
                int barY = 105;
                int barWidth = 3;
                int barHeight = 78;
                if (GameData.questText != null) {
                    // The page count rounds up: 25 lines at 10 per page (vars[25]) give 3 pages
                    // and a 26 px thumb. The thumb offset divides by length - 1, so this needs
                    // vars[25] above zero and at least two pages.
                    int length = (GameData.questText.length / GameData.vars[25]) + (GameData.questText.length % GameData.vars[25] == 0 ? 0 : 1);
                    int thumbHeight = barHeight / length;
                    this.graphics.setColor(13746085);
                    this.graphics.fillRect(barX, barY, barWidth, barHeight);
                    // vars[24] divided by vars[25] is the page number. With 3 pages, line 20 is
                    // page 2, which puts the thumb at 105 + 2 * 52 / 2 = 157. Its bottom then
                    // meets the bar's end at 183.
                    this.graphics.fillRect(barX - 2, barY + (((GameData.vars[24] / GameData.vars[25]) * (barHeight - thumbHeight)) / (length - 1)), barWidth + 4, thumbHeight);
                    this.graphics.setColor(0);
                    drawTextLines(GameData.questText, GameData.vars[24], GameData.vars[25], x + 5 + ILLEGAL_STATE, y + 10, this.lineHeight, 20, 0, 16711680, 16777215);
                    // Leaving here skips the text below, so "尚未接受任务" shows only when questText is
                    // null.
                    break;
                }
                this.graphics.setColor(0);
                this.graphics.drawString("尚未接受任务", 88, 110, 17);
                break;
            }
            default:
                break;
        }
        // The stats header and tab bar come after the page, so they draw over it in every state.
        drawFrames(images[44], frames_8_11[44][52], 16 + ILLEGAL_STATE, 16, 0, step2[44], 1, 0, 0);
        this.graphics.setColor(0);
        this.graphics.drawString("命 " + ((int) Assets.player.hp[0]) + "/" + ((int) Assets.player.hp[1]), 70 + ILLEGAL_STATE, ILLEGAL_STATE2, 20);
        this.graphics.drawString("攻 " + GameData.calcAttack(0, playerEquip[0], 0), 70, ILLEGAL_STATE2 + this.lineHeight, 20);
        this.graphics.drawString("防 " + (Assets.player.stats[2] + Assets.player.stats[3]), 120 + ILLEGAL_STATE, ILLEGAL_STATE2 + this.lineHeight, 20);
        this.graphics.drawString("火 " + ((int) Assets.player.stats[5]), 70 + ILLEGAL_STATE, ILLEGAL_STATE2 + (2 * this.lineHeight), 20);
        this.graphics.drawString("冰 " + ((int) Assets.player.stats[4]), 120 + ILLEGAL_STATE, ILLEGAL_STATE2 + (2 * this.lineHeight), 20);
        int[][] iArr2 = new int[][]{new int[]{128, 20, 75}, new int[]{75, 128, 20}, new int[]{20, 75, 128}};
        drawFrames(images[44], frames_8_11[44][55], 49 + ILLEGAL_STATE, 74, 0, step2[44], 1, 0, 0);
        drawFrames(images[44], frames_8_11[44][56], 105 + ILLEGAL_STATE, 74, 0, step2[44], 1, 0, 0);
        // The labels rotate with DETAIL_STATE, so the open page's name lands at x 75, between the
        // two frames. State 0 is 道具, 1 is 装备, 2 is 任务, and any other value overruns iArr2.
        this.graphics.drawString("装备", iArr2[DETAIL_STATE][0] + ILLEGAL_STATE, 74, 20);
        this.graphics.drawString("任务", iArr2[DETAIL_STATE][1] + ILLEGAL_STATE, 74, 20);
        this.graphics.drawString("道具", iArr2[DETAIL_STATE][2] + ILLEGAL_STATE, 74, 20);
        drawFrames(images[44], frames_8_11[44][49], 160, 192, 0, step2[44], 1, 0, 0);
    }

    public void drawBattleMap(Image[][] images, short[][][] frames_8_11, short[][][][] modules, short[] currentstep,
            short[][] architecture, short[] str, byte[] min_enemy_choose, int max_level, int MAGIC_ATTACK_ANIMATION,
            int ILLEGAL_STATE, int ILLEGAL_STATE2) {
        graphics.setFont(fontSmall);
        graphics.setClip(0, 0, 176, 208);
        tileImage(Assets.backgrounds[0], 0, 0, 176, 208);
        graphics.setColor(color);
        int startX = 0;
        int startY = 0;
        int cellW = 10;
        int cellH = 12;
        int count = 0;
        int index = 0;
        int tileX = 0;
        int tileY = 0;
        int markX = 0;
        int markY = 0;
        int doorInset = 3;
        int doorLength = 4;
        int left = 30;
        int bottom = 65;
        // shadow behind each room
        for (int room = 0; room < currentstep.length; room += 3) {
            byte roomW = min_enemy_choose[str[currentstep[room]] * 2];
            byte roomH = min_enemy_choose[str[currentstep[room]] * 2 + 1];
            graphics.setColor(0);
            // Shadows get a pass of their own so that no room body is covered by a neighbour's
            // shadow. Offset 2 and size plus 5 leave a 2-pixel dark margin around the outline,
            // which drawRect draws one pixel past w and h.
            graphics.fillRect(left + (currentstep[room + 1] - ILLEGAL_STATE) * cellW - 2, 208 - bottom - (currentstep[room + 2] - ILLEGAL_STATE2 + roomH) * cellH - 2, roomW * cellW + 5, roomH * cellH + 5);
        }
        for (int room = 0; room < currentstep.length; room += 3) {
            byte roomW = min_enemy_choose[str[currentstep[room]] * 2];
            byte roomH = min_enemy_choose[str[currentstep[room]] * 2 + 1];
            graphics.setColor(4144959);
            graphics.setColor(24758);
            int[] iArr = new int[]{248, 40764, 40764, 9502843, 9502843, 43244, 43244, 14614564, 14614564, 14614564};
            int markedColor = 8487297;
            // The id is cast to byte for the lookup, so room ids must fit in a byte. Rooms listed
            // for the current area get the marked fill. The rest use the area colour, which needs
            // areaIndex in 0..9.
            if (SpriteDrawer.indexOf((byte) currentstep[room], Assets.markedRooms[GameData.areaIndex]) < 0) {
                graphics.setColor(iArr[GameData.areaIndex]);
            } else {
                graphics.setColor(markedColor);
            }
            // Rows count upward. 208 - bottom - (row + roomH) * cellH is the room's top edge, and
            // row 0 sits 65 px above the screen bottom. With origin 0, a 3x2 room at column 2, row
            // 1 lands at x 50, y 107, size 30x24.
            graphics.fillRect(left + (currentstep[room + 1] - ILLEGAL_STATE) * cellW, 208 - bottom - (currentstep[room + 2] - ILLEGAL_STATE2 + roomH) * cellH, roomW * cellW, roomH * cellH);
            graphics.setColor(16777215);
            graphics.drawRect(left + (currentstep[room + 1] - ILLEGAL_STATE) * cellW, 208 - bottom - (currentstep[room + 2] - ILLEGAL_STATE2 + roomH) * cellH, roomW * cellW, roomH * cellH);
        }
        // doors: bit 8 right, 4 left, 1 top, 2 bottom edge of a cell
        for (int room = 0; room < currentstep.length; room += 3) {
            // architecture is indexed by room / 3, so its order must follow the room triples. Each
            // entry is a triple: column and row inside the room, then side flags. One cell may
            // carry several flags.
            for (int door = 0; door < architecture[room / 3].length; door += 3) {
                short doorCol = architecture[room / 3][door + 0];
                short doorRow = architecture[room / 3][door + 1];
                if ((architecture[room / 3][door + 2] & 8) == 8) {
                    int x1;
                    int x2 = x1 = left + (currentstep[room + 1] + doorCol + 1 - ILLEGAL_STATE) * cellW;
                    int y1 = 208 - bottom - (currentstep[room + 2] + doorRow + 1 - ILLEGAL_STATE2) * cellH + doorInset;
                    int y2 = 208 - bottom - (currentstep[room + 2] + doorRow - ILLEGAL_STATE2) * cellH - doorInset;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                    graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                }
                if ((architecture[room / 3][door + 2] & 4) == 4) {
                    int x1;
                    int x2 = x1 = left + (currentstep[room + 1] + doorCol - ILLEGAL_STATE) * cellW;
                    int y1 = 208 - bottom - (currentstep[room + 2] + doorRow + 1 - ILLEGAL_STATE2) * cellH + doorInset;
                    int y2 = 208 - bottom - (currentstep[room + 2] + doorRow - ILLEGAL_STATE2) * cellH - doorInset;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1 - 1, y1, x1 + 1, y1);
                    graphics.drawLine(x1 - 1, y2, x1 + 1, y2);
                }
                if ((architecture[room / 3][door + 2] & 1) == 1) {
                    int x1 = left + (currentstep[room + 1] + doorCol - ILLEGAL_STATE) * cellW + doorInset;
                    int x2 = left + (currentstep[room + 1] + doorCol + 1 - ILLEGAL_STATE) * cellW - doorInset;
                    int y1;
                    int y2 = y1 = 208 - bottom - (currentstep[room + 2] + doorRow + 1 - ILLEGAL_STATE2) * cellH;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    graphics.setColor(16777215);
                    graphics.drawLine(x1, y1, x1, y2);
                    graphics.drawLine(x2, y1, x2, y2);
                }
                if ((architecture[room / 3][door + 2] & 2) == 2) {
                    int x1 = left + (currentstep[room + 1] + doorCol - ILLEGAL_STATE) * cellW + doorInset;
                    int x2 = left + (currentstep[room + 1] + doorCol + 1 - ILLEGAL_STATE) * cellW - doorInset;
                    int y1;
                    int y2 = y1 = 208 - bottom - (currentstep[room + 2] + doorRow - ILLEGAL_STATE2) * cellH;
                    graphics.setColor(24710);
                    graphics.drawLine(x1, y1, x2, y2);
                    // y1 equals y2 for a top or bottom door, so these two white strokes are single
                    // end pixels at x1 and x2, not the 3-pixel ticks drawn on side doors.
                    graphics.setColor(16777215);
                    graphics.drawLine(x1, y1, x1, y2);
                    graphics.drawLine(x2, y1, x2, y2);
                }
            }
        }
        int markerCol = 0;
        int markerRow = 0;
        // Multiplying by cellW before dividing by mapScaleX keeps the part-cell offset. A position
        // of 330 with a scale of 60 gives 55 px, where dividing first would give 50. ILLEGAL_STATE
        // and ILLEGAL_STATE2 shift the map by whole cells.
        int playerX = left + (max_level * cellW / GameData.mapScaleX - ILLEGAL_STATE * cellW);
        int playerY = 208 - bottom - (MAGIC_ATTACK_ANIMATION * cellH / GameData.mapScaleY - ILLEGAL_STATE2 * cellH);
        drawFrames(images[44], modules[44][93], playerX, playerY, 0, frames_8_11[44], 1, 0, 0);
        Object obj = null;
        int actorCol = 0;
        int actorRow = 0;
        for (int room = 0; room < currentstep.length; room += 3) {
            for (int slot = 0; slot < 6; slot++) {
                Hero actor = this.assets.getActor(Assets.actors, slot);
                if (actor != null && actor.attributes[7] == currentstep[room]) {
                    // Actors are scaled the same way but offset by the column and row of the room
                    // whose id matches attributes[7].
                    int actorX = left + (actor.posX * cellW / GameData.mapScaleX + currentstep[room + 1] * cellW - ILLEGAL_STATE * cellW);
                    int actorY = 208 - bottom - (128 * cellH / GameData.mapScaleY + currentstep[room + 2] * cellH - ILLEGAL_STATE2 * cellH);
                    drawFrames(images[44], modules[44][92], actorX, actorY, 0, frames_8_11[44], 1, 0, 0);
                }
            }
        }
    }
}
