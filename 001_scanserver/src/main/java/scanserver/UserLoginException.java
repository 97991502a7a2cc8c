/*
 * Login failure whose condition string is both the ScanServerException message and a separate
 * field returned by getCondition.
 */
package scanserver;

import scanserver.model.ScanServerException;

public class UserLoginException extends ScanServerException {
    private final String condition;

    public UserLoginException(String condition, Throwable cause)
    {
        super(condition, cause);
        this.condition = condition;
    }

    public UserLoginException(String condition)
    {
        super(condition);
        this.condition = condition;
    }

    public String getCondition()
    {
        return condition;
    }

}
