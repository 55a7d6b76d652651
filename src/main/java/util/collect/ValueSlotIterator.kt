package util.collect

/**
 * Iterates over the values stored in the occupied slots of the owner's map,
 * group by group of eight control bytes.
 */
internal fun valueSlotIterator(
    owner: SlotValuesView,
): Iterator<Any?> = iterator {
    val map = owner.parent
    val values = map.values
    val metadata = map.metadata
    // Groups 0 through size − 2 are scanned, and the final metadata word is skipped.
    val lastGroup = metadata.size - 2
    for (group in 0..lastGroup) {
        var slots = metadata[group]
        // Skip groups whose control bytes are all empty or deleted
        if (((slots.inv() shl 7) and slots and -0x7f7f7f7f7f7f7f80L) != -0x7f7f7f7f7f7f7f80L) {
            // The last group holds only seven usable slots
            val slotCount = 8 - ((group - lastGroup).inv() ushr 31)
            for (slot in 0 until slotCount) {
                // A control byte below 0x80 marks an occupied slot
                if ((slots and 0xFFL) < 0x80L) {
                    // Eight slots per group, so group 1 and slot 5 give index 13.
                    val index = (group shl 3) + slot
                    yield(values[index])
                }
                slots = slots shr 8
            }
            // A seven-slot group is the last one, so nothing remains to scan.
            if (slotCount != 8) return@iterator
        }
    }
}
