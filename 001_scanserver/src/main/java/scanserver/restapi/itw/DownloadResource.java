package scanserver.restapi.itw;

import com.owlike.genson.GenericType;

import java.util.List;

import scanclient.model.BlobRes;

/** The downloads of the web client's page resources; no call of the project names its endpoints yet. */
public class DownloadResource extends WebClientResource {
    /** the type of a list of page resources, as the web client sends it */
    public static final GenericType<List<BlobRes>> GENSON_BLOBRES_TYPE = new GenericType<List<BlobRes>>() {};
}
