/*
 * Turns a pre-scan script's return value into typed settings: an abort flag, allowed file
 * extensions, barcode types to detect while scanning, page sides to check, and barcode reader
 * configurations. PreScanResult reads everything in its constructor through the ScriptObject
 * accessors, and the getters then hand out the filled collections. If the script returns a plain
 * boolean or the abort constant instead of an object, only the abort flag is set. In that case the
 * collections stay empty and the page-side set stays null.
 */
package daltetec.scripting;

import com.miriria.tc.model.object.BarcodeOrientation;
import com.miriria.tc.model.object.BarcodeThresholdMode;
import com.miriria.tc.model.object.BarcodeType;
import com.miriria.tc.model.object.IPage;
import com.miriria.tc.model.object.ScriptResult;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import scanclient.model.BarcodeReaderConfiguration;

public class JobScriptResult {
	
	public static class PreScanResult extends ScriptObject {
		private boolean doAbort = false;
		private List<String> allowedExtensions = new ArrayList<String>();
		private Set<BarcodeType> detectBarcodeTypesWhileScanning = new HashSet<>();
		private List<BarcodeReaderConfiguration> barcodeReaderSettings = new ArrayList<>();
		/**
		 * Left null unless the script supplies a DetectBarcodesOnPageSides array, so null means
		 * "not given" while an empty set means "given, none valid".
		 */
		private Set<IPage.Side> detectBarcodesOnPageSides = null;

		public PreScanResult(Object obj) {
			super(obj);
			
			if (super.isScriptable()) {
				if (super.hasNamedProperty(ScriptResult.ResultProp.ReturnValue.name())) {
					ScriptObject so = super.getNamedProperty(ScriptResult.ResultProp.ReturnValue.name());
					if (so.isJavaObject()) {
						// The abort constant is matched by identity; any other value in
						// ReturnValue is read as a boolean.
						doAbort = so.asJavaObject() == ScriptResult.ScriptResultConsts.AbortOp;
					} else {
						doAbort = so.asBoolean();
					}
				} //  else it is up to the caller of this function to handle something weird like if it returned null
					
				// Once aborting, no other property is read, so every collection stays empty.
				if (doAbort) {
					return;
				}
				

				if (super.hasNamedProperty(ScriptResult.ResultProp.AllowedExtensions.name())) {
					ScriptObject jsObj = super.getNamedProperty(ScriptResult.ResultProp.AllowedExtensions.name());
					// A non-array value for this property is ignored without error.
					if (jsObj.isJsArray()) {
						for (int i=0; i<jsObj.getJsArrayLength(); i++) {
							ScriptObject sv = jsObj.getJsArrayElementAt(i);
							allowedExtensions.add(sv.asString());
						}
					} 
				}
				
				if (super.hasNamedProperty(ScriptResult.ResultProp.DetectBarcodeTypesWhileScanning.name())) {
					ScriptObject jsObj = super.getNamedProperty(ScriptResult.ResultProp.DetectBarcodeTypesWhileScanning.name());
					if (jsObj.isJsArray()) {
						for (int i=0; i<jsObj.getJsArrayLength(); i++) {
							ScriptObject sv = jsObj.getJsArrayElementAt(i);
							// Elements that are not BarcodeType objects are skipped, and the set
							// drops repeated types.
							if (sv.isJavaObject()) {
								Object j = sv.asJavaObject();
								if (j instanceof BarcodeType) {
									detectBarcodeTypesWhileScanning.add((BarcodeType)j);
								}
							}
						}
					} 
				}
				
				if (super.hasNamedProperty(ScriptResult.ResultProp.DetectBarcodesOnPageSides.name())) {
					ScriptObject jsObj = super.getNamedProperty(ScriptResult.ResultProp.DetectBarcodesOnPageSides.name());
					if (jsObj.isJsArray()) {
						// Created as soon as the array exists, so an array whose elements are all
						// skipped still gives an empty, non-null set.
						detectBarcodesOnPageSides = new HashSet<>();
						for (int i=0; i<jsObj.getJsArrayLength(); i++) {
							ScriptObject sv = jsObj.getJsArrayElementAt(i);
							if (sv.isJavaObject()) {
								Object j = sv.asJavaObject();
								if (j instanceof IPage.Side) {
									detectBarcodesOnPageSides.add((IPage.Side)j);
								}
							}
						}
					} 
				}
				
				if (super.hasNamedProperty(ScriptResult.ResultProp.BarcodeReaderSettings.name())) {
					ScriptObject jsObj = super.getNamedProperty(ScriptResult.ResultProp.BarcodeReaderSettings.name());
					if (jsObj.isJsArray()) {
						for (int i=0; i<jsObj.getJsArrayLength(); i++) {
							ScriptObject jso = jsObj.getJsArrayElementAt(i);
							// Entries that are not script objects are skipped. Each object entry
							// adds one configuration at the end, even if it sets none of the known
							// properties.
							if (jso.isScriptable()) {
								BarcodeReaderConfiguration s = new BarcodeReaderConfiguration();
								if (jso.hasNamedProperty("BarcodeTypes")) {
									ScriptObject ttjs = jso.getNamedProperty("BarcodeTypes");
									if (ttjs.isJsArray()) {
										for (int k=0; k<ttjs.getJsArrayLength(); k++) {
											ScriptObject jsv = ttjs.getJsArrayElementAt(k);
											if (jsv.isJavaObject()) {
												Object j = jsv.asJavaObject();
												if (j instanceof BarcodeType) {
													s.getBarcodeTypes().add((BarcodeType)j);
												}
											}
										}
									}
								}
								if (jso.hasNamedProperty("Orientation")) {
									ScriptObject ttjs = jso.getNamedProperty("Orientation");
									if (ttjs.isJsArray()) {
										for (int k=0; k<ttjs.getJsArrayLength(); k++) {
											ScriptObject jsv = ttjs.getJsArrayElementAt(k);
											if (jsv.isJavaObject() && (jsv.asJavaObject() instanceof BarcodeOrientation)) {
												s.getOrientations().add((BarcodeOrientation)jsv.asJavaObject());
											} else {
												// Non-enum entries are read as the exact,
												// case-sensitive name of a BarcodeOrientation
												// constant; an unknown name makes valueOf throw
												// IllegalArgumentException.
												BarcodeOrientation bo = BarcodeOrientation.valueOf(jsv.asString());
												s.getOrientations().add(bo);
											}
										}
									}
								}
								if (jso.hasNamedProperty("ScanIntervalPixels")) {
									ScriptObject ttjs = jso.getNamedProperty("ScanIntervalPixels");
									if (ttjs.isNumber()) {
										s.setScanInterval(ttjs.asInt());
									}
								}
								if (jso.hasNamedProperty("QuietZone")) {
									ScriptObject ttjs = jso.getNamedProperty("QuietZone");
									// Any value that is not a script object is taken as its string
									// form.
									if (!ttjs.isScriptable()) {
										s.setQuietZone(ttjs.asString());
									}
								}
								if (jso.hasNamedProperty("Rectangle")) {
									ScriptObject ttjs = jso.getNamedProperty("Rectangle");
									// Needs exactly four numbers, read as x, y, width, height; for
									// example [10, 20, 100, 50] gives a rectangle at (10, 20) that
									// is 100 wide and 50 high. Anything else leaves the rectangle
									// unset.
									if (ttjs.isJsArray() && ttjs.getJsArrayLength() == 4) {
										ScriptObject x = ttjs.getJsArrayElementAt(0);
										ScriptObject y = ttjs.getJsArrayElementAt(1);
										ScriptObject w = ttjs.getJsArrayElementAt(2);
										ScriptObject h = ttjs.getJsArrayElementAt(3);
										if (x.isNumber() && y.isNumber() && w.isNumber() && h.isNumber()) {
											s.setRectangle(new Rectangle2D.Double(x.asDouble(), y.asDouble(), w.asDouble(), h.asDouble()));
										}
									}
								}
								if (jso.hasNamedProperty("ThresholdMode")) {
									ScriptObject ttjs = jso.getNamedProperty("ThresholdMode");
									if (ttjs.isJavaObject() && (ttjs.asJavaObject() instanceof BarcodeThresholdMode)) {
										s.setThresholdMode((BarcodeThresholdMode)ttjs.asJavaObject());
									}
								}
								
								if (jso.hasNamedProperty("ThresholdLevel")) {
									ScriptObject ttjs = jso.getNamedProperty("ThresholdLevel");
									if (ttjs.isNumber()) {
										s.setThresholdLevel(ttjs.asInt());
									}
								}
								barcodeReaderSettings.add(s);
							}
						}
					}
				}
			} else {
				// may be just a boolean return
				if (super.isJavaObject()) {
					// Non-object results follow the same abort rule as ReturnValue above.
					doAbort = super.asJavaObject() == ScriptResult.ScriptResultConsts.AbortOp;
				} else {
					doAbort = super.asBoolean();
				}
			}
		}

		public boolean isAbortOp() {
			return doAbort;
		}
		
		public List<String> getAllowedExtensions() {
			return allowedExtensions;
		}
		
		public Set<BarcodeType> getDetectBarcodeTypesWhileScanning() {
			return detectBarcodeTypesWhileScanning;
		}
		
		public Set<IPage.Side> getDetectBarcodesOnPageSides() {
			return detectBarcodesOnPageSides;
		}
		
		public List<BarcodeReaderConfiguration> getBarcodeReaderSettings() {
			return barcodeReaderSettings;
		}
	}
}
