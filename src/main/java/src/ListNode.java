package src;

/**
 * Holds fields only; nodes chain through next.
 */
final class ListNode {
   int cost;
   ListNode next;
   int depth;
   int itemCount;
   int state;
   int cursor;
}
