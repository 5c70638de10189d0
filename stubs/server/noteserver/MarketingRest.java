/*
 * Plain stand-in for the splash screen and ad service, written for this project (part of the note
 * server's replacement in stubs/server). There are no splash images, ads or promotion entries.
 */
package noteserver;

import java.util.List;
import java.util.Map;

/**
 * POST /third/marketing/getSplashScreen: no image (empty imageUrl); POST /ads/getAdsInfo: no ads;
 * POST /GoldFishInterface.action: the promotion entry is not shown.
 */
public final class MarketingRest {
    private MarketingRest() {
    }

    public static void register(NoteServer server) {
        server.rest.route("POST", "/third/marketing/getSplashScreen", req ->
                Rest.Response.json(Map.of("isClear", 0, "imageUrl", Map.of())));
        server.rest.route("POST", "/ads/getAdsInfo", req -> Rest.Response.json(Map.of("ads", List.of())));
        server.rest.route("POST", "/GoldFishInterface.action", req -> Rest.Response.json(Map.of("IsShow", false)));
    }
}
