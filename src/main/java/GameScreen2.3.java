import java.util.Random;

public final class GameScreen2 extends GameScreen {
    public int mode2;
    public int itemIndex;
    public int cursorIndex2;
    public static int pendingTicks;
    public int[] codeTable;
    public int[] slots;
    public String[] messages;
    public static final int[] lookupTable;
    public static int accumulator;
    public static int dirtyFlags;
    /**
     * completedLevels is the first loadStage argument for modes 7, 8, 9 and 20 and is shown in
     * their text. The value 11 selects the numbered suffix form.
     */
    public static int completedLevels;
    public static Random random;
    /**
     * parent may be null, and the constructor reads it only in modes 7, 8, 9 and 20.
     */
    public GameScreen2 parent;
    // Guard values compared against CheckTable.guardValues before each helper runs
    public static int guardValue2 = 8759;
    /**
     * guardValue2 gates both addToAccumulator and randomBelow, guardValue4 gates getLookup, and
     * guardValue6 gates getLookupOffset. These are public and non-final, so reassigning one
     * switches its helpers to their fallback result.
     */
    public static int guardValue4 = 11820;
    public static int guardValue6 = 55536;

    private GameScreen2(GameScreen2 gs, int mode, int index) {
        // Arranged as 12 triples whose first entry runs 0 to 11 in order, so triple k starts at
        // index 3 * k.
        this.codeTable = new int[]{0, 0, 0, 1, 8185, 1494, 2, 23129, 4083, 3, 18571, 2938, 4, 17483, 3023, 5, 24273, 4021, 6, 16112, 2469, 7, 29360, 4737, 8, 20673, 3641, 9, 14640, 2415, 10, 28881, 4856, 11, 81162, 11935};
        this.slots = new int[3];
        // Entries are picked by fixed index, so the many empty strings hold positions. Inserting
        // or removing one shifts every later index.
        this.messages = new String[]{"\u5f00\u59cb\u4e86", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "\u4e00\u53ea\u5de8\u5927\u7684\u8759\u8760",
                "\u4e00\u53ea\u8f83\u5f3a\u5927\u7684\u8759\u8760",
                "\u4e00\u53ea\u66f4\u5f3a\u5927\u7684\u5de8\u578b\u8759\u8760", "\u662f\u53ea\u5927\u9e1f",
                "\u9b54\u5973", "\u706b\u7130\u7cbe\u7075", "\u6c83\u5c14\u592b", "\u6c83\u5c14\u592b",
                "\u591a\u4f26\u591a", "\u591a\u4f26\u591a", "\u591a\u4f26\u591a", "\u6c34\u7cbe\u7075", "\u90aa\u795e",
                "\u90aa\u795e\u663e\u51fa\u539f\u5f62", "", "", "", "", "", "", "\u7cbe\u7075\u7684\u5047\u9762",
                "\u529b\u4e4b\u62a4\u8155", "\u7ffc\u9f99\u4e4b\u9774", "\u590d\u6d3b\u4e4b\u836f",
                "\u4e0d\u53ef\u601d\u8bae\u7684\u62ab\u98ce", "", "", "", "", "", "\u679a\u77f3\u5e01", "\u5206",
                "\u653b\u51fb\u529b\u4e0a\u5347\u4e86", "\u5f97\u5230\u4e86\u7cbe\u7075\u5047\u9762",
                "\u6234\u4e0a\u4e86\u529b\u91cf\u624b\u956f", "\u8eab\u4f53\u597d\u8c61\u53d8\u8f7b\u4e86",
                "\u8eab\u5f71\u6d88\u5931\u4e86", "", "", "", "\u4f7f\u7528\u590d\u6d3b\u836f",
                "\u7ea2\u5b9d\u77f3\u5f00\u59cb\u53d1\u5149", "", "", "", "", "", "", "", "",
                "\u7cbe\u7075\u5047\u9762\u788e\u88c2\u4e86", "\u529b\u91cf\u624b\u956f\u574f\u4e86",
                "\u7ffc\u9f99\u4e4b\u9774\u574f\u4e86", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "\u6b22\u8fce\u5149\u4e34\uff0c\u60f3\u8981\u559d\u70b9\u4ec0\u4e48\uff1f",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a\uff1f", "\u6b22\u8fce\u4e0b\u6b21\u5149\u4e34\uff01",
                "\u5bf9\u4e0d\u8d77,\u6ca1\u6709\u9152\u4e86", "", "", "", "", "", "",
                "\u6b22\u8fce\u5149\u4e34\uff0c\u60f3\u8981\u4e70\u70b9\u4ec0\u4e48", "\u8c22\u8c22\u5149\u4e34",
                "\u8bf7\u6162\u8d70\uff01", "\u4ec0\u4e48\u554a,\u5632\u8bbd\u5417",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a\uff01", "", "", "", "", "", "\u4e0b\u4e00\u4f4d,\u8bf7",
                "\u597d\u8c61\u94b1\u4e0d\u591f\u554a", "\u591a\u4fdd\u91cd",
                "\u597d\u8c61\u6ca1\u4ec0\u4e48\u4e0d\u8212\u670d\u7684\u5730\u65b9", "", "", "", "", "", "",
                "\u77f3\u65a7", "\u94c1\u65a7", "\u94a2\u65a7", "\u90e8\u843d\u4e4b\u65a7", "\u52c7\u8005\u4e4b\u65a7",
                "", "", "", "", "", "", "", "", "\u52c7\u8005\u4e4b\u76fe", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "\u52c7\u8005\u4e4b\u9774", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "\u5728\u6700\u53f3\u7aef\u7684\u5730\u65b9\u8bd5\u7740\u8df3,\u4f1a\u6709\u597d\u4e8b",
                "\u5de8\u5927\u8759\u8760\u62ff\u7740\u901a\u5f80\u57ce\u9547\u95e8\u7684\u94a5\u5319",
                "\u9632\u6297\u7cbe\u7075\u7684\u4eba\u88ab\u5173\u5728\u6d1e\u7a74\u91cc",
                "\u8fd9\u6761\u8857\u88ab\u57ce\u5821\u91cc\u7684\u7cbe\u7075\u6240\u7edf\u6cbb",
                "\u8fd9\u5750\u57ce\u5821\u7684\u67d0\u5904\u6709\u5356\u94e0\u7532\u7684\u5546\u5e97",
                "\u8fd9\u4e48\u60a0\u95f2\u7684\u5f85\u7740\u80fd\u6218\u80dc\u7cbe\u7075\u5417\uff1f",
                "\u795e\u5b98\u7684\u5973\u513f\u4eec\u4f4f\u5728\u8fd9\u76842\u697c",
                "\u542c\u8bf4\u90aa\u795e\u88ab\u5c01\u5f15\u5f88\u4e45\u4e86",
                "\u5730\u4e0b\u7684\u654c\u4eba\u6709\u57ce\u5821\u7684\u94a5\u5319",
                "\u524d\u8fb9\u7684\u53e4\u4e95\u901a\u5411\u739b\u59c6\u6c99\u6f20",
                "\u4e0e\u90aa\u795e\u4f5c\u6218\u65f6\u8981\u653b\u51fb\u5934\u90e8",
                "\u739b\u59c6\u6c99\u6f20\u57ce\u5821\u91cc\u6709\u5546\u5e97",
                "\u524d\u9762\u7684\u602a\u7269\u8981\u6253\u5934\u90e8",
                "\u98ce\u7cbe\u7075\u559c\u6b22\u63d0\u5fc3\u8840\u6765\u6f6e\u7684\u95ee\u9898",
                "\u5f15\u5bfc\u4e4b\u94c3\u5230\u624b\u4e00\u5b9a\u4f1a\u6709\u5e2e\u52a9",
                "\u5357\u9762\u7684\u5c71\u795e\u5c9b\u4e0a\u6709\u79d8\u5bc6",
                "\u524d\u65b9\u6d1e\u7a74\u6709\u9b54\u7269\u623f\u95f4",
                "\u5728\u51b0\u4e4b\u57ce\u7684\u5546\u5e97\u91cc\u6709\u5f88\u591a",
                "\u6d77\u5e95\u7684\u5546\u5e97\u85cf\u7740\u4e00\u4e2a\u79d8\u5bc6",
                "\u56fd\u738b\u5c31\u5728\u524d\u65b9\u7684\u6d77\u91cc",
                "\u7ea2\u5b9d\u77f3\u6709\u524a\u5f31\u90aa\u795e\u7684\u529b\u91cf",
                "\u90aa\u795e\u57ce\u53ef\u662f\u4e2a\u8ff7\u5bab\u554a", "", "", "", "", "", "", "", "",
                "\u6211\u662f\u8fd9\u57ce\u5821\u7684\u4e3b\u4eba",
                "\u80fd\u56de\u7b54\u5bf9\u6211\u7684\u95ee\u9898\u5c31\u80fd\u901a\u8fc7",
                "\u7cbe\u5f69\u7b54\u7684\u597d\u51c6\u4f60\u51fa\u57ce", "\u8822\u8d27",
                "\u6211\u6700\u8fd1\u7684\u5174\u8da3\u662f\u4ec0\u4e48\uff1f",
                "\u6211\u6628\u5929\u7684\u665a\u996d\u662f\u4ec0\u4e48\uff1f", "\u76c6\u683d",
                "\u6e05\u7406\u6bdb\u53d1", "\u5361\u62c9ok", "\u725b\u6392", "\u9e21\u67b6", "\u6ca1\u5403", "", "",
                "", "", "", "", "", "", "\u6b22\u8fce\u6765\u5230\u5192\u9669\u5c9b",
                "\u5899\u7684\u540e\u9762\u597d\u8c61\u6709\u4eba\u5728", "\u54ce\u54df\uff01",
                "\u6d77\u4e4b\u9547\u5df4\u62c9\u6ce2\u6d1b", "\u739b\u59c6\u6c99\u6f20",
                "\u5357\u7684\u5c9b\u5761\u5761\u6d1b", "\u5371\u9669\uff01\u7981\u6b62\u5165\u5185",
                "\u7531\u6b64\u8fdb\u5165\u90aa\u795e\u57ce\u5821", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "",
                "\u6ca1\u4ec0\u4e48\u53ef\u8bf4\u7684", "\u5439\u4e86\u7b1b\u5b50", "\u597d\u98ce\u666f", "\u94c3",
                "\u7ea2\u5b9d\u77f3", "", "", "\u770b\u6765\u8fd9\u5ea7\u5c9b\u6709\u6551\u4e86", "", "",
                "\u54e6\uff01\u662f\u540d\u4eba\u554a\uff0c\u6765\u7684\u6b63\u597d\u3002",
                "\u770b\u6765\u8fd9\u5ea7\u5c9b\u6709\u6551\u4e86\uff01",
                "\u6211\u4eec\u60f3\u62dc\u6258\u4f60\u4e00\u4e9b\u4e8b\u60c5",
                "\u8bf7\u4e00\u5b9a\u4f7f\u8fd9\u4e2a\u5c9b\u6062\u590d\u548c\u5e73\uff01",
                "\u5e2e\u6211\u4eec\u6d88\u706d\u590d\u6d3b\u4e86\u7684\u90aa\u795e",
                "\u6069\uff1f\u770b\u6765\u662f\u7a7a\u7740\u624b\u554a\uff1f",
                "\u628a\u8fd9\u628a\u65a7\u5934\u548c\u836f\u5e26\u53bb\u5427,",
                "\u90a3\u4e48\u540d\u4eba\u90aa\u795e\u7684\u4e8b\u5c31\u62dc\u6258\u4e86!",
                "\u63d0\u793a:\u597d\u7684\u88c5\u5907\u4f1a\u4f7f\u4f60\u66f4\u5f3a\u5927!", "",
                "\u80fd\u8ba9\u6211\u51fa\u53bb\u5417?\u771f\u96be\u5f97", "\u770b\u5230\u4f60\u592a\u597d\u4e86\uff01",
                "\u5f88\u5306\u5fd9\u7684\u6837\u5b50,\u4f60\u8981\u53bb\u54ea\u91cc\uff1f", "\u4ec0\u4e48\uff01",
                "\u4f60\u8981\u53bb\u6d88\u706d\u90aa\u795e\u5417\uff1f",
                "\u539f\u6765\u5982\u6b64\uff0c\u770b\u6765\u4f60\u9700\u8981\u8fd9\u4e2a?",
                "\u62ff\u7740\u8fd9\u5c01\u4fe1,\u53bb\u6d77\u4e4b\u9547\u5df4\u62c9\u6ce2\u6d1b",
                "\u6211\u7684\u5973\u513f\u4f1a\u8ba9\u4f60\u66f4\u6709\u529b\u91cf",
                "\u613f\u4f60\u52c7\u6562\u7684\u6218\u6597\uff01",
                "\u63d0\u793a:\u7a00\u6709\u7269\u54c1\u5728\u602a\u7269\u8eab\u4e0a\u6389\u843d",
                "\u8c22\u8c22\u5e2e\u52a9\u6211\u7236\u4eb2", "\u4f60\u8981\u53bb\u6d88\u706d\u90aa\u795e\u5417?",
                "\u6211\u5f53\u7136\u4f1a\u52a9\u4f60\u4e00\u81c2\u4e4b\u529b",
                "\u5e26\u4e0a\u8fd9\u4e2a\u7b1b\u5b50\u53bb\u6d1b\u6d1b\u5c9b",
                "\u6211\u7684\u53d4\u53d4\u4f1a\u544a\u8bc9\u4f60\u4e00\u5207", "", "", "", "", "",
                "\u4ece\u9b54\u7269\u4e2d\u6765\u5230\u8fd9\u633a\u4e0d\u5bb9\u6613",
                "\u5982\u679c\u662f\u4f60\u80fd\u62ef\u6551\u8fd9\u4e2a\u5c9b",
                "\u62ff\u4e0a\u8fd9\u4e2a\u62a4\u8eab\u7b26\u53bb\u89c1\u56fd\u738b\u5427",
                "\u4f60\u4e00\u5b9a\u4f1a\u88ab\u56fd\u738b\u8ba4\u53ef\u7684", "", "", "", "", "", "",
                "\u6765\u7684\u597d\u4e0d\u6127\u662f\u540d\u4eba",
                "\u8bd5\u63a2\u4e86\u4f60\u4e00\u4e0b\u5bf9\u4e0d\u8d77",
                "\u8fd9\u4e5f\u662f\u4e3a\u4e86\u770b\u6e05\u4f60\u7684\u5b9e\u529b",
                "\u90a3\u4e48\u6388\u4e88\u4f60\u8fd9\u4e2a\u52cb\u7ae0\u5427",
                "\u4e00\u5b9a\u8981\u6253\u8d25\u90aa\u795e\u554a",
                "\u4e24\u4e2a\u4e4b\u4e2d\u53ea\u80fd\u62ff\u4e00\u4e2a\u554a", "\u53ea\u662f\u4e00\u4e2a\u54e6", "",
                "", "", "\u4f60\u662f\u88ab\u56fd\u738b\u8ba4\u51c6\u7684\u52c7\u8005",
                "\u6388\u4e88\u4f60\u6d88\u706d\u90aa\u795e\u7684\u7269\u54c1\u5427", "", "", "", "", "", "", "", "",
                "\u6069\u2026\u2026\u2026\u2026", "\u4f60\u662f\u8c01,\u600e\u4e48\u6765\u5230\u4e86\u8fd9\u91cc\uff1f",
                "\u662f\u8981\u53bb\u6d88\u706d\u90aa\u795e\u554a", "\u600e\u4e48?\u8ff7\u8def\u4e86\u5417?",
                "\u60f3\u8981\u53bb\u5357\u65b9\u7684\u5c9b", "\u5411\u56de\u8d70\u5427,\u5bf9\u5c31\u662f\u897f\u8fb9",
                "\u5230\u90a3\u91cc\u53bb\u4e58\u5750\u4e91\u5f69\u5427",
                "\u8fd9\u6837\u4f60\u5c31\u53ef\u4ee5\u53bb\u5357\u8fb9\u5c9b\u4e86",
                "\u63d0\u793a:\u5e94\u968f\u65f6\u51c6\u5907\u4e00\u4e2a\u590d\u6d3b\u836f",
                "\u529b\u91cf\u624b\u956f\u53ef\u63d0\u9ad8\u653b\u51fb5\u500d",
                "\u6fc0\u6218\u540e\u540d\u4eba\u6210\u529f\u5c01\u5370\u4e86\u90aa\u795e",
                "\u548c\u5e73\u56de\u5230\u4e86\u5c9b\u4e0a", "\u540d\u4eba\u7684\u51ef\u65cb",
                "\u6b22\u547c\u6cb8\u817e\u7684\u4eba\u7fa4",
                "\u540d\u4eba\u88ab\u79f0\u4e3a\u82f1\u96c4\u5bb4\u4f1a\u6301\u7eed\u51e0\u5929",
                "\u867d\u7136\u56fd\u738b\u76db\u60c5\u9080\u8bf7",
                "\u4f46\u540d\u4eba\u8fd8\u662f\u9009\u62e9\u4e86\u56de\u53bb",
                "\u56e0\u4e3a\u5bb6\u91cc\u6709\u5fc3\u7231\u7684\u82d4\u5a1c\u5728\u7b49\u4ed6",
                "\u4f17\u4eba\u76ee\u9001\u7740\u540d\u4eba\u79bb\u5f00",
                "\u56de\u5230\u5bb6\u5c31\u6709\u5feb\u4e50\u7684\u6bcf\u5929\u7b49\u7740\u4ed6",
                "\u60f3\u5230\u8fd9\u540d\u4eba\u7684\u811a\u6b65\u81ea\u7136\u8f7b\u677e\u4e86", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // The switch below reads itemIndex and mode2, so both are assigned before it runs.
        this.itemIndex = index;
        this.parent = gs;
        this.mode2 = mode;
        switch (this.mode2) {
            // Modes 0 to 6, 888, 999 and any unlisted value only keep the three assigned fields
            // and load nothing.
            case 0:
                return;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return;
            case 7:
            case 8:
            case 9:
            case 20:
                loadStage(completedLevels, this.itemIndex);
                // The parent's itemIndex is passed on only when a parent exists and is itself mode
                // 20. A null parent or any other mode passes -1.
                followTarget((gs == null || gs.mode2 != 20) ? -1 : gs.itemIndex, false);
                if (this.mode2 == 20) {
                    // A text line shows only in mode 20, and only in two cases. The first is the
                    // opening entry with itemIndex 0 and no parent. The second is any entry once
                    // completedLevels is 11. In every other case the text is skipped.
                    if (this.itemIndex == 0 && gs == null) {
                        // The level number is appended in decimal, followed by messages[0].
                        showText(new StringBuffer().append("\u56de\u5408").append(completedLevels).append(this.messages[0]).toString());
                        return;
                    } else if (completedLevels == 11) {
                        // The suffix counts from 1. For example, completedLevels 11 with itemIndex
                        // 2 shows "11-3" after the prefix.
                        showText(new StringBuffer().append("\u56de\u5408").append(completedLevels).append("-").append(this.itemIndex + 1).toString());
                        return;
                    } else {
                        return;
                    }
                }
                return;
            case 12:
                // Mode 12 ignores completedLevels and itemIndex, always loading stage arguments 2
                // and 1 and starting with cursorIndex2 at 1.
                loadStage(2, 1);
                this.cursorIndex2 = 1;
                return;
            case 888:
                return;
            case 999:
                return;
            default:
                return;
        }
    }

    /**
     * Any int, negative included, is masked into 0..255 before indexing, so lookupTable needs at
     * least 256 entries. For example, -1 & 255 = 255 and 300 & 255 = 44. A guard mismatch returns
     * 0 instead of reading the table.
     */
    private static int getLookup(int param1) {
    	if (guardValue4 != CheckTable.guardValues[4])
    		return 0;

        return lookupTable[param1 & 255];
    }

    /**
     * The + binds tighter than &, so this reads index (param1 + 64) & 255, a quarter turn of the
     * 256 range. For example, 200 gives 264 & 255 = 8 and -64 gives 0. A guard mismatch returns 0.
     */
    private static int getLookupOffset(int param1) {
    	if (guardValue6 != CheckTable.guardValues[6])
    		return 0;

        return lookupTable[param1 + 64 & 255];
    }

    /**
     * A guard mismatch leaves both accumulator and dirtyFlags untouched. Otherwise every call,
     * even with 0, sets the value-2 bit of dirtyFlags, and no other bit is cleared.
     */
    private static void addToAccumulator(int param1) {
    	if (guardValue2 != CheckTable.guardValues[2])
    		return;

        accumulator += param1;
        dirtyFlags |= 2;
    }

    /**
     * Returns a value from 0 to |param1| - 1 for nonzero param1. Zero returns 0 before the
     * division, which would otherwise throw ArithmeticException. random must be set before the
     * first call. A guard mismatch also returns 0.
     */
    private static int randomBelow(int param1) {
    	if (guardValue2 != CheckTable.guardValues[2])
    		return 0;

        if (param1 == 0) {
            return 0;
        }
        // nextInt() % n keeps the sign of the dividend, so the result is folded back to
        // non-negative. For example, n = 5 and nextInt() = -7 gives -2, then 2. Its magnitude is
        // always below |n|, so Math.abs cannot overflow here.
        return Math.abs(random.nextInt() % param1);
    }
}
