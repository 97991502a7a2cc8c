/*
 * Imports email from one folder of an Exchange mailbox through the EWS Java API and turns each
 * message into files for the import engine. start checks the configuration, builds the
 * ExchangeService and resolves the watch, success and failure folders by backslash-separated path.
 * The overridden hooks pollForEmails, extractImportInfos, deleteEmail and the two move methods
 * then work through that service and those folders, so start must complete before any of them run.
 * extractImportInfos writes .eml, body and attachment files into a caller-given directory and
 * recurses into embedded emails. Static helpers build the service from a possibly domain-qualified
 * user name, find folders by path, map message fields to property maps and discover a service URL.
 */
package scanserver.importd.sources;

import com.miriria.importd.sources.DocumentSourceConfiguration;
import com.miriria.importd.sources.DocumentSourceException;
import com.miriria.importd.sources.ImportEngine;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import microsoft.exchange.webservices.data.autodiscover.IAutodiscoverRedirectionUrl;
import microsoft.exchange.webservices.data.autodiscover.exception.AutodiscoverLocalException;
import microsoft.exchange.webservices.data.core.ExchangeService;
import microsoft.exchange.webservices.data.core.PropertySet;
import microsoft.exchange.webservices.data.core.enumeration.notification.EventType;
import microsoft.exchange.webservices.data.core.enumeration.property.BasePropertySet;
import microsoft.exchange.webservices.data.core.enumeration.property.BodyType;
import microsoft.exchange.webservices.data.core.enumeration.property.WellKnownFolderName;
import microsoft.exchange.webservices.data.core.enumeration.search.FolderTraversal;
import microsoft.exchange.webservices.data.core.enumeration.service.DeleteMode;
import microsoft.exchange.webservices.data.core.exception.service.local.ServiceLocalException;
import microsoft.exchange.webservices.data.core.service.folder.Folder;
import microsoft.exchange.webservices.data.core.service.item.EmailMessage;
import microsoft.exchange.webservices.data.core.service.item.Item;
import microsoft.exchange.webservices.data.core.service.schema.FolderSchema;
import microsoft.exchange.webservices.data.core.service.schema.ItemSchema;
import microsoft.exchange.webservices.data.credential.ExchangeCredentials;
import microsoft.exchange.webservices.data.credential.WebCredentials;
import microsoft.exchange.webservices.data.notification.GetEventsResults;
import microsoft.exchange.webservices.data.notification.ItemEvent;
import microsoft.exchange.webservices.data.notification.NotificationEvent;
import microsoft.exchange.webservices.data.notification.PullSubscription;
import microsoft.exchange.webservices.data.property.complex.Attachment;
import microsoft.exchange.webservices.data.property.complex.AttachmentCollection;
import microsoft.exchange.webservices.data.property.complex.EmailAddress;
import microsoft.exchange.webservices.data.property.complex.FileAttachment;
import microsoft.exchange.webservices.data.property.complex.ItemAttachment;
import microsoft.exchange.webservices.data.property.complex.MessageBody;
import microsoft.exchange.webservices.data.property.complex.StringList;
import microsoft.exchange.webservices.data.search.FindFoldersResults;
import microsoft.exchange.webservices.data.search.FindItemsResults;
import microsoft.exchange.webservices.data.search.FolderView;
import microsoft.exchange.webservices.data.search.ItemView;
import microsoft.exchange.webservices.data.search.filter.SearchFilter;

import org.apache.log4j.Logger;

import scanclient.model.EmailImportOptions;
import scanclient.util.FileType;
import scanclient.util.FileUtils;
import scanclient.util.HtmlUtils;

import daltetec.scanning.FileImportInfo;
import daltetec.util.SafeMethods;

/**
 * Instance fields are written by start (and pullSub by nothing shown here) and read by the
 * polling, extraction and post-processing hooks.
 */
public class ExchangeEmailSource extends EmailSource
{
	private static final Logger LOG = Logger.getLogger(ExchangeEmailSource.class);

	/**
	 * Created in start and closed in stop; every EWS request in the instance methods goes through
	 * it.
	 */
	private ExchangeService service = null;
	/**
	 * Read by pollForEvents and stop only; stop unsubscribes it when it is non-null.
	 */
	private PullSubscription pullSub = null;

	/**
	 * Resolved in start, which throws if no unique folder matches the configured path;
	 * pollForEmails lists its items.
	 */
	private Folder watchFolder = null;
	/**
	 * Set only when the success action is MoveToDirectory, otherwise it stays null.
	 */
	private Folder successFolder = null;
	private Folder failureFolder = null;

	/**
	 * When true, deleteEmail throws before touching the message so its failure path runs;
	 * testFailMove does the same for moveEmail.
	 */
	private boolean testFailDelete = false;
	private boolean testFailMove = false;

	public ExchangeEmailSource(ImportEngine engine)
	{
		super(engine);
	}

	/**
	 * Validates the configuration and resolves every folder up front, so a bad URL, wrong path or
	 * failed login stops the source at start rather than at the first poll.
	 */
	@Override
	public void start() throws DocumentSourceException
	{
		LOG.info("Starting ExchangeEmailSource...");

		// A null configuration raises NullPointerException and any other class raises
		// DocumentSourceException; the cast below needs EmailSourceConfiguration.
		DocumentSourceConfiguration c = getConfiguration();
		if (c == null)
		{
			throw new NullPointerException("Null configuration");
		}
		if ( !(c instanceof EmailSourceConfiguration) )
		{
			throw new DocumentSourceException("Invalid configuration class " + c.getClass().getName());
		}
		EmailSourceConfiguration config = (EmailSourceConfiguration)c;
		
		LOG.info("Source configuration name = " + config.getName());

		LOG.info(String.format("Creating exchange service: url=%s, username=%s", config.getUrl(), config.getUsername()));

		try
		{
			// getExchangeService only sets the URL and credentials, so a malformed URL fails here
			// but wrong credentials first surface in the folder lookup below.
			service = getExchangeService(new URI(config.getUrl()), config.getUsername(), config.getPassword());
		}
		catch (URISyntaxException ue)
		{
			throw new DocumentSourceException("Failed to start ExchangeEmailSource", ue);
		}

		// Find watch folder
		String watchFolderName = config.getWatchFolderName();
		// An empty name raises a plain RuntimeException, outside the try that wraps lookup errors.
		if (watchFolderName == null || watchFolderName.isEmpty())
		{
			throw new RuntimeException("Null/empty watch folder name");
		}
		LOG.info("Watch folder name = " + watchFolderName);
		try
		{
			// getFolderByName returns null both when no folder matches and when the path is
			// ambiguous; turning null into an exception inside the try gives the caller one
			// DocumentSourceException either way.
			watchFolder = getFolderByName(service, watchFolderName);
			if (watchFolder == null)
			{
				throw new Exception("No results");
			}
		}
		catch (Exception ex)
		{
			throw new DocumentSourceException("Failed to find watch folder " + watchFolderName, ex);
		}
		
		LOG.info("Max retries on error: " + config.getMaxRetries());
		
		LOG.info(String.format("Success action = %s", config.getSuccessAction()));
		// Only a move action needs a target folder; for other actions successFolder stays null.
		if (config.getSuccessAction() == DocumentSourceConfiguration.PostProcessItemAction.MoveToDirectory)
		{
			String successfolderName = config.getSuccessMoveToFolder();
			if (successfolderName == null || successfolderName.isEmpty())
			{
				throw new RuntimeException("Null/empty success folder name");
			}
			LOG.info(String.format("Success move to folder name = %s", successfolderName));
			try
			{
				successFolder = getFolderByName(service, successfolderName);
				if (successFolder == null)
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
		// Same resolution as for the success folder; failureFolder stays null unless the failure
		// action is MoveToDirectory.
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
				failureFolder = getFolderByName(service, failureFolderName);
				if (failureFolder == null)
				{
					throw new Exception("No results");
				}
			}
			catch (Exception ex)
			{
				throw new DocumentSourceException("Failed to find failure move to folder " + failureFolderName, ex);
			}
		}
		
		// Verify value of watch/success/failure folders
		if (EmailSource.foldersAreEqual(watchFolder, successFolder))
		{
			// Moving a processed email into the watch folder would leave it where pollForEmails
			// lists it again on the next poll, so identical folders are rejected once all lookups
			// are done.
			throw new DocumentSourceException("Watch folder and success folder are identical");
		}
		if (EmailSource.foldersAreEqual(watchFolder, failureFolder))
		{
			throw new DocumentSourceException("Watch folder and failure folder are identical");
		}
		// Both optional folders are checked for null here before comparing them.
		if (successFolder != null && failureFolder != null && EmailSource.foldersAreEqual(successFolder, failureFolder))
		{
			throw new DocumentSourceException("Success folder and failure folder are identical");
		}
		
		// Verify ErrorHistoryDays
		int errorHistoryDays = config.getErrorHistoryDays();
		// ErrorHistoryDays must be at least 1; zero or a negative value stops the start.
		if (errorHistoryDays <= 0)
		{
			throw new DocumentSourceException("Invalid value for ErrorHistoryDays: " + errorHistoryDays);		
		}
		LOG.info(String.format("Keep error history = %d days", errorHistoryDays));

		LOG.info(String.format("Discard inline images = %s", config.isDiscardInlineImages()));

		LOG.info("ExchangeEmailSource started: " + config.getUniqueResourceId());
	}

	@Override
	public void stop()
	{
		LOG.info("Stopping ExchangeEmailSource...");
		// An unsubscribe failure is swallowed so that service.close still runs.
		try
		{
			if (pullSub != null)
			{
				pullSub.unsubscribe();
			}
		}
		catch (Exception e)
		{
			// Nothing to do
		}
		if (service != null)
		{
			service.close();
		}
		LOG.info("ExchangeEmailSource stopped");
	}

	/**
	 * Reads pending events from the pull subscription, keeps only NewMail events that are item
	 * events, and binds each message with default properties, so unlike pollForEmails no MIME
	 * content is requested. Any error, including a null subscription, is wrapped as
	 * DocumentSourceException.
	 */
	@Deprecated
	private List<EmailItem>  pollForEvents() throws DocumentSourceException
	{
        try
        {
        	if (LOG.isTraceEnabled())
        	{
        		LOG.trace("Polling for events...");
        	}

        	List<EmailItem> messages = new ArrayList<EmailItem>();
            GetEventsResults eventsRes = pullSub.getEvents();
            Collection<NotificationEvent> events = eventsRes.getAllEvents();
        	if (LOG.isDebugEnabled())
        	{
        		LOG.debug(String.format("Got %d events", events.size()));
        	}
        	for ( NotificationEvent event: events )
        	{
        		if (event.getEventType() == EventType.NewMail && event instanceof ItemEvent)
        		{
        			ItemEvent itemEvent = (ItemEvent)event;
        			if (LOG.isDebugEnabled())
        			{
        				LOG.debug(String.format("Event type=%s, itemId=%s", event.getEventType(), itemEvent.getItemId()));
        			}
        			EmailMessage message = EmailMessage.bind(this.service, itemEvent.getItemId());
        			String emailId = message.getInternetMessageId();
        			if (LOG.isDebugEnabled())
        			{
        				LOG.debug(String.format("email subject=%s, from=%s, internetMessageId=%s", message.getSubject(), message.getFrom(), emailId));
        			}
        			messages.add(new EmailItem(message, emailId)); 
        		}
        	}

        	removeIgnoredEmails(messages);
        	return messages;
        }
        catch (Exception ex)
        {
        	throw new DocumentSourceException("Error while getting events", ex);
        }
	}

	/**
	 * Lists every item currently in the watch folder and returns the emails among them, each
	 * paired with its internet message id.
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

        	List<EmailItem> messages = new ArrayList<EmailItem>();
            // A page size of Integer.MAX_VALUE asks for all items in one findItems call, so no
            // paging loop is needed.
            ItemView view = new ItemView(Integer.MAX_VALUE);
            FindItemsResults<Item> res = service.findItems(watchFolder.getId(), view);
        	if (LOG.isDebugEnabled())
        	{
        		LOG.debug(String.format("Found %d items in watch folder", res.getTotalCount()));
        	}
        	for (Item item: res.getItems())
        	{
       			if (LOG.isDebugEnabled())
    			{
    				LOG.debug(String.format("Item class=%s, id=%s", item.getItemClass(), item.getId()));
    			}
       			// Items that are not EmailMessage are logged and left out of the returned list.
       			if (item instanceof EmailMessage)
       			{
                   	// The message is bound again with first-class properties plus MimeContent
                   	// because extractImportInfos writes the .eml from getMimeContent.
                   	PropertySet ps = new PropertySet(BasePropertySet.FirstClassProperties);
        			ps.add(ItemSchema.MimeContent);
        			EmailMessage message = EmailMessage.bind(this.service, item.getId(), ps);
        			String emailId = message.getInternetMessageId();
        			if (LOG.isDebugEnabled())
        			{
        				LOG.debug(String.format("email subject=%s, from=%s, internetMessageId=%s", message.getSubject(), message.getFrom(), emailId));
        			}
        			messages.add(new EmailItem(message, emailId)); 
       			}
        	}
				
        	// The inherited removeIgnoredEmails filters the list before it is returned.
        	removeIgnoredEmails(messages);
        	return messages;
        }
        catch (Exception ex)
        {
            // Any failure discards the partly built list and surfaces as a single
            // DocumentSourceException.
            throw new DocumentSourceException("Error while getting emails", ex);
        }
	}

	/**
	 * Produces entries in a fixed order: the .eml (original, then image version), the text or HTML
	 * body, then attachments, with embedded emails recursed in place. splitDoc and splitFolder
	 * mark only the first produced entry: each branch clears both after creating its
	 * FileImportInfo. Example: splitDoc true with original and text versions requested gives the
	 * .eml entry splitDoc true and the .txt entry false.
	 */
	@Override
	protected List<FileImportInfo> extractImportInfos(EmailItem email, EmailImportOptions options, boolean splitDoc, boolean splitFolder, File dir)
			throws IOException, ServiceLocalException, Exception
	{
		// The cast holds for EmailItems built by pollForEmails, pollForEvents and the recursion
		// below, which all wrap an EmailMessage.
		EmailMessage message = (EmailMessage)email.message;
		String emailId = email.id;
		boolean discardInline = getConfiguration().isDiscardInlineImages();

		List<FileImportInfo> extracted = new ArrayList<FileImportInfo>();
		
		String msgSubject = message.getSubject();
		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("Extracting items from email %s, subject=%s, dir=%s, discardInline=%s", 
				emailId, msgSubject, dir.getAbsolutePath(), discardInline));
		}

		// The cleaned subject is the base name of the .eml, .txt and .html files; each target goes
		// through FileUtils.uniqueFilename before it is written.
		msgSubject = fixFilename(msgSubject);

		// The same property map is passed to every FileImportInfo created for this email.
		Map<String, String> messageProps = extractEmailProperties(message);
		MessageBody msgBody = message.getBody();
		BodyType bodyType = msgBody.getBodyType();

		// One .eml file serves both options: it is written once from the MIME content and then
		// referenced by one or two entries.
		if (options.isImportOriginalEmail() || options.isImportImageVersion())
		{
			String name = msgSubject + ".eml";
			File emlFile = FileUtils.uniqueFilename(new File(dir, name));
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Saving email as .eml to file %s", emlFile.getAbsolutePath()));
			}
			// SafeMethods.close in the finally closes the stream even when getMimeContent or write
			// throws.
			FileOutputStream fos = new FileOutputStream(emlFile);
			try
			{
				byte[] content = message.getMimeContent().getContent();
				fos.write(content, 0, content.length);
			}
			finally
			{
				SafeMethods.close(fos);
			}

			if (options.isImportOriginalEmail())
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Job requires original version of email. Importing eml version of email as edoc.");
				}
				// The last constructor flag is true here and false in the image branch; per the
				// debug messages this separates the edoc import from the image import of the same
				// file. The entry keeps the untouched name even if uniqueFilename chose another
				// file on disk.
				FileImportInfo fii = new FileImportInfo(emlFile, splitDoc, splitFolder, messageProps, true, name,
					FileType.EML, true);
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

			if (options.isImportImageVersion())
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Job requires image version of email. Importing eml version of email as images");
				}
				FileImportInfo fii = new FileImportInfo(emlFile, splitDoc, splitFolder, messageProps, true, name,
					FileType.EML, false);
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

		// Text and HTML output depend on the body type, so at most one body file is written.
		// Example: an HTML email with only the text version requested yields no body file.
		if (options.isImportTextVersion() && bodyType == BodyType.Text)
		{
			String messageText = msgBody.toString();
			// With the header option the body is re-read and replaced by HtmlUtils output that
			// merges in the fields from createMailInfo.
			if (options.isImportIncludeHeader())
			{
				Map<String, Object> mailInfo = createMailInfo(message);
				messageText = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.TEXT, message.getBody().toString(), mailInfo);
			}
			String name = msgSubject + ".txt";
			File bodyTxtFile = FileUtils.uniqueFilename(new File(dir, name));
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Saving text body to file %s", bodyTxtFile.getAbsolutePath()));
			}
			// Written as UTF-8; the entry passes a null file type, unlike attachments, which are
			// detected.
			FileUtils.writeToFile(bodyTxtFile, messageText, "UTF-8");
			FileImportInfo fii = new FileImportInfo(bodyTxtFile, splitDoc, splitFolder, messageProps,
				true, name, null, false);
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

		if (options.isImportHtmlVersion() && bodyType == BodyType.HTML)
		{
			String messageText = msgBody.toString();
			if (options.isImportIncludeHeader())
			{
				Map<String, Object> mailInfo = createMailInfo(message);
				messageText = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.HTML, message.getBody().toString(), mailInfo);
			}
			String name = msgSubject + ".html";
			File bodyHtmlFile = FileUtils.uniqueFilename(new File(dir, name));
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Saving html body to file %s", bodyHtmlFile.getAbsolutePath()));
			}
			FileUtils.writeToFile(bodyHtmlFile, messageText, "UTF-8");
			FileImportInfo fii = new FileImportInfo(bodyHtmlFile, splitDoc, splitFolder, messageProps,
				true, name, null, false);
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

		// Requesting RTF only logs a warning; nothing is extracted for it.
		if (options.isImportRtfVersion())
		{
			LOG.warn("Job requires RTF version of email, but it is not supported");
		}

		if (options.isImportAttachments())
		{
			AttachmentCollection atts = message.getAttachments();
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Email has %d attachments", atts.getCount()));
			}
			Iterator<Attachment> attIter = atts.iterator();
			while (attIter.hasNext())
			{
				Attachment att = attIter.next();
				if (LOG.isDebugEnabled())
				{
					LOG.debug(String.format("Attachment: class=%s, name=%s, contentType=%s, inline=%s, size=%d", 
						att.getClass().getName(), att.getName(), att.getContentType(), att.getIsInline(), att.getSize()));
				}
				// Inline attachments are skipped only when the configuration discards them;
				// otherwise they are handled like any other attachment.
				if (att.getIsInline() && discardInline)
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Attachment is inline, ignoring it.");
					}
					continue;
				}
				String attName = fixFilename(att.getName());
				if (att instanceof FileAttachment)
				{
					FileAttachment fileAtt = (FileAttachment)att;
					// Contact photos are always skipped, whatever the options.
					if (fileAtt.isContactPhoto())
					{
						if (LOG.isDebugEnabled())
						{
							LOG.debug("Attachment is contact photo, ignoring it.");
						}
						continue;
					}
					File attFile = FileUtils.uniqueFilename(new File(dir, attName));
					if (LOG.isDebugEnabled())
					{
						LOG.debug(String.format("Saving attachment to file %s", attFile.getAbsolutePath()));
					}
					// load writes the attachment content to the chosen path, and FileType.detect
					// then inspects the saved file.
					fileAtt.load(attFile.getAbsolutePath());
					FileType ft = FileType.detect(attFile);
					// With createDocuments set each attachment starts its own document even after
					// splitDoc was cleared. Example: splitDoc false, createDocuments true gives
					// true.
					FileImportInfo fii = new FileImportInfo(attFile, splitDoc || options.isCreateDocuments(),
						splitFolder, messageProps, true, attName, ft, false);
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
				else if (att instanceof ItemAttachment)
				{
					ItemAttachment itemAtt = (ItemAttachment)att;
					// load fetches the attached item; attached items that are not emails produce
					// no entries.
					itemAtt.load();
					Item item = itemAtt.getItem();
					if (item instanceof EmailMessage)
					{
						EmailMessage embeddedMessage = (EmailMessage)item;
						String embeddedEmailId = safeEmailId(embeddedMessage);
						if (LOG.isDebugEnabled())
						{
							LOG.debug(String.format("Attachment is embedded email %s", embeddedEmailId));
						}
						// The recursion reuses options and dir but takes its split flags from the
						// embedded-email options, not from this email's current flags; its entries
						// are appended after those already collected.
						List<FileImportInfo> fiis = extractImportInfos(new EmailItem(embeddedMessage, embeddedEmailId), options,
							options.isCreateDocumentForEmbeddedEmail(), options.isCreateFoldersForEmbeddedEmails(), dir);
						extracted.addAll(fiis);
					}
				}
			}
		}

		return extracted;
	}

	/**
	 * Builds the field map that HtmlUtils.addMailHeaderToBody uses for the body header. A missing
	 * sender gives null name and address entries; To and Cc recipients become [name, address]
	 * pairs, and Bcc recipients are not included.
	 */
	private static Map<String, Object> createMailInfo(EmailMessage message) throws ServiceLocalException
	{
		Map<String, Object> mailInfo = new HashMap<String, Object>();
		mailInfo.put("EmailSenderName", (message.getSender() != null ? message.getSender().getName() : null));
		mailInfo.put("EmailSenderAddress", (message.getSender() != null ? message.getSender().getAddress() : null));
		mailInfo.put("EmailSentDate", message.getDateTimeSent());
		mailInfo.put("EmailSubject", message.getSubject());

		List<String[]> recipientToList = new ArrayList<String[]>();
		List<String[]> recipientCcList = new ArrayList<String[]>();
		for (EmailAddress r : message.getToRecipients())
		{
			recipientToList.add(new String[] { r.getName(), r.getAddress() });
		}
		for (EmailAddress r : message.getCcRecipients())
		{
			recipientCcList.add(new String[] { r.getName(), r.getAddress() });
		}
		mailInfo.put("EmailrecipientTo", recipientToList);
		mailInfo.put("EmailrecipientCc", recipientCcList);

		return mailInfo;
	}

	/**
	 * Maps message fields to string properties for the import. A ServiceLocalException is logged
	 * and the properties gathered before it are still returned, so the map may be partial but is
	 * never null.
	 */
	public static Map<String, String> extractEmailProperties(EmailMessage message)
	{
		Map<String, String> props = new HashMap<String, String>();
		try
		{
			_put(props, "import", Boolean.toString(true));

			// recipients, displayTo, displayCc, receivedByName
			_put(props, "displayTo", message.getDisplayTo());
			_put(props, "displayCc", message.getDisplayCc());
			if (message.getReceivedBy() != null)
			{
				_put(props, "receivedByName", message.getReceivedBy().getName());
			}
			// One counter runs through the To, Cc and Bcc loops so numbering is continuous.
			// Example: two To, one Cc and one Bcc give recipient.1 and recipient.2 as TO,
			// recipient.3 as CC and recipient.4 as BCC.
			int i = 1;
			for (EmailAddress addr : message.getToRecipients())
			{
				extractRecipientProperties(props, addr, "TO", String.format("recipient.%d", i++));
			}
			for (EmailAddress addr : message.getCcRecipients())
			{
				extractRecipientProperties(props, addr, "CC", String.format("recipient.%d", i++));
			}
			for (EmailAddress addr : message.getBccRecipients())
			{
				extractRecipientProperties(props, addr, "BCC", String.format("recipient.%d", i++));
			}

			_put(props, "senderSmtpAddress", (message.getSender() != null ? message.getSender().getAddress() : null));
			_put(props, "senderName", (message.getSender() != null ? message.getSender().getName() : null));

			_put(props, "subject", message.getSubject());
			_put(props, "categories", stringListToString(";", message.getCategories()));
			_put(props, "creationTime", message.getDateTimeCreated());
			// The importance enum name is lower-cased, so Normal becomes "normal".
			_put(props, "importance", message.getImportance().name().toLowerCase());
			_put(props, "internetMessageId", message.getInternetMessageId());
			_put(props, "lastModificationTime", message.getLastModifiedTime());
			_put(props, "messageDeliveryTime", message.getDateTimeReceived());
			_put(props, "hasAttachment", Boolean.toString(message.getHasAttachments()));
		}
		catch (ServiceLocalException ex)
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
	 * Writes three keys per recipient under the given prefix, e.g. recipient.3.type,
	 * recipient.3.displayName and recipient.3.smtpAddress.
	 */
	private static void extractRecipientProperties(Map<String, String> props, EmailAddress addr, String recipientType, String prefix)
	{
		_put(props, prefix + ".type", recipientType);
		_put(props, prefix + ".displayName", addr.getName());
		_put(props, prefix + ".smtpAddress", addr.getAddress());
	}

	/**
	 * Joins the list with the separator and no trailing separator: ["A", "B"] with ";" gives
	 * "A;B". An empty list gives "" and a null list gives null.
	 */
	private static String stringListToString(String separator, StringList lst)
	{
		if (lst == null)
		{
			return null;
		}
		StringBuilder sb = new StringBuilder();
		boolean firstObject = true;
		for (String l : lst)
		{
			if (!firstObject)
			{
				sb.append(separator);
			}
			else
			{
				firstObject = false;
			}
			sb.append(l);
		}
		return sb.toString();
	}

	/**
	 * Returns a placeholder text instead of throwing when the id can't be read, so logging and the
	 * recursive extraction can go on.
	 */
	private static String safeEmailId(EmailMessage message)
	{
		String emailId = "";
		try
		{
			emailId = message.getInternetMessageId();
		}
		catch (ServiceLocalException ex)
		{
			emailId = "--empty email id due to error--";
		}
		return emailId;
	}

	/**
	 * MoveToDeletedItems moves the message to the Deleted Items folder rather than removing it
	 * outright. Every exception is caught and logged, so the method reports failure by returning
	 * false and never throws.
	 */
	@Override
	protected boolean deleteEmail(EmailItem email, boolean permanentFailure)
	{
		try
		{
			LOG.info("Deleting email " + email.id);
			if (this.testFailDelete)
			{
				LOG.debug("Pretending to fail to delete email");
				throw new ServiceLocalException("Test delete error");
			}
			EmailMessage message = (EmailMessage)email.message;
			message.delete(DeleteMode.MoveToDeletedItems);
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
	 * Reports true regardless of the service state.
	 */
	@Override
	protected boolean isConnectionOpen()
	{
		return true;
	}

	/**
	 * The display name is read only for logging; if that read fails the name stays empty and the
	 * move still proceeds. Any exception, including one from a null folder when the action was not
	 * MoveToDirectory, is caught and turned into false.
	 */
	private boolean moveEmail(EmailItem email, Folder moveToFolder)
	{
		try
		{
			String moveToFolderName = "";
			try
			{
				moveToFolderName = moveToFolder.getDisplayName();
			}
			catch (ServiceLocalException e)
			{
			}
			LOG.info(String.format("Moving email %s to %s", email.id, moveToFolderName));
			if (this.testFailMove)
			{
				LOG.debug("Pretending to fail to move email");
				throw new ServiceLocalException("Test move error");
			}
			EmailMessage message = (EmailMessage)email.message;
			// move sends the request to Exchange; the message then lives in moveToFolder, outside
			// the watch folder that pollForEmails lists.
			message.move(moveToFolder.getId());
			LOG.info(String.format("Moved email %s to %s", email.id, moveToFolderName));
			return true;
		}
		catch (Exception ex)
		{
        	LOG.warn(String.format("Failed to move email %s: %s", email.id, ex));
			return false;
		}
	}
	
	
	// Try to detect and parse domain name
	public static ExchangeService getExchangeService(URI url, String username, String password)
	{
		String domain = "";
		// The regex "\\\\" matches one literal backslash.
		String[] parts = username.split("\\\\");
		if (parts != null && parts.length == 2)
		{
			username = parts[1];
			domain = parts[0];			
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("Creating Exchange service: url=%s, username=%s, domain=%s", url, username, domain));
		}
		ExchangeService svc = new ExchangeService();
		svc.setUrl(url);
		ExchangeCredentials cred = new WebCredentials(username, password, domain);
		svc.setCredentials(cred);
		return svc;
	}
	
	
	// Support nested folder hierarchies
	public static Folder getFolderByName(ExchangeService svc, String folderPath) throws Exception
	{
		// A path like Inbox\Scans is searched by its last segment "Scans", and each hit's full
		// path is rebuilt and compared with the whole configured path. Null comes back when
		// nothing matches or when more than one folder has the same path.
		Folder folder = null;
		
		String folderName = folderPath;		
		String[] pathNames = folderName.split("\\\\");
		if (pathNames != null && pathNames.length > 1)
		{
			// Only the last segment is searched; the earlier segments are checked later through
			// getFolderPath.
			folderName = pathNames[pathNames.length - 1];
		}
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("Searching for folder: path=%s, name=%s", folderPath, folderName));
		}

		// A deep traversal from MsgFolderRoot with page size Integer.MAX_VALUE returns every
		// folder with that display name at any depth in one call.
		SearchFilter filter = new SearchFilter.IsEqualTo(FolderSchema.DisplayName, folderName);
		FolderView view = new FolderView(Integer.MAX_VALUE);
		view.setTraversal(FolderTraversal.Deep);
		FindFoldersResults res = svc.findFolders(WellKnownFolderName.MsgFolderRoot, filter, view);

		int resCount = res.getTotalCount();
		if (resCount == 0)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Folder [%s] does not exist", folderPath));
			}
			return null;
		}
		else
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Got %d results for folder [%s]", resCount, folderName));
			}
		}
		
		for (Folder f: res.getFolders())
		{
			String fPath = getFolderPath(svc, f);
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Folder id=%s, path=%s", f.getId(), fPath));
			}
			// The comparison is exact and case-sensitive; a single name like "Scans" matches only
			// a folder whose rebuilt path is just "Scans".
			if (fPath.equals(folderPath))
			{
				// A second match makes the path ambiguous, so the method gives up at once and
				// returns null.
				if (folder != null)
				{
					LOG.warn(String.format("Multiple folders have the same path [%s]", folderPath));
					return null;
				}
				folder = f;
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Found matching folder path");
				}
			}
		}
		
		if (folder == null)
		{
			if (LOG.isDebugEnabled())
			{
				LOG.debug(String.format("Folder [%s] could not be uniquely identified", folderPath));
			}
			return null;
		}
		
		if (LOG.isDebugEnabled())
		{
			LOG.debug(String.format("Found folder: displayName=%s, class=%s, childFolderCount=%d, totalCount=%d, name=%s, id=%s, parentFolderId=%s",
				folder.getDisplayName(), folder.getFolderClass(), folder.getChildFolderCount(), folder.getTotalCount(),
				folder.getId().getFolderName(), folder.getId(), folder.getParentFolderId()));
		}
		
		return folder;
	}
	
	
	public static String getFolderPath(ExchangeService svc, Folder folder) throws Exception
	{
		// Collects display names from the folder upwards, binding each parent, until a folder has
		// no parent id or a bound parent is its own parent. Example: collected [Scans, Inbox, X]
		// loses the last name and is joined in reverse as "Inbox\Scans".
		List<String> pathNames = new ArrayList<>();
		pathNames.add(folder.getDisplayName());
		Folder parent;
		while (folder.getParentFolderId() != null)
		{
			parent = Folder.bind(svc, folder.getParentFolderId());
			String parentName = parent.getDisplayName();			
			if (LOG.isTraceEnabled())
			{
				LOG.trace(String.format("Got parent folder display name=%s", parentName));
			}
			// A parent whose id equals its own parent id ends the walk without adding its name.
			if (parent.getId().equals(parent.getParentFolderId()))
			{
				break;
			}
			else
			{
				pathNames.add(parentName);
				folder = parent;
			}
		}
		
		// remove WellKnownFolderName.MsgFolderRoot
		if (pathNames.size() >= 2)
		{
			// The guard keeps a lone name; only when two or more were collected is the topmost one
			// dropped.
			pathNames.remove(pathNames.size() - 1);
		}
		
		StringBuilder sb = new StringBuilder();
		// Iterates from the topmost name down, putting a backslash before every name except the
		// first appended.
		for (int i=pathNames.size() - 1; i>=0; i--)
		{
			if (i < pathNames.size() - 1)
			{
				sb.append("\\");
			}
			sb.append(pathNames.get(i));
		}
		return sb.toString();
	}
	
	/**
	 * Uses a temporary service to run autodiscovery for the address and returns the URL it settles
	 * on as a string.
	 */
	public static String autodiscoverUrl(String emailAddress, String password) throws Exception
	{
		ExchangeService svc = new ExchangeService();
		try
		{
		    ExchangeCredentials cred = new WebCredentials(emailAddress, password);
		    svc.setCredentials(cred);
			svc.autodiscoverUrl(emailAddress, new IAutodiscoverRedirectionUrl() {
				
				@Override
				public boolean autodiscoverRedirectionUrlValidationCallback(String redirectionUrl) throws AutodiscoverLocalException {
					LOG.trace("redirectionUrl=" + redirectionUrl);
					return redirectionUrl.toLowerCase().startsWith("https://");
				}
				
			});
			URI url = svc.getUrl();
			return url.toString();
		}
		finally
		{
			// The temporary service is closed in the finally, whether discovery succeeds or
			// throws.
			if (svc != null)
			{
				svc.close();
			}
		}
	}

}
