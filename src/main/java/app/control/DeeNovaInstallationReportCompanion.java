/*
 * Exposes the single DeeNovaInstallationReportSerializer instance as the serializer for
 * InstallationReport values.
 */
package app.control;

import kotlinx.serialization.KSerializer;

public final class DeeNovaInstallationReportCompanion {
    public final KSerializer serializer() {
        return DeeNovaInstallationReportSerializer.INSTANCE;
    }
}
