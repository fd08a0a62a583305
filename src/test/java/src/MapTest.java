package src;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapTest extends GameCase {
    private PlayerSprite hero;

    /** Arrives on the map as a cleared stage does, at the way into stage 0 (cell 3, 8). */
    private Battle arrive() {
        start();
        game.startTransition(0, (byte) 3, 6);
        frames(12);
        hero = game.roleScene.avatar;
        return game.roleScene;
    }

    private void walk(int key, int frames) {
        game.keyPressed(key);
        frames(frames);
        game.keyReleased(key);
        frames(1);
    }

    @Test
    public void theHeroWalksIsStoppedAndGoesIntoAStageAndBack() {
        Battle battle = arrive();
        assertEquals(3, game.state);
        walk(RIGHT, 8);
        assertEquals(128, hero.offsetX);
        walk(UP, 8);
        walk(LEFT, 40);
        assertEquals(32, hero.offsetX);
        assertEquals(2, hero.facing);
        WalkState npc = battle.npcs[0];
        npc.setOffsets(hero.offsetX, 0, hero.offsetZ + 32);
        walk(DOWN, 4);
        assertEquals(224, hero.offsetZ);
        assertEquals(1, hero.facing);
        assertTrue(npc.timer > 0);
        // 5 walks the way to the next stage; stepping into it leads in.
        game.progress = 1;
        tap(FIRE);
        for (int i = 0; i < 300 && game.state == 3; i++) {
            frames(1);
        }
        frames(8);
        assertEquals(4, game.state);
        assertEquals(1, game.mapScene.tileIndex);
        for (Fighter enemy : battle.enemies) {
            if (enemy.lifeState == 1) {
                enemy.curHp[0] = 1;
                enemy.takeHit(battle.player, (short) 50, false, new int[]{0, 0, 0}, false);
            }
        }
        for (int i = 0; i < 200 && game.state == 4; i++) {
            frames(1);
        }
        // Stage 1 is the last free one: the way on is offered, and declined the hero goes back.
        assertEquals(17, game.state);
        assertEquals(3, (byte) field(game.shopMenu, "itemIndex"));
        tap(RIGHT_SOFT);
        frames(12);
        assertEquals(3, game.state);
        assertEquals(14 * 32, hero.offsetX);
        assertEquals(4 * 32, hero.offsetZ);
        assertEquals(hero.offsetX - 320, game.camera.screenX);
    }

    @Test
    public void theGateHoldsUntilTheWayOnIsBoughtAndPeopleKeepToTheFloor() {
        Battle battle = arrive();
        hero.setOffsets(19 * 32, 0, 8 * 32);
        walk(RIGHT, 2);
        assertEquals(19 * 32, hero.offsetX);
        assertEquals(17, game.state);
        assertEquals(3, (byte) field(game.shopMenu, "itemIndex"));
        tap(RIGHT_SOFT);
        assertEquals(3, game.state);
        assertEquals(1, game.mapScene.nextState);
        frames(10);
        assertEquals(0, game.mapScene.delay);
        game.shopMenu.selectItem(3);
        game.shopMenu.onConfirm(true);
        walk(RIGHT, 8);
        assertEquals(20 * 32, hero.offsetX);
        // A person walking into a wall or into the hero stays where he was.
        WalkState npc = battle.npcs[0];
        npc.setOffsets(32, 0, 32);
        npc.setState((byte) 1, (byte) -1, (byte) 0);
        npc.counter = -100;
        frames(3);
        assertEquals(32, npc.offsetX);
        hero.setOffsets(64, 0, 32);
        npc.setState((byte) 1, (byte) 1, (byte) 0);
        frames(3);
        assertEquals(32, npc.offsetX);
    }

    @Test
    public void pathFinderTakesTheShortestWayOrNone() {
        PathFinder finder = new PathFinder();
        // grid[col][row]; a wall down column 2 but for its last row.
        byte[][] grid = new byte[5][4];
        for (int row = 0; row < 3; row++) {
            grid[2][row] = 1;
        }
        finder.setMap(grid, 4, 5);
        int[][] way = finder.findPath(0, 0, 0, 4);
        assertEquals(10, way.length);
        assertArrayEquals(new int[]{3, 2}, way[4]);
        assertArrayEquals(new int[]{0, 4}, way[9]);
        grid[2][3] = 1;
        finder.setMap(grid, 4, 5);
        assertNull(finder.findPath(0, 0, 0, 4));
        finder.setMap(grid, 4, 5);
        assertEquals(0, finder.findPath(1, 1, 1, 1).length);
        // A cell on the open list, met again by a shorter way, takes that way.
        byte[][] bends = new byte[3][5];
        bends[1][1] = 1;
        bends[1][3] = 1;
        bends[2][3] = 1;
        finder.setMap(bends, 5, 3);
        assertEquals(7, finder.findPath(0, 1, 4, 2).length);
        // The search gives up after 500 cells, though a way exists.
        byte[][] wide = new byte[40][40];
        for (int row = 0; row < 39; row++) {
            wide[20][row] = 1;
        }
        finder.setMap(wide, 40, 40);
        assertNull(finder.findPath(0, 19, 0, 21));
    }
}
