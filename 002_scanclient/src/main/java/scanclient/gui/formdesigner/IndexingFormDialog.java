package scanclient.gui.formdesigner;

import com.owlike.genson.Genson;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.io.FilenameUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.cef.CefClient;
import org.cef.CefSettings;
import org.cef.browser.CefBrowser;
import org.cef.browser.CefFrame;
import org.cef.browser.CefMessageRouter;
import org.cef.callback.CefQueryCallback;
import org.cef.handler.CefDisplayHandlerAdapter;
import org.cef.handler.CefMessageRouterHandlerAdapter;

import scanclient.AppConfig;
import scanclient.gui.admin.model.EntityDialog;
import scanclient.jcef.HtmlUIBundlesHandler;
import scanclient.model.AbstractUuidEntity;
import scanclient.model.UuidUtil;
import scanclient.model.index.BatchClass;
import scanclient.model.index.FormType;
import scanclient.model.index.IndexClass;
import scanclient.model.meta.ObjectScanner;
import scanclient.util.ObjUtils;

import daltetec.gui.GuiConfig;

public class IndexingFormDialog extends EntityDialog<AbstractUuidEntity> {

    static Logger logger = LogManager.getLogger(IndexingFormDialog.class);

    private static final String[] STRINGS;
    private static final String[] IMAGE_STRINGS;
    private static final String[] QUERY_STRINGS;

    // Requests sent by the designer page; requests are compared after trimming.
    static String GET_TRANSLATIONS;
    static String GET_DATA;
    static String GET_IMAGE;
    static String CALLBACK_REQUEST;
    static String DISABLE_OK;
    static String ENABLE_OK;

    private static String DEFAULT_URL;
    private static String OK_REQUEST;

    static {
        String[] strings = new String[35];
        int stringMaskCount = decodeStrings("", '6', 9,
                new int[]{17, 103, 55, 125, 177, 79, 224}, strings, 0);
        decodeStrings("", '\b', 131,
                new int[]{17, 103, 55, 125, 177, 79, 224}, strings, stringMaskCount);
        STRINGS = strings;
        DEFAULT_URL = STRINGS[1];
        GET_TRANSLATIONS = STRINGS[24];
        GET_DATA = STRINGS[7];
        GET_IMAGE = STRINGS[27];
        CALLBACK_REQUEST = STRINGS[17];
        OK_REQUEST = STRINGS[9];
        DISABLE_OK = STRINGS[5];
        ENABLE_OK = STRINGS[31];

        String[] imageStrings = new String[6];
        int imageCount = decodeStrings("", '\u0016', 207,
                new int[]{241, 103, 252, 189, 208, 70, 181}, imageStrings, 0);
        decodeStrings("", '\u0004', 22,
                new int[]{241, 103, 252, 189, 208, 70, 181}, imageStrings, imageCount);
        IMAGE_STRINGS = imageStrings;

        String[] queryStrings = new String[3];
        decodeStrings("", '\u001d', 161,
                new int[]{32, 218, 20, 133, 64, 17, 251}, queryStrings, 0);
        QUERY_STRINGS = queryStrings;
    }

    /**
     * Decodes consecutive chunks of an obfuscated string table. Each chunk after the first
     * is preceded by a character holding its length.
     * @return the number of entries filled in {@code out}
     */
    private static int decodeStrings(String data, int firstLength, int key, int[] mask, String[] out, int count) {
        int length = firstLength;
        int index = -1;
        while (true) {
            index++;
            char[] chars = data.substring(index, index + length).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                chars[pos] = (char) (chars[pos] ^ (key ^ mask[pos % 7]));
            }
            out[count++] = new String(chars).intern();
            if ((index += length) >= data.length()) {
                return count;
            }
            length = data.charAt(index);
        }
    }

    private final String url;
    boolean waitingForFormToSave = false;

    /** Handle to a pending request from the designer, kept so it can be answered
     * when the application has something to send to the designer.
     */
    private CefQueryCallback designerCallback;
    private String res;
    private CefClient client_;
    private CefBrowser browser_;
    private DevToolsDialog devToolsDialog;
    private FormType formType = null;
    private IndexClass indexClass = null;
    private String customForm = null;
    private String indexStepScript = null;
    private String indexClassScript = null;
    private CefMessageRouter msgRouter;
    private JButton cmdCancel;
    private JButton cmdDevTools;
    JButton cmdOK;
    private JButton cmdRefresh;
    private JPanel pnlBrowser;

    public IndexingFormDialog(Window parent, boolean modal, boolean readOnly, boolean multiObject,
                              String title, String customFormUrl) {

        super(parent, modal);
        initComponents();
        init(readOnly, multiObject, title);
        translate();
        this.getRootPane().setDefaultButton(cmdOK);

        boolean debugMode = Boolean.getBoolean(STRINGS[33]);
        // If we are not in debug mode, hide all developer buttons.
        cmdRefresh.setVisible(debugMode);
        cmdDevTools.setVisible(debugMode);
        url = (customFormUrl != null) ? customFormUrl : DEFAULT_URL;
    }

    @Override
    protected JButton getOKButton() {
        return cmdOK;
    }

    /**
     * Sets the index class to be edited; should be called before setVisible(true).
     * @param indexClass index class to export to JSON and pass it to the form designer
     * @param customFormJson optional customFormJson, can be null
     */
    public void setIndexClass(IndexClass indexClass, String customFormJson) {
        this.indexClass = indexClass;
        this.customForm = customFormJson;
        super.requestEntityEdit(Arrays.asList(indexClass));
    }

    /**
     * This method can be used **instead** of setIndexClass, *not together!*
     * The index class edited is the formType's doc class.
     * @param formType form type entity
     * @param customFormJson optional customForm
     */
    public void setFormType(FormType formType, String customFormJson) {
        this.formType = formType;
        this.indexClass = formType.getDocClass();
        this.customForm = customFormJson;
        super.requestEntityEdit(Arrays.asList(indexClass));
    }


    /** Set indexClassScript passed to the form designer.
     * @param indexClassScript index class script
     */
    public void setIndexClassScript(String indexClassScript) {
        this.indexClassScript = indexClassScript;
    }

    /** Set indexStepScript passed to the form designer.
     * @param stepScript index step script
     */
    public void setIndexStepScript(String stepScript) {
        this.indexStepScript = stepScript;
    }

    /** Get the result from the form designer.
     * @return dto with index class, custom form and index scripts, or null if nothing was saved
     */
    public FormDesignerDTO getDesignerOutput() {
        if (res == null) return null;
        Genson genson = new Genson();
        return genson.deserialize(this.res, FormDesignerDTO.class);
    }


    private void start(String startUrl) {
        client_ = JCEFNativeLoader.getInstance().createClient();
        client_.addDisplayHandler(new CefDisplayHandlerAdapter() {
            @Override
            public boolean onConsoleMessage(CefBrowser browser, CefSettings.LogSeverity level, String message, String source, int line) {
                // Console messages from the page are swallowed.
                return true;
            }
        });

        // Register themselves with for the client as message routers.
        registerMessageHandlers(client_);

        // Create the primary browser
        browser_ = client_.createBrowser(startUrl, false, false);

        String localUIBundle = HtmlUIBundlesHandler.getHtmlUIBundle(STRINGS[14]);
        logger.debug(String.format(STRINGS[13], localUIBundle));
        client_.addRequestHandler(new VDRequestHandler(localUIBundle, AppConfig.getFormDesignerDir().toPath()));
        Component uiComponent = browser_.getUIComponent();
        pnlBrowser.add(uiComponent, STRINGS[15]);
    }


    @Override
    public void setVisible(boolean b) {
        if (b) start(url);
        super.setVisible(b);
    }

    /** Set up communication callback methods between the designer page and this dialog.
     * @param client JCEF client
     */
    private void registerMessageHandlers(CefClient client) {
        msgRouter = CefMessageRouter.create(new CefMessageRouter.CefMessageRouterConfig(
                STRINGS[2], STRINGS[4]));
        msgRouter.addHandler(new CefMessageRouterHandlerAdapter() {

            @Override
            public boolean onQuery(CefBrowser browser, CefFrame frame, long query_id,
                                   String request_raw, boolean persistent, CefQueryCallback callback) {
                logger.debug(String.format(QUERY_STRINGS[0], request_raw));
                String response = QUERY_STRINGS[1];
                String request = request_raw.trim();

                    if (request.equals(GET_TRANSLATIONS)) {
                        response = getTranslations();
                    } else if (request.equals(GET_DATA)) {
                        response = getDataForDesigner();
                    } else if (request.equals(GET_IMAGE)) {
                        getImage(callback);
                        return true;
                    } else if (request.equals(DISABLE_OK)) {
                        cmdOK.setEnabled(false);
                    } else if (request.equals(ENABLE_OK)) {
                        cmdOK.setEnabled(true);
                    } else if (request.equals(CALLBACK_REQUEST)) {
                        storeDesignerCallback(callback);
                        return true; // just store the cefQueryCallback and return. Will need it later.
                    } else if (waitingForFormToSave) {
                        // Any other request while waiting is the saved form; this check must go last.
                        saveFormAndExit(request);
                        // we saved form, leaving cefQueryCallback unanswered since it is not needed.
                        return true;
                    }

                logger.debug(QUERY_STRINGS[2], request_raw, response);
                callback.success(response);
                return true;
            }

        }, true);
        client.addMessageRouter(msgRouter);
    }

    /** Close the dialog.
     * @param save if true, ask the designer for the form; the dialog is closed in saveFormAndExit.
     *   If false(on Cancel) just shut down.
     */
    private void close(boolean save) {
        if (save) {
            waitingForFormToSave = true;
            issueRequestToDesigner(OK_REQUEST);
            return;
        }
        setVisible(false);
        cleanupJCEF();
        dispose();
    }


    /**
     * Returns the translation sections needed by the form designer as JSON.
     */
    final String getTranslations() {
        Map configEntries = GuiConfig.getCurrentTranslator().getSectionEntries(STRINGS[11]);
        Map dlgEntries = GuiConfig.getCurrentTranslator().getSectionEntries(STRINGS[30]);
        Map indexSectionEntries = GuiConfig.getCurrentTranslator().getSectionEntries(STRINGS[25]);
        Map designerSectionEntries = GuiConfig.getCurrentTranslator().getSectionEntries(STRINGS[29]);
        Map allSection = new HashMap();
        allSection.put(STRINGS[11], configEntries);
        allSection.put(STRINGS[30], dlgEntries);
        allSection.put(STRINGS[12], indexSectionEntries);
        allSection.put(STRINGS[29], designerSectionEntries);
        Genson genson = new Genson();
        return genson.serialize(allSection);
    }

    /**
     * Returns the data for the form designer: the index class serialized as JSON together with
     * the custom form and the scripts, wrapped in a {@link FormDesignerDTO} serialized as JSON.
     */
    final String getDataForDesigner() {
        IndexClass indexDoc = (indexClass instanceof BatchClass)
                ? ((BatchClass) indexClass).backupInJob(null) : indexClass.backup();
        try {
            String indexClassJson = ObjUtils.objToJson(indexDoc);
            FormDesignerDTO dto = new FormDesignerDTO();
            dto.indexClass = indexClassJson;
            dto.customForm = customForm;
            dto.indexClassScript = indexClassScript;
            dto.indexStepScript = indexStepScript;
            Genson genson = new Genson();
            return genson.serialize(dto);
        } finally {
            ObjectScanner.replaceListsItemsWithObjectArrays(indexDoc, true);
        }
    }

    /**
     * Lets the user select a picture file, copies it under a generated name into the form designer
     * folder and answers the callback with the new name and the original file name as JSON,
     * or with null if nothing was selected or copying failed.
     *
     * @param callback callback of the designer's request, answered once the picture is handled.
     * @return always null; the answer is sent asynchronously on the Swing thread.
     */
    final String getImage(final CefQueryCallback callback) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                logger.debug(IMAGE_STRINGS[5] + SwingUtilities.isEventDispatchThread());
                String folderLocation = AppConfig.getPreferences().get(IMAGE_STRINGS[2], "");
                File initial = new File(folderLocation);
                JFileChooser chooser = new JFileChooser(initial.getParent());
                int answer = chooser.showOpenDialog(IndexingFormDialog.this);

                if (answer != JFileChooser.APPROVE_OPTION) {
                    callback.success(null);
                    return;
                }
                File selectedFile = chooser.getSelectedFile();
                if (selectedFile == null) {
                    logger.debug(IMAGE_STRINGS[0]);
                    callback.success(null);
                    return;
                }

                // store what was selected as a default location for the next picture.
                AppConfig.getPreferences().put(IMAGE_STRINGS[2], selectedFile.getAbsolutePath());

                try {
                    String connector = selectedFile.getName();
                    String ext = FilenameUtils.getExtension(connector);
                    String scandocsLocalName = UuidUtil.generateUuid();
                    // append extension to a new file.
                    if (ext.length() != 0) {
                        scandocsLocalName = String.format(IMAGE_STRINGS[3], scandocsLocalName, ext);
                    }
                    Path dest = AppConfig.getFormDesignerDir().toPath().resolve(scandocsLocalName);
                    Files.copy(selectedFile.toPath(), dest, StandardCopyOption.REPLACE_EXISTING);
                    Genson genson = new Genson();
                    final Map<String, String> answerMap = new HashMap<>();
                    answerMap.put(IMAGE_STRINGS[1], scandocsLocalName);
                    answerMap.put(IMAGE_STRINGS[4], selectedFile.getName());
                    String serialized = genson.serialize(answerMap);
                    callback.success(serialized);
                } catch (IOException e) {
                    callback.success(null);
                }
            }
        });

        // The answer is always sent asynchronously.
        return null;
    }

    /**
     * @return the custom form JSON, may be null
     */
    private String getCustomFormForDesigner() {
        return customForm;
    }


    /**
     * Stores the designer's pending request so it can be answered later by issueRequestToDesigner.
     * @param callback callback of the designer's request.
     */
    final void storeDesignerCallback(CefQueryCallback callback) {

        if (designerCallback != null) {
            logger.warn(STRINGS[28]);
        }
        designerCallback = callback;
    }

        /**
         * Sends a request to the designer by answering its stored pending request.
         * @param request a command that must be recognizable by the designer.
         */
    private void issueRequestToDesigner(String request) {
            if (designerCallback == null) {
                logger.warn(STRINGS[0], request);
                return;
            }
            CefQueryCallback localDesignerCallback = designerCallback;
            designerCallback = null;
            localDesignerCallback.success(request);
    }

        /**
         * Opens a new dialog containing the browser's developer tools.
         */
    private void showDeveloperTools() {
            if (devToolsDialog != null) return; // allow not more than one at the time
            devToolsDialog = new DevToolsDialog(this, STRINGS[21], browser_);
            devToolsDialog.setVisible(true);
            cmdDevTools.setEnabled(false);
            devToolsDialog.addWindowListener(new WindowAdapter() {
                @Override
                public void windowClosed(WindowEvent e) {
                    devToolsDialog = null;
                    cmdDevTools.setEnabled(true);
                }
            });
     }

    /**
     * Call reload or reloadIgnoreCache for cefBrowser object.
     * @param ignoreCache true if should call reloadIgnoreCache, false otherwise.
     */
    private void refresh(boolean ignoreCache) {
        if (ignoreCache) {
            logger.debug(STRINGS[6]);
            browser_.reloadIgnoreCache();
        } else {
            logger.debug(STRINGS[32]);
            browser_.reload();
        }
    }

    /**
     * Stores the form sent by the designer and closes the dialog.
     * @param jsonForm JSON-serialized form from the designer.
     */
    final void saveFormAndExit(String jsonForm) {
        logger.debug(STRINGS[34], jsonForm);
        res = jsonForm;
        this.OK = true;
        setVisible(false);
        cleanupJCEF();
        dispose();
    }

    /**
     * Removes the handlers, closes the browser and disposes the client.
     */
    private void cleanupJCEF() {
        if (client_ != null) {
            client_.removeRequestHandler();
            client_.removeDisplayHandler();
            client_.removeMessageRouter(msgRouter);
        }
        if (browser_ != null) {
            browser_.close(true);
        }

        if (client_ != null) client_.dispose();
    }

    private void initComponents() {
        cmdOK = new JButton();
        cmdCancel = new JButton();
        cmdRefresh = new JButton();
        cmdDevTools = new JButton();
        pnlBrowser = new JPanel();

        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        setName(STRINGS[25]); // NOI18N
        addWindowListener(new java.awt.event.WindowAdapter() {
            @Override
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        cmdOK.setText(STRINGS[22]);
        cmdOK.setName(STRINGS[20]); // NOI18N
        cmdOK.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdOKActionPerformed(evt);
            }
        });

        cmdCancel.setText(STRINGS[19]);
        cmdCancel.setName(STRINGS[23]); // NOI18N
        cmdCancel.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdCancelActionPerformed(evt);
            }
        });

        cmdRefresh.setText(STRINGS[18]);
        cmdRefresh.setName(STRINGS[8]); // NOI18N
        cmdRefresh.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdRefreshActionPerformed(evt);
            }
        });

        cmdDevTools.setText(STRINGS[16]);
        cmdDevTools.setName(STRINGS[10]); // NOI18N
        cmdDevTools.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cmdDevToolsActionPerformed(evt);
            }
        });

        pnlBrowser.setName(STRINGS[26]); // NOI18N

        pnlBrowser.setLayout(new java.awt.BorderLayout());

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(cmdRefresh)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmdDevTools)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 106, Short.MAX_VALUE)
                                .addComponent(cmdOK)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(cmdCancel)
                                .addContainerGap())
                        .addComponent(pnlBrowser, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(pnlBrowser, javax.swing.GroupLayout.DEFAULT_SIZE, 260, Short.MAX_VALUE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                                        .addComponent(cmdCancel)
                                        .addComponent(cmdOK)
                                        .addComponent(cmdRefresh)
                                        .addComponent(cmdDevTools))
                                .addContainerGap())
        );

        pack();
    }

    private void cmdCancelActionPerformed(java.awt.event.ActionEvent evt) {
        close(false);
    }

    private void cmdOKActionPerformed(java.awt.event.ActionEvent evt) {
        close(true);
    }

    private void cmdRefreshActionPerformed(java.awt.event.ActionEvent evt) {
        // Ctrl-click (Cmd-click on macOS) reloads ignoring the cache.
        int maskNeeded = org.cef.OS.isMacintosh() ? ActionEvent.META_MASK : ActionEvent.CTRL_MASK;
        boolean ignoreCache = (evt.getModifiers() & maskNeeded) != 0;
        refresh(ignoreCache);
    }

    private void cmdDevToolsActionPerformed(java.awt.event.ActionEvent evt) {
        showDeveloperTools();
    }

    private void formWindowClosing(WindowEvent evt) {
        close(false);
    }

    @Override
    protected boolean checkDialog() {
        return true;
    }

    @Override
    protected void saveSingleObject(AbstractUuidEntity indexClass) {
        // Nothing is saved here; the result is taken via getDesignerOutput().
    }

    @Override
    protected boolean validateSingleObject(AbstractUuidEntity object) {
        // Nothing is validated here.
        return true;
    }

    @Override
    protected boolean isObjectModified(AbstractUuidEntity originalObject, AbstractUuidEntity modifiedObject) {
        return false;
    }
}
