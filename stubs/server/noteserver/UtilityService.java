/*
 * Part of the replacement of the app's note server (stubs/server), written for this project.
 * The utility service of the shard.
 */
package noteserver;

/**
 * The utility service at /shard/s1/utility (the account's utilityUrl). It has none of the app's
 * calls yet: each answers UNKNOWN_METHOD. Features add theirs with server.services.get(PATH).method(...).
 */
public final class UtilityService {
    public static final String PATH = "/shard/" + Store.SHARD + "/utility";

    private UtilityService() {
    }

    public static void register(NoteServer server) {
        server.services.put(PATH, new Thrift("Utility"));
    }
}
