/*
 * Reads a .msg file through Apache POI's MAPIMessage, which is set to give null for missing
 * chunks. Text properties come from the main chunks, and numbers and dates come from the property
 * values, each looked up by id through MsgProps. An absent property gives null, an empty list or a
 * default such as NORMAL importance. Recipients, attachments and embedded messages wrap POI's own
 * chunk objects.
 */
package com.independentsoft.msg;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.hsmf.MAPIMessage;
import org.apache.poi.hsmf.datatypes.AttachmentChunks;
import org.apache.poi.hsmf.datatypes.Chunk;
import org.apache.poi.hsmf.datatypes.MAPIProperty;
import org.apache.poi.hsmf.datatypes.PropertyValue;
import org.apache.poi.hsmf.datatypes.RecipientChunks;
import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.EntryUtils;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Stand-in for the MSG library's Outlook message, reading .msg files with Apache POI (HSMF).
 * Named properties (categories, keywords, flag due date) are not read: they are empty.
 */
public class Message {
    private final MAPIMessage msg;
    private final DirectoryNode directory;
    private final Map<MAPIProperty, List<Chunk>> chunks;
    private final Map<MAPIProperty, List<PropertyValue>> props;
    private boolean embedded;

    public Message(String path) throws IOException {
        this(new MAPIMessage(path), null);
    }

    Message(MAPIMessage msg, DirectoryNode directory) {
        this.msg = msg;
        this.directory = directory;
        this.embedded = directory != null;
        msg.setReturnNullOnMissingChunk(true);
        this.chunks = msg.getMainChunks().getAll();
        this.props = msg.getMainChunks().getProperties();
    }

    static Map<MAPIProperty, List<Chunk>> chunkMap(Chunk[] all) {
        Map<MAPIProperty, List<Chunk>> m = new HashMap<MAPIProperty, List<Chunk>>();
        for (Chunk c : all) {
            m.computeIfAbsent(MAPIProperty.get(c.getChunkId()), k -> new ArrayList<Chunk>()).add(c);
        }
        return m;
    }

    static boolean flag(Chunk[] all, int id) {
        for (Chunk c : all) {
            if (c.getChunkId() == id) {
                return true;
            }
        }
        return false;
    }

    private String str(int id) {
        return MsgProps.string(chunks, id);
    }

    private String safe(Getter g) {
        try {
            return g.get();
        } catch (Exception e) {
            return null;
        }
    }

    private interface Getter {
        String get() throws Exception;
    }

    public String getSubject() { return safe(msg::getSubject); }
    public String getDisplayName() { return str(0x3001); }
    public String getDisplayNamePrefix() { return str(0x3A45); }
    public String getDisplayTo() { return safe(msg::getDisplayTo); }
    public String getDisplayCc() { return safe(msg::getDisplayCC); }
    public String getDisplayBcc() { return safe(msg::getDisplayBCC); }
    public String getReceivedByEmailAddress() { return str(0x0076); }
    public String getReceivedByName() { return str(0x0040); }
    public String getReplyTo() { return str(0x0050); }
    public String getSenderAddressType() { return str(0x0C1E); }
    public String getSenderEmailAddress() { return str(0x0C1F); }
    public String getSenderName() { return str(0x0C1A); }
    public String getSubjectPrefix() { return str(0x003D); }
    public String getInternetMessageId() { return str(0x1035); }
    public String getTransportMessageHeaders() { return str(0x007D); }
    public String getGuid() { return str(0x300B); }
    public String getBody() { return safe(msg::getTextBody); }
    public String getBodyHtmlText() { return safe(msg::getHtmlBody); }

    public byte[] getBodyHtml() {
        if (msg.getMainChunks().getHtmlBodyChunkBinary() != null) {
            return msg.getMainChunks().getHtmlBodyChunkBinary().getValue();
        }
        String html = getBodyHtmlText();
        return html == null ? null : html.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The RTF body, decompressed. */
    public byte[] getBodyRtf() {
        String rtf = safe(msg::getRtfBody);
        return rtf == null ? null : rtf.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
    }

    public long getInternetCodePage() { return MsgProps.integer(props, 0x3FDE, 0); }

    public Priority getPriority() {
        int p = MsgProps.integer(props, 0x0026, 0);
        return p > 0 ? Priority.URGENT : p < 0 ? Priority.NON_URGENT : Priority.NORMAL;
    }

    public Importance getImportance() {
        int i = MsgProps.integer(props, 0x0017, 1);
        return i == 0 ? Importance.LOW : i == 2 ? Importance.HIGH : Importance.NORMAL;
    }

    public FlagStatus getFlagStatus() {
        int s = MsgProps.integer(props, 0x1090, 0);
        return s == 1 ? FlagStatus.COMPLETE : s == 2 ? FlagStatus.MARKED : FlagStatus.NONE;
    }

    public FlagIcon getFlagIcon() {
        int i = MsgProps.integer(props, 0x1095, 0);
        return i >= 0 && i < FlagIcon.values().length ? FlagIcon.values()[i] : FlagIcon.NONE;
    }

    public Date getFlagDueBy() { return null; }
    public Date getClientSubmitTime() { return MsgProps.date(props, 0x0039); }
    public Date getCommonStartTime() { return MsgProps.date(props, 0x0060); }
    public Date getCommonEndTime() { return MsgProps.date(props, 0x0061); }
    public Date getCreationTime() { return MsgProps.date(props, 0x3007); }
    public Date getLastModificationTime() { return MsgProps.date(props, 0x3008); }
    public Date getMessageDeliveryTime() { return MsgProps.date(props, 0x0E06); }

    public List<String> getCategories() { return new ArrayList<String>(); }
    public List<String> getKeywords() { return new ArrayList<String>(); }

    public boolean hasAttachment() {
        return msg.getAttachmentFiles().length > 0;
    }

    public List<Recipient> getRecipients() {
        List<Recipient> l = new ArrayList<Recipient>();
        for (RecipientChunks r : msg.getRecipientDetailsChunks()) {
            l.add(new Recipient(r));
        }
        return l;
    }

    public List<Attachment> getAttachments() {
        List<Attachment> l = new ArrayList<Attachment>();
        for (AttachmentChunks a : msg.getAttachmentFiles()) {
            l.add(new Attachment(a));
        }
        return l;
    }

    public void setEmbedded(boolean embedded) {
        this.embedded = embedded;
    }

    /**
     * Writes an embedded message as a .msg file of its own (its storage copied).
     */
    public void save(String path) throws IOException {
        // In this stub a message opened from a path has no storage directory, so saving it throws;
        // only a message built from an attachment can be written. The library's Message.save
        // writes any message.
        if (directory == null) {
            throw new IOException("Only an embedded message can be saved");
        }
        try (POIFSFileSystem fs = new POIFSFileSystem(); OutputStream out = new FileOutputStream(path)) {
            EntryUtils.copyNodes(directory, fs.getRoot());
            fs.writeFilesystem(out);
        }
    }
}
