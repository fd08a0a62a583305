package src;

/**
 * Holds fields only; nodes chain through parent.
 */
final class ListNode {
   int row;
   ListNode parent;
   int total;
   int estimate;
   int col;
   int costSoFar;
}
