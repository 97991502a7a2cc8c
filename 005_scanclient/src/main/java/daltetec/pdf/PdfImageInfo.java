/*
 * Carries the metadata of an image embedded in a PDF: pixel size, bits per sample, data length,
 * resolution, placement transform, color space, color mode and image type. The nested enum maps
 * PDF filter names and file extensions to an image type, and it falls back to PNG when the filters
 * name no single-filter type. In this class the fields are only set and read through accessors,
 * getImage returns null, and clone makes a separate copy of the transform.
 */
package daltetec.pdf;

import org.apache.pdfbox.cos.COSName;
import com.miriria.tc.model.object.ImageColorMode;

import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Basic description of an image embedded in a PDF.
 */
public class PdfImageInfo
    implements Serializable, Cloneable
{

    /**
     * The image type, derived from the PDF filter names or the file extension
     */
    public enum ImageType
        implements Serializable
    {
        /**
         * Each type lists the PDF filter names that identify it and the file extension it is
         * stored under.
         */
        JPEG(new String[] { "DCTDecode" },
            "jpg"),
        JPX(new String[] { "JPXDecode" }, "jpx"),
        TIFF(new String[] { "CCITTFaxDecode" }, "tiff"),
        JBIG2(new String[] { "JBIG2Decode" },
            "jb2"),
        /**
         * A null entry stands for an image with no filter; it and the general-purpose compressions
         * map to PNG.
         */
        PNG(
            new String[] { null, "FlateDecode",
                "LZWDecode", "RunLengthDecode" }, "png"),
        UNKNOWN(new String[0], "");

        /**
         * Maps filter name to type; HashMap accepts the null key, so fromFilter(null) gives PNG.
         */
        private static final Map<String, ImageType> name_map = Collections
            .synchronizedMap(
                new HashMap<String, ImageType>());
        private static final Map<String, ImageType> ext_map = Collections
            .synchronizedMap(
                new HashMap<String, ImageType>());
        /**
         * Filled once when the enum class loads; UNKNOWN registers the empty extension and no
         * filters.
         */
        static
        {
            for (final ImageType type : EnumSet.allOf(ImageType.class))
            {
                ext_map.put(type._ext, type);
                for (final String filter : type._filters)
                {
                    name_map.put(filter, type);
                }
            }
        }

        /**
         * Returns null for a filter name that no type lists.
         */
        public static ImageType fromFilter(final String PDFilterName)
        {
            return name_map.get(PDFilterName);
        }


        public static ImageType fromFilters(final List<COSName> filters)
        {
            // A null list is passed on as null and so yields PNG.
            return fromFilters(filters == null ? null : filters.stream().map(COSName::getName).toArray(String[]::new));
        }

        /**
         * Only types with exactly one filter are tested (JPEG, JPX, TIFF, JBIG2), in declaration
         * order, so the first match wins. For example FlateDecode then DCTDecode gives JPEG. No
         * filters, or no match, gives PNG.
         */
        public static ImageType fromFilters(final String[] PDFilterNames)
        {
            if (PDFilterNames == null || PDFilterNames.length == 0)
            {
                return ImageType.PNG;
            }
            final List<String> names = Arrays.asList(PDFilterNames);
            for (final ImageType type : values())
            {
                if (type._filters.length == 1)
                {
                    if (type._filters[0] == null)
                    {
                        continue;
                    }
                    if (names.contains(type._filters[0]))
                    {
                        return type;
                    }
                }
            }
            return PNG;
        }


        /**
         * Exact match only: "jpg" gives JPEG, "jpeg" gives null and "" gives UNKNOWN.
         */
        public static ImageType fromExt(final String ext)
        {
            return ext_map.get(ext);
        }


        public String getExt()
        {
            return _ext;
        }
        private String[] _filters;
        private String _ext;

        ImageType(final String[] filters, final String ext)
        {
            _filters = filters;
            _ext = ext;
        }

    }

    protected int width;
    protected int height;
    protected ImageType type;
    /**
     * Bits per sample, printed as bits by toString.
     */
    protected int bps;
    protected long dataLength;
    protected double dpiX;
    protected double dpiY;
    /**
     * Placement transform of the image on the page; clone copies it rather than sharing it.
     */
    protected AffineTransform transformation;
    protected PdfColorspace colorSpace;
    protected ImageColorMode colorMode;

    /**
     * Package-private, so instances are created within this package.
     */
    PdfImageInfo()
    {
    }


    /**
     * Returns null in this class; the method is not final and can be overridden.
     */
    public BufferedImage getImage()
        throws IOException
    {
        return null;
    }


    public ImageColorMode getColorMode()
    {
        return colorMode;
    }


    public final void setColorMode(final ImageColorMode colorMode)
    {
        this.colorMode = colorMode;
    }


    public PdfColorspace getColorSpace()
    {
        return colorSpace;
    }


    public void setColorSpace(final PdfColorspace colorSpace)
    {
        this.colorSpace = colorSpace;
    }


    public int getWidth()
    {
        return width;
    }


    public void setWidth(final int width)
    {
        this.width = width;
    }


    public int getHeight()
    {
        return height;
    }


    public void setHeight(final int height)
    {
        this.height = height;
    }


    public ImageType getType()
    {
        return type;
    }


    public void setType(final ImageType type)
    {
        this.type = type;
    }


    public int getBps()
    {
        return bps;
    }


    public void setBps(final int bps)
    {
        this.bps = bps;
    }


    public long getDataLength()
    {
        return dataLength;
    }


    public void setDataLength(final long dataLength)
    {
        this.dataLength = dataLength;
    }


    public AffineTransform getTransformation()
    {
        return transformation;
    }


    public void setTransformation(final AffineTransform transformation)
    {
        this.transformation = transformation;
    }


    public double getDpiX()
    {
        return dpiX;
    }


    public void setDpiX(final double dpiX)
    {
        this.dpiX = dpiX;
    }


    public double getDpiY()
    {
        return dpiY;
    }


    public void setDpiY(final double dpiY)
    {
        this.dpiY = dpiY;
    }


    @Override
    public String toString()
    {
        // Leaves out data length, color space and color mode.
        return "PdfImageInfo{" + "width=" + width + ", height=" + height + ", type=" + type
            + ", bits=" + bps + ", dpiX=" + dpiX + ", dpiY=" + dpiY + ", transformation="
            + transformation + '}';
    }


    @Override
    public PdfImageInfo clone()
    {
        try
        {
            // The field copy shares the color space and color mode, while the transform is cloned
            // so that changes to one copy don't affect the other.
            final PdfImageInfo clone = (PdfImageInfo) super.clone();
            clone.transformation = (AffineTransform) transformation.clone();
            return clone;
        }
        catch (final CloneNotSupportedException e)
        {
            throw new RuntimeException(e);
        }
    }
}
