package dalvizo;

import com.nokia.mid.ui.FullCanvas;
import game.Actor;
import game.GameData2;
import game.SpriteDrawer;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas implements GameData2, Runnable {

    private Graphics g;
    int mode, lineHeight;
	String message;
	public Assets gameState;
	
	
public void drawActionMenu(Image[][] images, int player, int[] currentMonster, short[] monsterCodes, short[][][] spriteTable, short[][][][] frameTable, short[][][][] animTable, 
		short[] battleData, int[][][] selectionData, int lastKeys, int promptMode, int[] rect, Actor menu){
	int r,i,i2,currentMonsterI;
	int dataLength=7;

			g.setFont(fontSmall);//小字体
			int startX=16;
			int startY=48;
			int startY2=80;
			int height=20;
			int xOffset=0;
			int yOffset=0;
			int rank=0;
			int inventoryOffset=0;
			int combatOffset=0;
			int getType=0;
			int cost=0;
			int[][] color=gameState.equipColors;
			int[][][] blueprints=gameState.craftRecipes;
			short[] levels=gameState.levelTable;
			String[][] texts=gameState.equipNames;
			int color2=0;
			String[] message={"项链强化"};
	
			g.setClip(0, 0, 176, 208);
			
			drawFrames(images[44], frameTable[44][75], 0, 0, 0, spriteTable[44], 1, 0, 0);

			drawFrames(images[44],frameTable[44][67+gameState.forgeType-56], 0+xOffset, 48, 0, spriteTable[44], 1, 0, 0);
			if(promptMode==0){
				for(r=0;r<4;r++){
					drawFrames(images[44], frameTable[44][82], 100+xOffset, 130+r*lineHeight, 0, spriteTable[44], 1, 0, 0);
				}
			}
			
			drawFrames(images[44], frameTable[44][41], startX + 64+xOffset, 16, 0, spriteTable[44], 1, 0, 0);
			g.setColor(0);
			g.drawString(message[player], 88+24+xOffset, 16, 17);
			drawFrames(images[44], frameTable[44][39], startX+xOffset, startY, 0, spriteTable[44], 1, 0, 0);
			drawFrames(images[44], frameTable[44][40], startX+xOffset, startY+80, 0, spriteTable[44], 1, 0, 0);
									
			i2=0;
			r=0;
			// Rows are records of dataLength (7) shorts, and rect[2] is the screen row of the
			// selected record. The first visible record is therefore selection minus rect[2]. For
			// example, with selection 5 and rect[2] 2, row 0 shows record 3, starting at index 21.
			for(i=0;i<rect[3];i++){
				if(monsterCodes.length>=(i+1)*dataLength){
				int rowIndex=(selectionData[player][currentMonster[player]][2]-rect[2]+i)*dataLength;
				short code=monsterCodes[rowIndex];
				// Field 0 is an item code. The hundreds give the rank and the rest, less
				// rankThresholds[rank], gives the index within that rank. Each index has three
				// equipColors entries: sprite, fill colour and name colour.
				rank=code/100;
			
				inventoryOffset=(code-(rankThresholds[rank]))*3;
				
				
			g.setColor(color[rank][inventoryOffset+1]);
			g.fillRect(startX+i2+xOffset, startY+r+i*height,16, 16);
			SpriteDrawer.drawRegion(images[46][spriteTable[46][color[rank][inventoryOffset+0]][0]], spriteTable[46][color[rank][inventoryOffset+0]][1], spriteTable[46][color[rank][inventoryOffset+0]][2], spriteTable[46][color[rank][inventoryOffset+0]][3], spriteTable[46][color[rank][inventoryOffset+0]][4], startX+i2+xOffset, startY+r+i*height, 20, 0, g);
			
			if(player==0){
				
				// When field 6 is 1, field 2 is shown as the level itself. Otherwise field 2
				// indexes levelTable with an offset of 2.
				if(monsterCodes[rowIndex+6]==1){
					g.setColor(color[rank][inventoryOffset+2]);
					g.drawString(texts[rank][code-(rankThresholds[rank])], startX+i2+24+xOffset, startY+r+i*height, 20);
					g.setColor(0);
					g.drawString(" 强化等级 "+monsterCodes[rowIndex+2], startX+xOffset+i2+24+fontSmall.stringWidth(texts[rank][code-(rankThresholds[rank])]), startY+r+i*height, 20);
				}else{
					g.setColor(color[rank][inventoryOffset+2]);
					g.drawString(texts[rank][code-(rankThresholds[rank])], startX+xOffset+i2+24, startY+r+i*height, 20);
					g.setColor(0);
					g.drawString(" 强化等级 "+levels[monsterCodes[rowIndex+2]+2], startX+xOffset+i2+24+fontSmall.stringWidth(texts[rank][code-(rankThresholds[rank])]), startY+r+i*height, 20);
				}
			}
			
			}
			}
		
			
			g.setColor(0);
			// The selection frame is drawn at screen row rect[2], not at the absolute record
			// index.
			drawUnit(menu, 0, startX-1+xOffset, startY-1+rect[2]*height, images, spriteTable, frameTable, animTable);
			// scroll bar: page count and current page
			int pages=monsterCodes.length/dataLength/rect[1];
			int page=selectionData[player][currentMonster[player]][2]/rect[1];
			int barX=163+xOffset;
			int barY=52;
			int barWidth=3;
			int barHeight=56;
			// The bar is drawn only when there is more than one page, which also keeps pages - 1
			// from being zero.
			if(pages>1){
				g.setColor(0xd1bfa5);
				g.fillRect(barX, barY, barWidth, barHeight);
				g.fillRect(barX-2, barY+(barHeight-10)*page/(pages-1),barWidth+4,10);
			}
			g.setColor(0);
	
			int listX=16+xOffset;
			int listY=130;
			currentMonsterI=selectionData[player][currentMonster[player]][2]*dataLength;
			if(monsterCodes.length>0){
			inventoryOffset=monsterCodes[currentMonsterI+2];
			}
			if(promptMode==0){
			// In this mode the item code comes from selectionData field 0. The material view below
			// reads it from the list record instead.
			combatOffset=selectionData[player][currentMonster[player]][0];
			rank=combatOffset/100;
			g.setColor(0xffffff);
			g.drawString("按0键查看所需材料", 88, 113, 17);	
			g.setColor(0);
			if(monsterCodes.length>0){
			if(monsterCodes[currentMonsterI+6]==1){
			g.drawString("等级："+monsterCodes[currentMonsterI+2], startX+10+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			g.drawString("防御："+(gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset-(rankThresholds[rank]),monsterCodes[currentMonsterI+2])), startX+10+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			// Below level 10 the right column previews the same item one level up. From level 10,
			// if the blueprint's third-from-last entry is not -1, it previews the next item code
			// at level 1. Otherwise the right column stays empty.
			if(monsterCodes[currentMonsterI+2]<10){
			g.drawString(""+(monsterCodes[currentMonsterI+2]+1), startX+112+xOffset, startY+startY2+yOffset+0*lineHeight, 20);
			g.drawString(""+(gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset-(rankThresholds[rank]),monsterCodes[currentMonsterI+2]+1)), startX+112+xOffset, startY+startY2+yOffset+1*lineHeight, 20);
			}else if(blueprints[rank][combatOffset-(rankThresholds[rank])][blueprints[rank][combatOffset-(rankThresholds[rank])].length-3]!=-1){
			g.drawString("1", startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			g.drawString(""+(gameState.equipStats[rank][combatOffset+1-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset+1-(rankThresholds[rank]),1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}
			}else{
			g.drawString("等级："+levels[inventoryOffset+2], startX+10+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			// For these records the defense bonus takes its level from field 1, while the
			// displayed level comes from levelTable.
			g.drawString("防御："+(gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset-(rankThresholds[rank]),monsterCodes[currentMonsterI+1])), startX+10+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			if(levels[inventoryOffset+2]<10){
			g.drawString(""+(levels[inventoryOffset+2]+1), startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			g.drawString(""+(gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset-(rankThresholds[rank]),monsterCodes[currentMonsterI+1]+1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}else if(blueprints[rank][combatOffset-(rankThresholds[rank])][blueprints[rank][combatOffset-(rankThresholds[rank])].length-3]!=-1){
			g.drawString("1", startX+112+xOffset, startY+yOffset+startY2+0*lineHeight, 20);
			g.drawString(""+(gameState.equipStats[rank][combatOffset+1-(rankThresholds[rank])][0]+gameState.defenseBonus(combatOffset+1-(rankThresholds[rank]),1)), startX+112+xOffset, startY+yOffset+startY2+1*lineHeight, 20);
			}
			}
			short level;
			if(monsterCodes[currentMonsterI+6]>0){
			level=monsterCodes[currentMonsterI+2];
			}else{
			level=levels[inventoryOffset+2];
			}
			// Level bands: below 10, 10 to 14, 15 to 19, and 20 and up map to 81, 82, 83 and 84.
			if(level<10){
			getType=81;	
			}else if(level<15){
			getType=82;	
			}else if(level<20){
			getType=83;
			}else{
			getType=84;
			}
			g.setColor(0);
			g.drawString("火耐："+gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][1], startX+10+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			g.drawString("冰耐："+gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][2], startX+10+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			if(level<10){
			g.drawString(""+gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][1], startX+112+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			g.drawString(""+gameState.equipStats[rank][combatOffset-(rankThresholds[rank])][2], startX+112+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			}else if(blueprints[rank][combatOffset-(rankThresholds[rank])][blueprints[rank][combatOffset-(rankThresholds[rank])].length-3]!=-1){
			g.drawString(""+gameState.equipStats[rank][combatOffset+1-(rankThresholds[rank])][1], startX+112+xOffset, startY+yOffset+startY2+2*lineHeight, 20);
			g.drawString(""+gameState.equipStats[rank][combatOffset+1-(rankThresholds[rank])][2], startX+112+xOffset, startY+yOffset+startY2+3*lineHeight, 20);
			}
			}
		   }else if(promptMode==1){
			g.setColor(0xffffff);
			g.drawString("按0键查看装备属性", 88, 113, 17);
			if(monsterCodes.length>0){
			combatOffset=monsterCodes[selectionData[player][currentMonster[player]][2]*dataLength];
			rank=combatOffset/100;
			cost=0;
				short level;
				if(monsterCodes[currentMonsterI+6]>0){
					level=monsterCodes[currentMonsterI+2];
				}else{
					level=levels[inventoryOffset+2];
				}
			if(level<10){
		    // A blueprint holds (material id, count) pairs up to its last three entries, and its
		    // last entry is the money cost. Each pair takes one 16-pixel row, so i >> 1 is the row
		    // number.
		    for(i=0;i<blueprints[rank][combatOffset-200].length-3;i+=2){
		     cost=blueprints[rank][combatOffset-200][blueprints[rank][combatOffset-200].length-1];
		     color2=blueprints[rank][combatOffset-200][i];
			 // materialInfo uses five ints per material: offset 1 is the sprite index and offset 2
			 // is the fill colour.
			 g.setColor(gameState.materialInfo[color2*5+2]);
			 g.fillRect(listX,listY+(i>>1)*16+yOffset, 16, 16);
			 SpriteDrawer.drawRegion(images[46][spriteTable[46][gameState.materialInfo[color2*5+1]][0]], spriteTable[46][gameState.materialInfo[color2*5+1]][1], spriteTable[46][gameState.materialInfo[color2*5+1]][2], spriteTable[46][gameState.materialInfo[color2*5+1]][3], spriteTable[46][gameState.materialInfo[color2*5+1]][4],listX,listY+(i>>1)*16+yOffset, 20, 0, g);
			 g.setColor(0);
			 g.drawString(itemNames[color2], listX+32, listY+yOffset+(i>>1)*16, 20);
			 r=gameState.countItem(color2, gameState.inventory);
	            // A count turns red when the player holds fewer than the recipe needs.
	            if(blueprints[rank][combatOffset-200][i+1]>r){
			 g.setColor(0xff0000);
			 }else{
			 g.setColor(0);	
			 }
			 g.drawString(r+"/"+blueprints[rank][combatOffset-200][i+1], 118+xOffset, listY+(i>>1)*16+yOffset, 20);
		    }
	        // Funds are shown red when they are below the cost.
	        if(cost>Assets.hero.funds[0]){
			 g.setColor(0xff0000);
			}else{
			 g.setColor(0);	
			}
			 g.drawString(Assets.hero.funds[0]+"/"+cost, listX+fontSmall.stringWidth("花费金钱:"), listY+48+yOffset, 20);
			 g.setColor(0);
			 g.drawString("花费金钱:", listX, listY+48+yOffset, 20);
			}else if(blueprints[rank][combatOffset-rankThresholds[rank]][blueprints[rank][combatOffset-rankThresholds[rank]].length-3]!=-1){
			for(i=0;i<blueprints[rank][combatOffset-200].length-3;i+=2){
		     cost=blueprints[rank][combatOffset-200][blueprints[rank][combatOffset-200].length-1];
		     color2=blueprints[rank][combatOffset-200][i];
			 g.setColor(gameState.materialInfo[color2*5+2]);
			 g.fillRect(listX,listY+(i>>1)*16+yOffset, 16, 16);
			 SpriteDrawer.drawRegion(images[46][spriteTable[46][gameState.materialInfo[color2*5+1]][0]], spriteTable[46][gameState.materialInfo[color2*5+1]][1], spriteTable[46][gameState.materialInfo[color2*5+1]][2], spriteTable[46][gameState.materialInfo[color2*5+1]][3], spriteTable[46][gameState.materialInfo[color2*5+1]][4],listX,listY+(i>>1)*16+yOffset, 20, 0, g);
			 g.setColor(0);
			 g.drawString(itemNames[color2], listX+32, listY+yOffset+(i>>1)*16, 20);
			 r=gameState.countItem(color2, gameState.inventory);
	            if(blueprints[rank][combatOffset-200][i+1]>r){
			 g.setColor(0xff0000);
			 }else{
			 g.setColor(0);	
			 }
			 g.drawString(r+"/"+blueprints[rank][combatOffset-200][i+1], 118+xOffset, listY+yOffset+(i>>1)*16, 20);
		    }
	        if(cost>Assets.hero.funds[0]){
			 g.setColor(0xff0000);
			}else{
			 g.setColor(0);	
			}
			g.drawString(Assets.hero.funds[0]+"/"+cost, listX+fontSmall.stringWidth("花费金钱:"), listY+yOffset+48, 20);
			 g.setColor(0);
			 g.drawString("花费金钱:", listX, listY+yOffset+48, 20);
			}else{
	    	g.setColor(0);
	    	g.drawString("已升到最高级！", 88, listY+yOffset+16, 17);
			}
			}
		   }
			int boxX=16+xOffset;
			int boxY=70;
			int width=144;
			int height1=68;
	        // Any popup first repaints the full background. Everything drawn above is hidden
	        // behind the dialog, so the popup must stay after the list and stats.
	        if(lastKeys>0){
	        	drawImageAt(g,0,Assets.backgrounds[0],0,0,176,208);
	        	drawFrames(images[44],frameTable[44][42],boxX,boxY,0,spriteTable[44],1,0,0);
	        	}
	        	
			g.setColor(0);
			// 1 shows the empty box, 2 not enough materials, 3 equipment box full, 4 processing
			// progress, 5 not enough money, and 6 already at max level.
			if(lastKeys==1){
				
			}else if(lastKeys==2){
				// Anchor 0x21 is BOTTOM | HCENTER, which centres the text over the box's middle.
				g.drawString("材料不足!",boxX+(width>>1),boxY+(height1>>1),0x21);
			}else if(lastKeys==3){
				g.drawString("装备箱已满!",boxX+(width>>1),boxY+(height1>>1),0x21);
			}else if(lastKeys==4){
			    // gameVars[17] is progress and gameVars[18] is the total. The text switches to
			    // done once progress reaches the total.
			    if(gameState.gameVars[17]>=gameState.gameVars[18]){
					g.drawString("加工完成!",boxX+(width>>1),boxY+(height1>>1),0x21);
			    }else{
			    	g.drawString("加工中...",boxX+(width>>1),boxY+(height1>>1),0x21);
			    }
			    fillBarRatio(boxX+14,boxY+44,115,6, gameState.gameVars[17], gameState.gameVars[18],gradientColor(gameState.gameVars[17], gameState.gameVars[18]));
			    // The frame around the bar is drawn only on even gameVars[19] values, so it blinks
			    // as that counter advances.
			    if(gameState.gameVars[19]%2==0){
			      g.setColor(0xffffff);
			      g.drawRect(boxX+14-2,boxY+44-2, 118, 9);
			    }
			}else if(lastKeys==5){
				g.drawString("余额不足!",boxX+(width>>1),boxY+(height1>>1),0x21);
			}else if(lastKeys==6){
				g.drawString("已经满级!",boxX+(width>>1),boxY+(height1>>1),0x21);
			}
		
	
		// The two softkey frames are drawn last so they sit above any popup.
		drawFrames(images[44], frameTable[44][48], 0, 192, 0, spriteTable[44], 1, 0, 0);
		drawFrames(images[44], frameTable[44][49], 160, 192, 0, spriteTable[44], 1, 0, 0);
}
	/**
	 * Draws the menu entries, each looked up in menuLabels by its code in entries, with the cursor
	 * beside row cursor[2].
	 */
	public void paintItemList(Image[][] images, short[] entries, short[][][] spriteTable, short[][][][] frameTable, short[][][][] animTable, int[] cursor) {
		g.setClip(0, 0, 176, 208);
		drawImageAt(g,0,Assets.backgrounds[0],0,0,176,208);	
		g.setFont(fontSmall);//小字体

		
		int startX=16;
		int startY=16;
		int height=24;
		int xOffset=0;
		
		drawFrames(images[44], frameTable[44][5], startX + xOffset, startY, 0, spriteTable[44], 1, 0, 0);
		for (int i=0 ; i<entries.length ; i++) {
			if (i==cursor[2]) {
				// The cursor image sits 2 pixels above the row's base y, and the label 2 pixels
				// below it.
				g.drawImage(Assets.cursors[1], startX+30+xOffset, startY + 32 + i * height-2, 0);
			}
				int color;
				// the second entry is greyed out in these states
				if(i==1&&(gameState.gameVars[43]>0||gameState.storyFlag==0)){
					    color=0x9c9c9c;
				}else{
						color = 0x946932;
				}
			drawOutlinedText(menuLabels[entries[i]], startX + 48+xOffset, startY + 32 + i * height+2,20, g, fontSmall, color,0xEEDD88);
		}
		drawFrames(images[44], frameTable[44][48], 0, 192, 0, spriteTable[44], 1, 0, 0);
		drawFrames(images[44], frameTable[44][49], 160, 192, 0, spriteTable[44], 1, 0, 0);
	}


}
