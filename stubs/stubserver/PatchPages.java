/*
 * Stand-in server part for the maker's delta-patch service (see StubServer):
 *   GET /security/patch/obit?pkg=&appVerCode=  headers md5_v1 / md5_v2 = digest of the APK the
 *       caller holds -> PatchObitDto (downloadUrl, checkCode = MD5 of the patch, size) when a patch is
 *       held for that package whose old APK has that digest; an empty PatchObitDto otherwise
 *   GET /security/patch/file?pkg=   -> the patch bytes; answers "Range: bytes=a-b" with 206 and
 *       Content-Range
 * Data: patch.properties (by package: the old APK and the new APK the patch goes between, and
 * "damage" to hold a broken patch). The patch is made here from the two APKs, in the layout that
 * app/patch/PatchApplier reads: header "OFbFv2_1", one plan with the old file's ranges (deflated
 * entries marked to be inflated), the new file's ranges (offset and length in the uncompressed new
 * file, offset in the merged APK, deflate parameters to re-deflate with) and a bsdiff delta (jbsdiff)
 * from the uncompressed old file to the uncompressed new file.
 */
package stubserver;

import com.heytap.cdo.security.domain.pellenix.PatchObitDto;

import io.sigpipe.jbsdiff.Diff;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

final class PatchPages {
    private PatchPages() {
    }

    /** the patch held for pkg when the caller's APK digest is the old APK's, else an empty dto */
    static PatchObitDto obit(Properties data, String pkg, String md5v1, String md5v2, String host) throws Exception {
        PatchObitDto dto = new PatchObitDto();
        File oldApk = file(data, pkg + ".old");
        if (oldApk == null || !oldApk.isFile()) {
            return dto;
        }
        boolean match;
        if (!md5v2.isEmpty()) {
            match = md5v2.equals(apk.digest.ParallelFileMd5.hash(oldApk.getAbsolutePath(), 4));
        } else {
            match = !md5v1.isEmpty() && md5v1.equals(apk.digest.MetaInfDigest.getMetaInfMd5(oldApk.getAbsolutePath(), null));
        }
        if (!match) {
            return dto;
        }
        byte[] patch = patch(data, pkg);
        dto.setId(pkg + "-patch");
        dto.setDownloadUrl("https://" + host + "/security/patch/file?pkg=" + java.net.URLEncoder.encode(pkg, "UTF-8"));
        dto.setCheckCode(md5(patch));
        dto.setSize(patch.length);
        return dto;
    }

    /** the patch bytes for pkg, or null when none is held */
    static byte[] patch(Properties data, String pkg) throws Exception {
        File oldApk = file(data, pkg + ".old");
        File newApk = file(data, pkg + ".new");
        if (oldApk == null || newApk == null || !oldApk.isFile() || !newApk.isFile()) {
            return null;
        }
        byte[] patch = make(Files.readAllBytes(oldApk.toPath()), Files.readAllBytes(newApk.toPath()));
        if ("delta".equals(data.getProperty(pkg + ".damage", "").trim())) {
            // the delta is the tail of the patch: spoil its middle
            for (int i = patch.length - 40; i < patch.length - 20 && i > 0; i++) {
                patch[i] ^= 0x5a;
            }
        }
        return patch;
    }

    private static File file(Properties data, String key) {
        String path = data.getProperty(key);
        return path == null ? null : new File(path.trim());
    }

    /** A part of a zip file: a deflated entry's data (inflate = true) or bytes kept as they are. */
    private static final class Part {
        final long offset;
        final long length;
        final boolean inflate;
        byte[] plain; // the inflated bytes when inflate

        Part(long offset, long length, boolean inflate) {
            this.offset = offset;
            this.length = length;
            this.inflate = inflate;
        }
    }

    /** The parts of a zip in file order: each deflated entry's data, and the bytes between them. */
    private static List<Part> parts(byte[] zip) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(zip).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = -1;
        for (int i = zip.length - 22; i >= 0; i--) {
            if (b.getInt(i) == 0x06054b50) {
                eocd = i;
                break;
            }
        }
        if (eocd < 0) {
            throw new IOException("not a zip");
        }
        int count = b.getShort(eocd + 10) & 0xffff;
        int cd = b.getInt(eocd + 16);
        List<long[]> deflated = new ArrayList<>();
        for (int i = 0, p = cd; i < count; i++) {
            int method = b.getShort(p + 10) & 0xffff;
            long compressed = b.getInt(p + 20) & 0xffffffffL;
            int nameLen = b.getShort(p + 28) & 0xffff;
            int extraLen = b.getShort(p + 30) & 0xffff;
            int commentLen = b.getShort(p + 32) & 0xffff;
            long local = b.getInt(p + 42) & 0xffffffffL;
            if (method == 8 && compressed > 0) {
                int lNameLen = b.getShort((int) local + 26) & 0xffff;
                int lExtraLen = b.getShort((int) local + 28) & 0xffff;
                deflated.add(new long[]{local + 30 + lNameLen + lExtraLen, compressed});
            }
            p += 46 + nameLen + extraLen + commentLen;
        }
        deflated.sort((x, y) -> Long.compare(x[0], y[0]));
        List<Part> parts = new ArrayList<>();
        long at = 0;
        for (long[] d : deflated) {
            if (d[0] > at) {
                parts.add(new Part(at, d[0] - at, false));
            }
            Part part = new Part(d[0], d[1], true);
            part.plain = inflate(zip, (int) d[0], (int) d[1]);
            parts.add(part);
            at = d[0] + d[1];
        }
        if (at < zip.length) {
            parts.add(new Part(at, zip.length - at, false));
        }
        return parts;
    }

    private static byte[] inflate(byte[] zip, int offset, int length) throws IOException {
        Inflater inflater = new Inflater(true);
        inflater.setInput(zip, offset, length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IOException("truncated deflate data at " + offset);
                }
                out.write(buf, 0, n);
            }
        } catch (java.util.zip.DataFormatException e) {
            throw new IOException(e);
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }

    private static byte[] deflate(byte[] plain, int level) {
        Deflater deflater = new Deflater(level, true);
        deflater.setInput(plain);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        return out.toByteArray();
    }

    /** the deflate level (1-9) that gives back exactly these compressed bytes, or -1 */
    private static int level(byte[] zip, Part part) {
        byte[] original = Arrays.copyOfRange(zip, (int) part.offset, (int) (part.offset + part.length));
        for (int level : new int[]{6, 9, 1, 2, 3, 4, 5, 7, 8}) {
            if (Arrays.equals(original, deflate(part.plain, level))) {
                return level;
            }
        }
        return -1;
    }

    static byte[] make(byte[] oldZip, byte[] newZip) throws Exception {
        // the old file with its deflated entries inflated, and the ranges that describe it
        ByteArrayOutputStream oldBlob = new ByteArrayOutputStream();
        List<Part> oldParts = parts(oldZip);
        for (Part p : oldParts) {
            if (p.inflate) {
                oldBlob.write(p.plain);
            } else {
                oldBlob.write(oldZip, (int) p.offset, (int) p.length);
            }
        }
        // the new file the same way; an entry only counts as inflated when re-deflating gives it back
        ByteArrayOutputStream newBlob = new ByteArrayOutputStream();
        ByteArrayOutputStream newRanges = new ByteArrayOutputStream();
        DataOutputStream nr = new DataOutputStream(newRanges);
        int newRangeCount = 0;
        for (Part p : parts(newZip)) {
            int level = p.inflate ? level(newZip, p) : -1;
            long blobOffset = newBlob.size();
            if (level > 0) {
                newBlob.write(p.plain);
            } else {
                newBlob.write(newZip, (int) p.offset, (int) p.length);
            }
            nr.writeLong(blobOffset);
            nr.writeLong(newBlob.size() - blobOffset);
            nr.writeLong(p.offset);
            nr.writeByte(level > 0 ? 1 : 0);
            nr.writeByte(level > 0 ? level : 6);
            nr.writeByte(0);
            nr.writeByte(1);
            newRangeCount++;
        }
        ByteArrayOutputStream delta = new ByteArrayOutputStream();
        Diff.diff(oldBlob.toByteArray(), newBlob.toByteArray(), delta);

        ByteArrayOutputStream plan = new ByteArrayOutputStream();
        DataOutputStream pl = new DataOutputStream(plan);
        pl.writeInt(oldParts.size());
        for (Part p : oldParts) {
            pl.writeByte(p.inflate ? 1 : 0);
            pl.writeLong(p.offset);
            pl.writeLong(p.length);
        }
        pl.writeInt(newRangeCount);
        pl.write(newRanges.toByteArray());
        pl.writeByte(0);
        pl.writeLong(delta.size());
        pl.write(delta.toByteArray());
        pl.flush();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write("OFbFv2_1".getBytes(StandardCharsets.US_ASCII));
        o.writeInt(0);
        o.writeLong(oldZip.length);
        o.writeLong(newZip.length);
        long planStart = 56 + 8;
        o.writeLong(planStart + plan.size() - delta.size()); // where the delta starts
        o.writeLong(planStart);                               // where the recompression plan starts
        o.writeLong(oldBlob.size());                          // the uncompressed old file's length
        o.writeInt(1);                                        // one plan
        o.writeLong(plan.size());
        o.write(plan.toByteArray());
        o.flush();
        return out.toByteArray();
    }

    /** the bytes for "Range: bytes=a-b" (a-, a-b) of body: {start, endInclusive}, or null for all */
    static long[] range(String header, long size) {
        if (header == null || !header.startsWith("bytes=")) {
            return null;
        }
        String[] ab = header.substring(6).split("-", -1);
        try {
            long a = Long.parseLong(ab[0].trim());
            long b = ab.length > 1 && !ab[1].trim().isEmpty() ? Long.parseLong(ab[1].trim()) : size - 1;
            b = Math.min(b, size - 1);
            return a <= b ? new long[]{a, b} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String md5(byte[] bytes) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(bytes)) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }
}
