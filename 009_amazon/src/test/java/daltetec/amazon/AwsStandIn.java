package daltetec.amazon;

import com.miriria.tc.model.object.AmazonOcrConfig;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.nio.file.Files;
import java.nio.file.Path;

import daltetec.graphics.NImage;
import standin.aws.AwsOcrStandIn;

/**
 * Starts the AWS stand-in once for this module's tests, points the SDK at it through its region
 * file and trust store settings, and draws the test images.
 */
final class AwsStandIn {
    static final String KEY_ID = "AKIDSTANDINTEST";
    static final String SECRET = "standin-test-secret";
    private static boolean started;

    static synchronized AmazonOcrConfig config(String accessKeyId) throws Exception {
        if (!started) {
            Path folder = Files.createTempDirectory("aws-standin");
            AwsOcrStandIn.start(folder, 0, KEY_ID, SECRET, "local");
            System.setProperty("com.amazonaws.regions.RegionUtils.fileOverride", folder.resolve("regions.xml").toString());
            System.setProperty("javax.net.ssl.trustStore", folder.resolve("trust.p12").toString());
            System.setProperty("javax.net.ssl.trustStorePassword", AwsOcrStandIn.PASSWORD);
            started = true;
        }
        AmazonOcrConfig config = new AmazonOcrConfig();
        config.setAccessKeyId(accessKeyId);
        config.setSecretKey(SECRET);
        config.setRegion("local");
        return config;
    }

    /** An 8-bit grey page with the text in large black letters on white. */
    static NImage draw(String text) {
        BufferedImage image = new BufferedImage(900, 200, BufferedImage.TYPE_BYTE_GRAY);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 900, 200);
        g.setColor(Color.BLACK);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 64));
        g.drawString(text, 60, 130);
        g.dispose();
        byte[] pixels = ((DataBufferByte) image.getRaster().getDataBuffer()).getData();
        return NImage.createFromByteBuffer(pixels, 900, 200, 900, 8, 300);
    }
}
