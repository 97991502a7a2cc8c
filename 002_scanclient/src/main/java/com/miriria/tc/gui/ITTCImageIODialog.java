package com.miriria.tc.gui;

import com.miriria.tc.model.ITTCImagesGetIntf;
import com.miriria.tc.model.ITTCSendIntf;
import com.miriria.tc.model.object.ActionType;
import com.miriria.tc.model.object.CallContext;
import com.miriria.tc.model.object.IBatch;
import com.miriria.tc.model.object.INode;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.IResult;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.FutureTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import scanclient.ScanClientView;
import scanclient.gui.utils.ErrorHandler;
import scanclient.model.Batch;
import scanclient.model.Page;
import scanclient.tc.model.objectimpl.TCNode;

import daltetec.gui.components.DialogEx;

/**
 * Shows, in the glass pane over the main window, the transfers between the client and a TC
 * integration while they run in the background: batches sent to the integration, which checks
 * each before it is closed and so released (SendBatchWorker), and page images that the
 * integration writes into a folder and the client takes as the pages' images (ImageGetWorker).
 * Cancel stops a transfer after the item going on.
 */
public class ITTCImageIODialog extends DialogEx
{
    final ScanClientView view;
    private final JLabel lblItem = new JLabel(" ");
    private final JProgressBar progressBar = new JProgressBar();
    private TransferWorker worker;

    public ITTCImageIODialog(ScanClientView view)
    {
        super(view.getFrame(), false);
        this.view = view;
        JButton cmdCancel = new JButton(getTransMsg("cancel"));
        cmdCancel.addActionListener(new CancelButtonListener(this));
        JPanel panel = new JPanel(new BorderLayout(6, 6));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(lblItem, BorderLayout.PAGE_START);
        panel.add(progressBar, BorderLayout.CENTER);
        panel.add(cmdCancel, BorderLayout.PAGE_END);
        setContentPane(panel);
        pack();
    }

    /** Sends the batches to the integration; finished, when given, is told at the end. */
    public void sendBatches(List<IBatch> batches, ITTCSendIntf sendIntf, IResult finished)
    {
        run(new SendBatchCompletionWorker(this, batches, sendIntf, finished), new SendDialogDisplay(this));
    }

    /** Takes the pages' images from the integration, written into the folder; finished, when given, is told at the end. */
    public void getImages(List<IPage> pages, String targetFolder, ITTCImagesGetIntf imagesGetIntf, IResult finished)
    {
        run(new ImageGetCompletionWorker(this, pages, targetFolder, imagesGetIntf, finished), new ImageGetDialogDisplay(this));
    }

    /** Shows the dialog, then starts the transfer, whose end hides it again. */
    private void run(TransferWorker transfer, Runnable show)
    {
        worker = transfer;
        SwingUtilities.invokeLater(show);
        transfer.execute();
    }

    static void cancelActionPerformed(ITTCImageIODialog dialog, ActionEvent e)
    {
        dialog.cmdCancelActionPerformed(e);
    }

    private void cmdCancelActionPerformed(ActionEvent e)
    {
        worker.cancel(false);
    }

    /** Runs the call on the event thread and gives its result. */
    static <V> V onEventThread(Callable<V> call) throws Exception
    {
        FutureTask<V> task = new FutureTask<V>(call);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    /** Transfers the nodes one after the other, showing which goes now; the end hides the dialog. */
    abstract class TransferWorker extends SwingWorker<Object, Object>
    {
        final List<? extends INode> nodes;

        TransferWorker(List<? extends INode> nodes)
        {
            this.nodes = nodes;
        }

        abstract void transfer(INode node) throws Exception;

        @Override
        protected Object doInBackground() throws Exception
        {
            for (int i = 0; i < nodes.size() && !isCancelled(); i++)
            {
                INode node = nodes.get(i);
                int done = i;
                SwingUtilities.invokeLater(() -> {
                    lblItem.setText(node.getName());
                    progressBar.setMaximum(nodes.size());
                    progressBar.setValue(done);
                });
                transfer(node);
            }
            return null;
        }

        @Override
        protected void done()
        {
            setVisible(false);
            try
            {
                get();
            }
            catch (CancellationException e)
            {
                // the user stopped it
            }
            catch (Exception e)
            {
                ErrorHandler.handleError(view.getFrame(), e.getLocalizedMessage(), e);
            }
        }
    }

    /** Sends each batch that the integration accepts: the batch is closed, which releases it. */
    class SendBatchWorker extends TransferWorker
    {
        final ITTCSendIntf sendIntf;

        SendBatchWorker(List batches, ITTCSendIntf sendIntf)
        {
            super(batches);
            this.sendIntf = sendIntf;
        }

        @Override
        void transfer(INode node) throws Exception
        {
            if (view.preSendValidate(sendIntf, (IBatch) node))
                onEventThread(() -> view.closeBatch((Batch) ((TCNode<?>) node).getWNode(), false, CallContext.UserAction, true, true, ActionType.CloseBatch));
        }
    }

    /** Has the integration write each page's image into the folder and takes it as the page's image. */
    class ImageGetWorker extends TransferWorker
    {
        final String targetFolder;
        final ITTCImagesGetIntf imagesGetIntf;

        ImageGetWorker(List pages, String targetFolder, ITTCImagesGetIntf imagesGetIntf)
        {
            super(pages);
            this.targetFolder = targetFolder;
            this.imagesGetIntf = imagesGetIntf;
        }

        @Override
        void transfer(INode node) throws Exception
        {
            String path = imagesGetIntf.getImage((IPage) node, targetFolder);
            if (path != null)
                onEventThread(() -> {
                    view.setPageImageFile((Page) ((TCNode<?>) node).getWNode(), new File(path), true, false, true);
                    return null;
                });
        }
    }
}
