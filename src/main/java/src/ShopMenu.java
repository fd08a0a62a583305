/*
 * Runs an in-game shop screen. Paid items are bought by sending a text through SmsSender, and free
 * gift bundles can be claimed once enough money has been recorded as spent. open switches the host
 * to screen 17 and remembers the previous screen; update then reads keys each frame to move
 * between the item list (mode 0) and an item's detail page (mode 1), and render draws whichever
 * mode is active. A paid purchase runs update → sendSms → onConfirm → progressPurchase, which
 * grants the reward through host.menuScene or host.roleScene and saves progress. Free gifts call
 * progressPurchase directly. loadState restores the bytes that writeState produces.
 */
package src;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;
import unnamed.SendCallback;
import unnamed.SmsSender;

public final class ShopMenu implements SendCallback {
    private byte itemIndex;       // which shop item is currently viewed
    byte savedScreen;     // previous screen to return to
    /**
     * Values as buildMessage reads them: 0 confirm or resume, 1 sending, 2 bought, 3 send failed,
     * 4 bag full, 5 gift claimed, 6 not enough spent.
     */
    private byte state;           // current shop state (purchase progress / result)
    private byte mode;            // 0 = item list, 1 = item detail
    /**
     * Saved as the first byte of the shop record and read back by loadState; callers test it
     * through isUnlocked.
     */
    private byte unlocked;        // 1 after item 3 has been purchased

    private byte scrollPos;       // scroll offset for word-wrapped text
    private byte pageSize;        // number of visible lines
    private String[] messageLines; // word-wrapped result/confirm message

    private boolean rewardShown;  // true while the "already claimed" notice is shown
    boolean messageShown;  // true after user pressed confirm (showing confirm text)
    private byte selectedRow;     // cursor row in item list (0..menuItems.length-1)
    private byte pendingAction;   // action id deferred until shop closes (passed to open())
    /**
     * The cap keeps the byte from overflowing. The largest price added is 6, so the highest
     * reachable value is 101 + 6 = 107, still below 127, before it is clamped back to 101.
     */
    private byte totalSpent;      // accumulated money (yuan) spent, capped at 101

    byte giftClaimed4;    // 0/1 free gift item 4 not yet/already claimed
    byte giftClaimed5;    // 0/1 free gift item 5 not yet/already claimed
    byte giftClaimed6;    // 0/1 free gift item 6 not yet/already claimed

    GameScreen host;

    /** Display names for the 7 purchasable shop items, indexed by shop item id. */
    private String[] itemNames;
    /** Maps list-row index (0..4) to shop item id (e.g. row 0 -> item 1, row 1 -> item 0). */
    private byte[] menuItems;
    /** Current send progress (count of texts sent) per item. */
    private byte[] sentCounts;
    /** How many texts are needed to complete the purchase, per item. */
    private byte[] sendTargets;
    /** Price in yuan added to totalSpent per text, per item. */
    private byte[] sendPrices;
    /** Reward item data granted when the purchase finishes, per item. */
    private byte[][] rewardItems;
    /** Second SMS argument passed to SmsSender.send, indexed by item. */
    private String[] shortCodes;
    /** Word-wrapped prompt text per item. */
    private String[][] pageTexts;

    private SmsSender smsSender;

    /**
     * Builds the fixed item tables, attaches the SMS sender, and wraps every item's prompt at
     * width 220 once, so render and scrolling work on ready-made line arrays.
     */
    public ShopMenu(GameScreen host) {
        this.smsSender = null;
        this.itemNames = new String[]{"超值大礼包", "购买元宝", "无敌复活", "开启英雄之路", "免费领取 超值赠品", "免费领取 精美赠品", "免费领取 超级赠品"};
        // Only five ids are listed. Ids 2 and 3 have no row and are opened through selectItem.
        this.menuItems = new byte[]{1, 0, 4, 5, 6};
        this.sentCounts = new byte[]{0, 0, 0, 0, 0, 0, 0};
        // Ids 1 to 3 have empty arrays because progressPurchase rewards them with money, a revive
        // or the unlock flag, not with addItems.
        this.rewardItems = new byte[][]{{32, 40, 20, 20, 25, 20, 26, 2, 28, 2, 27, 2, 29, 2}, new byte[0], new byte[0], new byte[0], {19, 20, 22, 20, 26, 2, 28, 2, 27, 2, 29, 2}, {20, 20, 24, 20, 26, 5, 28, 5, 27, 5, 29, 5, 30, 5}, {20, 20, 25, 20, 26, 10, 28, 10, 27, 10, 29, 10, 30, 10, 31, 10}};
        // Only four codes, one for each paid id 0 to 3; sendSms indexes this array by itemIndex.
        this.shortCodes = new String[]{"600", "400", "200", "300"};
        this.host = host;
        new ScrollingText(host);
        try {
            // The sender is given this object as its callback, so each send result comes back
            // through onConfirm.
            this.smsSender = new SmsSender(this);
            this.smsSender.setBaseUrl("sms://");
        } catch (ClassNotFoundException ex) {
            return;
        }
        String[] pages = {
                "$7立即获得武斗牌40枚，|白金、陨星各20个，|玄武护符2个，青龙玉佩2个，|白虎之怒2个，朱雀之羽2个，|并额外赠您10万元宝。|购买此特殊道具需支付6元，请您确认是否购买?",
                "$7立即获得5万元宝，道具材料任你买。|需支付4元，请您确认是否购买？",
                "$7英雄岂能就此倒下？立即原地满血满蓝复活吧！额外赠您3分钟无敌时间对敌人不再畏惧。|购买此特殊技能需支付2元，请您确认是否购买？",
                "$7无双即将踏上征程，传家兵器谱等待您的补充，数十种武器等待您的锻造，与林冲、鲁智深一起冒险。神秘的美女究竟是谁？请开始英雄之旅吧！|只需支付2元，请您确认是否购买？",
                // msg4: free item
                "$7感谢您对本游戏的支持，只要消费15元就可免费获得：|金x20、玉石x20、|玄武护符x2、青龙玉佩x2、|白虎之怒x2、朱雀之羽x2，|祝您游戏愉快。|$5只能领取一次。",
                // msg5: free item
                "$7感谢您对本游戏的支持，只要消费20元就可免费获得：|白金x20、钻石x20、|玄武护符x5、青龙玉佩x5、|白虎之怒x5、朱雀之羽x5、|狡诈之心x5，|祝您游戏愉快。|$5只能领取一次。",
                // msg6: free item
                "$7感谢您对本游戏的支持，只要消费30元就可免费获得：|白金x20、陨星x20、|玄武护符x10、青龙玉佩x10、|白虎之怒x10、朱雀之羽x10、|狡诈之心x10、霸王之血x10，|祝您游戏愉快。|$5只能领取一次。"
        };
        // A target of 0 makes each free gift complete on its first progressPurchase call, because
        // the count becomes 1 and 1 >= 0.
        this.sendTargets = new byte[]{1, 1, 1, 1, 0, 0, 0};
        // progressPurchase overwrites the prices of ids 0 to 3 before using them. The free ids
        // keep 0, so claiming a gift adds nothing to totalSpent.
        this.sendPrices = new byte[]{2, 2, 2, 2, 0, 0, 0};
        this.pageTexts = new String[pages.length][];
        for (int i = 0; i < pages.length; i++) {
            // Wrapped once here; update and render measure page bounds against the length of these
            // arrays.
            this.pageTexts[i] = host.wrapText(pages[i], 220, 0);
        }
    }

    /**
     * Wrap `text` at width 220 into messageLines.
     */
    private void setMessage(String text) {
        // Used for the "already claimed" notice in list mode, where render draws every line of
        // messageLines.
        this.messageLines = this.host.wrapText(text, 220, 0);
    }

    /** Read a text resource and return it with CR/LF stripped. */
    String readTextResource(String resourcePath) throws IOException {
        InputStream stream = MIDPHelper.d(getClass(), resourcePath);
        String result = "";
        // If the stream is null, nothing is read and the initial empty result is returned.
        if (stream != null) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            try {
                // Reads one byte at a time until read returns -1 at end of stream.
                while (true) {
                    int read = stream.read();
                    if (read == -1) {
                        break;
                    }
                    // Bytes 13 and 10 (CR and LF) are dropped, so a multi-line file comes back as
                    // a single line.
                    if (read != 13 && read != 10) {
                        buffer.write(read);
                    }
                }
                // Decodes only after the whole file is buffered, so multi-byte UTF-8 characters
                // are never split.
                result = new String(buffer.toByteArray(), "UTF-8");
                stream.close();
                buffer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Reset scroll window to the top of the detail text
     * (used when entering item detail mode).
     */
    private void resetScroll() {
        // Four is the number of visible lines; render's drawTextLines call and the
        // up/down/next-page steps all move by this amount.
        this.scrollPos = 0;
        this.pageSize = 4;
    }

    /**
     * Rebuild messageLines for the current `state` based on purchase progress.
     */
    private synchronized void buildMessage() {
        // Cleared first, so render's null checks skip the message if wrapping is still in
        // progress; both update and onConfirm call this method.
        this.messageLines = null;
        StringBuffer content = new StringBuffer("");
        switch (this.state) {
            case 0:
                // confirm-to-purchase screen: show progress if already started, otherwise no message
                if (this.sentCounts[this.itemIndex] != 0) {
                    content.append("您已成功发送");
                    content.append(this.sentCounts[this.itemIndex]);
                    content.append("条短信，还需要发送");
                    content.append(this.sendTargets[this.itemIndex] - this.sentCounts[this.itemIndex]);
                    content.append("条短信，确定发送吗？");
                    break;
                }
                break;
            case 1:
                content.append("发送中……");
                break;
            case 2:
                // Id 3 gets its own success text because it sets the permanent unlock flag instead
                // of granting goods.
                if (this.itemIndex == 3) {
                    content.append("购买成功，重新开始游戏，此功能不再要求付费。");
                    break;
                } else {
                    content.append("购买成功，请及时保存，以免购买内容丢失。");
                    break;
                }
            case 3:
                content.append("发送失败。");
                break;
            case 4:
                content.append("道具包位不足。");
                break;
            case 5:
                content.append("领取成功。");
                break;
            case 6:
                content.append("未达到消费金额，不能领取。");
                break;
        }
        // Wrapped at the same width of 220 as the item pages, so the overlay box lines up with the
        // detail text.
        this.messageLines = this.host.wrapText(content.toString(), 220, 0);
    }

    /**
     * Record one successful purchase step: bump sentCounts, accumulate spending,
     * and on completion grant rewards. Handles both paid (SMS) and free items.
     */
    private void progressPurchase() {
        // Fixes the per-text price for the paid ids before it is added. Ids 4 to 6 keep their
        // price of 0.
        if (this.itemIndex == 0) {
            this.sendPrices[this.itemIndex] = 6;
        } else if (this.itemIndex == 1) {
            this.sendPrices[this.itemIndex] = 4;
        } else if (this.itemIndex == 2) {
            this.sendPrices[this.itemIndex] = 2;
        } else if (this.itemIndex == 3) {
            this.sendPrices[this.itemIndex] = 3;
        }
        // Example: totalSpent 98 plus a price of 6 gives 104, which the next line clamps to 101;
        // render then shows the ">100" label.
        this.totalSpent = (byte) (this.totalSpent + this.sendPrices[this.itemIndex]);
        this.totalSpent = this.totalSpent > 100 ? (byte) 101 : this.totalSpent;
        byte byteItemIndex = this.itemIndex;
        this.sentCounts[byteItemIndex] = (byte) (this.sentCounts[byteItemIndex] + 1);
        // With every target at 0 or 1, any single call reaches this branch once the count has been
        // incremented.
        if (this.sentCounts[this.itemIndex] >= this.sendTargets[this.itemIndex]) {
            this.state = 2;
            // Resetting the count lets a paid item be bought again. It also means a later confirm
            // starts from state 1 instead of the "already sent" prompt.
            this.sentCounts[this.itemIndex] = 0;
            switch (this.itemIndex) {
                case 0:
                    // big bundle: +100000 yuanbao + reward items
                    this.host.menuScene.addMoney(100000);
                    this.host.menuScene.addItems(this.rewardItems[this.itemIndex]);
                    break;
                case 1:
                    // 5万 yuanbao
                    this.host.menuScene.addMoney(50000);
                    break;
                case 2:
                    // full-HP full-MP respawn
                    Battle battle = this.host.roleScene;
                    battle.player.revive(1);
                    battle.player.restoreFull();
                    battle.refresh();
                    battle.player.changeState((byte) 0, (byte) 0, (byte) 0, 0);
                    battle.player.applyBuff((byte) 9);
                    break;
                case 3:
                    // mark item 3 as purchased
                    this.unlocked = 1;
                    break;
                // Free gifts go on to state 5 instead of 2, so the overlay shows the claimed text
                // and the back key returns to the list.
                case 4:
                    this.host.menuScene.addItems(this.rewardItems[this.itemIndex]);
                    this.giftClaimed4 = 1;
                    this.state = 5;
                    break;
                case 5:
                    this.host.menuScene.addItems(this.rewardItems[this.itemIndex]);
                    this.giftClaimed5 = 1;
                    this.state = 5;
                    break;
                case 6:
                    this.host.menuScene.addItems(this.rewardItems[this.itemIndex]);
                    this.giftClaimed6 = 1;
                    this.state = 5;
                    break;
            }
            // Saves in both branches, so totalSpent and sentCounts reach the record store after
            // every successful step.
            saveProgress();
        } else {
            this.state = 0;
            saveProgress();
        }
    }

    /** Save shop progress state to the record store. */
    private void saveProgress() {
        // The store must be open before writeState writes record 1, and it is closed right after.
        this.host.saveStoreB.open();
        writeState();
        this.host.saveStoreB.closeStore();
    }

    /** Write shop state bytes (unlocked, totalSpent, sentCounts...) to record store index 1. */
    private void writeState() {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(buffer);
            // Record layout, 9 bytes in total: unlocked, totalSpent, then the seven sentCounts in
            // id order. loadState reads them back in the same order.
            out.writeByte(this.unlocked);
            out.writeByte(this.totalSpent);
            for (int i = 0; i < this.sentCounts.length; i++) {
                out.writeByte(this.sentCounts[i]);
            }
            byte[] bytes = buffer.toByteArray();
            // Always overwrites record 1; loadState creates that record on first run.
            this.host.saveStoreB.writeRecord(1, bytes);
            out.close();
            buffer.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Send the purchase SMS for the current item via SmsSender
     * (reads /yicha.txt first). The result is reported through onConfirm().
     */
    private void sendSms() throws IOException {
        String content = readTextResource("/yicha.txt");
        content.substring(0, content.indexOf("|"));
        // Sends with the code for the current id. Success or failure arrives later through
        // onConfirm, which updates state and the message.
        this.smsSender.send("10086", this.shortCodes[this.itemIndex], null);
    }

    /**
     * Per-frame input dispatcher for the shop.
     * Handles list-mode navigation, detail-mode scrolling, confirm-flow transitions,
     * and back-key handling (return to savedScreen or advance to the deferred action).
     */
    public final void update() throws IOException {
        // Lower bound for the DOWN clamp when a page has fewer lines than pageSize.
        byte remaining = 0;
        // The left soft key confirms. In the list it opens the selected item; in detail mode it
        // pages forward, opens the overlay, or starts a send.
        if (KeyInput.wasPressed(GameScreen.LEFT_SOFT)) {
            switch (this.mode) {
                case 0:
                    // A visible "already claimed" notice takes this press just to close it.
                    if (this.rewardShown) {
                        this.rewardShown = false;
                        return;
                    }
                    // Rows map to ids through menuItems; for example, row 0 opens id 1.
                    this.itemIndex = this.menuItems[this.selectedRow];
                    switch (this.itemIndex) {
                        // Gift ids that were already claimed show a notice instead of opening
                        // their detail page.
                        case 4:
                            if (this.giftClaimed4 == 1) {
                                this.rewardShown = true;
                                setMessage("已领取该礼包。");
                                break;
                            }
                            break;
                        case 5:
                            if (this.giftClaimed5 == 1) {
                                this.rewardShown = true;
                                setMessage("已领取该礼包。");
                                break;
                            }
                            break;
                        case 6:
                            if (this.giftClaimed6 == 1) {
                                this.rewardShown = true;
                                setMessage("已领取该礼包。");
                                break;
                            }
                            break;
                    }
                    // Opens the detail page with a fresh scroll window and state 0.
                    if (!this.rewardShown) {
                        this.state = 0;
                        this.mode = 1;
                        resetScroll();
                        return;
                    }
                    return;
                case 1:
                    if (this.messageShown) {
                        // Only state 0, the resume prompt, sends again. Other overlay states
                        // ignore the confirm key, apart from the message being rebuilt below.
                        switch (this.state) {
                            case 0:
                                this.state = 1;
                                System.out.println("smsprice[sendindex]===" + this.sendPrices[this.itemIndex]);
                                sendSms();
                                break;
                            default:
                                break;
                        }
                    } else {
                        // Example: a 10-line page with pageSize 4 gives lastPage 6. A page shorter
                        // than 4 lines clamps to 0, so confirm opens the overlay at once.
                        byte lastPage = (byte) (this.pageTexts[this.itemIndex].length - this.pageSize);
                        if (lastPage < 0) {
                            lastPage = 0;
                        }
                        // Confirming on the last page opens the overlay; on earlier pages it moves
                        // forward one page.
                        if (this.scrollPos == lastPage) {
                            this.messageShown = true;
                            // No earlier sends means the purchase starts right away in state 1;
                            // otherwise it waits in state 0 for a second confirm.
                            if (this.sentCounts[this.itemIndex] == 0) {
                                this.state = 1;
                            } else {
                                this.state = 0;
                            }
                            switch (this.itemIndex) {
                                case 0:
                                    // item 0 (big bundle): paid item, needs bag space
                                    if (!this.host.menuScene.hasRoomFor(this.rewardItems[this.itemIndex])) {
                                        this.state = 4;
                                        break;
                                    }
                                    break;
                                case 4:
                                    // item 4: free gift, requires >=15 yuan spent
                                    if (totalSpent < 15) {
                                        this.state = 6;
                                        break;
                                    } else {
                                        if (this.host.menuScene
                                                .hasRoomFor(this.rewardItems[this.itemIndex])) {
                                            progressPurchase();
                                        } else {
                                            this.state = 4;
                                        }
                                        break;
                                    }
                                case 5:
                                    // item 5: free gift, requires >=20 yuan spent
                                    if (totalSpent < 20) {
                                        this.state = 6;
                                        break;
                                    } else {
                                        if (this.host.menuScene
                                                .hasRoomFor(this.rewardItems[this.itemIndex])) {
                                            progressPurchase();
                                        } else {
                                            this.state = 4;
                                        }
                                        break;
                                    }
                                case 6:
                                    // item 6: free gift, requires >=30 yuan spent
                                    if (totalSpent < 30) {
                                        this.state = 6;
                                        break;
                                    } else {
                                        if (this.host.menuScene
                                                .hasRoomFor(this.rewardItems[this.itemIndex])) {
                                            progressPurchase();
                                        } else {
                                            this.state = 4;
                                        }
                                        break;
                                    }
                            }
                            // Only paid ids that passed their checks are still in state 1 here,
                            // because each free-gift path moves state to 4, 5 or 6.
                            if (this.state == 1) {
                                // send the SMS for paid items
                                System.out.println(
                                        "smsprice[sendindex]===" + this.sendPrices[this.itemIndex]);
                                sendSms();
                            }
                        } else {
                            // Advances one page and clamps to lastPage. Example: 10 lines gives 0
                            // → 4 → 6.
                            this.scrollPos = (byte) (this.scrollPos + this.pageSize);
                            if (this.scrollPos > lastPage) {
                                this.scrollPos = lastPage;
                            }
                        }
                    }
                    // Every confirm press in detail mode rebuilds the overlay text for the state
                    // it has just reached.
                    buildMessage();
                    return;
                default:
                    return;
            }
        } else if (KeyInput.wasPressed(GameScreen.UP) || KeyInput.isHeldAfterIdle(GameScreen.UP, 10)) {
            switch (this.mode) {
                case 0:
                    if (this.selectedRow > 0) {
                        this.selectedRow = (byte) (this.selectedRow - 1);
                        return;
                    } else {
                        // Moving up from the first row wraps to the last row.
                        this.selectedRow = (byte) (this.menuItems.length - 1);
                        return;
                    }
                case 1:
                    if (!this.messageShown) {
                        // Scrolling is locked while the overlay is shown. Otherwise it moves back
                        // one page and clamps at 0, for example 6 → 2 → 0.
                        this.scrollPos = (byte) (this.scrollPos - this.pageSize);
                        if (this.scrollPos < 0) {
                            this.scrollPos = 0;
                        }
                    }
                    return;
                default:
                    return;
            }
        } else if (KeyInput.wasPressed(GameScreen.DOWN) || KeyInput.isHeldAfterIdle(GameScreen.DOWN, 10)) {
            switch (this.mode) {
                case 0:
                    if (this.selectedRow < this.menuItems.length - 1) {
                        this.selectedRow = (byte) (this.selectedRow + 1);
                        return;
                    } else {
                        this.selectedRow = 0;
                        return;
                    }
                case 1:
                    if (!this.messageShown) {
                        // Uses the same lastPage bound as the confirm key, so DOWN and "next page"
                        // stop at the same line.
                        byte lastPage2 = (byte) (this.pageTexts[this.itemIndex].length - this.pageSize);
                        if (lastPage2 >= 0) {
                            remaining = lastPage2;
                        }
                        this.scrollPos = (byte) (this.scrollPos + this.pageSize);
                        if (this.scrollPos > remaining) {
                            this.scrollPos = remaining;
                        }
                    }
                    return;
                default:
                    return;
            }
        } else if (KeyInput.wasPressed(GameScreen.RIGHT_SOFT)) {
            switch (this.mode) {
                case 0:
                    if (this.rewardShown) {
                        this.rewardShown = false;
                        return;
                    } else {
                        // Leaving from the list returns to the screen that open saved.
                        this.host.state = this.savedScreen;
                        return;
                    }
                case 1:
                    if (this.messageShown) {
                        // State 1 has no case here, so a send in progress cannot be dismissed.
                        switch (this.state) {
                            case 0:
                                this.messageShown = false;
                                return;
                            case 2:
                                this.messageShown = false;
                                // After a completed purchase, pendingAction decides whether to
                                // leave the shop; action 1 also clears menuScene.shopRequest.
                                switch (this.pendingAction) {
                                    case 1:
                                        this.host.menuScene.shopRequest = 0;
                                        this.host.state = this.savedScreen;
                                        return;
                                    case 2:
                                    default:
                                        return;
                                    case 3:
                                        this.host.state = this.savedScreen;
                                        return;
                                    case 4:
                                        this.host.state = this.savedScreen;
                                        return;
                                    case 5:
                                        this.host.state = this.savedScreen;
                                        return;
                                }
                            case 3:
                            case 4:
                                // Failures and a full bag close the overlay and return to the item
                                // text, so the user can try again.
                                this.messageShown = false;
                                return;
                            case 5:
                                this.messageShown = false;
                                // A claimed gift returns straight to the list.
                                this.mode = 0;
                                return;
                            case 6:
                                this.messageShown = false;
                                return;
                            default:
                                return;
                        }
                    } else {
                        // Backing out of an item without a message is also steered by the action
                        // that open was given. Action 0 returns to the list; the other non-zero
                        // actions apart from 2 leave the shop.
                        switch (this.pendingAction) {
                            case 0:
                                this.mode = 0;
                                return;
                            case 1:
                                this.host.state = this.savedScreen;
                                return;
                            case 2:
                            default:
                                return;
                            case 3:
                                this.host.state = this.savedScreen;
                                // Action 3 also starts a host transition as it leaves.
                                this.host.startTransition(0, (byte) 3, 6);
                                return;
                            case 4:
                                this.host.state = this.savedScreen;
                                return;
                            case 5:
                                this.host.state = this.savedScreen;
                                // Action 5 also sets mapScene to move to state 1 after a delay of
                                // 10.
                                this.host.mapScene.nextState = 1;
                                this.host.mapScene.delay = 10;
                                return;
                        }
                    }
                default:
                    return;
            }
        }
    }

    /**
     * Open the shop on top of the current screen.
     * action: what to do when the shop is left.
     */
    public final void open(int action) {
        // Always starts in the list. The current host state is saved before it is replaced with
        // 17, so leaving the shop can restore it.
        this.mode = 0;
        this.savedScreen = this.host.state;
        this.host.state = 17;
        // Kept until the shop is left; update reads it on back presses.
        this.pendingAction = (byte) action;
    }

    /** SendCallback bridge: receives the result of an SMS send. */
    @Override
    public final void onConfirm(boolean success) {
        // Success counts one step of the current purchase; failure shows the "send failed"
        // overlay. Either way the overlay text is rebuilt.
        if (success) {
            progressPurchase();
        } else {
            this.state = 3;
        }
        buildMessage();
    }

    /**
     * Per-frame renderer. Mode 0 draws the 5-row item list; mode 1 draws the
     * detail page for itemIndex and, when messageShown, the overlaid message box.
     */
    public final void render() {
        // Clears a 640x360 screen and draws a 30-pixel bar at the top and at the bottom before the
        // HUD.
        this.host.fillRect(14601868, 0, 0, 640, 360);
        this.host.fillRect(6637626, 0, 0, 640, 30);
        this.host.fillRect(6637626, 0, 330, 640, 30);
        this.host.menuScene.drawHud();
        switch (this.mode) {
            case 0:
                this.host.drawOutlinedText("高级商城", 320, 2, 17, 16777215, 0);
                this.host.drawOutlinedText("确定", 205, 358, 36, 16777215, 0);
                this.host.drawOutlinedText("返回", 435, 358, 40, 16777215, 0);
                // The cursor frame uses the same row spacing as the names: row 2 sits at y = 50 +
                // 2 × 22 = 94.
                this.host.drawUiFrame(31, 320, (this.selectedRow * 22) + 50, 20);
                for (int i = 0; i < this.menuItems.length; i++) {
                    this.host.drawOutlinedText(this.itemNames[this.menuItems[i]], 320, (i * 22) + 50, 17, 16777215, 0);
                }
                // totalSpent is capped at 101, so any value above 100 is shown as ">100".
                if (this.totalSpent > 100) {
                    this.host.drawColoredText("已消费>100元", 320, 328, 33, 0);
                } else {
                    this.host.drawColoredText("已消费" + this.totalSpent + "元", 320, 328, 33, 0);
                }
                // The claimed-gift notice is drawn over the list while rewardShown is set.
                if (this.rewardShown) {
                    this.host.drawMenuBox();
                    if (this.messageLines != null) {
                        this.host.drawTextLines(this.messageLines, 320, 132, 17, 0, this.messageLines.length, 0);
                        break;
                    }
                }
                break;
            case 1:
                this.host.drawOutlinedText(this.itemNames[this.itemIndex], 320, 2, 17, 16777215, 0);
                // Draws pageSize lines starting at scrollPos, the same window that update moves.
                this.host.drawTextLines(this.pageTexts[this.itemIndex], 210, 45, 20, this.scrollPos, this.pageSize, 0);
                // The up arrow appears once scrolled, and the down arrow appears while lines
                // remain below the window.
                if (this.scrollPos != 0) {
                    this.host.drawArrow(0, 320, 40, 33);
                }
                if (this.scrollPos < this.pageTexts[this.itemIndex].length - this.pageSize) {
                    this.host.drawArrow(1, 320, 320, 17);
                }
                if (this.messageShown) {
                    this.host.drawMenuBox();
                    switch (this.state) {
                        case 0:
                            if (this.messageLines != null) {
                                this.host.drawTextLines(this.messageLines, 320, 132, 17, 0, this.messageLines.length, 0);
                            }
                            this.host.drawOutlinedText("确定", 205, 358, 36, 16777215, 0);
                            break;
                        // While sending, only the message is drawn and no soft-key labels are
                        // shown, which matches update ignoring both keys in this state.
                        case 1:
                            if (this.messageLines != null) {
                                this.host.drawTextLines(this.messageLines, 320, 132, 17, 0, this.messageLines.length, 0);
                            }
                            return;
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            if (this.messageLines != null) {
                                this.host.drawTextLines(this.messageLines, 320, 132, 17, 0, this.messageLines.length, 0);
                                break;
                            }
                            break;
                        default:
                            return;
                    }
                    this.host.drawOutlinedText("返回", 435, 358, 40, 16777215, 0);
                    return;
                }
                // The left label reads "confirm" on the last page and "next page" before it, using
                // the same bound as update.
                byte lastPage = (byte) (this.pageTexts[this.itemIndex].length - this.pageSize);
                byte maxScroll = lastPage >= 0 ? lastPage : (byte) 0;
                if (this.scrollPos == maxScroll) {
                    this.host.drawOutlinedText("确定", 205, 358, 36, 16777215, 0);
                } else {
                    this.host.drawOutlinedText("下一页", 205, 358, 36, 16777215, 0);
                }
                this.host.drawOutlinedText("返回", 435, 358, 40, 16777215, 0);
                return;
            default:
                return;
        }
    }

    /**
     * Open the shop item detail page for shop-item id i.
     */
    public final void selectItem(int i) {
        // Opens an item's detail page directly. This is the only path shown to ids 2 and 3, which
        // have no list row.
        this.itemIndex = (byte) i;
        this.state = 0;
        this.mode = 1;
        resetScroll();
    }

    /**
     * Load persisted shop state from record store index 1:
     * unlocked, totalSpent, and per-item sentCounts.
     * Creates the record on first run if the record store is empty.
     */
    public final void loadState() {
        this.host.saveStoreB.open();
        // On first run, an empty store gets a one-byte record, which writeState then overwrites as
        // record 1 while the store is still open.
        if (this.host.saveStoreB.recordCount() == 0) {
            byte[] empty = {0};
            this.host.saveStoreB.appendRecord(empty);
            writeState();
        } else {
            // Reads back in writeState's order: unlocked, totalSpent, then one byte per item.
            byte[] bytes = this.host.saveStoreB.readRecord(1);
            ByteArrayInputStream buffer = new ByteArrayInputStream(bytes);
            DataInputStream in = new DataInputStream(buffer);
            try {
                this.unlocked = in.readByte();
                this.totalSpent = in.readByte();
                for (int i = 0; i < this.sentCounts.length; i++) {
                    this.sentCounts[i] = in.readByte();
                }
                in.close();
                buffer.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Closed on both paths, so the next saveProgress can open the store again.
        this.host.saveStoreB.closeStore();
    }

    /**
     * @return true after item 3 has been purchased.
     */
    public final boolean isUnlocked() {
        // Only the value 1 counts. progressPurchase sets it for id 3, or loadState restores it.
        return this.unlocked == 1;
    }
}
