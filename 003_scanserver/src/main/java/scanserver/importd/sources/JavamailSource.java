/*
 * Pulls emails from a JavaMail store, which may be IMAP or POP3 and is reached through a
 * configured URL, turns each message into temporary files for import, and afterwards deletes the
 * message or moves it to a folder. start() connects the store, starts a timer that checks the
 * connection every five seconds, resolves the watch, success and failure folders, and rejects
 * configurations where any two of them are the same folder. poll() reconnects when the store is
 * closed, re-resolving the folder objects on the new store, and then hands over to the inherited
 * poll. The overridden hooks supply the messages to process, extract their files, and delete or
 * move them. The store and folder fields are shared across these calls and are replaced whenever
 * the connection is reopened.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPMessage;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.pop3.POP3Message;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.URLName;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.log4j.Logger;

import scanclient.model.EmailImportOptions;
import scanclient.model.UuidUtil;
import scanclient.util.AtomicFileOutputStream;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.HtmlUtils;
import scanclient.util.NativeUtils;

import daltetec.scanning.FileImportInfo;
import daltetec.util.SafeMethods;

/**
 * Email source that works directly on a JavaMail Store; the fields below hold the open connection
 * and folders between polls.
 */
public class JavamailSource extends EmailSource
{
    private static final Logger LOG = Logger.getLogger(JavamailSource.class);

    /**
     * Connected store; poll() closes it and replaces it with a fresh connection whenever it is
     * found disconnected.
     */
    private Store store = null;
    /**
     * Resolved lazily by getWatchFolder(); set back to null after a reconnect and after every POP3
     * poll so the next access looks it up again.
     */
    private Folder watchFolder = null;
    /**
     * Non-null only when the success action is MoveToDirectory; poll() uses non-null as the sign
     * that it must be re-resolved after a reconnect.
     */
    private Folder successFolder = null;
    /**
     * Non-null only when the failure action is MoveToDirectory; re-resolved on reconnect in the
     * same way as the success folder.
     */
    private Folder failureFolder = null;
    /**
     * Local directory for POP3 permanent failures, created on first use by getFailureDir().
     */
    private File failureDir;

    /**
     * When true, deleteEmail throws a MessagingException before flagging, so the delete is
     * reported as failed.
     */
    private boolean testFailDelete = false;
    /**
     * When true, moveEmail throws before touching either folder, so the move is reported as
     * failed.
     */
    private boolean testFailMove = false;

    /**
     * Timer thread that runs the keep-alive probe; cancelled in stop().
     */
    private Timer keepAlive;

    private TimerTask kaTask = null;

    public JavamailSource(ImportEngine engine)
    {
        super(engine);
    }

    /**
     * Connects, starts the keep-alive timer and resolves all folders up front, so a bad URL,
     * credentials or folder name fails at start and not on the first poll.
     */
    @Override
    public void start() throws DocumentSourceException
    {
        LOG.info("Starting JavamailSource...");

        // A missing configuration is reported as NullPointerException, not as
        // DocumentSourceException.
        EmailSourceConfiguration config = getConfiguration();
        if (config == null)
        {
            throw new NullPointerException("Null configuration");
        }

        if (!(config instanceof EmailSourceConfiguration))
        {
            throw new DocumentSourceException("Invalid configuration class " + config.getClass().getName());
        }

        LOG.info("Source configuration name = " + config.getName());

        LOG.info(String.format("Creating store: url=%s, username=%s", config.getUrl(), config.getUsername()));
        try
        {
            // getStore connects immediately, so wrong credentials or an unreachable server surface
            // here, wrapped as DocumentSourceException.
            this.store = getStore(config.getUrl(), config.getUsername(), config.getPassword());
        }
        catch (NoSuchProviderException nspe)
        {
            throw new DocumentSourceException("Failed to start JavamailSource", nspe);
        }
        catch (MessagingException me)
        {
            throw new DocumentSourceException("Failed to start JavamailSource", me);
        }

        // The keep-alive timer needs the configuration name for its thread name and probes
        // this.store, so it starts only after the store exists.
        startKeepAliveTask();

        // Result discarded; called so the watch folder is cached and a missing folder throws
        // during start.
        getWatchFolder();

        LOG.info("Max retries on error: " + config.getMaxRetries());

        LOG.info(String.format("Success action = %s", config.getSuccessAction()));
        // The success folder is only looked up when messages are to be moved on success; otherwise
        // it stays null.
        if (config.getSuccessAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory)
        {
            String successfolderName = config.getSuccessMoveToFolder();
            // A missing name is a RuntimeException that escapes unwrapped, while a name that does
            // not exist on the server becomes a DocumentSourceException below.
            if (successfolderName == null || successfolderName.isEmpty())
            {
                throw new RuntimeException("Null/empty success folder name");
            }
            LOG.info(String.format("Success move to folder name = %s", successfolderName));
            try
            {
                // getFolderByName returns null for a folder that does not exist; that is turned
                // into an exception so both cases share one error message.
                this.successFolder = getFolderByName(this.store, successfolderName);
                if (this.successFolder == null)
                {
                    throw new Exception("No results");
                }
            }
            catch (Exception ex)
            {
                throw new DocumentSourceException("Failed to find succes move to folder " + successfolderName, ex);
            }
        }

        LOG.info(String.format("Failure action = %s", config.getFailureAction()));
        // Same lookup as for the success folder, applied to the failure action.
        if (config.getFailureAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory)
        {
            String failureFolderName = config.getFailureMoveToFolder();
            if (failureFolderName == null || failureFolderName.isEmpty())
            {
                throw new RuntimeException("Null/empty failure folder name");
            }
            LOG.info(String.format("Failure move to folder name = %s", failureFolderName));
            try
            {
                this.failureFolder = getFolderByName(this.store, failureFolderName);
                if (this.failureFolder == null)
                {
                    throw new Exception("No results");
                }
            }
            catch (Exception ex)
            {
                throw new DocumentSourceException("Failed to find failure move to folder " + failureFolderName, ex);
            }
        }

        // Moving a processed message into the folder being watched would make it reappear on the
        // next poll, so identical folders are rejected.
        if (foldersAreEqual(this.watchFolder, this.successFolder))
        {
            throw new DocumentSourceException("Watch folder and success folder are identical");
        }

        if (foldersAreEqual(this.watchFolder, this.failureFolder))
        {
            throw new DocumentSourceException("Watch folder and failure folder are identical");
        }

        // Both move folders are optional, so they are only compared when both were configured.
        if (this.successFolder != null && this.failureFolder != null)
        {
            if (foldersAreEqual(this.successFolder, this.failureFolder))
            {
                throw new DocumentSourceException("Success folder and failure folder are identical");
            }
        }

        // Must be at least one day; zero or a negative value stops the start. Here the value is
        // only logged.
        int errorHistoryDays = config.getErrorHistoryDays();
        if (errorHistoryDays <= 0)
        {
            throw new DocumentSourceException("Invalid value for ErrorHistoryDays: " + errorHistoryDays);
        }
        LOG.info(String.format("Keep error history = %d days", errorHistoryDays));

        LOG.info(String.format("Discard inline images = %s", config.isDiscardInlineImages()));

        LOG.info("JavamailSource started: " + config.getUniqueResourceId());
    }

    @Override
    public void stop()
    {
        // Stops the timer first so the probe does not run against a store that is being closed.
        LOG.info("Stopping JavamailSource...");

        stopKeepAliveTask();

        // Closing with expunge true removes messages flagged DELETED in each open folder; folders
        // that are null or already closed are skipped.
        safeCloseFolder(this.watchFolder, true);
        safeCloseFolder(this.successFolder, true);
        safeCloseFolder(this.failureFolder, true);
        
        // The store is closed last, after its folders.
        SafeMethods.close(this.store);

        LOG.info("JavamailSource stopped");
    }

    @Override
    public void poll() throws DocumentSourceException
    {
        try
        {
            // A null or disconnected store triggers a full reconnect before any messages are read.
            if ((this.store == null) || !this.store.isConnected())
            {
                LOG.debug("Connection closed. Re-opening...");
                try
                {
                    // Closes the old store before a new connection replaces it.
                    if (this.store != null)
                        this.store.close();
                    this.store = getStore();
                    // The old watch folder is closed without expunging, then cleared so
                    // getWatchFolder() looks it up on the new store.
                    safeCloseFolder(this.watchFolder, false);
                    this.watchFolder = null;
                    // Folder objects come from the store that created them, so each configured
                    // move folder is fetched again from the new store by its configured name.
                    if (this.successFolder != null)
                        this.successFolder = getFolderByName(this.store, getConfiguration().getSuccessMoveToFolder());
                    if (this.failureFolder != null)
                        this.failureFolder = getFolderByName(this.store, getConfiguration().getFailureMoveToFolder());
                }
                catch (MessagingException ex)
                {
                    // Any failure while reconnecting aborts this poll with a
                    // DocumentSourceException; the next poll tries again.
                    throw new DocumentSourceException("Error while reconnecting", ex);
                }
                LOG.debug("Re-opened");
            }
            // Inherited poll runs against the store and folders prepared above.
            super.poll();
        }
        finally
        {
            // Runs even when the poll threw. For POP3, closing with expunge true is the step that
            // removes messages flagged DELETED by deleteEmail.
            if (this.watchFolder instanceof POP3Folder)
            {
                // The POP3 watch folder is closed and reset after each poll.
                //     It will get re-created and re-opened the next time poll() is called.
                safeCloseFolder(this.watchFolder, true);
                this.watchFolder = null;
            }
        }
    }

    @Override
    protected boolean isConnectionOpen()
    {
        // Reports the state of the current store connection; both poll and the keep-alive probe
        // rely on it.
        return this.store.isConnected();
    }

    /**
     * Reads every message in the watch folder and wraps each one that is not expunged in an
     * EmailItem keyed by its Message-ID.
     */
    @Override
    protected List<EmailItem> pollForEmails() throws DocumentSourceException
    {
        try
        {
            if (LOG.isTraceEnabled())
            {
                LOG.trace("Polling for emails...");
            }

            // Makes sure the watch folder is resolved, which matters after a reconnect or a POP3
            // poll cleared it.
            getWatchFolder();

            List<EmailItem> messages = new ArrayList<>();

            // Opened read-write because processed messages are later flagged DELETED in this
            // folder.
            if (!this.watchFolder.isOpen())
            {
                LOG.trace("Opening watch folder");
                this.watchFolder.open(Folder.READ_WRITE);
            }

            Message[] watchMessages = this.watchFolder.getMessages();

            if (LOG.isDebugEnabled())
            {
                LOG.debug(String.format("Found %d messages in watch folder", watchMessages.length));
            }

            if (watchMessages.length > 0)
            {
                for (Message message : watchMessages)
                {
                    try
                    {
                        // The DELETED flag is only logged; a message flagged but not yet expunged
                        // is still returned.
                        boolean deleted = message.getFlags().contains(Flags.Flag.DELETED);
                        if (LOG.isDebugEnabled())
                        {
                            LOG.debug(String.format("Message class=%s, number=%d, expunged=%s, deleted=%s",
                                    message.getClass(), message.getMessageNumber(), message.isExpunged(), deleted));
                        }

                        // Expunged messages are skipped because their contents can no longer be
                        // read.
                        if (!message.isExpunged())
                        {
                            // Throws when the Message-ID header is missing or repeated; the catch
                            // below logs and skips only that message, and the loop goes on.
                            String emailId = getMessageId(message);
                            if (LOG.isDebugEnabled())
                            {
                                LOG.debug(String.format("email subject=%s, message-Id=%s", message.getSubject(), emailId));
                            }

                            messages.add(new EmailItem(message, emailId));
                        }
                    }
                    catch (Exception ex)
                    {
                        LOG.error(String.format("Error getting email: " + ex));
                    }
                }

                if (LOG.isDebugEnabled())
                {
                    LOG.debug(String.format("Got %d (non-expunged) messages from watch folder", messages.size()));
                }
            }

            removeIgnoredEmails(messages);

            return messages;
        }
        catch (Exception ex)
        {
            // Any other failure, such as being unable to open the folder, aborts the whole poll.
            throw new DocumentSourceException("Error while getting emails", ex);
        }
    }

    @Override
    protected List<FileImportInfo> extractImportInfos(EmailItem email, EmailImportOptions options, boolean splitDoc, boolean splitFolder, File tmpDir) throws Exception
    {
        // Top-level messages start at nesting level 1; embedded messages recurse with higher
        // levels.
        return extractImportInfos(email, options, splitDoc, splitFolder, tmpDir, 1);
    }

    /**
     * Probe run by the timer with a null context; the result is only the connection state, and
     * reconnecting is left to poll().
     */
    protected boolean keepAlive(String context)
    {
        if (context != null)
            LOG.trace("Executing keep-alive for " + context);
        else
            LOG.trace("Executing keep-alive");

        return isConnectionOpen();
    }

    /**
     * Resolves and caches the watch folder; later calls return the cached folder until something
     * resets the field to null.
     */
    private Folder getWatchFolder() throws DocumentSourceException
    {
        if (this.watchFolder == null)
        {
            String watchFolderName = getConfiguration().getWatchFolderName();
            if (watchFolderName == null || watchFolderName.isEmpty())
            {
                // A missing name is a RuntimeException, while a folder that is not found becomes a
                // DocumentSourceException.
                throw new RuntimeException("Null/empty watch folder name");
            }

            LOG.info("Watch folder name = " + watchFolderName);
            try
            {
                this.watchFolder = getFolderByName(this.store, watchFolderName);
                if (this.watchFolder == null)
                {
                    throw new Exception("No results");
                }
            }
            catch (Exception ex)
            {
                throw new DocumentSourceException("Failed to find watch folder " + watchFolderName, ex);
            }
        }

        return this.watchFolder;
    }

    /**
     * Ignores null or closed folders and only logs a close failure, so the shutdown and reconnect
     * paths keep going.
     */
    private static void safeCloseFolder(Folder folder, boolean expunge)
    {
        try
        {
            if (folder != null && folder.isOpen())
            {
                folder.close(expunge);
            }
        }
        catch (MessagingException ex)
        {
            LOG.warn(String.format("Failed to close folder %s with expunge=%s: %s",
                    folder.getName(), expunge, ex));
        }
    }

    /**
     * Session.getDefaultInstance returns one session shared across the JVM, created on the first
     * call; the empty properties take effect only then.
     */
    private static Session getSession()
    {
        Properties defaultProps = new Properties();
        return Session.getDefaultInstance(defaultProps);
    }

    /**
     * Builds the list of files to import for one message: the .eml, text body, HTML body and
     * attachments as the options ask, with embedded messages handled recursively. splitDoc and
     * splitFolder are passed to the first item produced and then cleared. With original email,
     * text and attachments requested and splitDoc true, only the .eml item gets createDocument
     * true; later attachments get it only when isCreateDocuments is on.
     */
    protected List<FileImportInfo> extractImportInfos(EmailItem email, EmailImportOptions options, boolean splitDoc, boolean splitFolder, File tmpDir, int level) throws Exception
    {
        // The email is assumed to wrap a javax.mail Message; for embedded messages it is the Part
        // returned as the attachment content.
        Message message = (Message) email.message;
        String emailId = email.id;
        boolean discardInline = getConfiguration().isDiscardInlineImages();

        List<FileImportInfo> extracted = new ArrayList<>();

        String msgSubject = message.getSubject();
        if (LOG.isDebugEnabled())
        {
            LOG.debug(String.format("Extracting items from email %s, subject=%s, dir=%s, discardInline=%s",
                    emailId, msgSubject, tmpDir.getAbsolutePath(), discardInline));
        }

        // One UUID names the .eml, .txt and .html files of this message, so they share a base
        // name; attachments each get their own UUID.
        String uuidForFilename = UuidUtil.generateUuid();

        // The same property map is attached to every item produced from this message.
        Map<String, String> messageProps = extractEmailProperties(message);

        if (LOG.isTraceEnabled())
        {
            LOG.trace(String.format("Message ContentType=%s", message.getContentType()));
        }
        // The .eml file is written once and serves both the original-email and the image-version
        // entries.
        if (options.isImportOriginalEmail() || options.isImportImageVersion())
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Job requires original version of email. Importing eml version of email.");
            }

            String emlFilename = uuidForFilename + ".eml";
            File tmpEmlFile = FileUtils.uniqueFilename(new File(tmpDir, emlFilename));

            if (LOG.isDebugEnabled())
            {
                LOG.debug(String.format("Saving email as .eml to file %s", tmpEmlFile.getAbsolutePath()));
            }

            // The stream is closed in finally even when writeTo fails; the exception still
            // propagates.
            OutputStream fos = new BufferedOutputStream(new AtomicFileOutputStream(tmpEmlFile));
            try
            {
                message.writeTo(fos);
            }
            finally
            {
                SafeMethods.close(fos);
            }
            // Confirms the file is present once the stream is closed before any entry refers to
            // it.
            if (!tmpEmlFile.exists())
            {
                throw new DocumentSourceException(String.format("Email file '%s' not found!",
                        tmpEmlFile.getAbsolutePath()));
            }

            if (options.isImportOriginalEmail())
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Job requires original version of email. Importing eml version of email as edoc.");
                }

                // The original-email and image-version entries point at the same file and file
                // type and differ only in the final flag.
                FileImportInfo fii = new FileImportInfo(tmpEmlFile,
                        splitDoc, // createDocument
                        splitFolder, // createFolder
                        messageProps,
                        true,
                        emlFilename,
                        FileType.EML,
                        true);

                // Clears the split flags so only this first item opens a new document or folder.
                splitDoc = false;
                splitFolder = false;
                extracted.add(fii);
            }

            if (options.isImportImageVersion())
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Job requires image version of email. Importing eml version of email as images");
                }

                FileImportInfo fii = new FileImportInfo(tmpEmlFile,
                        splitDoc, // createDocument
                        splitFolder, // createFolder
                        messageProps,
                        true,
                        emlFilename,
                        FileType.EML,
                        false);

                // Clears the flags like the other branches; clearing a flag that is already false
                // changes nothing.
                if (splitDoc)
                {
                    splitDoc = false;
                }
                if (splitFolder)
                {
                    splitFolder = false;
                }

                extracted.add(fii);
            }
        }

        if (options.isImportImageVersion())
        {
            LOG.warn("Job requires image version of email, but it is not supported");
        }

        if (options.isImportTextVersion())
        {
            // Nothing is produced when the message has no text body or an empty one.
            String txt = JavaMailUtils.getBodyByType(message, JavaMailUtils.ExtractionType.Text);
            if (txt != null && !txt.isEmpty())
            {
                // When asked, sender, date, subject and recipients are written into the body
                // before it is saved.
                if (options.isImportIncludeHeader())
                {
                    Map<String, Object> mailInfo = createMailInfo(message);
                    txt = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.TEXT, txt, mailInfo);
                }

                String txtFilename = uuidForFilename + ".txt";
                File bodyTxtFile = FileUtils.uniqueFilename(new File(tmpDir, txtFilename));
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(String.format("Saving text body to file %s", bodyTxtFile.getAbsolutePath()));
                }
                // Bodies are always saved as UTF-8, whatever charset the message used.
                FileUtils.writeToFile(bodyTxtFile, txt, "UTF-8");

                // Body files get no FileType, unlike the .eml and attachments.
                FileImportInfo fii = new FileImportInfo(bodyTxtFile,
                        splitDoc, // createDocument
                        splitFolder, // createFolder
                        messageProps,
                        true,
                        txtFilename,
                        null,
                        false);

                splitDoc = false;
                splitFolder = false;
                extracted.add(fii);
            }
        }

        if (options.isImportHtmlVersion())
        {
            // Same steps as the text body, using the HTML body and the HTML header format.
            String html = JavaMailUtils.getBodyByType(message, JavaMailUtils.ExtractionType.Html);

            if (html != null && !html.isEmpty())
            {
                if (options.isImportIncludeHeader())
                {
                    Map<String, Object> mailInfo = createMailInfo(message);
                    html = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.HTML, html, mailInfo);
                }

                String htmlFilename = uuidForFilename + ".html";
                File bodyHtmlFile = FileUtils.uniqueFilename(new File(tmpDir, htmlFilename));
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(String.format("Saving html body to file %s", bodyHtmlFile.getAbsolutePath()));
                }
                FileUtils.writeToFile(bodyHtmlFile, html, "UTF-8");

                FileImportInfo fii = new FileImportInfo(bodyHtmlFile,
                        splitDoc, // createDocument
                        splitFolder, // createFolder
                        messageProps,
                        true,
                        htmlFilename,
                        null,
                        false);

                splitDoc = false;
                splitFolder = false;
                extracted.add(fii);
            }

        }

        if (options.isImportRtfVersion())
        {
            LOG.warn("Job requires RTF version of email, but it is not supported");
        }

        if (options.isImportAttachments())
        {
            // Collects the parts that have a Content-Disposition, searching nested multiparts; see
            // getAttachmentsFromBodyPart.
            List<BodyPart> atts = getAttachmentsFromMessage(message, level);
            if (LOG.isDebugEnabled())
            {
                LOG.debug(String.format("Email has %d attachments", atts.size()));
            }

            for (BodyPart att : atts)
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(String.format("Attachment: class=%s, filename=%s, contentType=%s, disposition=%s, size=%d",
                            att.getClass().getName(), att.getFileName(), att.getContentType(), att.getDisposition(), att.getSize()));
                }

                // Inline parts, such as images shown in an HTML body, are dropped only when the
                // configuration asks; the disposition is compared case-insensitively.
                if ("inline".equalsIgnoreCase(att.getDisposition()) && discardInline)
                {
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("Attachment is inline, ignoring it.");
                    }
                }
                else if (att.isMimeType("MESSAGE/RFC822"))
                {
                    Object content = att.getContent();
                    if (content instanceof Part)
                    {
                        Part embeddedMessage = (Part) content;
                        String embeddedEmailId;
                        // An embedded message without exactly one Message-ID is skipped with a
                        // warning; the remaining attachments are still processed.
                        try
                        {
                            embeddedEmailId = getMessageId(embeddedMessage);
                        }
                        catch (Exception ex)
                        {
                            LOG.warn(String.format("Skipping embedded email in %s: %s", emailId, ex));
                            continue;
                        }
                        if (LOG.isDebugEnabled())
                        {
                            LOG.debug(String.format("Attachment is embedded email %s", embeddedEmailId));
                        }

                        List<FileImportInfo> fiis = extractImportInfos(new EmailItem(embeddedMessage, embeddedEmailId),
                                options,
                                options.isCreateDocumentForEmbeddedEmail(),
                                options.isCreateFoldersForEmbeddedEmails(),
                                tmpDir, level + 1);

                        extracted.addAll(fiis);
                    }
                }
                else
                {
                    String attFileName = att.getFileName();
                    // Parts without a file name fall back to "attachment", which has no extension,
                    // so the temp file is named by the UUID alone.
                    if (attFileName == null || attFileName.isEmpty())
                    {
                        attFileName = "attachment";
                    }
                    String attExt = FileUtils.extractFileExtension(attFileName);

                    // The temp name keeps only the original extension; the original file name is
                    // kept as the display name in the entry below.
                    String attTempFileName = UuidUtil.generateUuid()
                            + (!attExt.isEmpty() ? "." + FileUtils.extractFileExtension(attFileName) : "");
                    File attTempFile = FileUtils.uniqueFilename(new File(tmpDir, attTempFileName));

                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug(String.format("Saving attachment to file %s", attTempFile.getAbsolutePath()));
                    }

                    // The decoded part content is copied to disk and the stream is closed even if
                    // the copy fails.
                    InputStream is = att.getInputStream();
                    try
                    {
                        FileUtils.toFile(is, attTempFile);
                    }
                    finally
                    {
                        SafeMethods.close(is);
                    }

                    // The file type is detected from the saved file rather than from the MIME
                    // type.
                    FileType ft = FileType.detect(attTempFile);

                    // When isCreateDocuments is set, every attachment starts its own document, not
                    // just the first item.
                    FileImportInfo fii = new FileImportInfo(attTempFile,
                            splitDoc || options.isCreateDocuments(), // createDocument
                            splitFolder, // createFolder
                            messageProps,
                            true,
                            attFileName,
                            ft,
                            false);

                    splitDoc = false;
                    splitFolder = false;
                    extracted.add(fii);
                }
            }
        }

        return extracted;
    }

    /**
     * Builds the header map used by addMailHeaderToBody: sender name and address from the first
     * From address, sent date, subject, and lists of {personal, address} pairs for To and Cc.
     */
    private static Map<String, Object> createMailInfo(Message message) throws MessagingException, IOException
    {
        Message mailMessage = message;
        Map<String, Object> mailInfo = new HashMap<>();
        if (message instanceof IMAPMessage)
        {
            mailMessage = (IMAPMessage) mailMessage;

        }
        else if (message instanceof POP3Message)
        {
            mailMessage = (POP3Message) mailMessage;
        }

        Address[] fromArr = mailMessage.getFrom();
        // Only the first From address is used; with none, or a non-Internet address, sender name
        // and address are null.
        Address from = (fromArr != null && fromArr.length > 0 ? fromArr[0] : null);
        InternetAddress fromAddr = (from instanceof InternetAddress ? (InternetAddress) from : null);

        mailInfo.put("EmailSenderName", (fromAddr != null ? fromAddr.getPersonal() : null));
        mailInfo.put("EmailSenderAddress", (fromAddr != null ? fromAddr.getAddress() : null));
        mailInfo.put("EmailSentDate", mailMessage.getSentDate());
        mailInfo.put("EmailSubject", mailMessage.getSubject());

        List<String[]> recipientToList = new ArrayList<>();
        List<String[]> recipientCcList = new ArrayList<>();

        InternetAddress recAddr;

        // To Recipient Addresses
        Address[] addressArrayTo = mailMessage.getRecipients(Message.RecipientType.TO);
        if (addressArrayTo != null)
        {
            for (Address toAddr : addressArrayTo)
            {
                recAddr = (toAddr instanceof InternetAddress ? (InternetAddress) toAddr : null);
                recipientToList.add(new String[]
                {
                    recAddr.getPersonal(), recAddr.getAddress()
                }
                );
            }
        }

        // CC Recipient Addresses
        Address[] addressArrayCc = mailMessage.getRecipients(Message.RecipientType.CC);
        if (addressArrayCc != null)
        {
            for (Address ccAddr : addressArrayCc)
            {
                recAddr = (ccAddr instanceof InternetAddress ? (InternetAddress) ccAddr : null);
                recipientCcList.add(new String[]
                {
                    recAddr.getPersonal(), recAddr.getAddress()
                }
                );
            }
        }

        mailInfo.put("EmailrecipientTo", recipientToList);
        mailInfo.put("EmailrecipientCc", recipientCcList);

        return mailInfo;
    }

    /**
     * Flattens the message headers into string properties for every import item. If a step throws,
     * the error is logged and the properties gathered so far are still returned.
     */
    private static Map<String, String> extractEmailProperties(Message message)
    {
        Map<String, String> props = new HashMap<>();
        try
        {
            _put(props, "import", Boolean.toString(true));

            // Recipient numbers run on across TO, CC and BCC: two TO and one CC recipients become
            // recipient.1 and recipient.2 of type TO and recipient.3 of type CC.
            int recipientNum = 1;
            recipientNum = extractRecipientProperties(message, Message.RecipientType.TO, props, recipientNum);
            recipientNum = extractRecipientProperties(message, Message.RecipientType.CC, props, recipientNum);
            recipientNum = extractRecipientProperties(message, Message.RecipientType.BCC, props, recipientNum);

            Address[] replyArr = message.getReplyTo();
            // Only the first Reply-To address is kept.
            Address replyTo = (replyArr != null && replyArr.length > 0 ? replyArr[0] : null);
            InternetAddress replyToAddr = (replyTo instanceof InternetAddress ? (InternetAddress) replyTo : null);
            _put(props, "replyTo", replyToAddr);

            Address[] fromArr = message.getFrom();
            Address from = (fromArr != null && fromArr.length > 0 ? fromArr[0] : null);
            InternetAddress fromAddr = (from instanceof InternetAddress ? (InternetAddress) from : null);

            // IMAP and POP3 messages use their Sender header; any other message, such as an
            // embedded one, falls back to the first From address.
            InternetAddress senderAddr = null;
            if (message instanceof IMAPMessage)
            {
                Address addr = ((IMAPMessage) message).getSender();
                senderAddr = (addr instanceof InternetAddress ? (InternetAddress) addr : null);
            }
            else if (message instanceof POP3Message)
            {
                Address addr = ((POP3Message) message).getSender();
                senderAddr = (addr instanceof InternetAddress ? (InternetAddress) addr : null);
            }
            else
            {
                senderAddr = fromAddr;
            }

            _put(props, "senderSmtpAddress", (senderAddr != null ? senderAddr.getAddress() : null));
            _put(props, "senderName", (senderAddr != null ? senderAddr.getPersonal() : null));

            _put(props, "subject", message.getSubject());
            _put(props, "clientSubmitTime", message.getSentDate());
            // Throws when the Message-ID is missing or repeated, which ends extraction here, so
            // the delivery time after it is not added.
            _put(props, "internetMessageId", getMessageId(message));
            _put(props, "messageDeliveryTime", message.getReceivedDate());
        }
        catch (Exception ex)
        {
            LOG.error("Error while getting email properties", ex);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(String.format("Extracted %d email properties", props.size()));
        }

        return props;
    }

    /**
     * Adds type, display name and address for each Internet address of one recipient type and
     * returns the next free number. Other address kinds are skipped without using up a number.
     */
    private static int extractRecipientProperties(Message message, Message.RecipientType recipientType, Map<String, String> props, int recipientNum) throws MessagingException
    {
        Address[] arr = message.getRecipients(recipientType);
        if (arr != null && arr.length != 0)
        {
            for (Address addr : arr)
            {
                if (addr instanceof InternetAddress)
                {
                    InternetAddress iaddr = (InternetAddress) addr;
                    // The type is upper-cased from RecipientType.toString(), giving values such as
                    // TO, CC and BCC.
                    _put(props, String.format("recipient.%d.type", recipientNum), recipientType.toString().toUpperCase());
                    _put(props, String.format("recipient.%d.displayName", recipientNum), iaddr.getPersonal());
                    _put(props, String.format("recipient.%d.smtpAddress", recipientNum), iaddr.getAddress());
                    recipientNum++;
                }
            }
        }
        return recipientNum;
    }

    /**
     * Returns the attachment parts of a message; a message that is not multipart has none and
     * yields an empty list.
     */
    public static List<BodyPart> getAttachmentsFromMessage(Part message, int level) throws IOException, MessagingException
    {
        List<BodyPart> atts = new ArrayList<>();
        if (message.isMimeType("multipart/*"))
        {
            MimeMultipart mimeMultipart = (MimeMultipart) message.getContent();
            LOG.trace(String.format("Message Mime Type is multipart with %s parts, level=%d",
                    mimeMultipart.getCount(), level));

            atts.addAll(getAttachmentsFromMimeMultipart(mimeMultipart, level));
        }
        return atts;
    }

    /**
     * Walks the parts of a multipart. A multipart with zero parts is rejected with a
     * MessagingException.
     */
    private static List<BodyPart> getAttachmentsFromMimeMultipart(MimeMultipart mimeMultipart, int level) throws IOException, MessagingException
    {
        int count = mimeMultipart.getCount();
        if (count == 0)
        {
            throw new MessagingException("Multipart with no body parts not supported.");
        }
        // In multipart/alternative all parts show the same content in different forms, and MIME
        // puts the preferred one last, so only that part is searched.
        boolean multipartAlt = new ContentType(mimeMultipart.getContentType()).match("multipart/alternative");
        if (multipartAlt)
        {
            LOG.trace(String.format("For alternative getting attachments from part %d/%d, level=%d",
                    count, count, level));
            return getAttachmentsFromBodyPart(mimeMultipart.getBodyPart(count - 1), level);
        }

        List<BodyPart> atts = new ArrayList<>();
        for (int i = 0; i < count; i++)
        {
            LOG.trace(String.format("Getting attachments from part %d/%d, level=%d", i + 1, count, level));
            BodyPart bodyPart = mimeMultipart.getBodyPart(i);
            atts.addAll(getAttachmentsFromBodyPart(bodyPart, level));
        }
        return atts;
    }

    /**
     * A non-multipart part counts as an attachment only when it has a Content-Disposition, whether
     * attachment or inline; multipart parts are searched one level deeper.
     */
    private static List<BodyPart> getAttachmentsFromBodyPart(BodyPart bodyPart, int level) throws IOException, MessagingException
    {
        List<BodyPart> atts = new ArrayList<>();
        LOG.trace(String.format("BodyPart: level=%d, contentType=%s, fileName=%s, disposition=%s",
                level, bodyPart.getContentType(), bodyPart.getFileName(), bodyPart.getDisposition()));

        // Only parts with a Content-Disposition count. A non-multipart part without one is
        // skipped; a multipart part is always searched.
        if (bodyPart.getDisposition() == null && !bodyPart.isMimeType("multipart/*"))
        {
            LOG.trace("Ignoring non-attachment Body Part because it is either text/plain or text/html");
        }
        else
        {
            // A multipart part is descended into at the next level instead
            // of being returned itself.
            if (bodyPart.isMimeType("multipart/*"))
            {
                MimeMultipart mimeMultipart = (MimeMultipart) bodyPart.getContent();
                LOG.trace(String.format("Body Part Mime Type is multipart with %d parts", mimeMultipart.getCount()));
                return getAttachmentsFromMimeMultipart(mimeMultipart, level + 1);
            }

            LOG.trace(String.format("Got attachment at body part: level=%d, class=%s",
                    level, bodyPart.getClass().getName()));
            atts.add(bodyPart);
        }
        return atts;
    }

    /**
     * Wraps an HTML fragment in a minimal HTML5 document that declares UTF-8.
     */
    @Deprecated
    private static String fixHtmlWrapping(String result)
    {
        return "<!DOCTYPE html>\n"
                + "<html>\n"
                + "<head><meta charset=\"utf-8\"/></head>\n"
                + "<body>\n"
                + result + "\n"
                + "</body>\n"
                + "</html>\n";
    }

    /**
     * Deletes a processed message. For POP3 a permanent failure is first saved locally as .eml; if
     * that save fails the message is kept and false is returned.
     */
    @Override
    protected boolean deleteEmail(EmailItem email, boolean permanentFailure)
    {
        try
        {
            Message message = (Message) email.message;

            if ((message.getFolder() instanceof POP3Folder) && permanentFailure)
            {
                // For POP3, save permanent failures to the failure dir before deleting
                boolean saved = saveEmailToPermanentFailureDir(email);
                if (!saved)
                {
                    // Failed to save, so do not delete
                    return false;
                }
            }

            // Exceptions from here on, including the test failure, end up in the catch and return
            // false.
            LOG.info("Deleting email " + email.id);

            if (this.testFailDelete)
            {
                LOG.debug("Pretending to fail to delete email");
                throw new MessagingException("Test delete error");
            }

            // IMAP removes the flagged message at once; for POP3 it is removed when poll() closes
            // the watch folder with expunge.
            message.setFlag(Flags.Flag.DELETED, true);

            // Only IMAP folders are expunged here; POP3 folders do not support it
            if (message.getFolder() instanceof IMAPFolder)
            {
                message.getFolder().expunge();
            }

            LOG.info("Deleted email " + email.id);
            return true;
        }
        catch (Exception ex)
        {
            LOG.warn(String.format("Failed to delete email %s: %s", email.id, ex));
            return false;
        }
    }

    @Override
    protected boolean moveEmailToSuccessFolder(EmailItem email)
    {
        return moveEmail(email, this.successFolder);
    }

    @Override
    protected boolean moveEmailToFailureFolder(EmailItem email)
    {
        return moveEmail(email, this.failureFolder);
    }

    /**
     * Copies the message into the target folder, then flags the original DELETED and expunges the
     * source, so a failure before the append leaves the original in place. Returns false on any
     * failure.
     */
    private boolean moveEmail(EmailItem email, Folder moveToFolder)
    {
        try
        {
            String moveToFolderName = moveToFolder.getFullName();
            LOG.info(String.format("Moving email %s to %s", email.id, moveToFolderName));

            if (this.testFailMove)
            {
                LOG.debug("Pretending to fail to move email");
                throw new MessagingException("Test move error");
            }

            // Appending needs the destination folder open; it stays open until stop() or a
            // reconnect.
            if (!moveToFolder.isOpen())
            {
                moveToFolder.open(Folder.READ_WRITE);
            }

            Message message = (Message) email.message;
            Folder fromFolder = message.getFolder();

            LOG.debug(String.format("From folder has %d messages, dest folder has %d messages",
                    fromFolder.getMessageCount(), moveToFolder.getMessageCount()));

            // The copy is made from the MIME content so a header can be added without changing the
            // message in the source folder.
            Message messageCopy = new MimeMessage((MimeMessage)message);

            // Set modified date
            long now = System.currentTimeMillis();
            // Stamps the copy with the current time in milliseconds as a decimal string;
            // saveChanges updates the headers before the append.
            messageCopy.setHeader("modifiedDateMillis", (now+""));
            messageCopy.saveChanges();

            moveToFolder.appendMessages(new Message[]{messageCopy});
            message.setFlag(Flags.Flag.DELETED, true);
            fromFolder.expunge();

            LOG.debug(String.format("After move, from folder has %d messages, dest folder has %d messages",
                    fromFolder.getMessageCount(), moveToFolder.getMessageCount()));

            LOG.info(String.format("Moved email %s to %s", email.id, moveToFolderName));
            return true;
        }
        catch (Exception ex)
        {
            LOG.warn(String.format("Failed to move email %s: %s", email.id, ex));
            return false;
        }
    }

    /**
     * Returns the single Message-ID header. A missing header or more than one throws, which
     * callers use to skip the message.
     */
    public static String getMessageId(Part message) throws javax.mail.MessagingException, Exception
    {
        String[] hdrs = message.getHeader("message-id");
        if (hdrs != null && hdrs.length == 1)
        {
            return hdrs[0];
        }
        else if (hdrs == null)
        {
            throw new Exception("No message-id header");
        }
        else
        {
            throw new Exception("Cannot determine message-id");
        }
    }

    /**
     * Connects with the URL and credentials from the current configuration; used by poll() when
     * reconnecting.
     */
    private Store getStore() throws NoSuchProviderException, MessagingException
    {
        EmailSourceConfiguration config = getConfiguration();
        return getStore(config.getUrl(), config.getUsername(), config.getPassword());
    }

    /**
     * The protocol in the URL picks the provider, such as IMAP or POP3; the returned store is
     * already connected.
     */
    public static Store getStore(String url, String username, String password) throws NoSuchProviderException, MessagingException
    {
        URLName urlName = new URLName(url);
        Store store = getSession().getStore(urlName);
        store.connect(username, password);
        return store;
    }

    /**
     * Returns null instead of throwing when the folder does not exist on the server.
     */
    public static Folder getFolderByName(Store store, String folderName) throws MessagingException
    {
        Folder folder = store.getFolder(folderName);
        if (folder != null && folder.exists())
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(String.format("Got Folder name=%s, full name=%s, url name=%s",
                        folder.getName(), folder.getFullName(), folder.getURLName()));
            }
            return folder;
        }
        return null;
    }

    /**
     * The first probe runs after five seconds and then every five seconds on a thread named after
     * the source; a closed connection is only logged.
     */
    private void startKeepAliveTask()
    {
        LOG.debug("Starting keep-alive task");

        keepAlive = new Timer(String.format("Keep-alive task (%s)", this.getConfiguration().getName()));
        kaTask = new TimerTask()
        {
            @Override
            public void run()
            {
                if (!keepAlive(null))
                {
                    LOG.debug("Keep-alive reported a closed store connection!");
                }
            }
        };

        keepAlive.schedule(kaTask, 5000, 5000);
    }

    /**
     * Cancelling the timer stops future probes and ends its thread.
     */
    private void stopKeepAliveTask()
    {
        LOG.debug("Stoping keep-alive task");
        keepAlive.cancel();
        keepAlive = null;
    }

    /**
     * Subdirectory of the engine's permanent failure directory, named after the source with
     * invalid file name characters replaced by underscores. mkdir creates only this last level, so
     * the parent must already exist.
     */
    private File getFailureDir()
    {
        if (failureDir == null)
        {
            File permanentFailureDir = getEngine().getPermanentFailureDirectory();
            String sourceName = getConfiguration().getName();
            sourceName = NativeUtils.replaceInvalidFilenameChars(2, sourceName, "_", true);
            failureDir = new File(permanentFailureDir, sourceName);
            if (!failureDir.exists())
            {
                failureDir.mkdir();
            }
        }

        return failureDir;
    }

    /**
     * Writes the whole message as a uniquely named .eml file. It returns true only after writeTo
     * completes; any exception is logged and gives false.
     */
    private boolean saveEmailToPermanentFailureDir(EmailItem email)
    {
        Message message = (Message) email.message;

        String emlFilename = UuidUtil.generateUuid() + ".eml";
        File emlFile = FileUtils.uniqueFilename(new File(getFailureDir(), emlFilename));

        if (LOG.isDebugEnabled())
        {
            LOG.debug(String.format("Saving failed email as .eml to file %s", emlFile.getAbsolutePath()));
        }

        try
        {
            OutputStream os = new BufferedOutputStream(new AtomicFileOutputStream(emlFile));
            try
            {
                message.writeTo(os);
                LOG.info(String.format("Saved failed email %s as .eml to file %s", email.id, emlFile.getAbsolutePath()));
                return true;
            }
            finally
            {
                SafeMethods.close(os);
            }
        }
        catch (Exception ex)
        {
            LOG.warn(String.format("Error saving failed email as .eml to file %s", emlFile.getAbsolutePath()), ex);
        }

        return false;
    }

}
