package scanserver.dispatcher;

/** An operation that every worker process runs once, e.g. to let go of open files. */
public class BroadcastOperation<In, Conf> extends Operation<In, Void, Conf> {

    public BroadcastOperation(String id, In input, Conf configuration) {
        super(id, input, configuration);
    }
}
