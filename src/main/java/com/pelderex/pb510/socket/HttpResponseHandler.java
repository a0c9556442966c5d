/*
 * Builds one NanoHTTPD response for the service's HTTP endpoints. The constructor sets default
 * headers and an INTERNAL_ERROR status. FormResponse stores the body, method, request path, origin
 * and host, and derives the status from them. getresponse turns that state into a fixed-length
 * response with CORS, cache, location and connection headers. FormResponse must run before
 * getresponse; otherwise the defaults give an empty 500 reply.
 */
package com.pelderex.pb510.socket;

import fi.iki.elonen.NanoHTTPD;

import java.nio.charset.StandardCharsets;

public class HttpResponseHandler {

    private int _http_content_length;

    private String _responsemsg;

    private String _http_location;

    private String _http_cache_control;

    private String _http_content_type;

    private String _http_connection;

    private String _http_allow_origin;

    private String _http_allow_headers;

    private String _http_request_uri;

    private String _http_allow_method;

    private HttpMethod _http_method;

    private NanoHTTPD.Response.Status _http_response_code;

    private final String ALLOW_ORIGIN = "Access-Control-Allow-Origin";

    private final String ALLOW_HEADERS = "Access-Control-Allow-Headers";

    private final String ALLOW_METHOD = "Access-Control-Allow-Methods";

    private final String CACHE_CONTROL = "CACHE-CONTROL";

    private final String LOCATION = "LOCATION";

    private final String CONTENT_LENGTH = "Content-Length";

    private final String CONNECTION = "Connection";

    /**
     * These defaults hold until FormResponse replaces them; the allowed-methods text comes out as
     * "RDSERVICE, DEVICEINFO, CAPTURE" and is sent only with OPTIONS replies.
     */
    public HttpResponseHandler() {
        _http_content_length = 0;
        _responsemsg = "";
        _http_location = "";
        _http_cache_control = "no-cache";
        _http_content_type = "text/xml";
        _http_connection = "close";
        _http_allow_origin = "http://localhost";
        _http_allow_headers = "content-Type, Accept";
        _http_request_uri = "/";
        _http_allow_method = HttpMethod.RDSERVICE.toString()+
                ", "+HttpMethod.DEVICEINFO.toString()+
                ", "+HttpMethod.CAPTURE.toString();
        _http_method = HttpMethod.RDSERVICE;
        _http_response_code = NanoHTTPD.Response.Status.INTERNAL_ERROR;
    }

    /**
     * responseMessage must not be null, since it is trimmed here; GetStatusCode is called last
     * because it reads the method, path and location set just above it.
     */
    public void  FormResponse(String responseMessage, HttpMethod method,
                              String requestUri, String origin, String host){
        // Counts UTF-8 bytes of the trimmed text, which matches the trimmed body getresponse
        // sends; for example " é " gives 2.
        _http_content_length = responseMessage.trim().getBytes(StandardCharsets.UTF_8).length;
        _responsemsg = responseMessage;
        _http_method = method;
        _http_allow_origin = origin;
        _http_location = "http://"+host+"/";
        // A null path becomes "*", which matches no known path: OPTIONS then gets
        // METHOD_NOT_ALLOWED, CAPTURE and DEVICEINFO get NOT_FOUND, and RDSERVICE still gets OK.
        if(requestUri != null)
            _http_request_uri = requestUri;
        else
            _http_request_uri = "*";
        _http_response_code = GetStatusCode();
    }

    /**
     * Checks run in order (host, then method, then path for that method), and the first failing
     * check decides. Any method other than RDSERVICE, DEVICEINFO, CAPTURE and OPTIONS gets
     * METHOD_NOT_ALLOWED, and RDSERVICE is OK on any path.
     */
    private NanoHTTPD.Response.Status GetStatusCode(){
        NanoHTTPD.Response.Status statusCode = NanoHTTPD.Response.Status.INTERNAL_ERROR;

        String hostName = this._http_location.substring("http://".length()).split("[:/]")[0];
        if(!(hostName.equals("localhost") || hostName.equals("127.0.0.1"))) {
            statusCode =  NanoHTTPD.Response.Status.UNAUTHORIZED;
        }
        else if(_http_method != HttpMethod.RDSERVICE
        && _http_method != HttpMethod.DEVICEINFO
        && _http_method != HttpMethod.CAPTURE
        && _http_method != HttpMethod.OPTIONS){
            statusCode = NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED;
        }
        else if(_http_method == HttpMethod.OPTIONS) {
            if(_http_request_uri.equals(Constants.HTTP_GENERAL_URI)
                || _http_request_uri.equals(Constants.HTTP_INFO_URI)
                || _http_request_uri.equals(Constants.HTTP_CAPTURE_URI))
                statusCode = NanoHTTPD.Response.Status.OK;
            else
                statusCode = NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED;
        }
        else if(_http_method == HttpMethod.CAPTURE){
            if(!_http_request_uri.equals(Constants.HTTP_CAPTURE_URI)){
                statusCode =  NanoHTTPD.Response.Status.NOT_FOUND;
            }
            else
                statusCode =  NanoHTTPD.Response.Status.OK;
        }
        else if(_http_method == HttpMethod.DEVICEINFO){
            if(!_http_request_uri.equals(Constants.HTTP_INFO_URI)){
                statusCode =  NanoHTTPD.Response.Status.NOT_FOUND;
            }
            else
                statusCode =  NanoHTTPD.Response.Status.OK;
        }
        else
            statusCode =  NanoHTTPD.Response.Status.OK;

        return statusCode;
    }

    public NanoHTTPD.Response getresponse() {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(
                _http_response_code,
                _http_content_type,
                _responsemsg.trim());
        // Only preflight replies advertise the allowed methods and headers; every reply echoes the
        // stored origin as given.
        if(_http_method.equals(HttpMethod.OPTIONS)) {
            response.addHeader(ALLOW_METHOD, _http_allow_method);
            response.addHeader(ALLOW_HEADERS, _http_allow_headers);
        }
        response.addHeader(ALLOW_ORIGIN, _http_allow_origin);
        response.addHeader(CONTENT_LENGTH, String.valueOf(_http_content_length));
        response.addHeader(CACHE_CONTROL, _http_cache_control);
        response.addHeader(LOCATION, _http_location);
        response.addHeader(CONNECTION, _http_connection);
        return response;
    }

    public enum HttpMethod{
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
}
