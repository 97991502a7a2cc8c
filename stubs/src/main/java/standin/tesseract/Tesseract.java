/*
 * Stand-in helper shared by the cloud OCR stand-ins (standin.aws, standin.azureread): it does their
 * real OCR by running Debian's tesseract command (package tesseract-ocr) on the image bytes and
 * reading its TSV output into pages, lines and words with pixel boxes.
 */
package standin.tesseract;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tesseract {

    /** Thrown when the bytes are not an image that can be read. */
    public static class BadImageException extends IOException {
        public BadImageException(String message) {
            super(message);
        }
    }

    public static class Word {
        public String text;
        public int left, top, width, height;
        /** 0..100 as tesseract gives it */
        public float confidence;
    }

    public static class Line {
        public final List<Word> words = new ArrayList<>();
        public int left = Integer.MAX_VALUE, top = Integer.MAX_VALUE, right, bottom;

        public String text() {
            return String.join(" ", words.stream().map(w -> w.text).toList());
        }

        public float confidence() {
            return (float) words.stream().mapToDouble(w -> w.confidence).average().orElse(0);
        }
    }

    public static class Page {
        public int width, height;
        public final List<Line> lines = new ArrayList<>();
    }

    public static Page read(byte[] image) throws IOException, InterruptedException {
        Page page = new Page();
        Path file = Files.createTempFile("standin-ocr", ".img");
        try {
            Files.write(file, image);
            Process p = new ProcessBuilder("tesseract", file.toString(), "stdout", "-l", "eng", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD).start();
            String tsv = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            // tesseract fails on bytes that are no image it can read
            if (p.waitFor() != 0) {
                throw new BadImageException("Request has unsupported image format");
            }
            // columns: level page block par line word left top width height conf text;
            // level 1 is the page, level 5 a word
            Map<String, Line> lines = new LinkedHashMap<>();
            for (String row : tsv.split("\n")) {
                String[] c = row.split("\t");
                if (c.length >= 10 && "1".equals(c[0])) {
                    page.width = Integer.parseInt(c[8]);
                    page.height = Integer.parseInt(c[9]);
                }
                if (c.length < 12 || !"5".equals(c[0]) || c[11].isBlank()) {
                    continue;
                }
                Word w = new Word();
                w.text = c[11].trim();
                w.left = Integer.parseInt(c[6]);
                w.top = Integer.parseInt(c[7]);
                w.width = Integer.parseInt(c[8]);
                w.height = Integer.parseInt(c[9]);
                w.confidence = Math.max(0, Float.parseFloat(c[10]));
                Line line = lines.computeIfAbsent(c[2] + "/" + c[3] + "/" + c[4], k -> new Line());
                line.words.add(w);
                line.left = Math.min(line.left, w.left);
                line.top = Math.min(line.top, w.top);
                line.right = Math.max(line.right, w.left + w.width);
                line.bottom = Math.max(line.bottom, w.top + w.height);
            }
            page.lines.addAll(lines.values());
            return page;
        } finally {
            Files.deleteIfExists(file);
        }
    }
}
