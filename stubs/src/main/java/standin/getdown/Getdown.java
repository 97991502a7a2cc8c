// Stand-in for the customised getdown build's Getdown: the served getdown's Getdown, plus the two
// settings that the customised build read from getdown.txt (ui.title, the window title, and
// ui.border, the border colour as hex RGB) and its proxy lookup for a URL.
package standin.getdown;

import com.threerings.getdown.data.Application;

import java.awt.Color;
import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.Certificate;
import java.util.List;
import java.util.Map;

public abstract class Getdown extends com.threerings.getdown.launcher.Getdown {
    /** The served interface settings with title and border added; renewed with each interface. */
    protected UpdateInterface _ifc;

    public Getdown(File appDir, String appId, List<Certificate> signers, String[] jvmargs, String[] appargs) {
        super(appDir, appId, signers, jvmargs, appargs);
    }

    @Override
    protected void createInterface(boolean force) {
        _ifc = new UpdateInterface(super._ifc, readConfig());
        super.createInterface(force);
    }

    /**
     * The served getdown builds its proxy panel through createContainer on its own thread, while the
     * status of the proxy check may still be building its interface through createContainer on the
     * event thread; the check waits for that interface, so that the panel replaces it rather than
     * mixing in.
     */
    @Override
    protected boolean detectProxy() {
        boolean found = super.detectProxy();
        try {
            EventQueue.invokeAndWait(() -> { });
        } catch (InterruptedException | InvocationTargetException e) {
            // the panel is built at once then
        }
        return found;
    }

    private Map<String, Object> readConfig() {
        try {
            return com.threerings.getdown.util.ConfigUtil.parseConfig(_app.getLocalPath(Application.CONFIG_FILE), false);
        } catch (IOException e) {
            return null;
        }
    }

    /** Host and port of the proxy that the system settings give for the URL, or null for none. */
    public static String[] getWinProxy(String url) {
        try {
            for (Proxy proxy : ProxySelector.getDefault().select(new URI(url))) {
                if (proxy.address() instanceof InetSocketAddress) {
                    InetSocketAddress address = (InetSocketAddress) proxy.address();
                    return new String[] { address.getHostString(), String.valueOf(address.getPort()) };
                }
            }
        } catch (URISyntaxException e) {
        }
        return null;
    }

    public static class UpdateInterface extends Application.UpdateInterface {
        public String title;
        public Color border;

        UpdateInterface(Application.UpdateInterface served, Map<String, Object> config) {
            if (served != null) {
                for (Field field : Application.UpdateInterface.class.getFields()) {
                    try {
                        field.set(this, field.get(served));
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
            if (config != null) {
                title = (String) config.get("ui.title");
                String hex = (String) config.get("ui.border");
                if (hex != null) {
                    border = new Color(Integer.parseInt(hex.replace("#", ""), 16));
                }
            }
        }
    }
}
