/*
 * Wraps an http or https HttpURLConnection so that every host in a request's redirect chain must
 * pass an access check before a request is sent there. Setters apply each value to the first inner
 * connection at once and also record it here, so that when a redirect opens a new connection,
 * setConnection and setConnectionHeader can apply those values to it again. Response getters call
 * process(), which turns off the inner connection's own redirect handling, checks the starting
 * URL, and then follows Location responses one at a time, checking each target against the
 * whitelist and check mode. The outcome is kept in status: once ALLOWED, later calls go straight
 * to the current connection, while a rejection or a too-many-redirects failure is thrown again on
 * every later call. Mode, whitelist and redirect limit must be set before the first response
 * getter, because process() sets connected.
 */
package com.baidu.scan.safesdk.safehttp;

import com.baidu.scan.safesdk.exceptions.InvalidParamException;
import com.baidu.scan.safesdk.exceptions.URLAccessException;
import com.baidu.scan.safesdk.exceptions.URLProtocolException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.net.HttpRetryException;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketPermission;
import java.net.URL;
import java.net.URLPermission;
import java.net.UnknownHostException;
import java.security.AccessController;
import java.security.Permission;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <p> This class provides a wrapper of HttpURLConnection to perform a safe http connection.</p>
 */
public class SafeHttpURLConnection extends HttpURLConnection {
    /**
     * Used only to log each redirect hop in followRedirect0.
     */
    private static Logger logger = Logger.getLogger(SafeHttpURLConnection.class.getName());

    /**
     * Anchored, so only the exact strings http and https pass; ftp, file or httpx are rejected
     * before any connection is opened.
     */
    private static final Pattern PROTOCOL_PATTERN = Pattern.compile("^https?$");

    /**
     * Static, so a value set by one instance is seen by every instance's getDefaultUseCaches;
     * setConnection copies it to a new hop only when this instance called the setter.
     */
    private static volatile boolean defaultUseCaches = true;

    /**
     * The connection in effect; it starts as originalConnection and is replaced each time a
     * redirect is followed.
     */
    private HttpURLConnection connection;
    /**
     * The URL given to the constructor; getURL and toString report it, while the inherited url
     * field moves to each redirect target.
     */
    private URL originalURL;

    /**
     * Null when built without a proxy; reused for every redirect connection, and replaced when a
     * 305 response names a proxy.
     */
    private Proxy proxy;
    /**
     * Cached result of process(); only UNKNOWN lets the check-and-redirect loop run.
     */
    private Status status;
    /**
     * Kept so a redirect-limit failure is thrown again, as the same object, by later calls.
     */
    private IOException exception;
    /**
     * Kept so a rejection is thrown again, wrapped, by later calls without another DNS lookup.
     */
    private RuntimeException accessException;

    /**
     * Counts followed hops; 0 makes any redirect an error.
     */
    private int maxRedirects = 20;
    /**
     * ADD allows a host that is whitelisted or does not resolve to a private address.
     */
    private Mode checkMode = Mode.ADD;
    /**
     * Null means no entries; it holds exact host strings or textual IP addresses, compared
     * case-sensitively.
     */
    private Set<String> whitelist;

    /**
     * A new connection starts with no request headers, so these are applied to it again on a
     * redirect; their names also form the URLPermission actions.
     */
    private RequestHeader header;
    /**
     * The buffered body of the first connection, written again to a redirected connection; null
     * when streaming or after a POST was turned into a GET.
     */
    private ByteArrayOutputStream outputStream;

    /**
     * Receives every setter call at once, so it is fully set up if no redirect happens.
     */
    private HttpURLConnection originalConnection;
    /**
     * -1 means never set; the getters then report 0 and setConnection leaves the new connection's
     * default.
     */
    private int connectTimeout = -1;
    private int readTimeout = -1;
    /**
     * These flags ensure only values the caller set are copied to a redirected connection; others
     * keep that connection's defaults.
     */
    private boolean hasSetDoInput = false;
    private boolean hasSetDoOutput = false;
    private boolean hasSetAllowUserInteraction = false;
    private boolean hasSetUseCaches = false;
    private boolean hasSetIfModifiedSince = false;
    private boolean hasSetDefaultUseCaches = false;

    /**
     * constructor from URL
     *
     * @param url URL
     */
    public SafeHttpURLConnection(URL url) throws IOException, URLProtocolException,
            InvalidParamException {
        super(url);
        if (url == null) {
            throw new InvalidParamException("url cannot be null");
        }
        // Rejecting other schemes here means openConnection below is only reached for http or
        // https.
        checkURLProtocol(url);
        originalURL = url;
        // openConnection does not connect, so setters can still be applied to this connection
        // until a response is asked for.
        originalConnection = (HttpURLConnection) url.openConnection();
        init();
    }

    /**
     * constructor from URL and Proxy
     *
     * @param url   URL
     * @param proxy Proxy
     */
    public SafeHttpURLConnection(URL url, Proxy proxy) throws IOException, URLProtocolException,
            InvalidParamException {
        super(url);
        if (url == null) {
            throw new InvalidParamException("url cannot be null");
        }
        checkURLProtocol(url);
        originalURL = url;
        this.proxy = proxy;
        // URL.openConnection(Proxy) throws IllegalArgumentException for a null proxy, so this
        // constructor needs a real one; use Proxy.NO_PROXY for none.
        originalConnection = (HttpURLConnection) url.openConnection(proxy);
        init();
    }

    /**
     * Puts both the current connection and the inherited url field back at the first hop, with
     * headers empty and status UNKNOWN.
     */
    private void init() {
        header = new RequestHeader();
        status = Status.UNKNOWN;
        connection = originalConnection;
        url = originalURL;
    }

    /**
     * Sets the maximum number of redirects to follow.
     * Note that redirection across protocols (such as http and https) is not supported.
     *
     * @param maxRedirects new value
     */
    public void setMaxRedirects(int maxRedirects) {
        // connected turns true in process(), so once any response data is asked for, the limit is
        // fixed.
        if (connected) {
            throw new IllegalStateException("Already connected");
        }
        if (maxRedirects < 0) {
            throw new InvalidParamException("maxRedirects < 0: " + maxRedirects);
        }
        this.maxRedirects = maxRedirects;
    }

    /**
     * set whitelist of hosts or ips, working for SDK check
     *
     * @param whitelist String[] list of new whitelist
     */
    public void setWhitelist(String[] whitelist) {
        if (connected) {
            throw new IllegalStateException("Already connected");
        }
        // A null array keeps the previous whitelist; a new array replaces it rather than adding to
        // it.
        if (whitelist != null) {
            this.whitelist = new HashSet<>(Arrays.asList(whitelist));
        }
    }

    /**
     * Set SDK check mode. Default mode is ADD.
     *
     * @param checkMode Mode.ADD, Mode.LIMIT, Mode.UNLIMIT
     */
    public void setCheckMode(Mode checkMode) {
        if (connected) {
            throw new IllegalStateException("Already connected");
        }
        // A null mode is ignored and the current mode stays.
        if (checkMode != null) {
            this.checkMode = checkMode;
        }
    }

    /**
     * Perform SDK check and redirect
     *
     * @throws IOException exception
     * @throws URLAccessException exception
     */
    private synchronized void process() throws IOException {
        // accessException is already a RuntimeException; wrapping it means callers see a
        // RuntimeException whose cause is the rejection.
        if (status == Status.REJECTED) {
            throw new RuntimeException(accessException);
        }
        if (status == Status.EXCEPTION) {
            throw exception;
        }
        // Synchronized, so concurrent getters on one instance run the redirect loop once and then
        // return here.
        if (status == Status.ALLOWED) {
            return;
        }
        // Set before the checks, so even a rejected or failed run makes the mode, whitelist and
        // limit setters throw afterwards.
        connected = true;
        // The inner connection must not follow redirects itself, or hops would reach hosts that
        // were never checked.
        connection.setInstanceFollowRedirects(false);
        // Must run before followRedirect, whose getResponseCode sends the request; an
        // UnknownHostException from the lookup leaves status UNKNOWN, so a later call tries the
        // whole check again.
        checkURLAccess(url);
        // Worked example with maxRedirects 2: two hops end with the count at 1, below 2, so the
        // chain is allowed; a third hop is checked, brings the count to 2 and breaks, giving the
        // message "redirected too many times (3)".
        int redirectCount = -1;
        while (followRedirect()) {
            checkURLAccess(url);
            redirectCount++;
            if (redirectCount >= maxRedirects) {
                break;
            }
        }
        // With no redirect the count stays -1 and this test fails for any limit, including 0.
        if (redirectCount >= maxRedirects) {
            status = Status.EXCEPTION;
            exception = new ProtocolException(
                    "Server redirected too many times (" + (redirectCount + 1) + ")");
            throw exception;
        }
        status = Status.ALLOWED;
    }

    /**
     * Reject the given URL when it fails the SDK check
     *
     * @param url the URL to check, the current one or a use-proxy location
     * @throws URLAccessException exception
     */
    private void checkURLAccess(URL url) throws UnknownHostException {
        if (!hasURLAccessPermission(url)) {
            // Recording the rejection first makes every later process() call throw again without
            // resolving the host.
            status = Status.REJECTED;
            accessException = new URLAccessException(url.toString());
            throw accessException;
        }
    }

    /**
     * @return true if a fixed-length or chunked streaming mode is set
     */
    private boolean isStreaming() {
        // The three inherited fields start at -1; any other value means the body goes straight to
        // the socket and is not buffered.
        return fixedContentLength != -1 || fixedContentLengthLong != -1L || chunkLength != -1;
    }

    /**
     * Follow redirection and update http connection object
     *
     * @return true if has redirected
     * @throws IOException exception
     */
    private boolean followRedirect() throws IOException {
        // This is the wrapper's inherited flag, not the inner one; if the caller turned it off,
        // the first 3xx response is returned as it is.
        if (!instanceFollowRedirects) {
            return false;
        }
        // This call sends the request on the current connection and reads its status line.
        final int statusCode = connection.getResponseCode();
        // Follows 300 to 305 and 307; 304 and 306 are excluded, and 308, being above the range, is
        // returned as the final response.
        if (statusCode < 300 || statusCode > 307 || statusCode == 306
                || statusCode == HTTP_NOT_MODIFIED) {
            return false;
        }
        final String location = connection.getHeaderField("Location");
        if (location == null) {
            return false;
        }

        URL locationURL;
        try {
            locationURL = new URL(location);
            // An absolute Location with another scheme, such as http to https, ends the chain, and
            // the 3xx itself becomes the response.
            if (!url.getProtocol().equalsIgnoreCase(locationURL.getProtocol())) {
                return false;
            }
        } catch (MalformedURLException e) {
            // A Location such as /next has no scheme, so it resolves against the current URL,
            // keeping its scheme, host and port; if that also fails, the MalformedURLException
            // reaches the caller as an IOException.
            locationURL = new URL(url, location); // relative redirection
        }

        final URL redirectUrl = locationURL;
        // Without a security manager this is null, and the hop runs with the caller's own
        // permissions on the plain path below.
        SocketPermission p = urlToSocketPermission(redirectUrl);
        if (p != null) {
            try {
                // With a granted URLPermission, the hop runs privileged but limited to connecting
                // to that one host and port.
                return AccessController.doPrivilegedWithCombiner(
                        new PrivilegedExceptionAction<Boolean>() {
                            public Boolean run() throws IOException {
                                return followRedirect0(location, statusCode, redirectUrl);
                            }
                        }, null, p);
            } catch (PrivilegedActionException e) {
                // run() can only throw IOException, so the wrapped checked cause is always one.
                throw (IOException) e.getException();
            }
        }
        return followRedirect0(location, statusCode, locationURL);
    }

    /**
     * Follow redirection and update http connection object
     *
     * @param location redirect location
     * @param statusCode redirect response code
     * @param locationURL redirect URL
     * @return true if has redirected
     * @throws IOException exception
     */
    private boolean followRedirect0(String location, int statusCode, URL locationURL)
            throws IOException {
        // A streamed body was written straight out and not kept, so it cannot be sent again to the
        // new target.
        if (isStreaming()) {
            throw new HttpRetryException("cannot retry due to redirection, in streaming mode",
                    statusCode, location);
        }
        logger.info("Redirected from " + url + " to " + locationURL);
        // For 305 the Location names a proxy, not a new target; url stays the same and the same
        // request is sent again through that proxy.
        if (statusCode == HTTP_USE_PROXY) {
            // The proxy host must pass the same check as the URLs
            checkURLAccess(locationURL);
            String proxyHost = locationURL.getHost();
            int proxyPort = locationURL.getPort();
            SecurityManager security = System.getSecurityManager();
            if (security != null) {
                security.checkConnect(proxyHost, proxyPort);
            }
            // An HTTP proxy at the Location's host and port; this proxy is kept for any later hop.
            proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            connection = (HttpURLConnection) url.openConnection(proxy);
            setConnectionHeader(connection);
            setConnection(connection);
            try {
                // The flag is set only when the connection's own class declares this field;
                // otherwise the new connection is used without it.
                Field useProxyResponseCode = connection.getClass().getDeclaredField(
                        "useProxyResponseCode");
                useProxyResponseCode.setAccessible(true);
                useProxyResponseCode.setBoolean(connection, true);
            } catch (NoSuchFieldException | IllegalAccessException | InaccessibleObjectException e) {
                // Ignore on reflection exception
            }
        } else {
            // Moving url forward makes the next checkURLAccess in process() check this target
            // before anything is sent to it.
            url = locationURL;
            // Keeps the same proxy as the first connection, or none.
            connection = (HttpURLConnection) (proxy == null ? url.openConnection() :
                    url.openConnection(proxy));
            // A POST answered by 300 to 303 becomes a GET unless the system property
            // http.strictPostRedirect is true; for example, a 302 gives a GET with no body and no
            // replayed headers, while a 307 keeps POST with its body and headers.
            if (method.equals("POST") && !Boolean.getBoolean("http.strictPostRedirect")
                    && statusCode != 307) {
                // Cleared for good, so later hops also carry no body.
                outputStream = null; // a GET carries no body
                method = "GET";
            } else {
                setConnectionHeader(connection);
            }
            // Method and headers go first: writing the body in setConnection connects
            setConnection(connection);
        }
        return true;
    }

    /**
     * Get corresponding socketPermission
     *
     * @param url param URL
     * @return SocketPermission
     * @throws IOException exception
     */
    private SocketPermission urlToSocketPermission(URL url) throws IOException {
        // Returning null sends followRedirect down the plain path without limited privilege.
        SecurityManager security = System.getSecurityManager();
        if (security == null) {
            return null;
        }
        // For example, an https URL with no port gives the resolved address text followed by :443.
        String hostAndPort = getHostAndPort(url);
        SocketPermission p = new SocketPermission(hostAndPort, "connect");
        // Actions take the form method:headers; getRequestMethod returns the inherited method
        // field, which starts as GET.
        String actions = getRequestMethod() + ":" + header.getHeaderNamesInList();
        String urlString = url.getProtocol() + "://" + url.getAuthority() + url.getPath();
        URLPermission urlPermission = new URLPermission(urlString, actions);
        try {
            security.checkPermission(urlPermission);
            return p;
        } catch (SecurityException e) {
            // Without the URLPermission the hop still runs, but with the caller's own permissions
            // instead of limited privilege.
            return null;
        }
    }

    /**
     * Get host and port from URL
     *
     * @param url param URL
     * @return host:port string
     */
    private String getHostAndPort(URL url) {
        String host = url.getHost();
        try {
            final String hostName = host;
            // An UnknownHostException arrives wrapped in PrivilegedActionException and is caught
            // below, so the name stays unresolved.
            host = AccessController.doPrivileged(
                    new PrivilegedExceptionAction<String>() {
                        public String run() throws IOException {
                            return InetAddress.getByName(hostName).getHostAddress();
                        }
                    });
        } catch (PrivilegedActionException e) {
            // Keep the unresolved host name
        }
        int port = url.getPort();
        // -1 means the URL gave no port, so the scheme default is used: 80 for http, otherwise
        // 443.
        if (port == -1) {
            if ("http".equals(url.getProtocol())) {
                return host + ":80";
            } else {
                return host + ":443";
            }
        } else {
            return host + ":" + Integer.toString(port);
        }
    }

    /**
     * check URL protocol is http or https
     */
    private void checkURLProtocol(URL url) throws URLProtocolException {
        String protocol = url.getProtocol();
        Matcher matcher = PROTOCOL_PATTERN.matcher(protocol);
        if (!matcher.matches()) {
            throw new URLProtocolException(protocol);
        }
    }

    /**
     * check url isn't private ip or in whitelist
     */
    private boolean hasURLAccessPermission(URL url) throws UnknownHostException {
        switch (checkMode) {
            case ADD:
                // A host whose name or first resolved address is listed passes even when private;
                // otherwise the host must not resolve to a private address, and an unresolvable
                // host throws UnknownHostException.
                return isInWhitelist(url) || !isPrivateIp(InetAddress.getByName(url.getHost()));
            case LIMIT:
                return isInWhitelist(url);
            case UNLIMIT:
                return true;
            default:
                // Not reachable with the three current constants; a new constant would deny every
                // URL until handled here.
                return false;
        }
    }

    /**
     * check url host or its ip is in whitelist
     */
    private boolean isInWhitelist(URL url) throws UnknownHostException {
        // A null whitelist returns false without a DNS lookup, so in LIMIT mode every URL is
        // rejected.
        if (whitelist == null) {
            return false;
        }
        String domain = url.getHost();
        InetAddress address = InetAddress.getByName(domain);
        // Matches either the exact host text of the URL or the address text of its first resolved
        // address.
        return whitelist.contains(domain) || whitelist.contains(address.getHostAddress());
    }

    /**
     * check address is private ip
     */
    private boolean isPrivateIp(InetAddress address) {
        if (address.isSiteLocalAddress() || address.isLoopbackAddress()
                || address.isAnyLocalAddress() || address.isLinkLocalAddress()) {
            return true;
        }
        byte[] bytes = address.getAddress();
        if (address instanceof Inet4Address) {
            // 100.64.0.0/10 shared address space
            return (bytes[0] & 0xff) == 100 && (bytes[1] & 0xc0) == 64;
        }
        // fc00::/7 unique local addresses
        return (bytes[0] & 0xfe) == 0xfc;
    }

    /**
     * Sync all with the effective connection
     *
     * @param connection param connection
     * @throws ProtocolException exception
     * @throws IOException exception
     */
    private void setConnection(HttpURLConnection connection) throws ProtocolException, IOException {
        // Only one streaming mode is copied: the long length first, then the int length, then
        // chunked.
        if (fixedContentLengthLong != -1) {
            connection.setFixedLengthStreamingMode(fixedContentLengthLong);
        } else if (fixedContentLength != -1) {
            connection.setFixedLengthStreamingMode(fixedContentLength);
        } else if (chunkLength != -1) {
            connection.setChunkedStreamingMode(chunkLength);
        }
        // The method must be set before the body write below, which connects the new connection.
        if (method != null) {
            connection.setRequestMethod(method);
        }
        if (connectTimeout >= 0) {
            connection.setConnectTimeout(connectTimeout);
        }
        if (readTimeout >= 0) {
            connection.setReadTimeout(readTimeout);
        }
        if (hasSetDoInput) {
            connection.setDoInput(doInput);
        }
        if (hasSetDoOutput) {
            connection.setDoOutput(doOutput);
        }
        // Needs doOutput, copied above, to be true on the new connection.
        if (outputStream != null) {
            connection.getOutputStream().write(outputStream.toByteArray());
        }
        if (hasSetAllowUserInteraction) {
            connection.setAllowUserInteraction(allowUserInteraction);
        }
        if (hasSetDefaultUseCaches) {
            connection.setDefaultUseCaches(defaultUseCaches);
        }
        if (hasSetUseCaches) {
            connection.setUseCaches(useCaches);
        }
        if (hasSetIfModifiedSince) {
            connection.setIfModifiedSince(ifModifiedSince);
        }
        // Each new hop must also stop at its own 3xx so that process() can check the next target.
        connection.setInstanceFollowRedirects(false);
    }

    /**
     * Sync all header with the current connection
     *
     * @param connection The current connection
     */
    private void setConnectionHeader(HttpURLConnection connection) {
        // Uses the recorded headers, so only values given through setRequestProperty or
        // addRequestProperty reach the new connection.
        header.setConnectionHeader(connection);
    }


    ////////////////////////////////////////////////////////////////////////
    // Methods requiring a redirect
    ////////////////////////////////////////////////////////////////////////

    public String getHeaderFieldKey(int i) {
        // Only IOException is swallowed; a rejection is a RuntimeException and still reaches the
        // caller, while after a redirect-limit failure this reads the last redirect response.
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderFieldKey(i);
    }

    public void setFixedLengthStreamingMode(
            int contentLength) {
        // Applied to the first connection now and recorded for replay; every setter below that
        // records a value works the same way.
        originalConnection.setFixedLengthStreamingMode(contentLength);
        this.fixedContentLength = contentLength;
    }

    public void setFixedLengthStreamingMode(long contentLength) {
        originalConnection.setFixedLengthStreamingMode(contentLength);
        this.fixedContentLengthLong = contentLength;
    }

    public void setChunkedStreamingMode(int chunklen) {
        originalConnection.setChunkedStreamingMode(chunklen);
        this.chunkLength = chunklen;
    }

    public void setRequestMethod(String method) throws ProtocolException {
        // If the first connection rejects the method, the exception leaves the stored method
        // unchanged.
        originalConnection.setRequestMethod(method);
        this.method = method;
    }

    public String getRequestMethod() {
        return method;
    }

    public int getResponseCode() throws IOException {
        process();
        // Unlike the header getters, this one lets process() failures through to the caller.
        return connection.getResponseCode();
    }

    public String getResponseMessage() throws IOException {
        process();
        return connection.getResponseMessage();
    }

    public long getHeaderFieldDate(String name, long Default) {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderFieldDate(name, Default);
    }

    public Permission getPermission() throws IOException {
        // Always reports the permission for the first URL, even after redirects.
        return originalConnection.getPermission();
    }

    public InputStream getErrorStream() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getErrorStream();
    }

    public void setConnectTimeout(int timeoutMillis) {
        originalConnection.setConnectTimeout(timeoutMillis);
        this.connectTimeout = timeoutMillis;
    }

    public int getConnectTimeout() {
        // An unset timeout (-1) is reported as 0, which means no timeout.
        return (connectTimeout < 0 ? 0 : connectTimeout);
    }

    public void setReadTimeout(int timeoutMillis) {
        originalConnection.setReadTimeout(timeoutMillis);
        this.readTimeout = timeoutMillis;
    }

    public int getReadTimeout() {
        return (readTimeout < 0 ? 0 : readTimeout);
    }

    public URL getURL() {
        // The URL after redirects is in the inherited url field, not returned here.
        return originalURL;
    }

    public int getContentLength() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getContentLength();
    }

    public long getContentLengthLong() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getContentLengthLong();
    }

    public String getContentType() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getContentType();
    }

    public String getContentEncoding() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getContentEncoding();
    }

    public long getExpiration() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getExpiration();
    }

    public long getDate() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getDate();
    }

    public long getLastModified() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getLastModified();
    }

    public String getHeaderField(int pos) {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderField(pos);
    }

    public String getHeaderField(String key) {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderField(key);
    }

    public Map<String, List<String>> getHeaderFields() {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderFields();
    }

    public int getHeaderFieldInt(String field, int Default) {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderFieldInt(field, Default);
    }

    public long getHeaderFieldLong(String name, long Default) {
        try {
            process();
        } catch (IOException e) {}
        return connection.getHeaderFieldLong(name, Default);
    }

    public Object getContent() throws IOException {
        process();
        return connection.getContent();
    }

    public Object getContent(Class[] classes)throws IOException {
        process();
        return connection.getContent(classes);
    }

    public InputStream getInputStream() throws IOException {
        process();
        return connection.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        // This return the output stream of the original connection; a streaming one is not kept
        // and sends at once, so its URL is checked first
        if (isStreaming()) {
            checkURLAccess(url);
        }
        OutputStream out = originalConnection.getOutputStream();
        // Only a ByteArrayOutputStream is kept, because setConnection copies its bytes to a
        // redirected connection; any other stream type leaves nothing to send again.
        this.outputStream = out instanceof ByteArrayOutputStream ? (ByteArrayOutputStream) out : null;
        return out;
    }


    ////////////////////////////////////////////////////////////////////////
    // Methods requiring no redirection
    ////////////////////////////////////////////////////////////////////////

    public String toString() {
        // Shows the first URL, not the current redirect target.
        return getClass().getName() + ":" + originalURL;
    }

    public void setDoInput(boolean doInput) {
        originalConnection.setDoInput(doInput);
        this.doInput = doInput;
        this.hasSetDoInput = true;
    }

    public boolean getDoInput() {
        return doInput;
    }

    public void setDoOutput(boolean doOutput) {
        originalConnection.setDoOutput(doOutput);
        this.doOutput = doOutput;
        this.hasSetDoOutput = true;
    }

    public boolean getDoOutput() {
        return this.doOutput;
    }

    public void setAllowUserInteraction(boolean allowUserInteraction) {
        originalConnection.setAllowUserInteraction(allowUserInteraction);
        this.allowUserInteraction = allowUserInteraction;
        this.hasSetAllowUserInteraction = true;
    }

    public boolean getAllowUserInteraction() {
        return allowUserInteraction;
    }

    public void setUseCaches(boolean useCaches) {
        originalConnection.setUseCaches(useCaches);
        this.useCaches = useCaches;
        this.hasSetUseCaches = true;
    }

    public boolean getUseCaches() {
        return useCaches;
    }

    public void setIfModifiedSince(long ifmodifiedsince) {
        originalConnection.setIfModifiedSince(ifmodifiedsince);
        this.ifModifiedSince = ifmodifiedsince;
        this.hasSetIfModifiedSince = true;
    }

    public long getIfModifiedSince() {
        return ifModifiedSince;
    }

    public boolean getDefaultUseCaches() {
        return defaultUseCaches;
    }

    public void setDefaultUseCaches(boolean defaultusecaches) {
        originalConnection.setDefaultUseCaches(defaultusecaches);
        // Writes the static field, so every instance's getDefaultUseCaches changes.
        SafeHttpURLConnection.defaultUseCaches = defaultusecaches;
        this.hasSetDefaultUseCaches = true;
    }

    public void setRequestProperty(String field, String newValue) {
        originalConnection.setRequestProperty(field, newValue);
        // Also recorded for replay on redirects and for the URLPermission actions built in
        // urlToSocketPermission.
        header.set(field, newValue);
    }

    public void addRequestProperty(String field, String newValue) {
        originalConnection.addRequestProperty(field, newValue);
        header.add(field, newValue);
    }

    public String getRequestProperty(String field) {
        // Reads the current connection, so after a redirect it shows only what was applied to that
        // hop.
        return connection.getRequestProperty(field);
    }

    public Map<String, List<String>> getRequestProperties() {
        return connection.getRequestProperties();
    }

    public void disconnect() {
        // Closes only the current connection; status keeps its cached value, so process() does not
        // run the checks again, but the mode, whitelist and limit setters work again.
        connected = false;
        connection.disconnect();
    }

    public boolean usingProxy() {
        return originalConnection.usingProxy();
    }

    public void connect() throws IOException {
        // Checks the URL in url, which stays the original until process() follows a redirect;
        // connected and status stay unchanged, so the first response getter still runs process().
        checkURLAccess(url);
        originalConnection.connect();
    }

    /**
     * Represent the connection state
     */
    private enum Status {
        /**
         * UNKNOWN until process() ends; REJECTED comes from checkURLAccess, ALLOWED from a chain
         * that passed, and EXCEPTION from exceeding the redirect limit.
         */
        UNKNOWN, REJECTED, ALLOWED, EXCEPTION
    }

    /**
     * Enum of URL access check mode
     */
    public enum Mode {
        /**
         * ADD allows whitelisted or non-private hosts, LIMIT allows whitelisted hosts only, and
         * UNLIMIT allows every host.
         */
        ADD, LIMIT, UNLIMIT
    }

}
