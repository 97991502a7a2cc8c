/*
 * Builds synthetic page images in memory, trains a VisualClassifierImpl on two different layouts,
 * and checks that a shifted, filled-in copy of layout A is classified as A. This is checked both
 * directly and through a ClassificationManager that loads a project saved as XML. The classifier
 * gets training images from the supplier passed to setMatWrapperSupplier, so the direct tests feed
 * it Mats looked up by file name and never touch the disk. A third test trains both classes on the
 * same pair of images and expects findClassConflicts to report the pair once.
 */
package daltetec.cognition.classification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Graphics2D;
import java.io.File;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.opencv.core.Mat;

import scanclient.util.ObjUtils;
import scanclient.util.Pair;

import daltetec.cognition.Drawn;
import daltetec.graphics.MatWrapper;
import daltetec.model.cognition.ClassificationProject;
import daltetec.model.cognition.ImageRef;
import daltetec.model.cognition.VisualClassificationParameters;
import daltetec.model.cognition.VisualClassifier;
import daltetec.model.cognition.VisualTrainImage;
import daltetec.model.cognition.VisualTrainingParameters;

class VisualClassificationTest {

    /** a letter page at 100 dpi: header, a column of lines and a box */
    static Mat formA(int dx, int dy) {
        // 850 x 1100 pixels is a letter sheet (8.5 x 11 in) at 100 dpi; dx and dy are added to
        // every shape, so the whole layout moves as one.
        return Drawn.page(850, 1100, g -> {
            g.fillRect(60 + dx, 60 + dy, 730, 80);
            for (int i = 0; i < 6; i++) {
                // Six bars 80 pixels apart: with dy = 0 they start at y 200, 280, ..., 600, and
                // the last one ends at 640, above the box at 600..900 on the right.
                g.fillRect(60 + dx, 200 + dy + i * 80, 300, 40);
            }
            g.fillRect(500 + dx, 600 + dy, 290, 300);
        });
    }

    /** another layout: a disc, a right column and a footer */
    static Mat formB() {
        return Drawn.page(850, 1100, g -> {
            g.fillOval(80, 300, 300, 300);
            for (int i = 0; i < 8; i++) {
                g.fillRect(450, 150 + i * 70, 340, 30);
            }
            g.fillRect(60, 900, 730, 120);
        });
    }

    /** form A as scanned: moved a little and filled in */
    static Mat filledA() {
        // Moved 6 pixels right and 4 down against the trained form A.
        Mat m = formA(6, 4);
        Mat extra = Drawn.page(850, 1100, (Graphics2D g) -> g.fillRect(420, 250, 60, 20));
        // Core.min keeps the lower value at each pixel and writes it back into m. As long as
        // shapes are darker than the background, this lays the 60 x 20 bar onto form A.
        org.opencv.core.Core.min(m, extra, m);
        return m;
    }

    @Test
    void visualClassifierTrainsAndClassifies() throws Exception {
        Map<String, Mat> images = Map.of("a.tif", formA(0, 0), "b.tif", formB());
        VisualClassifierImpl classifier = new VisualClassifierImpl();
        // The threshold argument is ignored. Each request gets a clone, so the classifier never
        // works on the Mat held in the shared map, and both axes are given 100 dpi.
        classifier.setMatWrapperSupplier((name, thr) -> MatWrapper.of(images.get(name).clone(), 100, 100, false));
        classifier.train("A", new VisualTrainImage(ImageRef.of("a.tif")), new VisualTrainingParameters());
        classifier.train("B", new VisualTrainImage(ImageRef.of("b.tif")), new VisualTrainingParameters());

        Map<String, VisualClassificationParameters> params = Map.of(
                "A", new VisualClassificationParameters(), "B", new VisualClassificationParameters());
        ClassificationMatches matches = classifier.classify(MatWrapper.of(filledA(), 100, 100, false), params);
        // get() fails the test if classificationResult picks no entry from the matches.
        ClassificationResultEntry result = classifier.classificationResult(matches, params).get();

        assertEquals("A", result.title);
        // The entry ordered last in getAllMatches must score under 0.5; the matches' toString
        // becomes the failure message.
        assertTrue(matches.getAllMatches().last().confidence < 0.5, matches.toString());
    }

    @Test
    void classesWithTwoAlikeGroupsConflictOnce() throws Exception {
        Map<String, Mat> images = Map.of("a.tif", formA(0, 0), "b.tif", formB());
        VisualClassifierImpl classifier = new VisualClassifierImpl();
        classifier.setMatWrapperSupplier((name, thr) -> MatWrapper.of(images.get(name).clone(), 100, 100, false));
        for (String title : List.of("A", "B")) {
            // Both titles get the same two images, so A and B cannot be told apart.
            classifier.train(title, new VisualTrainImage(ImageRef.of("a.tif")), new VisualTrainingParameters());
            classifier.train(title, new VisualTrainImage(ImageRef.of("b.tif")), new VisualTrainingParameters());
        }

        List<Pair<String, String>> conflicts = classifier.findClassConflicts(t -> new VisualClassificationParameters());

        // Two classes make one unordered pair, so a single conflict is expected rather than both
        // (A, B) and (B, A).
        assertEquals(1, conflicts.size(), conflicts.toString());
    }

    @Test
    void classificationManagerClassifiesWithTheProjectsTrainImages(@TempDir Path dir) throws Exception {
        ClassificationProject project = new ClassificationProject(dir.toFile());
        // get(0) needs the new project to hold at least one visual classifier.
        VisualClassifier vc = project.getVisualClassifiers().get(0);
        // Train images are written into the project's base directory because ImageRef.of names
        // them relative to it.
        Drawn.tiff(new File(project.getBaseDir(), "a.tif"), formA(0, 0), 100);
        Drawn.tiff(new File(project.getBaseDir(), "b.tif"), formB(), 100);
        project.addTrainImage(vc, "A", new VisualTrainImage(ImageRef.of("a.tif")));
        project.addTrainImage(vc, "B", new VisualTrainImage(ImageRef.of("b.tif")));
        File projectFile = dir.resolve("project.xml").toFile();
        // The manager is given only the path of this XML file, so the project must be saved before
        // the manager is created.
        ObjUtils.objToXml(project, projectFile);

        // The zone callback returns empty for every image and zone.
        ClassificationManager manager = new ClassificationManager(projectFile.getPath(), (image, zone) -> Optional.empty());
        File page = Drawn.tiff(dir.resolve("page.tif").toFile(), filledA(), 100);

        assertEquals("A", manager.classifyAndProcessResults(page, false).get().title);
    }
}
