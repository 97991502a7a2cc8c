/*
 * Carries the server-side name of an uploaded file back to the caller.
 */
package scanserver.restapi;

public class MobileResourceV2$UploadResult {
   String filename;

   MobileResourceV2$UploadResult(String string) {
      filename = string;
   }
}
