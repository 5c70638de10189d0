/*
 * Parses JSON replies into the discovery model classes with a default Gson and checks the fields
 * and helpers the screens read. The JSON keys are the exact keys the models map, such as
 * CardHolderId with a capital C. Nested objects and lists, such as cardHolder holding card, are
 * read into their own model types.
 */
package com.obnevio.discoveryinxiang.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** Discovery replies as the feeds and home page screens read them. */
public class DiscoveryModelsTest {

    @Test
    public void feedsReplyGivesNotesCardGroupsAndCursor() {
        NoteFeedsModel model = new Gson().fromJson("{\"commonResponse\":{\"commonCode\":\"LOGIN_STATUS_CHANGED\"},"
                + "\"notePagination\":{\"pageBreak\":\"b2\"},\"hasMoreCardHolder\":true,"
                + "\"blogNote\":[{\"noteGuid\":\"g1\",\"likedCounter\":3,\"publishTime\":1700000000000,\"score\":1.5}],"
                + "\"cardHolder\":[{\"CardHolderId\":7,\"type\":2,\"card\":[{\"cardId\":9,\"cardType\":2,\"jumpId\":\"j\"}]}],"
                + "\"banner\":[{\"id\":1,\"type\":3,\"url\":\"a/topic/abc\"}]}", NoteFeedsModel.class);
        assertEquals("LOGIN_STATUS_CHANGED", model.commonResponse.commonCode);
        assertEquals("b2", model.notePagination.pageBreak);
        assertEquals("g1", model.blogNote.get(0).noteGuid);
        // Read as a long: the value is beyond int range.
        assertEquals(1700000000000L, model.blogNote.get(0).publishTime);
        assertEquals(7, model.cardHolder.get(0).CardHolderId);
        assertEquals("j", model.cardHolder.get(0).card.get(0).jumpId);
        assertEquals(3, model.banner.get(0).type);
    }

    @Test
    public void clipperAndAuditFlags() {
        // With a clipper source URL and auditStatus 1 both flags are true; a reply with neither
        // gives false for both.
        NoteFeedsItem item = new Gson().fromJson("{\"clipperSourceUrl\":\"https://mp.example/a\",\"auditStatus\":1}", NoteFeedsItem.class);
        assertTrue(item.isWechatClipperType());
        assertTrue(item.isAuditPending());
        NoteFeedsItem plain = new Gson().fromJson("{\"noteGuid\":\"g\"}", NoteFeedsItem.class);
        assertFalse(plain.isWechatClipperType());
        assertFalse(plain.isAuditPending());
    }

    @Test
    public void homePageUserKeepsProfileAndCounters() {
        UserHomePageInfo info = new Gson().fromJson("{\"blogUser\":{\"userId\":5,\"nickname\":\"n\","
                + "\"encryptedUserId\":\"e5\",\"followedCounter\":2,\"savedCounter\":4}}", UserHomePageInfo.class);
        assertEquals("e5", info.blogUser.getEncryptedUserId());
        // The reply has no liked counter, and the two getters differ on it: getLikedCounterCounter
        // gives 0, getLikedCounter gives null.
        assertEquals(0, info.blogUser.getLikedCounterCounter());
        assertEquals(null, info.blogUser.getLikedCounter());
        // Counters can be changed in place, as a screen does after a follow: 2 becomes 3.
        info.blogUser.setFollowedCounter(info.blogUser.getFollowedCounter() + 1);
        assertEquals(3, info.blogUser.getFollowedCounter());
    }

    @Test
    public void blogUserFromCommonUserInfoCopiesProfile() {
        CommonUserInfo common = new CommonUserInfo();
        common.userId = 8;
        common.nickname = "n";
        common.backgroundImageUrl = "bg";
        // Only the fields set on common are checked; the publish counter, never set, comes out as
        // 0.
        BlogUser user = BlogUser.convertFromCommonUserInfo(common);
        assertEquals(8, user.getUserId());
        assertEquals("bg", user.getBackgroundImageUrl());
        assertEquals(0, user.getPublishCounter());
    }

    @Test
    public void topicHeaderComesFromImageAndSummary() {
        EverhubTopicListInfo info = new Gson().fromJson("{\"name\":\"t\",\"imageUrl\":\"u\",\"summary\":\"s\"}", EverhubTopicListInfo.class);
        // imageUrl becomes url and summary becomes desc; name is not carried into the header.
        TopicHeaderInfo header = info.generateTopicHeaderInfo();
        assertEquals("u", header.url);
        assertEquals("s", header.desc);
    }

    @Test
    public void configKeepsANonZeroCardIntervalWhenTheReplyOmitsIt() {
        // The default of 3 survives a reply without the key, because Gson runs the no-argument
        // constructor and leaves a field alone when its key is absent; a present key such as 5
        // overrides it.
        assertEquals(3, new EverhubConfig().cardHolderInterval);
        assertEquals(3, new Gson().fromJson("{\"tagOfInterestOption\":[\"a\"]}", EverhubConfig.class).cardHolderInterval);
        assertEquals(5, new Gson().fromJson("{\"cardHolderInterval\":5}", EverhubConfig.class).cardHolderInterval);
    }
}
