package bank.server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/**
 * The bank's PIN image: the digits drawn as seven-segment figures (no fonts needed), dark on white,
 * as a PNG. Part of the server replacement, not of the app.
 */
final class PinImage {

    /** Segments a..g of each digit: top, top right, bottom right, bottom, bottom left, top left, middle. */
    private static final int[] SEGMENTS = {
            0b1111110, 0b0110000, 0b1101101, 0b1111001, 0b0110011,
            0b1011011, 0b1011111, 0b1110000, 0b1111111, 0b1111011};
    private static final int W = 40, H = 72, T = 8, GAP = 16, MARGIN = 12;

    private PinImage() {
    }

    static byte[] png(String digits) {
        int width = 2 * MARGIN + digits.length() * (W + GAP) - GAP;
        BufferedImage image = new BufferedImage(width, H + 2 * MARGIN, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(new Color(0x21, 0x21, 0x21));
        for (int i = 0; i < digits.length(); i++) {
            int x = MARGIN + i * (W + GAP);
            int on = SEGMENTS[Character.digit(digits.charAt(i), 10)];
            int half = H / 2;
            if ((on & 0b1000000) != 0) g.fillRect(x, MARGIN, W, T);                       // a
            if ((on & 0b0100000) != 0) g.fillRect(x + W - T, MARGIN, T, half);            // b
            if ((on & 0b0010000) != 0) g.fillRect(x + W - T, MARGIN + half, T, half);     // c
            if ((on & 0b0001000) != 0) g.fillRect(x, MARGIN + H - T, W, T);               // d
            if ((on & 0b0000100) != 0) g.fillRect(x, MARGIN + half, T, half);             // e
            if ((on & 0b0000010) != 0) g.fillRect(x, MARGIN, T, half);                    // f
            if ((on & 0b0000001) != 0) g.fillRect(x, MARGIN + half - T / 2, W, T);        // g
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
