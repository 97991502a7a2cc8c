/*
 * Builds the list of available languages from a classpath index file and from .lng files in a
 * directory, then selectLang opens the chosen language's file and builds a Translator from it. The
 * index entries are loaded first and the directory entries are appended after them. selectLang
 * stores the chosen setting and Translator and fires a "translator" property change. The
 * current-language getters read that stored selection.
 */
package scanclient.util.translate;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.swing.event.SwingPropertyChangeSupport;

import org.apache.log4j.Logger;

import scanclient.util.FileUtils;
import scanclient.util.GUtil;
import scanclient.util.PropertiesEx;

import daltetec.util.SafeMethods;

public class LangSelector {
	/**
	 * Log output goes to the Translator class's logger, not to one for this class.
	 */
	private static final Logger LOG = Logger.getLogger(Translator.class);
	public static final String DEF_LANG = "en";
	public static final String PROP_TRANSLATOR = "translator";
	
	private LangSetting currSettings = null;
	private Translator currTranslator = null;
	private List<LangSetting> langSettings = new ArrayList<LangSetting>();
	/**
	 * The true flag delivers listener notifications on the Swing event dispatch thread, even when
	 * selectLang runs on another thread.
	 */
	private SwingPropertyChangeSupport pcs = new SwingPropertyChangeSupport(this, true);
	
	public LangSelector(String langDir) {
		// Reads the index from the classpath resource lang/index.txt and uses the default
		// LangSetting factory.
		loadLangs("lang/index.txt", langDir, null);
	}
	
	public LangSelector(String indexFileName, String langDir) {
	    loadLangs(indexFileName, langDir, null);
	}
	
	public synchronized LangSetting getLangSetting(String localestr) {
		// Returns the first match in load order, so index entries take priority over directory
		// entries, or null when nothing matches.
		for (LangSetting rec:langSettings) {
			if (rec.matchByNameOrLocale(localestr)) {
				return rec;
			}
		}
		LOG.debug("No match found for lang/locale " + localestr);
		return null;
	}
	
	public synchronized List<LangSetting> getAvailableLangs() {
		// Callers get a separate list, so adding to or removing from it leaves the internal list
		// unchanged.
		Vector<LangSetting> v = new Vector<LangSetting>();
		for (LangSetting rec:langSettings) {
			v.add(rec);
		}
		return v;
	}
    private void loadLangs(String indexFileName, String langDir, LangSettingFactory factory) {
        InputStream ins = null;
        try {
            // When the resource is missing, the list stays empty and only directory files are
            // used.
            ins = LangSelector.class.getClassLoader().getResourceAsStream(indexFileName);
            if (ins != null) {
                langSettings = loadLangsFromIndexFile(ins, factory);
            }
            else {
                LOG.debug("can't open language index file");
            }
        }
        finally {
            SafeMethods.close(ins);
        }
        // Runs after the index has been read, so directory languages are appended to the index
        // entries instead of being overwritten by them.
        loadLangsFromDirectory(langDir, factory);
    }
    
    
	/**
	 * Load langs from the specified file, which is an index of available 
	 * languages available within the classpath. This file contains language
	 * names and the names of the actual language files on the classpath.
	 * 
	 * @param langIndex the name & location of the file that contains the
	 * index of langs available on the classpath
	 * 
	 * @return a list of LangSettings loaded from the lang index file 
	 */
	
	public static List<LangSetting> loadLangsFromIndexFile(File langIndex, LangSettingFactory factory) {
		FileInputStream fis = null;
		try {
		    fis = new FileInputStream(langIndex);
            return loadLangsFromIndexFile(fis, factory);
		}
		catch(Exception e) {
			// Only opening the file can fail here, because the stream overload catches its own
			// errors; that failure is rethrown unchecked.
			throw new RuntimeException(e);
		}
		finally {
		    SafeMethods.close(fis);
		}
	}
	

	private static boolean excludeLang(LangSetting rec) {
        // Arabic-locale entries are dropped when GUtil.isJava7AtLeast is false; an entry without a
        // locale is always kept.
        if (rec.getLocale() != null && rec.getLocale().getLanguage().equals("ar") && !GUtil.isJava7AtLeast()) {
            LOG.debug(String.format("Language %s not supported with Java 6, ignoring", rec.getEnglishName()));
            return true;
        }
	    return false;
	}
	
	public static List<LangSetting> loadLangsFromIndexFile(InputStream ins, LangSettingFactory factory) {
        List<LangSetting> langsList = new ArrayList<LangSetting>();
        try {
            PropertiesEx propEx = new PropertiesEx();
            propEx.load(ins);

            if (factory == null) {
                factory = new LangSetting.DefaultFactory();
            }
            
            // Each section describes one language through the keys name, nativeName, locale, file,
            // font and fontSize. A section that fails is logged and skipped, so the rest still
            // load.
            for (String section : propEx.getSections()) {
                try {
                    // The final false marks the file as a classpath resource name, which
                    // selectLang then opens through the class loader.
                    LangSetting rec = factory.createLangSetting(
                            propEx.getProperty(section, "name"),
                            propEx.getProperty(section, "nativeName"),
                            propEx.getProperty(section, "locale"),
                            propEx.getProperty(section, "file"),
                            propEx.getProperty(section, "font"),
                            propEx.getProperty(section, "fontSize"),
                            false);
                    if (!excludeLang(rec)) {
                        langsList.add(rec);
                    }
                }
                catch(Exception e) {
                    LOG.error(String.format("Failed to load Language Settings from index file, section %s", section), e);
                }
            }
            return langsList;
        }
        catch(Exception e) {
            // A failure outside the per-section handling returns the entries built so far instead
            // of throwing.
            LOG.error("Failed to load Language Settings from index file", e);
            return langsList;
        }
	}
	
	/**
	 * Load language settings from the .lng files found in the given
	 * directory (the filesystem, not the classpath).
	 * 
	 * @param langDir the file system directory to search for .lng files
	 */
	private void loadLangsFromDirectory(String langDir, LangSettingFactory factory) {
		if(langDir==null) return;
		
		if (factory == null)
            factory = new LangSetting.DefaultFactory();

		LOG.debug("Searching for lng files in " + langDir);
		
		File ld = new File(langDir);
		File[] langFiles = ld.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name) {
				return FileUtils.extractFileExtension(name).equals("lng");
			}});
		// listFiles returns null when the directory does not exist or can't be read
		if(langFiles==null) return;
		
		LOG.debug("Found " + langFiles.length + " lng files");
		for(File lf: langFiles) {
			String fn = lf.getAbsolutePath();
			String name = FileUtils.removeFileExtension(lf.getName());

			String locale = "en_US";
			
            // file names of the form <name>-<locale> carry their own locale
            int pos = name.indexOf('-');
            // Only a dash that is neither first nor last splits the name. For example,
            // Deutsch-de_DE gives the name Deutsch and the locale de_DE, while a-b-c gives the
            // locale b-c.
            if (pos > 0 && pos < name.length() - 1) {
                locale = name.substring(pos+1);
                name = name.substring(0, pos);
            }
			
			// Passing true marks the entry as external, so selectLang reads it from this absolute
			// path with FileInputStream.
			LangSetting rec = factory.createLangSetting(
					name,  // name taken from the file name
					name,  // native name isn't in the file name, so use the name
					locale, 
                    fn,   
                    null, // font is whatever the default font is 
					null, // font size is whatever the default size is
					true);
			if (!excludeLang(rec)) {
                langSettings.add(rec);
                LOG.debug("Added new Language with" 
                        + " name=" + rec.getEnglishName()
                        + ", nativeName=" + rec.getNativeName()
                        + ", locales=" + rec.getLocaleStrings()
                        + ", file=" + rec.getFile());
			}
		}
	}

	public synchronized Translator selectLang(String localestr) {
		LOG.debug("Selecting language=" + localestr);
		// An unknown language throws; null is returned only when reading the file fails with an
		// IOException.
		LangSetting rec = getLangSetting(localestr); 
		if(rec == null) {
			throw new RuntimeException("Language/Locale " + localestr + " is not available");
		}
        
        // The display locale changes before the file is opened, so it stays changed even if
        // loading then fails.
        GUtil.setDefaultDisplayLocale(rec.getLocale());
	
		InputStream ins = null;
		Translator newTranslator = null;
		
		try {
            final String fname = rec.getFile();
            // For a classpath entry, a missing resource gives null, and the check below reports
            // it.
            if (rec.isExternal()) {
                ins = new FileInputStream(fname);
            }
            else {
			    ins = Translator.class.getClassLoader().getResourceAsStream(fname);
            }
			if(ins == null) {
				throw new RuntimeException("Could not open language file " + fname + " for " + localestr);
			}
			
            // The setting that matches DEF_LANG is handed to Translator too; it is null when no
            // entry matches "en".
            LangSetting defSetting = getLangSetting(DEF_LANG);
			newTranslator = new Translator(ins, rec, defSetting);
			
			// The selection changes only after the new Translator is built, so a failed load
			// leaves the previous setting and translator current.
			Translator oldTranslator = currTranslator;
			currSettings = rec;
			currTranslator = newTranslator;
			
			pcs.firePropertyChange(PROP_TRANSLATOR, oldTranslator, currTranslator);
			
			return newTranslator;
		} 
		catch (IOException e) {
			LOG.error("selectLang error in read lang file", e);
			return null;
		}
		finally {
			try {
				if(ins != null) ins.close();
			} catch (IOException e) {
				LOG.error("selectLang error in close lang file",e);
			}
		}
	}

	public synchronized String getCurrentLangEnglishName() {
		// currSettings is null until a selectLang call succeeds, so these getters throw
		// NullPointerException if called before that.
		return currSettings.getEnglishName();
	}

	public synchronized String getCurrentLangNativeName() {
		return currSettings.getNativeName();
	}

	public synchronized String getCurrentLangName() {
	    return currSettings.getName();
	}
	
	public synchronized Locale getCurrentLangLocale() {
		return currSettings.getLocale();
	}
	
	public synchronized String getCurrentLangFont() {
		return currSettings.getFont();
	}
	
	public synchronized Integer getCurrentLangFontSize() {
		return currSettings.getFontSize();
	}
	
	public synchronized Translator getCurrentTranslator() {
		return currTranslator;
	}
	
	public void addLanguageChangeListener(PropertyChangeListener l) {
	    pcs.addPropertyChangeListener(PROP_TRANSLATOR, l);
	}
	
    public void removeLanguageChangeListener(PropertyChangeListener l) {
        pcs.removePropertyChangeListener(PROP_TRANSLATOR, l);
    }
    

}
