package unnamed;

/**
 * The game's fixed data. Arrays of four are indexed by the track group, GameCanvas.trackGroup.
 * Model vertices are multiplied by a node's width, height and depth.
 */
public interface Drawable {
    /** Road colours, alternating by segment. */
    int[][] segmentColors = { { 0x707070, 0x7c7c7c }, { 0x9a8060, 0xa68c6c }, { 0x8890a0, 0x949cac }, { 0x404050, 0x4c4c5c } };
    /** Wall and wall top. */
    int[] bandColorA = { 0xc03020, 0xd08030, 0x3060c0, 0x8040c0 };
    int[] bandColorB = { 0xf0f0f0, 0xffe0a0, 0xe0f0ff, 0xffff60 };
    int[] skyColors = { 0x80c0ff, 0xf0c890, 0xc0d0e0, 0x101830 };
    int[] groundColors = { 0x40a040, 0xd0b070, 0xe8e8f0, 0x203020 };
    String[] tileImagePaths = { "/res/imgs/sky", "/res/imgs/sky", "/res/imgs/sky", "/res/imgs/sky" };
    String[] horizonImagePaths = { "/res/imgs/horizon1", "/res/imgs/horizon2", "/res/imgs/horizon3", "/res/imgs/horizon4" };
    int[] horizonOffsetX = { 0, 0, 0, 0 };
    int[] horizonOffsetY = { 0, 0, 0, 0 };
    /** A finishing position below this wins the race. */
    int[] qualifyPosition = { 3, 3, 2, 1 };

    /** On-screen heights at which a sprite takes the next size level. */
    int[] SIZE_THRESHOLDS = { 6, 12, 22, 36, 56, 84 };

    /** A block, and a tapered block; both use the faces of cellIdsA. */
    long[][] cellsSetA = { { -1, 0, 1 }, { 1, 0, 1 }, { 1, 1, 1 }, { -1, 1, 1 }, { -1, 0, -1 }, { 1, 0, -1 }, { 1, 1, -1 }, { -1, 1, -1 } };
    long[][] cellsSetB = { { -2, 0, 2 }, { 2, 0, 2 }, { 1, 2, 1 }, { -1, 2, 1 }, { -2, 0, -2 }, { 2, 0, -2 }, { 1, 2, -1 }, { -1, 2, -1 } };
    int[][] cellIdsA = { { 5, 4, 7, 6 }, { 4, 0, 3, 7 }, { 1, 5, 6, 2 }, { 0, 1, 2, 3 }, { 3, 2, 6, 7 } };
    /** The ramp: its slope runs up to the take-off edge, vertices 1 and 2. */
    long[][] cellsSetC = { { -4, 0, 2 }, { -4, 1, -2 }, { 4, 1, -2 }, { 4, 0, 2 }, { -4, 0, -2 }, { 4, 0, -2 } };
    int[][] cellIdsC = { { 0, 1, 2, 3 }, { 1, 2, 5, 4 }, { 0, 1, 4 }, { 3, 2, 5 } };
    /** A sign on two posts. */
    long[][] cellsSetD = { { -10, 5, 0 }, { 10, 5, 0 }, { 10, 10, 0 }, { -10, 10, 0 }, { -9, 0, 0 }, { -8, 0, 0 }, { -8, 5, 0 }, { -9, 5, 0 }, { 8, 0, 0 }, { 9, 0, 0 }, { 9, 5, 0 }, { 8, 5, 0 } };
    int[][] cellIdsD = { { 4, 5, 6, 7 }, { 8, 9, 10, 11 }, { 0, 1, 2, 3 } };
    /** A striped barrier. */
    long[][] cellsSetE = { { -2, 0, 0 }, { 2, 0, 0 }, { 2, 1, 0 }, { -2, 1, 0 }, { -2, 2, 0 }, { 2, 2, 0 } };
    int[][] cellIdsE = { { 0, 1, 2, 3 }, { 3, 2, 5, 4 } };
    int[] cellIndexE = { 0xe02020, 0xf8f8f8 };
    /** A sprite: vertices 0 and 1 are its base, 2 its top. */
    long[][] cellsSetF = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 } };
    int[][] cellIdsF = { { 0, 1, 2 } };
    int[] cellIndexF = { 0 };
    /** Face colours per group. */
    int[][] cellIndexA = { { 0x806040, 0x907050, 0x907050, 0xa08060, 0x40a040 }, { 0xa07040, 0xb08050, 0xb08050, 0xc09060, 0xd0a070 },
            { 0x707080, 0x808090, 0x808090, 0x9090a0, 0xffffff }, { 0x303040, 0x404050, 0x404050, 0x505060, 0xffe060 } };
    int[][] cellIndexB = { { 0x909090, 0xa0a0a0, 0xa0a0a0, 0xb0b0b0, 0xc0c0c0 }, { 0xc08040, 0xd09050, 0xd09050, 0xe0a060, 0xf0b070 },
            { 0xa0b0c0, 0xb0c0d0, 0xb0c0d0, 0xc0d0e0, 0xffffff }, { 0x402060, 0x503070, 0x503070, 0x604080, 0x8060a0 } };
    int[][] cellIndexC = { { 0xe0c000, 0x806000, 0xa08000, 0xa08000 }, { 0xe0c000, 0x806000, 0xa08000, 0xa08000 },
            { 0x60a0e0, 0x305070, 0x4070a0, 0x4070a0 }, { 0x00e0e0, 0x007070, 0x00a0a0, 0x00a0a0 } };
    int[][] cellIndexD = { { 0x604020, 0x604020, 0x2040c0 }, { 0x604020, 0x604020, 0xc04020 }, { 0x404040, 0x404040, 0x20a040 },
            { 0x202020, 0x202020, 0xff40a0 } };

    /** The cars' and the dropped obstacle's sprite triangle. */
    long[][] carShape = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 } };
    long[][] obstacleShape = { { -1, 0, 0 }, { 1, 0, 0 }, { 0, 1, 0 } };
    int[][] shapeFaces = { { 0, 1, 2 } };
    int[] carShapeStyle = { 0 };
    int[] obstacleShapeStyle = { 0 };

    /** Said when the player reaches the finish first yet misses the record. */
    String[] broadcastParts = { "你虽然先于", "冲过终点,但没能打破纪录。" };
    /** The computer drivers: name, track group, car type, level, time to beat in ticks, four stats. */
    String[][] campaignRecords = { { "小明", "0", "1", "0", "620", "3343" }, { "阿强", "1", "2", "1", "660", "4434" },
            { "丽丽", "2", "3", "1", "580", "4353" }, { "大刘", "3", "1", "2", "760", "5445" }, { "老王", "0", "2", "3", "600", "6556" } };

    String[] messageVerbs = { "使用了", "把", "躲开了", "撞翻了", "撞上了", "挡住了", "挤开了" };
    String[] messageItems = { "路障", "护盾", "闪电", "飞弹", "氮气" };
    String[] itemNames = { "[道具]放下路障", "[道具]开启护盾", "[道具]闪电击中前面所有车辆", "[道具]飞弹击中前一名", "[道具]氮气加满冲刺槽" };
    String[] hitMessages = { "[实况播报]你被击中了!", "[实况播报]小心身后的攻击!" };
    String[] slideMessages = { "[实况播报]冰面很滑,方向失灵了!", "[实况播报]小心冰面!" };
    String[] roughMessages = { "[实况播报]路面颠簸,车速下降!", "[实况播报]快离开砂石路!" };
    String[] jumpMessages = { "[实况播报]飞跃!", "[实况播报]漂亮的跳跃!" };
}
