/*
 * Gives names to PDFBox colour space classes and looks up a name from a class. Each constant
 * stores its class, and a static map, filled once after all constants exist, provides the reverse
 * lookup.
 */
package daltetec.pdf;

import java.util.HashMap;

import org.apache.pdfbox.pdmodel.graphics.color.PDCalGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDCalRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceCMYK;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceN;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.graphics.color.PDICCBased;
import org.apache.pdfbox.pdmodel.graphics.color.PDIndexed;
import org.apache.pdfbox.pdmodel.graphics.color.PDJPXColorSpace;
import org.apache.pdfbox.pdmodel.graphics.color.PDLab;
import org.apache.pdfbox.pdmodel.graphics.color.PDPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDSeparation;

// Maps pdfbox PDColorSpace implementation classes to named colorspaces

public enum PdfColorspace {
    /**
     * Callers see these constant names, not the PDFBox ones; DeviceRGB is called sRGB here.
     */
    sRGB      (PDDeviceRGB        .class),
    Gray      (PDDeviceGray       .class),
    CMYK      (PDDeviceCMYK       .class),

    CalGray   (PDCalGray          .class),
    CalRGB    (PDCalRGB           .class),

    Lab       (PDLab              .class),

    ICCBased  (PDICCBased         .class),
    JPX       (PDJPXColorSpace    .class),

    DeviceN   (PDDeviceN          .class),
    Indexed   (PDIndexed          .class),
    Pattern   (PDPattern          .class),
    Separation(PDSeparation       .class);

    private Class _pdfClass;

    /**
     * The map is keyed by exact Class, so a subclass or a class not listed here maps to null.
     */
    static final private HashMap<Class, PdfColorspace> _reverseLookup =
        new HashMap<>();

    static {
        for(PdfColorspace v : PdfColorspace.values())
            _reverseLookup.put(v._pdfClass, v);
    }

    PdfColorspace(Class clazz) {
        _pdfClass = clazz;
    }

    /**
     * Expects the runtime class of a colour space object; for example, PDDeviceRGB.class returns
     * sRGB.
     */
    static public PdfColorspace fromPDColorSpace(Class clazz) {
        return _reverseLookup.get(clazz);
    }

    public Class getPdfClass() {
        return _pdfClass;
    }
}
