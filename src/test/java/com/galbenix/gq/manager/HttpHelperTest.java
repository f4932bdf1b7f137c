/*
 * Checks HttpHelper.sendGet against the test server. One test fires two requests before either
 * answers and makes sure each answer reaches its own callback. The other fires 40 requests at once
 * and waits until every success callback has run. Any error callback fails the test at once.
 */
package com.galbenix.gq.manager;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galbenix.gq.AppTest;

import org.junit.Test;

/** The app's requests: answers of requests in flight together reach their own callers. */
public class HttpHelperTest extends AppTest {

    @Test
    public void requestsInFlightTogetherEachGetTheirOwnAnswer() {
        // Each callback fills its own slot, so answers swapped between callers show up as the
        // wrong opening bracket.
        String[] answers = new String[2];
        HttpHelper.getHttpHelper().sendGet(HttpHelper.CITYLIST, json -> answers[0] = json, e -> fail(e.toString()));
        HttpHelper.getHttpHelper().sendGet(HttpHelper.BASE_URL + HttpHelper.STORE_DISCOUNT + "?store=1",
                json -> answers[1] = json, e -> fail(e.toString()));
        await(() -> answers[0] != null && answers[1] != null);
        assertTrue(answers[0], answers[0].startsWith("{")); // the cities by letter
        assertTrue(answers[1], answers[1].startsWith("[")); // the store's promotions
    }

    @Test
    public void moreRequestsAtOnceThanThePoolHoldsAllGetAnswers() {
        int[] answered = {0};
        for (int i = 0; i < 40; i++) {
            HttpHelper.getHttpHelper().sendGet(HttpHelper.BASE_URL + HttpHelper.STORE_DISCOUNT + "?store=1",
                    json -> answered[0]++, e -> fail(e.toString()));
        }
        // Each success adds one, so 40 means no request was dropped or left queued.
        await(() -> answered[0] == 40);
    }
}
