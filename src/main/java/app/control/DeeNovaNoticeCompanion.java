/*
 * Returns the one shared serializer instance for NoticeAction values.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class DeeNovaNoticeCompanion {
    public final KSerializer serializer() {
        return DeeNovaNoticeSerializer.INSTANCE;
    }
}
