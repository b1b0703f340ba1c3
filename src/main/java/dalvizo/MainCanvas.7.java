package dalvizo;
import com.nokia.mid.ui.FullCanvas;
import game.GameData2;
import game.SpriteDrawer;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class MainCanvas extends FullCanvas implements GameData2, Runnable {
    private Graphics graphics = null;
    public Assets assets = null;
    MIDlet midlet2 = null;
    public static boolean exitRequested = false;
    int lineHeight; // 行高
    boolean paused;
    String message;
    private static String[] stringTable;

    private int counter = 0;
    /** Frame delay of the splash loop */
    private int frameDelay;
    /** Duration the splash loop runs for */
    private long offsetTime;
    /** Time accumulated by the splash loop */
    private static long elapsedTime;
    private Image image;
    private byte splashStep = 2;

    /**
     * Returns 0xRRGG00 with blue always 0. Green rises from 0 to 255 over the first half of
     * totalStep while red stays 255, then red falls toward 0. With totalStep 20: step 5 gives
     * 0xFF7F00, step 15 gives 0x80FF00, step 20 or more gives 0x00FF00. totalStep must be 2 or
     * more, because its half is used as a divisor.
     */
    private int gradientColor(int step, int totalStep)//梯度颜色
    {
        int temp1 = 0;
        int temp2 = 255;
        int temp3 = 255;
        int totalStepHalf = totalStep >> 1;//取半
        if (step < totalStepHalf) {
            temp3 = (temp3 * step) / totalStepHalf;
        }
        // Green is only 255 once step has reached the half, so red only starts to fall in the
        // second half.
        if (temp3 >= 255) {
            temp2 = temp2 - (temp2 * (step - totalStepHalf)) / (totalStepHalf);
        }
        if (step >= totalStep) {
            temp2 = 0;
        }
        return (temp2 << 16) + (temp3 << 8);
    }

    // 绘制道具的攻击、蓄力、附魔和特性
    private void drawItemStats(Graphics graphics, Image img[][], short spriteOffsets[][][],
            short spriteProperties[][][][], short spriteFrames[][][][], short itemProperties[][], int which, int[] bpSelectedCursor, int bpItemList[][][], short armorProperties[])
    {
        String[] ClassList = assets.traitNames;
        short armorProperties2[] = armorProperties;
        int[] gaugeColor = new int[]{0xff0000, 0xffff00, 0x00ff00, 0x0000ff};
        int itemId = bpItemList[which][bpSelectedCursor[which]][0];
        int textX = 0;
        int textY = 0;
        int textW = 0;
        int x0 = 0;
        // When which is 0, a second column 76 px to the right shows the values the item would have
        // after upgrading.
        int x1 = 76; // 第二列相对第一列的横向距离
        int y0 = 0;
        int col[][] = assets.elementColors;
        short xiangqu[] = new short[7];
        // With no equipment records there is nothing to read, so nothing is drawn.
        if (assets.equipData.length <= 0) {
            return;
        }

//攻击
        int left = 16;
        int top = 130 + y0;
        int labelWidth = GameData2.font.stringWidth(
                "攻击") + 10;
        int row = 0;
        Object selected = null;
        String str[];
        if (which == 0) {
            str = new String[]{"攻击:", "蓄力:", "附魔位置:", ""};
        } else {
            str = new String[]{"攻击", "蓄力", "附魔", "特性"};
        }
        for (int i = 0; i < str.length; i++) {
            graphics.setColor(0x000000);
            graphics.drawString(str[i], left + x0, top + i * lineHeight, Graphics.TOP | Graphics.LEFT);
            if (which == 0) {
                drawFrames(img[44], spriteProperties[44][82], left + 86 + x0, top + 4 + i * lineHeight, 0, spriteOffsets[44], 1, 0, 0);
            }
        }
        short level;
        // Each equipData record is 7 shorts. Field 6 equal to 1 takes the hero's level, and any
        // other value takes the level from unitStats at field 2 plus 2.
        if (assets.equipData[bpItemList[which][0][2] * 7 + 6] == 1) {
            level = Assets.hero.stats[0][2];
        } else {
            level = assets.unitStats[assets.equipData[bpItemList[which][0][2] * 7 + 2] + 2];
        }

        if (itemId >= 0) {
            if (itemProperties[itemId][8] == 0) {
                graphics.setColor(0xfa1e0c);
            } else if (itemProperties[itemId][8] == 1) {
                graphics.setColor(0x5ce1fc);
            } else {
                graphics.setColor(0);
            }
            if (which == 1)
            {
                graphics.drawString("" + assets.attackOf(bpItemList[which][0][2] * 7, assets.equipData),
                        left + labelWidth + x0, top, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                graphics.drawString("" + assets.attackOf(bpItemList[which][0][2] * 7, assets.equipData),
                        left + labelWidth + x0, top, Graphics.TOP
                        | Graphics.LEFT);

                // Below level 10, the second column repeats the current item with its bonus
                // (column 7) added to the attack.
                if (level < 10) {
                    graphics.drawString("" + (itemProperties[bpItemList[which][bpSelectedCursor[which]][0]][7] + assets.attackOf(bpItemList[which][0][2] * 7, assets.equipData)), left + labelWidth + x1 + x0, top, Graphics.TOP
                            | Graphics.LEFT);
                } else {
                    xiangqu[0] = (short) (itemId + 1);
                    if (assets.upgradeTable[itemId][1][0] != -1) {
                        graphics.drawString("" + assets.upgradedAttackOf(0, xiangqu), left + labelWidth + x1 + x0, top, Graphics.TOP
                                | Graphics.LEFT);
                    }
                }
            }
        }
//攻击点数横向
        int all = 0;

        if (which == 1) {
            int j = 0;
            // Columns 1 to 4 hold the cell counts for the four gauge colours, and the first zero
            // ends the gauge. For counts 2, 1, 0 the gauge shows two red cells and one yellow
            // cell, 30 px wide at 10 px per cell.
            for (int k = 1; k < 5; k++) {
                if (itemId < 0) {
                    break;
                }
                if (itemProperties[itemId][k] == 0) {
                    break;
                }
                all = all + itemProperties[itemId][k];
                for (int n = 0; n < itemProperties[itemId][k]; n++) {
                    graphics.setColor(gaugeColor[k - 1]);
                    graphics.fillRect(left + labelWidth + j + n * 10 + x0, top - 2 + lineHeight + 5, 10, 10);

                }
                j = j + 10 * itemProperties[itemId][k];
            }
            graphics.setColor(0xffffff);
            graphics.drawRect(left + labelWidth - 1 + x0, top - 2 + lineHeight + 5 - 1, all * 10, 11);
        } else {
            // This branch uses 4 px cells, so counts 2, 1 give a 12 px gauge.
            int sum = 0;
            int m = 0;
            for (int k = 1; k < 5; k++) {
                if (itemId < 0) {
                    break;
                }
                if (itemProperties[itemId][k] == 0) {
                    break;
                }
                sum = sum + itemProperties[itemId][k];
                for (int n = 0; n < itemProperties[itemId][k]; n++) {
                    graphics.setColor(gaugeColor[k - 1]);
                    graphics.fillRect(left + labelWidth + m + n * 4 + x0, top - 2 + lineHeight + 5, 4, 10);
                }
                m = m + 4 * itemProperties[itemId][k];
            }
            graphics.setColor(0xffffff);
            graphics.drawRect(left + labelWidth - 1 + x0, top - 2 + lineHeight + 5 - 1, sum * 4, 11);
            if (level < 10) {
                int sum3 = 0;
                m = 0;
                for (int k = 1; k < 5; k++) {
                    if (itemId < 0) {
                        break;
                    }
                    if (itemProperties[itemId][k] == 0) {
                        break;
                    }
                    sum3 = sum3 + itemProperties[itemId][k];
                    for (int n = 0; n < itemProperties[itemId][k]; n++) {
                        graphics.setColor(gaugeColor[k - 1]);
                        graphics.fillRect(left + x1 + labelWidth + m + n * 4 + x0, top - 2 + lineHeight + 5, 4, 10);
                    }
                    m = m + 4 * itemProperties[itemId][k];
                }
                graphics.setColor(0xffffff);
                graphics.drawRect(left + x1 + labelWidth - 1 + x0, top - 2 + lineHeight + 5 - 1, sum3 * 4, 11);
            } else {
                // Past level 10, the second column shows the next item id. It does so only when
                // upgradeTable[itemId][1][0] is not -1, and otherwise it stays blank.
                int sum2 = 0;
                if (itemId >= 0 && assets.upgradeTable[itemId][1][0] != -1) {
                    int m2 = 0;
                    for (int k = 1; k < 5; k++) {
                        if (itemId < 0) {
                            break;
                        }
                        if (itemProperties[itemId + 1][k] == 0) {
                            break;
                        }
                        sum2 = sum2 + itemProperties[itemId + 1][k];
                        for (int n = 0; n < itemProperties[itemId + 1][k]; n++) {
                            graphics.setColor(gaugeColor[k - 1]);
                            graphics.fillRect(left + x1 + labelWidth + m2 + n * 4 + x0, top - 2 + lineHeight + 5, 4, 10);
                        }
                        m2 = m2 + 4 * itemProperties[itemId + 1][k];
                    }
                    graphics.setColor(0xffffff);
                    graphics.drawRect(left + x1 + labelWidth - 1 + x0, top - 2 + lineHeight + 5 - 1, sum2 * 4, 11);
                }
            }
        }

        ///附魔
        int weizhi = bpItemList[which][bpSelectedCursor[which]][2] * 7;
        if (itemId >= 0) {
            if (which == 1) {
                for (int x = 0; x < itemProperties[itemId][5]; x++) {
                    // Each enchant value packs two numbers. value / 100 is the element row, and
                    // value % 100 minus 1 is the colour index. For example, 305 gives element 3
                    // and colour index 4.
                    final int armorProperties0 = (int) armorProperties2[weizhi + 3 + x] / 100;
                    int armorProperties1 = (int) armorProperties2[weizhi + 3 + x] % 100 - 1;
                    // A value of 0 or below is an empty slot and is drawn as a grey box with
                    // sprite 0. A colour index beyond the element's colour row draws nothing.
                    if (armorProperties1 + 1 <= 0) {
                        graphics.setColor(0x737376);
                        graphics.fillRect(left + labelWidth + x * 21 + x0, top - 2 + lineHeight * 2, 16, 16);
                        SpriteDrawer.drawRegion(img[46][spriteOffsets[46][0][0]], spriteOffsets[46][0][1], spriteOffsets[46][0][2], spriteOffsets[46][0][3], spriteOffsets[46][0][4], left + labelWidth + x * 21 + x0, top - 2 + lineHeight * 2, 20, 0, graphics);
                    } else if (armorProperties1 + 1 <= col[armorProperties0].length) {
                        graphics.setColor(col[armorProperties0][armorProperties1]);
                        graphics.fillRect(left + labelWidth + x * 21 + x0, top - 2 + lineHeight * 2, 16, 16);
                        SpriteDrawer.drawRegion(img[46][spriteOffsets[46][GameData2.idList[armorProperties0]][0]], spriteOffsets[46][GameData2.idList[armorProperties0]][1], spriteOffsets[46][GameData2.idList[armorProperties0]][2], spriteOffsets[46][GameData2.idList[armorProperties0]][3], spriteOffsets[46][GameData2.idList[armorProperties0]][4], left + labelWidth + x * 21 + x0, top - 2 + lineHeight * 2, 20, 0, graphics);
                    }
                }
            } else {
                graphics.setColor(0);
                graphics.drawString("" + itemProperties[itemId][5], left + labelWidth + 20 + x0, top + lineHeight * 2, Graphics.TOP
                        | Graphics.LEFT);
                if (level < 10) {
                    graphics.drawString("" + itemProperties[itemId][5], left + labelWidth + 20 + x1 + x0, top + lineHeight * 2, Graphics.TOP
                            | Graphics.LEFT);
                } else if (assets.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString("" + itemProperties[itemId + 1][5], left + labelWidth + 20 + x1 + x0, top + lineHeight * 2, Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }

        ///特性
        graphics.setColor(0);
        if (itemId >= 0) {
            if (which == 1) {
                graphics.drawString(ClassList[itemId], left + labelWidth + x0, top + 3 * lineHeight, Graphics.TOP
                        | Graphics.LEFT);
            } else {
                graphics.drawString(ClassList[itemId], left + x0, top + 3 * lineHeight, Graphics.TOP
                        | Graphics.LEFT);
                if (level < 10) {
                    // substring(4) requires every trait name to be at least 4 characters long.
                    graphics.drawString(ClassList[itemId].substring(4), left + x1 + 10 + 20 + x0, top + 3 * lineHeight, Graphics.TOP
                            | Graphics.LEFT);
                } else if (assets.upgradeTable[itemId][1][0] != -1) {
                    graphics.drawString(ClassList[itemId + 1].substring(4), left + x1 + 10 + 20 + x0, top + 3 * lineHeight, Graphics.TOP
                            | Graphics.LEFT);
                }

            }
        }
    }

    // mode 0: 直接按帧数据绘制；mode 1: 按镜头偏移绘制，flip 为 2 时水平翻转
    public void drawFrames(Image img[], short simplesframeProperties[][], int x, int y, int mode, short[][] framesEntry, int flip, int cameraX, int cameraY) {
        if (img == null) {
            return;
        }
        int col[][] = null;
        switch (mode) {
            case 0:
                for (int i = 0; i < simplesframeProperties.length; i++)
                {
                    SpriteDrawer.drawRegion(img[framesEntry[simplesframeProperties[i][0]][0]], framesEntry[simplesframeProperties[i][0]][1], framesEntry[simplesframeProperties[i][0]][2], framesEntry[simplesframeProperties[i][0]][3], framesEntry[simplesframeProperties[i][0]][4], simplesframeProperties[i][1] + x, simplesframeProperties[i][2] + y, 20, simplesframeProperties[i][3], graphics);
                }
                break;
            case 1:
                for (int idx = 0; idx < simplesframeProperties.length; idx++) {
                    int i = simplesframeProperties[idx][0];
                    int[] adjustPointB = assets.frameOffset(framesEntry[i], simplesframeProperties[idx]);
                    int[] adjustPointC = assets.frameSize(framesEntry[i], simplesframeProperties[idx], false);
                    int di[][] = assets.frameMatrix(simplesframeProperties[idx]);
                    if (flip == 2) {
                        // Mirrors the part around the anchor: an offset of 5 with width 12 becomes
                        // -17, so the right edge lands where the left edge was.
                        adjustPointB[0] = -(adjustPointB[0] + adjustPointC[0]);
                        col = assets.multiplyMatrix(SpriteDrawer.transforms[4], di);
                    }

                    int adjustX = x - cameraX;
                    // Mode 1 flips the vertical axis against the 208-pixel screen height, so world
                    // y grows upward. For example, y 50 with cameraY 0 is drawn at screen y 158.
                    int adjustY = 208 - (y - cameraY);

                    // col stays null when there is no flip. A result of -1 falls back to the
                    // part's own matrix.
                    int flipTransformB = assets.matrixToTransform(col);
                    if (flipTransformB == -1) {
                        flipTransformB = assets.matrixToTransform(di);
                    }
                    // The clip is reset for every part, so it is left narrowed to the last part
                    // drawn.
                    graphics.setClip(adjustX + adjustPointB[0], adjustY + adjustPointB[1], adjustPointC[0], adjustPointC[1]);
                    SpriteDrawer.drawRegion(img[framesEntry[i][0]], framesEntry[i][1], framesEntry[i][2], framesEntry[i][3], framesEntry[i][4], adjustX + adjustPointB[0], adjustY + adjustPointB[1], 20, flipTransformB, graphics);
                }
                break;
        }
    }

    public void fillBarRatio(int x, int y, int w, int h, int a, int b, int color) {
        int oldColor = graphics.getColor();
        graphics.setColor(color);
        // The filled width is w * a / b, so a should be between 0 and b to stay inside w. The
        // previous colour is restored afterwards.
        graphics.fillRect(x, y, w * a / b, h);
        graphics.setColor(oldColor);
    }

    public void drawHpBar(int hp, int maxHP) {
        // Clears the whole 176x208 screen in whatever colour is current before the bar is drawn.
        graphics.fillRect(0, 0, 176, 208);
        graphics.setClip(0, 0, 176, 208);
        int barX = 10;
        int barY = 30;
        int barW = 156;
        int barH = 2;

        graphics.setColor(0x8cbe14);
        // The maxHP check prevents a division by zero in fillBarRatio.
        if (maxHP > 0) {
            // The bar sits 30 px above the bottom edge. With hp 50 of 100 it fills 78 of 156 px.
            fillBarRatio(barX, 208 - barY, barW, barH, hp, maxHP, 0x8cbe14);
        }
        graphics.setColor(0xbbbeb5);
        graphics.drawRect(barX - 2, 208 - (barY + 2), barW + 4, barH + 3);
    }

    public void drawUnit(game.Hud hud, int n, int x, int y,
            Image spriteImage[][], short frameEntry[][][], short[][][][] spriteProperties,
            short frameSequence[][][][]) {

        drawObject(hud.units[n], x, y, 0, spriteImage, frameEntry, spriteProperties, frameSequence, 0, 0);
    }

    public void drawObject(int unit[], int xx, int yy, int drawMode, Image[][] spriteImage,
            short[][][] frameEntry, short[][][][] spriteProperties, short[][][][] frameSequence, int cameraX, int cameraY) {
        // Only units whose field 8 is 1 are drawn. Field 11 set to 1 means fields 5 and 6 are
        // absolute, and field 12 picks the drawing mode.
        if (unit[8] == 1) {
            int frameID = unit[0];
            int animationID = unit[1];
            int animationCounter = unit[2];

            // A sequence of one entry or less is skipped.
            if (frameSequence[frameID][animationID].length <= 1) {
                return;
            }
            int i = frameSequence[frameID][animationID][animationCounter][1];
            int dx;
            int dy;
            if (unit[11] == 1) { // 绝对坐标
                dx = unit[5];
                dy = unit[6];
            } else {
                dx = xx + unit[5];
                dy = yy + unit[6];
            }
            graphics.setClip(0, 0, 176, 208);
            switch (unit[12]) {
                case 0:

                    drawFrames(spriteImage[frameID], spriteProperties[frameID][i], dx, dy, 0, frameEntry[frameID], 1, cameraX, cameraY);
                    break;
                case 1:
                    // In mode 1, field 7 is passed as the flip, and 2 mirrors the sprite.
                    drawFrames(spriteImage[frameID], spriteProperties[frameID][i], dx, dy, 1, frameEntry[frameID], (byte) unit[7], cameraX, cameraY);
                    break;
            }
        }
    }

    public void tileImage(Image img, int x, int y, int width, int height) {
        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();
        graphics.setClip(x, y, width, height);
        int countY = height / imgHeight;
        int countX = width / imgWidth;
        // The <= bounds draw one extra row and column so the remainder is covered, and the clip
        // trims the overhang. A 40 px image across 176 px draws 5 columns, 200 px, cut to 176.
        for (int i = 0; i <= countY; i++) {
            for (int j = 0; j <= countX; j++) {
                graphics.drawImage(img, x + j * imgWidth, y + i * imgHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    private void initCanvas() {
        setFullScreenMode(true);
        assets = new Assets(this);
    }

    public void showNotify() {
        assets.onShow();
    }

    public void hideNotify() {

        // The first hide after the splash only advances checkLevel to 2 and skips onHide.
        if (checkLevel == 1) {
            checkLevel += 1;
            return;
        }
        assets.onHide();

        repaint();
        serviceRepaints();
    }

    public void keyPressed(int keyCode) {

        // Any key state other than 0 or 3 becomes 3 on a press, and 0 or 3 becomes 1.
        int state = assets.getKeyState(keyCode);
        if (state != 0 && state != 3) {
            assets.setKeyState(keyCode, 3);
        } else {
            assets.setKeyState(keyCode, 1);
        }
        // Each press of '#' toggles the paused flag.
        if (keyCode == Canvas.KEY_POUND) {
            paused = !paused;
        }
        assets.onKey(keyCode);
    }

    public void keyReleased(int keyCode) {

        int state = assets.getKeyState(keyCode);
        if (state == 2) {
            assets.setKeyState(keyCode, 0);
        }
        // On the map screen (state 7/18), for the number keys 2, 4, 6 and 8 and the four negative
        // direction codes, a key released while still at 1 becomes 3 rather than 0.
        if (assets.gameState[0] == 7 && assets.subState[0] == 18
                && (keyCode == 50 || keyCode == 52 || keyCode == 54 || keyCode == 56 || keyCode == -3 || keyCode == -4 || keyCode == -1 || keyCode == -2)) {
            if (state == 1) {
                assets.setKeyState(keyCode, 3);
            } else {
                assets.setKeyState(keyCode, 0);
            }
        } else {
            assets.setKeyState(keyCode, 0);
        }
    }

    protected void paint(Graphics g) {
        // Until checkLevel reaches 1, paint only shows the splash. Each frame decodes one more of
        // the first 20 string table entries, which spreads that work across frames.
        if (checkLevel < 1) {
            if (counter < 20) {
                stringTable[counter] = decodeString(stringTable[counter]);
                counter++;
            }
            g.setColor(0x000000);
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(0xffffff);
            if (image != null) {
                g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER
                        | Graphics.VCENTER);
            }
            return;
        }
        // The graphics field is only set after the splash. Every helper that draws through it is
        // therefore only usable from inside paint from then on.
        graphics = g;
        if (graphics == null) {
            return;
        }

        if (assets.gameState[0] == 4 && assets.subState[0] == 0) {
            graphics.setClip(0, 0, 176, 208);
            SpriteDrawer.drawBackground(0, 0, 176, 208, 0, graphics);
        }
        if (assets.gameState[0] == 2 || assets.gameState[0] == 22) {
            graphics.setClip(0, 0, 176, 208);
            SpriteDrawer.drawBackground(0, 0, 176, 208, 0, graphics);
        }
        if (assets.gameState[0] == 7 && assets.subState[0] == 18) {
            assets.drawMap(assets.mapData, assets.camera, assets.tileImages, 176, 208, 0, 0, graphics, true);
        }
        assets.render();
    }
    private long digestByteCount;
    private int rc4I, cleanupDone;
    private static int checkLevel;

    public void run() {

        // The splash time advances by frameDelay per frame drawn while the canvas is shown, not by
        // the actual wall clock. A slow frame skips the sleep but still counts a full frameDelay.
        if (checkLevel < 1) {
            for (; elapsedTime < offsetTime;) {

                if (isShown()) { //判断是否在屏幕上显示
                    long startTime = System.currentTimeMillis();
                    onIdle();
                    repaint();
                    serviceRepaints();
                    int interval = (int) (System.currentTimeMillis() - startTime);
                    if (interval < frameDelay) {
                        try {
                            Thread.sleep(frameDelay - interval);
                        } catch (Exception e) {
                        }
                        elapsedTime += frameDelay;
                    } else {
                        elapsedTime += frameDelay;
                        continue;
                    }

                }

            }
            // After the splash this call returns and the thread ends. The main loop below only
            // runs when run is entered again with checkLevel at 1 or more.
            incrementCheckLevel();
            try {
                cleanup();
            } catch (Exception e) {
            }
            return;
        }

        try {
            // Each frame takes at least 70 ms. Any exception leaves the loop and destroys the
            // MIDlet.
            while (!exitRequested) {
                long startTime = System.currentTimeMillis();
                assets.preUpdate();
                switch (assets.gameState[0]) {
                    case 30:
                        repaint();
                        serviceRepaints();
                        // State 30 holds its screen for 2 seconds and then moves to state 21.
                        Thread.sleep(2000);
                        assets.gameState[0] = 21;
                        break;
                    case 31:
                        if (Assets.cutsceneStep == 0) {
                            assets.refreshCutscene();
                        }
                        repaint();
                        serviceRepaints();
                        // Column 6 of each cutscene row is how long that row stays on screen, in
                        // milliseconds.
                        Thread.sleep(assets.cutscene[Assets.cutsceneStep][6]);
                        Assets.cutsceneStep++;
                        // After the last row, the map id queued in slot 1 becomes current and the
                        // game returns to state 1.
                        if (Assets.cutsceneStep >= assets.cutscene.length) {
                            Assets.cutsceneActive = false;
                            assets.refreshCutscene();
                            assets.mapIds[0] = assets.mapIds[1];
                            assets.gameState[0] = 1;
                        }
                        break;
                }
                repaint();
                serviceRepaints();

                assets.update();

                long endTime = System.currentTimeMillis();
                if (endTime - startTime < 70) {
                    Thread.sleep(70 - (endTime - startTime));
                }
            }
        } catch (Exception err) {
        }

        midlet2.notifyDestroyed();
    }

    public void drawLogo() {
        graphics.setClip(0, 0, 176, 208);
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, 176, 208);
        graphics.drawImage(assets.logoImage, 176 / 2, 208 / 2, Graphics.HCENTER
                | Graphics.VCENTER);
    }

    public void drawCutscene() {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());

        graphics.drawImage(assets.cutsceneBackground, 0, 0, 0);

        for (int i = 0; i < 3; i++) {
            // Each cutscene row holds three slots. Each slot is a pair of portrait id and y
            // offset, or a mode and emote id when the first value is 5, and -1 leaves the slot
            // empty.
            if (assets.cutscene[Assets.cutsceneStep][i * 2] != -1) {
                int offSetX = assets.portraitX[i];
                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 2) {
                    offSetX += 0;
                } else if (assets.cutscene[Assets.cutsceneStep][i * 2] == 0) {
                    // Portraits 0 and 1 are nudged 11 px right and 10 px left from their slot's x.
                    offSetX += (0 + 6 + 5);
                } else if (assets.cutscene[Assets.cutsceneStep][i * 2] == 1) {
                    offSetX -= (0 + 6 + 4);
                }

                // Values 3 and 4 place the portrait at the x of slot 0 and slot 2.
                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 3) {
                    offSetX = assets.portraitX[0];
                } else if (assets.cutscene[Assets.cutsceneStep][i * 2] == 4) {
                    offSetX = assets.portraitX[2];
                }

                if (assets.cutscene[Assets.cutsceneStep][i * 2] == 5) {
                    final int XIELE[] = {0, -1, -1};
                    // When the first value is 5, the second value is compared with the three emote
                    // ids to pick what to draw.
                    if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[0]) {
                        graphics.drawImage(assets.emoteImage, offSetX + XIELE[i], 73, Graphics.HCENTER
                                | Graphics.TOP);
                    } else if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[1]) {
                        graphics.drawImage(assets.portraits[assets.cutscene[Assets.cutsceneStep][i * 2]], offSetX + XIELE[i], 100, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (assets.cutscene[Assets.cutsceneStep][i * 2 + 1] == assets.emoteIds[2]) {

                        graphics.drawImage(assets.effectImage, offSetX + XIELE[i], 72, Graphics.HCENTER
                                | Graphics.TOP);
                    }
                } else {
                    graphics.drawImage(assets.portraits[assets.cutscene[Assets.cutsceneStep][i * 2]], offSetX, 100 + assets.cutscene[Assets.cutsceneStep][i * 2 + 1], Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    public void openUrl(String url) {
        try {
            midlet2.platformRequest(url);
        } catch (ConnectionNotFoundException e) {
            // 此处不作处理.
        }
    }

}
