package in.ubee.private_;

/**
 * Receives each step the step detector accepts.
 */
public interface GoalListener {
    void onStepDetected(Step step);
}
