/*
 * Checks the shop menu and a save that survives a restart. Purchases send a text message through
 * the messaging stub, whose send always throws, so the real flow ends in a failure message with
 * nothing granted or spent. The paid path is driven directly with selectItem and onConfirm(true).
 * Gifts are gated first by spending and then by bag room, and can be claimed once. A second
 * start() reads the shop record and the save back from the record store.
 */
package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ShopTest extends GameCase {

    /**
     * Reads the shop's private state byte through field().
     */
    private byte shopState() {
        return (byte) field(game.shopMenu, "state");
    }

    private byte spent() {
        return (byte) field(game.shopMenu, "totalSpent");
    }

    @Test
    public void theShopOpensPagesAndRefusesToSellUnpaid() throws InterruptedException {
        start();
        choose(2);
        assertEquals(17, game.state);
        // UP from the first row wraps to row 4.
        tap(UP);
        assertEquals(4, (byte) field(game.shopMenu, "selectedRow"));
        tap(DOWN);
        tap(LEFT_SOFT);
        // Row 0 is item 1; its text fits one page, so the left key asks to confirm.
        assertEquals(1, (byte) field(game.shopMenu, "itemIndex"));
        tap(LEFT_SOFT);
        assertTrue(game.shopMenu.messageShown);
        // The answer comes on the sender's thread while the key's own rebuild may still run.
        assertTrue(await(() -> "$0发送失败。".equals(message())));
        // State 3 follows the failed send, with no money and no spending recorded.
        assertEquals(3, shopState());
        assertEquals(0, game.menuScene.money);
        assertEquals(0, spent());
        // Three right soft taps back out to the title menu (state 1).
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        assertEquals(1, game.state);
    }

    @Test
    public void aPaidAnswerGrantsEachItemOnceAndTheSpendingIsKept() {
        newGame();
        ShopMenu shop = game.shopMenu;
        // Zeroing the hero's HP first lets the heal from a bought item be seen.
        game.roleScene.player.curHp[0] = 0;
        int[] prices = {6, 4, 2, 3};
        for (int item = 0; item < 4; item++) {
            shop.selectItem(item);
            // onConfirm(true) stands for a paid answer. Each item leaves the shop in state 2 with
            // its sent count still 0.
            shop.onConfirm(true);
            assertEquals(2, shopState());
            assertEquals(0, ((byte[]) field(shop, "sentCounts"))[item]);
        }
        assertEquals(150000, game.menuScene.money);
        assertEquals(40, game.menuScene.bag[32]);
        assertEquals(game.roleScene.player.maxHp[0], game.roleScene.player.curHp[0]);
        assertEquals(0x200, game.roleScene.player.buffMask & 0x200);
        assertTrue(shop.isUnlocked());
        // 15 is the sum of the four prices, 6 + 4 + 2 + 3.
        assertEquals(15, spent());
        for (int i = 0; i < 20; i++) {
            shop.selectItem(0);
            shop.onConfirm(true);
        }
        // Twenty more buys of item 0 give 101, not 15 + 20 × 6 = 135, which a byte field could not
        // hold anyway.
        assertEquals(101, spent());
        // The record: unlocked, spent, then each item's count; a restart reads it back.
        game.saveStoreB.open();
        // Record 1 holds nine bytes: unlocked 1, spent 101, then seven item counts, all 0.
        assertArrayEquals(new byte[]{1, 101, 0, 0, 0, 0, 0, 0, 0}, game.saveStoreB.readRecord(1));
        game.saveStoreB.closeStore();
        // The restart reads the record back into a new shop menu.
        start();
        assertEquals(101, spent());
        assertTrue(game.shopMenu.isUnlocked());
    }

    /**
     * Taps the left soft key until a message shows, and never returns if none appears.
     */
    private void confirm() {
        while (!game.shopMenu.messageShown) {
            tap(LEFT_SOFT);
        }
    }

    /**
     * Gives the message's first line, or null while there is no message.
     */
    private String message() {
        String[] lines = (String[]) field(game.shopMenu, "messageLines");
        return lines == null ? null : lines[0];
    }

    @Test
    public void giftsWantSpendingAndRoomAndComeOnce() {
        start();
        choose(2);
        tap(DOWN);
        tap(DOWN);
        // Two rows down is a gift row, and it is refused while spending is too low (state 6).
        tap(LEFT_SOFT);
        confirm();
        assertEquals(6, shopState());
        assertEquals("$0未达到消费金额，不能领取。", message());
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        // Five paid buys of item 0 raise spending past the gift's need.
        for (int i = 0; i < 5; i++) {
            game.shopMenu.selectItem(0);
            game.shopMenu.onConfirm(true);
        }
        // The bundles took seven kinds; thirteen more fill the bag's twenty places.
        MenuScene bag = game.menuScene;
        for (int kind = 0; kind < 13; kind++) {
            bag.addItems(new byte[]{(byte) kind, 1});
        }
        // With all twenty places taken, a new kind has no room.
        assertFalse(bag.hasRoomFor(new byte[]{19, 1}));
        // A kind already in the bag still has room for 98 more, but not 99.
        assertTrue(bag.hasRoomFor(new byte[]{0, 98}));
        assertFalse(bag.hasRoomFor(new byte[]{0, 99}));
        game.shopMenu.selectItem(0);
        confirm();
        // State 4 is the refusal for a full bag.
        assertEquals(4, shopState());
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        tap(LEFT_SOFT);
        confirm();
        assertEquals(4, shopState());
        assertEquals("$0道具包位不足。", message());
        tap(RIGHT_SOFT);
        // Emptying the thirteen added kinds frees places, so the same gift can go through.
        for (int kind = 0; kind < 13; kind++) {
            bag.bag[kind] = 0;
        }
        tap(LEFT_SOFT);
        assertEquals(5, shopState());
        // The claim puts 20 of kind 19 in the bag and records the gift as claimed.
        assertEquals(20, bag.bag[19]);
        assertEquals(1, game.shopMenu.giftClaimed4);
        tap(RIGHT_SOFT);
        tap(LEFT_SOFT);
        // Asking again gets the already-claimed message, and mode returns to 0.
        assertEquals("$0已领取该礼包。", message());
        assertEquals(0, (byte) field(game.shopMenu, "mode"));
    }

    @Test
    public void aSavedGameContinuesAfterARestart() {
        Battle battle = newGame();
        // Each living enemy is brought to 1 HP and then hit for 50, which ends the fight.
        for (Fighter enemy : battle.enemies) {
            if (enemy.lifeState == 1) {
                enemy.curHp[0] = 1;
                enemy.takeHit(battle.player, (short) 50, false, new int[]{0, 0, 0}, false);
            }
        }
        game.menuScene.addMoney(321);
        // Waits up to 200 frames for state 3, which follows the fight.
        for (int i = 0; i < 200 && game.state != 3; i++) {
            frames(1);
        }
        frames(8);
        int money = game.menuScene.money;
        start();
        // The restarted menu sees saved progress, so choose(0) below picks the continue entry.
        assertEquals(1, game.menu.savedProgress);
        choose(0);
        frames(12);
        assertEquals(3, game.state);
        assertEquals(money, game.menuScene.money);
        // After continuing, money, a record entry, progress and the avatar's position all match
        // what was reached before the restart.
        assertEquals(2, game.menuScene.records[1][1]);
        assertEquals(1, game.progress);
        assertEquals(96, game.roleScene.avatar.offsetX);
        assertEquals(256, game.roleScene.avatar.offsetZ);
    }

    @Test
    public void theShopOpensFromPlayAndLeavesBackThere() {
        newGame();
        // In play, the left soft key opens the shop (state 17) and the right soft key closes it
        // again (state 4).
        tap(LEFT_SOFT);
        assertEquals(17, game.state);
        tap(RIGHT_SOFT);
        assertEquals(4, game.state);
        game.startTransition(0, (byte) 3, 6);
        frames(12);
        // Opened from state 3, the shop marks shopRequest as 1.
        tap(LEFT_SOFT);
        assertEquals(1, game.menuScene.shopRequest);
        game.shopMenu.selectItem(1);
        game.shopMenu.onConfirm(true);
        // The message is marked as shown, and the right soft key then leaves to state 3 with
        // shopRequest cleared.
        game.shopMenu.messageShown = true;
        tap(RIGHT_SOFT);
        assertEquals(3, game.state);
        assertEquals(0, game.menuScene.shopRequest);
    }
}
