package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FightTest extends GameCase {
    private int held;

    /** Holds the arrow that brings the hero beside target; true once he is there, facing it. */
    private boolean closeIn(Sprite target) {
        Fighter hero = game.roleScene.player;
        int dx = target.offsetX - hero.offsetX;
        int dz = target.offsetZ - hero.offsetZ;
        int key = Math.abs(dz) > 4 ? (dz < 0 ? UP : DOWN) : Math.abs(dx) > 36 ? (dx < 0 ? LEFT : RIGHT)
                : Math.abs(dx) < 24 ? (dx < 0 ? RIGHT : LEFT) : (dx < 0) != (hero.direction < 0) ? (dx < 0 ? LEFT : RIGHT) : 0;
        if (key != held) {
            if (held != 0) {
                game.keyReleased(held);
            }
            if (key != 0) {
                game.keyPressed(key);
            }
            held = key;
        }
        return key == 0;
    }

    /** Walks up to target and strikes it until done, at most frames frames. */
    private void fight(Sprite target, java.util.function.BooleanSupplier done, int frames) {
        for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
            if (closeIn(target) && game.roleScene.player.state != 5) {
                tap(FIRE);
            } else {
                frames(1);
            }
        }
        closeIn(game.roleScene.player);
    }

    @Test
    public void aNewGameStageIsFoughtToItsEnd() {
        Battle battle = newGame();
        assertEquals(4, game.state);
        AttackState chest = battle.props[0];
        fight(chest, () -> chest.state == 4, 600);
        frames(20);
        assertEquals(0, chest.lifeState);
        assertEquals(1, game.mapScene.chestsOpened[0]);
        for (Player2 item : battle.items) {
            if (item.lifeState == 1) {
                fight(item, () -> item.lifeState == 0, 200);
            }
        }
        assertEquals(2, game.menuScene.bag[26]);
        for (Fighter enemy : battle.enemies) {
            fight(enemy, () -> enemy.lifeState == 0, 1500);
        }
        assertEquals(0, battle.enemiesLeft);
        assertEquals(2, game.menuScene.records[1][1]);
        assertEquals(2, game.menuScene.stats[10]);
        frames(40);
        assertEquals(3, game.state);
        assertEquals(1, game.progress);
    }

    @Test
    public void skillsCostMpAndSayWhenItIsShort() {
        Battle battle = newGame();
        Fighter hero = battle.player;
        tap('1');
        assertEquals(5, hero.state);
        assertEquals(80, hero.curMp[0]);
        frames(4);
        boolean wave = false;
        for (Player2 effect : battle.effects) {
            wave |= effect.lifeState == 1 && effect.state == 5 && effect.parent == hero;
        }
        assertTrue(wave);
        frames(30);
        tap('3');
        frames(3);
        assertEquals(50, hero.curMp[0]);
        assertEquals(0x20, hero.buffMask & 0x20);
        assertEquals(15, hero.curAtk[1]);
        frames(30);
        hero.curMp[0] = 10;
        tap('0');
        assertEquals(0, hero.state);
        assertEquals(10, hero.curMp[0]);
        Object[] popups = (Object[]) field(hero, "popups");
        assertEquals("内力不足", field(popups[0], "label"));
    }

    @Test
    public void fireDuringAnAttackChainsTheNextMove() {
        Fighter hero = newGame().player;
        tap(FIRE);
        assertEquals(0, hero.mirrorMode);
        tap(FIRE);
        frames(10);
        assertEquals(1, hero.mirrorMode);
        frames(10);
        assertEquals(0, hero.state);
    }

    @Test
    public void theHerosDefeatOffersTheReviveAndUnpaidTheGameEnds() throws InterruptedException {
        Battle battle = newGame();
        battle.player.curHp[0] = 1;
        battle.player.takeHit(battle.enemies[0], (short) 50, false, new int[]{0, 0, 0}, false);
        assertTrue(await(() -> game.state == 6));
        tap(LEFT_SOFT);
        assertEquals(17, game.state);
        while (!game.shopMenu.messageShown) {
            tap(LEFT_SOFT);
        }
        assertTrue(await(() -> (byte) field(game.shopMenu, "state") == 3));
        assertEquals(0, battle.player.curHp[0]);
        tap(RIGHT_SOFT);
        tap(RIGHT_SOFT);
        assertEquals(6, game.state);
        tap(RIGHT_SOFT);
        frames(12);
        assertEquals(1, game.state);
    }
}
