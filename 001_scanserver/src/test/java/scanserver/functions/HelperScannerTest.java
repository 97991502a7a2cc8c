package scanserver.functions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Plug-ins are the concrete classes on the class path that implement the plug-in interface. */
class HelperScannerTest {

    public interface Plugin {
    }

    public abstract static class BasePlugin implements Plugin {
    }

    public static class OnePlugin extends BasePlugin {
    }

    public static class OtherPlugin implements Plugin {
    }

    @Test
    @SuppressWarnings("rawtypes")
    void concreteImplementationsAreFoundAndAbstractOnesLeftOut() {
        List<Class> found = HelperScanner.findClasses(Plugin.class);
        assertEquals(2, found.size(), found.toString());
        assertEquals(true, found.contains(OnePlugin.class) && found.contains(OtherPlugin.class));
    }
}
