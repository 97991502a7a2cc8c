/*
 * Transferable that carries an array of pages under a single custom flavor, pdf. getTransferData
 * hands back the same array the object was built with.
 */
package scanclient.gui.viewer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import scanclient.model.Page;

public class PageTransferable implements Transferable{

    /**
     * Array passed to the constructor, returned as is by getTransferData and checked by
     * multiplePages.
     */
    Page[] page;

    /**
     * Built once when the class loads. It stays null if the DataFlavor constructor throws.
     */
    public static DataFlavor
        pdf;

    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 13;
                    break;
                case 1:
                    mask = 34;
                    break;
                case 2:
                    mask = 236;
                    break;
                case 3:
                    mask = 73;
                    break;
                case 4:
                    mask = 169;
                    break;
                case 5:
                    mask = 178;
                    break;
                default:
                    mask = 175;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (186 ^ mask));
        }
        // The interned prefix, followed by the Page array class name, forms the MIME type string
        // for the flavor.
        String prefix = new String(chars).intern();
        try {
            pdf = new DataFlavor(prefix + Page[].class.getName() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public PageTransferable(Page[] page){
        this.page = page;
    }

    /**
     * True when more than one page is carried.
     */
    public boolean multiplePages(){
        return page.length > 1;
    }


    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{pdf};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return flavor.equals(pdf);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Any flavor other than pdf is refused with UnsupportedFlavorException.
        if (!isDataFlavorSupported(flavor)){
            throw new UnsupportedFlavorException(flavor);
        }
        else{
           return page;
        }
    }

}
