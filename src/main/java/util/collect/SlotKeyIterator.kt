package util.collect

import util.sequence.SlotCursor

/**
 * Walks the linked slots of the owner's set starting at its head, recording each slot
 * in [cursor] before yielding the element stored there.
 */
internal fun slotKeyIterator(
    owner: OrderedSetView,
    cursor: SlotCursor,
): Iterator<Any?> = iterator {
    val nodes = owner.parent.nodes
    var index = owner.parent.head
    // Int.MAX_VALUE marks the end of the slot chain
    while (index != Int.MAX_VALUE) {
        // The next index sits in bits 31–61 of the node. It is read before yielding, and
        // 0x7fffffff there equals Int.MAX_VALUE.
        val next = ((nodes[index] shr 31) and 0x7fffffffL).toInt()
        cursor.current = index
        yield(owner.parent.elements[index])
        index = next
    }
}
