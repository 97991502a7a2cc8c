package scanserver;

/** The HTTP status codes with which the REST resources refuse a request. */
public enum HttpStatusCode {
    MissingCredentials(400),
    UserAuthentication(401),
    NotEnoughLicenses(402),
    NotAuthorized(403),
    NotAcceptable(406),
    NameIsBanned(409),
    UnsupportedLicDomain(421),
    JwtRefresh(498),
    ServiceDenied(503);

    private final int responseCode;

    HttpStatusCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
