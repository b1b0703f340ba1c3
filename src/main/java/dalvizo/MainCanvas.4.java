package dalvizo;

import com.nokia.mid.ui.FullCanvas;

import game.GameData;
import game.GameData2;
import game.Hud;
import game.SpriteDrawer;
import game.Util;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

// Main game canvas: screen drawing routines for the item slots, task and result dialogs,
// settings, about and splash screens, and some small drawing helpers.
public class MainCanvas extends FullCanvas implements GameData2, Runnable {
  private Graphics graphics;
  public Assets gameState;
  MIDlet midlet;
  int lineHeight;
  public int color;
  String text;

  /**
   * Draws the three-slot item bar at (leftX, topY): a panel, then for each slot a unit, a 16x16
   * coloured square and the item sprite. A slot whose count is 0 or less gets grey 0x737376
   * instead of the item colour.
   */
  public void drawItemSlots(Image[][] dataa, int leftX,
                              int topY, short[] itemSlots, int[] itemSlotsCount,
                              short[][][] frames, short[][][][] frameSets,
                              short[][][][] modules, Hud hp) {
    int pos = 0;
    graphics.setClip(0, 0, 176, 208);
    graphics.setFont(GameData2.fontSmall);
    drawFrames(dataa[45], frameSets[45][1], leftX + pos, topY, 0, frames[45], 1, 0, 0);
    // Holds an (x, y) pair per slot; slot n uses entries 2n and 2n + 1, so the third slot is at
    // (143, 18).
    int[] slotPos = {22 + pos, 18, 84 + pos, 18, 143 + pos, 18};

    graphics.setClip(0, 0, 176, 208);
    drawUnit(hp, 1, leftX + 22 + pos, topY + 5, dataa, frames, frameSets,
             modules);
    int itemSlotPos = 1 - 1;

    // itemTable holds rows of five values: entry +1 is a sprite frame and entry +2 is a colour. So
    // 205 reads row 41 (205 = 41 * 5), and 290 and 310 below read rows 58 and 62.
    if (itemSlotsCount[0] > 0)
      graphics.setColor(GameData.itemTable[205 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 16, 16);
    // frames[46][f][0] picks the image in dataa[46], and entries 1 to 4 go to drawSprite. The
    // sprite is drawn after the square so it sits on top.
    SpriteDrawer.drawSprite(dataa[46][frames[46][GameData.itemTable[205 + 1]][0]], frames[46][GameData.itemTable[205 + 1]][1], frames[46][GameData.itemTable[205 + 1]][2],
                            frames[46][GameData.itemTable[205 + 1]][3], frames[46][GameData.itemTable[205 + 1]][4], leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 20, 0, graphics);

    drawUnit(hp, 2, leftX + 81 + pos, topY + 5, dataa, frames, frameSets,
             modules);
    itemSlotPos = 2 - 1;

    if (itemSlotsCount[1] > 0)
      graphics.setColor(GameData.itemTable[290 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 16, 16);
    SpriteDrawer.drawSprite(dataa[46][frames[46][GameData.itemTable[290 + 1]][0]], frames[46][GameData.itemTable[290 + 1]][1], frames[46][GameData.itemTable[290 + 1]][2],
                            frames[46][GameData.itemTable[290 + 1]][3], frames[46][GameData.itemTable[290 + 1]][4], leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 20, 0, graphics);

    drawUnit(hp, 3, leftX + 176 + pos, topY + 6, dataa, frames, frameSets,
             modules);
    itemSlotPos = 3 - 1;

    if (itemSlotsCount[2] > 0)
      graphics.setColor(GameData.itemTable[310 + 2]);
    else
      graphics.setColor(0x737376);
    graphics.fillRect(leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 16, 16);
    SpriteDrawer.drawSprite(dataa[46][frames[46][GameData.itemTable[310 + 1]][0]], frames[46][GameData.itemTable[310 + 1]][1], frames[46][GameData.itemTable[310 + 1]][2],
                            frames[46][GameData.itemTable[310 + 1]][3], frames[46][GameData.itemTable[310 + 1]][4], leftX + slotPos[itemSlotPos * 2], topY + slotPos[itemSlotPos * 2 + 1], 20, 0, graphics);
    // The colour is still the last slot's fill here, and the count labels need black on the full
    // screen.
    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0);

    // Only the first two slots get a count label.
    graphics.drawString("x" + itemSlotsCount[0],
                        leftX + 40 + pos, topY + 18, 20);
    graphics.drawString("x" + itemSlotsCount[1],
                        leftX + 103 + pos, topY + 18, 20);

  }

  /**
   * Draws at most count lines of tipList starting at index start, stopping early at the end of the
   * array; a null or empty list draws nothing. j starts at 0, so the first drawn line always lands
   * at drawY whatever start is. useFont 0 uses the current colour and font; any other value draws
   * outlined fontSmall text with fontColor and frameColor.
   */
  private void drawTextLines(String[] tipList, int start, int count, int drawX,
                             int drawY, int lineHeight, int anchor, int useFont,
                             int fontColor, int frameColor) {
    if (tipList != null && tipList.length > 0) {
      int i = start;
      int j = 0;

      while (i < start + count
             && i < tipList.length) {
        if (useFont == 0) {
          graphics.drawString(tipList[i],
                               drawX, drawY + j * lineHeight, anchor);
        } else {
          drawOutlinedText(tipList[i],
                           drawX, drawY + j * lineHeight, anchor,
                           graphics,
                           GameData2.fontSmall,
                           fontColor, frameColor);
        }

        i++;
        j++;
      }
    }

  }

  public void drawStringWithFont(String str, int drawX, int drawY,
                                  int anchor, int colour, Font font) {
    setColorFont(colour, font);
    graphics.drawString(str, drawX, drawY, anchor);
  }

  /**
   * Also resets the clip to the full 176x208 screen.
   */
  public void setColorFont(int colour, Font font) {
    graphics.setColor(colour);
    graphics.setFont(font);
    graphics.setClip(0, 0, 176, 208);
  }

  //****************************************************************************
  //描画：スクロール一覧
  //パラメータ
  //data			:		リソースデータ格納先
  //currentFrame:		現在のフレーム
  //param			:		描画パラメータ
  //****************************************************************************
  public void drawScrollList(Image[][] data,
                             int currentFrame, int[] frames,
                             short[][][] frameSets,
                             short[][][][] modules,
                             short[][][][] putModules, int[][][] param,
                             int drawY, int drawLimit) {
    // This is added to the thumb's y offset below and stays 0 in this method.
    int bcd_len = 0;
    graphics.setClip(0, 0, 176, 208);

    // Module 75 is drawn first at (0, 0); the about, settings and task screens start with it too.
    drawFrames(data[44],
                modules[44][75],
                0, 0,
                0, frameSets[44], 1, 0,
                0);

    int scH = 0;
    int scbY = 18;
    int scbH = 208 - 38;

    int scrollW = 3;
    // scH is still 0 at this point, so scrollX is 160. scH is reassigned to the thumb length
    // below.
    int scrollX = 176 - 16 + scH;
    int scrollY = scbY;
    int scrollH = scbH;

    // number of pages, rounded up
    int pageCount = GameData.scrollLines.length / GameData.state[25]
        + (GameData.scrollLines.length % GameData.state[25] == 0 ? 0 : 1);

    // state[25] is the number of lines per page. For example, 23 lines at 5 per page give 4 + 1 =
    // 5 pages, and each page gets an equal share of the track height.
    scH = scrollH / pageCount;

    graphics.setColor(0xd1bfa5);
    graphics.fillRect(scrollX,
                      scrollY + 0,
                      scrollW,
                      scrollH);
    // state[24] is the first visible line, so state[24] / state[25] is the current page. The
    // product is taken before dividing by pageCount - 1, so only one truncation happens. With
    // scrollH 170 and 5 pages, scH is 34 and page 2 puts the thumb 2 * 136 / 4 = 68 px down. The
    // thumb is 2 px wider than the track on each side.
    graphics.fillRect(scrollX - 2,
                      scrollY +
                      ( (GameData.state[24] /
                         GameData.state[25]) *
                       (scrollH - scH) /
                       (pageCount - 1) +
                       bcd_len),
                      scrollW + 4,
                      scH);

    graphics.setColor(0x000000);
    graphics.setFont(fontSmall);

    // Lines start at (16, 32), anchored TOP|LEFT (20), in plain black.
    drawTextLines(GameData.scrollLines,
                  GameData.state[24],
                  GameData.state[25],
                  16,
                  32,
                  lineHeight,
                  20, 0,
                  0xff0000, 0xffffff);
    // Module 49 at the bottom-right corner is the forward arrow, as labelled in drawTaskDetail.
    drawFrames(data[44],
                modules[44]
                [49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);

  }

  public void drawAboutScreen(Image[][] data,
                              int currentFrame, int[] frames,
                              short[][][] frameSets,
                              short[][][][] modules,
                              short[][][][] putModules, int[][][] param,
                              int drawY, int drawLimit) {
    graphics.setClip(0, 0, 176, 208);

    drawFrames(data[44],
                modules[44][75],
                0, 0,
                0, frameSets[44], 1, 0,
                0);

    String[] aboutList = {
        "关  于", "七神器-羿神之弓", "公司信息:",
        "名称:示例互动（演示）",
        "数码娱乐工作室", "简称:示例互动",
        "客服邮箱:support@studio.example",
        "客服电话:000-00000000"};

    graphics.setClip(0, 0,
                     176,
                     208);
    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);
    for (int i = 0;
         i < aboutList.length; i++) {
      // Lines are centred on x 88, half the 176 px width, and spaced 20 px from y 20, so the eight
      // entries end at y 160.
      graphics.drawString(aboutList[i],
                          88,
                          20 + 20 * i,
                          Graphics.HCENTER | Graphics.TOP);
    }

    drawFrames(data[44],
                modules[44]
                [49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);

  }

  //****************************************************************************
  //描画：設定画面
  //パラメータ
  //data			:		リソースデータ格納先
  //currentFrame:		現在のフレーム
  //param			:		描画パラメータ
  //****************************************************************************
  public void drawSettingsScreen(Image[][] data,
                                 int currentFrame, int[] frames,
                                 short[][][] frameSets,
                                 short[][][][] modules,
                                 short[][][][] putModules, int[][][] param,
                                 int drawY, int drawLimit) {
    graphics.setClip(0, 0, 176, 208);
    drawFrames(data[44], modules[44][75], 0, 0, 0, frameSets[44], 1, 0, 0);

    drawOutlinedText("游戏设置", 88, 20,
        Graphics.HCENTER | Graphics.TOP, graphics, GameData2.fontLarge, 0,
        this.color);

    graphics.setFont(fontSmall);

    graphics.setClip(0, 0, 176, 208);
    graphics.setColor(0x000000);

    int drawy = 120 + 5;
    // The bars start bcd_len to the right of x 46, so their position follows the label's width in
    // fontSmall.
    int bcd_len = fontSmall.stringWidth(
        "背景音乐 : ");    //背景音楽長さ取得
    drawOutlinedText("背景音乐 : ", 46 + 30, 125,
        Graphics.HCENTER | Graphics.TOP, graphics,
        GameData2.fontSmall, 0, this.color);

    // There are four bars in all, and the result of Util.flag((byte) 1) is the filled count. The
    // bars sit at y 120 while the label is at 125.
    drawBars(46 + bcd_len, 120, 0x000000, 0xffffff,
             Util.flag( (byte) 1),
             4);
    drawFrames(data[44],
                modules[44][49],
                176 - 16, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);
  }

  public void drawSplash(Image[][] data,
                         int currentFrame, int[] frames,
                         short[][][] frameSets,
                         short[][][][] modules,
                         short[][][][] putModules, int[][][] param,
                         int drawY, int drawLimit) {
    graphics.setColor(0x000000);
    graphics.setClip(0, 0, 176, 208);

    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);
    graphics.fillRect(0, 0, 176, 208);
    // The splash is centred on (88, 104), and the footer is anchored bottom-left and shifted 1 px
    // left.
    graphics.drawImage(GameData.splashImage, 88,
                       104, Graphics.VCENTER | Graphics.HCENTER);
    graphics.drawImage(GameData.splashFooter, - 1,
                       208, Graphics.BOTTOM | Graphics.LEFT);

  }

  //****************************************************************************
  //描画（音量などのバーが並んだバーチャート）
  //パラメータ
  //x				:		基準X軸座標
  //y				:		基準Y軸座標
  //color			:		バー表示色
  //lineColor		:		バーの線描画色
  //nowVol		:		現在のバーの個数
  //totalVol		:		バーの総数
  //****************************************************************************
  private void drawBars(int x, int y, int color, int lineColor,
                        int nowVol,
                        int totalVol) {
    // Bar i is 8 px wide, starts 11 px after bar i - 1 and is (i + 1) * 4 px tall. Its top is at y
    // + (totalVol - i) * 4, so every bar ends at y + (totalVol + 1) * 4. With totalVol 4, bar 0
    // spans y+16..y+20 and bar 3 spans y+4..y+20, giving a rising staircase.
    int schiwidth = 8;
    int schiheight = 4;
    int columnSpace = 3;

    graphics.setColor(color);

    // nowVol of 0 or less leaves every bar empty. It is expected to be in 0..totalVol, since only
    // totalVol outlines are drawn.
    if (nowVol > 0) {
      for (int i = 0; i < nowVol; i++) {
        //現在の音量をバーで描画
        graphics.fillRect(x + i * (schiwidth + columnSpace),
                          y + (totalVol - i) * schiheight,
                          schiwidth,
                          i * schiheight + schiheight);
      }
    }

    // Outlines are drawn after the fills so they stay visible over filled bars.
    graphics.setColor(lineColor);
    for (int i = 0; i < totalVol; i++) {
      //枠を描画
      graphics.drawRect(x + i * (schiwidth + columnSpace),
                        y + (totalVol - i) * schiheight,
                        schiwidth, i * schiheight + schiheight);
    }
  }

  /**
   * Draws a task entry: backdrop, title, difficulty icon, page counter, and description with
   * scrollbar. Then, by callCode, it may add a full-screen overlay and a dialog: 1 for accepting
   * the task, 99 for changing equipment, 4 for the departure notice.
   */
  public void drawTaskDetail(Image[][] data,
                             int currentFrame, int levelIndex,
                             int[][] param,
                             String[][] param2,
                             short[][][] frameSets,
                             short[][][][] modules,
                             short[][][][] putModules, int callCode,
                             int menuSel,
                             int[] scrollInfo, Hud hp) {

    // Index 9 is an empty string, so levelIndex runs 0..9.
    String[] level = {
        "一", "二", "三", "四", "五", "六", "七", "八", "九", ""};
    // Indexed by bc, which the loop below leaves at 1 or 2.
    int[] levelColor = {
        0xff0000, 0xFFFF00, 0x00ff00};

    graphics.setFont(fontSmall);

    int new_levl_to_start = param.length - 1;
    int bc = param[scrollInfo[0]][0];
    int levlend_task_have_finished = 0;

    // bc ends at 2 when the sum of param[i][0] reaches param.length, otherwise at 1. The value
    // read from param above is replaced on the last pass.
    for (int i = 0; i < param.length; i++) {
      levlend_task_have_finished += param[i][0];

      if (i == param.length - 1) {

        if (levlend_task_have_finished >= param.length) {
          bc = 2;
        }
        else {
          bc = 1;
        }

      }
    }

//绘制任务描述等级窗口;绘制任务卷轴
    int taskWinX = 0;
    int taskWinY = 16;

    //绘制背景
    drawFrames(data[44], modules[44][75], 0, 0,
               0, frameSets[44], 1, 0, 0);
    drawFrames(data[44], modules[44][37],
               16 + taskWinX,
               taskWinY,
               0, frameSets[44], 1,
               0, 0);
    graphics.setColor(0x000000);

    // With state[26] at 56, this reads row 5.
    String title =
        GameData.taskTexts[1][GameData.state[26] - 56 + 5][0][0];

    graphics.drawString(title, 65 + taskWinX,
                        taskWinY,
                        Graphics.LEFT | Graphics.TOP);

    // The module is 67 + (sceneId - 56), so sceneId 56 picks module 67.
    drawFrames(data[44], modules[44][
               67 + GameData.sceneId - 56], 0 + taskWinX,
               taskWinY + 64, 0, frameSets[44], 1, 0, 0);

    // The difficulty marker, the level icon and the level word all hang off this point. The icon
    // is module 8 + levelIndex + bc * 8, so levelIndex 2 with bc 2 gives 26.
    int mobPx = 64 + taskWinX; // 标识坐标位置
    int mobPy = 48;

    //描绘难度标识
    drawFrames(data[44], modules[44][45],
               mobPx, mobPy, 0,
               frameSets[44], 1, 0, 0);

    //描绘等级图标
    drawFrames(data[44], modules[44][8 + levelIndex + bc * 8],
               mobPx + 16, mobPy, 0, frameSets[44],
               1, 0, 0);
    //绘制难易度文字
    drawOutlinedText(level[levelIndex],
                     mobPx,
                     mobPy + 1,
                     Graphics.LEFT | Graphics.TOP, graphics,
                     GameData2.fontSmall,
                     0x946932,
                     levelColor[bc]);
    // The page counter is one-based: scrollInfo[2] + 1 over param.length.
    graphics.setColor(0xfff799);
    graphics.drawString( (scrollInfo[2] + 1) + "/" +
                        (new_levl_to_start + 1), mobPx + 64, mobPy + 2,
                        Graphics.LEFT | Graphics.TOP);

    drawFrames(data[44], modules[44][36],
               0 + 16 + taskWinX,
               80, 0, frameSets[44], 1, 0,
               0);
    // Module 66 appears only when the shown entry has a positive param[...][0] and the text is at
    // its first line.
    if (param[scrollInfo[0]][0] > 0 && GameData.state[24] == 0) {
      drawFrames(data[44], modules[44][66],
                 0 + 45 + taskWinX, 91, 0, frameSets[44], 1, 0,
                 0);
    }

    //描绘任务内容
    int taskstrX = 16 + taskWinX; //基本座標Ｘ
    int taskstrY = 80; //基本座標Ｙ
    int taskstrlineH = lineHeight;
    graphics.setColor(0x000000);
    // currentFrame selects the row of param2 and scrollInfo[2] the entry.
    graphics.drawString(param2[currentFrame][scrollInfo[2]], 88,
                        taskstrY,
                        Graphics.HCENTER | Graphics.TOP);

    int scrollX = 160 - 4 + taskWinX;
    int scrollW = 3;
    int scrollY = 16 + 20 + 49;
    int scrollH = 105;
    //描绘ｓｃｒｏｌｌ
    // number of pages, rounded up
    int pageCount = GameData.taskLines.length / GameData.state[25]
        + (GameData.taskLines.length % GameData.state[25] == 0 ? 0 : 1);
    int scH = scrollH / pageCount; //bar length per page
    graphics.setColor(0xd1bfa5);
    graphics.fillRect(scrollX,
                      scrollY + 0,
                      scrollW, scrollH);
    // This uses the same thumb formula as drawScrollList, over taskLines: page state[24] /
    // state[25] scaled across scrollH - scH.
    graphics.fillRect(scrollX - 2, scrollY +
                      (GameData.state[24] / GameData.state[25]) *
                      (scrollH - scH) / (pageCount - 1),
                      scrollW + 4, scH);

    graphics.setColor(0x000000);
    drawTextLines(GameData.taskLines,
                  GameData.state[24], GameData.state[25],
                  taskstrX + 5, taskstrY + 16, taskstrlineH,
                  Graphics.LEFT | Graphics.TOP, 0,
                  0xff0000, 0xffffff);

    // The two units are drawn only while state[76] is 0.
    if (GameData.state[76] == 0) {
      drawUnit(hp, 5, 22 + 12 + taskWinX,
               taskstrY, data, frameSets, modules, putModules);
      drawUnit(hp, 6, 100 + 22 + taskWinX,
               taskstrY, data, frameSets, modules, putModules);
    }

    // ptY is 50, and the dialogs below are laid out relative to it.
    int ptY = 96 - 46 + 0; //方块Ｙ位置

    // A positive callCode covers the screen with backgrounds[0]. Otherwise module 48 is drawn at
    // bottom-left, and the forward arrow while state[43] is 0 or less.
    if (callCode > 0) {
      drawImageAt(graphics, 0,
                   Assets.backgrounds[0], 0, 0,
                   176, 208);
    }
    else {
      drawFrames(data[44], modules[44]
                  [48],
                  0, 208 - 16,
                  0,
                  frameSets[44],
                  1, 0, 0);
      if (GameData.state[43] <= 0) {
        //描画：前进标识箭头
        drawFrames(data[44], modules[44]
                    [49],
                    176 - 16, 208 - 16,
                    0,
                    frameSets[44],
                    1, 0, 0);
      }
    }

    graphics.setColor(0x000000);
    if (callCode == 1) {
      drawFrames(data[44], modules[44][65],
                 0 + 11 + 5, ptY, 0,
                 frameSets[44], 1, 0,
                 0);

      graphics.setColor(0x000000);
      graphics.drawString("确定接受这项任务吗?",
                          88, ptY + 2 * taskstrlineH,
                          Graphics.HCENTER |
                          Graphics.BOTTOM);

      // The cursor sits at x 23, near "是", when menuSel is 1, otherwise at x 101 near "否".
      drawFrames(data[44], modules[44][56],
                 menuSel == 1 ? 23 + taskWinX :
                 101 + taskWinX, 96 - 6,
                 0,
                 frameSets[44], 1, 0,
                 0);
      graphics.drawString("是", 88 - 35,
                          ptY + 40,
                          Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("否", 88 + 43,
                          ptY + 40,
                          Graphics.HCENTER | Graphics.TOP);
    }

    else {
      if (callCode == 4) {
        drawFrames(data[44], modules[44][42],
                   0 + 11 + 6,
                   ptY, 0, frameSets[44],
                   1, 0, 0);
        graphics.setColor(0x000000);
        // 11 + 64 + 13 = 88, the screen centre, bottom-anchored at ptY + 30 = 80.
        graphics.drawString("任务出发!",
                            0 + 11 + (129 >> 1) + 13,
                            ptY + (60 >> 1),
                            Graphics.HCENTER | Graphics.BOTTOM);
      }
      else if (callCode == 99) {
        //绘制整个框框
        drawFrames(data[44], modules[44][65],
                   0 + 11 + 5, ptY, 0,
                   frameSets[44], 1, 0,
                   0);

        graphics.setColor(0x000000);
        graphics.drawString("需要更换装备吗?", 88,
                            ptY + 2 * taskstrlineH,
                            Graphics.HCENTER |
                            Graphics.BOTTOM);

        drawFrames(data[44], modules[44][56],
                   menuSel == 1 ? 23 + taskWinX :
                   101 + taskWinX, 96 - 6, 0,
                   frameSets[44], 1,
                   0, 0);
        graphics.drawString("是",
                            88 - 35,
                            ptY + 40,
                            Graphics.HCENTER | Graphics.TOP);
        graphics.drawString("否",
                            88 + 43,
                            ptY + 40,
                            Graphics.HCENTER | Graphics.TOP);
      }
    }
  }

  //信息框描画
  public void drawMessageBox(Image[][] data, String[] messageList,
                             short[][][] frameSets,
                             short[][][][] modules, int callCode) {
    // Message text starts at x 27, y 80 (16 + 16 + 48), below the title module at y 48.
    int title_h = 48;
    int rev = 16;
    graphics.setFont(fontSmall);
    graphics.setClip(0, 0, 176, 208);
    drawImageAt(graphics, 0,
                 Assets.backgrounds[0], 0, 0, 176, 208);
    drawFrames(data[44], modules[44]
                [3],
                0, title_h,
                0,
                frameSets[44],
                1, 0, 0);
    // callCodes 56..61 add modules 76..81 under the title; other codes add nothing.
    if (callCode >= 56 && callCode <= 61) {
      drawFrames(data[44], modules[44]
                  [76 + (callCode - 56)],
                  0, title_h + 16, 0,
                  frameSets[44],
                  1, 0, 0);
    }
    graphics.setColor(0x000000);

    drawTextLines(messageList,
                  GameData.state[24],
                  GameData.state[25],
                  27,
                  rev + 16 + title_h,
                  lineHeight, 20,
                  0, 0xff0000, 0xffffff);

    drawFrames(data[44],
                modules[44]
                [48],
                0, 208 - 16,
                0,
                frameSets[44],
                1, 0, 0);
    // The forward arrow is shown only while state[43] is 0 or less.
    if (GameData.state[43] <= 0) {
      //描画：前进标识箭头
      drawFrames(data[44], modules[44]
                  [49],
                  176 - 16, 208 - 16,
                  0,
                  frameSets[44],
                  1, 0, 0);
    }
  }

  public void clearScreen(Image[][] data, int currentFrame) {

    graphics.setClip(0, 0, 176, 208);
    // Both branches set white, so frame parity does not change the result.
    if (currentFrame % 2 == 0) {
      graphics.setColor(0xffffff);
    }
    else {
      graphics.setColor(0xffffff);
    }

    graphics.fillRect(0, 0, 176, 208);
  }

  public void drawBackground(Image[][] data,
                                    int currentFrame) {

    graphics.setClip(0, 0,
                     176,
                     208);
    // Alternates backgrounds[1] and [2] on even and odd frames.
    if (currentFrame % 2 == 0) {
      tileImage(Assets.backgrounds[1], 0, 0, 176, 208);
    } else {
      tileImage(Assets.backgrounds[2], 0, 0, 176, 208);
    }
  }

  /**
   * With callCode 0, draws a black box centred on (drawX, drawY) with a yellow outline 1 px wider
   * on each side. With callCode 1, draws black bands above and below a strip of the given height
   * centred on the 208 px screen, and drawX and drawY are not used. Other codes only set the
   * colour.
   */
  public void drawHighlightBox(int drawX, int drawY, int width, int height,
                                int callCode) {
    graphics.setColor(0x000000);

    if (callCode == 0) {
      graphics.fillRect(drawX - (width >> 1),
                        drawY - (height >> 1), width, height);
      //外枠描画
      graphics.setColor(0xffff00);
      graphics.drawRect(drawX - (width >> 1) - 1,
                        drawY - (height >> 1),
                        width + 2, height);
    }
    else if (callCode == 1) {
      graphics.fillRect(0, 0, width, (208 - height) >> 1);
      // With height 60, the top band covers 0..74 and the bottom band starts at 134. The bottom
      // band's height of (208 + height) >> 1 runs past the bottom edge, so only the part above 208
      // shows.
      graphics.fillRect(0, (208 + height) >> 1, width,
                        (208 + height) >> 1);
    }
  }

  public void drawLevelResult(Image[][] data,
                              int currentFrame, int[][][] param,
                              short[][][] frameSets,
                              short[][][][] modules, int callCode,
                              int drawY, int showOver, int pLimit,
                              int stayT, boolean kHold) {
    graphics.setFont(fontSmall);
    graphics.setColor(0x000000);

    int textPieceH = lineHeight;
    int[] AGResults = GameData.rewardItems;
    int[] alphaLevel = GameData.itemTable;
    int pos = 0;
    // For callCode above 1, black bands cover the top and bottom 60 px before backgrounds[0] is
    // drawn over the whole screen.
    if (callCode > 1) {
      graphics.fillRect(0, 0, 176, 60);
      graphics.fillRect(0, 148, 176, 60);
      drawImageAt(graphics, 0,
                   Assets.backgrounds[0], 0, 0, 176, 208);
    }

    int winY = 70;
    int winX = 16 + pos;
    int winW = 144;
    int winH = 68;

    if (callCode == 1) {
      drawFrames(data[44], modules[44]
                  [91],
                  176 / 2, 208 / 2, 0,
                  frameSets[44],
                  1, 0, 0);
    }

    else if (callCode == 2) {
      drawFrames(data[44], modules[44]
                  [91],
                  176 / 2, 208 / 2, 0,
                  frameSets[44],
                  1, 0, 0);
      // The skip hint appears once showOver reaches stayT.
      if (showOver >=
          stayT) {
        drawOutlinedText("按5键跳过",
                         176 / 2, 208 - 10,
                         Graphics.HCENTER | Graphics.BOTTOM, graphics,
                         GameData2.fontSmall,
                         0xff0000, 0xffffff);
      }
    }

    else if (callCode == 3) {
      drawFrames(data[44], modules[44]
                  [42],
                  winX,
                  winY, 0,
                  frameSets[44],
                  1, 0, 0);
      graphics.setColor(0);
      graphics.drawString("恭喜任务完成!",
                          winX + (winW >> 1),
                          winY + 10,
                          Graphics.HCENTER | Graphics.TOP);
      graphics.drawString("收取任务奖励!",
                          winX + (winW >> 1),
                          winY + 10 + textPieceH,
                          Graphics.HCENTER | Graphics.TOP);
    }

//描画：道具奖励
    else {
      if (callCode == 4) {
        drawFrames(data[44], modules[44][43],
                   winX,
                   32, 0, frameSets[44],
                   1, 0, 0);
        int ag_bx = winX + 16;
        int ag_y = 48;
        int bx_width = 25;
        int bx_height = 16;

        // rewardItems is read in groups of three: item id, then count, with the third value not
        // read here. Its length must reach i + 1 for every i stepped to. Row i / 3 sits 25 px
        // below the one before, so the third reward is at y 48 + 50 = 98.
        for (int i = 0; i < AGResults.length; i += 3) {
          // These are the same five-value itemTable rows as in drawItemSlots: +2 is the colour and
          // +1 the sprite frame.
          graphics.setColor(alphaLevel[ (AGResults[i] * 5) + 2]);
          graphics.fillRect(ag_bx,
                            ag_y + i / 3 * bx_width,
                            bx_height,
                            bx_height);

          SpriteDrawer.drawSprite(data[46][frameSets[46][alphaLevel[ (AGResults[i] * 5) + 1]][0]],
                                  frameSets[46][alphaLevel[ (AGResults[i] * 5) + 1]][1], frameSets[46][alphaLevel[ (
              AGResults[i] * 5) + 1]][2],
                                  frameSets[46][alphaLevel[ (AGResults[i] * 5) + 1]][3], frameSets[46][alphaLevel[ (
              AGResults[i] * 5) + 1]][4], ag_bx,
                                  ag_y + i / 3 * bx_width, 20, 0,
                                  graphics);

          graphics.setColor(0x000000);
          graphics.drawString(GameData2.
                              itemNames[AGResults[i]] +
                              " x" +
                              AGResults[i + 1],
                              winX + 42,
                              ag_y + i / 3 * bx_width, 20);
        }

        graphics.setColor(0x000000);
        graphics.drawString("奖励金钱:" +
                            GameData.rewardMoney, 88, 122,
                            Graphics.HCENTER | Graphics.TOP);
        graphics.drawString(
            "奖励已放入道具包", 88, 144,
            Graphics.HCENTER | Graphics.TOP);

      }
    }
  }

  public void drawRewardDialog(Image[][] data,
                               int currentFrame, int[][][] param,
                               short[][][] frameSets,
                               short[][][][] modules, int callCode,
                               int drawX, int drawY, int pWidth, int pHeight,
                               boolean kHold) {
    drawImageAt(graphics, 0,
                 Assets.backgrounds[0], 0, 0, 176, 208);

    int winY = 70;
    int winX = 16 + 0;
    int winW = 144;
    int winH = 68;

    // Any positive callCode letterboxes around a pHeight strip, and that mode ignores drawX and
    // drawY.
    if (callCode > 0) {
      drawHighlightBox(drawX, drawY, pWidth, pHeight, 1);
    }

    if (callCode == 2) {
      drawFrames(data[44], modules[44][42],
                   winX,
                   winY, 0, frameSets[44],
                   1, 0, 0);
      graphics.setColor(0x000000);
      // The two lines start at 104 - lineHeight, so they straddle the vertical centre at 104.
      drawTextLines(new String[] {
                    "角色重伤昏倒", "重新来挑战吧!"
                    }, 0, 2, 88, 104 - lineHeight, lineHeight,
                    Graphics.HCENTER | Graphics.TOP, 0, 0xff0000, 0xffffff);
    }
  }
}
