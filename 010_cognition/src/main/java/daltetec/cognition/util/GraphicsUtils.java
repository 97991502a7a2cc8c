/*
 * Cuts a region out of an image and packages it as a FeatureRect carrying TIFF-encoded bytes. The
 * region is converted to absolute pixels using the full image's width and height, cropped with an
 * OpenCV submat, optionally preprocessed, encoded into a buffer, then copied into a Java byte
 * array before that buffer is freed.
 */
package daltetec.cognition.util;

import java.awt.geom.Rectangle2D;
import java.nio.ByteBuffer;

import org.opencv.core.Rect;

import scanclient.util.ImageUtils;

import daltetec.graphics.CVUtils;
import daltetec.graphics.Freeable;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.FeatureRect;

public class GraphicsUtils
{
    public static FeatureRect toFeatureRect(Rectangle2D region, MatWrapper wrapper)
    {
        // Passes a null profile, so the crop goes to preprocessMatInPlace without one.
        return toFeatureRect(region, wrapper, null);
    }

    public static FeatureRect toFeatureRect(Rectangle2D region, MatWrapper wrapper, FilePreProcessing.PreprocessProfile preProcess)
    {
        int w = wrapper.mat().width();
        int h = wrapper.mat().height();

        Rect mapRegion = CVUtils.toRect(ImageUtils.toAbsolute(region, w, h));

        // create the new one
        MatWrapper newWrapper = MatWrapper.of(wrapper.mat().submat(mapRegion), wrapper.dpix, wrapper.dpiy, wrapper.binary);
        newWrapper = FilePreProcessing.preprocessMatInPlace(newWrapper, preProcess, false);
        Freeable freeRef = CVUtils.matToTiffBuffer(newWrapper);
        byte[] imgBuf = new byte[((ByteBuffer) freeRef.value).remaining()];
        ((ByteBuffer) freeRef.value).get(imgBuf, 0, imgBuf.length);
        // FeatureRect gets the original region and full-image size, not the crop's size.
        FeatureRect featureRect = new FeatureRect(region, w, h, wrapper.dpix, wrapper.dpiy, imgBuf);
        // Freed only after the bytes are copied out, since imgBuf is read from this buffer.
        freeRef.free();
        return featureRect;
    }
}
