/*
 * Tests Translator and LangSelector against language files written into a temporary folder. The
 * English file has plain messages, a %d placeholder, a backslash-u escape and a PageSideMode
 * section, and the German file has two messages. Each test builds a new LangSelector over that
 * folder and picks a language by its code.
 */
package scanclient.util.translate;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.miriria.tc.model.object.PageSideMode;

class TranslatorTest {
    @TempDir
    Path dir;

    private LangSelector languages() throws Exception {
        Files.write(dir.resolve("English-en_US.lng"), String.join("\n", "[Global.Messages]", "__rc_ok=OK",
                "__rc_pages=%d pages", "__rc_only_english=Only English", "__rc_greeting=Gr\\u00fc\\u00dfe",
                "[PageSideMode]", "DUPLEX=Both sides")
                .getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("Deutsch-de_DE.lng"), String.join("\n", "[Global.Messages]", "__rc_ok=Gut",
                "__rc_pages=%d Seiten").getBytes(StandardCharsets.UTF_8));
        // Selection is by the code part of the file name: "de" picks the German file and "en_US"
        // the English one.
        return new LangSelector(dir.toString());
    }

    @Test
    void selectedLanguageTranslatesWithArgumentsAndFallsBackToEnglish() throws Exception {
        Translator t = languages().selectLang("de");
        assertEquals("Gut", t.getTransMsg("__rc_ok", "Global.Messages"));
        assertEquals("3 Seiten", t.getTransMsg("__rc_pages", "Global.Messages", 3));
        // The German file has no __rc_only_english, so the English text is used; a key found in
        // neither file gives NOT_FOUND.
        assertEquals("Only English", t.getTransMsg("__rc_only_english", "Global.Messages"));
        assertEquals(Translator.NOT_FOUND, t.getTransMsg("__rc_missing", "Global.Messages"));
    }

    @Test
    void enumsShowTheirTranslationOrTheirName() throws Exception {
        Translator t = languages().selectLang("en_US");
        // DUPLEX has an entry in the section named after its enum class and is translated, while
        // SINGLE_SIDE has none and shows its constant name.
        assertEquals("Both sides", t.enumToString(PageSideMode.DUPLEX));
        assertEquals("SINGLE_SIDE", t.enumToString(PageSideMode.SINGLE_SIDE));
    }

    @Test
    void unicodeEscapesGiveTheirCharacter() throws Exception {
        Translator t = languages().selectLang("en_US");
        assertEquals("Gr\u00fc\u00dfe", t.getTransMsg("__rc_greeting", "Global.Messages"));
    }

    @Test
    void unknownLanguageIsRefused() throws Exception {
        LangSelector s = languages();
        // There is no "fr" file, so selectLang throws.
        assertThrows(RuntimeException.class, () -> s.selectLang("fr"));
    }
}
