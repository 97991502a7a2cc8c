/*
 * Adds up fractional step progress and reports it as a share of a fixed step count.
 */
package daltetec.cognition.util;

public final class ProgressHandler
{
    private int totalSteps;
    private float completedProgress;

    public ProgressHandler(int totalSteps)
    {
        this.totalSteps = totalSteps;
    }

    public void addProgress(float stepProgress)
    {
        completedProgress += stepProgress;
    }

    /**
     * Returns a fraction: 1.5 done of 3 steps gives 0.5.
     */
    public float calculateProgressPct()
    {
        return completedProgress / totalSteps;
    }
}
