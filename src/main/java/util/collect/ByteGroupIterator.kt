package util.collect

import util.sequence.SlotCursor

/**
 * Iterates over the occupied slots of the owner's set, group by group of eight control bytes,
 * recording each slot in [cursor] before yielding the element stored there.
 */
internal fun byteGroupIterator(
    owner: SlotSetView,
    cursor: SlotCursor,
): Iterator<Any?> = iterator {
    val metadata = owner.parent.metadata
    // lastGroup is the final group visited. The last metadata word is never scanned.
    val lastGroup = metadata.size - 2
    for (group in 0..lastGroup) {
        var slots = metadata[group]
        // Skip groups whose control bytes are all empty or deleted
        if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
            // The last group holds only seven usable slots
            val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
            // For the last group, (0).inv() ushr 31 = 1, giving 7 slots. Earlier groups give 0, so
            // 8.
            for (slot in 0 until slotCount) {
                // A control byte below 0x80 marks an occupied slot
                if ((slots and 0xFFL) < 0x80L) {
                    // For example, group 2 and slot 3 give index 19.
                    val index = (group shl 3) + slot
                    cursor.current = index
                    yield(owner.parent.elements[index])
                }
                slots = slots shr 8
            }
            // Only the last group has seven slots, so iteration ends there.
            if (slotCount != 8) return@iterator
        }
    }
}
