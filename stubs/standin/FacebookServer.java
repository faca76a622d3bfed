/*
 * Stand-in for Facebook's sharing and game-request service, which can't be reached here. It
 * checks what it is given and answers with an id of its own.
 */
package standin;

public class FacebookServer {

    private static int lastId;

    /** Posts a link; the post id, or IllegalArgumentException when the link is missing. */
    public static synchronized String post(String link) {
        if (link == null || link.isEmpty()) throw new IllegalArgumentException("link is missing");
        return "post-" + (++lastId);
    }

    /** Sends a game request; the request id, or IllegalArgumentException when the message is empty. */
    public static synchronized String sendGameRequest(String message) {
        if (message == null || message.isEmpty()) throw new IllegalArgumentException("message is empty");
        return "request-" + (++lastId);
    }
}
