/*
 * Part of the cloud stand-in (not part of the app): what the vendor web servers named in
 * firmware/FirmwareManager and the firmware and manual lists publish, and the files behind it,
 * which the stand-in makes in its data folder the first time they are asked for:
 *
 *   firmware/<model>/<localId>/<model>_<localId>_<version>.zip   a firmware zip (firmware.bin, version.txt
 *                                                                "<model> <localId> <version>"), stored entries
 *   driveinfo/<localId>/<version>/smartguidepoint.dx2            safe-drive data, version in bytes 4-6
 *   manual/<model>_<language>.pdf                                 a one-page PDF manual
 *
 * Model names are those of res/values/arrays.xml (support_models for firmware, manual_models for
 * manuals), local ids those of assets/countries.json.
 */
package stub.cloud;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class VendorFiles {

    /** res/values/arrays.xml support_models */
    static final String[] SUPPORT_MODELS = {"F750", "F770", "IB01", "X350", "F800", "F800PRO", "FA200", "F200", "F3000",
            "F200PRO", "DVR-F800PRO", "DVR-F200", "DVR-C440", "Q800PRO", "QA100", "DC-H1-FG", "DC-M1-FG", "BLACK_M1G",
            "U1000", "T700", "QUANTUM_4K", "EM1", "M1", "M3", "DR-SFT2", "T700QT5ESI", "STEALTH", "DVR-C310", "DVR-C320",
            "BLADE", "F790", "T700QT5JSM", "DR1-F", "DR2-F", "T1000", "DR-S2-VW", "DR-S5-VW", "DR-S3-VW", "DR-SJP4",
            "DR-SFT4", "DR-SAR4", "DR-SAB4", "DR-SPG4", "DR-SCT4", "DR-SDS4", "PDR800FR", "DRS-BY1"};
    /** res/values/arrays.xml manual_models */
    static final String[] MANUAL_MODELS = {"F750", "F770", "IB01", "X350", "F800", "F800PRO", "FA200", "F200", "F3000",
            "F200PRO", "DVR-F800PRO", "DVR-F200", "DVR-C440", "Q800PRO", "QA100", "DC-H1-FG", "DC-M1-FG", "BLACK_M1G",
            "U1000", "T700", "QUANTUM-4K", "EM1", "M1", "M3", "DR-SFT2", "T700QT5ESI", "STEALTH", "DVR-C310", "DVR-C320",
            "BLADE", "F790", "T700QT5JSM", "DR1-F", "DR2-F", "T1000", "DR-S2-VW", "DR-S5-VW", "DR-S3-VW", "DR-SJP4",
            "DR-SFT4", "DR-SAR4", "DR-SAB4", "DR-SPG4", "DR-SCT4", "DR-SDS4", "PDR800FR", "DRS-BY1"};
    /** assets/countries.json localId */
    static final String[] LOCAL_IDS = {"0", "1", "2", "3", "4", "5", "6", "7"};
    static final String[] LANGUAGES = {"English", "Korean"};

    private final Path dir;
    /** "<model>|<localId>" to the published firmware version */
    private final Map<String, String> firmware = new LinkedHashMap<>();
    /** localId to the published safe-drive data version */
    private final Map<String, String> safeDrive = new LinkedHashMap<>();

    VendorFiles(Path dir) {
        this.dir = dir;
        // Listed by local id, so each model's entries are spread over the list.
        for (String id : LOCAL_IDS) {
            for (String model : SUPPORT_MODELS) firmware.put(model + "|" + id, "1.03.00");
        }
        for (String id : LOCAL_IDS) safeDrive.put(id, "1.01.00");
    }

    /** The vendor releases a firmware version for a model and local id. */
    public synchronized void publishFirmware(String model, String localId, String version) {
        firmware.put(model + "|" + localId, version);
    }

    /** The vendor releases a safe-drive data version for a local id. */
    public synchronized void publishSafeDrive(String localId, String version) {
        safeDrive.put(localId, version);
    }

    /** The published model name for the app's name of it (AmbaModel.toString turns _ into -). */
    synchronized String firmwareModel(String name) {
        for (String model : SUPPORT_MODELS) {
            if (model.replace('_', '-').equals(name.replace('_', '-'))) return model;
        }
        return null;
    }

    synchronized String firmwareVersion(String model, String localId) {
        return firmware.get(model + "|" + localId);
    }

    synchronized String safeDriveVersion(String localId) {
        return safeDrive.get(localId);
    }

    /** Published (model, localId, version) triples, grouped by model. */
    synchronized List<String[]> firmwareList() {
        List<String[]> list = new ArrayList<>();
        for (Map.Entry<String, String> e : firmware.entrySet()) {
            String[] k = e.getKey().split("\\|");
            list.add(new String[] {k[0], k[1], e.getValue()});
        }
        return list;
    }

    static String firmwareFileName(String model, String localId, String version) {
        return model + "_" + localId + "_" + version + ".zip";
    }

    /** The zip of a published firmware; null when the name is not the published one. */
    synchronized Path firmwareZip(String model, String localId, String fileName) throws IOException {
        String version = firmware.get(model + "|" + localId);
        if (version == null || !fileName.equals(firmwareFileName(model, localId, version))) return null;
        Path file = dir.resolve("firmware").resolve(model).resolve(localId).resolve(fileName);
        if (!Files.exists(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                String header = model + " " + localId + " " + version + "\n";
                ByteArrayOutputStream bin = new ByteArrayOutputStream();
                bin.write(header.getBytes(StandardCharsets.US_ASCII));
                bin.write(filler(header, 256 * 1024));
                putStored(zip, "firmware.bin", bin.toByteArray());
                putStored(zip, "version.txt", header.getBytes(StandardCharsets.US_ASCII));
            }
            write(file, bytes.toByteArray());
        }
        return file;
    }

    /**
     * A stored entry with its size and CRC set before it is written, so that its local header
     * carries them (no data descriptor after the data), as the vendor's zips have them.
     */
    private static void putStored(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        entry.setCompressedSize(data.length);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    /** The safe-drive data of a local id in its published version; null for an unknown id. */
    synchronized Path safeDriveFile(String localId) throws IOException {
        String version = safeDrive.get(localId);
        if (version == null) return null;
        Path file = dir.resolve("driveinfo").resolve(localId).resolve(version).resolve("smartguidepoint.dx2");
        if (!Files.exists(file)) {
            String[] v = version.split("\\.");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bytes.write("DX2".getBytes(StandardCharsets.US_ASCII));
            bytes.write(Integer.parseInt(localId));
            for (String part : v) bytes.write(Integer.parseInt(part));
            bytes.write(filler("dx2 " + localId + " " + version, 64 * 1024));
            write(file, bytes.toByteArray());
        }
        return file;
    }

    static String manualFileName(String model, String language) {
        return model + "_" + language + ".pdf";
    }

    /** A manual PDF; null for a model or language not published. */
    synchronized Path manual(String fileName) throws IOException {
        for (String model : MANUAL_MODELS) {
            for (String language : LANGUAGES) {
                if (!manualFileName(model, language).equals(fileName)) continue;
                Path file = dir.resolve("manual").resolve(fileName);
                if (!Files.exists(file)) write(file, pdf(model + " user manual (" + language + ")"));
                return file;
            }
        }
        return null;
    }

    /** A one-page PDF showing one line of text, with a correct cross-reference table. */
    static byte[] pdf(String text) {
        String content = "BT /F1 18 Tf 72 720 Td (" + text.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)") + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sb = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int k = 0; k < objects.length; k++) {
            offsets[k] = sb.length();
            sb.append(k + 1).append(" 0 obj\n").append(objects[k]).append("\nendobj\n");
        }
        int xref = sb.length();
        sb.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int off : offsets) sb.append(String.format("%010d 00000 n \n", off));
        sb.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] filler(String seed, int size) {
        byte[] b = new byte[size];
        int h = seed.hashCode();
        for (int k = 0; k < size; k++) {
            h = h * 1103515245 + 12345;
            b[k] = (byte) (h >>> 16);
        }
        return b;
    }

    private static void write(Path file, byte[] bytes) throws IOException {
        Files.createDirectories(file.getParent());
        Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            out.write(bytes);
        }
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }
}
