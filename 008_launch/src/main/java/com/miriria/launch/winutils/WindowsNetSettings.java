/*
 * Reads the Windows internet connection settings once through the native winutils calls and
 * answers proxy queries from them. init copies the settings record into static fields under the
 * class lock and sets the flag last, and every public getter calls it first. An Error result
 * throws a RuntimeException and leaves the flag unset, so the next call tries again.
 * getProxyForUrl returns the fixed proxy, or in PAC mode has the native side evaluate the script
 * for each URL. main prints the settings and resolves any URLs given as arguments.
 */
package com.miriria.launch.winutils;

import com.miriria.launch.util.Utils;
import standin.getdown.Log;
import standin.getdown.Getdown;

/**
 * uses WinHTTP API to delegate proxy servers selection.
 * <p/>
 * Initialization is synchronized, so the class is thread-safe.
 *
 */
public final class WindowsNetSettings {
    /**
     * Filled only by init; the string fields hold labels looked up in RESULTS and SOURCES rather
     * than the native codes.
     */
    private static String _result;
    private static long _errorCode;
    private static String _errorSource;
    private static String _source;
    private static ProxyType _proxyType;
    private static String _staticProxy;
    private static String _staticProxyBypass;
    private static String _pacUrl;

    //must be equivalent to TConnectionSettingsResult
    private static final String[] RESULTS = new String[]{"OK", "Error"};

    //must be equivalent to TSourceType
    private static final String[] SOURCES = new String[]{"None", "IE", "Sys"};

    private static volatile boolean _isInited = false;

    private static synchronized void init() {
        if (_isInited) return;

        // This is a native call, so it throws UnsatisfiedLinkError if WinUtilsLoader has not
        // loaded the DLL yet.
        winutils.TConnectionSettings cs = winutils.GetProxyData();
        if (cs.getResult().Value == winutils.TConnectionSettingsResult.Error)
            throw new RuntimeException(
                    String.format(
                            "WinHTTP error while retrieving proxy settings (source: %s, code: %d)",
                            cs.getSource(),
                            cs.getErrCode()
                    )
            );

        _staticProxy = cs.getProxyServer();
        _staticProxyBypass = cs.getProxyBypass();
        _pacUrl = cs.getPACUrl();
        _errorCode = cs.getErrCode();
        // The error source is recorded even when the error code is 0; main prints it only for a
        // nonzero code.
        _errorSource = SOURCES[cs.getErrSource().Ord()];
        _result = RESULTS[cs.getResult().Ord()];
        _source = SOURCES[cs.getSource().Ord()];

        // Codes other than the three known access types fall back to NoProxy, the same as Direct.
        switch (cs.getAccess().Value) {
            case winutils.TAccessType.Direct:
                _proxyType = ProxyType.NoProxy;
                break;
            case winutils.TAccessType.ProxyServer:
                _proxyType = ProxyType.Proxy;
                break;
            case winutils.TAccessType.PAC:
                _proxyType = ProxyType.PAC;
                break;
            default:
                _proxyType = ProxyType.NoProxy;
                break;
        }
        _isInited = true;
    }

    /**
     * Only PAC makes the answer depend on the URL; the other types give the same proxy for every
     * URL.
     */
    public static boolean needToDetermineProxyForEachUrl() {
        init();
        if (_proxyType == ProxyType.PAC) return true;
        return false;
    }

    public static String getProxyForUrl(String url) throws WindowsAPIException {
        init();

        // NoProxy has no case below, so it returns this empty string.
        String proxy = "";

        switch (_proxyType) {
            case Proxy:
                proxy = _staticProxy;
                break;
            case PAC:
                winutils.TGetProxyResult res = winutils.GetProxyForUrl(url, _pacUrl);
                // A nonzero code from the script evaluation becomes a WindowsAPIException that
                // keeps the code.
                if (res.getErrCode() != 0) {
                    throw new WindowsAPIException(
                            String.format("GetProxyForUrl failed with %s", res.getErrMsg()),
                            res.getErrCode()
                    );
                }
                proxy = res.getResult();
                break;
        }
        Log.log.debug("Proxy(-ies reported)", "url", url, "proxy", proxy);
        // A ';'-separated list is cut to its first proxy, e.g. "a:8080;b:3128" gives "a:8080".
        if (proxy.contains(";")) proxy = proxy.substring(0, proxy.indexOf(';'));
        return proxy;
    }

    /**
     * Like every getter, this runs init first, so the first call of any of them may throw init's
     * RuntimeException.
     */
    public static ProxyType getProxyType() {
        init();
        return _proxyType;
    }

    public static String getStaticProxy() {
        init();
        return _staticProxy;
    }

    public static String getStaticProxyBypass() {
        init();
        return _staticProxyBypass;
    }

    public static String getPacUrl() {
        init();
        return _pacUrl;
    }

    public static void main(String[] args) {
        // The DLL has to be loaded before init, because init calls native code.
        WinUtilsLoader.loadWinUtilsDll();
        init();
        System.out.println("--- Internet Settings ---");
        System.out.printf("Access type: %s%n", _proxyType);
        System.out.printf("Access source: %s%n", _source);
        System.out.printf("Proxy: %s%n", _staticProxy);
        System.out.printf("Proxy bypass: %s%n", _staticProxyBypass);
        System.out.printf("PAC URL: %s%n", _pacUrl);
        System.out.printf("Result: %s%n", _result);
        System.out.printf("Last error code: %s%n", _errorCode);
        if (_errorCode != 0) System.out.printf("Last error source: %s%n", _errorSource);
        if (args.length > 0) {
            System.out.println("--- Effective proxies ---");
            for (String arg : args) {
                try {
                    String url = Utils.getURL(arg);
                    System.out.printf("%s -> %s%n", arg, getProxyForUrl(url));

                } catch (WindowsAPIException e) {
                    System.out.printf("%s -> error %s%n", arg, e.getMessage());
                }
            }
        }
        if (args.length > 0) {
            System.out.println("--- Simulated effective proxies ---");
            // Compares against Getdown.getWinProxy: an entry prints the first element, plus ":"
            // and the second element when that is not null, and prints nothing when the array is
            // null or shorter than two.
            for (String url : args) {

                String[] winProxy = Getdown.getWinProxy(url);
                if (winProxy != null && winProxy.length >=2)
                    System.out.printf("%s -> %s%n", url, winProxy[0] + ((winProxy[1] != null) ? ":" + winProxy[1] : ""));

            }
        }
        System.out.println("-------------------------------------");

    }

    /**
     * NoProxy connects directly, Proxy uses the fixed server, and PAC resolves each URL from the
     * script.
     */
    public enum ProxyType {NoProxy, PAC, Proxy}

    /**
     * Carries the numeric code reported by the native side; the no-argument constructor leaves it
     * at 0.
     */
    public static class WindowsAPIException extends Exception {
        private long _errorCode;

        public WindowsAPIException() {
            super();
        }

        /**
         * @param message   error message
         * @param errorCode WinAPI error code
         */
        public WindowsAPIException(String message, long errorCode) {
            super(message);
            _errorCode = errorCode;
        }

        /**
         * @param message   error message
         * @param errorCode WinAPI error code
         * @param cause     exception cause
         */
        public WindowsAPIException(String message, long errorCode, Throwable cause) {
            super(message, cause);
            _errorCode = errorCode;
        }

        /**
         * @param cause     exception cause
         * @param errorCode WinAPI error code
         */
        public WindowsAPIException(Throwable cause, long errorCode) {
            super(cause);
            _errorCode = errorCode;
        }

        public long getErrorCode() {
            return _errorCode;
        }

        public void setErrorCode(long errorCode) {
            _errorCode = errorCode;
        }

    }

}
