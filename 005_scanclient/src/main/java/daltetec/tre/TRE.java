package daltetec.tre;

public interface TRE {
    class TREException extends RuntimeException { }
}
