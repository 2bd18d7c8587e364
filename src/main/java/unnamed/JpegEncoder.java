package unnamed;

import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.lcdui.Image;

/**
 * Baseline JPEG encoder: the constructor writes the image to the stream as a JFIF file with 4:4:4
 * sampling, the quantisation tables of the JPEG standard scaled to the quality (1-100, as in the
 * IJG encoder) and its luminance Huffman tables for all three components. A write failure throws
 * RuntimeException.
 */
public class JpegEncoder {
    /** Luminance then chrominance quantisation tables (JPEG Annex K.1), in natural order. */
    private static final int[] QUANT = {
        16, 11, 10, 16, 24, 40, 51, 61, 12, 12, 14, 19, 26, 58, 60, 55,
        14, 13, 16, 24, 40, 57, 69, 56, 14, 17, 22, 29, 51, 87, 80, 62,
        18, 22, 37, 56, 68, 109, 103, 77, 24, 35, 55, 64, 81, 104, 113, 92,
        49, 64, 78, 87, 103, 121, 120, 101, 72, 92, 95, 98, 112, 100, 103, 99,
        17, 18, 24, 47, 99, 99, 99, 99, 18, 21, 26, 66, 99, 99, 99, 99,
        24, 26, 56, 99, 99, 99, 99, 99, 47, 66, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99,
        99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99, 99};
    /** Luminance Huffman tables (JPEG Annex K.3): code counts for lengths 1-16, then values. */
    private static final int[] DC_BITS = {0, 1, 5, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] DC_VALS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11};
    private static final int[] AC_BITS = {0, 2, 1, 3, 3, 2, 4, 3, 5, 5, 4, 4, 0, 0, 1, 0x7d};
    private static final int[] AC_VALS = {
        0x01, 0x02, 0x03, 0x00, 0x04, 0x11, 0x05, 0x12, 0x21, 0x31, 0x41, 0x06, 0x13, 0x51, 0x61, 0x07,
        0x22, 0x71, 0x14, 0x32, 0x81, 0x91, 0xa1, 0x08, 0x23, 0x42, 0xb1, 0xc1, 0x15, 0x52, 0xd1, 0xf0,
        0x24, 0x33, 0x62, 0x72, 0x82, 0x09, 0x0a, 0x16, 0x17, 0x18, 0x19, 0x1a, 0x25, 0x26, 0x27, 0x28,
        0x29, 0x2a, 0x34, 0x35, 0x36, 0x37, 0x38, 0x39, 0x3a, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48, 0x49,
        0x4a, 0x53, 0x54, 0x55, 0x56, 0x57, 0x58, 0x59, 0x5a, 0x63, 0x64, 0x65, 0x66, 0x67, 0x68, 0x69,
        0x6a, 0x73, 0x74, 0x75, 0x76, 0x77, 0x78, 0x79, 0x7a, 0x83, 0x84, 0x85, 0x86, 0x87, 0x88, 0x89,
        0x8a, 0x92, 0x93, 0x94, 0x95, 0x96, 0x97, 0x98, 0x99, 0x9a, 0xa2, 0xa3, 0xa4, 0xa5, 0xa6, 0xa7,
        0xa8, 0xa9, 0xaa, 0xb2, 0xb3, 0xb4, 0xb5, 0xb6, 0xb7, 0xb8, 0xb9, 0xba, 0xc2, 0xc3, 0xc4, 0xc5,
        0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xd2, 0xd3, 0xd4, 0xd5, 0xd6, 0xd7, 0xd8, 0xd9, 0xda, 0xe1, 0xe2,
        0xe3, 0xe4, 0xe5, 0xe6, 0xe7, 0xe8, 0xe9, 0xea, 0xf1, 0xf2, 0xf3, 0xf4, 0xf5, 0xf6, 0xf7, 0xf8,
        0xf9, 0xfa};

    private final OutputStream out;
    /** Natural index of each coefficient in zigzag order. */
    private final int[] zigzag = new int[64];
    /** Scaled quantisation tables, luminance then chrominance, in zigzag order. */
    private final int[] quant = new int[128];
    /** DCT basis: cos[u * 8 + x] = C(u) / 2 * cos((2x + 1) u pi / 16). */
    private final double[] cos = new double[64];
    private final double[] rows = new double[64];
    private final int[] coef = new int[64];
    private final int[] dcCode = new int[12];
    private final int[] dcSize = new int[12];
    private final int[] acCode = new int[256];
    private final int[] acSize = new int[256];
    private int bits;
    private int bitCount;

    public JpegEncoder(Image image, int quality, OutputStream out) {
        this.out = out;
        int w = image.getWidth();
        int h = image.getHeight();
        int[] rgb = new int[w * h];
        image.getRGB(rgb, 0, w, 0, 0, w, h);
        // Walks the 15 anti-diagonals, alternating direction by parity. The first entries are 0,
        // 1, 8, 16, 9, 2.
        for (int s = 0, k = 0; s < 15; s++) {
            for (int t = 0; t <= s; t++) {
                int r = (s & 1) != 0 ? t : s - t;
                if (r < 8 && s - r < 8) {
                    zigzag[k++] = r * 8 + s - r;
                }
            }
        }
        // Quality is clamped to 1-100. Scale 100 at quality 50 keeps the tables; 75 gives 50, 10
        // gives 500.
        quality = quality < 1 ? 1 : quality > 100 ? 100 : quality;
        int scale = quality < 50 ? 5000 / quality : 200 - 2 * quality;
        for (int i = 0; i < 128; i++) {
            // Bit 6 of i picks the table. Example: at quality 75 the first luminance entry is (16
            // * 50 + 50) / 100 = 8.
            int q = (QUANT[(i & 64) + zigzag[i & 63]] * scale + 50) / 100;
            // Clamped to 1-255: a zero would divide by zero, and DQT declares 8-bit entries.
            quant[i] = q < 1 ? 1 : q > 255 ? 255 : q;
        }
        for (int i = 0; i < 64; i++) {
            int u = i >> 3;
            cos[i] = (u == 0 ? Math.sqrt(0.125) : 0.5) * Math.cos((2 * (i & 7) + 1) * u * Math.PI / 16);
        }
        codes(DC_BITS, DC_VALS, dcCode, dcSize);
        codes(AC_BITS, AC_VALS, acCode, acSize);
        try {
            // SOI, JFIF APP0 (version 1.1, aspect ratio 1:1), DQT with both tables
            put(new int[] {0xFF, 0xD8, 0xFF, 0xE0, 0, 16, 'J', 'F', 'I', 'F', 0, 1, 1, 0, 0, 1, 0, 1,
                0, 0, 0xFF, 0xDB, 0, 132});
            for (int i = 0; i < 128; i++) {
                if ((i & 63) == 0) {
                    // Table id byte 0, then 1, with 8-bit precision.
                    out.write(i >> 6);
                }
                out.write(quant[i]);
            }
            // SOF0: 8 bits, three components Y, Cb, Cr sampled 1x1; then DHT with table 0
            put(new int[] {0xFF, 0xC0, 0, 17, 8, h >> 8, h & 255, w >> 8, w & 255, 3, 1, 0x11, 0, 2,
                0x11, 1, 3, 0x11, 1, 0xFF, 0xC4, 0, 210, 0x00});
            put(DC_BITS);
            put(DC_VALS);
            out.write(0x10);
            put(AC_BITS);
            put(AC_VALS);
            // SOS: all three components with Huffman table 0, spectral range 0-63
            put(new int[] {0xFF, 0xDA, 0, 12, 3, 1, 0, 2, 0, 3, 0, 0, 63, 0});
            int[] pred = new int[3];
            double[] block = new double[64];
            // Blocks go left to right, then down, each as Y, Cb and Cr. Each component keeps its
            // own DC predictor, starting at 0.
            for (int by = 0; by < h; by += 8) {
                for (int bx = 0; bx < w; bx += 8) {
                    for (int c = 0; c < 3; c++) {
                        for (int i = 0; i < 64; i++) {
                            // Blocks past the right or bottom edge repeat the edge pixels.
                            int x = Math.min(bx + (i & 7), w - 1);
                            int y = Math.min(by + (i >> 3), h - 1);
                            int p = rgb[y * w + x];
                            int r = (p >> 16) & 255;
                            int g = (p >> 8) & 255;
                            int b = p & 255;
                            // Only Y is shifted by 128. The chroma formulas are already centred on
                            // zero.
                            block[i] = c == 0 ? 0.299 * r + 0.587 * g + 0.114 * b - 128
                                : c == 1 ? -0.168736 * r - 0.331264 * g + 0.5 * b
                                : 0.5 * r - 0.418688 * g - 0.081312 * b;
                        }
                        // Chroma uses the second quantisation table, at offset 64.
                        pred[c] = encodeBlock(block, c == 0 ? 0 : 64, pred[c]);
                    }
                }
            }
            // Pads the last byte with one bits, then EOI.
            putBits(0x7F, 7);
            put(new int[] {0xFF, 0xD9});
            out.flush();
        } catch (IOException e) {
            // Only the message of the IOException is kept.
            throw new RuntimeException(e.toString());
        }
    }

    /** Builds the code and code length of each value from a Huffman table (JPEG Annex C). */
    private static void codes(int[] counts, int[] vals, int[] code, int[] size) {
        // Canonical codes: consecutive within a length, doubled when the length grows.
        for (int len = 1, k = 0, c = 0; len <= 16; len++, c <<= 1) {
            for (int i = 0; i < counts[len - 1]; i++, c++, k++) {
                code[vals[k]] = c;
                size[vals[k]] = len;
            }
        }
    }

    /** Transforms, quantises and writes one 8x8 block; returns its DC value. */
    private int encodeBlock(double[] block, int table, int pred) throws IOException {
        // First pass: horizontal transform of each row into rows[y * 8 + u].
        for (int i = 0; i < 64; i++) {
            double s = 0;
            for (int x = 0; x < 8; x++) {
                s += cos[(i & 7) * 8 + x] * block[(i & 56) + x];
            }
            rows[i] = s;
        }
        for (int k = 0; k < 64; k++) {
            int v = zigzag[k] >> 3;
            int u = zigzag[k] & 7;
            double s = 0;
            for (int y = 0; y < 8; y++) {
                s += cos[v * 8 + y] * rows[y * 8 + u];
            }
            // Rounds half up. Coefficients are stored in zigzag order.
            coef[k] = (int) Math.floor(s / quant[table + k] + 0.5);
        }
        // The DC difference from the previous block is coded.
        int size = bitLength(coef[0] - pred);
        putBits(dcCode[size], dcSize[size]);
        // A negative value is written as v - 1 in size bits. Example: -3 is size 2 with bits 00,
        // and 3 is bits 11.
        putBits(coef[0] - pred < 0 ? coef[0] - pred - 1 : coef[0] - pred, size);
        int run = 0;
        for (int k = 1; k < 64; k++) {
            if (coef[k] == 0) {
                run++;
                continue;
            }
            // Each run of 16 zeros before a nonzero coefficient takes a ZRL symbol 0xF0.
            for (; run > 15; run -= 16) {
                putBits(acCode[0xF0], acSize[0xF0]);
            }
            size = bitLength(coef[k]);
            putBits(acCode[(run << 4) | size], acSize[(run << 4) | size]);
            putBits(coef[k] < 0 ? coef[k] - 1 : coef[k], size);
            run = 0;
        }
        // End of block only when the block ends in zeros. A nonzero last coefficient needs none.
        if (run > 0) {
            putBits(acCode[0], acSize[0]);
        }
        return coef[0];
    }

    private static int bitLength(int v) {
        int n = 0;
        for (v = v < 0 ? -v : v; v != 0; v >>= 1) {
            n++;
        }
        return n;
    }

    /** Appends the low n bits of value to the entropy-coded data, stuffing a zero after 0xFF. */
    private void putBits(int value, int n) throws IOException {
        // At most 7 pending bits plus a 16-bit code gives 23 bits, so the int holds them. Bits
        // above bitCount are never read.
        bits = (bits << n) | (value & ((1 << n) - 1));
        bitCount += n;
        while (bitCount >= 8) {
            bitCount -= 8;
            int b = (bits >> bitCount) & 255;
            out.write(b);
            // A 0xFF data byte is followed by 0x00 so that it is not read as a marker.
            if (b == 255) {
                out.write(0);
            }
        }
    }

    private void put(int[] bytes) throws IOException {
        for (int i = 0; i < bytes.length; i++) {
            out.write(bytes[i]);
        }
    }
}
