/*
 * Adapts a Page to the PageInfoEx interface used by the image output utilities for per-page
 * export, passing DPI, title and annotations straight through from the page and always answering
 * false to isEDoc.
 */
package scanclient.gui;

import java.util.List;

import scanclient.model.Page;
import scanclient.model.annotations.Annotation;

import daltetec.model.release.ImageOutputUtils;

class FilePerPageExportPageInfo implements ImageOutputUtils.PageInfoEx {

  final Page page;
  final ExportImagesDialog dialog;

  FilePerPageExportPageInfo(ExportImagesDialog dialog, Page page) {
    this.dialog = dialog;
    this.page = page;
  }
  public double getDpiX() {
    return page.getDpiX();
  }

  public double getDpiY() {
    return page.getDpiY();
  }

  public String getTitle() {
    return page.getTitle();
  }

  public boolean isEDoc() {
    return false;
  }

  public List<Annotation> getAnnotations() {
    return page.getAnnotations();
  }

}
