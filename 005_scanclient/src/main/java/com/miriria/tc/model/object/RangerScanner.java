/*
 * Maps scanner models to display texts: toString returns the text rather than the constant name,
 * and asList collects every text in declaration order. Texts repeat across maker groups, so a text
 * alone may not identify one constant, and valueOf still needs the constant name.
 */
package com.miriria.tc.model.object;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum RangerScanner {

    // ARCA
    ARCA_LS40("LS40"),
    /**
     * Shares its text with a constant in a later group; only the name and ordinal tell them apart.
     */
    ARCA_LS100("LS100"),
    ARCA_LS150("LS150"),
    ARCA_LS515SE("LS515-SE"),
    // BURROUGHS
    SMART_SOURCE_ADAPTIVE("SmartSource Adaptive"),
    SMART_SOURCE_EDGE("SmartSource Edge"),
    SMART_SOURCE_EXPERT("SmartSource Expert"),
    SMART_SOURCE_EXPERT_ELITE("SmartSource Expert Elite"),
    SMART_SOURCE_MERCHANT_ELITE("SmartSource Merchant Elite"),
    SMART_SOURCE_MICRO("SmartSource Micro"),
    SMART_SOURCE_MICRO_ELITE("SmartSource Micro Elite"),
    SMART_SOURCE_MICRO_ELITE_SE("SmartSource Micro Elite SE"),
    SMART_SOURCE_MICRO_EX("SmartSource MicroEx"),
    SMART_SOURCE_PROFESSIONAL("SmartSource Professional"),
    SMART_SOURCE_PROFESSIONAL_ELITE("SmartSource Professional Elite"),
    SMART_SOURCE_VALUE("SmartSource Value"),
    BURROUGHS_SOURCENDP("SourceNDP"),
    BURROUGHS_NDP250("NDP250"),
    BURROUGHS_NDP300("NDP300"),
    BURROUGHS_NDP500("NDP500"),
    BURROUGHS_NDP600("NDP600"),
    /**
     * The same model number is written with a space here but without one in the last group, so
     * exact string comparison treats the two texts as different.
     */
    BURROUGHS_QUANTUM200("Quantum 200"),
    BURROUGHS_QUANTUM300("Quantum 300"),
    BURROUGHS_QUANTUM600("Quantum 600"),
    // CANON
    CANON_25("CR-25"),
    CANON_55("CR-55"),
    CANON_180("CR-180"),
    CANON_180II("CR-180 II"),
    CANON_50("CR-50"),
    CANON_L1("CR-L1"),
    CANON_80("CR-80"),
    CANON_120("CR-120"),
    CANON_150("CR-150"),
    /**
     * Names in this group drop the letter suffix that their texts carry, so neither can be derived
     * from the other.
     */
    CANON_135("CR-135i"),
    CANON_190("CR-190i"),
    CANON_190II("CR-190i II"),
    //CTS
    CTS_LS40("LS40"),
    CTS_LS100("LS100"),
    CTS_LS150("LS150"),
    CTS_LS515("LS515"),
    // DC
    DC_SMART_SOURCE_ADAPTIVE("SmartSource Adaptive"),
    /**
     * The constant just above shares its text with one in the previous group and one in the last
     * group, three constants in all.
     */
    DC_SMART_SOURCE_ADAPTIVE_SE("SmartSource Adaptive SE"),
    DC_SMART_SOURCE_ELITE_SE("SmartSource Elite SE"),
    DC_SMART_SOURCE_EXPERT("SmartSource Expert"),
    DC_SMART_SOURCE_EXPERT_ELITE("SmartSource Expert Elite"),
    DC_SMART_SOURCE_MERCHANT_ELITE("SmartSource Merchant Elite"),
    DC_SMART_SOURCE_MICRO_ELITE("SmartSource Micro Elite"),
    DC_SMART_SOURCE_MICRO_ELITE_SE("SmartSource Micro Elite SE"),
    DC_SMART_SOURCE_PROFESSIONAL("SmartSource Professional"),
    DC_SMART_SOURCE_PROFESSIONAL_ELITE("SmartSource Professional Elite"),
    DC_SMART_SOURCE_VALUE("SmartSource Value"),
    DC_BX7200("BX7200"),
    DC_CX30("CX30"),
    DC_TS210("TS210"),
    DC_TS215("TS215"),
    DC_TS220("TS220"),
    DC_TS220E("TS220e"),
    DC_TS230("TS230"),
    DC_TS240("TS240"),
    DC_TS4120("TS4120"),
    DC_TS500("TS500"),
    // EPSON
    EPSON_TM_J9000("TM_J9000"),
    /**
     * Texts in this group mix underscore and hyphen separators and are stored exactly as written.
     */
    EPSON_TM_J9100("TM_J9100"),
    EPSON_CAPTURE_ONE("CaptureOne (TM-S1000)"),
    EPSON_TM_S2000("TM-S2000"),
    EPSON_TM_S9000("TM-S9000"),
    // GLORY
    GLORY_FB30("FB-30"),
    // MAGTEK
    MAGTEK_EXCELLA("Excella"),
    MAGTEK_EXCELLA_STX("Excella STX"),
    MAGTEK_EXCELLA_MDX("Excella MDX"),
    MAGTEK_IMAGE_SAFE("ImageSafe"),
    // NCR
    NCR_PERSONAL_SCANNER("Personal Scanner"),
    NCR_7731("7731"),
    NCR_7780_170("7780-170"),
    NCR_7780_300("7780-300"),
    /**
     * Uses an underscore where the two texts above use a hyphen.
     */
    NCR_7780_500("7780_500"),
    NCR_ITRAN_180E("iTRAN 180e"),
    NCR_ITRAN_300("iTRAN 300"),
    NCR_ITRAN_300E("iTRAN 300e"),
    NCR_ITRAN_8000("iTRAN 8000"),
    NCR_TS200("TS200"),
    NCR_TS215("TS215"),
    NCR_TS230("TS230"),
    NCR_TS300("TS300"),
    NCR_TS400("TS400"),
    NCR_TS4120("TS4120"),
    // PANINI
    PANINI_A4_PAGE_SCANNER("A4 Page Scanner (Included in the MFS device)"),
    PANINI_IDEAL("I:Deal"),
    PANINI_MY_VISIONX_SERIES("MyVisionX Series"),
    PANINI_VISIONX_SERIES("Vision X Series"),
    PANINI_VISION_NEXT("Vision neXt"),
    PANINI_WL_DEAL("wl:Deal"),
    PANINI_VISION_1("Vision 1"),
    PANINI_VX1B("VX-1B"),
    // RDM
    RDM_EC7000I("EC7000i"),
    RDM_EC7500I("EC7500i"),
    RDM_EC9000I("EC9000i"),
    RDM_EC9100I("EC9100i"),
    RDM_EC9600I("EC9600i"),
    // UNISYS
    UNISYS_SMART_SOURCE_EDGE("SmartSource Edge"),
    UNISYS_SMART_SOURCE_MICRO("SmartSource Micro"),
    UNISYS_SMART_SOURCE_MICRO_EX("SmartSource MicroEx"),
    UNISYS_SMART_SOURCE_VALUE("SmartSource Value"),
    UNISYS_SMART_SOURCE_PROFESSIONAL("SmartSource Professional"),
    UNISYS_SMART_SOURCE_ADAPTIVE("SmartSource Adaptive"),
    UNISYS_SOURCE_NDP("SourceNDP"),
    UNISYS_NDP30("NDP30"),
    UNISYS_NDP35("NDP35"),
    UNISYS_NDP60("NDP60"),
    UNISYS_NDP250("NDP250"),
    UNISYS_NDP300("NDP300"),
    UNISYS_NDP500("NDP500"),
    UNISYS_NDP600("NDP600"),
    UNISYS_QUANTUM200("Quantum200"),
    UNISYS_QUANTUM300("Quantum300"),
    UNISYS_QUANTUM600("Quantum600"),
    UNISYS_MYVISIONX("MyVisionX"),
    /**
     * Adding or moving constants shifts the ordinals of those after them and their positions in
     * asList output.
     */
    UNISYS_UEC7000I("UEC7000i");

    private final String text;

    private RangerScanner(final String s) {
        text = s;
    }

    /**
     * Printing a constant or concatenating it into a string therefore shows the model text.
     */
    @Override
    public String toString() {
        return text;
    }

    /**
     * Builds a new ArrayList on every call with one entry per constant, duplicates kept, so its
     * size equals values().length and callers may change it without affecting the enum or later
     * calls.
     */
    public static List<String> asList() {
        List<String> list = new ArrayList<>();
        for (RangerScanner rs : Arrays.asList(RangerScanner.values())) {
            list.add(rs.text);
        }
        return list;
    }
}
