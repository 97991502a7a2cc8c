/*
 * Turns an Outlook MSG file into separate files on disk plus a map of header metadata.
 * splitOutlookMsg first builds the "email."-prefixed header map through extractMessageProperties.
 * Then, as EmailImportOptions allow, it writes the HTML, RTF and plain-text bodies and each
 * attachment into fresh numbered subdirectories of the base directory, taken from uniqueTmpDir.
 * Embedded messages are saved as .msg files and split recursively with the same base directory and
 * options, so every level shares the one static subdirectory counter. Body files are named after
 * the cleaned subject; attachments keep their own names, held inside their directory by
 * attachmentFile.
 */
package daltetec.util;

import com.independentsoft.msg.Attachment;
import com.independentsoft.msg.Message;
import com.independentsoft.msg.Recipient;
import com.independentsoft.msg.RecipientType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

import scanclient.model.EmailImportOptions;
import scanclient.util.FileUtils;
import scanclient.util.GUtil;
import scanclient.util.HtmlUtils;
import scanclient.util.NativeUtils;
import scanclient.util.StringUtils;

/**
 * Helper class to convert Outlook MSG files.
 * <p>
 * {@link OutlookMsgUtils#splitOutlookMsg(File, File, EmailImportOptions)} writes the extracted parts into numbered
 * subdirectories of the given base directory.
 */

public class OutlookMsgUtils {

	static Logger logger = Logger.getLogger(OutlookMsgUtils.class);

	static boolean debug = false;

	/**
	 * Fixed from debug when the class loads: with debug false, each uniqueTmpDir call makes a new
	 * subdirectory; with debug true, all output would go straight into the base directory.
	 */
	static boolean subdirs = !debug;

	/**
	 * Next subdirectory number, shared by all calls and recursion levels in the process and never
	 * reset, so the first directory is "0", then "1", and so on.
	 */
	static int subdirCount = 0;

	/**
	 * Properties that will be added to metadata of extracted files.
	 */
	private static void _put(Map<String, String> props, String name, Object value) {
		// Null values, and values that are blank after trimming, add no key, so absent headers are
		// simply missing from the map; e.g. name "subject" with value " Hi " stores
		// email.subject=Hi.
		if (value == null) {
			return;
		}

		String str;
		if (value instanceof String) {
			str = (String) value;
		} else {
			str = value.toString();
		}
		str = str.trim();
		if (!str.isEmpty()) {
			props.put("email." + name, str);
		}
	}

	/**
	 * Accepts only a bare address: dot-separated word parts, an @, one or more dotted domain
	 * labels and a final label of 2 to 7 letters; used to vet the candidate taken from the From
	 * header.
	 */
	static String emailregex = "^[\\w-]+(?:\\.[\\w-]+)*@(?:[\\w-]+\\.)+[a-zA-Z]{2,7}$";

	/**
	 * Finds the first header line starting with From:; group 1 takes the part inside angle
	 * brackets when text precedes it, and group 2 takes the whole rest of the line when there are
	 * no brackets.
	 */
	private static Pattern fromPattern = Pattern.compile("^From:\\s*(?:(?:[^<>]+<([^<>]+)>)|(.*))$",
			Pattern.MULTILINE);

	private static Pattern emailPattern = Pattern.compile(emailregex);

	/**
	 * Extract some header properties into a Map
	 */
	public static Map<String, String> extractMessageProperties(File outlookFile) throws IOException {

		Map<String, String> props = new HashMap<String, String>();

		Message message = new Message(outlookFile.getAbsolutePath());

		_put(props, "import", Boolean.toString(true));
		_put(props, "name", message.getDisplayName());
		_put(props, "namePrefix", message.getDisplayNamePrefix());
		_put(props, "displayTo", message.getDisplayTo());
		_put(props, "displayBcc", message.getDisplayBcc());
		_put(props, "displayCc", message.getDisplayCc());
		_put(props, "priority", message.getPriority().name().toLowerCase());
		_put(props, "receivedByEmailAddress", message.getReceivedByEmailAddress());
		_put(props, "receivedByName", message.getReceivedByName());

		// Recipients are numbered from 1 in library order, giving keys such as
		// email.recipient.1.type and email.recipient.2.smtpAddress.
		int i = 1;
		for (Recipient recipient : (List<Recipient>) (List) message.getRecipients()) {
			_put(props, String.format("recipient.%d.type", i), recipient.getRecipientType());
			_put(props, String.format("recipient.%d.displayName", i), recipient.getDisplayName());
			_put(props, String.format("recipient.%d.smtpAddress", i), recipient.getSmtpAddress());
			i++;
		}

		_put(props, "replyTo", message.getReplyTo());
		_put(props, "senderAddressType", message.getSenderAddressType());
		_put(props, "senderEmailAddress", message.getSenderEmailAddress());
		// Unlike senderEmailAddress, this prefers an address parsed from the transport headers'
		// From line when that address passes emailregex.
		_put(props, "senderSmtpAddress", extractFromSmtpAddress(message));
		_put(props, "senderName", message.getSenderName());
		_put(props, "subject", message.getSubject());
		_put(props, "subjectPrefix", message.getSubjectPrefix());

		_put(props, "categories", StringUtils.listToString(";", message.getCategories()));
		_put(props, "clientSubmitTime", message.getClientSubmitTime());
		_put(props, "commonEndTime", message.getCommonEndTime());
		_put(props, "commonStartTime", message.getCommonStartTime());
		_put(props, "creationTime", message.getCreationTime());
		_put(props, "flagDueBy", message.getFlagDueBy());
		_put(props, "flagIcon", message.getFlagIcon().name().toLowerCase());
		_put(props, "flagStatus", message.getFlagStatus().name().toLowerCase());
		_put(props, "guid", message.getGuid());
		_put(props, "importance", message.getImportance().name().toLowerCase());
		_put(props, "internetMessageId", message.getInternetMessageId());
		_put(props, "keywords", StringUtils.listToString(";", message.getKeywords()));
		_put(props, "lastModificationTime", message.getLastModificationTime());
		_put(props, "messageDeliveryTime", message.getMessageDeliveryTime());
		_put(props, "hasAttachment", Boolean.toString(message.hasAttachment()));

		return props;
	}

	/**
	 * Splits the outlook file, including all attachments. Adds a bunch of metadata to the structure.
	 */
	public static OutlookMsgInfo splitOutlookMsg(File outlookFile, File baseDir, EmailImportOptions importOptions)
			throws IOException {
		// A null options object falls back to the shared DEFAULT settings.
		if (importOptions == null) {
			importOptions = EmailImportOptions.DEFAULT;
		}

		Map<String, String> props = extractMessageProperties(outlookFile);
		OutlookMsgInfo result = new OutlookMsgInfo(props);

		Message message = new Message(outlookFile.getCanonicalPath());
		// The cleaned subject, or noSubject when it is empty, names every body file; the three
		// bodies differ by extension and each sits in its own subdirectory.
		String subject = fixFilename(message.getSubject());

		File originalEmail = null;
		File htmlEmail = null;
		File rtfEmail = null;
		File textEmail = null;
		// Set once an HTML or RTF body has been written; the text step uses it to decide on the
		// fallback.
		boolean done = false;

		if (importOptions.isImportOriginalEmail()) {
			originalEmail = outlookFile;
			result.extractedFiles.add(originalEmail);
		}

		// The image version reuses the source MSG file itself and is added as an entry separate
		// from the original.
		if (importOptions.isImportImageVersion()) {
			result.extractedFiles.add(outlookFile);
		}

		if (importOptions.isImportHtmlVersion()) {
			// A body that is null or empty after trimRight writes no file and leaves done
			// unchanged.
			byte[] bodyHtml = GUtil.trimRight(message.getBodyHtml());
			if (bodyHtml != null && bodyHtml.length > 0) {
				if (importOptions.isImportIncludeHeader()) {
					Map<String, Object> mailInfo = createMailInfo(message);
					String bodyHtmlString = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.HTML,
							message.getBodyHtmlText(), mailInfo);
					// The header variant replaces the raw HTML bytes; it is already decoded text and
					// is written as UTF-8.
					bodyHtml = GUtil.trimRight(bodyHtmlString.getBytes("UTF8"));
				} else {
					// Without a header, the raw HTML bytes are re-encoded according to the
					// message's internet code page; fixEncoding decides which pages change.
					bodyHtml = fixEncoding(bodyHtml, message.getInternetCodePage());
				}
				htmlEmail = new File(uniqueTmpDir(baseDir), subject + ".html");
				FileUtils.writeToFile(htmlEmail, bodyHtml);
				result.extractedFiles.add(htmlEmail);
				done = true;
			}
		}

		if (importOptions.isImportRtfVersion()) {
			byte[] bodyRtf = GUtil.trimRight(message.getBodyRtf());
			if (bodyRtf != null && bodyRtf.length > 0) {
				// The RTF header variant is built from the HTML text, so it is applied only when
				// that text exists; otherwise the raw RTF bytes are written unchanged.
				if (importOptions.isImportIncludeHeader() && message.getBodyHtmlText() != null
						&& !message.getBodyHtmlText().isEmpty()) {
					Map<String, Object> mailInfo = createMailInfo(message);
					String bodyHtmlString = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.RTF,
							message.getBodyHtmlText(), mailInfo);
					bodyRtf = GUtil.trimRight(bodyHtmlString.getBytes());
				}
				rtfEmail = new File(uniqueTmpDir(baseDir), subject + ".rtf");
				FileUtils.writeToFile(rtfEmail, bodyRtf);
				result.extractedFiles.add(rtfEmail);
				done = true;
			}
		}

		// the text version also serves as fallback when no HTML or RTF body could be written
		if (importOptions.isImportTextVersion() || (!done && (importOptions.isImportHtmlVersion() || importOptions.isImportRtfVersion()))) {
			// Example: with only HTML import enabled and an empty HTML body, done stays false and
			// the plain-text body is written instead; with text import enabled, it is written
			// regardless.
			String bodyText = message.getBody();
			if (bodyText != null && !bodyText.isEmpty()) {
				if (importOptions.isImportIncludeHeader()) {
					Map<String, Object> mailInfo = createMailInfo(message);
					bodyText = HtmlUtils.addMailHeaderToBody(HtmlUtils.BodyTypes.TEXT, message.getBody(), mailInfo);
				}
				textEmail = new File(uniqueTmpDir(baseDir), subject + ".txt");
				FileUtils.writeToFile(textEmail, bodyText);
				result.extractedFiles.add(textEmail);
			}
		}

		if (importOptions.isImportAttachments()) {
			for (Attachment attachment : (List<Attachment>) (List) message.getAttachments()) {

				if (logger.isDebugEnabled()) {
					logger.debug(String.format(
							"Attachment displayName=%s, objectType=%s, longFileName=%s, size=%d, isHidden=%s, isContactPhoto=%s ",
							attachment.getDisplayName(), attachment.getObjectType(), attachment.getLongFileName(),
							attachment.getSize(), attachment.isHidden(), attachment.isContactPhoto()));
				}

				// Contact photos are skipped entirely and never reach extractedFiles.
				if (attachment.isContactPhoto()) {
					continue;
				}

				Message embeddedMessage = attachment.getEmbeddedMessage();

				if (embeddedMessage != null) {
					embeddedMessage.setEmbedded(false);
					// Each embedded message gets its own subdirectory holding a .msg named after
					// the attachment's cleaned display name; the recursive split then adds further
					// numbered subdirectories for its parts under the same baseDir.
					File tmpEmbeddedDir = uniqueTmpDir(baseDir);
					File tmpEmbeddedFile = new File(tmpEmbeddedDir, fixFilename(attachment.getDisplayName()) + ".msg");
					embeddedMessage.save(tmpEmbeddedFile.getCanonicalPath());

					OutlookMsgInfo embeddedMessageInfo = splitOutlookMsg(tmpEmbeddedFile, baseDir, importOptions);
					result.embeddedEmails.add(embeddedMessageInfo);

					// When either option is on, the nested result lists this saved .msg file, so
					// its directory has to stay.
					if (!importOptions.isImportOriginalEmail() && !importOptions.isImportImageVersion()) {
						// unless we import embedded email original email OR
						// image, we can delete it
						FileUtils.deleteDir(tmpEmbeddedDir);
					}
				} else {
					// Attachments without a long file name are skipped without a log entry.
					String fileName = attachment.getLongFileName();

					if (fileName != null) {

						// attachmentFile places the target directly inside the new subdirectory,
						// and returns null when even the cleaned name cannot be placed there.
						File file = attachmentFile(uniqueTmpDir(baseDir), fileName);
						if (file == null) {
							logger.warn("Skipping outlook attachment with invalid file name: " + fileName);
							continue;
						}
						FileOutputStream fileOutputStream = new FileOutputStream(file);

						// The stream is closed in finally, so the file handle is released even
						// when saving fails; the exception still propagates out of
						// splitOutlookMsg.
						try {
							attachment.save(fileOutputStream);
						} finally {
							fileOutputStream.close();
						}
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("Attachment extracted to %s with size=%d", file.getAbsolutePath(), file.length()));
						}

						// manually filter out unwanted attachments
						if (file.getName().equals("oledata.mso")) {
							logger.debug("Deleting outlook attachment: " + file.getName());
							file.delete();
						} else if (FileUtils.extractFileExtension(file.getName()).equalsIgnoreCase("wmz")) {
							logger.debug("Deleting outlook attachment: " + file.getName());
							file.delete();
						}

						// Only files still on disk are reported, so deleted oledata.mso and .wmz
						// attachments are left out.
						if (file.exists()) {
							result.extractedFiles.add(file);
						}
					}
				}

			}
		}
		return result;
	}

	private static Map<String, Object> createMailInfo(Message message) {
		// Collects the values handed to HtmlUtils.addMailHeaderToBody for the header block:
		// sender, delivery time, subject and recipient lists.
		Map<String, Object> mailInfo = new HashMap<String, Object>();
		mailInfo.put("EmailSenderName", message.getSenderName());
		mailInfo.put("EmailSenderAddress", message.getSenderEmailAddress());
		mailInfo.put("EmailSentDate", message.getMessageDeliveryTime());
		mailInfo.put("EmailSubject", message.getSubject());

		List<String[]> toArr = new ArrayList<String[]>();
		List<String[]> ccArr = new ArrayList<String[]>();
		for (Recipient recipient : (List<Recipient>) (List) message.getRecipients()) {
			// Each recipient becomes a two-element array of display name and email address; only
			// TO and CC recipients are kept, so BCC and other types never appear in the header.
			String[] recArr = new String[] { recipient.getDisplayName(), recipient.getEmailAddress() };
			if (recipient.getRecipientType() == RecipientType.TO) {
				toArr.add(recArr);
			}
			if (recipient.getRecipientType() == RecipientType.CC) {
				ccArr.add(recArr);
			}
		}
		mailInfo.put("EmailrecipientTo", toArr);
		mailInfo.put("EmailrecipientCc", ccArr);

		return mailInfo;
	}

	private static byte[] fixEncoding(byte[] src, long internetCodePage) {
		String cp;

		// Narrowed to int for the switch; listed pages map to Java charset names, while 28591,
		// 1252 and any unlisted page return the input bytes as they are.
		int cpi = (int) internetCodePage;

		switch (cpi) {
		case 50220:
			cp = "ISO2022JP";
			break;
		case 50221:
			cp = "Cp50221";
			break;
		case 51932:
			cp = "EUC_JP";
			break;
		case 932:
			cp = "MS932";
			break;
		case 51949:
			cp = "EUC_KR";
			break;
		case 949:
			cp = "MS949";
			break;
		case 52936:
		case 936:
			cp = "EUC_CN";
			break;
		case 950:
			cp = "Big5";
			break;
		case 28605:
			cp = "ISO8859_15";
			break;
		case 28599:
			cp = "ISO8859_9";
			break;
		case 28597:
			cp = "ISO8859_7";
			break;
		case 28596:
			cp = "ISO8859_6";
			break;
		case 28595:
			cp = "ISO8859_5";
			break;
		case 38598:
			cp = "ISO8859_8";
			break;
		case 28594:
			cp = "ISO8859_4";
			break;
		case 28593:
			cp = "ISO8859_3";
			break;
		case 28592:
			cp = "ISO8859_2";
			break;
		case 28591:
		case 1252:
			// left unchanged
			return src;
		case 1258:
			cp = "Cp1258";
			break;
		case 1257:
			cp = "Cp1257";
			break;
		case 1256:
			cp = "Cp1256";
			break;
		case 1255:
			cp = "Cp1255";
			break;
		case 1254:
			cp = "Cp1254";
			break;
		case 1253:
			cp = "Cp1253";
			break;
		case 1251:
			cp = "Cp1251";
			break;
		case 1250:
			cp = "Cp1250";
			break;
		case 874:
			cp = "MS874";
			break;
		case 65000:
			cp = "UTF8";
			break;
		case 65001:
			cp = "UTF8";
			break;
		case 20127:
			cp = "ASCII";
			break;
		case 20866:
			cp = "KOI8_R";
			break;
		case 21866:
			cp = "KOI8_U";
			break;
		default:
			return src;
		}

		try {
			// The bytes are read as UTF-8, turned back into single bytes via ISO-8859-1, decoded
			// with the chosen charset and re-encoded as UTF-8, so a mapped and supported page
			// always yields UTF-8 output.
			return new String(new String(src, "UTF8").getBytes("8859_1"), cp).getBytes("UTF8");
		} catch (UnsupportedEncodingException e) {
			logger.warn(String.format(
					"Cound not properly convert email body due to " + "UnsupportedEncodingException: %s, internetCodePage is %d, cp is %s",
					e.getMessage(), cpi, cp));
			return src;
		}

	}

	private static String extractFromSmtpAddress(Message m) {
		String from = m.getSenderEmailAddress();
		String headers = m.getTransportMessageHeaders();
		// Without transport headers, the stored sender address is returned unchanged.
		if (headers == null || headers.isEmpty()) {
			return from;
		}
		Matcher matcher = fromPattern.matcher(headers);
		if (matcher.find()) {
			String maybeValid1 = matcher.group(1);
			String maybeValid2 = matcher.group(2);
			// The two branches of the pattern are alternatives, so exactly one group is non-null
			// on a match; e.g. From: Name <addr> fills group 1 with addr, and From: addr fills
			// group 2.
			String maybeValid = maybeValid2 != null ? maybeValid2 : maybeValid1;
			// A candidate that fails emailregex, such as a bare display name, leaves the stored
			// sender address in place.
			if (maybeValid != null && emailPattern.matcher(maybeValid).find()) {
				from = maybeValid;
			}
		}
		return from;
	}

	private static File uniqueTmpDir(File baseDir) {
		// Example: the first call creates and returns baseDir/0, the next one baseDir/1.
		if (subdirs) {
			// create subdir in wd
			baseDir = new File(baseDir, Integer.toString(subdirCount++));
			baseDir.mkdir();
			return baseDir;
		} else {
			// create file in wd
			return baseDir;
		}
	}

	private static File attachmentFile(File dir, String fileName) throws IOException {
		// Canonical form of the directory itself, compared with the canonical parent of the
		// candidate file.
		File base = new File(dir, ".").getCanonicalFile();
		File file = new File(dir, fileName);
		// Accepted only if the name resolves to a file directly in dir: a.pdf passes, while
		// sub/a.pdf or ../a.pdf do not.
		if (base.equals(file.getCanonicalFile().getParentFile())) {
			return file;
		}
		// Fallback keeps only the last path element and cleans it, so ../a.pdf becomes a.pdf
		// inside dir.
		file = new File(dir, fixFilename(new File(fileName).getName()));
		if (base.equals(file.getCanonicalFile().getParentFile())) {
			return file;
		}
		// Null tells the caller to skip the attachment with a warning.
		return null;
	}

	private static String fixFilename(String dirtyName) {
		// A null or empty name becomes noSubject, whether it came from a subject or from an
		// attachment's display name.
		if (dirtyName == null || dirtyName.length() == 0) {
			return "noSubject";
		}
		// replace invalid characters
		String cleanName = NativeUtils.replaceInvalidFilenameChars(2, dirtyName, "_", true);
		return cleanName;
	}

}
