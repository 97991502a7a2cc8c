package scanserver.dispatcher;

import java.io.Serializable;
import java.util.UUID;

/**
 * A unit of work that the {@link Dispatcher} sends to a worker process, whose {@link WorkerHandler}
 * picks the work by {@link #getId()}. Input, configuration and output travel serialized.
 */
public class Operation<In, Out, Conf> implements Serializable {

    private final String id;
    private final String uuid = UUID.randomUUID().toString();
    private final In input;
    private final Conf configuration;

    private int hardTimeoutMs;
    private int softTimeoutMs;
    private String codeBase;

    // what the operation needs from licensing: a resource permit and feature tokens
    private String requiredResource;
    private int permitExpTimeoutMs;
    private int permitRenewalIntervalMs;
    private int requiredTokens;
    private String tokenFeature;
    private String tokenAcquirerId;

    private volatile boolean cancelled;

    public Operation(String id, In input, Conf configuration) {
        this.id = id;
        this.input = input;
        this.configuration = configuration;
    }

    public String getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public In getInput() {
        return input;
    }

    public Conf getConfiguration() {
        return configuration;
    }

    /** Marks the operation canceled; a handler that runs it may look at {@link #isCancelled()}. */
    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Asked in the worker each soft timeout while the operation runs: true lets it go on, false ends
     * the worker with an {@link OperationSoftTimeoutException}.
     */
    public boolean softTimeoutOccured() {
        return true;
    }

    public int getHardTimeoutMs() {
        return hardTimeoutMs;
    }

    public void setHardTimeoutMs(int hardTimeoutMs) {
        this.hardTimeoutMs = hardTimeoutMs;
    }

    public int getSoftTimeoutMs() {
        return softTimeoutMs;
    }

    public void setSoftTimeoutMs(int softTimeoutMs) {
        this.softTimeoutMs = softTimeoutMs;
    }

    public String getCodeBase() {
        return codeBase;
    }

    public void setCodeBase(String codeBase) {
        this.codeBase = codeBase;
    }

    public String getRequiredResource() {
        return requiredResource;
    }

    public void setRequiredResource(String requiredResource) {
        this.requiredResource = requiredResource;
    }

    public int getPermitExpTimeoutMs() {
        return permitExpTimeoutMs;
    }

    public void setPermitExpTimeoutMs(int permitExpTimeoutMs) {
        this.permitExpTimeoutMs = permitExpTimeoutMs;
    }

    public int getPermitRenewalIntervalMs() {
        return permitRenewalIntervalMs;
    }

    public void setPermitRenewalIntervalMs(int permitRenewalIntervalMs) {
        this.permitRenewalIntervalMs = permitRenewalIntervalMs;
    }

    public int getRequiredTokens() {
        return requiredTokens;
    }

    public void setRequiredTokens(int requiredTokens) {
        this.requiredTokens = requiredTokens;
    }

    public String getTokenFeature() {
        return tokenFeature;
    }

    public void setTokenFeature(String tokenFeature) {
        this.tokenFeature = tokenFeature;
    }

    public String getTokenAcquirerId() {
        return tokenAcquirerId;
    }

    public void setTokenAcquirerId(String tokenAcquirerId) {
        this.tokenAcquirerId = tokenAcquirerId;
    }
}
