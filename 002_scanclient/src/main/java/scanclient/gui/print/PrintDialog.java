/*
 * Shows a modal dialog for choosing a printer and a number of copies, then prints the given pages
 * through PagesPrintable, one scaled image to a sheet. A chosen PrintService gets a DocPrintJob
 * run by DocPrintWorker; the default-printer entry gets a PrinterJob handed to PrinterJobWorker.
 * In both paths the printable fires PROP_PAGE for each page, a listener moves the progress
 * monitor, and cancelWhen polls the monitor to cancel the job. The print button stays disabled
 * once pressed.
 */
package scanclient.gui.print;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;
import java.util.concurrent.Callable;

import javax.print.CancelablePrintJob;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.Timer;

import org.apache.log4j.Logger;

import scanclient.gui.utils.ProgressMonitorEx;
import scanclient.model.Page;

import daltetec.gui.GuiConfig;

/**
 * Prints pages, each scaled to fit the printable area of a sheet, in the number of copies asked.
 * With a printer chosen the pages go to it as a print service job, else to the default printer
 * through a printer job; a progress monitor counts the pages printed and cancels the job.
 */
public class PrintDialog extends JDialog {
	/**
	 * Shared with the print workers, which log through it.
	 */
	static final Logger logger = Logger.getLogger(PrintDialog.class);

	/** The property that the printable fires for each page it prints, the page number as new value. */
	static final String PROP_PAGE = "page";

	/**
	 * Package-visible so that PrintButtonClicker can click it.
	 */
	final JButton print = new JButton();
	/**
	 * Package-visible so that DocPrintWorker can remove its page listener from it after a cancel.
	 */
	final PagesPrintable printable;
	private final JButton cancel = new JButton();
	/**
	 * Holds a localized String for the default printer first, then PrintService entries; print
	 * tells them apart by type.
	 */
	private final JComboBox<Object> printers = new JComboBox<Object>();
	/**
	 * Copies range from 1 to 999 and start at 1.
	 */
	private final JSpinner copies = new JSpinner(new SpinnerNumberModel(1, 1, 999, 1));

	/** Prints the pages one to a sheet and fires a page property change for each. */
	static class PagesPrintable implements Printable {
		private final List<Page> pages;
		private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

		PagesPrintable(List<Page> pages) {
			this.pages = pages;
		}

		public void addPropertyChangeListener(String property, PropertyChangeListener l) {
			pcs.addPropertyChangeListener(property, l);
		}

		public void removePropertyChangeListener(String property, PropertyChangeListener l) {
			pcs.removePropertyChangeListener(property, l);
		}

		@Override
		public int print(Graphics g, PageFormat pf, int index) {
			// Ends the job once the index passes the last page; an empty list prints nothing.
			if (index >= pages.size()) {
				return NO_SUCH_PAGE;
			}
			// A page without an image still prints as a blank sheet and is still counted through
			// the event.
			BufferedImage img = pages.get(index).getImage();
			if (img != null) {
				// Scales by the smaller ratio to keep the aspect and fit both sides, e.g. a
				// 468x648 area and a 2550x3300 image give min(0.1835, 0.1964) = 0.1835.
				double scale = Math.min(pf.getImageableWidth() / img.getWidth(), pf.getImageableHeight() / img.getHeight());
				Graphics2D g2 = (Graphics2D) g;
				g2.translate(pf.getImageableX(), pf.getImageableY());
				g2.scale(scale, scale);
				g2.drawImage(img, 0, 0, null);
			}
			// Fires the 1-based page number; the progress listeners count these events.
			pcs.firePropertyChange(PROP_PAGE, null, index + 1);
			return PAGE_EXISTS;
		}
	}

	public PrintDialog(Window owner, List<Page> pages) {
		// Application-modal, so the owner stays blocked while the dialog is open.
		super(owner, ModalityType.APPLICATION_MODAL);
		printable = new PagesPrintable(pages);
		setTitle(getTransMsg("title"));
		printers.addItem(getTransMsg("defaultPrinter"));
		// Lists only services that can print a Printable, which is the flavor both paths use.
		for (PrintService service : PrintServiceLookup.lookupPrintServices(DocFlavor.SERVICE_FORMATTED.PRINTABLE, null)) {
			printers.addItem(service);
		}
		JPanel options = new JPanel(new FlowLayout(FlowLayout.LEADING));
		options.add(new JLabel(getTransMsg("printer")));
		options.add(printers);
		options.add(new JLabel(getTransMsg("copies")));
		options.add(copies);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		print.setText(getTransMsg("print"));
		cancel.setText(getTransMsg("cancel"));
		buttons.add(print);
		buttons.add(cancel);
		getContentPane().add(options, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
		getRootPane().setDefaultButton(print);
		// Passes the page count so that the progress maximum covers every copy.
		print.addActionListener(e -> print(pages.size()));
		cancel.addActionListener(e -> dispose());
		pack();
		setLocationRelativeTo(owner);
	}

	String getTransMsg(String key, Object... args) {
		// Keys are looked up under the class's simple name, e.g. "title" under PrintDialog.
		return GuiConfig.getTransMsg(key, PrintDialog.class.getSimpleName(), args);
	}

	private void print(int pageCount) {
		// Disabling the button stops a second job from starting on the same printable while one
		// runs.
		print.setEnabled(false);
		int n = (Integer) copies.getValue();
		// The progress maximum is pages times copies, e.g. 3 pages and 2 copies give 6.
		ProgressMonitorEx progressMonitor = new ProgressMonitorEx(this, getTransMsg("printing"), "", 0, pageCount * n);
		Object printer = printers.getSelectedItem();
		if (printer instanceof PrintService) {
			PropertyChangeListener pageListener = new DocPrintProgressListener(this, progressMonitor);
			printable.addPropertyChangeListener(PROP_PAGE, pageListener);
			DocPrintJob job = ((PrintService) printer).createPrintJob();
			PrintRequestAttributeSet aset = new HashPrintRequestAttributeSet();
			// The copy count goes to the print service as a request attribute.
			aset.add(new Copies(n));
			cancelWhen(new DocPrintCancelCheck(this, progressMonitor), () -> {
				// Only a CancelablePrintJob can be stopped; for any other job the cancel does
				// nothing.
				if (job instanceof CancelablePrintJob) {
					((CancelablePrintJob) job).cancel();
				}
				return null;
			});
			new DocPrintWorker(this, job, new SimpleDoc(printable, DocFlavor.SERVICE_FORMATTED.PRINTABLE, null), aset,
					progressMonitor, pageListener).execute();
		} else {
			PropertyChangeListener pageListener = new PrinterJobProgressListener(this, progressMonitor);
			printable.addPropertyChangeListener(PROP_PAGE, pageListener);
			PrinterJob pj = PrinterJob.getPrinterJob();
			pj.setPrintable(printable);
			// The copy count is set on the PrinterJob itself.
			pj.setCopies(n);
			cancelWhen(new PrinterJobCancelCheck(this, progressMonitor), () -> {
				pj.cancel();
				return null;
			});
			new PrinterJobWorker(this, pj, progressMonitor, pageListener).execute();
		}
	}

	/** Checks the progress monitor while the dialog shows and cancels the job once the user has. */
	private void cancelWhen(Callable<Boolean> canceled, Callable<Void> cancelJob) {
		// Polls every 200 ms on the event thread, so it can read the monitor and the dialog
		// without extra locking.
		Timer timer = new Timer(200, null);
		timer.addActionListener(e -> {
			try {
				// The timer stops either when the user cancels or when the dialog has been
				// disposed, as DocPrintWorker does after a finished job.
				if (!isDisplayable() || canceled.call()) {
					timer.stop();
					// Cancels the job only while the dialog still exists, so a disposed dialog
					// just stops polling.
					if (isDisplayable()) {
						cancelJob.call();
					}
				}
			} catch (Exception ex) {
				logger.error("Cancelling the print job failed", ex);
				// After a failed cancel the timer stops, so the failure is logged once.
				timer.stop();
			}
		});
		timer.start();
	}
}
