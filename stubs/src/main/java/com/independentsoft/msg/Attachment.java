package com.independentsoft.msg;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hsmf.datatypes.AttachmentChunks;

/**
 * Stand-in for an attachment of an Outlook message, read by Apache POI.
 */
public class Attachment {
    private final AttachmentChunks chunks;

    Attachment(AttachmentChunks chunks) {
        this.chunks = chunks;
    }

    public String getLongFileName() {
        return chunks.getAttachLongFileName() != null ? chunks.getAttachLongFileName().getValue()
                : chunks.getAttachFileName() != null ? chunks.getAttachFileName().getValue() : null;
    }

    /** PR_DISPLAY_NAME of the attachment, else its file name. */
    public String getDisplayName() {
        String name = MsgProps.string(chunks.getAll().length == 0 ? null : Message.chunkMap(chunks.getAll()), 0x3001);
        return name != null ? name : getLongFileName();
    }

    /** "message" for an embedded message, else "data". */
    public String getObjectType() {
        return chunks.isEmbeddedMessage() ? "message" : "data";
    }

    public int getSize() {
        return chunks.getAttachData() == null ? 0 : chunks.getAttachData().getValue().length;
    }

    /** PR_ATTACHMENT_HIDDEN. */
    public boolean isHidden() {
        return Message.flag(chunks.getAll(), 0x7FFE);
    }

    /** PR_ATTACHMENT_CONTACTPHOTO. */
    public boolean isContactPhoto() {
        return Message.flag(chunks.getAll(), 0x7FFF);
    }

    /** The attached message, null when the attachment is a file. */
    public Message getEmbeddedMessage() throws IOException {
        return chunks.isEmbeddedMessage() ? new Message(chunks.getEmbeddedMessage(), chunks.getAttachmentDirectory().getDirectory()) : null;
    }

    public void save(OutputStream out) throws IOException {
        if (chunks.getAttachData() != null) {
            out.write(chunks.getAttachData().getValue());
        }
    }
}
