// Stand-in for the host platform (stubs/), not the real thing.
package kd.bos.entity.operate.result;

import java.util.List;

/** Stand-in for the platform's operation result: it succeeded when no bill broke a rule. */
public class OperationResult {
    private final List<String> errors;

    public OperationResult(List<String> errors) {
        this.errors = errors;
    }

    public boolean isSuccess() {
        return errors.isEmpty();
    }

    public List<String> getAllErrorOrValidateInfo() {
        return errors;
    }
}
