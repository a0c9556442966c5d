/*
 * Shared constants for the socket package: request paths that the response logic matches exactly,
 * separators for HTTP text, a port range, and enums for request methods, device states and HTTP
 * status codes whose string form is the numeric code.
 */
package com.pelderex.pb510.socket;

public class Constants {

    /**
     * Paths are compared with String.equals, so a trailing slash or a query string stops a request
     * path from matching.
     */
    public static final String HTTP_CAPTURE_URI = "/rd/capture";

    public static final String HTTP_INFO_URI = "/rd/info";

    public static final String HTTP_GENERAL_URI = "/";

    public static final String HTTP_COMMA_SEPARATOR = ",";

    /**
     * Carriage return plus line feed, the line terminator HTTP uses between header lines.
     */
    public static final String HTTP_SEPARATOR = "\r\n";

    public static final String SPACE = " ";

    public static final int INITIAL_START_PORT = 10011;

    public static final int INITIAL_END_PORT = 10030;

    /**
     * Standard HTTP verbs plus three service-specific ones; this type is distinct from
     * HttpResponseHandler.HttpMethod, so a value of one cannot be passed where the other is
     * expected.
     */
    public enum HttpMethod {
        OPTIONS,
        GET,
        HEAD,
        POST,
        PUT,
        DELETE,
        TRACE,
        CONNECT,
        PATCH,
        RDSERVICE,
        DEVICEINFO,
        CAPTURE
    }

    public enum DeviceStatus {
        READY,
        USED,
        NOTREADY
    }

    public enum HttpStatusCode {
        Continue("100"),
        SwitchingProtocols("101"),
        OK("200"),
        Created("201"),
        Accepted("202"),
        NonAuthoritativeInformation("203"),
        NoContent("204"),
        ResetContent("205"),
        PartialContent("206"),
        /**
         * Some aliases share a code: MultipleChoices and Ambiguous both give "300", so a code
         * alone does not identify one constant.
         */
        MultipleChoices("300"),
        Ambiguous("300"),
        MovedPermanently("301"),
        Moved("301"),
        Found("302"),
        Redirect("302"),
        SeeOther("303"),
        RedirectMethod("303"),
        NotModified("304"),
        UseProxy("305"),
        Unused("306"),
        TemporaryRedirect("307"),
        RedirectKeepVerb("307"),
        BadRequest("400"),
        Unauthorized("401"),
        PaymentRequired("402"),
        Forbidden("403"),
        NotFound("404"),
        MethodNotAllowed("405"),
        NotAcceptable("406"),
        ProxyAuthenticationRequired("407"),
        RequestTimeout("408"),
        Conflict("409"),
        Gone("410"),
        LengthRequired("411"),
        PreconditionFailed("412"),
        RequestEntityTooLarge("413"),
        RequestUriTooLong("414"),
        UnsupportedMediaType("415"),
        RequestedRangeNotSatisfiable("416"),
        ExpectationFailed("417"),
        InternalServerError("500"),
        NotImplemented("501"),
        BadGateway("502"),
        ServiceUnavailable("503"),
        GatewayTimeout("504"),
        HttpVersionNotSupported("505");

        private String code;
        HttpStatusCode(String code) {

            this.code = code;
        }

        /**
         * Concatenation therefore yields "404" for NotFound, while name() still gives "NotFound".
         */
        @Override
        public String toString() {
            return code;
        }
    }
}
