package com.miriria.itw.server;

import com.miriria.tc.model.object.NuanceOcrConfig;

import java.util.List;

/** The OCR settings of an output document as the web client sends them. */
public class OCRConfiguration {
    public enum Engine { TESSERACT, NUANCE }

    public Engine engine = Engine.TESSERACT;
    public NuanceConfiguration nuanceConfiguration = new NuanceConfiguration();
    public int softTimeout;
    public int hardTimeout;

    public static class NuanceConfiguration {
        public NuanceOcrConfig.NuanceOcrEngine nuanceEngine;
        public List<NuanceOcrConfig.NuanceOcrLanguage> languages;
        public NuanceOcrConfig.NuanceOcrLangMode mode;
    }
}
