/*
 * Builds the game's resource files under src/main/resources: fixed-layout binary tables, PNG
 * sprite sheets drawn with Java2D, UTF-8 text, a small MIDI file, and two PNGs under src/main/res.
 * main() calls one builder per area. Each builder draws shapes into a BufferedImage, fills flat
 * arrays through put() and box(), and hands those arrays to a format writer: menuData,
 * shortTables, intGrid, or rows and nested. A writer serialises big-endian through
 * DataOutputStream into a memory buffer, then write() saves it in one go. Apart from the constants
 * and the two item tables, the builders share no state.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files, in the formats that src.GameData reads, and its placeholder art:
 * one solid shape each, with a word where a button or a number needs one. Run from the project's
 * root: java tools/MakeData.java
 */
public final class MakeData {
    /**
     * Every path given to write() is resolved against this directory, so "../res/drawable/x.png"
     * lands in src/main/res/drawable.
     */
    private static final File OUT = new File("src/main/resources");
    /**
     * If this family isn't installed, AWT's Font falls back to a default face, and the Chinese
     * labels render only if that face has the glyphs.
     */
    private static final String FONT = "WenQuanYi Micro Hei";

    /**
     * Each step writes only its own files, so the order matters only when an IOException stops the
     * run and leaves the later files unwritten.
     */
    public static void main(String[] args) throws IOException {
        menu();
        numbers();
        items();
        sheets();
        moves();
        roles();
        rules();
        stages();
        map();
        // Text files are stored as UTF-8 by text(), and each entry ends with a '|'.
        text("yicha.txt", "0|");
        text("data/help.txt", "游戏帮助|"
                + "方向键或2、4、6、8：行走。|"
                + "5键或确定键：攻击，连按可连击。|"
                + "1键：旋风斩，耗内力20。|"
                + "3键：运功，攻击上升，耗内力30。|"
                + "0键：毒刃，使敌人中毒，耗内力25。|"
                + "左软键：商城。|"
                + "右软键：暂停与继续。|"
                + "击倒所有敌人即可过关。|"
                + "敌人会掉落元宝和道具，|"
                + "走过去即可拾取。|"
                + "打破宝箱可得到道具。|"
                + "大地图上按5键，|"
                + "英雄会自己走向下一关。|"
                + "走到关卡入口即进入关卡。|"
                + "前两关免费，|"
                + "开启英雄之路后可继续冒险。|"
                + "每次回到大地图时自动存档。");
        midi();
        // The splash screen's logos, on the Android side.
        BufferedImage first = image(160, 160);
        fill(first, new Ellipse2D.Double(0, 0, 160, 160), 0x2080e0);
        BufferedImage second = image(160, 160);
        fill(second, new Rectangle2D.Double(0, 0, 160, 160), 0xe08020);
        // The relative "../res" climbs out of OUT, so these two logos go to the Android resource
        // folder and not into the game's data.
        png("../res/drawable/splash_logo1.png", first);
        png("../res/drawable/splash_logo2.png", second);
    }

    // ---- menu, numbers, items ----

    private static void menu() throws IOException {
        // Each label is drawn twice on menu1: bright in rows 0-5 and dim in rows 6-11.
        String[] labels = {"继续游戏", "新游戏", "商城", "音乐", "帮助", "退出"};
        // menu0: the title's background; menu1: the bright and dim labels; menu2: the title
        // plate; menu3: the arrows and the shop's bar.
        BufferedImage back = image(640, 360);
        fill(back, new Rectangle2D.Double(0, 0, 640, 360), 0x1c2a3a);
        // Twelve rows of 28 pixels; each button is 26 tall, which leaves a 2-pixel transparent gap
        // under it.
        BufferedImage words = image(120, 12 * 28);
        for (int i = 0; i < 6; i++) {
            button(words, 0, i * 28, 120, 26, 0x8a3a10, labels[i], 0xffffff);
            button(words, 0, (6 + i) * 28, 120, 26, 0x303a48, labels[i], 0x9aa4b0);
        }
        BufferedImage plate = image(360, 200);
        fill(plate, new Rectangle2D.Double(0, 0, 360, 200), 0x7a1a1a);
        BufferedImage marks = image(300, 60);
        // Two arrows share the top band of menu3: one pointing up, 24 wide and 16 tall, and one
        // pointing right at x 24, 16 wide and 24 tall. The brown bar sits below them, from y 30.
        fill(marks, new Polygon(new int[]{0, 24, 12}, new int[]{16, 16, 0}, 3), 0xf0c040);
        fill(marks, new Polygon(new int[]{24, 24, 40}, new int[]{0, 24, 12}, 3), 0xf0c040);
        fill(marks, new Rectangle2D.Double(0, 30, 300, 24), 0x8a5a2a);
        BufferedImage logo = image(240, 140);
        fill(logo, new Ellipse2D.Double(0, 0, 240, 140), 0xb02020);
        png("ui/logo0.png", logo);
        // The four menu sheets get a 4-byte length in front of their PNG bytes, while the logo is
        // a bare PNG.
        pngWithLength("ui/menu0.png", back);
        pngWithLength("ui/menu1.png", words);
        pngWithLength("ui/menu2.png", plate);
        pngWithLength("ui/menu3.png", marks);
        // Eighteen parts of five shorts each: image number, u, v, width and height. The image
        // number matches the N of the menuN file.
        short[] sprites = new short[18 * 5];
        put(sprites, 0, 0, 0, 0, 640, 360);
        put(sprites, 1, 2, 0, 0, 360, 200);
        put(sprites, 2, 3, 0, 30, 300, 24);
        put(sprites, 3, 3, 0, 30, 300, 24);
        for (int i = 0; i < 6; i++) {
            // For i 2, bright entry 6 reads menu1 at v 56, and dim entry 13 reads it at v (6+2)*28
            // = 224.
            put(sprites, 4 + i, 1, 0, i * 28, 120, 26);
            put(sprites, 11 + i, 1, 0, (6 + i) * 28, 120, 26);
        }
        // Entry 10 sits between the bright labels at 4-9 and the dim ones from 11, and it reuses
        // the bar's rectangle.
        put(sprites, 10, 3, 0, 30, 300, 24);
        // 16 the arrow that points up, 17 the one that points right.
        put(sprites, 16, 3, 0, 0, 24, 16);
        put(sprites, 17, 3, 24, 0, 16, 24);
        // Rows shaped like frame rows (part, flag, x and y offset). All rows stay empty except 7
        // and 31, which place the title plate and the bar.
        short[][] groups = new short[32][0];
        groups[7] = new short[]{1, 0, -60, -150};
        groups[31] = new short[]{2, 0, -150, -2};
        // The menu has no attack boxes, body boxes or actions, so each of those tables is written
        // as a zero count.
        menuData("data/menu.data", sprites, new short[0], new short[0], groups, new byte[0][]);
    }

    private static void numbers() throws IOException {
        // Ten glyphs 12 pixels wide across, three styles 18 pixels high down.
        BufferedImage digits = image(120, 54);
        int[] colors = {0xffffff, 0xffa020, 0xff3030};
        short[] glyphs = new short[30 * 5];
        for (int row = 0; row < 3; row++) {
            for (int d = 0; d < 10; d++) {
                // Only the third row uses size 18. Glyph 17, a critical 7, is part row*10+d = 17
                // at u 84, v 18.
                word(digits, d * 12, row * 18, 12, 18, String.valueOf(d), colors[row], row == 2 ? 18 : 15);
                put(glyphs, row * 10 + d, 0, d * 12, row * 18, 12, 18);
            }
        }
        png("img/num.png", digits);
        // Glyphs 0-9 plain, 10-19 critical, 20-29 the first frame of a critical.
        menuData("data/num.data", glyphs, new short[0], new short[0], new short[0][], new byte[0][]);
    }

    /** Item classes: 0 potion, 1 material, 2 charm, 3 token, 4 sold for its value; 33 is money. */
    private static final short[] ITEM_CLASSES = {0, 0, 4, 4, 4, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,
            1, 1, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 2, 3, 4};
    /**
     * Paired with ITEM_CLASSES by index. Both hold 34 entries, and items() writes them under a
     * single count, so the two arrays must stay the same length.
     */
    private static final short[] ITEM_VALUES = {20, 30, 10, 50, 100, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5,
            40, 60, 30, 50, 50, 80, 90, 200, 200, 200, 200, 300, 300, 10, 1};

    /**
     * Item 26 has class 2, so its frame draws part 2, the green square. Item 33, money, has class
     * 4 and draws the gold circle at u 64.
     */
    private static void items() throws IOException {
        BufferedImage shapes = image(80, 16);
        fill(shapes, new Ellipse2D.Double(0, 0, 16, 16), 0xe03030);
        fill(shapes, new Polygon(new int[]{24, 32, 24, 16}, new int[]{0, 8, 16, 8}, 4), 0xd8d8e8);
        fill(shapes, new Rectangle2D.Double(34, 2, 12, 12), 0x30c050);
        fill(shapes, new Polygon(new int[]{56, 64, 48}, new int[]{0, 16, 16}, 3), 0xff8020);
        fill(shapes, new Ellipse2D.Double(64, 0, 16, 16), 0xffd700);
        png("img/item.png", shapes);
        short[] parts = new short[5 * 5];
        for (int i = 0; i < 5; i++) {
            put(parts, i, 0, i * 16, 0, 16, 16);
        }
        short[][] frames = new short[34][];
        short[] bodies = new short[34 * 4];
        byte[][] actions = new byte[34][];
        for (int i = 0; i < 34; i++) {
            frames[i] = new short[]{ITEM_CLASSES[i], 0, -8, -16};
            // A 16-pixel box centred on the anchor with its bottom at it, the same footprint as
            // the frame offset -8, -16.
            box(bodies, i, -8, -16, 8, 0);
            // A single pair: frame i, held for 10.
            actions[i] = new byte[]{(byte) i, 10};
        }
        menuData("data/item.data", parts, new short[0], bodies, frames, actions);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The class column, then the value column, follow this 2 and the count 34.
        out.writeShort(2);
        out.writeShort(34);
        for (short c : ITEM_CLASSES) {
            out.writeShort(c);
        }
        for (short v : ITEM_VALUES) {
            out.writeShort(v);
        }
        write("data/items.data", buffer.toByteArray());
    }

    // ---- sprite sheets ----

    /**
     * A fighter's sheet, facing left. Frames: 0 stand, 1 walk, 2 jab, 3 kick, 4 uppercut, 5
     * spin, 6 spin turned, 7 power, 8 hurt, 9 airborne, 10 down. Actions: 0 idle, 1 walk, 3 and
     * 4 stagger, 5 airborne, 6 down, 7 beaten, 8 jab, 9 kick, 10 uppercut, 11 spin, 12 power.
     */
    private static void fighter(int sheet, int color, int hurt) throws IOException {
        // Eleven parts side by side across 460 pixels; parts 8-10 use the lighter hurt colour.
        BufferedImage img = image(460, 60);
        fill(img, new Rectangle2D.Double(0, 0, 30, 60), color);
        fill(img, new Rectangle2D.Double(30, 2, 30, 58), color);
        // An L-shape: a 34-pixel arm at the top left and a 30-wide body from x 94. Part 2 spans
        // the full 64 width.
        fill(img, new Polygon(new int[]{60, 94, 94, 124, 124, 94, 94, 60}, new int[]{10, 10, 0, 0, 60, 60, 30, 30}, 8), color);
        fill(img, new Polygon(new int[]{124, 158, 158, 194, 194, 124}, new int[]{40, 40, 0, 0, 60, 60}, 6), color);
        fill(img, new Polygon(new int[]{194, 212, 212, 242, 242, 194}, new int[]{0, 0, 4, 4, 60, 60}, 6), color);
        fill(img, new Ellipse2D.Double(242, 4, 60, 56), color);
        fill(img, new Rectangle2D.Double(302, 0, 34, 60), color);
        fill(img, new Rectangle2D.Double(336, 4, 30, 56), hurt);
        fill(img, new Rectangle2D.Double(366, 20, 34, 30), hurt);
        fill(img, new Rectangle2D.Double(400, 42, 60, 18), hurt);
        png("img/spr" + sheet + ".png", img);
        // Part f serves frame f. Frame 6 reuses part 6, the same rectangle as part 5, with flag 2
        // in its frame row.
        short[] parts = new short[11 * 5];
        put(parts, 0, 0, 0, 0, 30, 60);
        put(parts, 1, 0, 30, 2, 30, 58);
        put(parts, 2, 0, 60, 0, 64, 60);
        put(parts, 3, 0, 124, 0, 70, 60);
        put(parts, 4, 0, 194, 0, 48, 60);
        put(parts, 5, 0, 242, 4, 60, 56);
        put(parts, 6, 0, 242, 4, 60, 56);
        put(parts, 7, 0, 302, 0, 34, 60);
        put(parts, 8, 0, 336, 4, 30, 56);
        put(parts, 9, 0, 366, 20, 34, 30);
        put(parts, 10, 0, 400, 42, 60, 18);
        // Each row is part, flag, x offset and y offset from the anchor. Stand, -15 and -60,
        // centres the 30-wide part with its bottom on the anchor.
        short[][] frames = {
                {0, 0, -15, -60}, {1, 0, -15, -58}, {2, 0, -49, -60}, {3, 0, -55, -60}, {4, 0, -33, -60},
                {5, 0, -30, -56}, {6, 2, -30, -56}, {7, 0, -17, -60}, {8, 0, -15, -56}, {9, 0, -17, -40}, {10, 0, -30, -18}};
        // Only the jab, kick, uppercut and both spin frames get a hit box; every other frame keeps
        // an all-zero box.
        short[] attack = new short[11 * 4];
        box(attack, 2, -50, -60, -14, -30);
        box(attack, 3, -56, -20, -20, 0);
        box(attack, 4, -34, -64, -4, -30);
        box(attack, 5, -32, -56, 32, 0);
        box(attack, 6, -32, -56, 32, 0);
        short[] body = new short[11 * 4];
        // The loop gives every frame the 30x60 standing box. Frames 9 and 10 are then overwritten
        // because the airborne and downed shapes are shorter.
        for (int f = 0; f < 11; f++) {
            box(body, f, -15, -60, 15, 0);
        }
        box(body, 9, -17, -40, 17, -10);
        box(body, 10, -30, -18, 30, 0);
        // Rows are frame and hold pairs. Action 8, the jab, shows stand for 2, frame 2 for 3, then
        // stand for 2.
        byte[][] actions = {
                {0, 4}, {1, 3, 0, 3}, {0, 1}, {8, 6}, {8, 7}, {9, 20}, {10, 14}, {10, 8, 9, 4, 10, 8},
                {0, 2, 2, 3, 0, 2}, {0, 2, 3, 4, 0, 2}, {0, 2, 4, 4, 0, 3}, {5, 3, 6, 3, 5, 3}, {7, 8, 0, 2}};
        menuData("data/spr" + sheet + ".data", parts, attack, body, frames, actions);
    }

    private static void sheets() throws IOException {
        fighter(0, 0x2060e0, 0x80b0ff);
        fighter(1, 0xc02020, 0xff9090);
        fighter(2, 0x7030a0, 0xc090e0);
        // 3: sparks 0-4, the dust of a fall 5, and the wave 6 and 7.
        BufferedImage fx = image(176, 24);
        int[] sparks = {0xffff80, 0xffffff, 0xffc040, 0x80ffff, 0x60ff60};
        for (int i = 0; i < 5; i++) {
            int x = i * 24;
            // A diamond in each 24-pixel cell; for i 2 its points are (36,0), (48,12), (36,24) and
            // (24,12).
            fill(fx, new Polygon(new int[]{x + 12, x + 24, x + 12, x}, new int[]{0, 12, 24, 12}, 4), sparks[i]);
        }
        fill(fx, new Ellipse2D.Double(120, 8, 24, 16), 0xa09080);
        fill(fx, new Rectangle2D.Double(144, 0, 32, 24), 0x40e0ff);
        png("img/spr3.png", fx);
        // The loop's sixth part, at u 120, covers the dust ellipse. The wave is part 6, 32 pixels
        // wide.
        short[] parts = new short[7 * 5];
        for (int i = 0; i < 6; i++) {
            put(parts, i, 0, i * 24, 0, 24, 24);
        }
        put(parts, 6, 0, 144, 0, 32, 24);
        short[][] frames = {{0, 0, -12, -12}, {1, 0, -12, -12}, {2, 0, -12, -12}, {3, 0, -12, -12}, {4, 0, -12, -12},
                {5, 0, -12, -16}, {6, 0, -16, -12}, {6, 3, -16, -12}};
        // Only the two wave frames can hit; the sheet's body table is written all zero.
        short[] attack = new short[8 * 4];
        box(attack, 6, -16, -12, 16, 12);
        box(attack, 7, -16, -12, 16, 12);
        byte[][] actions = {{0, 3}, {1, 3}, {2, 3}, {3, 3}, {4, 3}, {5, 4}, {6, 2, 7, 2}};
        menuData("data/spr3.data", parts, attack, new short[8 * 4], frames, actions);
        // 4: the chest, shut and opening.
        BufferedImage chest = image(80, 30);
        fill(chest, new Rectangle2D.Double(0, 0, 40, 30), 0x8a5a20);
        fill(chest, new Rectangle2D.Double(40, 10, 40, 20), 0xd0a050);
        png("img/spr4.png", chest);
        short[] chestParts = new short[2 * 5];
        put(chestParts, 0, 0, 0, 0, 40, 30);
        put(chestParts, 1, 0, 40, 10, 40, 20);
        short[] chestBody = new short[2 * 4];
        box(chestBody, 0, -20, -30, 20, 0);
        box(chestBody, 1, -20, -20, 20, 0);
        // Two frames need eight shorts of attack boxes, all zero. Action 1 shows the open frame,
        // then the shut one, then the open one again.
        menuData("data/spr4.data", chestParts, new short[8], chestBody, new short[][]{{0, 0, -20, -30}, {1, 0, -20, -20}},
                new byte[][]{{0, 10}, {1, 6, 0, 3, 1, 6}});
        walker(5, 0xf4f4f4);
        walker(6, 0xe08020);
    }

    /**
     * A walker of the world map, 28 pixels in a 32 cell: frames 0-2 face up, down and left, 3-5
     * the same a step on; actions 0-2 stand that way, 3-5 walk. The people's sheet has the bubble
     * as part 3.
     */
    private static void walker(int sheet, int color) throws IOException {
        // Three 28-pixel triangles, one per facing, and the 16-pixel bubble at u 84.
        BufferedImage img = image(100, 28);
        fill(img, new Polygon(new int[]{14, 28, 0}, new int[]{0, 28, 28}, 3), color);
        fill(img, new Polygon(new int[]{28, 56, 42}, new int[]{0, 0, 28}, 3), color);
        fill(img, new Polygon(new int[]{56, 84, 84}, new int[]{14, 0, 28}, 3), color);
        fill(img, new Ellipse2D.Double(84, 0, 16, 16), 0xffee40);
        png("img/spr" + sheet + ".png", img);
        short[] parts = new short[4 * 5];
        for (int i = 0; i < 3; i++) {
            put(parts, i, 0, i * 28, 0, 28, 28);
        }
        put(parts, 3, 0, 84, 0, 16, 16);
        // An offset of 2 centres a 28-pixel part in a 32 cell. The step frames shift it by 2: up
        // to y 0, down to y 4, left to x 0.
        short[][] frames = {{0, 0, 2, 2}, {1, 0, 2, 2}, {2, 0, 2, 2}, {0, 0, 2, 0}, {1, 0, 2, 4}, {2, 0, 0, 2}};
        // Walking up alternates frame 0 and frame 3, each held for 3.
        byte[][] actions = {{0, 8}, {1, 8}, {2, 8}, {0, 3, 3, 3}, {1, 3, 4, 3}, {2, 3, 5, 3}};
        // Walkers neither hit nor get hit, so both box tables are all zero.
        menuData("data/spr" + sheet + ".data", parts, new short[6 * 4], new short[6 * 4], frames, actions);
    }

    // ---- moves, events and characters ----

    private static void moves() throws IOException {
        // Events, 12 columns: type (0 an effect, 1 a buff), its set or buff, frame, tick, x, y, z,
        // exit flags, delay, and how x, y, z are placed (1: from the one it is for).
        byte[][][][] events = new byte[7][0][][];
        // Only sheet 0 has events: group 0 with one effect row and group 1 with one buff row.
        // Sheets 1-6 stay empty.
        events[0] = new byte[][][]{
                {{0, 0, 1, 0, 30, 40, 0, 1, 24, 1, 1, 1}},
                {{1, 5, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0}}};
        // Moves, 16 columns: event group, action, x speed, x pull, y speed, gravity, z speed, z
        // pull, layer, move code, hit type, spark, power / 10, buff it leaves, armour, hits.
        byte[][][][] moves = new byte[7][0][][];
        // Move 3's event group 0 and move 4's event group 1 refer to the two event groups of sheet
        // 0. A -1 means no event.
        moves[0] = new byte[][][]{
                {{-1, 8, 1, 0, 0, 0, 0, 0, 0, -11, 0, 0, 10, -1, 0, 1}},
                {{-1, 9, 2, -1, 0, 0, 0, 0, 0, -11, 0, 1, 12, -1, 0, 1}},
                {{-1, 10, 2, -1, 0, 0, 0, 0, 0, -1, 1, 2, 15, -1, 0, 1}},
                {{0, 11, 0, 0, 0, 0, 0, 0, 0, -1, 0, 3, 20, -1, 1, 3}},
                {{1, 12, 0, 0, 0, 0, 0, 0, 0, -1, -1, 0, 0, -1, 1, 0}},
                {{-1, 9, 3, -1, 0, 0, 0, 0, 0, -1, 0, 4, 12, 0, 0, 1}}};
        moves[1] = new byte[][][]{
                {{-1, 8, 1, 0, 0, 0, 0, 0, 0, -1, 0, 0, 10, -1, 0, 1}},
                {{-1, 9, 3, -1, 0, 0, 0, 0, 0, -1, 1, 1, 14, -1, 0, 1}}};
        moves[2] = new byte[][][]{
                {{-1, 8, 1, 0, 0, 0, 0, 0, 0, -1, 0, 2, 10, 0, 0, 1}},
                {{-1, 9, 2, -1, 0, 0, 0, 0, 0, -1, 0, 3, 12, 1, 1, 1}}};
        moves[3] = new byte[][][]{
                {{-1, 6, 8, 0, 0, 0, 0, 0, 0, 0, 0, 1, 12, -1, 0, 1}}};
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // One count, 7, covers both blocks: all seven event sheets, then all seven move sheets.
        // Sheets 4-6 of both are written as zero groups.
        out.writeShort(7);
        for (byte[][][] sheet : events) {
            nested(out, sheet);
        }
        for (byte[][][] sheet : moves) {
            nested(out, sheet);
        }
        write("data/act.data", buffer.toByteArray());
    }

    /**
     * Row lengths aren't written, so readers rely on fixed widths: 12 bytes for events and 16 for
     * moves. A row of any other length shifts every byte after it. Sheet 0 of the events writes 2,
     * then 1 and 12 bytes, then 1 and 12 bytes.
     */
    private static void nested(DataOutputStream out, byte[][][] groups) throws IOException {
        out.writeShort(groups.length);
        for (byte[][] group : groups) {
            out.writeShort(group.length);
            for (byte[] row : group) {
                out.write(row);
            }
        }
    }

    private static void roles() throws IOException {
        // Rows 7-19 stay empty and are written with length 0.
        byte[][] sequences = new byte[21][0];
        sequences[0] = count(13);
        sequences[1] = count(10);
        sequences[2] = count(10);
        sequences[3] = count(7);
        // Unlike the count rows, this row holds seven 0s and then a 1.
        sequences[4] = new byte[]{0, 0, 0, 0, 0, 0, 0, 1};
        sequences[5] = count(6);
        sequences[6] = count(6);
        // count(34) gives 0 to 33, one entry for each item.
        sequences[20] = count(34);
        // 3 and 4 walking speed, 6 drops, 8 HP bar layers, 15 whether hits launch it.
        byte[][] fighters = {
                {0, 0, 0, 5, 3, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 1},
                {0, 0, 0, 3, 2, 0, 2, 0, 1, 0, 0, 0, 0, 0, 0, 1},
                {0, 0, 0, 2, 1, 0, 3, 0, 1, 0, 0, 0, 0, 0, 0, 0}};
        // Pairs of item type and percent, ended by -1.
        byte[][] drops = {{-1}, {2, 40, 0, 30, 3, 10, -1}, {3, 40, 1, 30, 26, 15, -1}};
        // Rows by AI state: 0 the choice (attack, idle, approach, sidestep, -, the six attacks'
        // weights, x first, sidestep on x), 1-6 each attack's time and move set, 7 idle time,
        // 8-9 approach time and x and z distance, 10-12 their times, 13 the counter after a hit.
        byte[][] choose1 = {{40, 20, 30, 5, 0, 60, 40, 0, 0, 0, 0, 50, 50}, {40, 0}, {40, 1}, {1, 0}, {1, 0}, {1, 0},
                {1, 0}, {10}, {30, 40, 8}, {30, 40, 8}, {20}, {20}, {20}, {20, 10, 0, 0, 0, 0}};
        // Same layout as choose1, with different weights and timings.
        byte[][] choose2 = {{35, 25, 30, 5, 0, 50, 50, 0, 0, 0, 0, 50, 50}, {50, 0}, {50, 1}, {1, 0}, {1, 0}, {1, 0},
                {1, 0}, {14}, {30, 40, 8}, {30, 40, 8}, {20}, {20}, {20}, {10, 20, 0, 0, 0, 0}};
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The tables follow this leading 0, and each row carries its own length.
        out.writeShort(0);
        rows(out, sequences);
        rows(out, fighters);
        rows(out, drops);
        out.writeShort(3);
        // The empty first table keeps choose1 and choose2 at indices 1 and 2 under the count of 3.
        for (byte[][] table : new byte[][][]{{}, choose1, choose2}) {
            rows(out, table);
        }
        write("data/role.data", buffer.toByteArray());
        // HP, MP, attack, defence, critical percent.
        intGrid("data/stats.data", new int[][]{{500, 100, 30, 8, 10}, {100, 0, 16, 3, 5}, {180, 0, 22, 6, 5}});
    }

    private static void rules() throws IOException {
        // x speed, x pull, y speed, gravity, z speed, z pull: 0 a stagger, the rest launches.
        short[][] knockback = new short[12][];
        knockback[0] = new short[]{-4, -1, 0, 0, 0, 0};
        // Launch strength grows with the row: row 5 gets x speed -4-5/3 = -5 and y speed 12+5 =
        // 17, both with gravity -2.
        for (int i = 1; i < 12; i++) {
            knockback[i] = new short[]{(short) (-4 - i / 3), 0, (short) (12 + i), -2, 0, 0};
        }
        // Set after the loop, so row 10 ends up with these values and no y speed.
        knockback[10] = new short[]{-6, -1, 0, 0, 0, 0};
        // Six short rows of different lengths; shortRows writes each row's own length.
        short[][] rows = {
                {50, 60, 40, 60, 60, 150, 150, 150, 150, 2700},
                {20, 30, 25},
                {20, 10, -10, -20, -30, -20, 10, 30},
                {20, 0, -20, 20, 50, 80},
                {20, 40, 60, 40},
                {40}};
        // The first table is empty, so the tables for two and three sit at indices 1 and 2.
        short[][][] attrs = {
                {},
                {{120, 40}, {20, 50, 8, 20}, {25, 60, 8, 40}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}},
                {{100, 40}, {20, 50, 8, 30}, {30, 60, 8, 50}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}, {0, 0, 0, 0}}};
        // The third plain table is passed empty and written as a zero count.
        shortTables("data/rule.data", knockback, rows, new short[0][], attrs);
        // The HP bar colours; then each stage's sky, ground and marks.
        intGrid("data/color.data", new int[][]{
                {0xe03030, 0x802020, 0x401010, 0x200808, 0xe0a030, 0x805010, 0x402808, 0x201404},
                {0x7ab0e0, 0x6a8a4a, 0x4a5a3a, 0, 0, 0, 0, 0},
                {0xe0b080, 0x8a7a5a, 0x5a4a3a, 0, 0, 0, 0, 0},
                {0x503060, 0x5a5a6a, 0x2a2a3a, 0, 0, 0, 0, 0}});
    }

    private static void stages() throws IOException {
        // width, bounds x z w d, areas x z w d, scripted, the hero's x and z.
        short[][] geometry = {
                {1280, 40, 200, 1200, 130, 40, 200, 1200, 130, 0, 120, 260},
                {1600, 40, 210, 1520, 120, 40, 210, 1520, 120, 0, 120, 270},
                {1920, 40, 200, 1840, 130, 40, 200, 1840, 130, 0, 120, 260}};
        // Sixteen flags per stage, all zero except the few set below.
        short[][] bonuses = new short[3][16];
        bonuses[1][15] = 1;
        bonuses[2][14] = 1;
        bonuses[2][15] = 1;
        // x, z, item, count.
        short[][] chests = {{600, 240, 26, 2}, {900, 260, 22, 3}, {}};
        // kind, x, z.
        short[][][] spawns = {
                {{1, 500, 240}, {1, 700, 300}},
                {{1, 600, 230}, {2, 800, 280}, {1, 1000, 260}},
                {{2, 700, 240}, {2, 900, 300}, {1, 1100, 260}, {1, 1300, 230}}};
        // The third chest row is empty and written with length 0. Each stage's spawns form their
        // own table.
        shortTables("data/stage.data", geometry, bonuses, chests, spawns);
    }

    /**
     * The world map: 30 x 16 cells of 32 pixels. '.' floor, '#' wall, 'G' the gate, '0' to '2'
     * the ways into the stages.
     */
    private static void map() throws IOException {
        // map() checks each row for exactly 30 characters before writing it.
        String[] rows = {
                "##############################",
                "#............#......#........#",
                "#............#......#........#",
                "#...................#........#",
                "#.............1.....#........#",
                "#...........#########........#",
                "#...........#.......#........#",
                "#...........#.......#........#",
                "#..0................G.....2..#",
                "#...........#.......#........#",
                "#...........#.......#........#",
                "#...........#.......#........#",
                "#...................#........#",
                "#...................#........#",
                "#...................#........#",
                "##############################"};
        // Six 32-pixel tiles in one strip, one per tile code 0-5, coloured in the order of the
        // codes.
        BufferedImage tiles = image(192, 32);
        int[] colors = {0x4a7a3a, 0x3a3a3a, 0xc03020, 0x3060d0, 0x30b0c0, 0x9040c0};
        for (int i = 0; i < colors.length; i++) {
            fill(tiles, new Rectangle2D.Double(i * 32, 0, 32, 32), colors[i]);
        }
        png("img/tiles.png", tiles);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // After this 3 come the columns (30), rows (16) and cell size (32) in pixels, then an int
        // colour.
        out.writeShort(3);
        out.writeShort(30);
        out.writeShort(16);
        out.writeShort(32);
        out.writeInt(0x203020);
        // Each tile entry repeats put()'s five-short layout: image 0, u i*32, v 0, and 32 by 32.
        out.writeShort(colors.length);
        for (int i = 0; i < colors.length; i++) {
            for (int v : new int[]{0, i * 32, 0, 32, 32}) {
                out.writeShort(v);
            }
        }
        // One group, the people: pattern of EnemyBehavior.behaviorTable and speed; then where.
        int[][] people = {{0, 1, 7, 3}, {2, 1, 9, 11}};
        out.writeShort(1);
        out.writeShort(people.length);
        for (int[] p : people) {
            out.writeByte(2);
            out.writeByte(p[0]);
            out.writeByte(p[1]);
        }
        for (int[] p : people) {
            out.writeShort(1);
            for (int v : new int[]{p[2], p[3], 32, 32}) {
                out.writeShort(v);
            }
        }
        // Rows are written top to bottom as one byte per cell, 480 bytes in all.
        for (String row : rows) {
            if (row.length() != 30) {
                throw new IllegalStateException(row);
            }
            for (char c : row.toCharArray()) {
                // '#' becomes 1, 'G' 2 and '.' 0. Any other character takes the digit branch, so
                // '2' becomes 3+2 = 5.
                out.writeByte(c == '#' ? 1 : c == 'G' ? 2 : c == '.' ? 0 : 3 + (c - '0'));
            }
        }
        write("data/map.data", buffer.toByteArray());
    }

    // ---- writers ----

    private static byte[] count(int n) {
        // The cast wraps above 127; the largest count used here is 34.
        byte[] row = new byte[n];
        for (int i = 0; i < n; i++) {
            row[i] = (byte) i;
        }
        return row;
    }

    /**
     * A row count, then for each row its length and raw bytes; an empty row costs only its length.
     */
    private static void rows(DataOutputStream out, byte[][] rows) throws IOException {
        out.writeShort(rows.length);
        for (byte[] row : rows) {
            out.writeShort(row.length);
            out.write(row);
        }
    }

    /**
     * Like rows(), except each value takes two bytes.
     */
    private static void shortRows(DataOutputStream out, short[][] rows) throws IOException {
        out.writeShort(rows.length);
        for (short[] row : rows) {
            out.writeShort(row.length);
            for (short v : row) {
                out.writeShort(v);
            }
        }
    }

    /** The layout of GameData.loadIntGrid: rows, columns, then the values row by row. */
    private static void intGrid(String path, int[][] rows) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // The column count comes from row 0 alone, so every row must be as long as the first. That
        // is why the stage colour rows are padded with zeros to 8.
        out.writeShort(rows.length);
        out.writeShort(rows[0].length);
        for (int[] row : rows) {
            for (int v : row) {
                out.writeInt(v);
            }
        }
        write(path, buffer.toByteArray());
    }

    /** The layout of GameData.loadTextAndShortTables, with no strings. */
    private static void shortTables(String path, short[][] a, short[][] b, short[][] c, short[][][] nested) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // A zero count stands for the strings, followed by three plain tables and a counted list
        // of nested tables.
        out.writeShort(0);
        shortRows(out, a);
        shortRows(out, b);
        shortRows(out, c);
        out.writeShort(nested.length);
        for (short[][] table : nested) {
            shortRows(out, table);
        }
        write(path, buffer.toByteArray());
    }

    /** The layout of GameData.loadMenuData: parts, attack boxes, body boxes, frames, actions. */
    private static void menuData(String path, short[] parts, short[] attack, short[] body, short[][] frames, byte[][] actions) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Each flat table is prefixed by its length in shorts, not in entries: 18 menu parts are
        // written as 90.
        for (short[] table : new short[][]{parts, attack, body}) {
            out.writeShort(table.length);
            for (short v : table) {
                out.writeShort(v);
            }
        }
        shortRows(out, frames);
        rows(out, actions);
        write(path, buffer.toByteArray());
    }

    private static void put(short[] parts, int index, int image, int u, int v, int w, int h) {
        // Entry index starts at short index*5. For example, entry 3 fills shorts 15-19.
        int p = index * 5;
        parts[p] = (short) image;
        parts[p + 1] = (short) u;
        parts[p + 2] = (short) v;
        parts[p + 3] = (short) w;
        parts[p + 4] = (short) h;
    }

    private static void box(short[] boxes, int frame, int left, int top, int right, int bottom) {
        // Four shorts per frame: left, top, right and bottom relative to the anchor. A frame that
        // is never set stays 0,0,0,0.
        boxes[frame * 4] = (short) left;
        boxes[frame * 4 + 1] = (short) top;
        boxes[frame * 4 + 2] = (short) right;
        boxes[frame * 4 + 3] = (short) bottom;
    }

    private static BufferedImage image(int w, int h) {
        // A fresh ARGB image is fully transparent, so whatever no fill covers stays transparent in
        // the PNG.
        return new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    }

    private static void fill(BufferedImage img, Shape shape, int rgb) {
        Graphics2D g = img.createGraphics();
        // Each call gets its own Graphics2D and disposes it, so settings never carry over between
        // shapes.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Color(int) takes only the low 24 bits, so every fill is opaque.
        g.setColor(new Color(rgb));
        g.fill(shape);
        g.dispose();
    }

    private static void button(BufferedImage img, int x, int y, int w, int h, int rgb, String label, int ink) {
        fill(img, new Rectangle2D.Double(x, y, w, h), rgb);
        word(img, x, y, w, h, label, ink, 18);
    }

    private static void word(BufferedImage img, int x, int y, int w, int h, String text, int ink, int size) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(FONT, Font.BOLD, size));
        g.setColor(new Color(ink));
        int width = g.getFontMetrics().stringWidth(text);
        // Centres the text in the box. With h 26, ascent 19 and descent 5, the baseline falls at y
        // + 20.
        g.drawString(text, x + (w - width) / 2, y + (h + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
        g.dispose();
    }

    private static void png(String path, BufferedImage img) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ImageIO.write(img, "png", buffer);
        write(path, buffer.toByteArray());
    }

    /** The menu pictures start with their length, as GameData.readImageBytes reads them. */
    private static void pngWithLength(String path, BufferedImage img) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // The 4-byte big-endian PNG size comes first, then the PNG bytes themselves.
        new DataOutputStream(buffer).writeInt(png.size());
        png.writeTo(buffer);
        write(path, buffer.toByteArray());
    }

    private static void text(String path, String text) throws IOException {
        // Plain UTF-8 with no length prefix or byte-order mark.
        write(path, text.getBytes(StandardCharsets.UTF_8));
    }

    /** A one-track MIDI file of a few notes, for the sound stand-in to hold. */
    private static void midi() throws IOException {
        ByteArrayOutputStream track = new ByteArrayOutputStream();
        // Each note: delta 0, note-on on channel 0 at velocity 80, then after a delta of 96 ticks,
        // note-off. The notes are middle C, E, G and the C above.
        for (int note : new int[]{60, 64, 67, 72}) {
            track.write(new byte[]{0, (byte) 0x90, (byte) note, 80, 96, (byte) 0x80, (byte) note, 0});
        }
        // The end-of-track meta event, which the track must end with.
        track.write(new byte[]{0, (byte) 0xff, 0x2f, 0});
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        out.writeBytes("MThd");
        // A header of length 6: format 0, one track, 96 ticks per quarter note. A delta of 96 is
        // one quarter note and fits in one variable-length byte.
        out.writeInt(6);
        out.writeShort(0);
        out.writeShort(1);
        out.writeShort(96);
        out.writeBytes("MTrk");
        out.writeInt(track.size());
        track.writeTo(out);
        write("music/bgm.mid", buffer.toByteArray());
    }

    private static void write(String path, byte[] data) throws IOException {
        File file = new File(OUT, path);
        // Creates missing folders, such as data/ or ui/, before the file is opened.
        file.getParentFile().mkdirs();
        // Overwrites any existing file, and try-with-resources closes the stream even when the
        // write fails.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }
}
