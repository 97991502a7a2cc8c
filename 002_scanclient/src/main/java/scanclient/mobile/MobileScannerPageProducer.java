/*
 * Shows the phone capture dialog on the Swing event thread and turns each image it delivers into a
 * batch page; failures are stored in the inherited error state, which acquire returns instead of
 * throwing.
 */
package scanclient.mobile;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import com.miriria.tc.model.object.ImageColorMode;

import scanclient.gui.model.AppLog;
import scanclient.model.Batch;
import scanclient.model.Page;

import daltetec.licensing.License;
import daltetec.scanning.ScanError;

/**
 * Takes its pages from a phone: acquire opens the capture dialog, which hands each image the
 * phone sends to imageScanned; the image is kept as it came (JPEG) as a page, watermarked when the
 * client is unlicensed or demo-licensed.
 */
public class MobileScannerPageProducer extends AppLog {
    public MobileScannerPageProducer(Batch batch, License license) {
        super(batch, license, false);
    }

    @Override
    public ScanError acquire(int pageLimit) throws Exception {
        // Resets the error so that the result reflects only this acquisition.
        clearError();
        Runnable show = () -> {
            try {
                MobileCaptureDialog dlg = new MobileCaptureDialog(SwingUtilities.getWindowAncestor(getParentComponent()), this, pageLimit);
                dlg.setVisible(true);
            } catch (Exception e) {
                setError(ScanError.EXCEPTION, e);
            }
        };
        // invokeAndWait throws when called on the event thread itself, so there the dialog code
        // runs directly; from other threads the caller waits until it has run.
        if (SwingUtilities.isEventDispatchThread()) {
            show.run();
        } else {
            SwingUtilities.invokeAndWait(show);
        }
        return getError();
    }

    /** Keeps the image the phone sent as a page of the batch. */
    public void imageScanned(byte[] imageBytes) {
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(imageBytes));
            // ImageIO.read gives null when no reader recognizes the bytes, so such data is
            // recorded as an error instead of becoming a page.
            if (img == null) {
                setError(ScanError.EXCEPTION);
                return;
            }
            Page page = new Page();
            page.setObfuscateImages(isObfuscateImages());
            page.setBaseFolderEarly(getOutputPath(), false);
            page.setFileName(getNextPageFileName() + ".jpg");
            page.setImageScanMode(ImageColorMode.COLOR);
            page.setImageWidth(img.getWidth());
            page.setImageHeight(img.getHeight());
            page.setDpiX(getEffectiveResolution());
            page.setDpiY(getEffectiveResolution());
            File file = new File(page.getFullPath());
            file.getParentFile().mkdirs();
            // A watermarked image has to be encoded again as JPEG; otherwise the phone's bytes are
            // written unchanged, with no second compression.
            if (isWatermark()) {
                watermark(img);
                ImageIO.write(img, "jpg", file);
            } else {
                Files.write(file.toPath(), imageBytes);
            }
            page.setFullImageExists();
            executeRecognitionOnPage(page);
            obfuscateFileIfNeeded(file);
            // The append is queued for the event thread, and its outcome reaches the same error
            // state through PageAppendNotifier.
            SwingUtilities.invokeLater(new PageAppendNotifier(this, page));
        } catch (Exception e) {
            // Failures are stored, not thrown, so the caller of imageScanned sees no exception.
            setError(ScanError.EXCEPTION, e);
        }
    }

    @Override
    public String getDescription() {
        return localize("mobileCapture");
    }
}
