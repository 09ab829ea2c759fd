package entity;

/**
 * Answer of the app-compatibility check, read by Gson: {"status": "200", "message": "Yes"}.
 */
public class BaseResonse {

    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
