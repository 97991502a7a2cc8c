package daltetec.graphics;

/**
 * Has method called free that is supposed to free up resources held by the
 * instance.
 *
 */
public interface IFreeable {

    /**
     * Guard.free calls this and discards any exception it throws.
     */
    public void free();
}
