/*
 * Encodes and decodes InstallationReport as a thirteen-element structure: install id, variant,
 * device details, app version, locale, connection state, permission and consent flags, and the
 * last notice id. No element is optional, so serialize writes every field in index order without
 * default checks. deserialize accepts elements in any order, marks each in a bitmask and passes
 * that mask with the values to the InstallationReport constructor. The descriptor,
 * childSerializers, serialize calls and deserialize cases share one index order and must change
 * together.
 */
package app.control;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.UnknownFieldException;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.encoding.CompositeDecoder;
import kotlinx.serialization.encoding.CompositeEncoder;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;
import kotlinx.serialization.internal.BooleanSerializer;
import kotlinx.serialization.internal.GeneratedSerializer;
import kotlinx.serialization.internal.IntSerializer;
import kotlinx.serialization.internal.LongSerializer;
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor;
import kotlinx.serialization.internal.PluginHelperInterfacesKt;
import kotlinx.serialization.internal.StringSerializer;

public final class DeeNovaInstallationReportSerializer implements GeneratedSerializer {

    /**
     * Single shared instance, returned by the companion's serializer method.
     */
    public static final DeeNovaInstallationReportSerializer INSTANCE;
    private static final SerialDescriptor descriptor;

    static {
        // The instance exists before the descriptor because it is passed to the descriptor's
        // constructor.
        DeeNovaInstallationReportSerializer deeNovaInstallationReportSerializer = new DeeNovaInstallationReportSerializer();
        INSTANCE = deeNovaInstallationReportSerializer;
        // All thirteen addElement calls pass false, so every element is required. The names become
        // keys in keyed formats such as JSON.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.lanbeno.core.common.control.DeeNovaInstallationReport", deeNovaInstallationReportSerializer, 13);
        pluginGeneratedSerialDescriptor.addElement("installId", false);
        pluginGeneratedSerialDescriptor.addElement("variant", false);
        pluginGeneratedSerialDescriptor.addElement("manufacturer", false);
        pluginGeneratedSerialDescriptor.addElement("model", false);
        pluginGeneratedSerialDescriptor.addElement("androidRelease", false);
        pluginGeneratedSerialDescriptor.addElement("sdkInt", false);
        pluginGeneratedSerialDescriptor.addElement("appVersionName", false);
        pluginGeneratedSerialDescriptor.addElement("appVersionCode", false);
        pluginGeneratedSerialDescriptor.addElement("locale", false);
        pluginGeneratedSerialDescriptor.addElement("connectionState", false);
        pluginGeneratedSerialDescriptor.addElement("notificationPermission", false);
        pluginGeneratedSerialDescriptor.addElement("telemetryConsent", false);
        pluginGeneratedSerialDescriptor.addElement("lastNoticeId", false);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override  // kotlinx.serialization.KSerializer
    public final SerialDescriptor getDescriptor() {
        return DeeNovaInstallationReportSerializer.descriptor;
    }

    @Override  // kotlinx.serialization.internal.GeneratedSerializer
    public final KSerializer[] childSerializers() {
        // Entry i serializes element i: strings, sdkInt as Int, appVersionCode and lastNoticeId as
        // Long, and the permission and consent flags as Boolean.
        return new KSerializer[]{StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, IntSerializer.INSTANCE, StringSerializer.INSTANCE, LongSerializer.INSTANCE, StringSerializer.INSTANCE, StringSerializer.INSTANCE, BooleanSerializer.INSTANCE, BooleanSerializer.INSTANCE, LongSerializer.INSTANCE};
    }

    @Override  // kotlinx.serialization.SerializationStrategy
    public final void serialize(Encoder encoder, Object value) {
        // The cast comes before the null check, so a null value passes the cast and then fails
        // with NullPointerException.
        InstallationReport installationReport = (InstallationReport)value;
        Intrinsics.checkNotNullParameter(installationReport, "value");
        SerialDescriptor descriptor = DeeNovaInstallationReportSerializer.descriptor;
        // Every element is written unconditionally, with no shouldEncodeElementDefault check, so
        // the output always contains all thirteen elements.
        CompositeEncoder output = encoder.beginStructure(descriptor);
        output.encodeStringElement(descriptor, 0, installationReport.installId);
        output.encodeStringElement(descriptor, 1, installationReport.variant);
        output.encodeStringElement(descriptor, 2, installationReport.manufacturer);
        output.encodeStringElement(descriptor, 3, installationReport.model);
        output.encodeStringElement(descriptor, 4, installationReport.androidRelease);
        output.encodeIntElement(descriptor, 5, installationReport.sdkInt);
        output.encodeStringElement(descriptor, 6, installationReport.appVersionName);
        output.encodeLongElement(descriptor, 7, installationReport.appVersionCode);
        output.encodeStringElement(descriptor, 8, installationReport.locale);
        output.encodeStringElement(descriptor, 9, installationReport.connectionState);
        output.encodeBooleanElement(descriptor, 10, installationReport.notificationPermission);
        output.encodeBooleanElement(descriptor, 11, installationReport.telemetryConsent);
        output.encodeLongElement(descriptor, 12, installationReport.lastNoticeId);
        output.endStructure(descriptor);
    }

    @Override  // kotlinx.serialization.DeserializationStrategy
    public final Object deserialize(Decoder decoder) {
        SerialDescriptor descriptor = DeeNovaInstallationReportSerializer.descriptor;
        CompositeDecoder input = decoder.beginStructure(descriptor);
        // Absent elements leave these locals at 0, false or null. Only the seen mask tells the
        // constructor which elements were actually read.
        int sdkInt = 0;
        boolean notificationPermission = false;
        boolean telemetryConsent = false;
        long appVersionCode = 0L;
        long lastNoticeId = 0L;
        String installId = null;
        String variant = null;
        String manufacturer = null;
        String model = null;
        String androidRelease = null;
        String appVersionName = null;
        String locale = null;
        String connectionState = null;
        boolean flag = true;
        int seen = 0;
        while(flag) {
            int index = input.decodeElementIndex(descriptor);
            switch(index) {
                case -1: {
                    flag = false;
                    break;
                }
                case 0: {
                    installId = input.decodeStringElement(descriptor, 0);
                    // Bits follow 1<<index, so a complete report gives seen 0x1FFF; a report
                    // lacking only lastNoticeId gives 0x0FFF. A repeated element overwrites the
                    // earlier value.
                    seen |= 1;
                    break;
                }
                case 1: {
                    variant = input.decodeStringElement(descriptor, 1);
                    seen |= 2;
                    break;
                }
                case 2: {
                    manufacturer = input.decodeStringElement(descriptor, 2);
                    seen |= 4;
                    break;
                }
                case 3: {
                    model = input.decodeStringElement(descriptor, 3);
                    seen |= 8;
                    break;
                }
                case 4: {
                    androidRelease = input.decodeStringElement(descriptor, 4);
                    seen |= 16;
                    break;
                }
                case 5: {
                    // sdkInt is the only Int element; the other numbers decode as Long.
                    sdkInt = input.decodeIntElement(descriptor, 5);
                    seen |= 0x20;
                    break;
                }
                case 6: {
                    appVersionName = input.decodeStringElement(descriptor, 6);
                    seen |= 0x40;
                    break;
                }
                case 7: {
                    appVersionCode = input.decodeLongElement(descriptor, 7);
                    seen |= 0x80;
                    break;
                }
                case 8: {
                    locale = input.decodeStringElement(descriptor, 8);
                    seen |= 0x100;
                    break;
                }
                case 9: {
                    connectionState = input.decodeStringElement(descriptor, 9);
                    seen |= 0x200;
                    break;
                }
                case 10: {
                    // Indices 10 and 11 are separate boolean elements, notificationPermission and
                    // then telemetryConsent. Swapping these cases without changing the descriptor
                    // would silently exchange the two flags.
                    notificationPermission = input.decodeBooleanElement(descriptor, 10);
                    seen |= 0x400;
                    break;
                }
                case 11: {
                    telemetryConsent = input.decodeBooleanElement(descriptor, 11);
                    seen |= 0x800;
                    break;
                }
                case 12: {
                    lastNoticeId = input.decodeLongElement(descriptor, 12);
                    seen |= 0x1000;
                    break;
                }
                default: {
                    // Any index outside 0 to 12 stops decoding with UnknownFieldException.
                    throw new UnknownFieldException(index);
                }
            }
        }
        // The structure is closed before the report is built, so the whole object is consumed
        // first.
        input.endStructure(descriptor);
        // The mask goes first, followed by the values in descriptor index order.
        return new InstallationReport(seen, installId, variant, manufacturer, model, androidRelease, sdkInt, appVersionName, appVersionCode, locale, connectionState, notificationPermission, telemetryConsent, lastNoticeId);
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return PluginHelperInterfacesKt.EMPTY_SERIALIZER_ARRAY;
    }
}
