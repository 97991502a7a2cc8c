package scanserver.dispatcher;

/** The order in which queued operations reach a worker: higher first. */
public enum OperationPriority {
    High,
    Normal,
    Low
}
