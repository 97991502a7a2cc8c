package scanclient.gui.designer;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.PagePosition;
import com.miriria.tc.model.object.RecognitionEngine;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashSet;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import lombok.SneakyThrows;

import org.jdesktop.application.Application;

import scanclient.AppConfig;
import scanclient.ScanClientApp;
import scanclient.comm.ConfigConst;
import scanclient.dtkbarcode.DTKBarcodeReader4;
import scanclient.gui.admin.model.IEntityDialog;
import scanclient.gui.model.UserPermissions;
import scanclient.gui.theme.ThemeManager;
import scanclient.gui.viewer.AsyncPageViewer;
import scanclient.model.BatchPersistConst;
import scanclient.model.ImageManipulation;
import scanclient.model.ObservableJobSetupData;
import scanclient.model.Page;
import scanclient.model.index.BarcodeRecognitionProfile;
import scanclient.model.index.OCRProfile;
import scanclient.model.meta.EntityPropertySetters;
import scanclient.model.remote.OfflineSessionManager;
import scanclient.model.remote.Remote;
import scanclient.util.CommonInitUtils;
import scanclient.util.ImageUtils_OpenCV;
import scanclient.util.OsUtils;

import daltetec.cognition.util.ClientFeatureEvaluator;
import daltetec.model.cognition.CDocument;
import daltetec.model.cognition.CGroup;
import daltetec.model.cognition.CPage;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ImageRef;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;
import daltetec.ocr.TesseractEngineHelper;

public class DesignerApp extends Application {

    static boolean connectToServer = false;

    ClassificationDesignerPanel designer;

    private static final String[] stringTable;

    // Decodes the encoded string table used throughout this class
    static {
        String[] decoded = new String[17];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u001c';
        int offset = -1;
        outer:
        while (true) {
            int key = 236;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int section = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                while (true) {
                    if (chars.length <= index) {
                        String value = new String(chars).intern();
                        switch (section) {
                            case 0:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    break;
                                }
                                stringTable = decoded;
                                break outer;
                            default:
                                decoded[count++] = value;
                                if ((offset += chunkLength) < dataLength) {
                                    chunkLength = data.charAt(offset);
                                    continue outer;
                                }
                                data = "";
                                dataLength = "".length();
                                chunkLength = '\u0005';
                                offset = -1;
                                break;
                        }
                        key = 230;
                        offset++;
                        chunk = data.substring(offset, offset + chunkLength);
                        section = 0;
                        break;
                    }
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 101;
                            break;
                        case 1:
                            mask = 149;
                            break;
                        case 2:
                            mask = 208;
                            break;
                        case 3:
                            mask = 27;
                            break;
                        case 4:
                            mask = 49;
                            break;
                        case 5:
                            mask = 6;
                            break;
                        default:
                            mask = 132;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                }
            }
        }
    }

        @SneakyThrows
        private JFrame costasSetup(final scanclient.gui.admin.model.IEntityDialog actionPanel, Remote remote)
          {
          designer = new ClassificationDesignerPanel();

          String client = stringTable[9];
          File imagesDir = new File(client);
          imagesDir.mkdirs();
          final ClassificationProject project = new ClassificationProject(imagesDir);
          File baseDir = project.getBaseDir();

          final LocalFileSystemFileProvider fileProvider = new LocalFileSystemFileProvider(baseDir);

          ObservableJobSetupData observable = createMockSetupData();
          designer.init(observable, actionPanel, fileProvider, connectToServer ? remote::locateZoneInImage : ClientFeatureEvaluator.getInstance()::evaluate, true);

          final ClassificationDesignerPanel designer = this.designer;
          designer.applyTheme(ThemeManager.getInstance().getCurrentTheme());
          designer.translate();

          final List<CGroup> rootGroups = MockData.getCGroups(1, 1);
          int clsIdSequence = 0;
          for (CGroup cg : rootGroups)
            {
            List<CDocument> cDocuments = (List<CDocument>) (List) cg.getDocuments();
            for (CDocument cDocument : cDocuments)
              {
              final List<Page> pages = MockData.getRandomImages(2, fileProvider);
              for (Page page : pages)
                {
                CPage cPage = new CPage(stringTable[15] + ++clsIdSequence, PagePosition.Any);
                cDocument.addPage(cPage);
                VisualTrainImage vti = new VisualTrainImage(ImageRef.of(page.getFileName()));
                project.addTrainImage(project.getVisualClassifiers().get(0), cPage.getClsId(), vti);
                }
              }
            }

          designer.setProject(project, rootGroups);

          designer.setActionListener(this::designerActionPerformed);

          final JFrame frame = new JFrame();
          frame.setTitle(stringTable[14]);
          frame.addWindowListener(new WindowAdapter()
            {
            @Override
            public void windowClosing(WindowEvent e)
              {
              Application.getInstance().exit();
              }
            });

          final Container contentPane = frame.getContentPane();
          contentPane.setLayout(new BorderLayout());
          contentPane.add(designer, stringTable[13]);

          return frame;
          }

        @SneakyThrows
        protected void startup()
          {
          ImageUtils_OpenCV.init();
          String s = ConfigConst.getProperty(stringTable[11]);
          try
            {
            CommonInitUtils.initLog4J(s, null);
            if (s != null)
              {
              AppConfig.setConfigFile(s);
              }
            }
          catch (Exception ex)
            {
            throw passThrough(ex);
            }

          AppConfig.loadConfig();
          AppConfig.applyConfig();

          BatchPersistConst.init(AppConfig.getPersistDirectory(), AppConfig.getPersistSettings(), AppConfig.getPersistOptions(), false);
          UserPermissions.setEnforced(false);

          ScanClientApp.commonAsyncStartup(false);
          ScanClientApp.commonStartup();

          Remote remote = null;
          if (connectToServer)
            {
            try
              {
              OfflineSessionManager.initialize();
              Remote.preInit();
              remote = Remote.newInstance(stringTable[0]);
              remote.login(stringTable[3], "");
              remote.start();
              }
            catch (Exception ex)
              {
              throw new RuntimeException(ex);
              }
            }

          if (OsUtils.isPlatform(OsUtils.OperatingSystemType.WINDOWS))
            {
            ImageUtils_OpenCV.init();
            if (ImageUtils_OpenCV.isAvailable())
              {
              ImageUtils_OpenCV instance = ImageUtils_OpenCV.getInstance();
              ImageManipulation.initBlackBorderRemoval(instance);
              ImageManipulation.initImageRotation(instance);
              }
            }

          JFrame frame = createFrame(remote);
          AppConfig.setMainFrame(frame);
          AppConfig.setApplication(this);
          frame.setLocationByPlatform(true);
          frame.setSize(new Dimension(900, 700));
          frame.setVisible(true);
          }

        @Override
        public void exit(EventObject eo)
          {
          designer.close();
          System.exit(0);
          }

        JFrame createFrame(Remote remote)
          {
          return costasSetup(new IEntityDialog()
            {
            private static final String notificationText;

            static
              {
              char[] chars = "".toCharArray();
              int index = 0;
              while (true)
                {
                if (chars.length <= index)
                  {
                  notificationText = new String(chars).intern();
                  break;
                  }
                int mask;
                switch (index % 7)
                  {
                  case 0:
                    mask = 254;
                    break;
                  case 1:
                    mask = 157;
                    break;
                  case 2:
                    mask = 134;
                    break;
                  case 3:
                    mask = 254;
                    break;
                  case 4:
                    mask = 255;
                    break;
                  case 5:
                    mask = 132;
                    break;
                  default:
                    mask = 99;
                    break;
                  }
                chars[index] = (char) (chars[index] ^ (70 ^ mask));
                index++;
                }
              }

            @Override
            public boolean isAllowModifications()
              {
              return true;
              }

            @Override
            public String getNotificationString()
              {
              return notificationText;
              }
            }
          , remote);
          }

        public void designerActionPerformed(final ActionEvent e) {
           final ClassificationDesignerPanel designerPanel = (ClassificationDesignerPanel) e.getSource();
           final String actionCommand = e.getActionCommand();

           if (actionCommand.equals(stringTable[4])) {
           }
        }

        ObservableJobSetupData createMockSetupData() {
           ObservableJobSetupData data = new ObservableJobSetupData();
           BarcodeRecognitionProfile brp = new BarcodeRecognitionProfile();
           EntityPropertySetters.setUuid(brp, stringTable[7]);
           brp.setName(stringTable[10]);
           brp.setEngine(RecognitionEngine.DEFAULT_BARCODE_READER);
           brp.setTypes(new HashSet<>(Arrays.asList(BarcodeType.Code_39_Extended, BarcodeType.Code_128, BarcodeType.Code_93, BarcodeType.PDF_417, BarcodeType.QR)));
           brp.setOrientations(new HashSet<>(Arrays.asList(BarcodeOrientation.LeftToRight)));
           data.recognitionProfiles.add(brp);

           OCRProfile profile1 = new OCRProfile();
           profile1.setEngine(RecognitionEngine.OCR_TESSERACT);
           profile1.addParameter(stringTable[16], stringTable[5]);
           EntityPropertySetters.setUuid(profile1, stringTable[6]);
           profile1.setName(stringTable[8]);
           data.recognitionProfiles.add(profile1);

           OCRProfile profile2 = new OCRProfile();
           profile2.setEngine(RecognitionEngine.OCR_NUANCE);
           EntityPropertySetters.setUuid(profile2, stringTable[12]);
           profile2.setName(stringTable[2]);
           return data;
        }

        public static void main(String[] args) throws Exception {
            DTKBarcodeReader4.init();
            TesseractEngineHelper.initialize(new File(stringTable[1]));
            SwingUtilities.invokeAndWait(new Runnable() {
               private static final String[] systemProperties;

               static {
                  String[] decoded = new String[3];
                  int count = 0;
                  String data = "";
                  int dataLength = "".length();
                  char chunkLength = '\u0010';
                  int offset = -1;
                  outer:
                  while (true) {
                     offset++;
                     char[] chars = data.substring(offset, offset + chunkLength).toCharArray();
                     int index = 0;
                     while (true) {
                        if (chars.length <= index) {
                           decoded[count++] = new String(chars).intern();
                           if ((offset += chunkLength) < dataLength) {
                              chunkLength = data.charAt(offset);
                              break;
                           }
                           systemProperties = decoded;
                           break outer;
                        }
                        int mask;
                        switch (index % 7) {
                           case 0:
                              mask = 157;
                              break;
                           case 1:
                              mask = 193;
                              break;
                           case 2:
                              mask = 225;
                              break;
                           case 3:
                              mask = 176;
                              break;
                           case 4:
                              mask = 149;
                              break;
                           case 5:
                              mask = 224;
                              break;
                           default:
                              mask = 243;
                              break;
                        }
                        chars[index] = (char) (chars[index] ^ (5 ^ mask));
                        index++;
                     }
                  }
               }

               @Override
               public void run() {
                  System.setProperty(systemProperties[1], systemProperties[2]);
                  int rgb = Color.yellow.getRGB();
                  System.setProperty(systemProperties[0], Integer.toString(rgb));
                  AsyncPageViewer.CLR_BACKGDOUND_ITEM_HOVER = new Color(20, 200, 200, 50);
                  Application.launch(DesignerApp.class, args);
               }
            });
         }

        private static Exception passThrough(Exception e) {
            return e;
        }
}
