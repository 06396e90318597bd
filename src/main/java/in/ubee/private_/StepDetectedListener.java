/*
 * Callback through which each accepted step is passed on.
 */
package in.ubee.private_;

/**
 * Receives each step the step detector accepts.
 */
public interface StepDetectedListener {
    void onStepDetected(Step step);
}
