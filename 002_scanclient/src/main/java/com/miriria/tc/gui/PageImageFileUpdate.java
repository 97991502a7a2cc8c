package com.miriria.tc.gui;

import com.miriria.tc.model.object.PageDeletedException;

import java.io.File;
import java.util.Iterator;
import java.util.concurrent.Callable;

import scanclient.model.Job;
import scanclient.model.Page;

class PageImageFileUpdate implements Callable {
	final String pageUuid;
	final String filePath;
	final boolean isThumbnail;
	final boolean recreateThumbnail;
	final ITTCDispatch owner;

	PageImageFileUpdate(ITTCDispatch dispatch, String pageUuid,
			String filePath, boolean isThumbnail, boolean recreateThumbnail) {
		this.owner = dispatch;
		this.pageUuid = pageUuid;
		this.filePath = filePath;
		this.isThumbnail = isThumbnail;
		this.recreateThumbnail = recreateThumbnail;
	}

	@Override
	public Object call() throws Exception {
		{					
			ITTCDispatch.logger.debug(
				new StringBuilder().append(
						messages[4])
						.append(this.pageUuid).append(
						messages[3]).append(
						this.filePath).toString());
			
			if (this.filePath == null) {
				throw new NullPointerException(messages[7]);
			}			

			File file = new File(this.filePath);
			if (!file.exists()) {
				throw new RuntimeException(messages[2]
						+ file.getAbsolutePath());
			}

			Iterator jobIterator = this.owner.jobs.iterator();
			while (jobIterator.hasNext()) {				
				Job job = (Job) jobIterator.next();
				Iterator pageIterator = job.getPages().iterator();
				while (pageIterator.hasNext()) {
					Page page = (Page) pageIterator.next();
					if (!page.getUuid().equals(this.pageUuid)) {
						continue;
					}
					ITTCDispatch.logger.debug(
							new StringBuilder().append(
									messages[5]).append(page.getUuid())
									.toString());

					// a thumbnail is not applied once the full image is present
					if ((page.getFullImageExists()) && (this.isThumbnail)) {
						ITTCDispatch.logger.debug(messages[1]);
						return null;
					}
					this.owner.view.setPageImageFile(page, file, true,
							this.isThumbnail, this.recreateThumbnail);
					return null;
				}

			}

			throw new PageDeletedException(
					new StringBuilder().append(
							messages[0]).append(
							this.pageUuid).append(
							messages[6]).toString());
		}
	}

	// XOR masks cycled over the characters of an encoded string
	private final static int[] MASKS = {194, 55, 10, 155, 112, 202, 86};

	private final static String [] messages;
	static {
		String[] strings = new String[8];
		int count = unpack("", '\u000f', 152, strings, 0);
		unpack("", '\r', 56, strings, count);
		messages = strings;
	}

	/**
	 * Splits a packed string into segments, each followed by the length of the next one,
	 * and stores the decoded segments starting at the given index.
	 */
	private static int unpack(String packed, char firstLength, int key, String[] target, int count) {
		int start = 0;
		int length = firstLength;
		while (true) {
			target[count++] = decode(packed.substring(start, start + length), key);
			start += length;
			if (start >= packed.length()) {
				return count;
			}
			length = packed.charAt(start);
			start++;
		}
	}

	private static String decode(String encoded, int key) {
		char[] chars = encoded.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ (key ^ MASKS[i % MASKS.length]));
		}
		return new String(chars).intern();
	}
}
