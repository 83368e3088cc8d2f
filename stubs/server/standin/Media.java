// Part of the stand-ins for the app's outside servers: plain generated images (photo placeholders,
// avatars, static maps, icons) and the dummy update package, made with the JDK only.
package standin;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class Media {

    private Media() {
    }

    /** A solid image of one colour picked from the key, with a lighter band; "png" or "jpg". */
    public static byte[] image(String key, int w, int h, String format) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = key == null ? 0 : key.hashCode();
        Color c = Color.getHSBColor(((hash >>> 8) & 0xFF) / 255f, 0.45f, 0.75f);
        g.setColor(c);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(c.brighter());
        g.fillRect(0, img.getHeight() * 2 / 5, img.getWidth(), Math.max(1, img.getHeight() / 5));
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "jpg".equals(format) ? "jpg" : "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** "350*400" or "350x400" -> {350, 400}; the default when unreadable. */
    public static int[] size(String s, int w, int h) {
        if (s != null) {
            String[] p = s.split("[*xX]");
            try {
                return new int[]{Math.min(2000, Integer.parseInt(p[0].trim())), Math.min(2000, Integer.parseInt(p[1].trim()))};
            } catch (Exception ignored) {
                // keep the default
            }
        }
        return new int[]{w, h};
    }

    /** A small zip named like an APK; it is no installable package (the app rejects it). */
    public static byte[] dummyApk(String versionName) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("README.txt"));
            zip.write(("Dummy update package " + versionName + " served by the dispatch-centre stand-in.\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static String typeOf(byte[] data) {
        if (data.length > 3 && (data[0] & 0xFF) == 0x89 && data[1] == 'P') {
            return "image/png";
        }
        return "image/jpeg";
    }
}
