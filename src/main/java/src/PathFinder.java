/*
 * Finds a route between two grid cells for callers that give coordinates as row and column. setMap
 * installs the grid and empties the three lists. findPath then seeds the open list with the start,
 * repeatedly expands the open node with the lowest total, and relaxes its walkable neighbours
 * through relaxNeighbor. It stops when the goal is reached, the open list empties or 500
 * expansions pass. The lists are emptied only by setMap, so each search needs a setMap call before
 * it.
 */
package src;

/**
 * A* over a grid indexed grid[col][row], moving only to the four side neighbours at cost 1 per
 * step. A ListNode's total is its cost so far plus its estimate.
 */
public final class PathFinder {
   /**
    * Holds expanded nodes; a cell found here is never reopened.
    */
   private ObjectList closedList = new ObjectList();
   private ObjectList openList = new ObjectList();
   /**
    * With a value of 1, the coordinate divisions in findPath leave values unchanged.
    */
   private byte tileSize = 1;
   /**
    * Goal column and row, read by heuristic.
    */
   private int goalX;
   private int goalY;
   private byte[][] grid;
   private ObjectList pathList = new ObjectList();
   private int mapCols = 0;
   private int mapRows = 0;
   private byte moveCost = 0;

   /**
    * Manhattan distance to the goal, which never overestimates with unit-cost four-way moves. For
    * example, col 2, row 5 to goal col 4, row 1 gives 2 + 4 = 6.
    */
   private int heuristic(int col, int row) {
      return Math.abs(this.goalX - col) + Math.abs(this.goalY - row);
   }

   /**
    * Cells outside mapCols by mapRows, or with a nonzero grid byte, are blocked.
    */
   private boolean isWalkable(int col, int row) {
      return col >= 0 && col < this.mapCols && row >= 0 && row < this.mapRows && this.grid[col][row] == 0;
   }

   /**
    * Skips cells already closed. An open node is updated only when the new route is strictly
    * cheaper, so ties keep the first parent; otherwise a new node is added.
    */
   private void relaxNeighbor(ListNode current, int col, int row) {
      int newCost = current.costSoFar + 1;
      boolean closed = false;
      int index = 0;

      while(true) {
         if(index < this.closedList.count) {
            if(((ListNode)this.closedList.get(index)).col != col || ((ListNode)this.closedList.get(index)).row != row) {
               index++;
               continue;
            }

            closed = true;
         }

         if(closed) {
            return;
         }

         ListNode existing = null;

         int openIndex;
         for(openIndex = 0; openIndex < this.openList.count; openIndex++) {
            if(((ListNode)this.openList.get(openIndex)).col == col && ((ListNode)this.openList.get(openIndex)).row == row) {
               existing = (ListNode)this.openList.get(openIndex);
               break;
            }
         }

         if(existing != null) {
            if(newCost < existing.costSoFar) {
               existing.parent = current;
               existing.costSoFar = newCost;
               existing.total = existing.estimate + newCost;
            }

            return;
         }

         ListNode node = new ListNode();
         node.parent = current;
         node.costSoFar = newCost;
         node.estimate = this.heuristic(col, row);
         node.total = node.costSoFar + node.estimate;
         node.col = col;
         node.row = row;
         this.openList.add(node);
         return;
      }
   }

   public final void setMap(byte[][] grid, int rows, int cols) {
      this.grid = grid;
      this.mapRows = rows;
      this.mapCols = cols;
      this.closedList.clear();
      this.openList.clear();
      this.pathList.clear();
   }

   // A* search over the grid, limited to 500 expansions; returns {row, col} steps or null
   public final int[][] findPath(int startRow, int startCol, int goalRow, int goalCol) {
      // Stays null unless the goal is reached.
      int[][] path = null;
      this.goalX = goalCol / this.tileSize;
      this.goalY = goalRow / this.tileSize;
      ListNode start = new ListNode();
      start.col = startCol / this.tileSize;
      start.row = startRow / this.tileSize;
      start.costSoFar = 0;
      start.estimate = this.heuristic(start.col, start.row);
      start.total = start.costSoFar + start.estimate;
      this.openList.add(start);
      int iterations = 0;

      while(true) {
         while(iterations < 500) {
            ++iterations;
            int best = 999999999;
            ListNode current = null;

            int index;
            // The strict < keeps the earliest node among equal totals.
            for(index = 0; index < this.openList.count; ++index) {
               if(((ListNode)this.openList.get(index)).total < best) {
                  best = ((ListNode)this.openList.get(index)).total;
                  current = (ListNode)this.openList.get(index);
               }
            }

            if(current == null) {
               break;
            }

            if(current.col == goalCol / this.tileSize && current.row == goalRow / this.tileSize) {
               // Walks parents back toward the start, which is left out because its parent is
               // null; the steps are then reversed so path[0] is the first move and the last entry
               // is the goal. A start on the goal cell yields an empty array, not null. For
               // example, start (0,0) to goal (0,2) on an open row gives {{0,1},{0,2}}.
               for(ListNode node = current; node.parent != null; node = node.parent) {
                  int[] step = new int[]{node.row, node.col};
                  this.pathList.add(step);
               }

               path = new int[this.pathList.count][];

               for(index = 0; index < path.length; ++index) {
                  path[index] = (int[])this.pathList.get(this.pathList.count - index - 1);
               }
               break;
            }

            int col = current.col - 1;
            index = current.row;
            if(this.isWalkable(col, index)) {
               this.relaxNeighbor(current, col, index);
            }

            col = current.col + 1;
            index = current.row;
            if(this.isWalkable(col, index)) {
               this.relaxNeighbor(current, col, index);
            }

            col = current.col;
            index = current.row - 1;
            if(this.isWalkable(col, index)) {
               this.relaxNeighbor(current, col, index);
            }

            col = current.col;
            index = current.row + 1;
            if(this.isWalkable(col, index)) {
               this.relaxNeighbor(current, col, index);
            }

            this.closedList.add(current);

            // Removes current from the open list by shifting later entries down and copying them
            // into an array one shorter.
            for(index = 0; index < this.openList.count; ++index) {
               if(((ListNode)this.openList.get(index)).col == current.col && ((ListNode)this.openList.get(index)).row == current.row) {
                  ObjectList list = this.openList;
                  int shift = index;

                  while(true) {
                     if(shift >= list.count - 1) {
                        --list.count;
                        Object[] shrunk = new Object[list.count];
                        System.arraycopy(list.items, 0, shrunk, 0, list.count);
                        list.items = shrunk;
                        break;
                     }

                     list.items[shift] = list.items[shift + 1];
                     ++shift;
                  }
                  break;
               }
            }
         }

         return path;
      }
   }
}
