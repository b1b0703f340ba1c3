package game;

import javax.microedition.lcdui.Font;

public interface GameData2 {
	Font fontSmall = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	Font fontMedium = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	Font fontLarge = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	
	int[] colors = {
	    0xffffff, // white
	    0xfefad0,
	    0xfff799
	};
	
	/**
	 * 181 zeroed entries. The reference is fixed but the contents can be written, and every class
	 * implementing this interface sees the same array.
	 */
	short[] skillTable = new short[181];

	/**
	 * Offsets of 0, +1 and -1. The index selects the step direction, not the value.
	 */
	byte[] directions = {
	    0, 1, -1
	};

	/**
	 * Menus look up labels by index, so entries must keep their positions. Empty strings hold
	 * unused slots. The spaces inside some labels pad short labels to a wider drawn width.
	 */
	String[] menuLabels = {
	    "\u5f00          \u59cb",           // 0: 开始
	    "\u7ee7          \u7eed",           // 1: 继续
	    "\u5e2e      \u52a9",               // 2: 帮助
	    "\u5173          \u4e8e",           // 3: 关于
	    "\u65b0\u54c1\u63a8\u8350",         // 4: 新品推荐
	    "\u8fd4\u56de\u6751\u5e84",         // 5: 返回村庄
	    "\u8bbe      \u7f6e",               // 6: 设置
	    "\u9000          \u51fa",           // 7: 退出
	    "\u80cc\u666f\u97f3\u4e50",         // 8: 背景音乐
	    "\u9707\u52a8",                     // 9: 震动
	    "\u97f3\u6548",                     // 10: 音效
	    "\u96be\u5ea6",                     // 11: 难度
	    "\u88c5\u5907",                     // 12: 装备
	    "\u7269\u54c1",                     // 13: 物品
	    "\u80fd\u529b",                     // 14: 能力
	    "\u56fe\u9274",                     // 15: 图鉴
	    "\u56de\u4e3b\u83dc\u5355",         // 16: 回主菜单
	    "\u9ad8  \u5206  \u699c",           // 17: 高分榜
	    "",                                 // 18: (空)
	    "\u8fd4\u56de\u6e38\u620f",         // 19: 返回游戏
	    "",                                 // 20: (空)
	    "",                                 // 21: (空)
	    "",                                 // 22: (空)
	    "",                                 // 23: (空)
	    "",                                 // 24: (空)
	    "\u5b58\u53d6\u9053\u5177",         // 25: 存取道具
	    "\u66f4\u6362\u88c5\u5907",         // 26: 更换装备
	    "\u51fa\u552e\u7269\u54c1",         // 27: 出售物品
	    "\u53d6      \u6d88",               // 28: 取消
	    "\u6b66\u5668\u52a0\u5de5",         // 29: 武器加工
	    "\u88c5\u5907\u52a0\u5de5",         // 30: 装备加工
	    "\u5c5e\u6027\u5347\u7ea7",         // 31: 属性升级
	    "\u51fa\u552e\u88c5\u5907",         // 32: 出售装备
	    "",                                 // 33: (空)
	    "QQ\u6e38\u620f\u4e2d\u5fc3",       // 34: QQ游戏中心
	    "QQ\u79ef\u5206\u67e5\u8be2",       // 35: QQ积分查询
	    " \u51fa\u552e",                    // 36: 出售
	    "\u8d2d\u4e70"                      // 37: 购买
	};

	/**
	 * Values fall within 0..37, the index range of menuLabels.
	 */
	short[] itemKinds = {
	    0, 1, 6, 2, 3, 34, 35, 7
	};

	/**
	 * Ascending steps of 100, starting at 0. Identical to rankThresholds, but kept as a separate
	 * array.
	 */
	int[] gradeThresholds = {
	    0, 100, 200, 300, 400
	};

	int[] idList = {
	    30, 31, 32, 33, 34
	};

	/**
	 * Rows differ in length: three rows of 10 entries, then two of 6. Code indexing a row must
	 * stay below that row's own length. Each row starts at 0.
	 */
	int[][] levelTables = {
	    { 0, 10, 15, 20, 30, 40, 55, 70, 85, 100 },
	    { 0, 40, 60, 80, 100, 120, 140, 160, 180, 200 },
	    { 0, 2, 3, 4, 6, 8, 10, 12, 15, 20 },
	    { 0, 10, 20, 30, 40, 60 },
	    { 0, 25, 50, 75, 100, 150 }
	};

	/**
	 * Five entries, the same count as levelTables rows and idList entries.
	 */
	String[] attributeNames = {
	    "\u653b\u51fb\u5f3a\u5316",  // 攻击强化
	    "\u56de\u590d\u52a0\u901f",  // 回复加速
	    "\u5438\u53d6\u751f\u547d",  // 吸取生命
	    "\u79fb\u52a8\u52a0\u901f",  // 移动加速
	    "\u84c4\u529b\u52a0\u901f"   // 蓄力加速
	};

	// 16.16 fixed-point {cos, sin} pairs in 15-degree steps
	int[][] sinCosTable = {
	    { 65536, 0 },
	    { 63303, 16962 },
	    { 56756, 32768 },
	    { 46341, 46341 },
	    { 32768, 56756 },
	    { 16962, 63303 },
	    { 0, 65536 },
	    { -16962, 63303 },
	    { -32768, 56756 },
	    { -46341, 46341 },
	    { -56756, 32768 },
	    { -63303, 16962 },
	    { -65536, 0 },
	    { -63303, -16962 },
	    { -56756, -32768 },
	    { -46341, -46341 },
	    { -32768, -56756 },
	    { -16962, -63303 },
	    { 0, -65536 },
	    { 16962, -63303 },
	    { 32768, -56756 },
	    { 46341, -46341 },
	    { 56756, -32768 },
	    { 63303, -16962 }
	};

	/**
	 * The array position is the item id, so entries must not be reordered or removed. Empty
	 * strings mark ids with no name. A few names end in a trailing space, which shows when drawn.
	 */
	String[] itemNames = {
	    "", "\u810a\u4e4b\u56fe\u817e", "", "", "", "\u529b\u91cf\u7b49\u7ea7",
	    "x\u5f3a\u529b\u62a4\u8eab\u7b26", "x\u795e\u529b\u62a4\u8eab\u7b26", "x\u52c7\u8005\u62a4\u7b26",
	    "\u9632\u5fa1\u7b49\u7ea7", "x\u94c1\u58c1\u62a4\u8eab\u7b26", "x\u795d\u798f\u62a4\u8eab\u7b26",
	    "x\u8654\u8bda\u62a4\u7b26", "\u8840\u91cf\u7b49\u7ea7", "x\u589e\u8840\u62a4\u8eab\u7b26",
	    "x\u5723\u8840\u62a4\u8eab\u7b26", "x\u6fc0\u8840\u62a4\u7b26", "\u706b\u8010\u7b49\u7ea7",
	    "x\u707c\u70ed\u62a4\u8eab\u7b26", "x\u70c8\u706b\u62a4\u7b26", "x\u7ea2\u83b2\u7eb9\u7ae0",
	    "\u51b0\u8010\u7b49\u7ea7", "x\u5bd2\u51b0\u62a4\u8eab\u7b26", "x\u6781\u5bd2\u62a4\u7b26",
	    "x\u9752\u9b44\u7eb9\u7ae0", "", "", "", "", "", "", "", "", "\u52c7\u6c14\u4e4b\u8bc1 ",
	    "\u52c7\u6c14\u5956\u7ae0 ", "\u52c7\u6c14\u5fbd\u7ae0 ", "\u82f1\u52c7\u5fbd\u7ae0",
	    "\u751f\u547d\u4e4b\u77f3", "\u751f\u547d\u5b9d\u77f3", "\u751f\u547d\u5b9d\u7389",
	    "\u751f\u547d\u795e\u7389", "\u56de\u590d\u836f", "\u5927\u56de\u590d\u836f", "\u8d85\u56de\u590d\u836f",
	    "\u86ee\u529b\u4e4b\u679c", "\u575a\u97e7\u4e4b\u679c", "\u86ee\u529b\u836f\u5242",
	    "\u575a\u97e7\u836f\u5242", "\u706b\u5438\u836f\u6c34", "\u8d85\u706b\u5438\u836f",
	    "\u51b0\u5438\u836f\u6c34", "\u8d85\u51b0\u5438\u836f", "", "", "", "", "\u7cbe\u7075\u5b88\u62a4",
	    "\u89e3\u9ebb\u836f", "\u89e3\u6bd2\u836f", "", "", "\u51c0\u8eab\u5723\u6c34", "\u5730\u56fe", "", "", "",
	    "", "\u704c\u9b54\u4e4b\u77f3", "\u653b\u51fb\u9b54\u77f3", "\u56de\u8840\u9b54\u77f3",
	    "\u5438\u8840\u9b54\u77f3", "\u52a0\u901f\u9b54\u77f3", "", "\u84c4\u529b\u9b54\u77f3", "", "", "",
	    "\u5e78\u8fd0\u77f3", "\u597d\u8fd0\u77f3", "\u5f3a\u8fd0\u77f3", "\u6fc0\u8fd0\u77f3",
	    "\u786c\u5316\u7389", "\u575a\u5316\u7389", "\u5b88\u62a4\u4e4b\u7389", "\u795d\u798f\u4e4b\u7389",
	    "\u83f1\u94c1\u77f3", "\u7384\u94c1\u77f3", "\u79d8\u94a2\u4e4b\u77f3", "\u51b0\u7ed3\u6676",
	    "\u708e\u7ed3\u6676", "", "", "\u51dd\u9732\u82b1", "\u5996\u7075\u8349", "\u68a6\u5e7b\u4e4b\u82b1",
	    "\u70c8\u7130\u82b1", "\u51b0\u68d8\u8349", "", "", "\u707c\u70ed\u4e4b\u77f3",
	    "\u5c0f\u5996\u706b\u7ed3\u6676", "\u5bd2\u51b7\u4e4b\u523a", "\u51b0\u523a\u7403\u7ed3\u6676", "", "", "",
	    "", "\u866b\u58f3", "\u866b\u7ffc", "\u6b7b\u7075\u8776\u7c89\u672b", "\u9ebb\u75f9\u8702\u523a",
	    "\u6bd2\u6db2", "\u90aa\u7075\u4e4b\u7389", "", "", "\u5e7b\u517d\u4e4b\u76ae", "\u5e7b\u517d\u4e4b\u9aa8",
	    "\u5e7b\u517d\u7c89\u5c18", "\u5e7b\u517d\u4e4b\u68d5\u6bdb", "\u795e\u517d\u4e4b\u708e\u89d2",
	    "\u795e\u517d\u4e4b\u51b0\u89d2", "", "", "\u795e\u517d\u4e4b\u6bd2\u89d2", "\u7cbe\u7075\u4e4b\u7fbd",
	    "\u7cbe\u7075\u4e4b\u4e1d", "\u7cbe\u7075\u4e4b\u773c", "\u70c8\u706b\u4e4b\u7fbd",
	    "\u708e\u7687\u4e4b\u7389", "\u5bd2\u51b0\u4e4b\u7fbd", "\u51b0\u5983\u4e4b\u7389", "", "", "", "",
	    "\u4ea1\u7075\u9aa8\u788e\u7247", "\u5934\u9aa8\u76ae", "\u4ea1\u7075\u4e4b\u6bd2\u773c",
	    "\u4ea1\u7075\u4e4b\u90aa\u773c", "", "", "\u90aa\u7075\u738b\u4e4b\u7389",
	    "\u516d\u5c3e\u72d0\u4e4b\u5c3e", "\u706b\u72d0\u4e4b\u722a", "\u5996\u72d0\u4e4b\u7259",
	    "\u4e09\u5c3e\u72d0\u4e4b\u6bdb", "\u5343\u5e74\u72d0\u4e4b\u7389", "\u86c7\u5996\u4e4b\u7259",
	    "\u5de8\u86c7\u4e4b\u773c", "\u86c7\u5996\u4e4b\u9cde", "\u4eba\u9762\u5996\u86c7\u76ae",
	    "\u5343\u9762\u86c7\u4e4b\u7389", "", "", "", "", "", "", "", "", "", "", "\u6d77\u86c7\u4e4b\u5de8\u9cde",
	    "\u6d77\u86c7\u4e4b\u575a\u76ae", "\u6d77\u86c7\u4e4b\u5229\u7259", "\u6d77\u86c7\u4e4b\u5927\u9ccd",
	    "\u5343\u5e74\u5de8\u86c7\u773c", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""
	};

	/**
	 * Same values as gradeThresholds.
	 */
	int[] rankThresholds = {
	    0, 100, 200, 300, 400
	};
}
