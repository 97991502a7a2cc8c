package com.sun.media.imageioimpl.plugins.jpeg2000;

import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.Node;

/**
 * Stand-in for the JAI Image I/O JPEG 2000 metadata: the standard tree with the number of
 * channels and their bits, as a JPEG 2000 reader would give them.
 */
public class J2KMetadata extends IIOMetadata {
    private final int[] bitsPerSample;

    public J2KMetadata(int[] bitsPerSample) {
        super(true, null, null, null, null);
        this.bitsPerSample = bitsPerSample.clone();
    }

    @Override
    public boolean isReadOnly() {
        return true;
    }

    /**
     * getAsTree ignores formatName and always gives the standard tree, while IIOMetadata's
     * contract throws IllegalArgumentException for an unsupported format name or null.
     */
    @Override
    public Node getAsTree(String formatName) {
        IIOMetadataNode root = new IIOMetadataNode(IIOMetadataFormatImpl_STANDARD);
        IIOMetadataNode chroma = new IIOMetadataNode("Chroma");
        IIOMetadataNode channels = new IIOMetadataNode("NumChannels");
        channels.setAttribute("value", String.valueOf(bitsPerSample.length));
        chroma.appendChild(channels);
        root.appendChild(chroma);
        IIOMetadataNode data = new IIOMetadataNode("Data");
        IIOMetadataNode bits = new IIOMetadataNode("BitsPerSample");
        StringBuilder sb = new StringBuilder();
        for (int b : bitsPerSample) {
            sb.append(sb.length() > 0 ? " " : "").append(b);
        }
        bits.setAttribute("value", sb.toString());
        data.appendChild(bits);
        root.appendChild(data);
        return root;
    }

    private static final String IIOMetadataFormatImpl_STANDARD = "javax_imageio_1.0";

    @Override
    public void mergeTree(String formatName, Node root) {
        throw new IllegalStateException("read only");
    }

    @Override
    public void reset() {
        throw new IllegalStateException("read only");
    }
}
