/*
 * Forwards messages to the outer actor's shared logger and puts the same constant prefix in front
 * of each one. Debug and info check the level first, so the string is not built when that level is
 * off. Warn and error always build the string and leave filtering to the logger. The prefix is
 * computed once, when the class loads, by the two private helpers.
 */
package scanserver.workflow.actor;

/**
 * Writes log messages with a fixed prefix.
 */
public class ServerScriptActor$LogProxy {
        private static final String LOG_PREFIX = decode(2, toChars(""));

        public void debug(Object message){
            if (ServerScriptActor.getLog().isDebugEnabled()) {
                ServerScriptActor.getLog().debug(LOG_PREFIX + message);
            }
        }
        
        public void info(Object message){
            if (ServerScriptActor.getLog().isInfoEnabled()) {
                ServerScriptActor.getLog().info(LOG_PREFIX + message);
            }
        }

        public void warn(Object message){
            ServerScriptActor.getLog().warn(LOG_PREFIX + message);
        }

        public void error(Object message){
            ServerScriptActor.getLog().error(LOG_PREFIX + message);
        }

        /**
         * An input of exactly one character gets an extra XOR with this helper's constant before
         * decode applies its positional masks. Longer inputs pass through unchanged.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x6f;
            }
            return chars;
        }

        private static String decode(int key, char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 216;
                        break;
                    case 2:
                        mask = 166;
                        break;
                    case 3:
                        mask = 21;
                        break;
                    case 4:
                        mask = 76;
                        break;
                    case 5:
                        mask = 170;
                        break;
                    default:
                        mask = 111;
                        break;
                }
                // Each char is XORed with key^mask, and the mask repeats every 7 positions.
                // Running decode twice with the same key returns the input. Interning makes equal
                // results share one String instance.
                chars[i] = (char) (chars[i] ^ (key ^ mask));
            }
            return new String(chars).intern();
        }
    }
