package com.miriria.tc.gui;

import java.util.List;

import org.apache.log4j.Logger;

import scanclient.ScanClientView;
import scanclient.model.Job;

/**
 * Carries out on the main window the calls of a TC integration; the calls are classes of this package, such as PageImageFileUpdate.
 */
public class ITTCDispatch {
	static final Logger logger = Logger.getLogger(ITTCDispatch.class);

	/** What the window shows after a call: the batch overview, the active page, the new page, or what it showed. */
	public enum TCViewType {
		BATCH_OVERVIEW, ACTIVE_PAGE, NEW_PAGE, NO_CHANGE
	}

	final ScanClientView view;

	/** The jobs of the window, whose pages the calls name by uuid. */
	final List<Job> jobs;

	public ITTCDispatch(ScanClientView view) {
		this.view = view;
		this.jobs = view.getJobs();
	}
}
