/*
 * Reads a recipient from Apache POI chunks. A missing type property counts as TO, and any unknown
 * type gives NONE.
 */
package com.independentsoft.msg;

import org.apache.poi.hsmf.datatypes.RecipientChunks;

/**
 * Stand-in for a recipient of an Outlook message, read by Apache POI.
 */
public class Recipient {
    private final RecipientChunks chunks;

    Recipient(RecipientChunks chunks) {
        this.chunks = chunks;
    }

    /** PR_RECIPIENT_TYPE: 1 to, 2 cc, 3 bcc. */
    public RecipientType getRecipientType() {
        switch (MsgProps.integer(chunks.getProperties(), 0x0C15, 1)) {
            case 2: return RecipientType.CC;
            case 3: return RecipientType.BCC;
            case 1: return RecipientType.TO;
            default: return RecipientType.NONE;
        }
    }

    public String getDisplayName() {
        return chunks.recipientDisplayNameChunk != null ? chunks.recipientDisplayNameChunk.getValue() : chunks.getRecipientName();
    }

    public String getSmtpAddress() {
        return chunks.recipientSMTPChunk != null ? chunks.recipientSMTPChunk.getValue() : null;
    }

    public String getEmailAddress() {
        return chunks.getRecipientEmailAddress();
    }
}
