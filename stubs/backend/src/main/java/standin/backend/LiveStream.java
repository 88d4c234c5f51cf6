// Backend stand-in: what the live server serves for a room on air: an HLS live playlist (a sliding window, no
// end tag) whose MPEG-TS segments are remuxed here from the stand-in's clip (standin/static/media/video1.mp4,
// H.264): the MP4's sample tables give the access units, which go out in Annex-B form, one PES each, in 188-byte
// TS packets after a PAT and PMT (the clip has no B-frames: PTS = DTS, no ctts). A segment starts at each keyframe
// of the clip, and the clip loops.
package standin.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

final class LiveStream {
    /** Segments in the playlist. */
    static final int WINDOW = 5;
    private static final int PMT_PID = 0x1000, VIDEO_PID = 0x100;

    private record Sample(long dts, boolean sync, byte[] data) {}

    private final List<Sample> samples = new ArrayList<>();
    private final List<Integer> starts = new ArrayList<>();
    private long clipDuration;
    private final long epoch = System.nanoTime();

    LiveStream(String clip) {
        try (InputStream in = LiveStream.class.getClassLoader().getResourceAsStream(clip)) {
            if (in == null) throw new IllegalStateException("no clip " + clip);
            read(ByteBuffer.wrap(in.readAllBytes()));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < samples.size(); i++) if (samples.get(i).sync) starts.add(i);
    }

    // ---- the MP4 ----

    /** The contents of the child boxes of that type, in order. */
    private static List<ByteBuffer> children(ByteBuffer parent, String type) {
        List<ByteBuffer> found = new ArrayList<>();
        ByteBuffer b = parent.duplicate();
        while (b.remaining() >= 8) {
            int start = b.position();
            long size = b.getInt() & 0xFFFFFFFFL;
            String t = new String(new byte[] {b.get(), b.get(), b.get(), b.get()}, StandardCharsets.ISO_8859_1);
            int header = 8;
            if (size == 1) {
                size = b.getLong();
                header = 16;
            } else if (size == 0) {
                size = b.limit() - start;
            }
            if (t.equals(type)) found.add(b.slice(start + header, (int) size - header));
            b.position(start + (int) size);
        }
        return found;
    }

    private static ByteBuffer child(ByteBuffer parent, String type) {
        List<ByteBuffer> found = children(parent, type);
        return found.isEmpty() ? null : found.get(0);
    }

    private void read(ByteBuffer file) {
        ByteBuffer mdia = null;
        for (ByteBuffer trak : children(child(file, "moov"), "trak")) {
            ByteBuffer m = child(trak, "mdia");
            if (mdia == null && child(m, "hdlr").getInt(8) == 0x76696465) mdia = m; // 'vide'
        }
        if (mdia == null) throw new IllegalStateException("no video track");
        ByteBuffer mdhd = child(mdia, "mdhd");
        long timescale = mdhd.getInt(mdhd.get(0) == 1 ? 20 : 12);
        ByteBuffer stbl = child(child(mdia, "minf"), "stbl");

        // stsd: the avc1 entry (78 bytes of fields) holds avcC with the length size, SPS and PPS
        ByteBuffer avc1 = child(child(stbl, "stsd").position(8), "avc1");
        ByteBuffer avcC = avc1 == null ? null : child(avc1.position(78), "avcC");
        if (avcC == null) throw new IllegalStateException("not H.264");
        int lengthSize = (avcC.get(4) & 3) + 1;
        ByteArrayOutputStream ps = new ByteArrayOutputStream();
        avcC.position(5);
        for (int set = 0; set < 2; set++) {
            int n = avcC.get() & (set == 0 ? 0x1F : 0xFF);
            for (int i = 0; i < n; i++) {
                byte[] nal = new byte[avcC.getShort() & 0xFFFF];
                avcC.get(nal);
                ps.writeBytes(new byte[] {0, 0, 0, 1});
                ps.writeBytes(nal);
            }
        }
        byte[] parameterSets = ps.toByteArray();

        ByteBuffer stsz = child(stbl, "stsz");
        int count = stsz.getInt(8), fixed = stsz.getInt(4);
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) sizes[i] = fixed != 0 ? fixed : stsz.getInt(12 + 4 * i);

        long[] dts = new long[count + 1];
        ByteBuffer stts = child(stbl, "stts");
        for (int e = 0, i = 0; e < stts.getInt(4); e++) {
            int n = stts.getInt(8 + 8 * e), delta = stts.getInt(12 + 8 * e);
            for (int k = 0; k < n && i < count; k++, i++) dts[i + 1] = dts[i] + delta;
        }
        clipDuration = dts[count] * 90000 / timescale;

        boolean[] sync = new boolean[count];
        ByteBuffer stss = child(stbl, "stss");
        if (stss == null) Arrays.fill(sync, true);
        else for (int e = 0; e < stss.getInt(4); e++) sync[stss.getInt(8 + 4 * e) - 1] = true;

        ByteBuffer stco = child(stbl, "stco"), co64 = child(stbl, "co64");
        int chunks = (stco != null ? stco : co64).getInt(4);
        ByteBuffer stsc = child(stbl, "stsc");
        int entries = stsc.getInt(4);
        for (int c = 0, e = 0, i = 0; c < chunks; c++) {
            while (e + 1 < entries && stsc.getInt(8 + 12 * (e + 1)) <= c + 1) e++;
            long offset = stco != null ? stco.getInt(8 + 4 * c) & 0xFFFFFFFFL : co64.getLong(8 + 8 * c);
            for (int k = 0; k < stsc.getInt(12 + 12 * e) && i < count; k++, i++) {
                // length-prefixed NAL units → Annex-B: an AUD, then the SPS/PPS before a keyframe
                ByteArrayOutputStream au = new ByteArrayOutputStream();
                au.writeBytes(new byte[] {0, 0, 0, 1, 9, (byte) 0xF0});
                if (sync[i]) au.writeBytes(parameterSets);
                for (int p = (int) offset; p < offset + sizes[i]; ) {
                    int len = 0;
                    for (int j = 0; j < lengthSize; j++) len = len << 8 | file.get(p++) & 0xFF;
                    au.writeBytes(new byte[] {0, 0, 0, 1});
                    au.write(file.array(), file.arrayOffset() + p, len);
                    p += len;
                }
                samples.add(new Sample(dts[i] * 90000 / timescale, sync[i], au.toByteArray()));
                offset += sizes[i];
            }
        }
    }

    // ---- the live timeline ----

    private long start(long n) {
        int parts = starts.size();
        return n / parts * clipDuration + samples.get(starts.get((int) (n % parts))).dts;
    }

    private long end(long n) {
        return n % starts.size() == starts.size() - 1 ? (n / starts.size() + 1) * clipDuration : start(n + 1);
    }

    /** Segments finished so far: the stream counts as on air for WINDOW clips before the stand-in started. */
    long finished() {
        long now = (System.nanoTime() - epoch) / 1_000_000 * 90 + WINDOW * clipDuration;
        long n = now / clipDuration * starts.size();
        while (end(n) <= now) n++;
        return n;
    }

    /** The live playlist of a stream: the last WINDOW finished segments, named <stream>-<n>.ts. */
    String playlist(String stream) {
        long last = finished(), first = last - WINDOW;
        long target = 0;
        for (long n = first; n < last; n++) target = Math.max(target, (end(n) - start(n) + 89_999) / 90_000);
        StringBuilder m = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + target
                + "\n#EXT-X-MEDIA-SEQUENCE:" + first + "\n");
        for (long n = first; n < last; n++) {
            m.append(String.format(Locale.ROOT, "#EXTINF:%.3f,\n%s-%d.ts\n", (end(n) - start(n)) / 90000.0, stream, n));
        }
        return m.toString();
    }

    // ---- MPEG-TS ----

    /** Segment n: PAT, PMT, then each access unit from keyframe n's to the next keyframe, timed on the loop. */
    byte[] segment(long n) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int[] cc = new int[3];
        psi(out, 0, new byte[] {0, 0x00, (byte) 0xB0, 13, 0, 1, (byte) 0xC1, 0, 0,
                0, 1, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}, cc, 0);
        psi(out, PMT_PID, new byte[] {0, 0x02, (byte) 0xB0, 18, 0, 1, (byte) 0xC1, 0, 0,
                (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0,
                0x1B, (byte) (0xE0 | VIDEO_PID >> 8), (byte) VIDEO_PID, (byte) 0xF0, 0}, cc, 1);
        int first = starts.get((int) (n % starts.size()));
        int last = n % starts.size() == starts.size() - 1 ? samples.size() : starts.get((int) (n % starts.size()) + 1);
        long loop = n / starts.size() * clipDuration;
        for (int i = first; i < last; i++) {
            Sample s = samples.get(i);
            long pts = (loop + s.dts) & 0x1FFFFFFFFL;
            ByteArrayOutputStream pes = new ByteArrayOutputStream();
            pes.writeBytes(new byte[] {0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5,
                    (byte) (0x21 | pts >> 29 & 0x0E), (byte) (pts >> 22), (byte) (pts >> 14 | 1),
                    (byte) (pts >> 7), (byte) (pts << 1 | 1)});
            pes.writeBytes(s.data);
            packets(out, VIDEO_PID, pes.toByteArray(), pts, s.sync, cc, 2);
        }
        return out.toByteArray();
    }

    /** A PAT or PMT section (from table_id, without CRC) in one packet, with its CRC-32/MPEG-2. */
    private static void psi(ByteArrayOutputStream out, int pid, byte[] section, int[] cc, int counter) {
        int crc = 0xFFFFFFFF;
        for (int i = 1; i < section.length; i++) {
            crc ^= (section[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = crc < 0 ? crc << 1 ^ 0x04C11DB7 : crc << 1;
        }
        byte[] payload = Arrays.copyOf(section, 184);
        ByteBuffer.wrap(payload, section.length, 4).putInt(crc);
        Arrays.fill(payload, section.length + 4, 184, (byte) 0xFF);
        out.writeBytes(new byte[] {0x47, (byte) (0x40 | pid >> 8), (byte) pid, (byte) (0x10 | cc[counter]++ & 0xF)});
        out.writeBytes(payload);
    }

    /** A PES in TS packets: the first carries the PCR (and the random-access flag at a keyframe); the last is stuffed. */
    private static void packets(ByteArrayOutputStream out, int pid, byte[] pes, long pcr, boolean key, int[] cc, int counter) {
        for (int pos = 0; pos < pes.length; ) {
            boolean first = pos == 0;
            byte[] fields = first ? new byte[] {(byte) (key ? 0x50 : 0x10), (byte) (pcr >> 25), (byte) (pcr >> 17),
                    (byte) (pcr >> 9), (byte) (pcr >> 1), (byte) (pcr << 7 | 0x7E), 0} : new byte[0];
            int adaptation = first ? fields.length : -1;
            int room = 184 - (adaptation < 0 ? 0 : 1 + adaptation);
            int n = Math.min(room, pes.length - pos);
            if (n < room) adaptation = adaptation < 0 ? room - n - 1 : adaptation + room - n;
            out.writeBytes(new byte[] {0x47, (byte) ((first ? 0x40 : 0) | pid >> 8), (byte) pid,
                    (byte) ((adaptation < 0 ? 0x10 : 0x30) | cc[counter]++ & 0xF)});
            if (adaptation >= 0) {
                out.write(adaptation);
                byte[] af = new byte[adaptation];
                Arrays.fill(af, (byte) 0xFF);
                if (adaptation > 0) af[0] = 0;
                System.arraycopy(fields, 0, af, 0, fields.length);
                out.writeBytes(af);
            }
            out.write(pes, pos, n);
            pos += n;
        }
    }
}
