// Stand-in for NEI's codechicken.nei.ClientHandler: the client-side handler that exists once NEI has loaded on the client.
package codechicken.nei;

public final class ClientHandler {
    private static ClientHandler instance;

    private ClientHandler() {}

    /** Starts NEI on the client. */
    public static void load() {
        instance = new ClientHandler();
    }
}
