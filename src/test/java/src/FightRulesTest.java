package src;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The rules that a stage fight rests on, on the first stage of a new game. */
public class FightRulesTest extends GameCase {
    private Battle battle;
    private Fighter hero;
    private Fighter enemy;

    @Before
    public void enterTheFirstStage() {
        battle = newGame();
        hero = battle.player;
        enemy = battle.enemies[0];
    }

    private int hit(int power, boolean critical, boolean ignoreDefense) {
        int before = enemy.curHp[0];
        enemy.takeHit(hero, (short) power, critical, new int[]{0, 0, 0}, ignoreDefense);
        return before - enemy.curHp[0];
    }

    @Test
    public void damageIsPowerLessDefenceAndACriticalAddsHalf() {
        enemy.maxHp[0] = 1000;
        enemy.curHp[0] = 1000;
        enemy.curDef[0] = 20;
        enemy.curDef[1] = 10;
        assertEquals(20, hit(50, false, false));
        assertEquals(30, hit(50, true, false));
        assertEquals(50, hit(50, false, true));
        assertEquals(1, hit(10, false, false));
    }

    @Test
    public void theCriticalChanceIsBothSlotsTogether() {
        hero.setActionAt(0, 0);
        hero.critRate[0] = 0;
        hero.critRate[1] = 100;
        hero.prepareAttack();
        assertTrue(hero.critHit);
        hero.critRate[1] = 0;
        hero.prepareAttack();
        assertFalse(hero.critHit);
        // Power is attack times the move's percent, give or take 5.
        assertEquals(30, hero.attackPower, 5);
    }

    /** The hero strikes with a jab that meets the enemy's body. */
    private void jabAt(Fighter target) {
        target.setOffsets(hero.offsetX - 30, 0, hero.offsetZ);
        hero.setDirection((byte) -1);
        hero.setActionAt(0, 0);
        hero.actionFrame = 1;
        battle.checkAttack(hero);
    }

    @Test
    public void aMoveHitsATargetAsOftenAsItsHitCountAndSparesTheUntouchable() {
        int full = enemy.curHp[0];
        jabAt(enemy);
        assertTrue(enemy.curHp[0] < full);
        assertEquals(0, hero.hitTarget);
        int once = enemy.curHp[0];
        battle.checkAttack(hero);
        assertEquals(once, enemy.curHp[0]);
        enemy.applyBuff((byte) 9);
        jabAt(enemy);
        enemy.buffMask = 0;
        enemy.untouchableTicks = 5;
        jabAt(enemy);
        enemy.untouchableTicks = 0;
        enemy.offsetZ += Battle.DEPTH + 1;
        hero.setActionAt(0, 0);
        hero.actionFrame = 1;
        battle.checkAttack(hero);
        assertEquals(once, enemy.curHp[0]);
    }

    @Test
    public void buffsTakeHoldAndWearOff() {
        hero.applyBuff((byte) 5);
        assertEquals(15, hero.curAtk[1]);
        for (int i = 0; i < battle.buffDurations[5]; i++) {
            hero.tickBuffs();
        }
        assertEquals(0, hero.curAtk[1]);
        assertEquals(0, hero.buffMask);
        enemy.applyBuff((byte) 0);
        int full = enemy.curHp[0];
        for (int i = 0; i < battle.buffDurations[0]; i++) {
            enemy.tickBuffs();
        }
        assertEquals(full - 100, enemy.curHp[0]);
        // Reversed, the right arrow walks the hero left.
        hero.applyBuff((byte) 3);
        game.keyPressed(RIGHT);
        frames(2);
        assertEquals(-1, hero.stanceA);
        game.keyReleased(RIGHT);
        // Sealed, skills are refused without a word.
        frames(2);
        hero.applyBuff((byte) 4);
        tap('1');
        assertEquals(0, hero.state);
        assertEquals(100, hero.curMp[0]);
    }

    /** Beats the enemy with one blow and lets it fall until it is gone. */
    private void beat() {
        enemy.curHp[0] = 1;
        jabAt(enemy);
        for (int i = 0; i < 100 && enemy.lifeState == 1; i++) {
            frames(1);
        }
    }

    private Player2 dropped() {
        for (Player2 item : battle.items) {
            if (item.lifeState == 1) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void dropsFollowTheRollThroughTheDropTable() {
        battle.dropTables[1] = new byte[]{5, 0, 0, 100, -1};
        beat();
        assertEquals(0, dropped().spriteName);
        assertEquals(1, battle.enemiesLeft);
        Player2 item = dropped();
        item.setLifeState(0);
        // Items sold for their value drop as money worth value x (bonuses[14] + 1).
        enemy = battle.enemies[1];
        battle.dropTables[1] = new byte[]{3, 100, -1};
        battle.bonuses[14] = 1;
        beat();
        item = dropped();
        assertEquals(33, item.spriteName);
        assertEquals(100, item.frameCount);
        assertEquals(0, battle.enemiesLeft);
        assertEquals(30, battle.endTimer, 30);
    }

    /** Gives the enemy a move of two rows whose first does what spriteId says. */
    private void teach(int spriteId) {
        byte[] first = enemy.paletteA[0][0].clone();
        first[9] = (byte) spriteId;
        enemy.paletteA = new byte[][][]{{first, enemy.paletteA[0][0]}};
        enemy.setActionAt(0, 0);
    }

    @Test
    public void aSlamThatKillsTheCarriedHeroDownsHim() throws ReflectiveOperationException {
        Field stored = Fighter.class.getDeclaredField("lastDamage");
        stored.setAccessible(true);
        stored.set(hero, hero.curHp[0]);
        teach(15);
        enemy.child = hero;
        enemy.updateAttack();
        assertTrue(hero.isDead());
        assertFalse(game.mapScene.followEnabled);
    }

    @Test
    public void aSummonerWithEveryEnemySlotTakenChangesItsMovesAlone() {
        battle.moveTables = Arrays.copyOf(battle.moveTables, 18);
        battle.attrTables = Arrays.copyOf(battle.attrTables, 18);
        for (Fighter each : battle.enemies) {
            each.lifeState = 1;
        }
        teach(26);
        enemy.animationEnded = true;
        enemy.update2();
        assertSame(battle.sequences[14], enemy.actionSequence);
    }
}
